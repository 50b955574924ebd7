/*
 * Drives a front-camera liveness check and then a remote face comparison. A background thread
 * copies each preview frame, runs the face detector and draws the detected boxes onto a
 * transparent overlay. It then reads mouth and eyebrow landmark singletons to decide when the user
 * has opened their mouth and turned their head, and only posts message codes to mHandler, which
 * changes the animation and prompt. After the head turn a countdown timer triggers a photo, which
 * is saved and passed to NewPersonTask, then CompFaceVerifyTask and, on a match, an upload and a
 * profile update. Failures along this chain show a toast and finish the host activity.
 */
package com.galvovo.miemie.fragment;

import Decoder.BASE64Encoder;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera.CameraInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.iflytek.cloud.FaceDetector;
import com.iflytek.cloud.util.Accelerometer;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.face.CameraInterface;
import com.galvovo.miemie.face.CameraSurfaceView;
import com.galvovo.miemie.face.FaceEyebrow;
import com.galvovo.miemie.face.FaceMouth;
import com.galvovo.miemie.face.FacePosition;
import com.galvovo.miemie.face.FaceRect;
import com.galvovo.miemie.face.FaceUtil;
import com.galvovo.miemie.face.ParseResult;
import com.galvovo.miemie.listener.TakePictureListener;
import com.galvovo.miemie.util.FileUtils;
import com.galvovo.miemie.util.HttpUtils;
import com.galvovo.miemie.util.ImageUtils;
import com.galvovo.miemie.util.MultipartRequestUpload;
import com.galvovo.miemie.util.QcloudFrSDKUtils;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the camera preview surfaces, the detector and the countdown; it implements
 * HttpUtils.HttpListener, but both of those callbacks do nothing.
 */
public class FaceFragment extends Fragment implements HttpUtils.HttpListener {

    private SurfaceView mFaceSurface;
    /**
     * Loop flag for the tracking thread: false while frames should be analysed, set true on pause,
     * on destroy, once the head turn is accepted by FLAG, or after a drawing error.
     */
    private boolean mStopTrack;
    /**
     * Inflated once and reused across onCreateView calls, so the surfaces and the animation keep
     * their state.
     */
    View mFaceView;
    private ImageView img_animation;
    private Canvas mCanvas;
    private TextView tv_notice;
    private CameraSurfaceView mPreviewSurface = null;
    private ProgressDialog mWaitDialog;

    BASE64Encoder mBASE64Encoder;

    /**
     * Static, so one countdown timer is shared by every instance of this fragment; startTimer
     * creates it and stopTimer clears it.
     */
    private static Timer mTimer;

    /**
     * Countdown ticks elapsed; the handler shows 3 - count seconds and takes the picture when that
     * reaches 0.
     */
    private int count;
    /**
     * True while the fragment is paused or the picture is being taken; a running timer task keeps
     * sleeping while it is set, and FLAG skips starting the timer.
     */
    private boolean isPause;
    /**
     * Set by startTimer to record whether both timer and task were absent, which is the only case
     * in which the task gets scheduled.
     */
    private boolean isTimerNull;

    private Thread mThread;
    /**
     * Working copy of the latest frame handed to the detector, so the shared nv21 array can be
     * refilled while a frame is analysed.
     */
    private byte[] buffer;
    /**
     * Latest preview frame in NV21 format, shared with CameraInterface through getPreviewData.
     */
    private byte[] nv21;
    /**
     * Stays null if creation fails in onCreate, in which case the tracking loop breaks out after
     * copying its first frame.
     */
    private FaceDetector mFaceDetector;
    /**
     * Frame size passed to the detector and to the 90-degree rotation; setSurfaceSize derives the
     * overlay height from their ratio.
     */
    private int PREVIEW_WIDTH = 640;
    private int PREVIEW_HEIGHT = 480;
    private int isAlign = 1;
    protected int mCameraId = CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Set once a mouth opening is seen; it blocks repeat mouth triggers and is reset only when a
     * frame has no face.
     */
    private boolean isOpenMouth = false;
    /**
     * Arms the head-turn check; it is set together with isOpenMouth, so head turns count only
     * after the mouth has opened.
     */
    private boolean isShakeHead = false;
    /**
     * True after a frame in which a face was drawn and false after a frame with none; the landmark
     * checks run only while it is true.
     */
    private boolean isFace = false;
    private Boolean resultFlg = false;
    private Accelerometer mAcceler;
    private TimerTask mTimerTask = null;
    /**
     * Photo returned by the camera; while it is null and the head turn has been accepted, onResume
     * restarts the countdown.
     */
    private Bitmap pictureMap;

