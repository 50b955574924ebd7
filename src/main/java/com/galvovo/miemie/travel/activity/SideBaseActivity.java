/*
 * Base activity that gives subclasses a shared header bar, a side drawer menu and a phone-number
 * login flow. A subclass sets its layout and then calls initBase, which binds the header and
 * drawer views, routes their clicks to onClick, and locks or unlocks the drawer depending on
 * whether LocationApplication.uid is set. With no uid, the left header button opens a phone
 * dialog. A valid number opens a code dialog that requests an SMS code and runs a 60-second resend
 * countdown, passed between a background handler thread and the main-thread uiHandler, then
 * submits the entered code to log in. A successful login stores the uid, loads the nickname and
 * avatar, and unlocks the drawer; logout clears the stored user info and locks the drawer again.
 */
package com.galvovo.miemie.travel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galvovo.miemie.R;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.crop.util.GraphicsUtil;
import com.galvovo.miemie.travel.Util.AES;
import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.travel.module.UserInfo;
import com.galvovo.miemie.travel.view.AlertDialogUserDefine;
import com.galvovo.miemie.travel.view.VerificationCodeInput;
import com.galvovo.miemie.util.ServerAddress;
import com.galvovo.miemie.util.StringUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Subclass layouts must contain every view id looked up in setHeader and initSidebar, because each
 * result is used without a null check.
 */
public class SideBaseActivity extends Activity implements View.OnClickListener {

    protected LinearLayout btnLogout;
    protected ImageView ivAvatar;
    protected TextView leftBtn;
    protected DrawerLayout mDrawerLayout;
    protected LinearLayout llAbout;
    protected LinearLayout llPerson;
    protected LinearLayout llRule;
    protected LinearLayout llService;
    protected LinearLayout llTravel;
    protected LinearLayout llVersion;
    protected LinearLayout llWallet;
    protected TextView rightBtn;
    protected TextView tvNickname;
    protected TextView tvVersion;
    protected TextView tv_loginalertagreement;
    /**
     * Request code passed to requestPermissions when the phone permission is asked for.
     */
    private static final int REQUEST_CALL_PHONE = 0;
    /**
     * initBase stores the caller's context, but setHeader then replaces it with this activity; it
     * is used to start intents and to reach the input method service.
     */
    private Context context;
    private EditText et_userphonenum;
    private Button btn_loginnext;
    private VerificationCodeInput verificationCodeInput;
    private AutoLinearLayout ll_coupons;
    private AutoLinearLayout rl_noclick;
    private TextView tv_getcodemiao;
    private String phonenumber;
    /**
     * dialog holds the phone-entry dialog and dialog2 the code dialog; showGetCodeAlertdialog
     * dismisses dialog, so the phone dialog must have been created first.
     */
    private Dialog dialog, dialog2;
    /**
     * A single Toast is reused so that a quick run of messages replaces the text instead of
     * queueing several toasts.
     */
    private Toast mToast;
    /**
     * Bound to a background HandlerThread's looper, so the one-second sleep in each countdown tick
     * never blocks the UI thread.
     */
    private Handler mHandler;
    private ProgressBar pb_progressbarload;
    /**
     * Bitmap that the handler draws as a circle when it receives SET_IVATAR.
     */
    private Bitmap myBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The thread must be started before getLooper is read, because getLooper waits for the
        // running thread to prepare its looper.
        HandlerThread mHandlerThread = new HandlerThread("count", 5);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Must be called after the subclass has set its content view, since every view here is found
     * through findViewById.
     */
    public void initBase(Context context) {
        this.context = context;
        setHeader();
        initSidebar();
    }

