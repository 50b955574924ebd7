package com.galvovo.miemie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.galvovo.miemie.activity.login.LoginActivity;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the stand-in server on free ports and points the app's server setting at it. */
public abstract class ServerTest {

    protected BackendServer server;

    @Before
    public void startServer() {
        // Each test gets its own server, and the properties are set before any screen is built,
        // since the app's requests take their address from "miemie.server".
        server = BackendServer.start(0, 0);
        System.setProperty("miemie.server", "127.0.0.1:" + server.httpPort());
        System.setProperty("miemie.push.port", String.valueOf(server.pushPort()));
    }

    @After
    public void stopServer() {
        server.stop();
        // What is still running after a test (a reconnecting push client) stays on loopback, as in the pom.
        System.setProperty("miemie.server", "127.0.0.1:9");
        System.setProperty("miemie.push.port", "9");
    }

    /** Logs in through the login screen with the code the server made for the phone. */
    protected LoginActivity login(String phone) throws Exception {
        // setup() takes the screen through create, start and resume, so its views are ready to
        // use.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_get_code).performClick();
        // The code exists only once the app's request has reached the server, which happens
        // asynchronously.
        waitFor(() -> server.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(server.smsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        // The screen finishes itself once the login is accepted; a refused login ends in "timed
        // out".
        waitFor(login::isFinishing);
        screen.pause().stop().destroy(); // as the system ends a finished screen
        return login;
    }

    /** A call to the app's server, sent as the screens send theirs; waits for the answer. */
    protected static JSONObject post(Context context, String url, Map<String, String> params) throws Exception {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        final JSONObject[] answer = new JSONObject[1];
        VolleyRequestUtil.RequestPost(context, url, "", params, new VolleyListenerInterface(context) {
            public void onMySuccess(JSONObject result) { answer[0] = result; }
            // Errors are dropped, so a failed call shows up as "timed out" rather than as the
            // error.
            public void onMyError(VolleyError error) { }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 20 ms sleep, so about 10 s before the test fails.
        for (int i = 0; i < 500; i++) {
            // Volley delivers its answers on the main looper, which runs only when idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
