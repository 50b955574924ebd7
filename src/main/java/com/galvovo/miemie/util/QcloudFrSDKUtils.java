/*
 * Lazily creates one shared QcloudFrSDK on the first getInstance call and returns that same
 * instance afterwards. It is signed once with the account constants and an expiry EXPIRED_SECONDS
 * after the current Unix time in seconds.
 */
package com.galvovo.miemie.util;

import com.qcloud.qcloudfr_android_sdk.QcloudFrSDK;
import com.qcloud.qcloudfr_android_sdk.sign.QcloudFrSign;

public class QcloudFrSDKUtils {
    // 开发者账户信息
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String SECRET_ID = "YOUR_SECRET_ID";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    // 签名有效期
    protected static int EXPIRED_SECONDS = 30 * 24 * 60 * 60;
    private static QcloudFrSDKUtils mQcloudFrUtil = null;
    private QcloudFrSDK mQcloudFrSDK = null;
    private QcloudFrSDKUtils() {

        StringBuffer mySign = new StringBuffer("");
        // appSign writes its result into mySign, which is then handed to the SDK constructor.
        QcloudFrSign.appSign(APP_ID, SECRET_ID, SECRET_KEY,
                System.currentTimeMillis() / 1000+EXPIRED_SECONDS, "",mySign);

        mQcloudFrSDK = new QcloudFrSDK(APP_ID, mySign.toString());
    }

    /**
     * Construction, and so signing, happens once per process. Later calls reuse the same
     * signature.
     */
    public static QcloudFrSDKUtils getInstance() {
        if (mQcloudFrUtil == null)
            mQcloudFrUtil = new QcloudFrSDKUtils();

        return mQcloudFrUtil;
    }

    public QcloudFrSDK getSDK() { return mQcloudFrSDK; }
}
