/*
 * Shows a booked car-sharing order while the user waits to collect the car: a map with the user's
 * and the car's positions, the plate, remaining range, start and end points, and a 900-second
 * countdown measured from the order's timestamp. onCreate binds the views, prepares the map and
 * starts the location client. onResume posts the order query, whose success callback fills order,
 * carRealTime and car and then posts GETORDERINFO_SUCCESS. The handler draws the car marker and
 * starts a background Timer whose ticks post REFRESH_REMAIN_TIME back to the handler. Clicks
 * cancel the order, send a search command to the car, dial the service line, or open the car-state
 * upload screen once camera permission is granted.
 */
package com.galvovo.miemie.activity.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.activity.help.ConstantCache;
import com.galvovo.miemie.activity.help.Urls;
import com.galvovo.miemie.activity.pay.DriverChargingActivity;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.bean.CarCommand;
import com.galvovo.miemie.bean.MarkerInfo;
import com.galvovo.miemie.domain.TshareCar;
import com.galvovo.miemie.domain.TshareCarRealtime;
import com.galvovo.miemie.domain.TshareOrder;
import com.galvovo.miemie.util.AppManager;
import com.galvovo.miemie.util.ViewBindUtil;
import com.galvovo.miemie.util.VolleyListenerInterface;
import com.galvovo.miemie.util.VolleyRequestUtil;
import com.galvovo.miemie.view.AlertDialog;
import com.galvovo.miemie.view.EndAddressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 产品预订成功后界面：地图定位、车辆信息（里程、续航）
 */
public class InOrderActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, View.OnClickListener {
    /**
     * Started in startDriver; the listener stops it after the first fix, and onDestroy stops it
     * again.
     */
    protected LocationClient locationClient;
    protected MapStatus mapStatus;
    protected View marker_1;
    protected View marker_2;
    protected View marker_3;
    protected TextView marker_small_text;
    protected TextView marker_middle_text_1;
    protected TextView marker_middle_text_2;
    protected TextView marker_big_text;

    protected BaiduMap map_baiDu;
    private ToggleButton tb_sound, tb_contact;
    private ImageView img_header, img_carheader_small;
    private TextView tv_av_mileage, tv_carNo, tv_startPoint, tv_endPoint, tv_startTime;
    private MapView map_view;
    private Button bt_start;
    private LinearLayout ll_car_search, ll_myservice;
    private String orderId;
    private TshareOrder order;
    private TshareCarRealtime carRealTime;
    private TshareCar car;
    /**
     * Latest fix written by bdLocationListener; the handler reads it for GETLOCATION_SUCCESS.
     */
    private LatLng locationLatlng;
    /**
     * Added on the first fix and moved on later ones, so only one person marker exists.
     */
    private Overlay locOverlay;
    /**
     * Added on the first order load and moved on reloads, so only one car marker exists.
     */
    private Overlay carOverlay;
    /**
     * Matched in onRequestPermissionsResult to recognise the camera request started from bt_start.
     */
    private final static int REQ_CODE_PERMISSION = 0x1111;
    /**
     * Set true by onActivityResult. onResume reloads the order only while it is false, and it is
     * reset to false only inside that branch, so after any activity result every later resume
     * skips the reload.
     */
    private Boolean resultFlg = false;
    //定时器
    private static Timer mTimer;
    //已计时秒数，倒计时共 900 秒
    private int count;
    /**是否停止计时**/
    private boolean isPause;
    /** 判断timer是否为空*/
    private boolean isTimerNull;
    private long timeStamp;
    /**
     * Paired with the static mTimer; startTimer schedules only when both are null, and stopTimer
     * cancels and nulls both.
     */
    private TimerTask mTimerTask = null;

    /**
     * Constant ordinals serve as Message.what codes, and handleMessage maps them back with
     * values()[what]; both sides use ordinal(), so the order of the constants is not significant.
     */
    private enum handler_key {
        GETLOCATION_SUCCESS,
        GETORDERINFO_SUCCESS,
        GETORDERINFO_FAILD,
        REFRESH_REMAIN_TIME
    }

