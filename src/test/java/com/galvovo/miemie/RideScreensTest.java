/*
 * Drives the ride app's screens under Robolectric against a local test server reached over HTTP
 * and a push socket. Before each test, login signs an account in through the server's own calls.
 * Tests then create and end orders with post and endedRide, open activities with open, and pass
 * results between screens by hand with receiveResult. State is shared through
 * LocationApplication's static user info and token, which post reads and replaces, and through
 * ShadowToast's latest toast, which toast and direct asserts read. Helpers such as order read the
 * server's record back, so assertions check both what the screen shows and what the server stored.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.travel.activity.CancelOrderActivity;
import com.galvovo.miemie.travel.activity.CouponsActivity;
import com.galvovo.miemie.travel.activity.DepositActivity;
import com.galvovo.miemie.travel.activity.OrderDetailActivity;
import com.galvovo.miemie.travel.activity.PayActivity;
import com.galvovo.miemie.travel.activity.PriceRuleActivity;
import com.galvovo.miemie.travel.activity.ReceiptActivity;
import com.galvovo.miemie.travel.activity.ReceiptListActivity;
import com.galvovo.miemie.travel.activity.ReviewActivity;
import com.galvovo.miemie.travel.activity.SelectHomePositionActivity;
import com.galvovo.miemie.travel.activity.SelectPositionActivity;
import com.galvovo.miemie.travel.activity.SetReceiptActivity;
import com.galvovo.miemie.travel.activity.TravelListActivity;
import com.galvovo.miemie.travel.adapter.CouponItemAdapter;
import com.galvovo.miemie.travel.module.CouponsInfo;
import com.galvovo.miemie.travel.view.FlowLayout;
import com.galvovo.miemie.travel.view.MySelectedTab;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class RideScreensTest extends ServerTest {

    /**
     * Account every test starts with; the ride-list test later switches to a second number so that
     * its list has no rides.
     */
    private static final String PHONE = "13811112222";

    /** Logs in through the server's own two calls, as the app's login does. */
    @Before
    public void login() throws Exception {
        // Must come before login, because the code passed to login is read back from the server
        // with smsCode for this same phone.
        post("/travel/mobileUser/getVCode", "username", PHONE);
        // If the response carries an X-Authorization header, post stores it as the user token, so
        // every later post sends it.
        post("/travel/mobileUser/login", "username", PHONE, "vcode", server.smsCode(PHONE));
        // Runs after the HTTP login, so the screens opened by the tests use the same phone whose
        // token post has just stored.
        LocationApplication.setUserInfo(PHONE, PHONE, "", "");
    }

    /**
     * Sends a form POST under the server's /rest/api root and parses the reply. kv alternates keys
     * and values, so it must hold an even count, or kv[i + 1] throws. Values are appended as
     * given, so Chinese place names go out as raw UTF-8 bytes.
     */
    private JSONObject post(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + "/rest/api" + path).openConnection();
        c.setDoOutput(true);
        // The bearer header is added only once a token exists. Because userToken is static, a
        // token stored earlier is sent here too.
        if (LocationApplication.userToken != null) c.setRequestProperty("X-Authorization", "Bearer " + LocationApplication.userToken);
        StringBuilder b = new StringBuilder();
        // For example, {"a","1","b","2"} gives "a=1&b=2": the ampersand goes only before the
        // second and later pairs, and {} sends an empty body.
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(kv[i + 1]);
        c.getOutputStream().write(b.toString().getBytes("UTF-8"));
        // Reading a header makes the connection send the request and take the response. Any
        // X-Authorization that comes back replaces the stored token, with null as the second
        // argument.
        if (c.getHeaderField("X-Authorization") != null) LocationApplication.setTokens(c.getHeaderField("X-Authorization"), null);
        // The \A delimiter makes next() return the whole body as one token. That body must be a
        // JSON object, or the JSONObject constructor throws.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /**
     * Returns the data object of getOrderInfo. The tests read tabOrder.order_status and
     * tabPay.pay_status from it.
     */
    private JSONObject order(String id) throws Exception {
        return post("/travel/mobile/getOrderInfo", "orderId", id).getJSONObject("data");
    }

    /** A ride from 天津站 to 意式风情区 (fare 10.0), called and then driven to its end by the push server's driver. */
    private String endedRide() throws Exception {
        return endedRide("39.1403", "117.2166");
    }

    /**
     * endLat and endLon set only the drop-off point. Coordinates in Shanghai give the fare of a
     * thousand or more used by the invoice test. The nanoTime suffix gives each call its own
     * order_identification.
     */
    private String endedRide(String endLat, String endLon) throws Exception {
        String id = post("/travel/mobile/createDispatchOrder", "order_identification", "t" + System.nanoTime(),
                "start_poinit", "天津站", "end_point", "意式风情区", "start_poinit_location_lat", "39.1438",
                "start_poinit_location_lon", "117.2231", "end_point_location_lat", endLat, "end_point_location_lon", endLon)
                .getJSONObject("data").getString("orderId");
        // Sets the server's ride step to 5 milliseconds before the order is assigned below.
        server.setRideStepMillis(5);
        // Try-with-resources keeps the push socket open for the whole wait below and closes it
        // once the wait ends.
        try (Socket s = new Socket("127.0.0.1", server.pushPort())) {
            // Sends one JSON message, with no line terminator, that assigns this order.
            s.getOutputStream().write(("{\"type\":\"ORDER_ASSIGN\",\"orderId\":\"" + id + "\"}").getBytes("UTF-8"));
            // Each check fetches the order again over HTTP until order_status equals 4.
            waitFor(() -> order(id).getJSONObject("tabOrder").getInt("order_status") == 4);
        }
        return id;
    }

    /**
     * Casts to TextView, so this also reads Buttons and EditTexts, which extend TextView. An id
     * that is missing from the layout throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * performClick runs the view's click listener at once, on the test thread.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /**
     * Builds the row from the adapter and hands it to performItemClick, so the list's item
     * listener gets position pos and id pos. The adapter must hold at least pos + 1 rows.
     */
    private static void tapRow(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /**
     * setup takes the activity through create, start, resume and visible, so any loading the
     * screen starts at launch has already begun.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Extra "type" for SelectPositionActivity: 1 gives the drop-off title and 0 the pick-up title,
     * as the first test checks.
     */
    private static Intent pick(int type) {
        return new Intent().putExtra("type", type);
    }

    /**
     * Matches only the most recent toast, and the text must be exactly equal; a toast replaced
     * before the check does not count.
     */
    private void toast(String s) throws Exception {
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchesAnAddressAndRemembersIt() throws Exception {
        // Opens the drop-off picker.
        SelectPositionActivity a = open(SelectPositionActivity.class, pick(1));
        assertEquals("选择下车地点", text(a, R.id.header_title));
        assertEquals("您要去哪儿", ((EditText) a.findViewById(R.id.et_input_addr)).getHint().toString());
        type(a, R.id.et_input_addr, "天津站");
        // Search results arrive asynchronously, so the row count is waited for instead of read at
        // once.
        waitFor(() -> list(a, R.id.lv_positions).getCount() == 1);
        tapRow(list(a, R.id.lv_positions), 0);
        // Picking a row finishes the screen with RESULT_OK. The result carries the full place name
        // and its coordinates.
        assertTrue(a.isFinishing());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("天津市河北区天津站", r.getStringExtra("position"));
        assertEquals(39.1438, r.getDoubleExtra("latitude", 0), 1e-6);

        // 历史地址；家未设置时进入设置
        SelectPositionActivity b = open(SelectPositionActivity.class, pick(0));
        assertEquals("选择上车地点", text(b, R.id.header_title));
        // The one row is the place picked above, so the history outlives that screen instance.
        assertEquals(1, list(b, R.id.lv_positions).getCount());
        click(b, R.id.rl_selectposition);
        Intent home = shadowOf(b).getNextStartedActivity();
        assertEquals(SelectHomePositionActivity.class.getName(), home.getComponent().getClassName());
        // Tapping the home entry while it is unset starts the setter with selecttype 1; the
        // company test opens the setter with 2.
        assertEquals(1, home.getIntExtra("selecttype", 0));
    }

    @Test
    public void savesTheCompanyAddressAndOffersIt() throws Exception {
        // selecttype 2 gives the company title.
        SelectHomePositionActivity a = open(SelectHomePositionActivity.class, new Intent().putExtra("selecttype", 2));
        assertEquals("设置公司地址", text(a, R.id.header_title));
        type(a, R.id.et_input_addr, "天津大学");
        waitFor(() -> list(a, R.id.lv_positions).getCount() == 1);
        tapRow(list(a, R.id.lv_positions), 0);
        // Saving ends asynchronously, so the test waits for the screen to finish.
        waitFor(a::isFinishing);

        SelectPositionActivity b = open(SelectPositionActivity.class, pick(0));
        // The company entry shows the saved address, while home, never set in this test, keeps its
        // prompt text.
        waitFor(() -> text(b, R.id.select_companyvalue).equals("天津市南开区天津大学"));
        assertEquals("设置家的地址", text(b, R.id.select_homevalue));
        // Tapping the company entry returns it straight away as the picker's result, latitude
        // included.
        click(b, R.id.rl_selectpositioncompany);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals(39.1133, shadowOf(b).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
    }

    @Test
    public void paysARideWithACoupon() throws Exception {
        // The ended ride's fare is 10.0, which is also passed as amount.
        String id = endedRide();
        PayActivity pay = open(PayActivity.class, new Intent().putExtra("amount", 10.0).putExtra("orderId", id));
        assertEquals("确认支付10.00元", text(pay, R.id.btn_pay));
        // The coupon row becomes visible only after the screen has loaded the account's coupons.
        waitFor(() -> pay.findViewById(R.id.rl_yescoupons).getVisibility() == View.VISIBLE);

        click(pay, R.id.rl_usecoupons);
        // peek leaves the started intent queued. It carries the fare as the string "10.0" in
        // pricesum.
        Intent pick = shadowOf(pay).peekNextStartedActivityForResult().intent;
        assertEquals("10.0", pick.getStringExtra("pricesum"));
        // The coupon screen is opened with that same intent, and its result goes back to pay under
        // the original request, so the request code matches.
        CouponsActivity coupons = open(CouponsActivity.class, pick);
        waitFor(() -> list(coupons, R.id.lv_coupons).getCount() == 3);
        // Row 2 is the 5-yuan cash coupon in eachCouponKindGivesItsPayableAmount's table, so 10.00
        // becomes 5.00.
        tapRow(list(coupons, R.id.lv_coupons), 2);
        shadowOf(pay).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("现金券¥", text(pay, R.id.tv_fuhao5));
        assertEquals("确认支付5.00元", text(pay, R.id.btn_pay));

        // 服务端出账单；未付款前订单仍未支付，绑定的优惠券随订单显示
        click(pay, R.id.btn_pay);
        toast("请完成支付");
        waitFor(() -> text(pay, R.id.tv_fuhao5).equals("现金券"));
        assertEquals(0, order(id).getJSONObject("tabPay").getInt("pay_status"));
        // The order is marked paid through the server helper, not through the app, before the fee
        // detail is opened.
        assertTrue(server.markPaid(id));

        click(pay, R.id.rl_detailcharges);
        // Opens the detail screen from the intent that the pay screen started.
        OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(pay).getNextStartedActivity());
        waitFor(() -> text(detail, R.id.tv_payway).equals("支付宝支付"));
        assertEquals("10.0", text(detail, R.id.tv_total_cost));
        assertTrue(text(detail, R.id.tv_total_distance).startsWith("里程（"));
        click(detail, R.id.btn_complain);
        // Without CALL_PHONE, the complain button only shows a toast. Once the permission is
        // granted, the same click starts an intent with a tel: URI.
        assertEquals("请开启电话权限", ShadowToast.getTextOfLatestToast());
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(detail, R.id.btn_complain);
        assertEquals("tel:000-00000000", shadowOf(detail).getNextStartedActivity().getDataString());

        click(detail, R.id.btn_rule);
        // Opens the price-rule screen from the intent that the detail screen started.
        PriceRuleActivity rule = open(PriceRuleActivity.class, shadowOf(detail).getNextStartedActivity());
        waitFor(() -> text(rule, R.id.tv_distance_cost).equals("2.5元/公里"));
        assertEquals("0.4元/分钟", text(rule, R.id.tv_time_cost));
        assertEquals("10.0元", text(rule, R.id.tv_min_cost));
    }

    @Test
    public void eachCouponKindGivesItsPayableAmount() throws Exception {
        // Expected coupon_type and payable amount, one pair per row, where row index equals the
        // loop index. For a 10.0 fare: newcomer 10 gives 10 − 10 = 0.0, the 8.5 discount gives 10
        // × 0.85 = 8.5, and cash 5 gives 10 − 5 = 5.0.
        String[][] want = {{"2", "0.0"}, {"0", "8.5"}, {"1", "5.0"}}; // 新人券10元、8.5折、现金券5元，行程10元
        for (int i = 0; i < want.length; i++) {
            // A fresh screen is opened for each row, so each tap is the first one on its screen.
            CouponsActivity c = open(CouponsActivity.class, new Intent().putExtra("mtype", "1").putExtra("pricesum", "10.0"));
            waitFor(() -> list(c, R.id.lv_coupons).getCount() == 3);
            tapRow(list(c, R.id.lv_coupons), i);
            Intent r = shadowOf(c).getResultIntent();
            assertEquals(want[i][0], r.getStringExtra("coupon_type"));
            assertEquals(want[i][1], r.getStringExtra("youhuisum"));
        }
    }

    @Test
    public void aWholeNumberDiscountShowsItsValue() throws Exception {
        // The screen only supplies a Context and a parent view; the coupon is built by hand
        // instead of loaded from the server.
        CouponsActivity c = open(CouponsActivity.class, new Intent().putExtra("mtype", "1").putExtra("pricesum", "10.0"));
        CouponsInfo eight = new CouponsInfo();
        eight.setCouponstype("0");
        // A whole-number price with no decimal part must show as "8折".
        eight.setPrice("8");
        View row = new CouponItemAdapter(c, Collections.singletonList(eight)).getView(0, null, list(c, R.id.lv_coupons));
        assertEquals("8折", ((TextView) row.findViewById(R.id.tv_couponprice)).getText().toString());
    }

    @Test
    public void aFullyCoveredRideGoesToTheReview() throws Exception {
        String id = endedRide();
        PayActivity pay = open(PayActivity.class, new Intent().putExtra("amount", 10.0).putExtra("orderId", id));
        waitFor(() -> pay.findViewById(R.id.rl_yescoupons).getVisibility() == View.VISIBLE);
        click(pay, R.id.rl_usecoupons);
        Intent pick = shadowOf(pay).peekNextStartedActivityForResult().intent;
        CouponsActivity coupons = open(CouponsActivity.class, pick);
        waitFor(() -> list(coupons, R.id.lv_coupons).getCount() == 3);
        // Row 0 is the newcomer coupon, which covers the whole 10.0 fare, so the payable amount is
        // 0.00.
        tapRow(list(coupons, R.id.lv_coupons), 0);
        shadowOf(pay).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("确认支付0.00元", text(pay, R.id.btn_pay));

        click(pay, R.id.btn_pay);
        // At 0.00, paying finishes the screen and starts the review screen; no payment screen is
        // started.
        waitFor(pay::isFinishing);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), next.getComponent().getClassName());
        // On the server the order now has order_status 9.
        assertEquals(9, order(id).getJSONObject("tabOrder").getInt("order_status"));

        ReviewActivity review = open(ReviewActivity.class, next);
        click(review, R.id.btn_review);
        // Submitting with no stars only shows this toast, and the screen stays open.
        toast("请选择1到5星");
        ((RatingBar) review.findViewById(R.id.rb_score)).setRating(4);
        type(review, R.id.et_review, "司机很准时");
        click(review, R.id.btn_review);
        waitFor(review::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // Reopening with the same intent shows the stored review: the submit button is gone, and
        // the rating and text come back as they were submitted.
        ReviewActivity again = open(ReviewActivity.class, next);
        waitFor(() -> again.findViewById(R.id.btn_review).getVisibility() == View.GONE);
        assertEquals(4, ((RatingBar) again.findViewById(R.id.rb_score)).getRating(), 0);
        assertEquals("司机很准时", text(again, R.id.et_review));
    }

    @Test
    public void sendsTheCancelReason() throws Exception {
        // Creates an order with coordinates only and cancels it through the API before the screen
        // opens.
        String id = post("/travel/mobile/createDispatchOrder", "order_identification", "c1", "start_poinit_location_lat", "39.1438",
                "start_poinit_location_lon", "117.2231", "end_point_location_lat", "39.1403", "end_point_location_lon", "117.2166")
                .getJSONObject("data").getString("orderId");
        post("/travel/mobile/setCancle", "orderId", id);
        CancelOrderActivity a = open(CancelOrderActivity.class, new Intent().putExtra("orderId", id));
        assertEquals("取消订单", text(a, R.id.header_title));
        // Four reasons load asynchronously. None is picked; only the free-text reason is typed.
        waitFor(() -> list(a, R.id.lv_reasons).getCount() == 4);
        type(a, R.id.et_reason, "临时有事");
        click(a, R.id.btn_cancelOrder);
        waitFor(a::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void theRideListEmptiesForAnAccountWithoutRides() throws Exception {
        // Gives the first account one ride, so its list starts with a row.
        post("/travel/mobile/createDispatchOrder", "order_identification", "l1", "start_poinit_location_lat", "39.1438",
                "start_poinit_location_lon", "117.2231", "end_point_location_lat", "39.1403", "end_point_location_lon", "117.2166");
        // The controller is kept so that the screen can be paused and resumed later.
        ActivityController<TravelListActivity> c = Robolectric.buildActivity(TravelListActivity.class).setup();
        ListView rows = list(c.get(), R.id.lv_travels);
        waitFor(() -> rows.getAdapter() != null && rows.getCount() == 1);
        // 另一个没有行程的账号登录后回到列表
        post("/travel/mobileUser/getVCode", "username", "13811113333");
        post("/travel/mobileUser/login", "username", "13811113333", "vcode", server.smsCode("13811113333"));
        // After post has stored the second account's token, pausing and resuming brings the list
        // to that account's empty set of rides.
        c.pause().resume();
        waitFor(() -> rows.getCount() == 0);
    }

    /** Passes the started Ping++ screen's answer back to the screen, as the system would. */
    private void payThroughPingpp(Activity a) {
        // peek leaves the request queued, so a caller that repeats this must first take the old
        // request off the queue, as the top-up test does.
        Intent req = shadowOf(a).peekNextStartedActivityForResult().intent;
        // The result code and intent handed back are whatever this PaymentActivity sets once it is
        // set up.
        PaymentActivity p = open(PaymentActivity.class, req);
        shadowOf(a).receiveResult(req, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void topsUpTheRideWallet() throws Exception {
        // The balance extra is shown with a 元 suffix.
        DepositActivity a = open(DepositActivity.class, new Intent().putExtra("balance", "50.0"));
        assertEquals("充值", text(a, R.id.header_title));
        assertEquals("50.0元", text(a, R.id.tv_curr_remaining));
        FlowLayout chips = (FlowLayout) a.findViewById(R.id.flowlayout);
        // The three amount chips load asynchronously.
        waitFor(() -> chips.getChildCount() == 3);
        // The amount is checked first and the payment way second, as the two toasts show.
        click(a, R.id.btn_charge);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        chips.getChildAt(1).performClick();
        // Chip 1 shows 15.0元 in tv_return.
        assertEquals("15.0元", text(a, R.id.tv_return));
        click(a, R.id.btn_charge);
        assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast());

        click(a, R.id.cb_alipay);
        click(a, R.id.btn_charge);
        // The payment request starts asynchronously after the charge click, so the test waits
        // until it is queued.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        payThroughPingpp(a);
        assertEquals("支付失败:订单未支付", ShadowToast.getTextOfLatestToast());

        // setPaid is static, so the finally block resets it; otherwise later tests would see
        // payments succeed.
        PaymentActivity.setPaid(true);
        try {
            // Takes the failed attempt's request off the queue, so the next peek sees the new
            // request.
            shadowOf(a).getNextStartedActivityForResult();
            click(a, R.id.btn_charge);
            waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
            payThroughPingpp(a);
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        } finally {
            PaymentActivity.setPaid(false);
        }
    }

    @Test
    public void invoicesWhatWasPaid() throws Exception {
        // With nothing paid, the screen shows a 0.0 invoiceable-amount toast and the button cannot
        // be clicked.
        ReceiptActivity none = open(ReceiptActivity.class, new Intent());
        toast("可开票金额0.0元");
        assertFalse(none.findViewById(R.id.btn_get_receipt).isClickable());
        // The header's right button opens the receipt list.
        none.findViewById(R.id.header_right_btn).performClick();
        assertEquals(ReceiptListActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        // With amount "0.0", commit refuses and shows a toast.
        SetReceiptActivity empty = open(SetReceiptActivity.class, new Intent().putExtra("amount", "0.0"));
        click(empty, R.id.btn_commit);
        assertEquals("没有可开票金额", ShadowToast.getTextOfLatestToast());

        String id = endedRide();
        // Paying with pay_way 0 and an empty coupon_id, then marking the order paid, makes the
        // 10.0 fare invoiceable.
        post("/travel/mobile/payOrder", "order_id", id, "pay_way", "0", "coupon_id", "");
        assertTrue(server.markPaid(id));
        ReceiptActivity r = open(ReceiptActivity.class, new Intent());
        waitFor(() -> r.findViewById(R.id.btn_get_receipt).isClickable());
        assertEquals("10.0", text(r, R.id.tv_receipt_val));
        click(r, R.id.btn_get_receipt);
        SetReceiptActivity s = open(SetReceiptActivity.class, shadowOf(r).getNextStartedActivity());
        // The screen fills in the amount itself, as "10" with no decimals.
        waitFor(() -> text(s, R.id.et_receipt_val).equals("10"));
        type(s, R.id.et_receipt_head, "咩咩科技");
        type(s, R.id.et_receipt_content, "客运服务费");
        // Mode 2 shows the paper section. Its fields are left empty, so commit asks for complete
        // receiving information.
        click(s, R.id.btn_mode2);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_paper).getVisibility());
        click(s, R.id.btn_commit);
        toast("请填写完整的收票信息");
        // Mode 1 needs only an email here, so this commit goes through.
        click(s, R.id.btn_mode1);
        type(s, R.id.et_receipt_email, "a@b.cn");
        click(s, R.id.btn_commit);
        toast("发票申请已提交");
        // After the request, the server reports 0.0 invoiceable, so the full 10.0 has been used.
        assertEquals(0.0, post("/travel/mobile/getInvoiceAmount").getJSONObject("data").getDouble("totalAmount"), 0);
    }

    @Test
    public void invoicesAnAmountOfAThousandOrMore() throws Exception {
        // A drop-off in Shanghai gives a fare of a thousand or more.
        String id = endedRide("31.2304", "121.4737"); // 到上海，车费过千
        post("/travel/mobile/payOrder", "order_id", id, "pay_way", "0", "coupon_id", "");
        assertTrue(server.markPaid(id));
        // With an empty amount extra, the screen fetches the amount itself and shows it with a
        // thousands comma.
        SetReceiptActivity s = open(SetReceiptActivity.class, new Intent().putExtra("amount", ""));
        waitFor(() -> text(s, R.id.et_receipt_val).contains(","));
        type(s, R.id.et_receipt_head, "咩咩科技");
        type(s, R.id.et_receipt_content, "客运服务费");
        type(s, R.id.et_receipt_email, "a@b.cn");
        click(s, R.id.btn_commit);
        toast("发票申请已提交");
    }

    @Test
    public void invoiceTabsStayPutWhenLockedAndMarkTheCurrentOne() throws Exception {
        SetReceiptActivity s = open(SetReceiptActivity.class, new Intent().putExtra("amount", "0.0"));
        MySelectedTab tab = (MySelectedTab) s.findViewById(R.id.control_mode);
        // While the tab control is locked, clicking mode 2 leaves the paper section hidden.
        tab.disableTouch();
        click(s, R.id.btn_mode2);
        assertEquals(View.GONE, s.findViewById(R.id.ll_paper).getVisibility());

        // Unlocks for one click and then locks again. The tab that is now current keeps red text,
        // and the other tab does not.
        tab.setTouchable(true);
        click(s, R.id.btn_mode2);
        tab.setTouchable(false);
        int red = s.getResources().getColor(R.color.red);
        assertEquals(red, ((TextView) s.findViewById(R.id.btn_mode2)).getCurrentTextColor());
        assertNotEquals(red, ((TextView) s.findViewById(R.id.btn_mode1)).getCurrentTextColor());
    }
}
