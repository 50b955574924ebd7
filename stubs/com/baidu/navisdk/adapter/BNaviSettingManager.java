// Stand-in for the Baidu navigation SDK's BNaviSettingManager: there is no guidance engine for these settings to reach.
package com.baidu.navisdk.adapter;

import android.os.Bundle;

public final class BNaviSettingManager {
    public static void setDayNightMode(int mode) {
    }

    public static void setShowTotalRoadConditionBar(int mode) {
    }

    public static void setVoiceMode(int mode) {
    }

    public static void setPowerSaveMode(int mode) {
    }

    public static void setRealRoadCondition(int mode) {
    }

    public static void setNaviSdkParam(Bundle params) {
    }
}
