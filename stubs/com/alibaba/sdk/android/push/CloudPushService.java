/*
 * 桩（stubs/）：代替阿里云推送 SDK 的推送服务。没有推送服务器，注册时为本次安装生成一个设备 id
 * 并保存在应用的偏好设置中，之后的注册沿用同一个 id。
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private final SharedPreferences preferences;

    CloudPushService(Context context) {
        preferences = context.getSharedPreferences("aliyun_push", Context.MODE_PRIVATE);
    }

    public void register(Context context, CommonCallback callback) {
        if (getDeviceId().isEmpty()) {
            preferences.edit().putString("deviceId", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        // Always succeeds here, unlike the real SDK, whose server registration can fail.
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return preferences.getString("deviceId", "");
    }
}
