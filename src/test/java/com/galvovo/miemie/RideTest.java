package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.fragment.OrderCarFragment;
import com.galvovo.miemie.travel.activity.OnTravelActivity;
import com.galvovo.miemie.travel.activity.SelectPositionActivity;
import com.galvovo.miemie.travel.service.TrackService;
import com.galvovo.miemie.travel.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RideTest extends ServerTest {
    private static final String PHONE = "13812345678";
    private Host host;

    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getFragmentManager().beginTransaction().add(android.R.id.content, new OrderCarFragment()).commitNow();
        }
    }

    @Before
    public void reset() {
        LocationApplication.runningOrders = new ArrayList<String>();
        LocationApplication.isClientStart = false;
        TrackService.traceType = 0;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Lets time pass on the main looper too, as the trace service forwards pushes after 2 s. */
    private static void waitLong(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    private void openMap() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup().get();
        waitFor(() -> !text(host, R.id.et_start_position).isEmpty() && host.findViewById(R.id.tv_predict_time) != null
                && !text(host, R.id.tv_predict_time).isEmpty());
    }

    /** The destination as SelectPositionActivity (type 1) returns it. */
    private void destination(String name, double lat, double lng) throws Exception {
        touch(host.findViewById(R.id.et_end_position));
        Intent select = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectPositionActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(1, select.getIntExtra("type", -1));
        shadowOf(host).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("position", name).putExtra("latitude", lat).putExtra("longitude", lng));
        waitFor(() -> text(host, R.id.tv_total_cost).startsWith("￥"));
    }

    private Dialog loginDialog() {
        host.findViewById(R.id.btn_call).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void enterCode(Dialog codeDialog, String code) {
        ViewGroup boxes = (ViewGroup) codeDialog.findViewById(R.id.verificationCodeInput);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    private void login() throws Exception {
        Dialog dialog = loginDialog();
        ((EditText) dialog.findViewById(R.id.et_userphonenum)).setText(PHONE);
        dialog.findViewById(R.id.btn_loginnext).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        enterCode(ShadowDialog.getLatestDialog(), server.smsCode(PHONE));
        waitFor(() -> LocationApplication.uid != null);
    }

    @Test
    public void pickUpPointFromLocationMapCentreAndNearestCar() throws Exception {
        openMap();
        assertEquals("滨江道", text(host, R.id.et_start_position));
        assertEquals("滨江道", text(host, R.id.tv_info));
        assertTrue(Integer.parseInt(text(host, R.id.tv_predict_time)) > 0);
    }

    @Test
    public void quickLoginRefusalsThenCode() throws Exception {
        openMap();
        destination("天津站", 39.1438, 117.2231);
        Dialog dialog = loginDialog();
        dialog.findViewById(R.id.btn_loginnext).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        EditText phone = (EditText) dialog.findViewById(R.id.et_userphonenum);
        phone.setText("138abc");
        dialog.findViewById(R.id.btn_loginnext).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.iv_agreement).performClick();
        assertFalse(dialog.findViewById(R.id.btn_loginnext).isEnabled());
        dialog.findViewById(R.id.iv_agreement).performClick();

        phone.setText(PHONE);
        dialog.findViewById(R.id.btn_loginnext).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertEquals(PHONE, ((TextView) codeDialog.findViewById(R.id.tv_userphonenum)).getText().toString());
        enterCode(codeDialog, server.smsCode(PHONE).equals("0000") ? "1111" : "0000");
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, codeDialog.findViewById(R.id.verificationCodeInput).getVisibility());
        enterCode(codeDialog, server.smsCode(PHONE));
        waitFor(() -> LocationApplication.uid != null);
        assertEquals(PHONE, LocationApplication.username);
        assertFalse(codeDialog.isShowing());
    }

    @Test
    public void destinationRouteDistanceAndCost() throws Exception {
        openMap();
        destination("天津站", 39.1438, 117.2231);
        assertTrue(text(host, R.id.tv_total_distance).matches("共计\\d+(公里|米)"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_order_confirm).getVisibility());
    }

    private static String title(Activity a) {
        return text(a, R.id.header_title);
    }

    /** Logged in, destination chosen, "now": the car is called and the ride screen opens as the map asks. */
    private OnTravelActivity callNow() throws Exception {
        openMap();
        destination("天津站", 39.1438, 117.2231);
        login();
        host.findViewById(R.id.btn_call).performClick();
        Intent ride = shadowOf(host).getNextStartedActivity();
        assertEquals(OnTravelActivity.class.getName(), ride.getComponent().getClassName());
        assertEquals("天津站", ride.getStringExtra("end_point"));
        assertEquals(TrackService.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(TrackService.class).create();
        return Robolectric.buildActivity(OnTravelActivity.class, ride).setup().get();
    }

    @Test
    public void immediateRideThroughItsStatesToTheFare() throws Exception {
        server.setRideStepMillis(1000);
        final OnTravelActivity travel = callNow();
        assertEquals(View.VISIBLE, travel.findViewById(R.id.ll_wait_driver_response).getVisibility());
        assertFalse(travel.findViewById(R.id.btn_contact).isClickable());

        waitLong(() -> "王师傅".equals(text(travel, R.id.tv_driver_name)));
        assertEquals("津A·T3051 白色-大众帕萨特", text(travel, R.id.tv_car_info));
        assertEquals(View.VISIBLE, travel.findViewById(R.id.ll_info_options).getVisibility());
        assertEquals(1, LocationApplication.runningOrders.size());
        waitLong(() -> "行程中".equals(title(travel)));
        assertEquals(View.VISIBLE, travel.findViewById(R.id.ll_driver_info).getVisibility());
        waitLong(() -> "行程结束".equals(title(travel)));
        assertTrue(Double.parseDouble(text(travel, R.id.tv_real_cost)) > 0);
        assertEquals(View.VISIBLE, travel.findViewById(R.id.btn_pay).getVisibility());
        assertTrue(LocationApplication.runningOrders.isEmpty());
    }
}
