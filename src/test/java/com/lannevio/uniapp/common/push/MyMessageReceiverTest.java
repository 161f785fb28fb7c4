/*
 * Checks how the push receiver handles a received notification and a tapped notification,
 * depending on whether the app process is absent, in the background or in the foreground. setUp
 * opens the mini-program once so that events can later be sent to it. process() installs a fake
 * running-process list on the ActivityManager shadow. push() broadcasts a push intent whose
 * extraMap JSON names a page. events() parses the openSendLinkUrlPage events out of the DCUniMPSDK
 * log, and assertOpened() expects exactly one event carrying that page and the given appState.
 */
package com.lannevio.uniapp.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.activity.start.ActivityStart;
import com.lannevio.uniapp.common.utils.DCUniMPSDKUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyMessageReceiverTest {
    /**
     * The url in extraMap is expected to come back unchanged as the event's page field.
     */
    private static final String EXTRA = "{\"url\":\"pages/notice/detail?id=7\"}";
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // 小程序先释放、打开一次，之后才能向它发送事件
        DCUniMPSDKUtil.openUniMPOptionNew(app);
        TestSupport.idle(0);
    }

    /** 发给小程序的 openSendLinkUrlPage 事件数据 */
    private static List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<>();
        // The prefix ends at "data=", so the rest of the message is the event's JSON.
        String prefix = "sendUniMPEvent appId=__UNI__3A05A3E event=openSendLinkUrlPage data=";
        for (String msg : TestSupport.logs("DCUniMPSDK")) {
            if (msg.startsWith(prefix)) {
                try {
                    events.add(new JSONObject(msg.substring(prefix.length())));
                } catch (Exception e) {
                    // Malformed JSON becomes a test failure that shows the raw log message.
                    throw new AssertionError(msg, e);
                }
            }
        }
        return events;
    }

    private void assertOpened(String appState) throws Exception {
        assertEquals(1, events().size());
        assertEquals("pages/notice/detail?id=7", events().get(0).getString("page"));
        assertEquals(appState, events().get(0).getString("appState"));
    }

    /** 本应用进程：importance 为 null 表示进程不在运行 */
    private void process(Integer importance) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = new ArrayList<>();
        if (importance != null) {
            // Using the test's own pid and the package as process name makes this entry count as
            // the app's own process.
            RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(),
                    new String[]{app.getPackageName()});
            info.importance = importance;
            list.add(info);
        }
        // An empty list makes the app look as if it is not running at all.
        shadowOf(am).setProcesses(list);
    }

    private void push(String action, String type) {
        // setPackage limits delivery to this app's receivers.
        Intent intent = new Intent(action).setPackage(app.getPackageName())
                .putExtra("type", type)
                .putExtra("title", "通知")
                .putExtra("summary", "内容")
                .putExtra("extraMap", EXTRA);
        app.sendBroadcast(intent);
        TestSupport.idle(0);
    }

    @Test
    public void notificationInBackgroundOpensPage() throws Exception {
        process(RunningAppProcessInfo.IMPORTANCE_CACHED);
        push(MessageReceiver.ACTION_RECEIVE, "notification");
        // A notification received while in the background opens the page with appState "Active".
        assertOpened("Active");
    }

    @Test
    public void notificationInForegroundOpensNothing() {
        process(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        push(MessageReceiver.ACTION_RECEIVE, "notification");
        // The extra second rules out a delayed event.
        TestSupport.idle(1000);
        assertTrue(events().isEmpty());
    }

    @Test
    public void clickWhenNotRunningOnlyLaunchesApp() {
        process(null);
        // 阿里云推送文档中的点击通知 action
        push("com.alibaba.push2.action.NOTIFICATION_OPENED", "open");
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, ActivityStart.class), launch.getComponent());
        // The launch must carry FLAG_ACTIVITY_NEW_TASK because it is started from outside an
        // activity.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Exactly one activity start is expected.
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.idle(1000);
        assertTrue(events().isEmpty());
    }

    @Test
    public void clickWhenRunningInBackgroundOpensAtOnce() throws Exception {
        process(RunningAppProcessInfo.IMPORTANCE_CACHED);
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "open");
        // A tap while the app is running sends appState as an empty string and starts no activity.
        assertOpened("");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clickWhenRunningInForegroundOpensAfter600ms() throws Exception {
        process(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "open");
        // Idling 599 ms and then 1 ms pins the foreground delay to exactly 600 ms.
        TestSupport.idle(599);
        assertTrue(events().isEmpty());
        TestSupport.idle(1);
        assertOpened("");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
