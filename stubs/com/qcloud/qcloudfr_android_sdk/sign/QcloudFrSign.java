// Stand-in for the Qcloud face SDK's signer: Base64 of HMAC-SHA1(secretKey, params) followed by the params.
package com.qcloud.qcloudfr_android_sdk.sign;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QcloudFrSign {
    public static int appSign(String appId, String secretId, String secretKey, long expired, String userId,
            StringBuffer outSign) {
        byte[] plain = ("a=" + appId + "&k=" + secretId + "&e=" + expired + "&t=" + System.currentTimeMillis() / 1000
                + "&u=" + userId).getBytes(StandardCharsets.UTF_8);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(plain), all = new byte[h.length + plain.length];
            System.arraycopy(h, 0, all, 0, h.length);
            System.arraycopy(plain, 0, all, h.length, plain.length);
            outSign.append(Base64.getEncoder().encodeToString(all));
            return 0;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }
}
