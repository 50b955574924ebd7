/*
 * Robolectric tests of identity verification (ID card, driving licence, face capture and
 * comparison, profile photo) and of the qualification hub that shows their states, all run against
 * the test server from ServerTest. @Config installs two shadows: DrawableSurface gives SurfaceView
 * a holder whose canvas is a real bitmap, and OpenedCamera keeps the camera the app opened so that
 * preview can push synthetic frames into it. Faces are W×H arrays of gray levels built by face and
 * fill; picture writes them out as PNGs to answer gallery and camera requests, and preview packs
 * them into NV21 frames. pick and shoot answer the gallery or camera intent a screen started,
 * while waitFor and waitTicking poll as background work and delayed steps run. Static
 * ConstantCache fields are shared state that several tests set directly before they open a screen.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.activity.pay.CashPledgeActivity;
import com.galvovo.miemie.activity.person.DriverAuthActivity;
import com.galvovo.miemie.activity.person.EditNickNameActivity;
import com.galvovo.miemie.activity.person.IdCardAuthActivity;
import com.galvovo.miemie.activity.person.PersonalInformationActivity;
import com.galvovo.miemie.activity.person.QualificationCertificationActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.crop.CropImageActivity;
import com.galvovo.miemie.face.FaceActivity;
import com.galvovo.miemie.face.QcloudFrActivity;
import com.galvovo.miemie.fragment.FaceDetectFragment;
import com.galvovo.miemie.util.QcloudFrSDKUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IdentityTest.DrawableSurface.class, IdentityTest.OpenedCamera.class})
public class IdentityTest extends ServerTest {

    /** The display: a surface that gives a canvas to draw on. */
    @Implements(SurfaceView.class)
    public static class DrawableSurface extends ShadowSurfaceView {
        /**
         * Each lock hands out a canvas over a fresh 48×64 bitmap, so the screen's drawing code
         * runs but its output is thrown away; callbacks are still registered on the base fake
         * holder.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** Robolectric's camera, remembered when the app opens it so the test can feed its preview. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Static, so preview can reach the camera; until the app opens one it is null, and preview
         * would fail with a NullPointerException.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int id) {
            // Delegates to Robolectric's own open and only records the result.
            return last = ShadowCamera.open(id);
        }
    }

    private static final String PHONE = "13812345678", ID_NO = "11010519491231002X";
    // Frame size shared by the face arrays, the PNG files and the NV21 preview buffers.
    private static final int W = 640, H = 480;

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Gray levels of a camera frame in the sensor's landscape orientation (the face's top toward larger x). */
    private static int[] face(int faceLeft, int faceHeight, int mouth, int browGap) {
        // The background is 0 (black). The face is a 320-wide rectangle of gray 230, faceHeight
        // tall and centred on y=240, with two dark blocks browGap apart and a dark mouth block.
        // For example, face(10, 140) covers x 160..479 and y 120..359, with blocks at y 150..189
        // and 290..329 and the mouth at x 215..234, y 200..279.
        int[] g = new int[W * H];
        fill(g, faceLeft, faceLeft + 320, 240 - faceHeight / 2, 240 + faceHeight / 2, 230);
        fill(g, faceLeft + 220, faceLeft + 240, 220 - browGap / 2, 260 - browGap / 2, 20);
        fill(g, faceLeft + 220, faceLeft + 240, 220 + browGap / 2, 260 + browGap / 2, 20);
        // The mouth block is mouth+10 pixels wide, so mouth 70 gives an open mouth of 80 pixels
        // and mouth 10 a closed one of 20.
        fill(g, faceLeft + 60 - mouth / 2, faceLeft + 70 + mouth / 2, 200, 280, 20);
        return g;
    }

    private static int[] face(int mouth, int browGap) {
        return face(160, 240, mouth, browGap);
    }

    private static void fill(int[] g, int x0, int x1, int y0, int y1, int v) {
        // Fills rows y0 to y1-1 and columns x0 to x1-1 with v; x1 must not exceed W or the fill
        // runs into the next row. Every call made here stays within 0..W-1 and 0..H-1.
        for (int y = y0; y < y1; y++) {
            Arrays.fill(g, y * W + x0, y * W + x1, v);
        }
    }

    private static File picture(int[] g, File file) throws Exception {
        int[] colors = new int[g.length];
        for (int i = 0; i < g.length; i++) {
            // Each gray level becomes an opaque pixel with equal red, green and blue.
            colors[i] = Color.rgb(g[i], g[i], g[i]);
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the gray levels the screens read back match the array exactly.
        Bitmap.createBitmap(colors, W, H, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static File picture(int[] g) throws Exception {
        // createTempFile picks a unique name in the cache directory, so repeated calls never
        // overwrite an earlier picture.
        return picture(g, File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir()));
    }

    private static void preview(int[] g) {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes; filling with 128
        // makes the chroma neutral, so the frame is pure gray.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < g.length; i++) {
            // Levels above 127 wrap to negative byte values but keep their bit pattern, which is
            // how unsigned luma is stored.
            nv21[i] = (byte) g[i];
        }
        // Hands the frame to whatever preview callback the app set on the camera it opened last.
        shadowOf(OpenedCamera.last).invokePreviewCallback(nv21);
    }

    /** Like waitFor, letting the main looper's clock run for the screens' delayed steps. */
    private static void waitTicking(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll advances the main looper's clock by 100 ms, so timers and delayed posts of
            // the face screens eventually run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static void popup(int id) {
        // Clicks a view inside the most recent popup window; here it is the chooser between
        // gallery (iv_select) and camera (iv_take).
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** The next screen started, past the gallery and camera apps asked for earlier. */
    private static Intent nextScreen(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // Intents without a component, such as the gallery and camera requests, are consumed and
        // skipped until one names an explicit screen.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Answers the gallery the screen opened with the given picture. */
    private static void pick(Activity activity, File file) {
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The screen must have asked the gallery, and it gets the file back as a file Uri with
        // RESULT_OK.
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Answers the camera app the screen opened: the picture is written where the screen asked. */
    private static void shoot(Activity activity, int[] g) throws Exception {
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The picture is written to the EXTRA_OUTPUT path the screen chose; the result intent
        // carries no data, so the screen has to read the file it asked for.
        picture(g, new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
    }

    /** The user in front of the camera: mouth open, head turned, then still; the screen closes when done. */
    private static Activity faceCapture(Intent intent, String... distanceToasts) throws Exception {
        Activity activity = Robolectric.buildActivity(FaceActivity.class, intent).setup().get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_fragment_face_preview);
        // Fires surfaceCreated on every callback the screen registered, so its setup runs as
        // though the preview surface had just appeared.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        TextView notice = (TextView) activity.findViewById(R.id.tv_fragment_face_notice);
        // When two toast texts are given, a small face (120 tall) is shown first and the far-away
        // toast awaited, then a large face (400 tall, starting at x=80) and the too-close toast.
        if (distanceToasts.length > 0) {
            preview(face(160, 120, 70, 60));
            waitTicking(() -> distanceToasts[0].equals(ShadowToast.getTextOfLatestToast()));
            preview(face(80, 400, 70, 140));
            waitTicking(() -> distanceToasts[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // The sequence is an open mouth, then brows 70 apart for the turned head until the
        // countdown text shows, then a still face until the screen finishes.
        preview(face(70, 140));
        waitTicking(() -> notice.getText().toString().equals("请向左向右转头..."));
        preview(face(10, 70));
        waitTicking(() -> notice.getText().toString().endsWith("秒钟后开始拍照"));
        preview(face(10, 140));
        waitTicking(activity::isFinishing);
        return activity;
    }

    @Test
    public void qualificationsFromNothingToVerified() throws Exception {
        login(PHONE);
        // The controller is kept so that the hub can be paused and resumed later, which is when it
        // shows updated states.
        ActivityController<QualificationCertificationActivity> hub = Robolectric.buildActivity(QualificationCertificationActivity.class).setup();
        // States are checked in order ID card, licence, deposit, face; a new user starts with none
        // of them done.
        assertStates(hub.get(), "未认证", "未认证", "未缴纳", "未提交");
        assertTrue(hub.get().findViewById(R.id.ll_face).isClickable());
        hub.get().findViewById(R.id.ll_IDCard).performClick();
        IdCardAuthActivity id = Robolectric.buildActivity(IdCardAuthActivity.class, nextScreen(hub.get())).setup().get();
        id.findViewById(R.id.iv_id_card_front).performClick();
        popup(R.id.iv_select);
        // Choosing the ID front photo leads the screen on to FaceActivity, as the assertion below
        // confirms.
        pick(id, picture(face(10, 140)));
        Intent faceScreen = nextScreen(id);
        assertEquals(FaceActivity.class.getName(), faceScreen.getComponent().getClassName());

        faceCapture(faceScreen);
        assertEquals("人像信息认证成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(ConstantCache.isFaceCheckOk);
        // Polls until the server records the face picture as an uploaded /files/ URL rather than a
        // local path.
        waitFor(() -> realCheckPic().startsWith("/files/"));

        id.findViewById(R.id.iv_id_card_back).performClick();
        popup(R.id.iv_take);
        shoot(id, face(0, 0));
        waitFor(() -> ((ImageView) id.findViewById(R.id.iv_id_card_back)).getDrawable() != null);
        type(id, R.id.et_name, "张三");
        type(id, R.id.et_id_card, ID_NO);
        id.findViewById(R.id.tv_birthday).performClick();
        Dialog birthday = ShadowDialog.getLatestDialog();
        View years = birthday.findViewById(R.id.pv_year);
        // A 40 px downward drag on the year wheel followed by Done gives a birthday that starts
        // with the previous year and "-01-".
        years.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        years.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 140, 0));
        years.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 140, 0));
        birthday.findViewById(R.id.tv_dataset_done).performClick();
        String lastYear = (Calendar.getInstance().get(Calendar.YEAR) - 1) + "-01-";
        assertTrue(((TextView) id.findViewById(R.id.tv_birthday)).getText().toString().startsWith(lastYear));
        id.findViewById(R.id.btn_submit_auth).performClick();
        waitFor(id::isFinishing);
        assertEquals("身份认证信息提交成功", ShadowToast.getTextOfLatestToast());

        // Cycles the hub through pause and resume, as a return from the ID screen would, before
        // its licence row is tapped.
        hub.pause().resume();
        hub.get().findViewById(R.id.ll_driver).performClick();
        DriverAuthActivity driver = Robolectric.buildActivity(DriverAuthActivity.class, nextScreen(hub.get())).setup().get();
        driver.findViewById(R.id.iv_driver_main).performClick();
        popup(R.id.iv_select);
        pick(driver, picture(face(0, 0)));
        waitFor(() -> ((ImageView) driver.findViewById(R.id.iv_driver_main)).getDrawable() != null);
        driver.findViewById(R.id.iv_driver_sub).performClick();
        popup(R.id.iv_take);
        shoot(driver, face(30, 30));
        waitFor(() -> ((ImageView) driver.findViewById(R.id.iv_driver_sub)).getDrawable() != null);
        type(driver, R.id.et_driver_no, ID_NO);
        driver.findViewById(R.id.btn_submit_auth).performClick();
        waitFor(driver::isFinishing);
        assertEquals("驾驶证信息提交成功", ShadowToast.getTextOfLatestToast());

        hub.pause().resume();
        // Once ID and licence are submitted, both show as verified, the deposit is still unpaid,
        // the face is submitted, and its row stops being clickable.
        assertStates(hub.get(), "已认证", "已认证", "未缴纳", "已提交");
        assertFalse(hub.get().findViewById(R.id.ll_face).isClickable());
        hub.get().findViewById(R.id.ll_pay).performClick();
        Intent pay = nextScreen(hub.get());
        assertEquals(CashPledgeActivity.class.getName(), pay.getComponent().getClassName());
        // The deposit screen is asked to charge 500.0 against a current deposit of 0.0.
        assertEquals(500.0, pay.getDoubleExtra("chargeValue", 0), 0);
        assertEquals(0.0, pay.getDoubleExtra("myCashPledge", -1), 0);
    }

    /** The face picture the server keeps for the user: the url of the uploaded file. */
    private static String realCheckPic() throws Exception {
        // Posts an empty form to getAuthInfo through the inherited helper, using the session from
        // login.
        return post(RuntimeEnvironment.getApplication(), "http://203.0.113.10/app/rest/api/tshare/mobile/getAuthInfo",
                new HashMap<String, String>()).getJSONObject("data").getJSONObject("userAuth").getString("realCheckPic");
    }

    private static void assertStates(Activity hub, String... states) throws Exception {
        int[] ids = {R.id.tv_id_card_auth, R.id.tv_driver_auth, R.id.tv_pay_status, R.id.tv_face_auth};
        // Waits until all four texts match, then asserts the first three again so a failure names
        // the text that differs.
        waitFor(() -> {
            for (int i = 0; i < 4; i++) {
                if (!states[i].equals(((TextView) hub.findViewById(ids[i])).getText().toString())) return false;
            }
            return true;
        });
        for (int i = 0; i < 3; i++) {
            assertEquals(states[i], ((TextView) hub.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void idCardRefusesEachGapBeforeTheServer() throws Exception {
        login(PHONE);
        IdCardAuthActivity id = Robolectric.setupActivity(IdCardAuthActivity.class);
        // Each entry holds the ID number, the name and the expected toast: empty ID, empty name, a
        // 13-character ID of the wrong length, two malformed IDs, and finally valid input that
        // fails on the face check.
        String[][] tries = {{"", "张三", "身份证号不能为空"}, {ID_NO, "", "姓名不能为空"},
                {"1101051949123", "张三", "您输入的身份证号长度不正确"}, {"110105491331002", "张三", "您输入的身份证号不正确"},
                {"110105194912310021", "张三", "您输入的身份证号不正确"}, {ID_NO, "张三", "身份证与采集的人像信息不符，请重新认证。"}};
        for (String[] t : tries) {
            type(id, R.id.et_id_card, t[0]);
            type(id, R.id.et_name, t[1]);
            id.findViewById(R.id.btn_submit_auth).performClick();
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(id.isFinishing());
    }

    @Test
    public void faceCaptureGuidesDistanceAndRefusesAnotherFace() throws Exception {
        login(PHONE);
        // Cleared first so that the assertion at the end reflects only this capture.
        ConstantCache.isFaceCheckOk = false;
        // The reference picture puts the face at x=0 instead of 160, so the comparison with the
        // captured face has to fail.
        ConstantCache.faceCheckImagePath = picture(face(0, 240, 10, 140)).getPath();
        faceCapture(new Intent(), "脸部离的太远了", "脸部不能离手机太近");
        assertEquals("人像信息比对失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(ConstantCache.isFaceCheckOk);
    }

    @Test
    public void faceCaptureCountsDownAgainAfterTheUserReturns() throws Exception {
        login(PHONE);
        ConstantCache.faceCheckImagePath = picture(face(10, 140)).getPath();
        // Records the threads that exist before the screen opens, so that the wait at the end only
        // looks at timer threads this screen started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<FaceActivity> screen = Robolectric.buildActivity(FaceActivity.class).setup();
        TextView notice = (TextView) screen.get().findViewById(R.id.tv_fragment_face_notice);
        openCamera(screen.get());
        preview(face(70, 140));
        waitTicking(() -> notice.getText().toString().equals("请向左向右转头..."));
        preview(face(10, 70));
        waitTicking(() -> notice.getText().toString().endsWith("秒钟后开始拍照"));
        // Leaving and returning mid-countdown requires firing the surface callbacks again; the
        // still frames after that must still end in a photo and success.
        screen.pause().stop().start().resume();
        openCamera(screen.get());
        preview(face(10, 140));
        waitTicking(screen.get()::isFinishing);
        assertEquals("人像信息认证成功！", ShadowToast.getTextOfLatestToast());
        // the countdown's timer thread ends once the picture is taken
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
        screen.pause().stop().destroy(); // as the system ends a finished screen; the face tracking stops
    }

    private static void openCamera(Activity activity) {
        // Fires surfaceCreated on every registered callback, as faceCapture does, so the screen
        // opens its camera again after a return.
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_fragment_face_preview);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    @Test
    public void licenceRefusalShowsTheReason() throws Exception {
        login(PHONE);
        DriverAuthActivity driver = Robolectric.setupActivity(DriverAuthActivity.class);
        driver.findViewById(R.id.iv_driver_main).performClick();
        popup(R.id.iv_select);
        // Both licence photos come from the gallery here, so no camera request needs answering.
        pick(driver, picture(face(0, 0)));
        waitFor(() -> ((ImageView) driver.findViewById(R.id.iv_driver_main)).getDrawable() != null);
        driver.findViewById(R.id.iv_driver_sub).performClick();
        popup(R.id.iv_select);
        pick(driver, picture(face(30, 30)));
        waitFor(() -> ((ImageView) driver.findViewById(R.id.iv_driver_sub)).getDrawable() != null);
        type(driver, R.id.et_driver_no, ID_NO);
        driver.findViewById(R.id.btn_submit_auth).performClick();
        // Without an ID verification first, the licence submission fails and the screen shows the
        // failure toast.
        waitFor(() -> "驾驶证认证信息提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        DriverAuthActivity again = Robolectric.setupActivity(DriverAuthActivity.class);
        // A fresh licence screen loads the refusal: it shows the reason row and refills the
        // licence number entered before.
        waitFor(() -> again.findViewById(R.id.ll_reason).getVisibility() == View.VISIBLE);
        assertEquals("请先完成身份认证", ((TextView) again.findViewById(R.id.tv_reason)).getText().toString());
        assertEquals(ID_NO, ((TextView) again.findViewById(R.id.et_driver_no)).getText().toString());
        // The hub now shows the licence as refused while the ID, deposit and face stay undone.
        assertStates(Robolectric.setupActivity(QualificationCertificationActivity.class), "未认证", "未通过", "未缴纳", "未提交");
    }

    @Test
    public void identityPhotosStayInTheAppsOwnStorage() throws Exception {
        login(PHONE);
        DriverAuthActivity driver = Robolectric.setupActivity(DriverAuthActivity.class);
        driver.findViewById(R.id.iv_driver_main).performClick();
        popup(R.id.iv_select);
        pick(driver, picture(face(0, 0)));
        driver.findViewById(R.id.iv_driver_sub).performClick();
        popup(R.id.iv_take);
        shoot(driver, face(30, 30));
        IdCardAuthActivity id = Robolectric.setupActivity(IdCardAuthActivity.class);
        id.findViewById(R.id.iv_id_card_back).performClick();
        popup(R.id.iv_take);
        shoot(id, face(0, 0));
        // No file starting with driver_ or user_ may appear in the shared CarShare_img folder; a
        // missing folder lists as null and also passes.
        String[] shared = new File(Environment.getExternalStorageDirectory(), "CarShare_img").list();
        assertTrue(shared == null || Arrays.stream(shared).noneMatch(n -> n.startsWith("driver_") || n.startsWith("user_")));
    }

    @Test
    public void profilePhotoCroppedToCircleAndNickname() throws Exception {
        login(PHONE);
        PersonalInformationActivity info = Robolectric.setupActivity(PersonalInformationActivity.class);
        // Saving before any nickname is set shows the empty-nickname toast.
        info.findViewById(R.id.save_edit).performClick();
        assertEquals("用户昵称不能为空", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.iv_photo).performClick();
        popup(R.id.iv_select);
        pick(info, picture(face(10, 140)));
        // Picking a photo sends it to CropImageActivity for a result instead of using it directly.
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btn_crop_done).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        Bitmap circle = BitmapFactory.decodeFile(((Uri) cropped.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The crop is H (480, the shorter side of the 640×480 picture) wide, and its corner pixel
        // is fully transparent, so the cut is a circle.
        assertEquals(H, circle.getWidth());
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        // The cropper's result is forwarded to the profile screen, which then uploads the header
        // and stores its /files/ URL.
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
        waitFor(() -> LocationApplication.userHeader != null && LocationApplication.userHeader.startsWith("/files/"));

        info.findViewById(R.id.ll_nickname).performClick();
        IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        EditNickNameActivity nick = Robolectric.buildActivity(EditNickNameActivity.class, edit.intent).setup().get();
        type(nick, R.id.et_nickname, "小咩");
        nick.findViewById(R.id.header_right_btn).performClick();
        // The nickname result is forwarded the same way and shows on the profile screen without a
        // save.
        shadowOf(info).receiveResult(edit.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("小咩", ((TextView) info.findViewById(R.id.text_nickname)).getText().toString());

        // The header URL is kept so the save below can be shown to leave it unchanged.
        String header = LocationApplication.userHeader;
        info.findViewById(R.id.save_edit).performClick();
        waitFor(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小咩", LocationApplication.nickname);
        assertEquals(header, LocationApplication.userHeader);
    }

    @Test
    public void verifyFacePhotoAgainstTheIdPhoto() throws Exception {
        login(PHONE);
        ConstantCache.faceCheckImagePath = picture(face(10, 140)).getPath();
        ConstantCache.isFaceCheckOk = false;
        QualificationCertificationActivity hub = Robolectric.setupActivity(QualificationCertificationActivity.class);
        hub.findViewById(R.id.ll_face).performClick();
        QcloudFrActivity screen = Robolectric.buildActivity(QcloudFrActivity.class, nextScreen(hub)).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        // Tapping the first grid item makes the screen start the camera, which shoot answers.
        grid.performItemClick(grid, 0, 0);
        shoot(screen, face(10, 140));
        waitFor(screen::isFinishing);
        assertEquals("人像信息认证成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(ConstantCache.isFaceCheckOk);
        waitFor(() -> realCheckPic().startsWith("/files/"));
        // Face verification changes only the face state; ID and licence stay unverified.
        assertStates(Robolectric.setupActivity(QualificationCertificationActivity.class), "未认证", "未认证", "未缴纳", "已提交");
    }

    @Test
    public void verifyFaceRegistersTheNewPhotoAsANewPerson() throws Exception {
        login(PHONE);
        ConstantCache.faceCheckImagePath = picture(face(10, 140)).getPath();
        QcloudFrActivity screen = Robolectric.setupActivity(QcloudFrActivity.class);
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        grid.performItemClick(grid, 0, 0);
        // peek leaves the camera request queued so that shoot can still consume it; the output
        // path is read to build a clashing person id.
        String photo = ((Uri) shadowOf(screen).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // another user was verified earlier with a photo of the same name
        QcloudFrSDKUtils.getInstance().getSDK().NewPerson(picture(face(0, 240, 10, 140)).getPath(), String.valueOf(photo.hashCode()), new ArrayList<String>());
        shoot(screen, face(10, 140));
        waitFor(screen::isFinishing);
        assertEquals("人像信息认证成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifyFaceRefusesWithoutNetworkOrIdPhoto() throws Exception {
        login(PHONE);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the first attempt must stop at the "network unavailable" alert.
        shadowOf(network).setActiveNetworkInfo(null);
        QcloudFrActivity screen = Robolectric.setupActivity(QcloudFrActivity.class);
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        grid.performItemClick(grid, 0, 0);
        shoot(screen, face(10, 140));
        assertEquals("网络不可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(network).setActiveNetworkInfo(connected);
        // With the network back but an empty reference path, the screen finishes with the mismatch
        // toast.
        ConstantCache.faceCheckImagePath = "";
        grid.performItemClick(grid, 0, 0);
        shoot(screen, face(10, 140));
        waitFor(screen::isFinishing);
        assertEquals("身份证与采集的人像信息不符，请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceDetectFragmentWorksWhenAHostAddsIt() throws Exception {
        login(PHONE);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The fragment is added to a plain host activity, and idling the looper lets the commit
        // run before its views are used.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FaceDetectFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.footer_bar).performClick();
        // The fragment's gallery request is answered through the host activity, which is where the
        // pick shows up.
        pick(host, picture(face(10, 140)));
        waitFor(host::isFinishing);
        assertEquals("人像信息采集成功！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> realCheckPic().startsWith("/files/")); // the uploaded file's url, not the local path
    }
}
