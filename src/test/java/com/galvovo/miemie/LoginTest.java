/*
 * Drives the login screen under Robolectric against the test server that ServerTest provides. A
 * code requested through the screen must log the user in, malformed input and a wrong code must be
 * refused, and a request carrying a refused token must end the session and open the login screen.
 * Session state is read straight from LocationApplication's static fields. The answer array is
 * shared between callWallet's listener and the tests' wait conditions, and callWallet clears it
 * before each call.
 */
package com.galvovo.miemie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.galvovo.miemie.activity.login.LoginActivity;
import com.galvovo.miemie.activity.setting.AboutUsActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    private static final String PHONE = "13812345678";
    /**
     * A one-element array lets the anonymous listener store a result that the tests' lambdas can
     * read, since captured locals must be effectively final.
     */
    private final JSONObject[] answer = new JSONObject[1];

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A call that needs a session, made as the screens make theirs. */
    private void callWallet(Activity activity) {
        // Cleared first so that a wait on answer[0] can only be ended by this call's reply.
        answer[0] = null;
        HashMap<String, String> map = new HashMap<>();
        // uid is read at call time, so the call runs as whoever the static session holds at that
        // moment.
        map.put("uid", LocationApplication.uid);
        VolleyRequestUtil.RequestPost(activity, "http://203.0.113.10/app/rest/api/tshare/mobile/getMyWallet", "", map,
                new VolleyListenerInterface(activity) {
                    // Only a success stores anything; with onMyError empty, a refused call leaves
                    // answer[0] null, which anExpiredSessionSendsTheUserToLogin asserts.
                    public void onMySuccess(JSONObject result) { answer[0] = result; }
                    public void onMyError(VolleyError error) { }
                });
    }

    @Test
    public void logsInWithTheCodeTheServerSent() throws Exception {
        final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.et_phone, PHONE);
        activity.findViewById(R.id.btn_get_code).performClick();
        // The code is read back from the server rather than typed blind, so the test does not
        // depend on how codes are made.
        waitFor(() -> server.smsCode(PHONE) != null);

        type(activity, R.id.et_code, server.smsCode(PHONE));
        activity.findViewById(R.id.btn_login).performClick();
        // The screen finishing marks a completed login; the session fields are only checked after
        // it.
        waitFor(activity::isFinishing);
        assertEquals(PHONE, LocationApplication.username);
        assertEquals(PHONE, LocationApplication.uid);
        assertTrue(LocationApplication.userToken != null);

        // 会话随下一次请求发出
        callWallet(activity);
        waitFor(() -> answer[0] != null);
        assertEquals(0, answer[0].getInt("errorCode"));
    }

    @Test
    public void refusesEmptyPhoneAndWrongCode() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Asserted right after the click with no wait, so the empty-phone and bad-format checks
        // must show their toast at once.
        activity.findViewById(R.id.btn_get_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone, "138abc");
        activity.findViewById(R.id.btn_get_code).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_phone, PHONE);
        activity.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        // Picks a code that cannot match: if the server sent 0000 the test types 1111, otherwise
        // it types 0000.
        String wrong = server.smsCode(PHONE).equals("0000") ? "1111" : "0000";
        type(activity, R.id.et_code, wrong);
        activity.findViewById(R.id.btn_login).performClick();
        // The refusal comes back from the server, so the toast is waited for rather than asserted
        // at once.
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LocationApplication.uid);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void anExpiredSessionSendsTheUserToLogin() throws Exception {
        Activity screen = Robolectric.setupActivity(AboutUsActivity.class);
        AppManager.getAppManager().addActivity(screen);
        LocationApplication.setUserInfo(PHONE, PHONE, "小咩", "");
        // A token value the assertions below expect the server to refuse; the second token is left
        // null.
        LocationApplication.setTokens("expired", null);

        callWallet(screen);
        waitFor(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(LocationApplication.uid);
        assertNull(LocationApplication.userToken);
        assertNull(answer[0]);

        // 重新登录后会话又一次失效：同样回到登录页
        login(PHONE);
        // After the inherited login(PHONE) stores fresh tokens, the token is overwritten again so
        // that a second refusal in the same run is checked too.
        LocationApplication.setTokens("expired", null);
        Activity other = Robolectric.setupActivity(AboutUsActivity.class);
        callWallet(other);
        // other is not added to AppManager here, so the wait is on uid being cleared rather than
        // on the screen finishing.
        waitFor(() -> LocationApplication.uid == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
