/*
 * Fluent builder for the cropping screen. The constructor puts the source image into one Intent,
 * output and setCropType add extras to that same Intent, and start launches CropImageActivity with
 * it. The static getters read the output Uri or the error back from the result Intent that the
 * caller receives in onActivityResult.
 */
package com.galvovo.miemie.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选图与裁剪：pickImage 以 9162 选图，start 以 6709 打开裁剪页，裁剪失败时结果码为 404
 */
public class Crop {
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;
    /**
     * Every builder call mutates this one Intent, so all extras must be set before start, and a
     * second start reuses them.
     */
    private Intent cropIntent = new Intent();

    public Crop(Uri source) {
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    //true 为圆形裁剪
    public Crop setCropType(boolean circle) {
        cropIntent.putExtra("circle", circle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(cropIntent.setClass(activity, CropImageActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra("error");
    }

    public static void pickImage(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }
}
