// Stand-in for the Baidu navigation SDK's BaiduNaviManager, with no guidance engine: init succeeds when the app's
// folder exists; a route plan succeeds when the straight line through the nodes has a length, and is kept for
// BNRouteGuideManager. Answers come on the main thread.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;

import com.baidu.Place;
import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.util.List;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    List<BNRoutePlanNode> route;

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface TTSPlayStateListener {
        void playEnd();

        void playStart();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    /** ttsCallback: the app passes null (an outside TTS player, which the stand-in has no use for). */
    public void init(Activity activity, String sdcardPath, String appFolder, NaviInitListener l, Object ttsCallback,
                     Handler ttsHandler, TTSPlayStateListener ttsListener) {
        boolean ok = sdcardPath != null && new File(sdcardPath, appFolder).isDirectory();
        Place.post(() -> {
            l.initStart();
            l.onAuthResult(0, "");
            if (ok) l.initSuccess();
            else l.initFailed();
        });
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGpsNav,
                                   RoutePlanListener l) {
        double metres = 0;
        for (int i = 1; i < nodes.size(); i++) {
            BNRoutePlanNode a = nodes.get(i - 1), b = nodes.get(i);
            metres += Place.metres(new LatLng(a.latitude, a.longitude), new LatLng(b.latitude, b.longitude));
        }
        boolean ok = metres > 0;
        if (ok) route = nodes;
        Place.post(() -> {
            if (ok) l.onJumpToNavigator();
            else l.onRoutePlanFailed();
        });
        return true;
    }
}
