/*
 * Runs as an Android service that drives the trace client and turns its results into pushed
 * positions and map overlays. Broadcasts on AppConstant.SERVICE_RECEIVER reach EventReceiver,
 * which can start tracing, start the polling RefreshThread, query a finished order's history track
 * or stop tracing. It then forwards most messages to AppConstant.MAIN_RECEIVER after two seconds.
 * The refresh thread polls the client every gatherInterval seconds, and the results pass through
 * showRealtimeTrack, which sends a LocationMsg via PushClient. History results are parsed with
 * Gson, and the map is drawn only while the static traceType is 1; driverId, orderId, traceType
 * and the markers are static and shared by all callbacks.
 */
package com.galvovo.miemie.travel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.OnTrackListener;
import com.baidu.trace.TraceLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovo.miemie.R;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.travel.Util.DateUtils;
import com.galvovo.miemie.travel.config.AppConstant;
import com.galvovo.miemie.travel.module.HistoryTrackData;
import com.galvovo.miemie.travel.netty.PushClient;
import com.galvovo.miemie.travel.netty.module.LocationMsg;
import com.galvovo.miemie.travel.netty.module.MsgType;
import com.galvovo.miemie.travel.netty.module.OrderEndMsg;
import com.galvovo.miemie.travel.netty.module.UserTrackMsg;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackService extends Service {
    private EventReceiver receiver;
    private LocationApplication trackApp = null;
    protected OnStartTraceListener startTraceListener = null;
    protected OnStopTraceListener stopTraceListener = null;
    private OnEntityListener entityListener = null;
    private static PolylineOptions polyline = null;
    private static List<LatLng> pointList = new ArrayList<LatLng>();
    protected static MapStatusUpdate msUpdate = null;
    private static BitmapDescriptor bmStart;
    private static BitmapDescriptor bmEnd;
    private OnTrackListener trackListener = null;
    private TrackUploadHandler mHandler = null;
    protected static  boolean isInUploadFragment  = true;
    /**
     * Set once trackReceiver is registered on the application context; it stops a second
     * registration in onStartTrace and lets onDestroy unregister only what was registered.
     */
    private boolean isRegister  = false;
    protected static PowerManager pm = null;
    /**
     * Created lazily by onStartTrace as a partial wake lock, and held statically so every service
     * instance shares one.
     */
    public static PowerManager.WakeLock wakeLock =null;
    private static MarkerOptions startMarker = null;
    private static MarkerOptions endMarker = null;
    private static MarkerOptions markerOptions = null;
    /**
     * Updated by TrackUploadHandler from the start and stop callback codes; RefreshThread reads it
     * to pick between queryEntityList and queryRealtimeLoc.
     */
    private   boolean isTraceStarted = false;
    /**
     * In seconds; it goes to the client with packInterval and also sets the RefreshThread sleep,
     * so 5 gives a poll every 5000 ms.
     */
    private    int gatherInterval = 5;
    /**
     * Also used by queryEntityList to set activeTime to the current epoch second minus this value.
     */
    private     int packInterval = 15;
    protected   RefreshThread refreshThread = null;
    private  TrackReceiver trackReceiver = new TrackReceiver();
    private Intent serviceIntent =null;
    /**
     * Used as the entity name in history queries and as the connect user of each pushed
     * LocationMsg; it is not assigned in this class.
     */
    public static String driverId;
    public static String orderId;
    private boolean isStarted=false;
    /**
     * Only a value of 1 enables the history query on ORDER_END, map drawing in addMarker, and the
     * suppression of forwarding; ORDER_RECIVE, ORDER_START and USER_TRACK reset it to 0.
     */
    public static int traceType=0;
    @Override
    public void onCreate() {
        System.out.println("TrackService onCreate");
        trackApp = LocationApplication.getInstance();
        receiver = new EventReceiver();
        IntentFilter filter = new IntentFilter(AppConstant.SERVICE_RECEIVER);
        registerReceiver(receiver,filter);
        // Must run before setOnTrackListener below, or a null trackListener would be handed to the
        // client. mHandler is assigned later, but the listeners that post to it only fire after a
        // broadcast has started or stopped a trace.
        initListener();
        setInterval();
        trackApp.getClient().setOnTrackListener(trackListener);
        setRequestType();
        mHandler = new  TrackUploadHandler(this);
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        stopTrace();
        if (isRegister) {
            LocationApplication.getInstance().getContext().unregisterReceiver(trackReceiver);
            isRegister = false;
        }

    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Creates each listener only when it is still null, so a repeated call keeps the existing
     * instances.
     */
    private void initListener(){
        if (null == startTraceListener) {
            initOnStartTraceListener();
        }
        if (null == stopTraceListener){
            initOnStopTraceListener();
        }

        if(null == entityListener){
            initOnEntityListener();
        }

        if (null == trackListener){
            initOnTrackListener();
        }
    }
    private void initOnTrackListener() {
        trackListener = new OnTrackListener() {

            @Override
            public void onRequestFailedCallback(String message) {

            }

            @Override
            public void onQueryHistoryTrackCallback(String message) {
                super.onQueryHistoryTrackCallback(message);
                // The history JSON goes on to showHistoryTrack, which only draws when the response
                // status is 0.
                showHistoryTrack(message);
            }

            @Override
            public Map<String, String> onTrackAttrCallback() {
                Map<String, String> trackAttrs = new HashMap<>();
                trackAttrs.put("orderId", "1234");
                return trackAttrs;
            }
            @Override
            public void onQueryDistanceCallback(String message) {
                JSONObject dataJson = null;
                try {
                    dataJson = new JSONObject(message);
                    if (dataJson == null)
                        return;
                    if (dataJson.has("status") && dataJson.getInt("status") == 0) {
                        double distance = dataJson.getDouble("distance");
                        DecimalFormat df = new DecimalFormat("#.0");
                        trackApp.getmHandler().obtainMessage(0, "里程 : "
                                + df.format(distance) + "米").sendToTarget();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is posted to the application handler unparsed.
                    trackApp.getmHandler().obtainMessage(0, "queryDistance回调消息 : " + message).sendToTarget();
                }
            }
        };
    }
    private void initOnStartTraceListener() {

        startTraceListener = new OnStartTraceListener() {
            @Override
            public void onTraceCallback(int errorNo, String message) {
                // errorNo is used as Message.what, so TrackUploadHandler can map start result
                // codes to isTraceStarted.
                mHandler.obtainMessage(errorNo, "开启轨迹服务回调接口消息 [消息编码 : "
                        + errorNo + "，消息内容 : " + message + "]").sendToTarget();

            }
            @Override
            public void onTracePushCallback(byte messageType, String message) {
                // Push types 3 and 4 are parsed as fence events with monitored_person, action,
                // time and fence_id; an action of 1 yields the first tag and any other value
                // yields the second.
                if (0x03 == messageType || 0x04 == messageType) {
                    try {
                        JSONObject dataJson = new JSONObject(message);
                        if (dataJson != null) {
                            String mPerson = dataJson.getString("monitored_person");
                            int action = dataJson.getInt("action");
                            String actionTag = "进入";
                            if (1 == action) {
                                actionTag = "进入";
                            } else {
                                actionTag = "离开";
                            }
                            int time = dataJson.getInt("time");
                            String date = DateUtils.getDate(time);
                            long fenceId = dataJson.getLong("fence_id");

                            mHandler.obtainMessage(-1, "监控对象[" + mPerson + "]于" + date
                                    + " [" + actionTag + "][" + fenceId + "号]围栏").sendToTarget();
                        }
                    } catch (JSONException e) {
                        // If the fence JSON lacks a field or fails to parse, the raw type and
                        // message are posted instead.
                        mHandler.obtainMessage(-1, "轨迹服务推送接口消息 [消息类型 : " + messageType
                                + "，消息内容 : " + message + "]").sendToTarget();
                    }
                } else {
                    // A what of -1 matches no case in TrackUploadHandler, so these posts never
                    // change isTraceStarted.
                    mHandler.obtainMessage(-1, "轨迹服务推送接口消息 [消息类型 : " + messageType
                            + "，消息内容 : " + message + "]").sendToTarget();
                }
            }
        };
    }

    private void initOnStopTraceListener() {
        stopTraceListener = new OnStopTraceListener() {
            @Override
            public void onStopTraceSuccess() {
                // A what of 1 makes TrackUploadHandler clear isTraceStarted; polling then stops
                // and the client is destroyed, so a later start depends on the client that the
                // application hands out.
                mHandler.obtainMessage(1, "停止轨迹服务成功").sendToTarget();
                startRefreshThread(false);
               trackApp.getClient().onDestroy();

            }

            @Override
            public void onStopTraceFailed(int errorNo, String message) {
                mHandler.obtainMessage(-1, "停止轨迹服务接口消息 [错误编码 : "
                        + errorNo + "，消息内容 : " + message + "]").sendToTarget();
                // Failure also stops polling but leaves the client alive.
                startRefreshThread(false);
            }
        };
    }
    private void initOnEntityListener() {
        entityListener = new OnEntityListener() {
            @Override
            public void onRequestFailedCallback(String message) {
                trackApp.getmHandler()
                        .obtainMessage(0, "entity请求失败回调接口消息 : " + message)
                        .sendToTarget();
            }

            @Override
            public void onAddEntityCallback(String message) {
                trackApp.getmHandler().obtainMessage(0, "添加entity回调接口消息 : "
                        + message).sendToTarget();
            }

            @Override
            public void onQueryEntityListCallback(String message) {
                // Only the first entity of a status-0 response with size greater than 0 fills the
                // location. Otherwise the location stays as constructed and is still passed on,
                // and showRealtimeTrack reports it as having no track point if its coordinates are
                // zero.
                JSONObject dataJson = null;
                TraceLocation location = new TraceLocation();
                try {
                    dataJson = new JSONObject(message);
                    if (dataJson == null)
                        return;
                    if (dataJson.has("status") && dataJson.getInt("status") == 0) {
                        if (dataJson.has("size")) {
                            int total = dataJson.getInt("size");
                            if (total > 0) {
                                JSONObject entity = dataJson.getJSONArray("entities").getJSONObject(0);
                                // The location array holds longitude at index 0 and latitude at
                                // index 1.
                                JSONArray location1 = entity.getJSONObject("realtime_point").getJSONArray("location");
                                double longitude = location1.getDouble(0);
                                location.setLongitude(longitude);
                                double latitude = location1.getDouble(1);
                                location.setLatitude(latitude);

                            }
                        }
                    }
                } catch (JSONException e) {
                    trackApp.getmHandler().obtainMessage(0, "解析entityList回调消息失败").sendToTarget();
                    return;
                }

                showRealtimeTrack(location);
            }

            @Override
            public void onReceiveLocation(TraceLocation location) {
                // Real-time location results take the same path as entity-list results.
                showRealtimeTrack(location);
            }
        };
    }
    protected void showRealtimeTrack(TraceLocation location) {
        // Ignores every result unless a refresh thread exists and is still flagged to refresh, so
        // results arriving after startRefreshThread(false) are dropped.
        if (null == refreshThread || !refreshThread.refresh) {
            return;
        }

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Treats a point within 0.000001 degrees of (0, 0) on both axes as no data.
        if (Math.abs(latitude - 0.0) < 0.000001
                && Math.abs(longitude - 0.0) < 0.000001) {
            mHandler.obtainMessage(-1, "当前查询无轨迹点").sendToTarget();
        } else {
            LatLng currentLatLng = new LatLng(latitude, longitude);
            // Coordinate type 1 is converted from GPS coordinates with CoordinateConverter before
            // sending; other types are sent unchanged.
            if (1 == location.getCoordType()) {
                LatLng sourceLatLng = currentLatLng;
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(sourceLatLng);
                currentLatLng = converter.convert();
            }
            LocationMsg lmsg = new LocationMsg();
            lmsg.setLatitude(currentLatLng.latitude);
            lmsg.setLongitude(currentLatLng.longitude);
            // The timestamp is the send time in epoch milliseconds, not the time of the fix.
            lmsg.setTimestamp(new Date().getTime());
            lmsg.setDirection(location.getDirection());
            lmsg.setSpeed(location.getSpeed());
            lmsg.setConnectUser(driverId);
            lmsg.setOrderId(orderId);
            System.out.println("locationSend LocationMsg ====== "+new Gson().toJson(lmsg));
            PushClient.locationSend(lmsg);
        }
    }

    private  void showHistoryTrack(String historyTrack) {
        // An empty or non-matching response yields null or a non-zero status, and then nothing is
        // drawn; a null point list is treated as empty.
        HistoryTrackData historyTrackData = new Gson().fromJson(historyTrack, HistoryTrackData.class);
        List<LatLng> latLngList = new ArrayList<LatLng>();
        if (historyTrackData != null && historyTrackData.getStatus() == 0) {
            if (null != historyTrackData.getListPoints()) {
                latLngList.addAll(historyTrackData.getListPoints());
            }

            drawHistoryTrack(latLngList, historyTrackData.distance);
        }
    }


    private void drawHistoryTrack(List<LatLng> points,double distance) {
        // The distance is truncated to an int, so anything under 1 metre, such as 0.9, counts as
        // zero and broadcasts an empty UserTrackMsg of type USER_TRACK to
        // AppConstant.MAIN_RECEIVER instead of drawing.
        if ((int)distance == 0){
            Intent intent = new Intent(AppConstant.MAIN_RECEIVER);
            Bundle bundle = new Bundle();
            bundle.putSerializable("type",MsgType.USER_TRACK);
            intent.putExtras(bundle);
            String msg = new Gson().toJson(new UserTrackMsg());
            intent.putExtra("baseMsg",msg);
            LocationApplication.getInstance().getContext().sendBroadcast(intent);

        }else {
            if (points.size() == 1){
                // A single point is duplicated so that it reaches the size > 1 branch and is drawn
                // as a degenerate line.
                points.add(points.get(0));
            }
            if (null == points || points.size() == 0) {
                trackApp.getmHandler().obtainMessage(0,
                        "当前查询无轨迹点").sendToTarget();
                // With no points, the shared markers and polyline are cleared so that a later
                // addMarker adds nothing.
                resetMarker();
            } else if (points.size() > 1) {
                // Clears the whole map first. The camera bounds include only the first and last
                // points, so intermediate points are not used to size the view.
                trackApp.getmBaiduMap().clear();
                LatLng llC = points.get(0);
                LatLng llD = points.get(points.size() - 1);
                LatLngBounds bounds = new LatLngBounds.Builder().include(llC).include(llD).build();
                msUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);
                bmStart = BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
                bmEnd = BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
                // 添加起点图标
                startMarker = new MarkerOptions()
                        .position(points.get(points.size() - 1)).icon(bmStart)
                        .zIndex(9).draggable(true);
                // 添加终点图标
                endMarker = new MarkerOptions().position(points.get(0))
                        .icon(bmEnd).zIndex(9).draggable(true);
                // 添加路线（轨迹）
                polyline = new PolylineOptions().width(10)
                        .color(Color.RED).points(points);

                //显示小车的位置
                markerOptions =new MarkerOptions();
                markerOptions.flat(true);
                markerOptions.anchor(0.5f,0.5f);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding));
                // Positioned at the last point, with a centred anchor and flat to the map.
                markerOptions.position(points.get(points.size() - 1));
                addMarker();
                trackApp.getmHandler().obtainMessage(0,
                        "当前轨迹里程为 : " + (int)distance + "米").sendToTarget();
            }

        }
    }

    /**
     * Every overlay is added only when traceType is 1; the camera animates to the stored bounds
     * over 2000 ms.
     */
    protected void addMarker() {
        // 路线覆盖物
        if (null != msUpdate && traceType == 1) {
            trackApp.getmBaiduMap().animateMapStatus(msUpdate, 2000);
        }
        if (null != startMarker && traceType == 1) {
            trackApp.getmBaiduMap().addOverlay(startMarker);
        }
        if (null != endMarker && traceType == 1) {
            trackApp.getmBaiduMap().addOverlay(endMarker);
        }
        if (null != polyline && traceType == 1) {
            trackApp.getmBaiduMap().addOverlay(polyline);
        }
    }
    private void resetMarker() {
        startMarker = null;
        endMarker = null;
        polyline = null;
    }
    /**
     * Marks the trace as started and starts it. Only on the first call while isRegister is false
     * does it create the PowerManager and wake lock if they are missing, then register
     * trackReceiver for screen on, screen off and GPS status actions; onDestroy undoes the
     * registration.
     */
    private  void onStartTrace(){
        Toast.makeText(LocationApplication.getInstance().getContext(), "正在开启轨迹服务，请稍候",
                Toast.LENGTH_LONG).show();
        isStarted = true;
        startTrace();
        if (!isRegister) {
            if (null == pm) {
                pm = (PowerManager) LocationApplication.getInstance().getContext().getSystemService(Context.POWER_SERVICE);

            }
            if (null == wakeLock) {
                wakeLock = pm.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "track upload");

            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction("com.baidu.trace.action.GPS_STATUS");
            LocationApplication.getInstance().getContext().registerReceiver(trackReceiver, filter);

            isRegister = true;
        }
    }

    private void startTrace(){
        // The trace is requested first. The MonitorService flags are set before it starts, so a
        // second call while it is running does not start it again.
        trackApp.getClient().startTrace(trackApp.getTrace(),startTraceListener);
        if (!MonitorService.isRunning) {
            MonitorService.isCheck = true;
            MonitorService.isRunning = true;
            startMonitorService();

        }
    }

    private  void stopTrace(){
        // Clears the MonitorService flags so the next startTrace starts it again; stopService runs
        // only if this instance started it and kept serviceIntent.
        MonitorService.isCheck = false;
        MonitorService.isRunning = false;
        trackApp.getClient().stopTrace(trackApp.getTrace(),stopTraceListener);
        if (serviceIntent != null){
            LocationApplication.getInstance().getContext().stopService(serviceIntent);
        }

    }

    /**
     * Keeps the intent in serviceIntent so that stopTrace can stop the same service later.
     */
    public void startMonitorService() {
        Context context = LocationApplication.getInstance().getContext();
        serviceIntent = new Intent(context,MonitorService.class);
        LocationApplication.getInstance().getContext().startService(serviceIntent);
    }

    /**
     * true creates a thread if none exists and starts it unless it is already alive, which avoids
     * starting one Thread twice. false clears the flag and drops the reference, so the old thread
     * exits after its current sleep and the next true builds a fresh thread.
     */
    protected   void startRefreshThread(boolean isStart) {
        // 开启刷新线程
        if (null == refreshThread) {
            refreshThread = new RefreshThread();
        }
        refreshThread.refresh = isStart;
        if (isStart) {
            if (!refreshThread.isAlive()) {
                refreshThread.start();
            }
        } else {
            refreshThread = null;
        }
    }
    private  void setInterval(){
        trackApp.getClient().setInterval(gatherInterval, packInterval);
    }

    /**
     * Passes protocol type 0 to the client.
     */
    protected   void setRequestType() {
        int type = 0;
        trackApp.getClient().setProtocolType(type);
    }
    private  void queryEntityList(){
        String entityName = trackApp.getEntityName();

        String columnKey = "";
        int returnType = 0;
        // activeTime is in epoch seconds; for example, at 1000000 s with packInterval 15 it is
        // 999985. The query asks for page 1 with up to 10 entities.
        int activeTime = (int) (System.currentTimeMillis() / 1000 - packInterval);
        int pageSize = 10;
        int pageIndex = 1;
        trackApp.getClient().queryEntityList(trackApp.getServiceId(), entityName, columnKey, returnType,
                activeTime, pageSize, pageIndex, entityListener);
    }

    /**
     * Results come back through entityListener.
     */
    private void queryRealtimeLoc() {
        trackApp.getClient().queryRealtimeLoc(trackApp.getServiceId(), entityListener);
    }

    /**
     * A startTime or endTime of 0 defaults to a 12-hour window ending now: at 100000 s, startTime
     * becomes 100000 - 43200 = 56800 and endTime becomes 100000. Only page 1 is requested, with up
     * to 1000 points, for the entity driverId.
     */
    private void queryHistoryTrack(int isProcessed, String processOption, int startTime, int endTime) {
        String entityName = driverId;
        int simpleReturn = 0;
        if (startTime == 0){
             startTime = (int) (System.currentTimeMillis()/1000 -12*3600);
        }
        if (endTime == 0){
            endTime = (int) (System.currentTimeMillis() / 1000);
        }
        int pageSize = 1000;
        int pageIndex = 1;
        trackApp.getClient().queryHistoryTrack(trackApp.getServiceId(), entityName, simpleReturn, isProcessed,
                processOption, startTime, endTime, pageSize, pageIndex, trackListener);
    }

    /**
     * Holds the service weakly so that pending messages do not keep it alive. Codes 0, 10006,
     * 10008 and 10009 set isTraceStarted, codes 1 and 10004 clear it, and all other codes are
     * ignored.
     */
    static  class TrackUploadHandler extends Handler {

        WeakReference<TrackService> trackUpload;
        TrackUploadHandler(TrackService trackService) {
            trackUpload = new WeakReference<>(trackService);
        }

        @Override
        public void handleMessage(Message msg) {
             TrackService upload=trackUpload.get();
            switch (msg.what) {
                case 0:
                case 10006:
                case 10008:
                case 10009:
                    upload.isTraceStarted = true;
                    break;

                case 1:
                case 10004:
                    upload.isTraceStarted = false;
                    break;
            }
        }

    }

    /**
     * Registered in onCreate for AppConstant.SERVICE_RECEIVER; it expects a MsgType under the
     * "type" extra and JSON under "baseMsg".
     */
    class EventReceiver extends BroadcastReceiver{
        private static final String TAG = "EventReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            MsgType type = (MsgType) bundle.get("type");
            String msg = intent.getStringExtra("baseMsg");
            switch (type){
                // Starts polling only; no trace is started.
                case ORDER_RECIVE:
                    traceType = 0;
                    startRefreshThread(true);
                    break;
                case ORDER_START:
                    traceType = 0;
                    onStartTrace();
                    break;
                case ORDER_END:
                    // When traceType is 1, the order's start and end times are converted from
                    // milliseconds to seconds (1500000000000 becomes 1500000000) for a denoised,
                    // vacuated, map-matched history query. Otherwise the order leaves
                    // runningOrders and tracing stops once none remain.
                    OrderEndMsg orderEndMsg = new Gson().fromJson(msg,new TypeToken<OrderEndMsg>(){}.getType());
                    if (traceType == 1){
                        int startTime = (int) (orderEndMsg.getStartTime() / 1000);
                        int endTime = (int) (orderEndMsg.getTime() / 1000);
                        queryHistoryTrack(1,"need_denoise=1,need_vacuate=1,need_mapmatch=1",startTime,endTime);
                    }else {
                        if (LocationApplication.runningOrders.contains(orderEndMsg.getOrderId()))
                            LocationApplication.runningOrders.remove(orderEndMsg.getOrderId());
                        if (LocationApplication.runningOrders.size() == 0){

                            stopTrace();
                        }
                    }
                    break;
                case USER_TRACK:
                    traceType = 0;
                    // Polling always starts, but tracing starts only when the order_status extra,
                    // which defaults to WAIT_DRIVER, is greater than WAIT_DRIVER.
                    int order_status = intent.getIntExtra("order_status",AppConstant.WAIT_DRIVER);
                    startRefreshThread(true);
                    if (order_status > AppConstant.WAIT_DRIVER)
                        onStartTrace();
                    UserTrackMsg userTrackMsg = new Gson().fromJson(msg,new TypeToken<UserTrackMsg>(){}.getType());
                    int startTime = 0;
                    int endTime = 0;
                    if(userTrackMsg.getStartTime() != null && userTrackMsg.getTime() != null){
                        startTime = (int) (userTrackMsg.getStartTime() / 1000);
                        endTime =(int) (userTrackMsg.getTime() / 1000);
                    }
                    break;
                case DISCONNECT:
                    // Restarts the push client only if LocationApplication.isClientStart is set.
                    if (LocationApplication.isClientStart)
                        PushClient.start();
                    break;
                case ORDER_PR_MISS:
                    Toast.makeText(LocationApplication.getInstance().getContext(),"预约失败", Toast.LENGTH_SHORT).show();
                    break;
                case ORDER:
                    break;
            }
            // Runs after the switch, so the traceType values set above are the ones tested here.
            // ORDER and USER_TRACK are never forwarded, and nothing is forwarded while traceType
            // is 1. Otherwise the original extras are re-sent to AppConstant.MAIN_RECEIVER after
            // 2000 ms through a Handler on the receiver's thread.
            if ((type != MsgType.ORDER) && (traceType != 1) && (type != MsgType.USER_TRACK)){
                final Intent forwardIntent = new Intent(AppConstant.MAIN_RECEIVER);
                forwardIntent.putExtra("baseMsg",intent.getStringExtra("baseMsg"));
                forwardIntent.putExtras(bundle);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationApplication.getInstance().getContext().sendBroadcast(forwardIntent);
                    }
                },2000);
            }
        }
    }

    /**
     * Prepares a Looper for this thread and then, while refresh is true, polls queryEntityList
     * when a trace has started and queryRealtimeLoc otherwise, sleeping gatherInterval seconds
     * between polls. An interrupted sleep only prints a line and continues the loop.
     */
    protected class RefreshThread extends Thread {

        protected boolean refresh = true;

        @Override
        public void run() {
            Looper.prepare();
            while (refresh) {
                if (isTraceStarted) {
                    queryEntityList();
                } else {
                    queryRealtimeLoc();
                }

                try {
                    Thread.sleep(gatherInterval * 1000);
                } catch (InterruptedException e) {
                    System.out.println("线程休眠失败");
                }
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

    }

    class LocationEntity {
        long time = 0l;
        BDLocation location = null;
    }


}
