/*
 * Keeps a static stack of the activities that callers add, so that AppExit can finish them all and
 * then kill the process. The stack is shared by every AppManager reference, and clearAll empties
 * it without finishing anything.
 */
package com.lannevio.uniapp.common.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity 管理：记录打开的页面，退出应用时统一关闭
 */
public class AppManager {
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Activities are never removed one at a time, so the stack keeps its references until
        // clearAll or AppExit.
        activityStack.add(activity);
    }

    /**
     * 清空记录的页面列表（不关闭页面）
     */
    public void clearAll() {
        activityStack.clear();
    }

    /**
     * 关闭记录的所有页面并结束进程
     */
    public void AppExit(Context context) {
        try {
            for (Activity activity : activityStack) {
                // Entries that are already finishing are skipped, so finish is not called on them
                // twice.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            activityStack.clear();
            LogerHelp.i("退出应用");
            // Killing the app's own process ends everything still running in it, including
            // activities that were never added here.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
