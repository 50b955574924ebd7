/*
 * Robolectric tests of the home screen and the trip list, run against the test server inherited
 * from ServerTest. The first test walks MainActivity through the location permission grant, tab
 * switching, its header buttons and the first back press. The second logs in, then uses api to
 * call the mobile REST endpoints directly and move one account through ID, licence, deposit and
 * two orders. After each stage, trips opens MineTripActivity to check the row statuses and the
 * screen each row opens. home is the only controller kept across a test so that closeHome can end
 * it, and PushClient's bootstrap is cleared after every test.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.activity.login.LoginActivity;
import com.galvovo.miemie.activity.map.InOrderActivity;
import com.galvovo.miemie.activity.map.MainActivity;
import com.galvovo.miemie.activity.message.FantasyActivity;
import com.galvovo.miemie.activity.pay.DriverChargingActivity;
import com.galvovo.miemie.activity.pay.PayForRecordActivity;
import com.galvovo.miemie.activity.person.MineTripActivity;
import com.galvovo.miemie.activity.person.PersonCenterActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.service.LocationService;
import com.galvovo.miemie.travel.netty.PushClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {
    /**
     * Fixed phone and ID number: the phone is the uid in every form call and the login account,
     * and the ID number fills both auth forms.
     */
    private static final String PHONE = "13822223333", ID = "11010519491231002X";
    /**
     * Set only by the home-screen test; it stays null otherwise, so the teardown skips it.
     */
    private ActivityController<MainActivity> home;

    @After
    public void closeHome() {
        if (home != null) {
            // Takes the screen through pause, stop and destroy so that its lifecycle ends before
            // the next test starts.
            home.pause().stop().destroy();
        }
        // Clears PushClient's static bootstrap so no value set during a test carries into the next
        // one.
        PushClient.setBootstrap(null);
    }

    @Test
    public void homeScreenTabsTitleButtonsAndBack() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        // 首次打开请求定位权限，允许后启动定位服务
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service;
        // Skips any other services the screen started until LocationService turns up; if it never
        // does, the queue returns null and the loop fails with a NullPointerException.
        do {
            service = shadowOf(activity).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(LocationService.class.getName()));

        View order = activity.findViewById(R.id.fragment_order), rental = activity.findViewById(R.id.fragment_rental);
        activity.findViewById(R.id.text_rental).performClick();
        // Runs the main looper's queued work so the tab switch has taken effect before the views
        // and the static flag are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // ConstantCache.isRentalFragmentShow is a static flag that follows the visible tab: true
        // after the rental tab and false after the booking tab.
        assertTrue(ConstantCache.isRentalFragmentShow);
        assertEquals(View.VISIBLE, rental.getVisibility());
        assertEquals(View.GONE, order.getVisibility());
        activity.findViewById(R.id.text_book).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!ConstantCache.isRentalFragmentShow);
        assertEquals(View.VISIBLE, order.getVisibility());

        shadowOf(activity).getNextStartedActivity(); // the permission request
        activity.findViewById(R.id.header_left_btn).performClick();
        assertEquals(PersonCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The left header button opens PersonCenterActivity and the right one opens
        // FantasyActivity.
        activity.findViewById(R.id.header_right_btn).performClick();
        assertEquals(FantasyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 第一次返回只提示，两秒内再按才退出
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first back press only shows the exit toast; the screen stays open.
        assertTrue(!activity.isFinishing());
    }

    /**
     * The form overload prefixes uid with PHONE, so every call acts for the same user.
     */
    private JSONObject api(String path, String body) throws Exception {
        return api(path, "application/x-www-form-urlencoded", "uid=" + PHONE + "&" + body);
    }

    private JSONObject api(String path, String type, String body) throws Exception {
        // The host comes from the miemie.server property and each request carries the logged-in
        // token in the X-Authorization header.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("miemie.server")
                + "/app/rest/api/tshare/mobile/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Authorization", "Bearer " + LocationApplication.userToken);
        c.setRequestProperty("Content-Type", type);
        // setDoOutput makes this a POST; the body is sent as UTF-8 so Chinese form values keep
        // their bytes.
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The "\A" delimiter makes Scanner return the whole response body as one token.
        JSONObject r = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // A non-zero errorCode fails the test with the server's own message, so later steps only
        // run after a successful call.
        assertEquals(r.getString("message"), 0, r.getInt("errorCode"));
        return r.getJSONObject("data");
    }

    private String book(String car, String store) throws Exception {
        // The order starts and ends at the same store; only its orderId is returned.
        return api("createOrder", "carId=" + car + "&startId=" + store + "&endId=" + store).getString("orderId");
    }

    @Test
    public void myTripsOpenTheScreenOfEachStatus() throws Exception {
        // login returns the login screen, so the intent it started afterwards can still be read.
        LoginActivity login = login(PHONE);
        // 登录页是唯一的页面时，登录后回到首页
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        MineTripActivity empty = Robolectric.setupActivity(MineTripActivity.class);
        // With no trips yet, the empty-trip image appears once the list request returns.
        waitFor(() -> empty.findViewById(R.id.iv_no_trip).getVisibility() == View.VISIBLE);

        // 认证、押金之后：一单取消；另一单预订、开始用车、还车
        String pic = api("fileUpload", "multipart/form-data; boundary=B", "--B\r\nContent-Disposition: form-data; name=\"file\"; "
                + "filename=\"p.jpg\"\r\n\r\nJPEG\r\n--B--\r\n").getString("fileUrl");
        api("authUser", "idNoPic1=" + pic + "&idNoPic2=" + pic + "&realname=张三&idNo=" + ID);
        api("authDriver", "driverNoPic1=" + pic + "&driverNoPic2=" + pic + "&driverNo=" + ID);
        api("rechargeCashPledge", "payMoney=1000.0&payWay=1&chargeType=1");
        // markPaid has to return true for the deposit to count as paid before any order is made.
        assertTrue(server.markPaid(PHONE));
        // The first order is cancelled right away, and the second stays booked, so the list always
        // holds exactly two rows from here on.
        api("cancelRecord", "orderId=" + book("C1", "S1"));
        String order = book("C1", "S1");
        // The newest row comes first: the booked order opens InOrderActivity, and a tap on the
        // cancelled row starts nothing, which the null entry expects.
        trips(new String[]{"已预订", "已取消"}, InOrderActivity.class, null);
        // Starting the car with the order and a QR code moves the order to "in use", whose row
        // opens DriverChargingActivity.
        api("getCarControl", "orderId=" + order + "&qrCode=QR0001");
        trips(new String[]{"用车中"}, DriverChargingActivity.class);
        // Locking the car and then ending the order moves it to "awaiting payment", whose row
        // opens PayForRecordActivity.
        api("carControl", "carId=C1&commonds=[{\"commond\":\"lock\",\"value\":\"1\"}]");
        api("orderEnd", "orderId=" + order);
        trips(new String[]{"待支付"}, PayForRecordActivity.class);
    }

    /** The first rows of my trips with their status, and the screen a tap on each opens. */
    private void trips(String[] status, Class<?>... screens) throws Exception {
        MineTripActivity trips = Robolectric.setupActivity(MineTripActivity.class);
        ListView list = (ListView) trips.findViewById(R.id.list_trip);
        // Polls until the adapter exists and holds two rows, which matches the two orders this
        // account has; any other count keeps waitFor polling.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < status.length; i++) {
            // getView builds each row fresh from the adapter, so the status text checked is the
            // one the adapter produces for that position.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(status[i], ((TextView) row.findViewById(R.id.record_type)).getText().toString());
            // The position is passed as the row id as well; one tap starts at most one screen,
            // read back just below.
            list.performItemClick(row, i, i);
            Intent next = shadowOf(trips).getNextStartedActivity();
            // A null entry in screens means the tap must start no screen at all.
            if (screens[i] == null) {
                assertNull(next);
            } else {
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
            }
        }
    }
}
