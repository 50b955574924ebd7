// Stand-in for the Baidu Map SDK's Overlay: an item kept by the BaiduMap stand-in, with the options it was made from.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;
    BaiduMap map;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    public void remove() {
        if (map != null) map.remove(this);
        map = null;
    }
}
