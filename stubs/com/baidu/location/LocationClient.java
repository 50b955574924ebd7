// Stand-in for the Baidu Location SDK's LocationClient, a location device: after start() it reports, on the main
// thread, once and then every scan span (if 1000 ms or more) until stop(), the point of the setting
// (system property "miemie.location" = "lat,lng") as a network fix (type 161, bd09ll) with the nearest place's city and address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.Place;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            LatLng p = Place.device();
            Place near = Place.nearest(p);
            BDLocation loc = new BDLocation();
            loc.locType = 161;
            loc.latitude = p.latitude;
            loc.longitude = p.longitude;
            loc.city = near == null ? null : near.city;
            loc.addrStr = near == null ? null : near.address;
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(loc);
            if (started && option.scanSpan >= 1000) main.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener l) {
        listeners.add(l);
    }

    public void unRegisterLocationListener(BDLocationListener l) {
        listeners.remove(l);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        main.removeCallbacks(report);
        started = true;
        main.post(report);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(report);
    }
}
