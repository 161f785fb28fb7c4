/*
 * Logs info and error messages under the fixed tag DJ, or info messages under a tag the caller
 * gives.
 */
package com.lannevio.uniapp.common.utils;

import android.util.Log;

/**
 * 日志工具，统一通过 android.util.Log 输出
 */
public class LogerHelp {
    private static final String TAG = "DJ";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
