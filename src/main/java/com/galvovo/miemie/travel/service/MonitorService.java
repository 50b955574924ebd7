/*
 * Watches over TrackService using a timer on a Handler tied to the thread that created the
 * service. Each start command resets the timer to 15 seconds. Each tick restarts TrackService and
 * re-arms itself while the static isCheck flag stays true. Once isCheck is false, the next tick
 * stops this service instead of re-arming. START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package com.galvovo.miemie.travel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 轨迹服务的看护：isCheck 为 true 时每 15 秒启动一次 TrackService（已在运行则无影响）
 */
public class MonitorService extends Service {
    public static boolean isRunning = false;
    public static boolean isCheck = false;
    private Handler handler = new Handler();
    private Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!isCheck) {
                stopSelf();
                return;
            }
            startService(new Intent(MonitorService.this, TrackService.class));
            handler.postDelayed(this, 15000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending check first stops repeated start commands from stacking several
        // timer chains, so the next tick is always 15 seconds after the latest start.
        handler.removeCallbacks(check);
        handler.postDelayed(check, 15000);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
