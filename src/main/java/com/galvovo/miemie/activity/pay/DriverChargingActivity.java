/*
 * Screen for an order in progress, identified by the "orderId" intent extra. Each time it becomes
 * visible it loads the order, the car and the car's live status from the backend. It then shows
 * the fee, destination, plate, range, charging state and lock state. Taps send lock or search
 * commands for the car, pick and post a new destination, start the return flow, or launch Baidu
 * route navigation. The fields order, car and carRealTime are filled only by getOrderInfo and read
 * by the click handlers, which check them for null. isReturnCar decides whether freshly loaded
 * data redraws the screen or starts the return.
 */
package com.galvovo.miemie.activity.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.baidu.mapapi.BMapManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.activity.map.BNDemoGuideActivity;
import com.galvovo.miemie.activity.map.CarStateUploadActivity;
import com.galvovo.miemie.activity.map.EndLocationActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.bean.CarCommand;
import com.galvovo.miemie.bean.MarkerInfo;
import com.galvovo.miemie.domain.TshareCar;
import com.galvovo.miemie.domain.TshareCarRealtime;
import com.galvovo.miemie.domain.TshareOrder;
import com.galvovo.miemie.domain.TsharePay;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.ViewBindUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DriverChargingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 还车按钮
     */
    protected Button btn_return;
    /**
     * 预计费用
     */
    protected TextView tv_exppay;
    protected TextView tv_guide;
    /**
     * 目的地
     */
    protected TextView tv_endPoint;
    /**
     * 车牌号
     */
    protected TextView tv_carNo;
    /**
     * 剩余电量
     */
    protected TextView tv_buttey;
    /**
     * 语音寻车按钮
     */
    protected ToggleButton tb_sound;
    /**
     * 寻车鸣笛开关
     */
    protected ToggleButton tb_find_cars;

    /***
     * 判断是否选中还车按钮
     */
    private boolean isReturnCar = false;


    /**
     * 目的地
     */
    private LinearLayout ll_change_endPoint;
    /**
     * 导航
     */
    private LinearLayout ll_navigation;

    /**
     * 锁车
     */
    private LinearLayout ll_lock;

    private LinearLayout ll_unlock;
    /**
     * 充电指示灯
     */
    protected ToggleButton tb_charge;
    /**
     * 导航按钮
     */
    protected TextView tv_navigation;
    /**
     * 联系客服按钮
     */
    protected ToggleButton tb_contact;

    private CheckBox cb_unlock;

    private CheckBox cb_lock;

    /**
     * 目的地名字
     */
    protected TextView tv_toEndPoint;

    /**
     * Static car data such as id and plate number; it is replaced on every successful getOrderInfo
     * and is null until the first one.
     */
    private TshareCar car;
    /**
     * Live car state (range, charging flag, door status), parsed together with car and order.
     */
    private TshareCarRealtime carRealTime;
    /**
     * Current order, holding fee, start and end point ids, names and [longitude, latitude] lists;
     * onActivityResult edits it locally before posting the new destination.
     */
    private TshareOrder order;
    /**
     * Read when ORDEREND_SUCCESS is handled, to pass its id to the payment record screen.
     */
    private TsharePay payInfo;

    /**
     * Order id taken from the launching intent and sent with every order and destination request.
     */
    private String orderId;

    /**
     * Message kinds for the handler below: each is sent as its ordinal() in msg.what and decoded
     * with values()[msg.what], so sender and receiver always agree on the order of the constants.
     */
    private enum handler_key{
        GETORDERINFO_SUCCESS,
        GETORDERINFO_FAILD,

        ORDEREND_SUCCESS,
        ORDEREND_FAILD,

        CHANGE_ENDPOINT
    }

    /**
     * Moves results from the network callbacks onto the looper of the thread that built the
     * activity. Any exception here, including an out-of-range msg.what or a null field, is caught
     * and printed so the screen does not crash.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                handler_key key = handler_key.values()[msg.what];
                switch (key) {
                    case GETORDERINFO_SUCCESS:
                        // The same loaded message serves two purposes: after the return button it
                        // checks the door, and otherwise it refreshes the views.
                        if (isReturnCar) {
                            //还车
                            if (!"1".equals(car.getCarDoorStatus())) {
                                //车门已锁定，开始还车
                                Intent intent = new Intent(DriverChargingActivity.this, CarStateUploadActivity.class);
                                // With status 2 the upload screen works on this order and car;
                                // this activity is registered with AppManager so it can be closed
                                // along with the others later.
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("carId", car.getId());
                                intent.putExtra("status", 2);
                                startActivity(intent);
                                AppManager.getAppManager().addActivity(DriverChargingActivity.this);

                            } else {
                                // A door status of "1" blocks the return; the user locks the car
                                // and taps return again, which reloads the data first.
                                ShowToast("车门未锁定，请锁定车门后重试");
                            }
                        } else {
                            setOrderView();
                        }
                        break;
                    case ORDEREND_SUCCESS:


                        // Opens the payment record for payInfo; this activity is again handed to
                        // AppManager for later bulk closing.
                        Intent intent = new Intent();
                        intent.putExtra("payId", payInfo.getId());
                        intent.setClass(DriverChargingActivity.this, PayForRecordActivity.class);
                        startActivity(intent);
                        AppManager.getAppManager().addActivity(DriverChargingActivity.this);
                        break;
                    case CHANGE_ENDPOINT:
                        // order already holds the new end point id, set in onActivityResult just
                        // before this message was sent.
                        changeEndPoint(order.getEndPoint());//更换目的地提交后台
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    private void setOrderView() {
        // The amount goes through a double, so BigDecimal receives the exact binary value. For
        // example, 8.25 rounds HALF_UP to 8.3 and is shown as "8.3元".
        BigDecimal b2 = new BigDecimal(order.getOrderAmount().doubleValue());
        double tv_pay = b2.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();//保留一位小数，四舍五入
        tv_exppay.setText(String.valueOf(tv_pay)+"元");
        //目的地名称
        tv_endPoint.setText(order.getEndPointName());
        tv_carNo.setText(car.getCarPlateNumber());
        tv_buttey.setText(carRealTime.getAvailable() + "公里");

        // Server flags are strings; only "1" counts as on, so null or any other value leaves the
        // box unchecked.
        tb_charge.setChecked("1".equals(carRealTime.getCharging()));
        tb_charge.setClickable(false);
        // The two lock boxes always show opposite states.
        cb_lock.setChecked("1".equals(carRealTime.getCarDoorStatus()));
        cb_unlock.setChecked(!cb_lock.isChecked());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_charging);
        setTitle(getString(R.string.title_driver_cost));
        setNavBtn(R.mipmap.iv_back, "");
        initView();
        isReturnCar = false;

        // The Baidu map manager is set up before initNavi, which runs only if the SD card folder
        // could be prepared; otherwise hasInitSuccess stays false and navigation reports that it
        // has not been initialised.
        mBMapMan = new BMapManager();
        BMapManager.init();

        if (initDirs()) {
            initNavi();
        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // The back arrow closes this screen and every activity AppManager has collected.
        if(component.equals(TitleBar.LEFT)) {
            finish();
            AppManager.getAppManager().finishOtherActivity();
        }
    }

    private void initView() {
        // bindViews must run first: btn_return, tb_sound, tb_find_cars and tb_contact are never
        // looked up below, so they get their listeners only if it has filled them.
        ViewBindUtil.bindViews(this,getWindow().getDecorView());
        orderId = getIntent().getStringExtra("orderId");
        cb_unlock = (CheckBox) findViewById(R.id.cb_unlock);
        cb_lock = (CheckBox) findViewById(R.id.cb_lock);
        ll_lock = (LinearLayout) findViewById(R.id.ll_lock);
        ll_unlock = (LinearLayout) findViewById(R.id.ll_unlock);
        ll_change_endPoint = (LinearLayout) findViewById(R.id.ll_change_endPoint);
        ll_navigation = (LinearLayout) findViewById(R.id.ll_navigation);
        tv_navigation = (TextView) findViewById(R.id.tv_navigation);
        ll_lock.setOnClickListener(this);
        ll_unlock.setOnClickListener(this);
        btn_return.setOnClickListener(this);
        tb_sound.setOnClickListener(this);
        tb_find_cars.setOnClickListener(this);
        tb_contact.setOnClickListener(this);
        ll_change_endPoint.setOnClickListener(this);
        ll_navigation.setOnClickListener(this);
        cb_unlock.setOnClickListener(this);
        cb_lock.setOnClickListener(this);
        tv_navigation.setOnClickListener(this);
    }

    /**
     * 页面显示
     */
    @Override
    protected void onResume() {
        // Resetting the flag before reloading means that coming back from the upload or
        // destination screens refreshes the views and does not repeat the return check.
        super.onResume();
        isReturnCar = false;
        getOrderInfo();
    }

    /**
     * Posts uid and orderId. Only errorCode 0 is acted on: other codes and network errors leave
     * the fields and views unchanged.
     */
    private void getOrderInfo(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", LocationApplication.uid);
        params.put("orderId", orderId);

        String URL = "http://203.0.113.10/app/rest/api" + Urls.QUERY_ORDERINFO;
        VolleyRequestUtil.RequestPost(this,URL, "", params
                , new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse", result.toString());
                        try {
                            if ( result.getInt("errorCode") == 0 ) {
                                // Dates must match the "yyyy-MM-dd HH:mm:ss" format, or Gson fails
                                // to map them.
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); //日期格式需与后台一致，否则日期映射失败

                                // The three objects are parsed one after another. If a later one
                                // fails, the fields already assigned keep their new values and no
                                // message is sent.
                                order = gson.fromJson(result.getJSONObject("data").get("tshareOrder").toString(), TshareOrder.class);
                                carRealTime = gson.fromJson(result.getJSONObject("data").get("tshareCarRealtime").toString(), TshareCarRealtime.class);
                                car = gson.fromJson(result.getJSONObject("data").get("tshareCar").toString(), TshareCar.class);

                                // The view update runs through the handler instead of directly in
                                // the callback.
                                handler.sendEmptyMessage(handler_key.GETORDERINFO_SUCCESS.ordinal());

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse", error.toString());
                    }

                });
    }

    @Override
    public void onClick(View v) {
        // Built for every click but used only by the customer service case.
        Intent m_intent = new Intent();

        switch (v.getId()) {
            case R.id.btn_return:
                //还车
                //请求订单信息
                isReturnCar = true;
                getOrderInfo();

                break;
            case R.id.ll_change_endPoint:
                //更改目的地
                if (order == null) break;
                Intent intent = new Intent(this, EndLocationActivity.class);
                intent.putExtra("startId", order.getStartPointName());
                intent.putExtra("type", 2);
                // Request code 102 with type 2; the picker's answer is matched on its result code
                // in onActivityResult.
                startActivityForResult(intent, 102);
                break;
            case R.id.tv_navigation:
                //导航
                if (order == null) break;
                startNavigation();
                break;
            case R.id.ll_lock:
            case R.id.cb_lock:
                //上锁
                if (car == null) break;
                // The boxes are flipped before the request is sent, and neither callback resets
                // them, so they show the requested state, not a confirmed one.
                cb_lock.setChecked(true);
                cb_unlock.setChecked(false);
                carLock("1");
                break;
            case R.id.ll_unlock:
            case R.id.cb_unlock:
                //解锁
                if (car == null) break;
                cb_unlock.setChecked(true);
                cb_lock.setChecked(false);
                carLock("0");
                break;
            case R.id.tb_sound:
                //语音寻车
                searchCar("1");
                break;
            case R.id.tb_find_cars:
                //鸣笛寻车
                searchCar("2");
                break;
            case R.id.tb_contact:
                //联系客服
                m_intent.setAction("android.intent.action.CALL");
                m_intent.setData(Uri.parse("tel:" + getResources().getString(R.string.service_tel_no)));
                startActivity(m_intent);
                break;
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only a picker result with result code 102 and non-null data is handled; cancelling
            // leaves the order untouched.
            if (resultCode == 102) {
                //更换终点返回的数据
                MarkerInfo m_Store = (MarkerInfo) data.getSerializableExtra("endStroe");
                tv_endPoint.setText(m_Store.getAddress());
                List<Double> endLocation = new ArrayList<>();
                // The list is stored as [longitude, latitude], the order routeplanToNavi reads
                // with get(0) and get(1); missing extras become 0.0.
                endLocation.add(data.getDoubleExtra("longitude", 0.0));
                endLocation.add(data.getDoubleExtra("latitude", 0.0));
                order.setEndPointLocation(endLocation);
                order.setEndPoint(m_Store.getM_id());
                order.setEndPointName(m_Store.getAddress());
                // The label and the local order change at once; the server update goes through the
                // handler, and changeEndPoint reloads the order if the server rejects it.
                handler.sendEmptyMessage(handler_key.CHANGE_ENDPOINT.ordinal());
            }
        }

    }

    /**
     * 车锁控制
     * @param value 0为开锁，1为关锁
     */
    private void carLock(String value){
        // The single lock command is wrapped in a list and sent as a JSON array under the
        // "commonds" key. The server's message is shown whatever the outcome.
        List<CarCommand> commands = new ArrayList<>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",LocationApplication.uid);
        params.put("carId",car.getId());

        CarCommand command = new CarCommand();
        command.setCommond("lock");
        command.setValue(value);

        commands.add(command);

        params.put("commonds", new Gson().toJson(commands));

        String URL = "http://203.0.113.10/app/rest/api" + Urls.CAR_CONTROL;
        VolleyRequestUtil.RequestPost(this,URL, "", params
                , new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse", result.toString());
                        try {
                            ShowToast(result.get("message").toString());
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse", error.toString());
                    }

                });
    }

    /**
     * 车辆寻车
     * @param value 1为语音寻车，2为鸣笛寻车
     */
    private void searchCar(String value){
        // Returns quietly before the first load, because the car id is needed in the request.
        if (car == null) return;
        List<CarCommand> commands = new ArrayList<>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",LocationApplication.uid);
        params.put("carId",car.getId());

        CarCommand command = new CarCommand();
        command.setCommond("search");
        command.setValue(value);

        commands.add(command);

        params.put("commonds", new Gson().toJson(commands));

        String URL = "http://203.0.113.10/app/rest/api" + Urls.CAR_CONTROL;
        VolleyRequestUtil.RequestPost(this,URL, "", params
                , new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse", result.toString());
                        try {
                            ShowToast(result.get("message").toString());
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse", error.toString());
                    }

                });
    }

    /**
     * 更换目的地
     */
    private void changeEndPoint(String endPointId){
        // Success with errorCode 0 changes nothing further; a rejection shows the server message,
        // and both a rejection and a network error reload the order, so the screen goes back to
        // the server's end point.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid",LocationApplication.uid);
        params.put("orderId",orderId);
        params.put("newEndPoint", endPointId);

        String URL = "http://203.0.113.10/app/rest/api" + Urls.CHANGE_END_POINT;
        VolleyRequestUtil.RequestPost(this,URL, "", params
                , new VolleyListenerInterface(this) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        Log.d("onResponse", result.toString());
                        try {
                            if (result.getInt("errorCode") != 0) {
                                ShowToast(result.get("message").toString());
                                getOrderInfo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        Log.e("onErrorResponse", error.toString());
                        getOrderInfo();
                    }

                });
    }

    /**
     * 启动导航
     */
    private void startNavigation(){
        // run() is called directly, not through a Thread, so route planning starts synchronously
        // on the thread that handled the click.
        new MultiThread().run();
    }

    private class MultiThread implements Runnable {

        @Override
        public void run() {
            routeplanToNavi(true);
        }
    }

    // 百度地图相关
    protected BMapManager mBMapMan = null;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and the AppManager activities, then still passes the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                finish();
                AppManager.getAppManager().finishOtherActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static list searched by DemoRoutePlanListener so that a second guide screen is not opened.
     */
    public static List<Activity> activityList = new LinkedList<>();
    // 算路数据
    public static final String ROUTE_PLAN_NODE = "routePlanNode";

    // 获取SD卡路径
    private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
    protected String mSDCardPath = null;
    private String getSdcardDir() {
        // Returns null when external storage is not mounted, which stops initDirs.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
    /**
     * Creates the navigation folder under the storage root. It returns false only when storage is
     * unmounted or mkdirs throws.
     */
    private boolean initDirs() {
        this.mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    // 必须权限
    private static final String[] authBaseArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request codes for the two permission groups; only the base code is handled in
     * onRequestPermissionsResult.
     */
    private static final int authBaseRequestCode = 1;
    private static final int authComRequestCode = 2;
    private static final String[] authComArr = {Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Set by initSuccess; routeplanToNavi refuses to run until it is true.
     */
    private boolean hasInitSuccess = false;
    /**
     * Makes sure the phone state permission is requested at most once per activity instance.
     */
    private boolean hasRequestComAuth = false;
    String authinfo = null;

    /**
     * True only when every permission in authBaseArr is granted.
     */
    private boolean hasBasePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void initNavi() {

        // On API 23 and higher, a missing base permission starts a request and ends init;
        // onRequestPermissionsResult calls initNavi again once both are granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasBasePhoneAuth()) {
                this.requestPermissions(authBaseArr, authBaseRequestCode);
                return;
            }
        }


        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // Status 0 means the key check passed; any other status records the message and
                // shows a toast.
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                    Toast.makeText(DriverChargingActivity.this,"key校验失败", Toast.LENGTH_SHORT).show();
                }
                DriverChargingActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });

            }

            @Override
            public void initStart() {
            }

            @Override
            public void initSuccess() {
                // The flag is set before the settings are applied, and both happen only when the
                // engine reports success.
                hasInitSuccess = true;
                initSetting();

            }

            @Override
            public void initFailed() {
                Toast.makeText(DriverChargingActivity.this, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
            }


        }, null, ttsHandler, ttsPlayStateListener);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the real permission state, not grantResults, so partial grants do not restart
        // init.
        if (requestCode == authBaseRequestCode && hasBasePhoneAuth()) {
            initNavi();
        }
    }

    /**
     * Passed to the navi engine at init; it ignores every message type.
     */
    private Handler ttsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                default:
                    break;
            }
        }
    };

    /**
     * Playback start and end callbacks required by init; neither does anything.
     */
    private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {
        @Override
        public void playEnd() {
        }

        @Override
        public void playStart() {
        }
    };

    private void initSetting() {
        // 设置日夜模式
        BNaviSettingManager.setDayNightMode(2);
        // 显示全程路况条
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        // 设置导航声音
        BNaviSettingManager.setVoiceMode(1);
        // 设置省电模式
        BNaviSettingManager.setPowerSaveMode(2);
        // 设置实时路况
        BNaviSettingManager.setRealRoadCondition(1);

        Bundle bundle = new Bundle();
        // 语音播报的APPID
        bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
        BNaviSettingManager.setNaviSdkParam(bundle);

    }

    /**
     * True only when every permission in authComArr is granted.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authComArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 其他
    protected int firstFlg = 0;
    protected int distance = 0;
    protected BNRoutePlanNode.CoordinateType coTyp = null;

    private void routeplanToNavi(boolean mock) {

        // Start and end coordinates are treated as BD09LL.
        coTyp = BNRoutePlanNode.CoordinateType.BD09LL;
        if (!hasInitSuccess) {
            Toast.makeText(this, "还未初始化!", Toast.LENGTH_SHORT).show();
            return;
        }
        // 权限申请
        if (Build.VERSION.SDK_INT >= 23) {
            // 保证导航功能完备
            if (!hasCompletePhoneAuth()) {
                // The first time the phone state permission is missing it is requested and
                // planning stops; no result handler exists for this code, so the user taps
                // navigate again. On later taps a toast warns and planning goes on anyway.
                if (!hasRequestComAuth) {
                    hasRequestComAuth = true;
                    this.requestPermissions(authComArr, authComRequestCode);
                    return;
                } else {
                    Toast.makeText(this, "没有完备的权限!", Toast.LENGTH_SHORT).show();
                }
            }
        }


        // Each node is built from the order's [longitude, latitude] list plus the point id; an
        // order without both coordinates throws here.
        BNRoutePlanNode sNode =  new BNRoutePlanNode(order.getStartPointLocation().get(0), order.getStartPointLocation().get(1), order.getStartPoint(), null, coTyp);
        BNRoutePlanNode eNode =  new BNRoutePlanNode(order.getEndPointLocation().get(0), order.getEndPointLocation().get(1), order.getEndPoint(), null, coTyp);


        List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
        list.add(sNode);
        list.add(eNode);
        // The listener keeps the start node so the guide screen can receive it.
        BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
    }


    /**
     * Receives the outcome of launchNavigator and opens the guide screen when planning succeeds.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // If a guide activity is already in activityList, nothing more is done.
            for (Activity ac : activityList) {

                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

                    return;
                }
            }
            Toast.makeText(DriverChargingActivity.this, "算路成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(DriverChargingActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            // The start node goes to the guide screen as a Serializable under ROUTE_PLAN_NODE.
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(DriverChargingActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
        }
    }

}