    private void setHeader() {
        context = this;
        leftBtn = (TextView) findViewById(R.id.header_left_btn);
        rightBtn = (TextView) findViewById(R.id.header_right_btn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    /**
     * isLogin runs after mDrawerLayout is assigned, because it sets the drawer's lock mode
     * directly.
     */
    private void initSidebar() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        rl_noclick = (AutoLinearLayout) findViewById(R.id.rl_noclick);
        llPerson = (LinearLayout) findViewById(R.id.ll_personal);
        llTravel = (LinearLayout) findViewById(R.id.ll_travel);
        llWallet = (LinearLayout) findViewById(R.id.ll_wallet);
        llVersion = (LinearLayout) findViewById(R.id.ll_version);
        llAbout = (LinearLayout) findViewById(R.id.ll_about);
        llService = (LinearLayout) findViewById(R.id.ll_service);
        btnLogout = (LinearLayout) findViewById(R.id.llBtn_logout);
        llRule = (LinearLayout) findViewById(R.id.ll_rule);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        isLogin();
        rl_noclick.setOnClickListener(this);
        llPerson.setOnClickListener(this);
        llTravel.setOnClickListener(this);
        llWallet.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llService.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        llRule.setOnClickListener(this);
        try {
            // Shows "v" plus the versionName of a fixed package name; if that lookup throws, the
            // exception is swallowed and the label keeps its layout text.
            tvVersion.setText("v" + getPackageManager().getPackageInfo("com.tt.travel_and", 0).versionName);
        } catch (Exception e) {
        }
    }

    /**
     * The ordinal of each constant is sent as Message.what, and the handler maps it back through
     * values().
     */
    private enum handler_key {
        //设置头像
        SET_IVATAR,
    }

    /**
     * The src path is concatenated to a fixed file-service base with no separator added, passed
     * through ServerAddress.rewrite, and loaded by Picasso into ivAvatar asynchronously.
     */
    private void setIvAvatar(String src) throws Exception {
        Picasso
                .with(this)
                .load(ServerAddress.rewrite("http://203.0.113.1:8888/zuul/rest/file" + src))
                .into(ivAvatar);
    }

    /**
     * Created while the activity is being constructed, so it runs on the main looper; a what value
     * outside the enum range throws inside the try and is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                handler_key key = handler_key.values()[msg.what];
                switch (key) {
                    case SET_IVATAR:
                        ivAvatar.setImageBitmap(GraphicsUtil.getCircleBitmap(myBitmap));
                        break;
                }
            } catch (Exception e) {
            }
        }
    };


    /**
     * Dispatches by view id. Only the left header button, the service entry and the logout entry
     * act; the service branch sets intent, which is launched once at the end.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        if (v.getId() == R.id.header_left_btn) {
            // A null uid means nobody is logged in, so the login dialog is shown instead of the
            // drawer.
            if (LocationApplication.uid != null) {
                mDrawerLayout.openDrawer(Gravity.START);
            } else {
                showAlertdialog();
            }
        }

        if (v.getId() == R.id.header_right_btn) {
        }

        if (v.getId() == R.id.ll_personal) {
        }

        if (v.getId() == R.id.ll_travel) {
        }

        if (v.getId() == R.id.ll_wallet) {
        }

        if (v.getId() == R.id.ll_version) {
        }

        if (v.getId() == R.id.ll_about) {
        }

        if (v.getId() == R.id.ll_service) {
            // On Android 6.0 and later a missing permission triggers an asynchronous request and
            // this click ends with a toast, so the user has to tap again after granting.
            if (!mayRequestCallPhone()) {
                ShowToast("请开启电话权限");
                return;
            }
            // ACTION_DIAL opens the dialer with AppConstant.COMPLAIN_TEL already filled in; the
            // user still places the call.
            intent = new Intent(
                    "android.intent.action.DIAL", Uri
                    .parse("tel:" + AppConstant.COMPLAIN_TEL));
        }

        if (v.getId() == R.id.llBtn_logout) {
            if (LocationApplication.uid != null) {
                // Asks for confirmation first; only the positive button calls logout.
                new AlertDialogUserDefine(this).builder()
                        .setTitle("是否确定退出")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logout();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //do nothing
                            }
                        }).show();
            } else {
                showAlertdialog();
            }
        }

        if (intent != null) {
            // NEW_TASK lets the intent start even when context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    //显示登录提示框
    private void showAlertdialog() {
        // A new layout is inflated on every call, so btn_loginnext and et_userphonenum always
        // point to the most recently opened dialog.
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.travel_view_loginalertdialog, null);
        btn_loginnext = (Button) layout.findViewById(R.id.btn_loginnext);//下一步按钮
        btn_loginnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        final ImageView iv_agreement = (ImageView) layout.findViewById(R.id.iv_agreement);
        /*
        * 点击同意服务按钮
        * */
        iv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果同意
                if (isconsent == 1) {
                    // isconsent toggles between 1 and 0. Going from 1 to 0 greys out and disables
                    // the next button; the following tap enables it again with the blue
                    // background.
                    iv_agreement.setImageResource(R.mipmap.unagreement);
                    btn_loginnext.setEnabled(false);//当前状态不可用，保证按钮不可点击
                    btn_loginnext.setBackgroundResource(R.drawable.radius_light_gray_bg);
                    isconsent = 0;
                } else {//另一次点击，变可以点击状态，为可点击添加背景
                    iv_agreement.setImageResource(R.mipmap.paychoose);
                    btn_loginnext.setEnabled(true);//恢复按钮可点击
                    btn_loginnext.setBackgroundResource(R.drawable.radius_light_blue_bg);
                    isconsent = 1;
                }
            }
        });

        //点击删除按钮删除输入内容
        final ImageView iv_deletephonenum = (ImageView) layout.findViewById(R.id.iv_deletephonenum);
        iv_deletephonenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this delete icon again.
                et_userphonenum.setText("");
            }
        });

        /*
        * 手机号输入框文本改变事件
        * */
        et_userphonenum = (EditText) layout.findViewById(R.id.et_userphonenum);//手机号输入框
        et_userphonenum.addTextChangedListener(new TextWatcher() {
            //文本改变之前事件
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //正在改变
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //改变之后
            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is visible only while the field holds at least one character.
                if (et_userphonenum.getText().toString().length() > 0) {
                    iv_deletephonenum.setVisibility(View.VISIBLE);//显示删除按钮
                } else {
                    iv_deletephonenum.setVisibility(View.GONE);//隐藏删除按钮
                }
            }
        });

        tv_loginalertagreement = (TextView) layout.findViewById(R.id.tv_loginalertagreement);
        tv_loginalertagreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ImageView iv_closelogin = (ImageView) layout.findViewById(R.id.iv_closelogin);
        iv_closelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing, so it does not stay on screen over the
                // activity.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        // The content view is set only after show(), because AlertDialog sets up its window decor
        // when it is shown and would replace a view set earlier.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text field; clearing
        // the flag lets the EditText in the custom layout bring up the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

    }

    /**
     * Consent state read by the agreement toggle; it starts at 1, matching the next button's
     * enabled starting state.
     */
    int isconsent = 1;

    /*
    * 验证码对话框
    * */
    private void showGetCodeAlertdialog() {
        // Builds the code dialog: it shows the stored phone number, closes the phone dialog, opens
        // this one and immediately requests the first code through getCode.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.travel_view_getcodealertdialog, null);
        verificationCodeInput = (VerificationCodeInput) layout.findViewById(R.id.verificationCodeInput);
        pb_progressbarload = (ProgressBar) layout.findViewById(R.id.pb_progressbarload);

        ImageView iv_closealert = (ImageView) layout.findViewById(R.id.iv_closealert);
        iv_closealert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dialog2.dismiss();
            }
        });

        TextView tv_userphonenum = (TextView) layout.findViewById(R.id.tv_userphonenum);
        tv_getcodemiao = (TextView) layout.findViewById(R.id.tv_getcodemiao);
        // The resend link starts disabled; uiHandler enables it again when the countdown reaches
        // zero.
        tv_getcodemiao.setEnabled(false);
        tv_getcodemiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
                tv_getcodemiao.setEnabled(false);
            }
        });
        tv_userphonenum.setText(phonenumber);
        verificationCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                // When the last digit is entered, the keyboard is toggled away, the code is saved
                // in Vcode, the input is swapped for the progress bar and Login is called.
                if (content != null || !content.contains("")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    Vcode = content;
                    verificationCodeInput.setVisibility(View.GONE);
                    pb_progressbarload.setVisibility(View.VISIBLE);
                    Login();
                }
            }
        });


        // Touching outside does not cancel this dialog, so it closes only through the close icon
        // or a successful login.
        dialog2 = new AlertDialog.Builder(this, R.style.NoExitAnimDialog).create();
        dialog2.setCanceledOnTouchOutside(false);
        dialog.dismiss();
        dialog2.show();
        dialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog2.getWindow().setContentView(layout);
        dialog2.getWindow().setBackgroundDrawableResource(R.color.transparent);
        getCode();
    }

    /*
    * 点击下一步验证手机号码的正确性
    * */
    private void attemptLogin() {

        // The number must be non-empty and pass StringUtil.isNumeric; there is no length check
        // here. Only then is it stored in phonenumber, which getCode and Login read.
        if (et_userphonenum != null) {

            if (TextUtils.isEmpty(et_userphonenum.getText().toString())) {
                ShowToast(getString(R.string.input_phone));
            } else if (!StringUtil.isNumeric(et_userphonenum.getText().toString())) {
                ShowToast(getString(R.string.error_invalid_tel));
            } else {
                //显示输入验证码弹窗
                phonenumber = et_userphonenum.getText().toString();
                showGetCodeAlertdialog();
            }

        }

    }

    //获取验证码
    private void getCode() {
        //请求网络：获取验证码
        String tel = phonenumber;
        // The countdown starts before the request is sent and runs whatever the response turns out
        // to be.
        mHandler.post(oneSecondThread);
        HashMap<String, String> map = new HashMap<>();
        try {
            AES secretAes = new AES();
            // The server receives the AES-encrypted UTF-8 bytes of the number. If the encoding is
            // not supported, the map has no username and the request is still sent.
            map.put("username", secretAes.encrypt(tel.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        terminateCount = false;
        // The dialog state and the countdown do not depend on this call; success only reads
        // errorCode and a failure is ignored.
        VolleyRequestUtil.RequestPost(SideBaseActivity.this, "https://203.0.113.1:8888/rest/api/travel/mobileUser/getVCode", "", map, new VolleyListenerInterface(SideBaseActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    result.getInt("errorCode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Seconds left before the code can be requested again; set back to 60 when the countdown
     * finishes.
     */
    int time = 60;

    /**
     * Posted to mHandler as a Runnable rather than started as a thread. Each run takes one second
     * off time, sleeps a second, and sends the remaining count to uiHandler, which posts the next
     * run. For example, from 60 the link shows 59 down to 1, and when the run sends 0 the else
     * branch resets it. If time is already 0 or terminateCount is set, nothing is sent and the
     * chain stops.
     */
    Thread oneSecondThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                if (time > 0 && !terminateCount) {
                    time--;
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.arg1 = time;
                    uiHandler.sendMessage(msg);
                }

            } catch (Exception e) {
            }
        }
    });
    boolean terminateCount = false;


    /**
     * Created during construction on the main looper, so it can update the views that the
     * background tick cannot touch.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (time > 0 && !terminateCount) {
                    //验证码再次获取
                    tv_getcodemiao.setText(msg.arg1 + "" + getString(R.string.code_resend));
                    // Reposting here is what keeps the countdown going; each tick schedules
                    // exactly one more.
                    mHandler.post(oneSecondThread);
                } else {
                    time = 60;
                    tv_getcodemiao.setText(getString(R.string.code_resendagain));
                    tv_getcodemiao.setEnabled(true);//再次启用点击
                    // Brings back the code input and hides the progress bar, which also ends a
                    // login spinner that was showing when the countdown ran out.
                    verificationCodeInput.setVisibility(View.VISIBLE);
                    pb_progressbarload.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Entered code, set in onComplete just before Login reads it.
     */
    String Vcode;

    /**
     * Sends the encrypted number and code. On errorCode 0 it stores the number and data.uid,
     * closes the code dialog, loads the profile and unlocks the drawer. Otherwise it shows the
     * server message, restores the input and toggles the keyboard back. Parse exceptions and
     * network errors also restore the input.
     */
    private void Login() {
        HashMap<String, String> map = new HashMap<>();
        try {
            AES secretAes = new AES();
            map.put("username", secretAes.encrypt(phonenumber.getBytes("UTF-8")));
            map.put("vcode", secretAes.encrypt(Vcode.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        VolleyRequestUtil.RequestPost(SideBaseActivity.this, "https://203.0.113.1:8888/rest/api/travel/mobileUser/login", "", map, new VolleyListenerInterface(SideBaseActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorcode = result.getInt("errorCode");
                    if (errorcode == 0) {
                        result.getString("mobileToken");
                        // Only the number and uid are stored here; the two remaining fields are
                        // passed as empty strings.
                        LocationApplication.setUserInfo(phonenumber, result.getJSONObject("data").getString("uid"), "", "");

                        dialog2.dismiss();
                        getUserInfo();
                        isLogin();
                    } else {
                        ShowToast(result.getString("message"));
                        verificationCodeInput.setVisibility(View.VISIBLE);
                        pb_progressbarload.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    verificationCodeInput.setVisibility(View.VISIBLE);
                    pb_progressbarload.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ShowToast("网络异常,请检查网络");
                verificationCodeInput.setVisibility(View.VISIBLE);
                pb_progressbarload.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends an empty form. Only errorCode 0 clears all four user fields, closes the drawer and
     * locks it; any other reply or an error leaves the user logged in.
     */
    private void logout() {
        VolleyRequestUtil.RequestPost(SideBaseActivity.this, "http://203.0.113.1:8888/rest/api/travel/mobile/logout", "", new HashMap<String, String>(), new VolleyListenerInterface(SideBaseActivity.this) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorcode = result.getInt("errorCode");
                    if (errorcode == 0) {
                        LocationApplication.setUserInfo(null, null, null, null);
                        mDrawerLayout.closeDrawers();
                        isLogin();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });

    }

    private boolean mayRequestCallPhone() {
        // Before Android 6.0, permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (checkSelfPermission("android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.CALL_PHONE"}, REQUEST_CALL_PHONE);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 17 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    /**
     * Loads the profile into the drawer header. The nickname falls back to username when it is
     * null or empty, and the text actually shown is copied into LocationApplication and
     * AppConstant so onResume can restore it later.
     */
    protected void getUserInfo() {
        VolleyRequestUtil.AddRequestPost(context, "http://203.0.113.1:8888/rest/api/travel/mobile/getPassengerUserInfo", "TAG", new HashMap<String, String>(), new VolleyListenerInterface(context) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    int errorcode = result.getInt("errorCode");
                    if (errorcode == 0) {
                        UserInfo user = new Gson().fromJson(result.getJSONObject("data").toString(), UserInfo.class);
                        if (user.getNikename() != null && !user.getNikename().isEmpty()) {
                            tvNickname.setText(user.getNikename());
                        } else {
                            tvNickname.setText(user.getUsername());
                        }
                        LocationApplication.nickname = tvNickname.getText().toString();
                        if (user.getUser_logo() != null && !user.getUser_logo().isEmpty()) {
                            // setIvAvatar declares Exception; if it throws, the AppConstant
                            // assignments below are skipped as well.
                            setIvAvatar(user.getUser_logo());
                        }
                        AppConstant.nickname = tvNickname.getText().toString();
                        // Stored even when null, so onResume then skips its avatar and nickname
                        // restore.
                        AppConstant.userlogo = user.getUser_logo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    /**
     * Reapplies the cached avatar and nickname each time the activity returns to the front, so
     * profile changes made on other screens appear; the nickname is restored only when a logo is
     * cached.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //修改头像
        if (AppConstant.userlogo != null && !AppConstant.userlogo.isEmpty()) {
            try {
                setIvAvatar(AppConstant.userlogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvNickname.setText(AppConstant.nickname);
        }

    }

    /**
     * When logged out, the drawer is locked closed so a swipe cannot open it, leaving the left
     * header button as the way into the login dialog.
     */
    private void isLogin() {
        if (LocationApplication.uid != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Null or empty text is ignored; otherwise the single shared Toast is created once and then
     * has its text replaced and is shown again.
     */
    public void ShowToast(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                if (mToast == null) {
                    mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(text);
                }
                mToast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide transition must be set right after finish() to replace the default closing
        // animation.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

}
