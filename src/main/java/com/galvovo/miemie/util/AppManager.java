/*
 * Keeps one process-wide stack of Activities, with the first page added at the bottom, behind a
 * singleton whose state lives in static fields. Callers add and remove pages themselves, and
 * currentActivity reads the top of the stack. The finish methods call finish on pages not already
 * finishing and drop them from the stack. A page stays in the stack until removeActivity, clear or
 * a finish method takes it out.
 */
package com.galvovo.miemie.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 页面栈管理
 */
public class AppManager {

    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance = new AppManager();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Adding the same activity twice has no effect, so each activity appears at most once.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    //页面结束时出栈
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public boolean isNone() {
        return activityStack.isEmpty();
    }

    //栈顶页面，栈空时为 null
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void finishAllActivity() {
        // Pages already finishing are skipped, and the stack is emptied only after the loop has
        // visited every page.
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    //结束除栈底（首页）外的所有页面
    public void finishOtherActivity() {
        // Pops from the top until only the bottom page is left; an empty stack or a stack with one
        // page is left as it is.
        while (activityStack.size() > 1) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    //只清空，不结束页面
    public void clear() {
        activityStack.clear();
    }
}