    /**
     * oFlag makes ANIMATION switch the animation only once, and iFlag makes FLAG start the
     * countdown only once; iFlag also tells onResume that the countdown stage was reached.
     */
    int iFlag = 0;
    int oFlag = 0;
    /**
     * Number of frames that passed the head-turn check; FLAG is sent on every even count.
     */
    int countHead = 0;
    int takePictureFlag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; later calls return the cached view.
        if (mFaceView == null) {
            mFaceView = inflater.inflate(R.layout.fragment_face, null);

            mPreviewSurface = (CameraSurfaceView) mFaceView.findViewById(R.id.surface_fragment_face_preview);
            mFaceSurface = (SurfaceView) mFaceView.findViewById(R.id.surface_fragment_face_face);
            // Puts the face overlay above the preview and makes its pixels translucent, so the
            // preview shows through wherever nothing is drawn.
            mFaceSurface.setZOrderOnTop(true);
            mFaceSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setSurfaceSize();

            tv_notice = (TextView) mFaceView.findViewById(R.id.tv_fragment_face_notice);
            img_animation = (ImageView) mFaceView.findViewById(R.id.img_fragment_face_anim);
            // Starts with the open-mouth animation; ANIMATION later swaps in the head-turn one.
            img_animation.setImageResource(R.drawable.img_face_open_mouth);
            isPause = false;
            AnimationDrawable animationDrawable = (AnimationDrawable) img_animation.getDrawable();
            animationDrawable.start();
        }

        // A cached view may still be attached to the container of an earlier creation, and Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mFaceView.getParent();

        if (parent != null) {
            parent.removeView(mFaceView);
        }

