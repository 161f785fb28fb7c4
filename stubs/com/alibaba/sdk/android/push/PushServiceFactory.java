/*
 * 桩（stubs/）：代替阿里云推送 SDK 的入口（推送服务器在此无法访问）。只含本应用调用的成员。
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public class PushServiceFactory {
    private static CloudPushService cloudPushService;

    public static void init(Context context) {
        if (cloudPushService == null) {
            cloudPushService = new CloudPushService(context.getApplicationContext());
        }
    }

    public static CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
