// Stand-in for the map SDK's overlay helper DrivingRouteOverlay: draws a driving route on a BaiduMap as a line with
// start, end and node markers (icons from the overridable getters; none by default) and zooms the map to it.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
    private DrivingRouteLine line;

    public DrivingRouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setData(DrivingRouteLine line) {
        this.line = line;
    }

    public void addToMap() {
        removeFromMap();
        if (line == null) return;
        List<LatLng> points = new ArrayList<>();
        for (DrivingRouteLine.DrivingStep s : line.getAllStep()) {
            if (!points.isEmpty()) marker(s.getWayPoints().get(0), getNodeMarker());
            points.addAll(s.getWayPoints());
        }
        shown.add(map.addOverlay(new PolylineOptions().width(10).color(getLineColor()).points(points)));
        marker(points.get(0), getStartMarker());
        marker(points.get(points.size() - 1), getTerminalMarker());
    }

    private void marker(LatLng p, BitmapDescriptor icon) {
        if (icon != null) shown.add(map.addOverlay(new MarkerOptions().position(p).icon(icon)));
    }

    public void zoomToSpan() {
        if (line == null) return;
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (DrivingRouteLine.DrivingStep s : line.getAllStep()) {
            for (LatLng p : s.getWayPoints()) b.include(p);
        }
        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build()));
    }

    public int getLineColor() {
        return 0xFF3385FF;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public BitmapDescriptor getNodeMarker() {
        return null;
    }
}
