/*
 * Encodes a Bitmap as JPEG at quality 100 into an in-memory byte array; JPEG keeps no alpha
 * channel.
 */
package com.galvovo.miemie.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
