/*
 * Logs in with a phone number and an SMS code. The get-code button stores the typed number and
 * requests a code, and the login button sends that same number together with the code. Both values
 * are encrypted through AES before posting. On success, setUserInfo saves the user. If this
 * activity is the root of its task, the app's launch activity is started before finishing, so the
 * user is not left on an empty task.
 */
package com.galvovo.miemie.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.travel.Util.AES;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.StringUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

//手机号加短信验证码登录，成功后回到原来的页面
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone;
    private EditText et_code;
    /**
     * The number the last code was requested for. Login goes ahead only while the field still
     * holds exactly this number, so a code cannot be sent with a different phone.
     */
    private String phonenumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered with AppManager here and removed in onDestroy, keeping AppManager's list
        // balanced.
        AppManager.getAppManager().addActivity(this);
        setNavBtn(R.mipmap.iv_back, "");
        setTitle(getString(R.string.login));
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.btn_get_code).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        if (component.equals(TitleBar.LEFT)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler. The phone checks run first for either button, so an
        // empty or non-numeric number blocks both requesting a code and logging in.
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ShowToast(getString(R.string.input_phone));
        } else if (!StringUtil.isNumeric(phone)) {
            ShowToast(getString(R.string.error_invalid_tel));
        } else if (v.getId() == R.id.btn_get_code) {
            phonenumber = phone;
            getCode();
        } else if (!phone.equals(phonenumber) || TextUtils.isEmpty(et_code.getText().toString().trim())) {
            ShowToast(getString(R.string.input_code));
        } else {
            login(et_code.getText().toString().trim());
        }
    }

    /**
     * The text is encoded as UTF-8 before encrypting. Every JVM must support UTF-8, so the checked
     * exception is only rethrown unchecked.
     */
    private static String encrypt(String text) {
        try {
            return new AES().encrypt(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void getCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", encrypt(phonenumber));
        VolleyRequestUtil.RequestPost(this, "https://203.0.113.10:8888/rest/api/travel/mobileUser/getVCode", "", map,
                new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        // An errorCode of 0 means the code was sent. Any other value shows the
                        // failure text instead.
                        ShowToast(result.optInt("errorCode") == 0 ? "验证码已发送" : "验证码取得失败");
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        ShowToast("网络异常,请检查网络");
                    }
                });
    }

    private void login(String vcode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", encrypt(phonenumber));
        map.put("vcode", encrypt(vcode));
        VolleyRequestUtil.RequestPost(this, "https://203.0.113.10:8888/rest/api/travel/mobileUser/login", "", map,
                new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        // A non-zero errorCode keeps the user on this page and shows the server's
                        // message.
                        if (result.optInt("errorCode") != 0) {
                            ShowToast(result.optString("message"));
                            return;
                        }
                        JSONObject data = result.optJSONObject("data");
                        // The server field is read as nikename, spelled exactly like that.
                        LocationApplication.setUserInfo(phonenumber, data.optString("uid"),
                                data.optString("nikename"), data.optString("user_logo"));
                        // If login is the first screen of its task, finishing alone would leave
                        // the task empty, so the launch activity is started first. Otherwise
                        // finishing returns to the page that opened login.
                        Intent home = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        if (isTaskRoot() && home != null) {
                            startActivity(home);
                        }
                        finish();
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        ShowToast("网络异常,请检查网络");
                    }
                });
    }
}
