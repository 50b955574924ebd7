// Stand-in for the Baidu Map SDK's MapStatusUpdate: a new centre, zoom or box for the map (unset parts stay).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus s, int width, int height) {
        LatLng t = target != null ? target : s.target;
        double z = Float.isNaN(zoom) ? s.zoom : zoom;
        if (bounds != null) {
            double[] ne = BaiduMap.world(bounds.northeast), sw = BaiduMap.world(bounds.southwest);
            t = BaiduMap.fromWorld((ne[0] + sw[0]) / 2, (ne[1] + sw[1]) / 2);
            double k = Math.min(width / ((ne[0] - sw[0]) * 256), height / ((sw[1] - ne[1]) * 256));
            if (width > 0 && height > 0 && !Double.isInfinite(k)) z = Math.log(k) / Math.log(2);
        }
        return new MapStatus(t, (float) Math.max(3, Math.min(21, z)));
    }
}
