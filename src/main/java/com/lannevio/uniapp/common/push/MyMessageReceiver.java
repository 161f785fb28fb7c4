/*
 * Handles push SDK callbacks, and most of them only log their arguments. Two of them read the
 * "url" entry of the notification extras and ask DCUniMPSDKUtil to open that page in the uni
 * mini-program under the event name openSendLinkUrlPage. A received notification does this with
 * appState "Active". A tapped notification checks APKUtil for process state and then launches the
 * app, opens the page after 600 ms, or opens it at once.
 */
package com.lannevio.uniapp.common.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.lannevio.uniapp.common.utils.APKUtil;
import com.lannevio.uniapp.common.utils.DCUniMPSDKUtil;
import com.lannevio.uniapp.common.utils.LogerHelp;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageReceiver extends MessageReceiver {

    /**
     * 通知展示
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.e("DJ", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);

        boolean isBackground = APKUtil.isBackground(context);
        LogerHelp.i("onNotification-isBackground=" + isBackground);
        // The page is opened only when APKUtil.isBackground returns true; otherwise the
        // notification is only logged.
        if (isBackground) {
            LogerHelp.i("在前台。给应用一个提示==");
            JSONObject json = null;
            try {
                // When the "url" key is missing, optString returns an empty string, and that empty
                // value is still sent as the page.
                JSONObject extraJson = new JSONObject(extraMap);
                String url = extraJson.optString("url");

                // 打开推送附带的页面
                json = new JSONObject();
                json.put("page", url);
                // This path sends appState "Active" through openUniMpPage, while the tap path
                // sends an empty appState through tryOpenUniMpPage.
                json.put("appState", "Active");
                DCUniMPSDKUtil.openUniMpPage(context, json, "openSendLinkUrlPage");
            } catch (JSONException e) {
                // A JSONException is rethrown unchecked, so it leaves this callback rather than
                // being printed as in onNotificationOpened.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 消息接收
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.e("DJ", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * 通知点击回调
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.e("DJ", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);

        try {
            // Here extraMap arrives as a JSON string, not a map. If it is not valid JSON the
            // constructor throws, and the outer catch skips every branch, including the app
            // launch.
            JSONObject extraJson = new JSONObject(extraMap);
            String url = extraJson.optString("url");

            // The work is wrapped in a runnable so it can run at once or be deferred. Any
            // exception inside it is only printed, so a failed open from the main-thread post does
            // not crash the app.
            Runnable runnable = () -> {
                try {
                    JSONObject json = new JSONObject();
                    json.put("page", url);
                    json.put("appState", "");
                    LogerHelp.i("openSendLinkUrlPage=JSON=" + json.toString());
                    DCUniMPSDKUtil.tryOpenUniMpPage(context, json, "openSendLinkUrlPage");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            // Both checks are read once and choose among three paths: launch the app, open after a
            // delay, or open immediately.
            boolean isAlive = APKUtil.isAppAlive(context, context.getPackageName());
            boolean isBackground = APKUtil.isBackground(context);
            // This branch never runs the runnable, so this method does not open the tapped page;
            // it only starts the launcher activity.
            if (!isAlive) {// 未启动：先启动应用
                LogerHelp.i("未启动：先启动应用");
                try {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity, and then nothing starts. NEW_TASK is required when starting an
                    // activity from a non-Activity context such as this receiver.
                    if (launchIntent != null) {
                        // 设置 Intent 标志，确保 Activity 在新的任务栈中启动
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(launchIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!isBackground) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // When isBackground is false, the runnable is posted to the main thread 600 ms
                    // later. When it is true, the runnable runs immediately on the calling thread.
                    handler.postDelayed(runnable, 600);
                } else {
                    // 已启动：直接执行任务
                    runnable.run();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("DJ", "onNotificationRemoved");
    }

    /**
     * 自定义通知栏处理
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e("DJ", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    /**
     * 应用内自定义消息接收后的回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("DJ", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

}
