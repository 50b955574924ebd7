package com.galvovo.miemie.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.galvovo.miemie.util.ServerAddress;

import java.util.ArrayList;
import java.util.List;

public class LocationApplication extends Application {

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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = null;
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        username = preferences.getString("username", null);
        uid = preferences.getString("uid", null);
        nickname = preferences.getString("nickname", null);
        userHeader = preferences.getString("userHeader", null);
        userToken = preferences.getString("userToken", null);
    }

    public static LocationApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public static RequestQueue getRequestQueue() {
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
        preferences.edit().putString("username", username).putString("uid", uid)
                .putString("nickname", nickname).putString("userHeader", userHeader).apply();
    }

    public static void setTokens(String token, String refresh) {
        userToken = token;
        preferences.edit().putString("userToken", token).putString("refreshToken", refresh).apply();
    }
}
