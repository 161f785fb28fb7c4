/*
 * Runs as a foreground service while the mini-program is active. start() uses
 * startForegroundService on Android 8 and later and plain startService below that. onCreate then
 * promotes the service at once, using a low-importance notification. onStartCommand asks the
 * system to recreate the service after it is killed, and binding is not supported.
 */
package com.lannevio.uniapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.common.utils.LogerHelp;

/**
 * 小程序运行期间的前台保活服务
 */
public class UniMPKeepAliveService extends Service {
    private static final String CHANNEL_ID = "uni_mp_keep_alive";
    private static final int NOTIFICATION_ID = 1001;

    public static void start(Context context) {
        Intent intent = new Intent(context, UniMPKeepAliveService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later, a service started this way must call startForeground shortly
            // afterwards, which onCreate does.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8 on. Creating a channel whose id
            // already exists changes nothing, so a repeated onCreate reuses it.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(R.mipmap.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在运行")
                .build();
        // From Android 10 on, the foreground type is passed explicitly and is declared as data
        // sync here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        LogerHelp.i("前台保活服务已启动");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent, which this method ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
