/*
 * Drives the ride-hailing app's screens under Robolectric against the test server inherited from
 * ServerTest. The flows covered are choosing pick-up and destination on the map, SMS-code login,
 * immediate and scheduled rides, driver refusal, cancellation, unpaid or unfinished orders, ride
 * history, the trace service and the push client. The helpers build state in layers: openMap waits
 * for the first location and arrival estimate, destination feeds back a picker result, login
 * completes both dialogs, ready chains these three, and callNow starts the ride screen and the
 * trace service. Static app state is reset before each test, and every opened screen is torn down
 * afterwards, newest first.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.trace.OnTrackListener;
import com.galvovo.miemie.activity.login.LoginActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.activity.map.MainActivity;
import com.galvovo.miemie.activity.message.MessageCenterActivity;
import com.galvovo.miemie.travel.activity.CancelOrderActivity;
import com.galvovo.miemie.travel.activity.OnTravelActivity;
import com.galvovo.miemie.travel.activity.ReviewActivity;
import com.galvovo.miemie.travel.activity.SelectPositionActivity;
import com.galvovo.miemie.travel.activity.SideBaseActivity;
import com.galvovo.miemie.travel.activity.SideNavigationActivity;
import com.galvovo.miemie.travel.activity.TravelListActivity;
import com.galvovo.miemie.travel.adapter.NumericTenWheelAdapter;
import com.galvovo.miemie.travel.adapter.NumericWheelAdapter;
import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.travel.netty.NettyClientBootstrap;
import com.galvovo.miemie.travel.netty.PushClient;
import com.galvovo.miemie.travel.netty.module.BaseMsg;
import com.galvovo.miemie.travel.netty.module.MsgType;
import com.galvovo.miemie.travel.service.TrackService;
import com.galvovo.miemie.travel.view.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RideTest extends ServerTest {
    /**
     * Used as the login number, as the key under which the server's SMS code is looked up, and as
     * the entity queried in the trace history.
     */
    private static final String PHONE = "13812345678";
    /**
     * Controllers of every screen a test opened, newest at index 0, so teardown stops later
     * screens before the ones that started them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    /**
     * The map screen. Most helpers read its views, and shadowOf(host) queues the activities and
     * services it starts, which next() then consumes.
     */
    private MainActivity host;
    /**
     * Kept so a test can pause and resume the map screen; the tests expect results and the unpaid
     * or unfinished order dialogs to appear around that cycle.
     */
    private ActivityController<?> hostController;

    @Before
    public void reset() {
        // These statics are read by the screens and the trace service; resetting them keeps a
        // running order or started-client flag from one test out of the next.
        LocationApplication.runningOrders = new ArrayList<String>();
        LocationApplication.isClientStart = false;
        TrackService.traceType = 0;
        TrackService.orderId = null;
    }

    /** Screens closed; with no bootstrap the push client does not reconnect once the server stops. */
    @After
    public void closeScreens() {
        // Because open() inserts at the front, this loop destroys screens in the reverse of the
        // order they were opened.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        PushClient.setBootstrap(null);
    }

    /**
     * setup() takes the screen through create, start, postCreate, resume and visible in one step;
     * pickUpPointChosenBeforeTheFirstFix builds its controller by hand instead.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, c);
        return c.get();
    }

    /**
     * Throws a ClassCastException if the id is not a TextView and a NullPointerException if the
     * layout has no such id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return text(a, R.id.header_title);
    }

    /**
     * Down time and event time are both 0 and meta state is 0; a drag is made of DOWN, MOVE and UP
     * calls on the same view.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Each call removes one entry from the started-activity queue; if nothing was started,
     * getComponent on null throws before the assertion.
     */
    private static Intent next(Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Lets time pass on the main looper too: the trace service hands pushes on after 2 s. */
    private static void waitLong(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** A call the app makes, sent as its screens send theirs. */
    private JSONObject call(String path, Map<String, String> params) throws Exception {
        // Needs host to be set, so it is only usable after openMap.
        return post(host, "http://203.0.113.10:8888/rest/api/travel/mobile/" + path, params);
    }

    private void openMap() throws Exception {
        // The first opened controller is the map's, so index 0 is captured before anything else is
        // opened.
        host = open(MainActivity.class, null);
        hostController = opened.get(0);
        // Discarding this entry lets later next(host, ...) calls see the screen that the test
        // itself triggers.
        shadowOf(host).getNextStartedActivity(); // the location permission request of the home screen
        // The findViewById check comes before text() so the predicted-time view is never read
        // while absent.
        waitFor(() -> !text(host, R.id.et_start_position).isEmpty() && host.findViewById(R.id.tv_predict_time) != null
                && !text(host, R.id.tv_predict_time).isEmpty());
    }

    /** The destination as SelectPositionActivity (type 1) returns it. */
    private void destination(String name, double lat, double lng) throws Exception {
        // A touch-down on the destination field, not a click, is what opens the picker.
        touch(host.findViewById(R.id.et_end_position), MotionEvent.ACTION_DOWN, 1, 1);
        Intent select = next(host, SelectPositionActivity.class);
        assertEquals(1, select.getIntExtra("type", -1));
        // Delivered as if the picker had finished; the wait ends once the total cost shows the
        // yuan sign, meaning route and price are in.
        shadowOf(host).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("position", name).putExtra("latitude", lat).putExtra("longitude", lng));
        waitFor(() -> text(host, R.id.tv_total_cost).startsWith("￥"));
    }

    private Dialog loginDialog() {
        // While logged out, the call button shows the login dialog; once logged in, the same
        // button places the order, as callNow shows.
        host.findViewById(R.id.btn_call).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void enterCode(Dialog codeDialog, String code) {
        // The input holds one EditText per digit, and each is filled with one character; a code
        // longer than the child count makes getChildAt return null.
        ViewGroup boxes = (ViewGroup) codeDialog.findViewById(R.id.verificationCodeInput);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    private void login() throws Exception {
        // The phone dialog comes first; after the server has issued a code, the latest dialog is
        // the code dialog, and login is complete once uid is set.
        Dialog dialog = loginDialog();
        ((EditText) dialog.findViewById(R.id.et_userphonenum)).setText(PHONE);
        dialog.findViewById(R.id.btn_loginnext).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        enterCode(ShadowDialog.getLatestDialog(), server.smsCode(PHONE));
        waitFor(() -> LocationApplication.uid != null);
    }

    /** On the map: logged in, destination chosen. */
    private void ready() throws Exception {
        // The destination is chosen before login, the same order quickLoginRefusalsThenCode uses.
        openMap();
        destination("天津站", 39.1438, 117.2231);
        login();
    }

    /** "Now": the map opens the ride screen; the system starts the trace service the map asked for. */
    private OnTravelActivity callNow() throws Exception {
        ready();
        // Logged in with a destination, this click starts the ride screen and asks for the trace
        // service.
        host.findViewById(R.id.btn_call).performClick();
        Intent ride = next(host, OnTravelActivity.class);
        assertEquals("天津站", ride.getStringExtra("end_point"));
        assertEquals(TrackService.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
        // Robolectric records started services without running them, so the service is created by
        // hand here.
        Robolectric.buildService(TrackService.class).create();
        // The ride screen is opened with the very intent the map started.
        return open(OnTravelActivity.class, ride);
    }

    private OnTravelActivity rideToEnd() throws Exception {
        // A short server step keeps the whole ride within waitLong's limit.
        server.setRideStepMillis(200);
        final OnTravelActivity travel = callNow();
        waitLong(() -> "行程结束".equals(title(travel)));
        return travel;
    }

    private void chooseTime() {
        // The appointment button shows the time row, and clicking that row opens the wheels.
        host.findViewById(R.id.btn_appointment).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_select_time).getVisibility());
        host.findViewById(R.id.ll_select_time).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_timerchoose_options).getVisibility());
    }

    /** Web Mercator y of a latitude, as a fraction of the world's height. */
    private static double y(double lat) {
        // For example, latitude 0 gives s = 0 and ln(1) = 0, so y is 0.5; northern latitudes give
        // smaller values.
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    @Test
    public void pickUpPointFromLocationMapCentreAndNearestCar() throws Exception {
        openMap();
        assertEquals("滨江道", text(host, R.id.et_start_position));
        assertEquals("滨江道", text(host, R.id.tv_info));
        assertTrue(Integer.parseInt(text(host, R.id.tv_predict_time)) > 0);

        // 拖动地图：中心点附近的地点成为上车点
        MapView map = (MapView) host.findViewById(R.id.bmapView);
        MapStatus status = map.getMap().getMapStatus();
        // The world's width in pixels with 256-pixel tiles; zoom 15 gives 256 × 32768 = 8388608.
        double scale = 256 * Math.pow(2, status.zoom);
        // Pixel offsets from the current centre to the target; longitude scales linearly over
        // 360°, while latitude goes through y().
        float dx = (float) ((117.2076 - status.target.longitude) / 360 * scale), dy = (float) ((y(39.1203) - y(status.target.latitude)) * scale);
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        // Moving the finger by minus the offset drags the target point under the map centre.
        touch(map, MotionEvent.ACTION_MOVE, 100 - dx, 100 - dy);
        touch(map, MotionEvent.ACTION_UP, 100 - dx, 100 - dy);
        waitFor(() -> "五大道".equals(text(host, R.id.et_start_position)));
        // 李师傅 0.7 公里外，王师傅 1.7 公里外：显示最近那辆车的到达时间
        waitFor(() -> "1".equals(text(host, R.id.tv_predict_time)));
        // Relocating restores the start to the full address of the device's location.
        host.findViewById(R.id.iv_reloc).performClick();
        assertEquals("天津市和平区滨江道", text(host, R.id.et_start_position));
    }

    @Test
    public void pickUpPointChosenBeforeTheFirstFix() throws Exception {
        // 首页已显示，定位结果还没到
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        opened.add(0, c);
        host = c.get();
        shadowOf(host).getNextStartedActivity(); // the location permission request of the home screen
        touch(host.findViewById(R.id.et_start_position), MotionEvent.ACTION_DOWN, 1, 1);
        Intent select = next(host, SelectPositionActivity.class);
        shadowOf(host).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("position", "五大道").putExtra("latitude", 39.1203).putExtra("longitude", 117.2076));
        assertEquals("五大道", text(host, R.id.tv_info));
        // The map centres exactly on the chosen point, within 1e-9 degrees.
        assertEquals(39.1203, ((MapView) host.findViewById(R.id.bmapView)).getMap().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void quickLoginRefusalsThenCode() throws Exception {
        openMap();
        destination("天津站", 39.1438, 117.2231);
        Dialog dialog = loginDialog();
        // An empty number gives a toast, and so does a number containing letters; the next two
        // checks cover the agreement toggle.
        dialog.findViewById(R.id.btn_loginnext).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        EditText phone = (EditText) dialog.findViewById(R.id.et_userphonenum);
        phone.setText("138abc");
        dialog.findViewById(R.id.btn_loginnext).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.iv_agreement).performClick();
        assertFalse(dialog.findViewById(R.id.btn_loginnext).isEnabled());
        // The second toggle re-enables the next button so the rest of the flow can proceed.
        dialog.findViewById(R.id.iv_agreement).performClick();

        phone.setText(PHONE);
        dialog.findViewById(R.id.btn_loginnext).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertEquals(PHONE, ((TextView) codeDialog.findViewById(R.id.tv_userphonenum)).getText().toString());
        // Picks a code that always differs from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        enterCode(codeDialog, server.smsCode(PHONE).equals("0000") ? "1111" : "0000");
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code, the input stays visible so the user can try again.
        assertEquals(View.VISIBLE, codeDialog.findViewById(R.id.verificationCodeInput).getVisibility());
        enterCode(codeDialog, server.smsCode(PHONE));
        waitFor(() -> LocationApplication.uid != null);
        assertEquals(PHONE, LocationApplication.username);
        assertFalse(codeDialog.isShowing());
    }

    /** The side-menu base screen's own login and logout through its click handler; no subclass gives it a menu, so only the login state is checked. */
    @Test
    public void sideBaseLogsInAndOut() throws Exception {
        SideBaseActivity side = open(SideBaseActivity.class, null);
        // A bare view with the button's id is passed straight to onClick, because the handler
        // dispatches on the id.
        View button = new View(side);
        button.setId(R.id.header_left_btn);
        side.onClick(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_userphonenum)).setText(PHONE);
        dialog.findViewById(R.id.btn_loginnext).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        enterCode(ShadowDialog.getLatestDialog(), server.smsCode(PHONE));
        waitFor(() -> PHONE.equals(LocationApplication.uid));

        // The same view is given the logout id; the confirm dialog's positive button then clears
        // uid.
        button.setId(R.id.llBtn_logout);
        side.onClick(button);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(() -> LocationApplication.uid == null);
    }

    @Test
    public void destinationRouteDistanceAndCost() throws Exception {
        openMap();
        destination("天津站", 39.1438, 117.2231);
        // The distance is shown either in kilometres or in metres.
        assertTrue(text(host, R.id.tv_total_distance).matches("共计\\d+(公里|米)"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_order_confirm).getVisibility());
        // Cancelling the confirmation brings back the parameters panel and empties the
        // destination.
        host.findViewById(R.id.btn_call_cancel).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_params_options).getVisibility());
        assertEquals("", text(host, R.id.et_end_position));
    }

    @Test
    public void appointmentTimeAndTheTenMinuteRule() throws Exception {
        openMap();
        destination("天津站", 39.1438, 117.2231);
        host.findViewById(R.id.btn_call_cancel).performClick();
        chooseTime();
        host.findViewById(R.id.tv_ok).performClick();
        // The default wheel choice yields today or tomorrow at a whole ten-minute mark.
        assertTrue(text(host, R.id.tv_select_time).matches("(今天|明天) \\d\\d:\\d0"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.iv_clock).getVisibility());

        // 打开滚轮后过了一阵才确定：滚轮还停在当时的这一刻
        chooseTime();
        // Example: at 14:37 the hour wheel starts at 14 and the minute wheel at slot 37 / 10 = 3.
        // Picking the first items gives 14:30, which is earlier than 14:47, so the refusal toast
        // shows and the wheels stay open.
        Calendar now = Calendar.getInstance();
        ((WheelView) host.findViewById(R.id.day)).setCurrentItem(0);
        ((WheelView) host.findViewById(R.id.hour)).setAdapter(new NumericWheelAdapter(now.get(Calendar.HOUR_OF_DAY), 23));
        ((WheelView) host.findViewById(R.id.mins)).setAdapter(new NumericTenWheelAdapter(now.get(Calendar.MINUTE) / 10, 5));
        ((WheelView) host.findViewById(R.id.hour)).setCurrentItem(0);
        ((WheelView) host.findViewById(R.id.mins)).setCurrentItem(0);
        host.findViewById(R.id.tv_ok).performClick();
        assertEquals("预约时间应晚于当前时间10分钟后", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_timerchoose_options).getVisibility());
    }

    @Test
    public void immediateRideThroughItsStatesToTheFare() throws Exception {
        // One-second steps leave time to check the waiting state before a driver accepts.
        server.setRideStepMillis(1000);
        final OnTravelActivity travel = callNow();
        // Before acceptance, the waiting panel shows, the contact button cannot be clicked and the
        // push connection is open.
        assertEquals(View.VISIBLE, travel.findViewById(R.id.ll_wait_driver_response).getVisibility());
        assertFalse(travel.findViewById(R.id.btn_contact).isClickable());
        assertTrue(PushClient.isOpen());
        // The right header button opens the message center.
        travel.findViewById(R.id.header_right_btn).performClick();
        next(travel, MessageCenterActivity.class);

        waitLong(() -> "王师傅".equals(text(travel, R.id.tv_driver_name)));
        assertEquals("津A·T3051 白色-大众帕萨特", text(travel, R.id.tv_car_info));
        assertEquals(View.VISIBLE, travel.findViewById(R.id.ll_info_options).getVisibility());
        // An accepted order is listed as running; once the ride ends, the list is empty again.
        assertEquals(1, LocationApplication.runningOrders.size());
        waitLong(() -> "行程中".equals(title(travel)));
        assertEquals(View.VISIBLE, travel.findViewById(R.id.ll_driver_info).getVisibility());
        waitLong(() -> "行程结束".equals(title(travel)));
        assertTrue(Double.parseDouble(text(travel, R.id.tv_real_cost)) > 0);
        assertEquals(View.VISIBLE, travel.findViewById(R.id.btn_pay).getVisibility());
        assertTrue(LocationApplication.runningOrders.isEmpty());
    }

    @Test
    public void appointmentBookedThenAcceptedUntilItsTime() throws Exception {
        server.setRideStepMillis(300);
        ready();
        chooseTime();
        host.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> text(host, R.id.tv_total_cost).startsWith("￥"));
        host.findViewById(R.id.btn_call).performClick();
        // Peeking waits without consuming, so next() below still gets the ride screen.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent ride = next(host, OnTravelActivity.class);
        final String orderId = ride.getStringExtra("orderId");
        // The order id from the intent appears among the running orders once the server accepts
        // the booking.
        waitLong(() -> LocationApplication.runningOrders.contains(orderId));

        final OnTravelActivity travel = open(OnTravelActivity.class, ride);
        // A scheduled ride waits with a notice of when it starts, along with the reminder icon and
        // the accepting driver's name.
        waitLong(() -> text(travel, R.id.tv_wait_info).startsWith("订单将于"));
        assertEquals(View.VISIBLE, travel.findViewById(R.id.iv_reminder).getVisibility());
        assertEquals("王师傅", text(travel, R.id.tv_driver_name));
    }

    @Test
    public void driverRefusesAndTheRideScreenCloses() throws Exception {
        server.setRideStepMillis(300);
        // With every driver refusing, the ride screen finishes with a failure toast and returns
        // the refusing driver's id.
        server.setDriversAccept(false);
        final OnTravelActivity travel = callNow();
        waitLong(travel::isFinishing);
        assertEquals("订单失败", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000001", shadowOf(travel).getResultIntent().getStringExtra("failDriverId"));
        // The result is delivered while the map is paused, and the resume then shows the dialog
        // offering to resend.
        hostController.pause();
        shadowOf(host).receiveResult(travel.getIntent(), Activity.RESULT_OK, shadowOf(travel).getResultIntent());
        hostController.resume();
        assertEquals("司机当前正忙，是否重新发单", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());

        // 重新发单：起点终点不变，不再派给拒单的司机
        server.setDriversAccept(true);
        // A resend keeps the destination and, with drivers accepting again, the order goes to a
        // driver other than the one who refused.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Intent again = next(host, OnTravelActivity.class);
        assertEquals("天津站", again.getStringExtra("end_point"));
        final OnTravelActivity second = open(OnTravelActivity.class, again);
        waitLong(() -> !text(second, R.id.tv_driver_name).isEmpty());
        assertEquals("李师傅", text(second, R.id.tv_driver_name));
    }

    @Test
    public void cancellingBeforeAndAfterTheDriverAccepts() throws Exception {
        // Two-second steps let the first cancel happen before any driver accepts.
        server.setRideStepMillis(2000);
        final OnTravelActivity first = callNow();
        first.findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Cancelling before acceptance finishes the screen as soon as the confirm is pressed.
        assertTrue(first.isFinishing());

        // A new ride screen carrying the first screen's extras, which this time waits for a driver
        // before cancelling.
        final OnTravelActivity travel = open(OnTravelActivity.class, new Intent(host, OnTravelActivity.class)
                .putExtras(first.getIntent()));
        waitLong(() -> "王师傅".equals(text(travel, R.id.tv_driver_name)));
        travel.findViewById(R.id.btn_cancel).performClick();
        assertEquals("是否确定取消订单", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(travel::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // After acceptance, cancelling also opens the cancel-reason screen for the order that the
        // trace service holds.
        assertEquals(TrackService.orderId, next(travel, CancelOrderActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void unpaidRideBlocksANewOneAndOffersToPay() throws Exception {
        final OnTravelActivity travel = rideToEnd();
        // Resuming the map after an unpaid ride shows the pay dialog and disables the call button.
        hostController.pause().resume();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
        assertEquals("当前用户存在未支付订单，现在去支付",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
        assertFalse(host.findViewById(R.id.btn_call).isEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals(TrackService.orderId, next(host, OnTravelActivity.class).getStringExtra("orderId"));

        // 再打开这一单：已结束，显示费用
        final OnTravelActivity again = open(OnTravelActivity.class, new Intent().putExtra("orderId", TrackService.orderId));
        waitLong(() -> "行程结束".equals(title(again)));
        assertEquals(text(travel, R.id.tv_real_cost), text(again, R.id.tv_real_cost));
    }

    @Test
    public void unfinishedRideIsOfferedOnTheRideTab() throws Exception {
        // A one-minute step keeps the ride unfinished for the whole test.
        server.setRideStepMillis(60000);
        callNow();
        // The trace service's order id is set once it learns of the order; the dialog on resume
        // offers that order.
        waitLong(() -> TrackService.orderId != null);
        hostController.pause().resume();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_title) != null);
        assertEquals("当前用户存在未完成的订单，是否查看行程详情",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
        assertEquals(TrackService.orderId, LocationApplication.runningOrders.get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals(TrackService.orderId, next(host, OnTravelActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void rideHistoryWithStatusesOpensRideOrReview() throws Exception {
        rideToEnd();
        String endedId = TrackService.orderId;
        // Paying through the API and then marking the order paid on the server turns the ended
        // ride into one awaiting review.
        Map<String, String> pay = new HashMap<String, String>();
        pay.put("order_id", endedId);
        call("payOrder", pay);
        assertTrue(server.markPaid(endedId));
        Map<String, String> booking = new HashMap<String, String>();
        // The current time keeps the identification unique across runs.
        booking.put("order_identification", "booking" + System.currentTimeMillis());
        booking.put("start_poinit", "滨江道");
        booking.put("end_point", "天津站");
        booking.put("start_poinit_location_lat", "39.1318");
        booking.put("start_poinit_location_lon", "117.2131");
        booking.put("end_point_location_lat", "39.1438");
        booking.put("end_point_location_lon", "117.2231");
        // 86400000 ms is 24 hours, so the booking is for a day ahead.
        booking.put("appointment_time", String.valueOf(System.currentTimeMillis() + 86400000L));
        String bookedId = call("createOrder", booking).getJSONObject("data").getString("orderId");

        final TravelListActivity list = open(TravelListActivity.class, null);
        final ListView rows = (ListView) list.findViewById(R.id.lv_travels);
        // The booked order comes first, shown as dispatching, and the paid ride second, awaiting
        // review.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals("我的行程", title(list));
        View first = rows.getAdapter().getView(0, null, rows), second = rows.getAdapter().getView(1, null, rows);
        assertEquals("派单中", ((TextView) first.findViewById(R.id.tv_order_state)).getText().toString());
        assertEquals("待评价", ((TextView) second.findViewById(R.id.tv_order_state)).getText().toString());
        assertEquals("天津站", ((TextView) second.findViewById(R.id.tv_endAddr)).getText().toString());
        // A dispatching row opens the ride screen, and a row awaiting review opens the review
        // screen.
        rows.performItemClick(first, 0, 0);
        assertEquals(bookedId, next(list, OnTravelActivity.class).getStringExtra("orderId"));
        rows.performItemClick(second, 1, 1);
        assertEquals(endedId, next(list, ReviewActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void pushClientReconnectsAndTraceFollowsTheRide() throws Exception {
        server.setRideStepMillis(300);
        final OnTravelActivity travel = callNow();
        // The history query covers the 600 seconds from this moment.
        final int since = (int) (System.currentTimeMillis() / 1000);
        waitLong(() -> "行程中".equals(title(travel)) || "行程结束".equals(title(travel)));
        // 行程开始后轨迹服务记下了手机的位置点
        final String[] track = new String[1];
        // The assertion reads track[0] right after this call, so it relies on the callback having
        // already run.
        LocationApplication.getInstance().getClient().queryHistoryTrack(1, PHONE, 0, 0, "", since, since + 600, 10, 1,
                new OnTrackListener() {
                    public void onRequestFailedCallback(String message) { }
                    public void onQueryHistoryTrackCallback(String message) { track[0] = message; }
                });
        // A non-zero size means the trace recorded positions once the ride began.
        assertFalse(track[0].contains("\"size\":0"));
        // Once closed, the push client reopens by itself, and the ride still reaches its end.
        PushClient.close();
        waitFor(PushClient::isOpen);
        waitLong(() -> "行程结束".equals(title(travel)));
    }

    /** A push as the push client hands it to the trace service. */
    private static void push(MsgType type, String baseMsg) {
        // The SERVICE_RECEIVER action and the type and baseMsg extras match what the trace service
        // receives.
        LocationApplication.getInstance().getContext().sendBroadcast(
                new Intent(AppConstant.SERVICE_RECEIVER).putExtra("type", type).putExtra("baseMsg", baseMsg));
    }

    @Test
    public void traceServiceHandsOnTwoQuickPushesEach() throws Exception {
        Robolectric.buildService(TrackService.class).create();
        final List<String> got = new ArrayList<String>();
        LocationApplication.getInstance().getContext().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { got.add(intent.getStringExtra("baseMsg")); }
        }, new IntentFilter(AppConstant.MAIN_RECEIVER));
        // Two pushes sent back to back must each be forwarded, in order, on MAIN_RECEIVER.
        push(MsgType.DRIVER_MISS, "{\"orderId\":\"1\"}");
        push(MsgType.ORDER_PR_MISS, "{\"orderId\":\"2\"}");
        waitLong(() -> got.size() == 2);
        assertEquals(Arrays.asList("{\"orderId\":\"1\"}", "{\"orderId\":\"2\"}"), got);
    }

    @Test
    public void traceServiceCreatedAgainSendsThePhonesPlaceUntilTheRideEnds() throws Exception {
        final List<BaseMsg> sent = new CopyOnWriteArrayList<BaseMsg>();
        // This bootstrap records location messages in a thread-safe list instead of sending them.
        PushClient.setBootstrap(new NettyClientBootstrap() {
            public boolean locationSend(BaseMsg msg) { sent.add(msg); return true; }
        });
        // A service created, destroyed and created again must still react to pushes.
        Robolectric.buildService(TrackService.class).create().destroy();
        Robolectric.buildService(TrackService.class).create();
        // A snapshot of the threads, so any started by the push can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        push(MsgType.ORDER_RECIVE, "{}");
        waitFor(() -> !sent.isEmpty());
        // Exactly one new thread whose class name ends in RefreshThread must be sending locations.
        List<Thread> refresh = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getClass().getName().endsWith("RefreshThread")) refresh.add(t);
        }
        assertEquals(1, refresh.size());
        push(MsgType.ORDER_END, "{}"); // 没有进行中的订单：轨迹停止
        // Idling the main looper delivers the end push, and the join then waits up to 10 s for the
        // thread to stop.
        shadowOf(Looper.getMainLooper()).idle();
        refresh.get(0).join(10000);
        assertFalse(refresh.get(0).isAlive());
    }

    @Test
    public void appointmentRefusedShowsItAndTheListReloads() throws Exception {
        server.setRideStepMillis(300);
        server.setDriversAccept(false);
        ready();
        // The trace service and the open list let the refusal reach the list, which reloads with
        // no rows.
        Robolectric.buildService(TrackService.class).create();
        final TravelListActivity list = open(TravelListActivity.class, null);
        chooseTime();
        host.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> text(host, R.id.tv_total_cost).startsWith("￥"));
        host.findViewById(R.id.btn_call).performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        final OnTravelActivity travel = open(OnTravelActivity.class, next(host, OnTravelActivity.class));
        waitLong(travel::isFinishing);
        assertEquals("预约失败", ShadowToast.getTextOfLatestToast());
        final ListView rows = (ListView) list.findViewById(R.id.lv_travels);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void sideMenuOpensRidesClosesAndLogsOut() throws Exception {
        ready();
        SideNavigationActivity menu = open(SideNavigationActivity.class, null);
        // The rides entry opens the ride list, and logout clears uid, shows a toast and opens the
        // login screen.
        menu.findViewById(R.id.ll_travel).performClick();
        next(menu, TravelListActivity.class);
        menu.findViewById(R.id.llBtn_logout).performClick();
        waitFor(() -> LocationApplication.uid == null);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        next(menu, LoginActivity.class);

        SideNavigationActivity again = open(SideNavigationActivity.class, null);
        // Clicking the body outside the menu finishes the menu screen.
        again.findViewById(R.id.body).performClick();
        assertTrue(again.isFinishing());
    }
}
