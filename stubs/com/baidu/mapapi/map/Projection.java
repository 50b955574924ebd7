// Stand-in for the Baidu Map SDK's Projection: screen point to map point, by the BaiduMap stand-in's Mercator view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point p) {
        return map.fromScreen(p.x, p.y);
    }
}
