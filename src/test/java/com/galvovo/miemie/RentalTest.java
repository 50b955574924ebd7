/*
 * Runs the car-rental journey against the test server from ServerTest: booking from the store map,
 * choosing a return store, the booked and driving screens, car commands, navigation and the bill,
 * plus the rules that refuse a step. Accounts are set up without the UI: post() calls the server
 * over HTTP with the stored token and keeps any new token from the reply, and login, qualify and
 * book each build on the one before. Map taps pan to a point and touch just above the centre;
 * marker checks read BaiduMap's private overlays by reflection. Results between screens are handed
 * on by hand.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.activity.map.BNDemoGuideActivity;
import com.galvovo.miemie.activity.map.CarStateUploadActivity;
import com.galvovo.miemie.activity.map.EndLocationActivity;
import com.galvovo.miemie.activity.map.InOrderActivity;
import com.galvovo.miemie.activity.map.MainActivity;
import com.galvovo.miemie.activity.map.ScanActivity;
import com.galvovo.miemie.activity.map.SearchActivity;
import com.galvovo.miemie.activity.pay.DriverChargingActivity;
import com.galvovo.miemie.activity.pay.PayForRecordActivity;
import com.galvovo.miemie.activity.person.QualificationCertificationActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.bean.MarkerInfo;
import com.galvovo.miemie.domain.TshareOrder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class RentalTest extends ServerTest {
    private static final String PHONE = "13612345678";
    /**
     * Set only by inOrder(String); it stays null in tests that never open the order screen, which
     * leaveOrder checks for.
     */
    private ActivityController<InOrderActivity> inOrder;
    /**
     * S1 and S2 are the map positions of the stores with those ids, and j09 expects S2's
     * coordinates in the route. G1 is the middle-level marker that j03 taps to reach the store
     * markers.
     */
    private static final LatLng S1 = new LatLng(39.1290, 117.1958), G1 = new LatLng(39.1300, 117.2000), S2 = new LatLng(39.1341, 117.2255);

    // ---- the user's account, set up through the server as the verification screens would

    private JSONObject post(String path, String body, String type) throws Exception {
        // Account setup talks to the test server directly over HTTP under /app/rest/api, without
        // the app's request classes.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + "/app/rest/api" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // Before the first login userToken can be null, and then no header is sent.
        if (LocationApplication.userToken != null) c.setRequestProperty("X-Authorization", "Bearer " + LocationApplication.userToken);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes("UTF-8"));
        }
        // Reading a header sends the request. Any X-Authorization in the reply replaces the stored
        // token, so a login through post() leaves LocationApplication holding the token the
        // screens will use.
        if (c.getHeaderField("X-Authorization") != null) LocationApplication.setTokens(c.getHeaderField("X-Authorization"), null);
        try (InputStream in = c.getInputStream()) {
            // A Scanner with the \A delimiter returns the whole body as one token. An empty body
            // throws NoSuchElementException, and an HTTP error status makes getInputStream throw
            // IOException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private JSONObject post(String path, String body) throws Exception {
        // Form encoding is the default; only upload() passes a multipart type.
        return post(path, body, "application/x-www-form-urlencoded");
    }

    private void login() throws Exception {
        // getVCode must come first so that smsCode has a code to return; the login reply's header
        // then installs the token.
        post("/travel/mobileUser/getVCode", "username=" + PHONE);
        post("/travel/mobileUser/login", "username=" + PHONE + "&vcode=" + server.smsCode(PHONE));
        // The phone is passed as the first two arguments, and the last two are empty.
        LocationApplication.setUserInfo(PHONE, PHONE, "", "");
    }

    private String upload() throws Exception {
        // A minimal multipart body with boundary b and one part named file. The boundary must
        // match the one declared in the content type on the next line, and the reply's
        // data.fileUrl is what the verification calls use.
        String body = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n\r\njpeg\r\n--b--\r\n";
        return post("/tshare/mobile/fileUpload", body, "multipart/form-data; boundary=b").getJSONObject("data").getString("fileUrl");
    }

    /** Logged in with ID card and licence verified and the given deposit paid. */
    private void qualify(int deposit) throws Exception {
        login();
        // One number serves as both the ID number and the licence number.
        String id = "11010519491231002X";
        // upload() is called once per side, so each picture field gets its own file URL.
        post("/tshare/mobile/authUser", "realname=张三&idNo=" + id + "&idNoPic1=" + upload() + "&idNoPic2=" + upload());
        post("/tshare/mobile/authDriver", "driverNo=" + id + "&driverNoPic1=" + upload() + "&driverNoPic2=" + upload());
        // The recharge only creates a charge; markPaid settles it on the server by its id, so the
        // deposit counts without any payment step.
        JSONObject charge = post("/tshare/mobile/rechargeCashPledge", "payMoney=" + deposit + "&payWay=1&chargeType=1");
        server.markPaid(charge.getJSONObject("data").getJSONObject("charge").getString("id"));
    }

    private String book(boolean pickedUp) throws Exception {
        qualify(500);
        // Books car C1 from S1 to S2 with isPolicy=1 through the API. With pickedUp, the QR0001
        // pickup follows; j02 and j06 expect status 1 after booking and 5 after the QR pickup.
        String id = post("/tshare/mobile/createOrder", "carId=C1&startId=S1&endId=S2&isPolicy=1").getJSONObject("data").getString("orderId");
        if (pickedUp) post("/tshare/mobile/getCarControl", "orderId=" + id + "&qrCode=QR0001");
        return id;
    }

    private JSONObject order(String id) throws Exception {
        // Reads the order as the server holds it, independent of any screen.
        return post("/tshare/mobile/queryOrderInfo", "orderId=" + id).getJSONObject("data").getJSONObject("tshareOrder");
    }

    private static String text(Object in, int id) {
        // Anything that is not a Dialog is cast to Activity.
        return ((TextView) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id))).getText().toString();
    }

    private static Intent orderIntent(Class<?> screen, String orderId) {
        // Every order screen in these tests gets the order id in the orderId extra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orderId", orderId);
    }

    /** The booked order's screen; paused after the test, which stops its countdown. */
    private InOrderActivity inOrder(String orderId) {
        // The controller is kept, not just the activity, so a test can pause and resume the screen
        // and leaveOrder can pause it.
        inOrder = Robolectric.buildActivity(InOrderActivity.class, orderIntent(InOrderActivity.class, orderId)).setup();
        return inOrder.get();
    }

    @After
    public void leaveOrder() {
        // The screen is only paused here, not destroyed.
        if (inOrder != null) inOrder.pause();
    }

    private static <T extends Activity> T open(Class<T> screen, String orderId) {
        return Robolectric.buildActivity(screen, orderIntent(screen, orderId)).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static boolean hasMarker(MapView view, int type) throws Exception {
        // BaiduMap keeps its overlays in a private field that is read here by reflection; if that
        // field is renamed, every map test fails with NoSuchFieldException.
        Field f = BaiduMap.class.getDeclaredField("overlays");
        f.setAccessible(true);
        for (Object o : (List<Object>) f.get(view.getMap())) {
            // Every Marker must carry a MarkerInfo under the info key, or this throws. Type 3
            // marks stores, as store() builds them, and types 1 and 2 appear at wider zoom in j03.
            if (o instanceof Marker && ((MarkerInfo) ((Marker) o).getExtraInfo().get("info")).getType() == type) return true;
        }
        return false;
    }

    /** The user pans the map to a point and taps the marker standing there. */
    private static void tap(MapView view, LatLng at) {
        view.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(at));
        // The touch lands 24dp above the point now at the centre: for a view 400px tall at density
        // 2, y = 200 − 48 = 152.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f - 24 * view.getResources().getDisplayMetrics().density;
        // A down and an up at the same spot make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Dialog tapForDialog(MapView view, LatLng at) throws Exception {
        // The previous latest dialog is remembered, so only a new dialog ends the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(view, at);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /** The rental tab as the home screen holds it, with the stores of the server on its map. */
    private FragmentActivity rentalTab() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.text_rental).performClick();
        shadowOf(host).getNextStartedActivity(); // the location permission request of the home screen
        MapView map = (MapView) host.findViewById(R.id.rental_map);
        // Store markers (type 3) must be on the map before any test taps one.
        waitFor(() -> hasMarker(map, 3));
        return host;
    }

    private static MarkerInfo store(String id, String name, String address, double backMoney) {
        // Uses type 3, the type hasMarker waits for as stores.
        MarkerInfo info = new MarkerInfo(3, id, address, backMoney);
        info.setStoreName(name);
        return info;
    }

    /** Picks the store's first car, a return store as EndLocationActivity answers, and books. */
    private Dialog book(FragmentActivity host, LatLng at, String startName, MarkerInfo end) throws Exception {
        Dialog dialog = tapForDialog((MapView) host.findViewById(R.id.rental_map), at);
        dialog.findViewById(R.id.lay_end_address_select).performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(EndLocationActivity.class.getName(), pick.getComponent().getClassName());
        // The startId extra carries the start store's name, not its id.
        assertEquals(startName, pick.getStringExtra("startId"));
        assertEquals(1, pick.getIntExtra("type", 0));
        // 101 is the result code EndLocationActivity sets for a booking pick, as j03 asserts; the
        // store travels under the endStroe key, spelled as the app spells it.
        shadowOf(host).receiveResult(pick, 101, new Intent().putExtra("endStroe", end));
        // The end address shown in the dialog proves the result was applied before the booking
        // click.
        assertEquals(end.getAddress(), text(dialog, R.id.text_address_end));
        dialog.findViewById(R.id.book_car).performClick();
        return dialog;
    }

    private Dialog refusal() throws Exception {
        // The booking dialog stays the latest until the refusal dialog, which holds text_sure,
        // replaces it.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_sure) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void photo(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // The file path comes from the camera intent's EXTRA_OUTPUT. An 8×8 JPEG is written there
        // and RESULT_OK is returned with no data, as a camera that writes to EXTRA_OUTPUT replies.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // A drawable on the ImageView shows that the screen has read the photo.
        waitFor(() -> ((ImageView) screen.findViewById(id)).getDrawable() != null);
    }

    private static Activity carState(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(CarStateUploadActivity.class, intent).setup().get();
        // All three photos and the car-good box are set before submitting;
        // startNeedsAllThreePhotos shows that a single photo is refused.
        photo(screen, R.id.iv_left45);
        photo(screen, R.id.iv_right45);
        photo(screen, R.id.iv_back_outside);
        screen.findViewById(R.id.cb_car_good).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    private static Intent waitForNext(Activity screen, Class<?> next) throws Exception {
        // peekNextStartedActivity leaves the intent in place for the getNextStartedActivity call
        // that follows.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void j02_booksACarAtAStoreOnTheMap() throws Exception {
        qualify(500);
        FragmentActivity host = rentalTab();
        Dialog dialog = tapForDialog((MapView) host.findViewById(R.id.rental_map), S1);
        assertEquals("天津市和平区滨江道1号", text(dialog, R.id.text_address));
        assertEquals("北汽EU5 ", text(dialog, R.id.item_car_msg));
        assertEquals("津A·D1234", text(dialog, R.id.item_car_cost));
        assertEquals("10.0元", text(dialog, R.id.tv_policy));
        dialog.findViewById(R.id.book_car).performClick();
        // Booking with no return store chosen is refused at once with a toast.
        assertEquals("请选择还车点", ShadowToast.getTextOfLatestToast());

        book(host, S1, "滨江道店", store("S2", "古文化街店", "天津市南开区古文化街", 10.0));
        Intent opened = waitForNext(host, InOrderActivity.class);
        JSONObject order = order(opened.getStringExtra("orderId"));
        // On the server the new order has status 1 and S2 as its end point.
        assertEquals("1", order.getString("orderStatus"));
        assertEquals("S2", order.getString("endPoint"));
    }

    @Test
    public void j03_choosesTheReturnStoreThroughTheMapLevelsAndSearch() throws Exception {
        // The static location and city are set before the screen is built, and the type-1 marker
        // tapped later is expected at this same point.
        ConstantCache.latLng = new LatLng(39.1290, 117.2100);
        ConstantCache.location_city = "天津市";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndLocationActivity.class)
                .putExtra("startId", "滨江道店").putExtra("type", 1);
        EndLocationActivity screen = Robolectric.buildActivity(EndLocationActivity.class, intent).setup().get();
        MapView map = (MapView) screen.findViewById(R.id.end_map);
        waitFor(() -> hasMarker(map, 3));

        // Zooming out to 5 shows type-1 markers; tapping one reveals type 2, and tapping the one
        // at G1 reveals the stores.
        map.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ConstantCache.latLng).zoom(5).build()));
        waitFor(() -> hasMarker(map, 1));
        tap(map, ConstantCache.latLng);
        waitFor(() -> hasMarker(map, 2));
        tap(map, G1);
        waitFor(() -> hasMarker(map, 3));
        Dialog same = tapForDialog(map, S1);
        // Returning at the start store costs 0.0, while S2 shows 10.00 with two decimals.
        assertEquals("异地还车费: 0.0元", text(same, R.id.text_cancel));
        same.findViewById(R.id.text_cancel).performClick();
        Dialog other = tapForDialog(map, S2);
        assertEquals("天津市南开区古文化街", text(other, R.id.text_address));
        assertEquals("异地还车费: 10.00元", text(other, R.id.text_cancel));
        other.findViewById(R.id.text_ok).performClick();
        // Confirming sets result code 101, with the chosen store under endStroe.
        assertEquals(101, shadowOf(screen).getResultCode());
        assertEquals("S2", ((MarkerInfo) shadowOf(screen).getResultIntent().getSerializableExtra("endStroe")).getM_id());

        screen.findViewById(R.id.text_select).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        SearchActivity searching = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((EditText) searching.findViewById(R.id.et_search)).setText("天津站");
        ListView list = (ListView) searching.findViewById(R.id.lv_search);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // Robolectric does not pass results between separately built activities, so the search
        // screen's result code and intent are handed over by hand.
        shadowOf(screen).receiveResult(search, shadowOf(searching).getResultCode(), shadowOf(searching).getResultIntent());
        // The map must be recentred on the first search result, at latitude 39.1438 within 1e-6.
        assertEquals(39.1438, map.getMap().getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void theReturnStoreMapClosedBeforeItsFixStaysWhereItWas() throws Exception {
        ConstantCache.latLng = S2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndLocationActivity.class).putExtra("type", 1);
        // Only create() runs; then destroy() and idling the main looper let any pending work run,
        // and the map must still target S2, where ConstantCache placed it.
        ActivityController<EndLocationActivity> screen = Robolectric.buildActivity(EndLocationActivity.class, intent).create();
        MapView map = (MapView) screen.get().findViewById(R.id.end_map);
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(S2.latitude, map.getMap().getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void j04_showsTheBookedOrderWithItsCountdown() throws Exception {
        String id = book(false);
        InOrderActivity screen = inOrder(id);
        // A non-empty car number marks the order as loaded.
        waitFor(() -> !text(screen, R.id.tv_carNo).isEmpty());
        assertEquals("等待取车", text(screen, R.id.header_title));
        assertEquals("滨江道店", text(screen, R.id.tv_startPoint));
        assertEquals("古文化街店", text(screen, R.id.tv_endPoint));
        assertEquals("津A·D1234", text(screen, R.id.tv_carNo));
        assertEquals("270.0公里", text(screen, R.id.tv_av_mileage));
        // The pattern accepts countdown values from 00:14:00 to 00:15:59.
        assertTrue(text(screen, R.id.tv_startTime).matches("00:1[45]:\\d\\d"));
    }

    @Test
    public void theBookedOrderKeepsOneCarMarkerAndCountsDownPastAMinute() throws Exception {
        String id = book(false);
        InOrderActivity screen = inOrder(id);
        waitFor(() -> !text(screen, R.id.tv_carNo).isEmpty());
        screen.findViewById(R.id.tb_sound).performClick();
        waitFor(() -> "语音寻车指令已发送".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) screen.findViewById(R.id.tv_carNo)).setText("");
        // The car number was just cleared, so the wait after pause and resume can only end on a
        // fresh load.
        inOrder.pause().resume();
        waitFor(() -> !text(screen, R.id.tv_carNo).isEmpty());
        Field f = BaiduMap.class.getDeclaredField("overlays");
        f.setAccessible(true);
        // Exactly two overlays after the reload, so resuming must not add a second car marker.
        assertEquals(2, ((List<?>) f.get(((MapView) screen.findViewById(R.id.map_view)).getMap())).size()); // the user and the car

        Field count = InOrderActivity.class.getDeclaredField("count");
        count.setAccessible(true);
        count.setInt(screen, 61); // the screen has been open for a minute
        String shown = text(screen, R.id.tv_startTime);
        // shown is captured before the wait, so only a later tick that changes the text ends it.
        waitFor(() -> !shown.equals(text(screen, R.id.tv_startTime)));
    }

    @Test
    public void j05_cancelsTheBookedOrder() throws Exception {
        String id = book(false);
        InOrderActivity screen = inOrder(id);
        // 白色的“取消订单”在标题栏上看得见
        TextView cancel = (TextView) screen.findViewById(R.id.header_right_btn);
        // The title bar's background must be a ColorDrawable for this cast, and the button's text
        // colour must differ from it.
        assertNotEquals(((ColorDrawable) screen.findViewById(R.id.titlebar_layout).getBackground()).getColor(), cancel.getCurrentTextColor());
        cancel.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要取消此行程吗？", text(confirm, R.id.txt_msg));
        confirm.findViewById(R.id.btn_pos).performClick();
        waitFor(screen::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // A cancelled order has status 25 on the server.
        assertEquals("25", order(id).getString("orderStatus"));
    }

    @Test
    public void j06_startsWithPhotosAndTheCarsQrCode() throws Exception {
        String id = book(false);
        InOrderActivity booked = inOrder(id);
        booked.findViewById(R.id.bt_start).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered by hand with request code 0x1111, and the test
        // expects the screen to act on that code.
        booked.onRequestPermissionsResult(0x1111, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(booked).getNextStartedActivity();
        // status 1 opens the car-state screen for starting the trip, while j10 expects 2 for a
        // return.
        assertEquals(1, next.getIntExtra("status", 0));
        shadowOf(booked).clearNextStartedActivities();

        Activity screen = carState(next);
        assertEquals("开始用车", text(screen, R.id.btn_submit));
        Intent scan = waitForNext(screen, ScanActivity.class);
        assertEquals("请扫描车身二维码", scan.getStringExtra("PROMPT_MESSAGE"));
        // The scanned text QR0001 is the same code that book(true) uses for pickup.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR0001"));
        assertEquals(id, waitForNext(screen, DriverChargingActivity.class).getStringExtra("orderId"));
        // Starting the trip moves the order to status 5.
        assertEquals("5", order(id).getString("orderStatus"));
        Activity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        // The scanner screen built from the same intent shows the PROMPT_MESSAGE text in its
        // status view.
        assertEquals("请扫描车身二维码", text(scanner, com.google.zxing.client.android.R.id.zxing_status_view));
    }

    @Test
    public void j07_locksUnlocksAndFindsTheCar() throws Exception {
        String id = book(true);
        DriverChargingActivity screen = open(DriverChargingActivity.class, id);
        waitFor(() -> !text(screen, R.id.tv_carNo).isEmpty());
        assertEquals("古文化街店", text(screen, R.id.tv_endPoint));
        assertTrue(text(screen, R.id.tv_exppay).matches("\\d+\\.\\d元"));
        // Each step pairs a view id name with the toast its tap should give. Ids are looked up by
        // name, so a renamed id yields 0 and a null view.
        String[][] steps = {{"ll_lock", "车门已锁定"}, {"ll_unlock", "车门已打开"}, {"tb_sound", "语音寻车指令已发送"}, {"tb_find_cars", "鸣笛寻车指令已发送"}};
        for (String[] step : steps) {
            screen.findViewById(screen.getResources().getIdentifier(step[0], "id", screen.getPackageName())).performClick();
            waitFor(() -> step[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // The car record on the server is read directly: its command list, door status and search
        // field after the taps.
        assertEquals(5, ((List<?>) server.car("C1").get("_commands")).size());
        assertEquals("0", server.car("C1").get("carDoorStatus"));
        assertEquals("2", server.car("C1").get("_search"));
    }

    @Test
    public void tapsWhileTheOrderCannotBeFetchedDoNothing() throws Exception {
        String id = book(true);
        // Set after book(true), whose post() calls use server.httpPort() and so still reach the
        // test server.
        System.setProperty("miemie.server", "127.0.0.1:9"); // the network is down
        inOrder(id).findViewById(R.id.tb_sound).performClick();
        DriverChargingActivity screen = open(DriverChargingActivity.class, id);
        for (int tap : new int[]{R.id.ll_lock, R.id.ll_unlock, R.id.tb_sound, R.id.tb_find_cars, R.id.ll_change_endPoint, R.id.tv_navigation}) {
            screen.findViewById(tap).performClick();
        }
        // None of the taps may open a screen while the order cannot be fetched.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void j08_changesTheReturnStoreWhileDriving() throws Exception {
        String id = book(true);
        DriverChargingActivity screen = open(DriverChargingActivity.class, id);
        waitFor(() -> !text(screen, R.id.tv_carNo).isEmpty());
        screen.findViewById(R.id.ll_change_endPoint).performClick();
        Intent end = shadowOf(screen).getNextStartedActivity();
        // While driving, the picker is opened with type 2 and answers with result code 102,
        // compared with 1 and 101 when booking.
        assertEquals(2, end.getIntExtra("type", 0));
        assertEquals("滨江道店", end.getStringExtra("startId"));
        shadowOf(screen).receiveResult(end, 102, new Intent().putExtra("endStroe", store("S3", "五大道店", "天津市和平区重庆道58号", 10.0))
                .putExtra("latitude", 39.1186).putExtra("longitude", 117.2262));
        assertEquals("天津市和平区重庆道58号", text(screen, R.id.tv_endPoint));
        Field order = DriverChargingActivity.class.getDeclaredField("order");
        order.setAccessible(true);
        // The order's end location lists longitude first: [117.2262, 39.1186].
        assertEquals(Arrays.asList(117.2262, 39.1186), ((TshareOrder) order.get(screen)).getEndPointLocation());
        // The server learns of the change asynchronously, so its end point is polled.
        waitFor(() -> "S3".equals(order(id).getString("endPoint")));
    }

    @Test
    public void aRefusedStoreChangeKeepsTheOrdersStore() throws Exception {
        qualify(1000);
        for (String car : new String[]{"C2", "C3"}) { // two cars returned to 天津站店 fill its three spaces
            // Each car starts from its own store and ends at S4. Pickup uses the car id as the QR
            // code; then the doors are locked, the order is ended and its payment is made and
            // marked paid.
            String o = post("/tshare/mobile/createOrder", "carId=" + car + "&startId=" + server.car(car).get("storeId") + "&endId=S4").getJSONObject("data").getString("orderId");
            post("/tshare/mobile/getCarControl", "orderId=" + o + "&qrCode=" + car);
            post("/tshare/mobile/carControl", "carId=" + car + "&commonds=[{\"commond\":\"lock\",\"value\":\"1\"}]");
            post("/tshare/mobile/orderPay", "payWay=1&payId=" + post("/tshare/mobile/orderEnd", "orderId=" + o).getJSONObject("data").getJSONObject("tsharePay").getString("id"));
            server.markPaid(o);
        }
        String id = post("/tshare/mobile/createOrder", "carId=C1&startId=S1&endId=S2").getJSONObject("data").getString("orderId");
        post("/tshare/mobile/getCarControl", "orderId=" + id + "&qrCode=QR0001");
        DriverChargingActivity screen = open(DriverChargingActivity.class, id);
        waitFor(() -> !text(screen, R.id.tv_carNo).isEmpty());
        screen.findViewById(R.id.ll_change_endPoint).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 102, new Intent().putExtra("endStroe", store("S4", "天津站店", "天津市河北区新纬路1号", 12.0))
                .putExtra("latitude", 39.1052).putExtra("longitude", 117.2422));
        // The refusal toast is followed by the screen restoring the old store's name.
        waitFor(() -> "该网点车位已满".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "古文化街店".equals(text(screen, R.id.tv_endPoint)));
        Field order = DriverChargingActivity.class.getDeclaredField("order");
        order.setAccessible(true);
        assertEquals("S2", ((TshareOrder) order.get(screen)).getEndPoint());
        // Both the screen's order and the server's order keep S2.
        assertEquals("S2", order(id).getString("endPoint"));
    }

    @Test
    public void j09_navigatesToTheReturnStore() throws Exception {
        // Storage is reported as mounted and three permissions are granted before anything else in
        // this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        String id = book(true);
        DriverChargingActivity screen = open(DriverChargingActivity.class, id);
        waitFor(() -> !text(screen, R.id.tv_carNo).isEmpty());
        screen.findViewById(R.id.tv_navigation).performClick();
        Intent guide = waitForNext(screen, BNDemoGuideActivity.class);
        assertEquals("算路成功", ShadowToast.getTextOfLatestToast());
        // The guide intent must carry a serializable extra under ROUTE_PLAN_NODE.
        assertTrue(guide.getSerializableExtra(DriverChargingActivity.ROUTE_PLAN_NODE) != null);
        ActivityController<BNDemoGuideActivity> guiding = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup();
        // 导航界面显示这条路线的终点：还车网点和它的位置
        TextView guidance = (TextView) ((ViewGroup) guiding.get().findViewById(android.R.id.content)).getChildAt(0);
        // The start is given as store id S1, and the end as S2 with coordinates equal to the S2
        // constant.
        assertEquals("从S1出发\n前往S2（经度117.2255，纬度39.1341）", guidance.getText().toString());
        screen.findViewById(R.id.tv_navigation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap while the guide exists starts nothing, even after the main looper runs its
        // pending work.
        assertNull(shadowOf(screen).getNextStartedActivity());
        guiding.destroy();
    }

    @Test
    public void j10_returnsTheCarAndOpensTheBill() throws Exception {
        String id = book(true);
        // The doors are locked through the API first; returnNeedsTheDoorsLocked shows that a
        // return is refused otherwise.
        post("/tshare/mobile/carControl", "carId=C1&commonds=[{\"commond\":\"lock\",\"value\":\"1\"}]");
        DriverChargingActivity screen = open(DriverChargingActivity.class, id);
        screen.findViewById(R.id.btn_return).performClick();
        Intent next = waitForNext(screen, CarStateUploadActivity.class);
        // status 2 marks the car-state screen as a return.
        assertEquals(2, next.getIntExtra("status", 0));
        assertEquals("C1", next.getStringExtra("carId"));

        Activity upload = carState(next);
        assertEquals("结束用车", text(upload, R.id.btn_submit));
        Intent bill = waitForNext(upload, PayForRecordActivity.class);
        // The bill is opened for the payment id the server gave the order, and the order is at
        // status 10.
        assertEquals(order(id).getString("payId"), bill.getStringExtra("payId"));
        assertEquals("10", order(id).getString("orderStatus"));
        Activity pay = Robolectric.buildActivity(PayForRecordActivity.class, bill).setup().get();
        waitFor(() -> !text(pay, R.id.tv_cost).isEmpty());
        // The cost is the server's double amount followed by 元, so 30.0 would show as 30.0元.
        assertEquals(order(id).getDouble("orderAmount") + "元", text(pay, R.id.tv_cost));
        // 10.0元 is expected in the different-store fee field for this order, which ends at S2
        // after starting at S1.
        assertEquals("10.0元", text(pay, R.id.tv_difAddress_fee));
    }

    // the rules the jobs rest on

    @Test
    public void bookingIsRefusedUntilIdLicenceAndDepositAreThere() throws Exception {
        // Only logged in: no ID, licence or deposit yet.
        login();
        FragmentActivity host = rentalTab();
        MarkerInfo s2 = store("S2", "古文化街店", "天津市南开区古文化街", 10.0), s1 = store("S1", "滨江道店", "天津市和平区滨江道1号", 8.0);
        book(host, S1, "滨江道店", s2);
        Dialog refused = refusal();
        assertEquals("身份证未验证或验证失败", text(refused, R.id.text_id_card));
        assertEquals("驾驶证未验证或验证失败", text(refused, R.id.text_driver_card));
        assertEquals("押金不足，需补交500.0元", text(refused, R.id.text_deposit));
        // Confirming the refusal opens the verification screen.
        refused.findViewById(R.id.text_sure).performClick();
        assertEquals(QualificationCertificationActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        qualify(500);
        // A second booking, from S2 back to S1, made after qualify(500), which also logs in again.
        book(host, S2, "古文化街店", s1);
        Dialog short500 = refusal();
        assertEquals("身份证验证通过", text(short500, R.id.text_id_card));
        assertEquals("驾驶证验证通过", text(short500, R.id.text_driver_card));
        assertEquals("押金不足，需补交500.0元", text(short500, R.id.text_deposit));
        // Neither refused booking created an order on the server.
        assertEquals(0, post("/tshare/mobile/queryOrderList", "").getJSONObject("data").getJSONArray("tshareOrders").length());
    }

    @Test
    public void startNeedsAllThreePhotos() throws Exception {
        String id = book(false);
        // The car-state screen is built directly with status 1, as the booked screen would start
        // it.
        Intent intent = orderIntent(CarStateUploadActivity.class, id).putExtra("status", 1);
        Activity screen = Robolectric.buildActivity(CarStateUploadActivity.class, intent).setup().get();
        photo(screen, R.id.iv_left45);
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传完整的车况信息", ShadowToast.getTextOfLatestToast());
        // With one photo the submit is refused, and the order stays at status 1.
        assertEquals("1", order(id).getString("orderStatus"));
    }

    @Test
    public void returnNeedsTheDoorsLocked() throws Exception {
        String id = book(true);
        DriverChargingActivity screen = open(DriverChargingActivity.class, id);
        screen.findViewById(R.id.btn_return).performClick();
        // With the doors not locked, the return stops at this toast and opens no screen.
        waitFor(() -> "车门未锁定，请锁定车门后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
