/*
 * Checks list screens fed by the test server: traffic violations, coupons, messages and the
 * invitation reward. Each test logs in, builds an activity through Robolectric and reads the texts
 * of its rows and views. rows() is the shared path: it notes a list's adapter after onCreate,
 * drives the rest of the lifecycle, waits for a different adapter to be set, and then builds every
 * row so that tests can read and click them. Expected texts follow the data the server holds for
 * each phone number, so a new account and an existing one see different lists.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovo.miemie.activity.message.FantasyActivity;
import com.galvovo.miemie.activity.message.MessageCenterActivity;
import com.galvovo.miemie.activity.message.MessageWebViewActivity;
import com.galvovo.miemie.activity.person.CouponActivity;
import com.galvovo.miemie.activity.person.IllegalDetailActivity;
import com.galvovo.miemie.activity.person.MineIllegalActivity;
import com.galvovo.miemie.travel.activity.InvitationCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesCouponsTest extends ServerTest {

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the activity's decor view, so one lookup serves both whole screens and detached row
     * views.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Row views of the list once the screen's answer has replaced the adapter it had before asking. */
    private static View[] rows(ActivityController<? extends Activity> screen, int listId) throws Exception {
        // create() alone runs onCreate, so the adapter read here is the one present right after
        // it, or null if there is none yet.
        ListView before = (ListView) screen.create().get().findViewById(listId);
        final ListAdapter first = before == null ? null : before.getAdapter();
        final ListView list = (ListView) screen.start().resume().visible().get().findViewById(listId);
        // Identity comparison: any newly set adapter ends the wait, even one with zero items,
        // which is how an empty answer is detected.
        waitFor(() -> list.getAdapter() != first);
        View[] rows = new View[list.getAdapter().getCount()];
        // A null convertView makes getView build a fresh row each time, so the returned rows are
        // separate from the list's own children.
        for (int i = 0; i < rows.length; i++) rows[i] = list.getAdapter().getView(i, null, list);
        return rows;
    }

    @Test
    public void violationRowOpensTheRecordTheServerHolds() throws Exception {
        shadowOf(login("13800000000")).getNextStartedActivity(); // the home screen, opened after logging in
        ActivityController<MineIllegalActivity> screen = Robolectric.buildActivity(MineIllegalActivity.class);
        View[] rows = rows(screen, R.id.lv_illegals);
        Activity activity = screen.get();
        // This account holds two violations on the server, so the empty-state panel must be
        // hidden.
        assertEquals(2, rows.length);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_illegal).getVisibility());
        assertEquals("天津市和平区南京路与滨江道口", text(rows[0], R.id.tv_illegal_area));
        assertEquals("扣3分", text(rows[0], R.id.tv_illegal_fen));
        assertEquals("罚款200元", text(rows[0], R.id.tv_illegal_money));

        // The intent the clicked row started is passed to buildActivity, so the detail screen gets
        // the same extras.
        rows[1].performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IllegalDetailActivity.class.getName(), next.getComponent().getClassName());
        final Activity detail = Robolectric.buildActivity(IllegalDetailActivity.class, next).setup().get();
        // The detail loads asynchronously; a non-empty status marks it as done.
        waitFor(() -> text(detail, R.id.tv_status).length() > 0);
        assertEquals("违章详情", text(detail, R.id.header_title));
        assertEquals("津A·D3456", text(detail, R.id.tv_car_no));
        assertEquals("违反规定停放车辆", text(detail, R.id.tv_behavior));
        assertEquals("150", text(detail, R.id.tv_money));
        assertEquals("已处理", text(detail, R.id.tv_status));
        // Matching dates tie the detail screen to the row that was clicked.
        assertEquals(text(rows[1], R.id.tv_illegal_date), text(detail, R.id.tv_illegal_time));
    }

    @Test
    public void newUserHasNoViolationsAndBothCouponKinds() throws Exception {
        shadowOf(login("13812345678")).getNextStartedActivity(); // the home screen, opened after logging in
        ActivityController<MineIllegalActivity> screen = Robolectric.buildActivity(MineIllegalActivity.class);
        // A new account gets zero rows; rows() still returns because the empty answer also
        // replaces the adapter.
        assertEquals(0, rows(screen, R.id.lv_illegals).length);
        Activity illegal = screen.get();
        // Empty state: the placeholder shows and the list itself is hidden.
        assertEquals(View.VISIBLE, illegal.findViewById(R.id.ll_no_illegal).getVisibility());
        assertEquals(View.GONE, illegal.findViewById(R.id.lv_illegals).getVisibility());

        View[] rows = rows(Robolectric.buildActivity(CouponActivity.class), R.id.lv_coupons);
        assertEquals(2, rows.length);
        assertEquals("满减券", text(rows[0], R.id.tv_type));
        assertEquals("满20.0减5.0元", text(rows[0], R.id.tv_data));
        assertEquals("使用条件：单笔订单金额满20.0元", text(rows[0], R.id.tv_condition));
        assertEquals("优惠内容：立减5.0元", text(rows[0], R.id.tv_money));
        assertEquals("打折券", text(rows[1], R.id.tv_type));
        assertEquals("9.0折", text(rows[1], R.id.tv_data));
        assertEquals("优惠内容：享9.0折优惠", text(rows[1], R.id.tv_money));
        // Coupon number and validity date are not checked by value, only by shape: digits after
        // the prefix, and a date made of four, two and two digits.
        assertTrue(text(rows[1], R.id.tv_showId).matches("编号:\\d+"));
        assertTrue(text(rows[1], R.id.tv_vaDate).matches("有效期:\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void messagesOfTheChosenKindAndTheirLinks() throws Exception {
        shadowOf(login("13812345678")).getNextStartedActivity(); // the home screen, opened after logging in
        MessageCenterActivity center = Robolectric.setupActivity(MessageCenterActivity.class);
        center.findViewById(R.id.ll_message_activity).performClick();
        // The intent the message centre started is reused, so the list screen receives the kind
        // that was chosen.
        ActivityController<FantasyActivity> screen = Robolectric.buildActivity(FantasyActivity.class,
                shadowOf(center).getNextStartedActivity());
        View[] rows = rows(screen, R.id.list_activities);
        Activity list = screen.get();
        assertEquals(2, rows.length);
        assertEquals("欢迎使用", text(rows[1], R.id.tv_resume));
        rows[1].performClick();
        // A message without a link starts nothing.
        assertNull(shadowOf(list).getNextStartedActivity());

        assertEquals("计费规则", text(rows[0], R.id.tv_resume));
        rows[0].performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageWebViewActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(MessageWebViewActivity.class, web).setup().get();
        assertEquals("计费规则", text(page, R.id.header_title));
        // The expected URL is built from the test server's HTTP port, so the page comes from the
        // local server.
        assertEquals("http://127.0.0.1:" + server.httpPort() + "/feeRoles.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        center.findViewById(R.id.ll_message_system).performClick();
        // The system kind has no messages for this account.
        assertEquals(0, rows(Robolectric.buildActivity(FantasyActivity.class,
                shadowOf(center).getNextStartedActivity()), R.id.list_activities).length);

        // With the server stopped, a fresh list screen built with no intent must report the
        // failure; nothing after this point may need the server.
        server.stop();
        Robolectric.setupActivity(FantasyActivity.class);
        waitFor(() -> "消息列表获取失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invitationShowsRewardAndSharesThroughUmeng() throws Exception {
        shadowOf(login("13812345678")).getNextStartedActivity(); // the home screen, opened after logging in
        final InvitationCodeActivity activity = Robolectric.setupActivity(InvitationCodeActivity.class);
        // The reward arrives asynchronously; a non-empty amount marks it as loaded.
        waitFor(() -> text(activity, R.id.tv_discount_amount).length() > 0);
        assertEquals("邀请好友", text(activity, R.id.header_title));
        assertEquals("￥10元", text(activity, R.id.tv_discount_amount));
        activity.findViewById(R.id.iv_weixin).performClick();
        // The test expects the share attempt to end in the failure toast in this environment.
        waitFor(() -> "失败了".equals(ShadowToast.getTextOfLatestToast()));
    }
}
