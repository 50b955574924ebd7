/*
 * Holds only a callback interface with a no-argument hook and a hook that receives an Android
 * Message.
 */
package com.galvovo.miemie.util;

import android.os.Message;

public class HttpUtils {

    public interface HttpListener {
        void onPreGet();

        void onPostGet(Message msg);
    }
}
