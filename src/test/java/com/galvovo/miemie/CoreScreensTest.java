/*
 * Robolectric tests that drive single screens and dialogs of the app through their views, then
 * check the toasts, activity results, started intents and views they leave behind. Each test
 * builds its own activity. The "miemie.server" system property is shared, process-wide state: one
 * test changes it, and the @After hook puts it back after every test. Two tests reach past the UI:
 * one posts a form through the inherited helper after a login, and another writes image files to
 * the cache directory and checks the paths FileUtils hands back.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovo.miemie.activity.message.CarFeedBackActivity;
import com.galvovo.miemie.activity.person.CommonWebViewActivity;
import com.galvovo.miemie.activity.person.EditNickNameActivity;
import com.galvovo.miemie.activity.person.MineInvoiceActivity;
import com.galvovo.miemie.activity.person.PersonSettingsActivity;
import com.galvovo.miemie.activity.setting.AboutUsActivity;
import com.galvovo.miemie.domain.TshareCar;
import com.galvovo.miemie.travel.activity.ReceiptListActivity;
import com.galvovo.miemie.util.FileUtils;
import com.galvovo.miemie.view.AlertDialogShare;
import com.galvovo.miemie.view.HeadDialog;
import com.galvovo.miemie.view.MapMarkerClickDialog;
import com.galvovo.miemie.view.MyDataPickerViewDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest extends ServerTest {

    /**
     * Runs after every test because settingsEntriesOpenTheirScreens sets this process-wide
     * property, and any later test would otherwise build URLs from that value.
     */
    @After
    public void clearSetting() {
        System.setProperty("miemie.server", "127.0.0.1:9");
    }

    private static void click(Activity activity, int id) {
        // A missing id yields null here, so a wrong id fails the test with a NullPointerException
        // rather than an assertion message.
        activity.findViewById(id).performClick();
    }

    @Test
    public void editNickNameRefusesEmptyAndReturnsName() {
        EditNickNameActivity activity = Robolectric.setupActivity(EditNickNameActivity.class);
        // With the field left untouched, saving must show the empty-nickname toast and leave the
        // screen open.
        click(activity, R.id.header_right_btn);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_nickname)).setText(" 小咩 ");
        click(activity, R.id.header_right_btn);
        assertTrue(activity.isFinishing());
        // The screen finishes with result code 1459 and puts the trimmed name under the "nickName"
        // extra.
        assertEquals(1459, shadowOf(activity).getResultCode());
        assertEquals("小咩", shadowOf(activity).getResultIntent().getStringExtra("nickName"));
    }

    @Test
    public void staticScreensShowTitleAndCloseOnBack() {
        Activity feedback = Robolectric.setupActivity(CarFeedBackActivity.class);
        assertEquals("车辆反馈", ((TextView) feedback.findViewById(R.id.header_title)).getText().toString());
        // The header's left button closes these screens without starting anything else.
        click(feedback, R.id.header_left_btn);
        assertTrue(feedback.isFinishing());

        Activity invoice = Robolectric.setupActivity(MineInvoiceActivity.class);
        click(invoice, R.id.header_left_btn);
        assertTrue(invoice.isFinishing());
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        PersonSettingsActivity activity = Robolectric.setupActivity(PersonSettingsActivity.class);
        click(activity, R.id.setting_member);
        // Each getNextStartedActivity call consumes one intent from the shadow's queue, so the
        // clicks and the reads must stay in the same order.
        Intent member = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("会员协议", member.getStringExtra("msgTitle"));
        assertEquals("http://203.0.113.10:8300/memberAgreement.html", member.getStringExtra("url"));

        click(activity, R.id.setting_cost);
        Intent cost = shadowOf(activity).getNextStartedActivity();
        assertEquals("计费规则", cost.getStringExtra("msgTitle"));
        // Only the path suffix is checked, so this assertion holds whatever host the URL was built
        // with.
        assertTrue(cost.getStringExtra("url").endsWith("/feeRoles.html"));

        click(activity, R.id.setting_about);
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 网页按服务地址设置改写，标题来自 msgTitle
        System.setProperty("miemie.server", "127.0.0.1:8080");
        // The member intent is reused, so the web screen receives the URL that was built under the
        // default property; the loaded URL shows the host replaced by the property's new value
        // while the path is kept.
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, member).setup().get();
        assertEquals("会员协议", ((TextView) web.findViewById(R.id.header_title)).getText().toString());
        assertEquals("http://127.0.0.1:8080/memberAgreement.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void receiptListShowsItsRows() {
        ReceiptListActivity activity = Robolectric.setupActivity(ReceiptListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_receipts);
        // The receipt list shows four rows without any server setup in this test.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("开票记录", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void dialogsCallTheirListeners() {
        Activity activity = Robolectric.setupActivity(AboutUsActivity.class);
        // A single list records which callback ran across both dialogs, so the second assertion
        // expects both entries in click order.
        final List<String> calls = new ArrayList<String>();
        new AlertDialogShare(activity).builder().setListener(new AlertDialogShare.OnShareListener() {
            public void WeiXin() { calls.add("weixin"); }
            public void Sina() { calls.add("sina"); }
            public void PengYou() { calls.add("pengyou"); }
        }).show();
        Dialog share = ShadowDialog.getLatestDialog();
        // Tapping the "xinlang" view must run only the Sina callback and also dismiss the dialog.
        share.findViewById(R.id.xinlang).performClick();
        assertEquals("[sina]", calls.toString());
        assertTrue(!share.isShowing());

        new HeadDialog(activity).builder().takePhoto(new View.OnClickListener() {
            public void onClick(View v) { calls.add("take"); }
        }).selectPhoto(new View.OnClickListener() {
            public void onClick(View v) { calls.add("select"); }
        }).show();
        Dialog head = ShadowDialog.getLatestDialog();
        // The take-photo row runs the takePhoto listener and closes the dialog; the selectPhoto
        // listener is not called.
        head.findViewById(R.id.text_head_take).performClick();
        assertEquals("[sina, take]", calls.toString());
        assertTrue(!head.isShowing());
    }

    @Test
    public void dialogsOpenOnTheChosenDateAndCar() {
        Activity activity = Robolectric.setupActivity(AboutUsActivity.class);
        MyDataPickerViewDialog picker = new MyDataPickerViewDialog(activity);
        // The date is set before builder() so that the picker opens on it; TimeCount is static and
        // pads month and day to two digits, so (2020, 3, 5) reads "2020/03/05".
        picker.setNianYueRi(2020, 3, 5);
        picker.builder();
        assertEquals("2020/03/05", MyDataPickerViewDialog.TimeCount());

        // Two cars with different ranges give the pager two pages, which makes a page change
        // visible in the range text.
        TshareCar first = new TshareCar(), second = new TshareCar();
        first.setAvailable(270.0);
        second.setAvailable(176.0);
        new MapMarkerClickDialog(activity).builder(Arrays.asList(first, second), "天津市和平区滨江道1号", 10.0).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.map_pager);
        pager.getAdapter().instantiateItem(pager, 1); // 真实的 ViewPager 会预先建好相邻的一页
        // The first page shows the first car's available value as a whole number followed by the
        // kilometre suffix.
        assertEquals("270公里", ((TextView) dialog.findViewById(R.id.tv_battery)).getText().toString());
        // A drag from x=300 to x=10 within 20 ms is a leftward swipe; after it, the battery text
        // reads the second car's 176.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("176公里", ((TextView) dialog.findViewById(R.id.tv_battery)).getText().toString());
    }

    @Test
    public void formBodyKeepsSpacesAmpersandsAndChinese() throws Exception {
        // The nickname contains a space, '&', '+' and '=', all of which form encoding must escape;
        // the server's echo has to match the text exactly.
        login("13812345678");
        JSONObject user = post(RuntimeEnvironment.getApplication(), "http://203.0.113.10/app/rest/api/tshare/mobile/editUserInfo",
                Collections.singletonMap("nikename", "小咩 A&B+C=1"));
        assertEquals("小咩 A&B+C=1", user.getJSONObject("data").getString("nikename"));
    }

    @Test
    public void largeImagesAreCompressedEachToItsOwnFile() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // "plain" is created as an ordinary file, so a path that uses it as a folder cannot be
        // written, and saveMyBitmap has to report false instead of throwing.
        File notFolder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain");
        notFolder.createNewFile();
        assertFalse(FileUtils.saveMyBitmap(new File(notFolder, "a.jpg").getPath(), bitmap));

        String[] small = new String[2];
        for (int i = 0; i < 2; i++) {
            // Both source files are called photo.jpg and differ only by folder, so the final
            // inequality shows each one gets its own output path.
            File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "folder" + i + "/photo.jpg");
            image.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // 2 MiB of zero bytes appended after the JPEG data inflate the file size so that
                // it counts as a large image to compress.
                out.write(new byte[2 * 1024 * 1024]);
            }
            small[i] = FileUtils.getSmallerSizePath(image.getPath());
            // The smaller copy is written under "faceTemp" in external storage.
            assertTrue(small[i].startsWith(Environment.getExternalStorageDirectory().getPath() + "/faceTemp/"));
        }
        assertNotEquals(small[0], small[1]);
    }
}
