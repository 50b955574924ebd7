// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: icons from a drawable id or a view, never drawn.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }

    public static BitmapDescriptor fromView(View view) {
        // The view is dropped here, whereas Baidu draws it into the icon.
        return new BitmapDescriptor(0);
    }
}
