/*
 * 桩（stubs/）：代替 DCloud SDK 的隐私政策开关，把用户是否同意记在应用的偏好设置中。
 */
package io.dcloud.feature.internal.sdk;

import android.content.Context;

public class SDK {

    public static void setAgreePrivacy(Context context, boolean agree) {
        context.getSharedPreferences("dcloud_sdk", Context.MODE_PRIVATE).edit().putBoolean("agreePrivacy", agree).apply();
    }
}
