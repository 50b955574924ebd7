package com.galvovo.miemie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galvovo.miemie.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the stand-in server on free ports and points the app's server setting at it. */
public abstract class ServerTest {

    protected BackendServer server;

    @Before
    public void startServer() {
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
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> server.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(server.smsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
