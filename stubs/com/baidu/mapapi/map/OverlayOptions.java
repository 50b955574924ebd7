// Stand-in for the Baidu Map SDK's OverlayOptions: what the BaiduMap stand-in makes an Overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
