/*
 * Colours the window's status bar. The flag is added first because the window only paints a status
 * bar colour when it draws the system bar backgrounds itself.
 */
package com.galvovo.miemie.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class StatusBarCompatUtils {

    public static void compat(Activity activity, int statusColor) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(statusColor);
    }
}
