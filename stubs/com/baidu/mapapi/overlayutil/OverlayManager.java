// Stand-in for the map SDK's overlay helper OverlayManager: the overlays one helper put on a BaiduMap; it removes
// them and claims clicks on its own markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    final BaiduMap map;
    final List<Overlay> shown = new ArrayList<>();

    OverlayManager(BaiduMap map) {
        this.map = map;
    }

    public void removeFromMap() {
        for (Overlay o : shown) o.remove();
        shown.clear();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return shown.contains(marker);
    }
}
