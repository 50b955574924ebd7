package com.galvovo.miemie.activity.map;

import android.app.Activity;
import android.os.Bundle;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.pay.DriverChargingActivity;

/**
 * 导航界面，算路成功后由DriverChargingActivity打开；同一时间只开一个
 */
public class BNDemoGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DriverChargingActivity.activityList.add(this);
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void onDestroy() {
        DriverChargingActivity.activityList.remove(this);
        super.onDestroy();
    }
}
