/*
 * Callback that receives the captured photo as a Bitmap.
 */
package com.galvovo.miemie.listener;

import android.graphics.Bitmap;

public interface TakePictureListener {
    void onTakePictureResult(Bitmap bitmap);
}
