// Stand-in for the Baidu Map SDK's BitmapDescriptor: an opaque icon (its drawable id, 0 for a view), never drawn.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
