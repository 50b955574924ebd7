/*
 * Ties the shared camera's lifetime to this view's surface: creating the surface opens the front
 * camera on it, and destroying it releases the camera. getMatrixInstance maps rotated preview
 * coordinates onto the view.
 */
package com.galvovo.miemie.face;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 前置摄像头预览：表面建好时打开摄像头，销毁时释放
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * One Matrix is reused, so each call overwrites the scale and returns the same object.
     */
    private Matrix matrix = new Matrix();

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    //旋转后的预览帧坐标（480×640）到本视图坐标
    public Matrix getMatrixInstance() {
        // For a 1080×1440 view, the scale is 1080/480 = 2.25 on both axes.
        matrix.setScale(getWidth() / 480f, getHeight() / 640f);
        return matrix;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraInterface.getInstance().doOpenCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraInterface.getInstance().doDestroyCamera();
    }
}
