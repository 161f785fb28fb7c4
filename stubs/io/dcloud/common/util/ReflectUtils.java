/*
 * 桩（stubs/）：代替 DCloud SDK 的反射工具，只含本应用调用的 getApplicationContext。
 */
package io.dcloud.common.util;

import android.content.Context;

public class ReflectUtils {

    /** 通过 ActivityThread.currentApplication 取得当前应用的 Context */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
