// Stand-in for the Baidu Map SDK's UiSettings: the map stand-in has no rotate gesture to switch.
package com.baidu.mapapi.map;

public class UiSettings {
    /**
     * Ignored here; the SDK switches the map's rotate gesture on or off.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
