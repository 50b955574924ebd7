/*
 * Shares one front-camera session through a lazily created singleton. doOpenCamera clears nv21,
 * opens the camera with a 640×480 NV21 preview and registers itself for preview frames;
 * onPreviewFrame copies each frame into nv21. doTakePicture converts whatever frame nv21 holds
 * into an ARGB bitmap and hands it to the listener, so it needs an open camera to give a real
 * image. nv21 is the lock for every read and write of that frame. doDestroyCamera detaches the
 * callback and releases the camera; buffer is only ever returned by getPreviewData and is not
 * filled here.
 */
package com.galvovo.miemie.face;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.galvovo.miemie.listener.TakePictureListener;

import java.util.Arrays;
import java.util.List;

/**
 * 前置摄像头：640×480 的 NV21 预览帧不断拷进 nv21，拍照取当前预览帧
 */
public class CameraInterface implements Camera.PreviewCallback {
    private static final int WIDTH = 640, HEIGHT = 480;
    private static CameraInterface mCameraInterface;
    private Camera mCamera;
    /**
     * 640*480*3/2 = 460800 bytes: 307200 Y bytes followed by 153600 interleaved chroma bytes.
     */
    private byte[] buffer = new byte[WIDTH * HEIGHT * 3 / 2];
    private byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
    private TakePictureListener mTakePictureListener;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    void doOpenCamera(SurfaceHolder holder) {
        try {
            synchronized (nv21) {
                // Clears the previous session's frame so a picture taken before the first new
                // frame never shows stale content.
                Arrays.fill(nv21, (byte) 0);
            }
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            Camera.Parameters params = mCamera.getParameters();
            params.setPreviewSize(WIDTH, HEIGHT);
            params.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(params);
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e("CameraInterface", "open camera failed", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        synchronized (nv21) {
            // Math.min keeps the copy inside nv21 if the camera delivers a frame of a different
            // size.
            System.arraycopy(data, 0, nv21, 0, Math.min(data.length, nv21.length));
        }
    }

    //get(0) 供检测用的缓冲，get(1) 实时预览帧
    public List<Object> getPreviewData() {
        return Arrays.<Object>asList(buffer, nv21);
    }

    public void setOnTakePictureListener(TakePictureListener listener) {
        mTakePictureListener = listener;
    }

    public void doTakePicture() {
        int[] argb = new int[WIDTH * HEIGHT];
        synchronized (nv21) {
            for (int i = 0; i < argb.length; i++) {
                // Each 2×2 pixel block shares one chroma pair. Pixel 1282 (row 2, col 2) maps to
                // 307200 + 1282/640/2*640 + (2 & ~1) = 307842.
                int uv = WIDTH * HEIGHT + i / WIDTH / 2 * WIDTH + (i % WIDTH & ~1);
                // NV21 stores V before U, hence V at uv and U at uv+1, both re-centred around 0.
                int y = nv21[i] & 0xff, v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                // Applies the common YUV-to-RGB coefficients and packs the channels as opaque
                // ARGB.
                argb[i] = 0xff000000 | clamp(y + 1.402f * v) << 16 | clamp(y - 0.344f * u - 0.714f * v) << 8
                        | clamp(y + 1.772f * u);
            }
        }
        // With no listener set, the converted frame is discarded.
        if (mTakePictureListener != null) {
            mTakePictureListener.onTakePictureResult(Bitmap.createBitmap(argb, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        }
    }

    /**
     * The cast truncates toward zero before clamping: 300.2 becomes 255 and -3.7 becomes 0.
     */
    private static int clamp(float value) {
        return Math.max(0, Math.min(255, (int) value));
    }

    public void doDestroyCamera() {
        if (mCamera != null) {
            // Clears the callback before stopping, so no frame is copied into nv21 after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
