/*
 * Robolectric tests of the app's deposit, recharge and bill-payment screens, run against the local
 * backend that ServerTest starts for each test. Each test but the last logs in through the login
 * screen, then opens screens with intents built the way the app builds them, and checks the shown
 * text, toasts and the next started screen. The two api helpers call the server's HTTP API
 * directly with the login token, to create the identity, deposit and order state that other
 * screens would create. pay() catches the payment request and replays the payment screen's answer.
 * wallet() turns the wallet screen into one string so that a single assertion can check it.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovo.miemie.activity.pay.CashPledgeActivity;
import com.galvovo.miemie.activity.pay.PayDepositActivity;
import com.galvovo.miemie.activity.pay.PayForRecordActivity;
import com.galvovo.miemie.activity.person.MinePackageActivity;
import com.galvovo.miemie.activity.person.ReChargeActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.util.AppManager;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends ServerTest {

    /**
     * PHONE is the user that login() signs in and the uid that api() sends. ID serves as both the
     * ID-card number and the driver number in the bill test.
     */
    private static final String PHONE = "13811112222", ID = "11010519491231002X";

    /**
     * The paid flag is set through a static call on PaymentActivity, so it outlives one test.
     * Clearing it here stops a paid answer from carrying over into the next test.
     */
    @After
    public void unpay() {
        PaymentActivity.setPaid(false);
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setClass changes the caller's intent in place, and setup() runs create, start and
        // resume. The screen reads only the extras the test put on the intent.
        return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the pay button and lets the payment screen answer; when paid, the test's billing hook settles the charge first. */
    private void pay(Activity a, boolean paid) throws Exception {
        a.findViewById(R.id.btn_pay).performClick();
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        // Each getNextStartedActivityForResult call takes one entry off the queue, so screens
        // started for other request codes are skipped until the payment request shows up. The
        // one-element array lets the lambda hand the match out.
        waitFor(() -> (req[0] = s.getNextStartedActivityForResult()) != null && req[0].requestCode == Pingpp.REQUEST_CODE_PAYMENT);
        // The flag is set before the payment screen is created, because that screen's result code
        // and data are read right after its setup.
        PaymentActivity.setPaid(paid);
        // The server's charge is settled before the app learns of success, so its follow-up query
        // sees the order paid. The assert fails the test if the server had no charge for PHONE to
        // mark.
        if (paid) assertTrue(server.markPaid(PHONE));
        Activity p = Robolectric.buildActivity(PaymentActivity.class, req[0].intent).setup().get();
        // The payment screen's result is delivered to the paying screen's onActivityResult, under
        // the original request intent.
        s.receiveResult(req[0].intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // Idling runs what onActivityResult posted to the main looper, so callers can check the
        // toast right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Wallet screen as the user sees it: balance, then each row as "title|amount|use". */
    private String wallet(MinePackageActivity a) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.lv_packages);
        // The adapter is set only once the wallet query answers, so reading rows any earlier would
        // see nothing. A wallet with one deposit reads as "0.0元 押金缴纳|500.0元|租车".
        waitFor(() -> list.getAdapter() != null);
        StringBuilder b = new StringBuilder(text(a, R.id.tv_balance));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a Map keyed by type, value and type_pay.
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            b.append(" ").append(row.get("type")).append("|").append(row.get("value")).append("|").append(row.get("type_pay"));
        }
        return b.toString();
    }

    private JSONObject api(String path, String type, byte[] body) throws Exception {
        // The host comes from the miemie.server property, so it follows the port that ServerTest
        // picked for this test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("miemie.server") + "/app/rest/api/tshare/mobile/" + path).openConnection();
        c.setDoOutput(true);
        // The token is the one the app stored at login, so calls made here act as the signed-in
        // user.
        c.setRequestProperty("X-Authorization", "Bearer " + LocationApplication.userToken);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        // With the "\\A" delimiter the whole response becomes one token. An empty body would throw
        // NoSuchElementException.
        JSONObject r = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // A non-zero errorCode fails the test, with the server's message as the text. Otherwise
        // only the data object is returned.
        assertEquals(r.getString("message"), 0, r.getInt("errorCode"));
        return r.getJSONObject("data");
    }

    /** What the other screens of the rental flow send, so that the test can reach the bill. */
    private JSONObject api(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder("uid=" + PHONE);
        // kv holds name and value pairs, so an odd count reads past its end. Values are appended
        // as given, without URL encoding, for example the Chinese name or the JSON command list.
        for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(kv[i + 1]);
        return api(path, "application/x-www-form-urlencoded", b.toString().getBytes("UTF-8"));
    }

    private String upload() throws Exception {
        // One multipart part named file, with boundary B and the four-byte body "JPEG". The
        // returned fileUrl is later sent as both ID and licence pictures.
        String part = "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n\r\nJPEG\r\n--B--\r\n";
        return api("fileUpload", "multipart/form-data; boundary=B", part.getBytes("UTF-8")).getString("fileUrl");
    }

    @Test
    public void depositIsPaidThroughTheBillingScreenOnly() throws Exception {
        login(PHONE);
        // The screen is opened as a first deposit of 500 with none paid yet. The two assertions
        // below check that the screen shows these extras.
        Intent in = new Intent().putExtra("chargeValue", 500.0).putExtra("cashType", 2).putExtra("minCashPledge", 500.0).putExtra("myCashPledge", 0.0);
        CashPledgeActivity a = open(CashPledgeActivity.class, in);
        assertEquals("用车押金标准：¥500.0元", text(a, R.id.tx_should_pay));
        assertEquals("500.0", text(a, R.id.tv_chargeValue));
        a.findViewById(R.id.btn_pay).performClick();
        // With no payment method checked, the tap only shows a toast and starts nothing.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        CheckBox wx = (CheckBox) a.findViewById(R.id.cb_wx_pay), ali = (CheckBox) a.findViewById(R.id.cb_ali_pay);
        wx.setChecked(true);
        ali.setChecked(true);
        // Checking Alipay unchecks WeChat, so the two boxes act as a single choice.
        assertTrue(!wx.isChecked());
        pay(a, false);
        assertEquals("支付失败:订单未支付", ShadowToast.getTextOfLatestToast());
        // An unpaid answer shows a failure toast and keeps the screen open, so the same screen can
        // pay again.
        assertTrue(!a.isFinishing());

        pay(a, true);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MinePackageActivity.class.getName(), next.getComponent().getClassName());
        // The balance stays 0.0 because the deposit is not counted in it. Instead it appears as
        // one row of 500.
        assertEquals("0.0元 押金缴纳|500.0元|租车", wallet(open(MinePackageActivity.class, next)));
    }

    @Test
    public void depositRefusalsAndRefund() throws Exception {
        login(PHONE);
        Intent in = new Intent().putExtra("chargeValue", 500.0).putExtra("cashType", 2).putExtra("minCashPledge", 500.0).putExtra("myCashPledge", 0.0);
        // With myCashPledge at 0, a refund is refused before any dialog appears.
        open(CashPledgeActivity.class, in).findViewById(R.id.btn_return).performClick();
        assertEquals("您还未交纳押金", ShadowToast.getTextOfLatestToast());

        api("rechargeCashPledge", "payMoney", "500.0", "payWay", "1", "chargeType", "1");
        server.markPaid(PHONE);
        // putExtra overwrites the extras on the same intent, turning it into a screen for a user
        // who already paid 500 and owes 0.
        CashPledgeActivity a = open(CashPledgeActivity.class, in.putExtra("chargeValue", 0.0).putExtra("cashType", 1).putExtra("myCashPledge", 500.0));
        a.findViewById(R.id.btn_pay).performClick();
        assertEquals("无需重复交纳押金", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btn_return).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退还押金吗？", ((TextView) dialog.findViewById(R.id.text_msg)).getText().toString());
        dialog.findViewById(R.id.text_sure).performClick();
        waitFor(a::isFinishing);
        assertEquals("押金500.0元已退还", ShadowToast.getTextOfLatestToast());
        // The newest entry comes first, so the refund row comes before the earlier deposit row.
        assertTrue(wallet(open(MinePackageActivity.class, new Intent())).startsWith("0.0元 押金退还|500.0元|租车 押金缴纳"));
    }

    @Test
    public void rechargeFromTheWallet() throws Exception {
        login(PHONE);
        MinePackageActivity w = open(MinePackageActivity.class, new Intent());
        // An empty wallet shows only the balance, with no rows.
        assertEquals("0.0元", wallet(w));
        assertEquals("查询成功", ShadowToast.getTextOfLatestToast());
        w.findViewById(R.id.btn_recharge).performClick();
        ReChargeActivity r = open(ReChargeActivity.class, shadowOf(w).getNextStartedActivity());
        ViewGroup grid = (ViewGroup) r.findViewById(R.id.recyclerView);
        // The grid holds three preset amounts followed by an EditText for a custom amount.
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals("50.0元 110.0元 230.0元", ((TextView) grid.getChildAt(0)).getText() + " " + ((TextView) grid.getChildAt(1)).getText()
                + " " + ((TextView) grid.getChildAt(2)).getText());

        ((EditText) grid.getChildAt(3)).setText("37");
        r.findViewById(R.id.tv_charge).performClick();
        // Taking the started intent off the queue here also clears it, so the next check sees only
        // the preset's start.
        assertEquals(37.0, shadowOf(r).getNextStartedActivity().getDoubleExtra("chargeValue", 0), 0);
        grid.getChildAt(1).performClick();
        // Picking a preset selects it and deselects the custom field.
        assertTrue(grid.getChildAt(1).isSelected() && !grid.getChildAt(3).isSelected());
        r.findViewById(R.id.tv_charge).performClick();
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("payType", 0));
        PayDepositActivity p = open(PayDepositActivity.class, next);
        assertEquals("110.0", text(p, R.id.tv_chargeValue));
        pay(p, false);
        assertEquals("支付失败:订单未支付", ShadowToast.getTextOfLatestToast());
        pay(p, true);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        // A recharge of 110 raises the balance to 110 and adds one row.
        assertEquals("110.0元 钱包充值|110.0元|租车", wallet(open(MinePackageActivity.class, new Intent())));
    }

    @Test
    public void payTheBillOfAReturnedCar() throws Exception {
        login(PHONE);
        String p1 = upload(), p2 = upload();
        api("authUser", "idNoPic1", p1, "idNoPic2", p2, "realname", "张三", "idNo", ID);
        api("authDriver", "driverNoPic1", p1, "driverNoPic2", p2, "driverNo", ID);
        api("rechargeCashPledge", "payMoney", "500.0", "payWay", "1", "chargeType", "1");
        server.markPaid(PHONE);
        String orderId = api("createOrder", "carId", "C1", "startId", "S1", "endId", "S2").getString("orderId");
        api("getCarControl", "orderId", orderId, "qrCode", "QR0001");
        api("carControl", "carId", "C1", "commonds", "[{\"commond\":\"lock\",\"value\":\"1\"}]");
        // Locking the car and ending the order produces the bill (tsharePay) that the bill screen
        // loads by its id.
        JSONObject bill = api("orderEnd", "orderId", orderId).getJSONObject("tsharePay");

        PayForRecordActivity r = open(PayForRecordActivity.class, new Intent().putExtra("payId", bill.getString("id")));
        // The cost text stays empty until the screen's bill query answers.
        waitFor(() -> !text(r, R.id.text_cost_balance).isEmpty());
        double total = bill.getDouble("orderAmount"), due = Double.parseDouble(text(r, R.id.text_cost_balance));
        // The coupon of 5 comes off first, then the 95% discount: a total of 30.0 gives (30 − 5) ×
        // 0.95 = 23.75. The 0.011 tolerance allows for rounding to cents.
        assertEquals((total - 5) * 0.95, due, 0.011);
        assertEquals(total + "元", text(r, R.id.tv_cost));
        assertEquals("折扣 95.0%", text(r, R.id.text_activity));
        assertEquals("优惠 5.0元", text(r, R.id.text_coupon));
        assertEquals("10.0元", text(r, R.id.tv_difAddress_fee));
        assertEquals("(1分钟)", text(r, R.id.tv_times));

        AppManager.getAppManager().clear();
        AppManager.getAppManager().addActivity(Robolectric.setupActivity(Activity.class));
        r.findViewById(R.id.btn_pay).performClick();
        // The bill screen starts the pay screen with the amount due as chargeValue.
        PayDepositActivity p = open(PayDepositActivity.class, shadowOf(r).getNextStartedActivity());
        assertEquals(String.valueOf(due), text(p, R.id.tv_chargeValue));
        p.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // This screen's tap on the method row chooses the payment method. Without it, the earlier
        // pay tap only showed a toast.
        p.findViewById(R.id.lay_pay).performClick();
        pay(p, false);
        assertEquals("支付失败:订单未支付", ShadowToast.getTextOfLatestToast());
        pay(p, true);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // One paid answer closes both the pay screen and the bill screen behind it.
        assertTrue(p.isFinishing() && r.isFinishing());

        // type 2 reopens the paid bill as order details, so the title changes and the pay button
        // is hidden.
        Intent in = new Intent().putExtra("orderId", orderId).putExtra("payId", bill.getString("id")).putExtra("type", 2);
        PayForRecordActivity done = open(PayForRecordActivity.class, in);
        assertEquals("订单详情", done.getTitle());
        assertEquals(View.GONE, done.findViewById(R.id.btn_pay).getVisibility());
        // Spending shows as a negative row equal to the amount paid.
        assertTrue(wallet(open(MinePackageActivity.class, new Intent())).contains("用车消费|-" + due + "元|租车"));
    }

    @Test
    public void theBillsPayButtonWaitsForTheBill() throws Exception {
        // Nobody listens on port 9 and there is no login, so the bill query never gets an answer.
        // stopServer resets this property after the test.
        System.setProperty("miemie.server", "127.0.0.1:9"); // the network is down
        PayForRecordActivity r = open(PayForRecordActivity.class, new Intent().putExtra("payId", "P1").putExtra("type", 1));
        r.findViewById(R.id.btn_pay).performClick();
        // With no bill loaded, the pay tap starts no screen.
        assertNull(shadowOf(r).getNextStartedActivity());
    }
}
