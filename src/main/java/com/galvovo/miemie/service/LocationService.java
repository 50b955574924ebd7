/*
 * Wraps one Baidu LocationClient behind start, stop, option and listener calls. The client is
 * created lazily on first use, so no init call is needed before any other method. Options and
 * listeners go to the same client that start and stop drive.
 */
package com.galvovo.miemie.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galvovo.miemie.application.LocationApplication;

/**
 * 百度定位的封装，应用里共用一个（LocationApplication.getLocationService()）
 */
public class LocationService extends Service {
    private LocationClient client;

    /**
     * Created on the first call with the application instance as context, so every method below
     * shares this one client.
     */
    private LocationClient client() {
        if (client == null) {
            client = new LocationClient(LocationApplication.getInstance());
        }
        return client;
    }

    /**
     * Builds a new option on each call: high-accuracy mode, bd09ll coordinates, a fix every 3000
     * ms, full address, GPS on.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        option.setAddrType("all");
        option.setOpenGps(true);
        return option;
    }

    /**
     * Always returns true, so the result carries no success information.
     */
    public boolean setLocationOption(LocationClientOption option) {
        client().setLocOption(option);
        return true;
    }

    public boolean registerListener(BDLocationListener listener) {
        client().registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        client().unRegisterLocationListener(listener);
    }

    public void start() {
        client().start();
    }

    public void stop() {
        client().stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound.
        return null;
    }
}