        return mFaceView;
    }

    /**
     * Sizes both surfaces identically so overlay drawings line up with the preview. The height
     * keeps the 640:480 frame ratio against the screen width, giving a portrait-shaped area; for
     * example, a 1080-pixel-wide screen gives 1080 * 640 / 480 = 1440 pixels.
     */
    private void setSurfaceSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = (int) (width * (float) PREVIEW_WIDTH / (float) PREVIEW_HEIGHT);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mPreviewSurface.setLayoutParams(params);
        mFaceSurface.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Supplies the device orientation that the tracking loop passes to the detector; it is
        // started in onResume and stopped in onPause.
        mAcceler = new Accelerometer(getActivity());

        // A failure here is only logged and leaves mFaceDetector null.
        try {
            mFaceDetector = FaceDetector.createDetector(getActivity(), null);
        } catch (Exception e) {
            Log.e("Face", e.getLocalizedMessage());
        }

        mBASE64Encoder = new BASE64Encoder();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAcceler != null) {
            mAcceler.start();
        }

        // Clears the stop flags before a new tracking thread starts; the thread from an earlier
        // resume left its loop when onPause set mStopTrack.
        mStopTrack = false;
        isPause = false;
        setFaceDetection();
        //倒计时中离开时计时已停，回来后重新倒计时
        if (iFlag != 0 && pictureMap == null) {
            startTimer();
        }

        // The camera delivers the photo to this callback, and the bitmap is posted as PICTURE so
        // that saving it and the network chain start from the handler.
        CameraInterface.getInstance().setOnTakePictureListener(new TakePictureListener() {
            @Override
            public void onTakePictureResult(Bitmap mBitmap) {
                getImage(mBitmap);
                Message msg = new Message();
                msg.what = PICTURE;
                msg.obj = mBitmap;
                mHandler.sendMessage(msg);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera and stops the countdown and tracking while the fragment is hidden;
        // isPause also keeps a still-running timer task sleeping.
        CameraInterface.getInstance().doDestroyCamera();
        if (mAcceler != null) {
            mAcceler.stop();
        }

        // Errors from dismissing the dialog are ignored so the rest of onPause still runs.
        try {
            dismissWaitingDialog();
        } catch (Exception e) {
        }
        isPause = true;
        stopTimer();
        mStopTrack = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraInterface.getInstance().doDestroyCamera();
        mStopTrack = true;
        // Errors from destroying the detector are caught and logged.
        try {
            mFaceDetector.destroy();
        } catch (Exception e) {
            Log.e("Face Destroy", e.getMessage());
        }
    }

    private void setFaceDetection() {
        // Runs the tracking loop on its own thread; each pass copies the current frame, detects
        // faces, and draws and evaluates them before checking mStopTrack again.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Index 0 is the scratch buffer and index 1 is the live frame array filled by the
                // camera.
                List<Object> list = CameraInterface.getInstance().getPreviewData();
                buffer = (byte[]) list.get(0);
                nv21 = (byte[]) list.get(1);

                while (!mStopTrack) {
                    if (nv21 == null) {
                        continue;
                    }

                    // Holding nv21's monitor during the copy stops a writer that locks the same
                    // array from changing it mid-copy.
                    synchronized (nv21) {
                        System.arraycopy(nv21, 0, buffer, 0, nv21.length);
                    }
                    int direction = Accelerometer.getDirection();

                    boolean frontCamera = (CameraInfo.CAMERA_FACING_FRONT == mCameraId);
                    if (frontCamera) {

                        // The front camera mirrors the orientation code; for example, 1 becomes (4
                        // - 1) % 4 = 3 and 0 stays 0.
                        direction = (4 - direction) % 4;
                    }
                    if (mFaceDetector == null) {
                        break;
                    }

                    // The detector returns a result string, which ParseResult turns into face
                    // boxes with landmark points.
                    String result = mFaceDetector.trackNV21(buffer, PREVIEW_WIDTH, PREVIEW_HEIGHT, isAlign, direction);
                    FaceRect[] faces = ParseResult.parseResult(result);

                    drawRect(frontCamera, faces);
                }
            }

            // Clears the overlay, draws each face and runs the liveness steps. The canvas is
            // posted back on every path, including after an exception, so the surface does not
            // stay locked.
            private void drawRect(boolean frontCamera, FaceRect[] faces) {
                try {
                    mCanvas = mFaceSurface.getHolder().lockCanvas();
                    if (mCanvas == null) {
                        return;
                    }

                    // Landmark points come from singletons, not from faces, and hold whatever
                    // values were last stored there.
                    Point mouth_lower_lip_bottom = FaceMouth.getInstance().getMouth_lower_lip_bottom();
                    Point mouth_upper_lip_top = FaceMouth.getInstance().getMouth_upper_lip_top();
                    Point left_eyebrow_middle = FaceEyebrow.getInstance().getLeft_eyebrow_middle();
                    Point right_eyebrow_middle = FaceEyebrow.getInstance().getRight_eyebrow_middle();

                    // Erases the previous frame's boxes, then applies the preview's transform so
                    // frame coordinates map onto the scaled preview.
                    mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    mCanvas.setMatrix(mPreviewSurface.getMatrixInstance());
                    if (null != faces && faces.length > 0) {

                        if ((null != faces) && (frontCamera == (CameraInfo.CAMERA_FACING_FRONT == mCameraId))) {
                            for (FaceRect face : faces) {
                                // Bounds and points are rotated 90 degrees within the 640x480
                                // frame before drawing, matching the portrait-shaped surfaces.
                                face.bound = FaceUtil.RotateDeg90(face.bound, PREVIEW_WIDTH, PREVIEW_HEIGHT);
                                if (face.point != null) {
                                    for (int i = 0; i < face.point.length; i++) {
                                        face.point[i] = FaceUtil.RotateDeg90(face.point[i], PREVIEW_WIDTH, PREVIEW_HEIGHT);

                                    }
                                }

                                FaceUtil.drawFaceRect(mCanvas, face, PREVIEW_WIDTH, PREVIEW_HEIGHT, frontCamera, false);
                            }
                            isFace = true;
                        }

                        // The liveness checks need all four landmarks; the face height comes from
                        // FacePosition and selects the thresholds.
                        if (mouth_lower_lip_bottom != null && mouth_upper_lip_top != null && left_eyebrow_middle != null && right_eyebrow_middle != null) {
                            int mouth_top_x = mouth_upper_lip_top.x;
                            int mouth_bottom_x = mouth_lower_lip_bottom.x;
                            int left_eyebrow_middle_y = left_eyebrow_middle.y;
                            int right_eyebrow_middle_y = right_eyebrow_middle.y;
                            // Vertical offset between the eyebrows and horizontal distance between
                            // the lip points, used for the head-turn and mouth tests.
                            int eyebrow_mlr_y = right_eyebrow_middle_y - left_eyebrow_middle_y;
                            int bottom = FacePosition.getInstance().getBottom();
                            int top = FacePosition.getInstance().getTop();
                            int rectLength = bottom - top;
                            int mouth_bt = mouth_top_x - mouth_bottom_x;

                            // Each height band has its own thresholds. For example, a height of
                            // 190 falls in 180 to 199, and a lip distance of 47 (at least 45) with
                            // no earlier opening sets both flags and sends ANIMATION after 1000
                            // ms. A later eyebrow offset of 30 (within 0 to 88) then raises
                            // countHead, and every second such frame sends FLAG after 1000 ms.
                            if (isFace) {
                                if (rectLength >= 160 && rectLength < 180) {
                                    if ((mouth_bt >= 40) && !isOpenMouth) {
                                        isOpenMouth = true;
                                        isShakeHead = true;
                                        mHandler.sendEmptyMessageDelayed(ANIMATION, 1000);
                                    }
                                    if ((eyebrow_mlr_y < 79) && (eyebrow_mlr_y >= 0) && isShakeHead) {
                                        isOpenMouth = true;
                                        countHead++;
                                        // Only even counts send FLAG; iFlag in the handler keeps
                                        // repeat FLAG messages from restarting the countdown.
                                        if (countHead % 2 == 0) {
                                            mHandler.sendEmptyMessageDelayed(FLAG, 3000);
                                        }
                                    }
                                } else if (rectLength >= 180 && rectLength < 200) {
                                    if ((mouth_bt >= 45) && !isOpenMouth) {
                                        isShakeHead = true;
                                        isOpenMouth = true;
                                        mHandler.sendEmptyMessageDelayed(ANIMATION, 1000);
                                    }
                                    if ((eyebrow_mlr_y < 89) && (eyebrow_mlr_y >= 0) && isShakeHead) {
                                        isOpenMouth = true;
                                        countHead++;
                                        if (countHead % 2 == 0) {
                                            mHandler.sendEmptyMessageDelayed(FLAG, 1000);
                                        }
                                    }
                                } else if (rectLength >= 200 && rectLength < 340) {
                                    if ((mouth_bt >= 50) && !isOpenMouth) {
                                        isShakeHead = true;
                                        isOpenMouth = true;
                                        mHandler.sendEmptyMessageDelayed(ANIMATION, 500);
                                    }
                                    if ((eyebrow_mlr_y < 95) && (eyebrow_mlr_y >= 0) && isShakeHead) {
                                        isOpenMouth = true;
                                        countHead++;
                                        if (countHead % 2 == 0) {
                                            mHandler.sendEmptyMessageDelayed(FLAG, 1000);
                                        }
                                    }
                                } else if (rectLength < 160) {
                                    // Faces under 160 pixels tall count as too far and faces of
                                    // 340 or more as too close; each such frame sends its toast
                                    // message.
                                    mHandler.sendEmptyMessage(FACE_SHORT);
                                } else if (rectLength >= 340) {
                                    if (rectLength >= 0) {
                                        mHandler.sendEmptyMessage(FACE_LOW);
                                    }
                                }

                            }
                        }

                        mFaceSurface.getHolder().unlockCanvasAndPost(mCanvas);
                    } else {
                        mFaceSurface.getHolder().unlockCanvasAndPost(mCanvas);
                        // A frame without a face resets the mouth state so the opening has to be
                        // seen again, while isShakeHead and countHead keep their values.
                        isOpenMouth = false;
                        isFace = false;
                    }
                } catch (Exception e) {
                    // Any drawing or detection error ends tracking; the canvas is posted back if
                    // it is still locked, and the toast and finish are posted to the handler
                    // rather than run on this worker thread.
                    mStopTrack = true;
                    try {
                        mFaceSurface.getHolder().unlockCanvasAndPost(mCanvas);
                    } catch (Exception released) {
                        // 出错在提交画布时，画布已释放
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "人像识别失败，请重试", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    });
                }

            }
        });
        mThread.start();
    }

    private void takePicture() {
        // CameraInterface captures the photo and reports it through the listener set in onResume.
        CameraInterface.getInstance().doTakePicture();
    }

    /**
     * Shows a completion toast only when flag is 22; the image string is not read.
     */
    public void upLoadFace(String file_image_String, int flag) {
        if (flag == 22) {
            Toast.makeText(getActivity(), "检测到左右摇头,完成人脸识别", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts the bitmap to bytes and returns them as a Base64 string.
     */
    private String getImage(Bitmap bitmap) {
        byte[] file_image_bytes = ImageUtils.bitmapToByte(bitmap);
        String bitMapStr = mBASE64Encoder.encodeBuffer(file_image_bytes);
        return bitMapStr;
    }

    @Override
    public void onPreGet() {

    }

    @Override
    public void onPostGet(Message msg) {
        switch (msg.what) {

        }
    }

    /**
     * Message codes for mHandler: ANIMATION, FLAG, FACE_SHORT and FACE_LOW come from the tracking
     * thread, REFRESHREMAINTIMEMSG from the timer, and PICTURE from the camera callback.
     */
    private static final int ANIMATION = 1025;
    private static final int FLAG = 1026;
    private static final int FACE_SHORT = 1027;
    private static final int FACE_LOW = 1028;
    private static final int REFRESHREMAINTIMEMSG = 2048;
    protected static final int PICTURE = 1029;

    /**
     * UI changes requested by the tracking and timer threads arrive here as messages and are
     * applied on the handler's own thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case REFRESHREMAINTIMEMSG:
                    // Countdown trace: counts 0, 1 and 2 show 3, 2 and 1 seconds; at count 3 the
                    // picture is taken and the timer is cleared, which also resets count to 0.
                    if ((3 - count) > 0) {
                        tv_notice.setText((3 - count) + "秒钟后开始拍照");
                    } else {
                        tv_notice.setText("拍照完成，正在分析。。。");
                        // Setting isPause keeps a still-running timer task sleeping and stops a
                        // late FLAG from starting the countdown again.
                        isPause = true;
                        takePicture();
                        stopTimer();
                    }
                    break;
                case ANIMATION:
                    // Only the first ANIMATION message switches to the head-turn animation and
                    // prompt.
                    if (oFlag == 0) {
                        oFlag++;
                        img_animation.setImageResource(R.drawable.img_face_head);
                        AnimationDrawable animationDrawable = (AnimationDrawable) img_animation.getDrawable();
                        animationDrawable.start();
                        tv_notice.setText("请向左向右转头...");
                    }
                    break;
                case FLAG:
                    // The first FLAG accepts the head turn: tracking stops, the front-face image
                    // is shown and, unless paused, the countdown starts; otherwise onResume starts
                    // it later.
                    if (iFlag == 0) {
                        iFlag++;
                        mStopTrack = true;
                        count = 0;
                        img_animation.setImageDrawable(getResources().getDrawable(R.drawable.img_face_front));
                        if (!isPause) {
                            startTimer();
                        }
                    }
                    break;
                case FACE_SHORT:
                    Toast.makeText(getActivity(), "脸部离的太远了", Toast.LENGTH_SHORT).show();
                    break;
                case FACE_LOW:
                    Toast.makeText(getActivity(), "脸部不能离手机太近", Toast.LENGTH_SHORT).show();
                    break;
                case PICTURE:
                    showWaitingDialog("人像信息采集完成正在分析比对，请稍后");
                    pictureMap = (Bitmap) msg.obj;
                    // The photo is saved under faceTemp on external storage with a millisecond
                    // timestamp as its name, and that path drives the whole upload chain.
                    String picturePath = Environment.getExternalStorageDirectory().getPath() + "/faceTemp/" + System.currentTimeMillis() + ".jpg";
                    FileUtils.saveMyBitmap(picturePath, pictureMap);
                    NewPersonTask tasks = new NewPersonTask(picturePath);
                    tasks.execute();
                    break;
            }
        }
    };

    /**
     * The timer sends an update only for counts up to 3; the update at 3 takes the picture.
     */
    private void refreshRemainTime() {
        if (count <= 3) {
            mHandler.sendEmptyMessage(REFRESHREMAINTIMEMSG);
        }
    }

    /**
     * Schedules the countdown only when both timer and task were null; if either one survived,
     * isTimerNull is false and nothing new is scheduled. The task runs at once and then with a
     * one-second fixed delay.
     */
    private void startTimer() {
        try {

            if (mTimer == null && mTimerTask == null) {
                isTimerNull = true;
            } else {
                isTimerNull = false;
            }

            if (mTimer == null) {
                mTimer = new Timer();
            }

            if (mTimerTask == null) {
                // Each run sends an update, sleeps one second, and keeps sleeping while paused as
                // long as this task is still the current one, then increments count. After
                // stopTimer the task is no longer current, so a sleeping run ends within one more
                // second.
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.i("startTimer", "count: " + String.valueOf(count));
                        refreshRemainTime();
                        do {
                            try {
                                Log.i("startTimer", "sleep(1000)...");
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (isPause && mTimerTask == this);
                        count++;
                    }
                };
            }

            if (isTimerNull && mTimer != null && mTimerTask != null) {
                mTimer.schedule(mTimerTask, 0, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Purges and cancels the timer and the task, clears both fields so startTimer can schedule
     * afresh, and resets count to 0.
     */
    private void stopTimer() {
        try {
            if (mTimer != null) {
                mTimer.purge();
                mTimer.cancel();// 取消
                mTimer = null;
            }

            if (mTimerTask != null) {
                mTimerTask.cancel();// 取消
                mTimerTask = null;
            }
            count = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one non-cancelable spinner dialog, updating its text and showing it if hidden; any
     * exception is swallowed.
     */
    protected void showWaitingDialog(String mes) {
        try {

            if (mWaitDialog == null) {
                mWaitDialog = new ProgressDialog(getActivity());
                mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mWaitDialog.setIndeterminate(false);
                mWaitDialog.setCancelable(false);
            }

            mWaitDialog.setMessage(mes);
            if (!mWaitDialog.isShowing()) {
                mWaitDialog.show();
            }
        } catch (Exception e) {

        }
    }

    protected void dismissWaitingDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * 人脸验证
     */
    class CompFaceVerifyTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled in the background with the comparison response, and left null when the call
         * throws.
         */
        private JSONObject mResponse;
        private String mPersonId = "";
        private String realPath = "";

        public CompFaceVerifyTask(String mPersonId, String path) {
            this.mPersonId = mPersonId;
            realPath = path;
        }

        /**
         * Accepts the face when ismatch is true or confidence is at least 55.0, so ismatch false
         * with confidence 60.0 still uploads. Any other result, a nonzero errorcode, a missing
         * response or a JSON error shows a toast and finishes.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (mResponse == null) {
                Toast.makeText(getActivity(), "人像信息比对失败，请重试！", Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                getActivity().finish();
            } else {
                try {
                    if (mResponse.getInt("errorcode") == 0) {
                        boolean ismatch = mResponse.getBoolean("ismatch");
                        double confidence = mResponse.getDouble("confidence");
                        Log.i("confidence", confidence + "");
                        if (!ismatch && !(confidence >= 55.0)) {
                            Toast.makeText(getActivity(), "人像信息比对失败，请重试！", Toast.LENGTH_SHORT).show();
                            dismissWaitingDialog();
                            getActivity().finish();
                        } else {
                            fileUpload(realPath);
                        }
                    } else {
                        Toast.makeText(getActivity(), "人像信息比对失败，请重试！", Toast.LENGTH_SHORT).show();
                        dismissWaitingDialog();
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "人像信息比对失败，请重试！", Toast.LENGTH_SHORT).show();
                    dismissWaitingDialog();
                    getActivity().finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(Boolean success) {
            dismissWaitingDialog();
        }

        /**
         * Compares the reference image from ConstantCache.faceCheckImagePath, after
         * FileUtils.getSmallerSizePath, with the person just registered; onPostExecute reads
         * mResponse for the outcome.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            String mImagePath = ConstantCache.faceCheckImagePath;
            mImagePath = FileUtils.getSmallerSizePath(mImagePath);
            try {
                mResponse = QcloudFrSDKUtils.getInstance().getSDK().FaceVerify(mImagePath, this.mPersonId);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Uploads the captured photo as a multipart field named file, and only when that file
         * exists and is non-empty.
         */
        private void fileUpload(String realPath) {

            try {

                final String path = FileUtils.getSmallerSizePath(realPath);

                final File img = new File(path);
                Map params = new HashMap<>();

                if (img.exists() && img.length() > 0) {
                    MultipartRequestUpload multipartRequest = new MultipartRequestUpload("https://203.0.113.10/app/zuul/rest/file" + Urls.FILE_UPLOAD, "file", img, params, new VolleyListenerInterface(getActivity()) {
                        @Override
                        public void onMySuccess(JSONObject result) {
                            Log.d("onResponse", "http://203.0.113.10/shareCarPic:" + result.toString());
                            try {
                                // On errorCode 0 with a fileUrl, the URL is stored on the profile
                                // and ConstantCache.isFaceCheckOk is set; the activity finishes on
                                // both branches.
                                if (result.getInt("errorCode") == 0) {
                                    if (result.getJSONObject("data").get("fileUrl") != null) {
                                        savedAuthInfo(result.getJSONObject("data").getString("fileUrl"));
                                        Toast.makeText(getActivity(), "人像信息认证成功！", Toast.LENGTH_SHORT).show();
                                        ConstantCache.isFaceCheckOk = true;
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "人像信息认证失败，请重试！", Toast.LENGTH_SHORT).show();
                                }
                                dismissWaitingDialog();
                                getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            Log.e("onErrorResponse", error.toString());
                            Toast.makeText(getActivity(), "人像信息认证失败，请重试！", Toast.LENGTH_SHORT).show();
                            dismissWaitingDialog();
                            getActivity().finish();
                        }
                    });

                    // Queues the request on the application-wide Volley queue and starts the
                    // queue.
                    LocationApplication.getRequestQueue().add(multipartRequest);
                    LocationApplication.getRequestQueue().start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "人像信息认证失败，请重试！", Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                getActivity().finish();
            }
        }

        /**
         * Posts uid, the uploaded picture URL and realCheck = 1; the response is only logged.
         */
        private void savedAuthInfo(String path) {
            Map params = new HashMap<>();
            params.put("uid", LocationApplication.uid);
            params.put("realCheckPic", path);
            params.put("realCheck", 1);

            VolleyRequestUtil.RequestPost(getActivity(), "https://203.0.113.10/app/rest/api" + Urls.REAL_FACE_UPLOAD, "", params, new VolleyListenerInterface(getActivity()) {
                @Override
                public void onMySuccess(JSONObject result) {
                    Log.d("onResponse", result.toString());
                }

                @Override
                public void onMyError(VolleyError error) {
                    Log.e("onErrorResponse", error.toString());
                }
            });
        }
    }

    /**
     * 新建人员
     */
    class NewPersonTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Locally generated UUID, replaced by the person_id the service returns on success.
         */
        private String mPersonId;
        private JSONObject mResponse;
        private String srcFile = "";

        public NewPersonTask(String filePath) {
            srcFile = filePath;
        }

        /**
         * Registers the saved photo as a new person in a single group with a random UUID as its
         * id; exceptions leave mResponse null.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            String mImagePath = srcFile;
            mImagePath = FileUtils.getSmallerSizePath(mImagePath);
            try {
                mPersonId = UUID.randomUUID().toString();
                List<String> groupList = new ArrayList<>();
                groupList.add("sharecarGroup");
                mResponse = QcloudFrSDKUtils.getInstance().getSDK().NewPerson(mImagePath, mPersonId, groupList);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * errorcode 0 continues with the returned person_id, and errorcode -1302 or errormsg
         * ERROR_PERSON_EXISTED continues with the local UUID; anything else shows a toast and
         * finishes.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (mResponse == null) {
                Toast.makeText(getActivity(), "人像信息比对失败，请重试！", Toast.LENGTH_SHORT).show();
                dismissWaitingDialog();
                getActivity().finish();
            } else {
                try {
                    if (mResponse.getInt("errorcode") == 0) {
                        mPersonId = mResponse.getString("person_id");
                        Log.v("time", "返回的的pId：" + mPersonId);
                        CompFaceVerifyTask tasks = new CompFaceVerifyTask(mPersonId, srcFile);
                        tasks.execute();

                    } else {
                        if (mResponse.getInt("errorcode") == -1302 || mResponse.getString("errormsg").equals("ERROR_PERSON_EXISTED")) {
                            CompFaceVerifyTask tasks = new CompFaceVerifyTask(mPersonId, srcFile);
                            tasks.execute();
                        } else {
                            Toast.makeText(getActivity(), "人像信息比对失败，请重试！", Toast.LENGTH_SHORT).show();
                            dismissWaitingDialog();
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "人像信息比对失败，请重试！", Toast.LENGTH_SHORT).show();
                    dismissWaitingDialog();
                    getActivity().finish();
                }
            }
        }
    }
}
