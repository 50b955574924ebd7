/*
 * Screen-off acquires TrackService's static wakeLock and screen-on releases it. Every other
 * broadcast action is treated as a GPS status report and printed. TrackService.wakeLock must
 * already exist when a screen event arrives.
 */
package com.galvovo.miemie.travel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 熄屏时持有唤醒锁让轨迹继续上传，亮屏时释放；记录 GPS 状态
 */
public class TrackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // The isHeld checks keep repeated screen events from acquiring twice or releasing a
            // lock that is not held.
            if (!TrackService.wakeLock.isHeld()) {
                TrackService.wakeLock.acquire();
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            if (TrackService.wakeLock.isHeld()) {
                TrackService.wakeLock.release();
            }
        } else {
            // statusCode reads as 0 when the extra is missing.
            System.out.println("GPS状态 " + intent.getIntExtra("statusCode", 0) + "：" + intent.getStringExtra("statusMessage"));
        }
    }
}
