/*
 * Hosts the navigation SDK's guide view for the route start node passed under
 * DriverChargingActivity.ROUTE_PLAN_NODE. While it is alive, it keeps itself in
 * DriverChargingActivity.activityList.
 */
package com.galvovo.miemie.activity.map;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.galvovo.miemie.activity.pay.DriverChargingActivity;

/**
 * 导航界面，算路成功后由DriverChargingActivity打开，带着起点routePlanNode；同一时间只开一个
 */
public class BNDemoGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before the SDK view is built and removed in onDestroy, so the shared list holds
        // only live guide screens.
        DriverChargingActivity.activityList.add(this);
        BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra(DriverChargingActivity.ROUTE_PLAN_NODE);
        setContentView(BNRouteGuideManager.getInstance().onCreate(this, node));
    }

    @Override
    protected void onDestroy() {
        DriverChargingActivity.activityList.remove(this);
        super.onDestroy();
    }
}