    /**
     * Built in a field initialiser with the no-argument constructor, so it is bound to the Looper
     * of the thread that creates the activity. Volley callbacks, the location listener and the
     * Timer thread all post here instead of touching the views themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A what value outside the enum throws ArrayIndexOutOfBoundsException, which the
                // outer catch logs, so the message is dropped.
                handler_key key = handler_key.values()[msg.what];
                switch (key) {
                    case GETLOCATION_SUCCESS:
                        try {
                            if (locationLatlng != null) {
                                // The cast on the else branch relies on addOverlay having returned
                                // a Marker for the MarkerOptions passed here.
                                if (locOverlay == null) {
                                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ico_person_location);
                                    OverlayOptions option = new MarkerOptions().position(locationLatlng).icon(bitmap);
                                    locOverlay = map_baiDu.addOverlay(option);
                                } else {
                                    ((Marker) locOverlay).setPosition(locationLatlng);
                                }
                            }
                        } catch (Exception ex) {

                        }
                        break;
                    case GETORDERINFO_SUCCESS:
                        // Depends on order, carRealTime and car all having been set in the same
                        // success callback before this message was sent.
                        setOrderView();
                        break;
                    case GETORDERINFO_FAILD:

                        break;
                    case REFRESH_REMAIN_TIME:
                        // 剩余时间：下单后 900 秒
                        int second = 900 - (int) ((System.currentTimeMillis() - order.getTimestamp())/1000);
                        int minute = second / 60;
                        second = second - minute * 60;

                        // Java division truncates toward zero. At 910 s elapsed, second is -10 and
                        // minute is 0; at exactly 900 s both are 0. Either way the timer stops and
                        // the text turns red.
                        if (minute <= 0 && second <= 0) {
                            stopTimer();
                            tv_startTime.setText("00:00:00");
                            tv_startTime.setTextColor(getResources().getColor(R.color.color_red));
                            return;
                        }
                        String str_minute = String.valueOf(minute);
                        String str_second = String.valueOf(second);
                        // Pads to two digits, so 7 becomes "07"; the hour part is always the fixed
                        // "00".
                        if (str_minute.length() < 2) {
                            str_minute = "0"+str_minute;
                        }
                        if (str_second.length() < 2) {
                            str_second = "0"+str_second;
                        }
                        // Resets the colour, because the expiry branch may have turned the text
                        // red before a reload restarted the countdown.
                        tv_startTime.setTextColor(Color.BLACK);
                        tv_startTime.setText("00:" + str_minute + ":" + str_second);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Fills the order text fields, computes the first countdown text with the same formula as
     * REFRESH_REMAIN_TIME but without its expiry check, places or moves the car marker, and then
     * starts the timer, whose first tick one second later applies the expiry rule.
     */
    private void setOrderView() {
        tv_startPoint.setText(order.getStartPointName());
        tv_endPoint.setText(order.getEndPointName());
        tv_carNo.setText(car.getCarPlateNumber());
        tv_av_mileage.setText(carRealTime.getAvailable() + "公里");
        int second = 900 - (int) ((System.currentTimeMillis() - order.getTimestamp())/1000);
        int minute = second / 60;
        second = second - minute * 60;

        String str_minute = String.valueOf(minute);
        String str_second = String.valueOf(second);
        if (str_minute.length() < 2) {
            str_minute = "0"+str_minute;
        }
        if (str_second.length() < 2) {
            str_second = "0"+str_second;
        }

        tv_startTime.setText("00:" + str_minute + ":" + str_second);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.return_maker_bg_unselected);
        // The location list holds longitude at index 0 and latitude at index 1; LatLng takes
        // latitude first, so the indexes are swapped here.
        LatLng carLocation = new LatLng(carRealTime.getLocation().get(1), carRealTime.getLocation().get(0));
        OverlayOptions option = new MarkerOptions().position(carLocation).icon(bitmap);
        if (carOverlay == null) {
            carOverlay = map_baiDu.addOverlay(option);
        } else {
            ((Marker) carOverlay).setPosition(carLocation);
        }
        // Runs on every order reload; startTimer only schedules when no timer or task exists, so
        // repeated calls do not stack ticks.
        startTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up views in it.
        setContentView(R.layout.activity_inorder);
        setTitle(getString(R.string.title_order_waitting));
        setNavBtn(R.mipmap.iv_back, "", 0, getString(R.string.order_cancel));
        setRightTextColor(getResources().getColor(R.color.text_white));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the MapView, as the Baidu map requires.
        map_view.onResume();
        if (!resultFlg) {
            resultFlg = false;
            getOrderInfo();
        }
    }

    /**
     * Posts uid and orderId. On errorCode 0 it parses the three objects under "data" and signals
     * the handler. Any other code, a parse exception or a network error leaves the fields
     * unchanged and sends no message; these cases are only logged.
     */
    private void getOrderInfo() {
        String urlPath = Urls.QUERY_ORDERINFO;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", LocationApplication.uid);
        params.put("orderId", orderId);
        VolleyRequestUtil.RequestPost(InOrderActivity.this, "https://203.0.113.10/app/rest/api" + urlPath, "", params, new VolleyListenerInterface(this) {

            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {
                        // The pattern applies to Date fields inside the parsed beans.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        order = gson.fromJson(result.getJSONObject("data").get("tshareOrder").toString(), TshareOrder.class);
                        carRealTime = gson.fromJson(result.getJSONObject("data").get("tshareCarRealtime").toString(), TshareCarRealtime.class);
                        car = gson.fromJson(result.getJSONObject("data").get("tshareCar").toString(), TshareCar.class);
                        // The views are updated through the handler instead of directly inside
                        // this callback.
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
    protected void HandleTitleBarEvent(TitleBar component, final View v) {
        AlertDialog dialog;
        switch (component) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                dialog = new AlertDialog(this).builder()
                        .setTitle("提示")
                        .setMsg("您确定要取消此行程吗？")
                        .setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelOrder();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                dialog.show();
                break;
            default:
                finish();
                break;
        }
    }

    private void initView() {
        // map_view, bt_start and the text views are not assigned anywhere else in this class, so
        // this call has to fill them before setMap and setOnClickListener use them.
        ViewBindUtil.bindViews(this, this.getWindow().getDecorView());
        setMap();
        // Read after setMap, which is fine because only the later network calls use orderId.
        orderId = getIntent().getStringExtra("orderId");
        //注册监听
        bt_start.setOnClickListener(this);
        tb_contact = findViewById(R.id.tb_contact);
        tb_sound = findViewById(R.id.tb_sound);
        tb_sound.setOnClickListener(this);
        tb_contact.setOnClickListener(this);
    }


    private void setMap() {
        // Child indexes shift after the first removal, so the second call removes the child that
        // was originally at index 3, not index 2.
        map_view.removeViewAt(1);
        map_view.removeViewAt(2);
        map_view.showScaleControl(false);
        map_view.showZoomControls(false);

        // Starts centred on ConstantCache.latLng at zoom 18; the first location fix pans the
        // camera to the user.
        mapStatus = new MapStatus.Builder().target(ConstantCache.latLng).zoom(18.0f).build();
        map_baiDu = map_view.getMap();
        //改变地图状态 移动中心位
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        map_baiDu.animateMapStatus(mapStatusUpdate);
        map_baiDu.setOnMarkerClickListener(this);

        // Only the small marker view is inflated here. marker_2, marker_3 and their text views are
        // set only in setMarkerBG, so getBitmap cases 1 and 2 need that call first.
        marker_1 = LayoutInflater.from(this).inflate(R.layout.layout_map_icon_small, null);
        marker_small_text = marker_1.findViewById(R.id.icon_text);
        // addMarker clears every overlay; it runs before any overlay exists.
        addMarker(ConstantCache.latLng);
        startDriver();
    }

    /**
     * Requests bd09ll fixes every 1000 ms with GPS enabled. The listener stops the client after
     * its first fix, so each start yields a single update.
     */
    private void startDriver() {
        map_baiDu.setMyLocationEnabled(true);
        locationClient = new LocationClient(this);//实例化LocationClient类
        locationClient.registerLocationListener(bdLocationListener); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//是否打开gps进行定位
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        option.setAddrType("all");//可选，设置是否需要地址信息，默认不需要
        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
        locationClient.setLocOption(option);            //设置定位参数
        locationClient.start();      //开启定位
    }

    /**百度监听*/
    protected BDLocationListener bdLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null && map_baiDu != null) {
                MyLocationData locationData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100)
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude())
                        .satellitesNum(bdLocation.getSatelliteNumber())
                        .build();
                map_baiDu.setMyLocationData(locationData);
                locationLatlng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(locationLatlng);
                map_baiDu.animateMapStatus(mapStatusUpdate);
                handler.sendEmptyMessage(handler_key.GETLOCATION_SUCCESS.ordinal());
                locationClient.stop();

            }
        }
    };


    /**
     * 根据不同的缩放等级获取不同的背景的icon
     */
    private BitmapDescriptor getBitmap(int zoom, String... value) {
        BitmapDescriptor bitmap = null;
        switch (zoom) {
            //缩放等级太远
            case 1:
                marker_big_text.setText(value[0]);
                //标记背景
                bitmap = BitmapDescriptorFactory.fromView(marker_3);
                break;
            //缩放等级靠中
            case 2:
                marker_middle_text_1.setText(value[0]);
                marker_middle_text_2.setText(value[1] + "");
                //标记背景
                bitmap = BitmapDescriptorFactory.fromView(marker_2);
                break;
            //缩放等级靠近
            case 3:
                marker_small_text.setText(value[0] + "");
                bitmap = BitmapDescriptorFactory.fromView(marker_1);
                break;
            default:
                break;
        }
        return bitmap;
    }

    /**
     * Always 3, which selects the small marker layout in getBitmap.
     */
    public int getZoomLevel() {
        return 3;
    }

    /**
     * 设置marker上的背景和展示文字
     */
    private void setMarkerBG() {
        //获取不同缩放等级的标记背景
        marker_1 = LayoutInflater.from(this).inflate(R.layout.layout_map_icon_small, null);
        marker_2 = LayoutInflater.from(this).inflate(R.layout.layout_map_icon_middle, null);
        marker_3 = LayoutInflater.from(this).inflate(R.layout.layout_map_icon_big, null);

        //获取标记上的文字id
        marker_small_text = marker_1.findViewById(R.id.icon_text);
        marker_middle_text_1 = marker_2.findViewById(R.id.icon_middle_1);
        marker_middle_text_2 = marker_2.findViewById(R.id.icon_middle_2);
        marker_big_text = marker_3.findViewById(R.id.icon_text_big);
    }

    /**
     * Removes every overlay from the map; the latLng argument is not read.
     */
    private void addMarker(LatLng latLng) {
        map_baiDu.clear();
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle extraInfo = marker.getExtraInfo();
        // 车辆和定位标记不带地址信息
        if (extraInfo == null || extraInfo.get("info") == null) {
            return false;
        }
        final MarkerInfo info = (MarkerInfo) extraInfo.get("info");
        new EndAddressDialog(this)
                .setAddress(info.getAddress())
                .setCancel(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setOk(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(InOrderActivity.this, MainActivity.class);
                        intent.putExtra("endStroe", info);
                        InOrderActivity.this.setResult(101, intent);
                        InOrderActivity.this.finish();
                        AppManager.getAppManager().finishOtherActivity();
                    }
                }).show();
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent m_intent = new Intent();
        switch (v.getId()) {
            case R.id.tb_sound:
                searchCar("1");
                break;
            case R.id.tb_contact:
                m_intent.setAction("android.intent.action.CALL");
                m_intent.setData(Uri.parse("tel:" + getResources().getString(R.string.service_tel_no)));
                startActivity(m_intent);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.bt_start:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The request is answered asynchronously in onRequestPermissionsResult, which
                    // opens the same screen on a grant.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CODE_PERMISSION);
                } else {
                    Intent carStateIntent = new Intent(this, CarStateUploadActivity.class);
                    carStateIntent.putExtra("orderId", orderId);
                    carStateIntent.putExtra("status", 1);
                    AppManager.getAppManager().addActivity(this);
                    startActivity(carStateIntent);
                }
                break;
        }
    }

    //调用startCaptureActivityForResult()启动扫码Activity
    private void startCaptureActivityForResult() {
        new IntentIntegrator(this).setOrientationLocked(true).setPrompt("请扫描车身二维码").setCameraId(0).setBeepEnabled(false).initiateScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQ_CODE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent carStateIntent = new Intent(this, CarStateUploadActivity.class);
                    carStateIntent.putExtra("orderId", orderId);
                    carStateIntent.putExtra("status", 1);
                    startActivity(carStateIntent);
                    AppManager.getAppManager().addActivity(this);
                } else {
                    Toast.makeText(this, "You must agree the camera permission request before you use the code scan function", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultFlg = true;
        //获取解析结果
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan was cancelled.
            if (result.getContents() == null) {
                Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "扫码成功", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //启动车辆控制
    private void getCarControl(String qrcode) {
        String urlPath = Urls.GET_CARCONTROL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", LocationApplication.uid);
        params.put("orderId", orderId);
        params.put("qrCode", qrcode);
        VolleyRequestUtil.RequestPost(InOrderActivity.this, "https://203.0.113.10/app/rest/api" + urlPath, "", params, new VolleyListenerInterface(this) {

            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    if (result.getInt("errorCode") == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("orderId", orderId);
                        intent.setClass(InOrderActivity.this, DriverChargingActivity.class);
                        startActivity(intent);
                        AppManager.getAppManager().addActivity(InOrderActivity.this);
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
    protected void onPause() {
        stopTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        locationClient.stop();
        map_view.onDestroy();
        super.onDestroy();
    }


    //倒数时间
    private void refreshRemainTime() {
        if (count <= 900) {
            handler.sendEmptyMessage(InOrderActivity.handler_key.REFRESH_REMAIN_TIME.ordinal());
        }
    }

    /**
     * isTimerNull is true only when neither the timer nor the task exists, and only then is the
     * task scheduled, first after 1 s and then every 1 s. mTimer is static, so the timer is shared
     * by every instance of this activity.
     */
    private void startTimer() {
        try {
            if(mTimer == null && mTimerTask == null){
                isTimerNull = true;
            }else{
                isTimerNull = false;
            }
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {

                        Log.i("startTimer", "count: " + String.valueOf(count));
                        refreshRemainTime();
                        // After posting, the task sleeps 1 s and keeps sleeping while isPause is
                        // true before it increments count.
                        do {
                            try {
                                Log.i("startTimer", "sleep(1000)...");
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (isPause);
                        count++;

                    }
                };
            }

            if (isTimerNull) {
                if (mTimer != null && mTimerTask != null)
                    mTimer.schedule(mTimerTask, 1000, 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both objects are nulled because a cancelled java.util.Timer rejects new tasks with
     * IllegalStateException, so the next startTimer has to build fresh ones.
     */
    private void stopTimer() {
        try {
            if(mTimer != null) {
                mTimer.purge();
                mTimer.cancel();
                mTimer = null;
            }
            if(mTimerTask != null){
                mTimerTask.cancel();
                mTimerTask = null;
            }
            count = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until an order load has set car. It sends the command as the JSON text of a
     * one-element list and shows the server's message as a toast.
     */
    private void searchCar(String value){
        if (car == null) return;
        List<CarCommand> commands = new ArrayList<CarCommand>();
        String urlPath = Urls.CAR_CONTROL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", LocationApplication.uid);
        params.put("carId", car.getId());
        CarCommand command = new CarCommand();
        command.setCommond("search");
        command.setValue(value);
        commands.add(command);
        Gson gson = new Gson();
        params.put("commonds", gson.toJson(commands));
        VolleyRequestUtil.RequestPost(InOrderActivity.this, "https://203.0.113.10/app/rest/api" + urlPath, "", params, new VolleyListenerInterface(this) {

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
     * Sends empty cancel reasons. Any successful HTTP response finishes the screen whatever its
     * errorCode; a network error only logs, and the screen stays open.
     */
    private void cancelOrder(){
        String urlPath = Urls.CANCEL_RECORD;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", LocationApplication.uid);
        params.put("orderId", orderId);
        params.put("calReason", "");
        params.put("calReasonNote", "");
        VolleyRequestUtil.RequestPost(InOrderActivity.this, "https://203.0.113.10/app/rest/api" + urlPath, "", params, new VolleyListenerInterface(InOrderActivity.this) {

            @Override
            public void onMySuccess(JSONObject result) {
                Log.d("onResponse", result.toString());
                try {
                    ShowToast(result.get("message").toString());
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Placed outside the try, so the screen closes even when the response has no
                // "message".
                finish();
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.e("onErrorResponse", error.toString());
            }
        });
    }

}
