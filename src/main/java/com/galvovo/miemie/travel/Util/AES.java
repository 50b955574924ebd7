/*
 * Each encrypt call builds its own Cipher, so the instance keeps no state between calls.
 */
package com.galvovo.miemie.travel.Util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录时手机号和验证码的加密：AES/ECB/PKCS5Padding，结果为 Base64 文本
 */
public class AES {

    /**
     * getBytes uses the default charset, and the resulting length must be a valid AES key size or
     * init fails.
     */
    private static final byte[] KEY = "galvovo.miemie.k".getBytes();

    public String encrypt(byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher failure surfaces as an unchecked IllegalStateException that wraps the
            // cause.
            throw new IllegalStateException(e);
        }
    }
}
