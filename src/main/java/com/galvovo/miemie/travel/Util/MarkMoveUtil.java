/*
 * Animates a shared marker by posting timed position updates to the main thread. Callers set the
 * marker and points on the singleton, then call moveLooper.
 */
package com.galvovo.miemie.travel.Util;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 车辆标记沿路径平滑移动：每段分 10 步，每步 100 毫秒
 */
public class MarkMoveUtil {
    private static MarkMoveUtil markMoveUtil = new MarkMoveUtil();
    private Marker mMoveMarker;
    private List<LatLng> points;

    public static MarkMoveUtil getMarkMoveUtil() {
        return markMoveUtil;
    }

    public void setmMoveMarker(Marker mMoveMarker) {
        this.mMoveMarker = mMoveMarker;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    public void moveLooper(LatLng from, LatLng to) {
        // Captured now, so setting another marker later does not redirect moves already posted.
        final Marker marker = mMoveMarker;
        Handler handler = new Handler(Looper.getMainLooper());
        int step = 0;
        // One segment per point: from to points[0], then consecutive points, with the last segment
        // ending at to. For example, 3 points give 30 posts at 100 to 3000 ms. Empty points post
        // nothing.
        for (int i = 0; i < points.size(); i++) {
            LatLng a = i == 0 ? from : points.get(i - 1), b = i == points.size() - 1 ? to : points.get(i);
            for (int j = 1; j <= 10; j++) {
                final LatLng p = new LatLng(a.latitude + (b.latitude - a.latitude) * j / 10, a.longitude + (b.longitude - a.longitude) * j / 10);
                // step keeps growing across segments, so the updates play in order.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        marker.setPosition(p);
                    }
                }, ++step * 100);
            }
        }
    }
}
