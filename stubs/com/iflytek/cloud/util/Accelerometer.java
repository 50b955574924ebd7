// Stand-in for the iFlytek face SDK's Accelerometer (a device sensor): no sensor, the direction is always 0.
package com.iflytek.cloud.util;

import android.content.Context;

public class Accelerometer {
    public Accelerometer(Context context) {
    }

    public void start() {
    }

    public void stop() {
    }

    public static int getDirection() {
        return 0;
    }
}
