// Stand-in helper shared by the Baidu SDK stand-ins: the place list (places.json, Tianjin, BD09), the device
// location setting (system property "miemie.location" = "lat,lng"), distances and main-thread delivery.
package com.baidu;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Place {
    public static final List<Place> ALL = Arrays.asList(new Gson().fromJson(new InputStreamReader(
            Place.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8), Place[].class));

    public String name, address, city, district;
    public double lat, lng;

    public LatLng latLng() {
        return new LatLng(lat, lng);
    }

    /** Where the device is: "miemie.location" = "lat,lng" (BD09), else a point in Heping district. */
    public static LatLng device() {
        String[] s = System.getProperty("miemie.location", "39.1290,117.2100").split(",");
        return new LatLng(Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim()));
    }

    public static Place nearest(LatLng p) {
        Place best = null;
        for (Place c : ALL) {
            if (best == null || metres(p, c.latLng()) < metres(p, best.latLng())) best = c;
        }
        return best;
    }

    /** Places of the city whose name is in the keyword or holds it, or whose address the keyword holds. */
    public static List<Place> match(String city, String keyword) {
        List<Place> r = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim();
        for (Place p : ALL) {
            boolean inCity = city == null || p.city.contains(city) || city.contains(p.city);
            if (!k.isEmpty() && inCity && (p.name.contains(k) || k.contains(p.name) || k.contains(p.address))) r.add(p);
        }
        return r;
    }

    public static double metres(LatLng a, LatLng b) {
        double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
