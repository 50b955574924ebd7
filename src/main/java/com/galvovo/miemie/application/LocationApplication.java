/*
 * Process-wide holder, created once per process. onCreate records the instance, restores the
 * logged-in user from the "user" SharedPreferences into static fields, creates the location
 * service and trace client, and calls PushClient.create. getRequestQueue builds one Volley queue
 * on first use, and its HurlStack passes every request URL through ServerAddress.rewrite.
 * setUserInfo and setTokens update the static fields and the preferences together, and they need
 * onCreate to have set preferences first.
 */
package com.galvovo.miemie.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.galvovo.miemie.service.LocationService;
import com.galvovo.miemie.travel.netty.PushClient;
import com.galvovo.miemie.util.ServerAddress;

import java.util.ArrayList;
import java.util.List;

public class LocationApplication extends Application {

    /**
     * Set in onCreate. getRequestQueue uses it as the Volley context.
     */
    private static LocationApplication instance;
    private static RequestQueue requestQueue;
    private static SharedPreferences preferences;

    //登录用户
    public static String uid;
    public static String username;
    public static String nickname;
    public static String userHeader;
    public static String userToken;

    //推送与订单
    public static boolean isClientStart;
    public static List<String> runningOrders = new ArrayList<String>();

    //定位、鹰眼轨迹
    private static LocationService locationService;
    private LBSTraceClient client;
    private Handler mHandler = new Handler();
    private BaiduMap mBaiduMap;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Clears any queue left in the static field, so the next getRequestQueue call builds one
        // with this instance.
        requestQueue = null;
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // putString with a null value removes the key, so after a logout that saved nulls, these
        // reads return null again.
        username = preferences.getString("username", null);
        uid = preferences.getString("uid", null);
        nickname = preferences.getString("nickname", null);
        userHeader = preferences.getString("userHeader", null);
        userToken = preferences.getString("userToken", null);
        locationService = new LocationService();
        client = new LBSTraceClient(this);
        PushClient.create();
    }

    public static LocationService getLocationService() {
        return locationService;
    }

    public LBSTraceClient getClient() {
        return client;
    }

    public Trace getTrace() {
        // Built fresh on each call, so it uses the username current at that moment.
        return new Trace(this, getServiceId(), getEntityName(), 0);
    }

    public long getServiceId() {
        return 1;
    }

    public String getEntityName() {
        // The logged-in username serves as the trace entity name and is null when nobody is logged
        // in.
        return username;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public BaiduMap getmBaiduMap() {
        // Null until initBmap has been called with a MapView.
        return mBaiduMap;
    }

    public void initBmap(MapView mapView) {
        mBaiduMap = mapView.getMap();
    }

    public static LocationApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public static RequestQueue getRequestQueue() {
        // Created on first use and then shared by every caller.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(instance, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return ServerAddress.rewrite(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    //全为 null 即退出登录
    public static void setUserInfo(String username, String uid, String nickname, String userHeader) {
        LocationApplication.username = username;
        LocationApplication.uid = uid;
        LocationApplication.nickname = nickname;
        LocationApplication.userHeader = userHeader;
        // The static fields are set before apply writes to storage in the background, so readers
        // in this process see the new user at once.
        preferences.edit().putString("username", username).putString("uid", uid)
                .putString("nickname", nickname).putString("userHeader", userHeader).apply();
    }

    public static void setTokens(String token, String refresh) {
        userToken = token;
        // The refresh token is stored under refreshToken alongside userToken.
        preferences.edit().putString("userToken", token).putString("refreshToken", refresh).apply();
    }
}
