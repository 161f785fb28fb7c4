/*
 * Holds the process-wide application object and the JS callback that native code uses to answer
 * the uni mini program, and registers push on request. onCreate stores the instance, so
 * getInstance and initPushRegister work only after the system has created the application. Other
 * classes read dcUniMPJSCallback through getInstance to send call status and call durations back
 * to the mini program.
 */
package com.lannevio.uniapp.applcation;

import android.app.Application;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.PushServiceFactory;
import com.lannevio.uniapp.common.db.UniappDataHelper;
import com.lannevio.uniapp.common.utils.LogerHelp;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

/**
 * 应用入口：保存小程序交给原生的 JS 回调，同意隐私政策后注册推送
 */
public class CustomApplcation extends Application {
    /**
     * Set in onCreate and null before that, so any static use that goes through it depends on
     * onCreate having run.
     */
    private static CustomApplcation instance;
    /**
     * 小程序调用原生方法时交进来的回调，原生处理结果通过它返回给小程序
     */
    public DCUniMPJSCallback dcUniMPJSCallback;
    /**
     * 用户主动退出小程序的标记，重新打开小程序时清除
     */
    public static boolean userRequestedAppQuit = false;

    public static CustomApplcation getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 注册阿里云推送，保存设备 id 后执行 callback；注册失败也执行，保证小程序能打开
     */
    public static void initPushRegister(Runnable callback) {
        // init must come before getCloudPushService and register; it uses the static instance, so
        // onCreate must already have run.
        PushServiceFactory.init(instance);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(instance, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The device id is read only after registration succeeds, and it is saved through
                // UniappDataHelper before callback runs, so code started by callback can read it
                // from there.
                String deviceId = pushService.getDeviceId();
                LogerHelp.i("推送注册成功 deviceId=" + deviceId);
                UniappDataHelper.getInstance(instance).saveAliyunDeviceId(deviceId);
                callback.run();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogerHelp.e("推送注册失败 errorCode=" + errorCode + ", errorMessage=" + errorMessage);
                callback.run();
            }
        });
    }
}
