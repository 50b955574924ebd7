// Stand-in for the Baidu navigation SDK's BNRouteGuideManager, with no guidance engine: the guidance view is a text of
// the route that BaiduNaviManager planned last, from the given start to its destination's name and point.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BNRouteGuideManager {
    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

    public static BNRouteGuideManager getInstance() {
        return INSTANCE;
    }

    public View onCreate(Activity activity, BNRoutePlanNode start) {
        BaiduNaviManager navi = BaiduNaviManager.getInstance();
        BNRoutePlanNode end = navi.route.get(navi.route.size() - 1);
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText("从" + start.name + "出发\n前往" + end.name + "（经度" + end.longitude + "，纬度" + end.latitude + "）");
        return view;
    }
}
