/*
 * Shows a short toast from any thread, directly on the main thread or otherwise by posting to a
 * Handler on the main looper, because Toast needs a looper thread.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具，子线程调用时切回主线程显示
 */
public class ToastUtil {

    public static void showShortToast(Context context, String msg) {
        // Comparing loopers tells whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
