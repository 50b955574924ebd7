/*
 * Converts the parsed track points into Baidu LatLng values.
 */
package com.galvovo.miemie.travel.module;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 鹰眼历史轨迹查询结果，points 里每个点的 location 是 [经度, 纬度]
 */
public class HistoryTrackData {
    private int status;
    public double distance;
    private List<Point> points;

    public int getStatus() {
        return status;
    }

    /**
     * A null points list yields null, not an empty list.
     */
    public List<LatLng> getListPoints() {
        if (points == null) {
            return null;
        }
        List<LatLng> list = new ArrayList<LatLng>();
        for (Point p : points) {
            // Index 1 is latitude and index 0 longitude, so each location needs at least two
            // entries.
            list.add(new LatLng(p.location[1], p.location[0]));
        }
        return list;
    }

    private static class Point {
        private double[] location;
    }
}
