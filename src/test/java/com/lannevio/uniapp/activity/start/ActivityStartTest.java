/*
 * Drives the launcher activity through its two-second splash countdown, the consent and reminder
 * dialogs, and the stored-version check, then checks what it stores, opens, relaunches or
 * finishes. launch() notes the clock right after onCreate, and idleTo() measures every wait from
 * that point, because the later lifecycle steps also move the clock. opened() pulls redirect paths
 * out of the DCUniMPSDK log. dialogTitled() and click() inspect and press the latest dialog.
 * assertAgreedAndOpened() groups everything expected once consent is given.
 */
package com.lannevio.uniapp.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.common.db.LogoutStatusHelper;
import com.lannevio.uniapp.common.db.UniappDataHelper;
import com.lannevio.uniapp.common.utils.FileCachePathManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {
    private static final String S = File.separator;
    private Application app;
    private LogoutStatusHelper status;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        status = LogoutStatusHelper.getInstance(app);
        // These are static fields and would keep values set by an earlier test; blanking them
        // means the path assertions pass only if the activity set them during this test.
        FileCachePathManager.SDCARD_LILIAO_PATH = "";
        FileCachePathManager.PIC_PATH = "";
        FileCachePathManager.FILE_PATH = "";
    }

    /**
     * Uptime taken just after create(), used as the zero point for idleTo().
     */
    private long created;

    private ActivityStart launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<ActivityStart> controller = Robolectric.buildActivity(ActivityStart.class, intent).create();
        // 倒计时从 onCreate 开始计时；visible() 会让时钟前进几十毫秒
        created = SystemClock.uptimeMillis();
        controller.start().postCreate(null).resume().postResume().visible();
        return controller.get();
    }

    /** 前进到 onCreate 之后 ms 毫秒 */
    private void idleTo(long ms) {
        // Example: created is 100 and visible() has moved the clock to 140; idleTo(2000) then
        // idles 1960 ms and lands at 2100, which is exactly 2000 ms after onCreate.
        TestSupport.idle(created + ms - SystemClock.uptimeMillis());
    }

    /** 已打开小程序的跳转路径 */
    private static List<String> opened() {
        List<String> paths = new ArrayList<>();
        for (String msg : TestSupport.logs("DCUniMPSDK")) {
            if (msg.startsWith("openUniMP appId=__UNI__3A05A3E redirectPath=")) {
                // 13 is the length of "redirectPath=", so the substring starts at the path value
                // itself.
                paths.add(msg.substring(msg.indexOf("redirectPath=") + 13));
            }
        }
        return paths;
    }

    private static Dialog dialogTitled(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is returned even after it has been dismissed, so the test also checks
        // that it is still showing.
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // idle(0) runs whatever the click handler posted before the caller asserts.
        TestSupport.idle(0);
    }

    /** 同意后的结果：记下同意与版本号、设好缓存目录、保存推送设备 id 并带着它打开小程序 */
    private void assertAgreedAndOpened(ActivityStart activity) {
        assertTrue(status.getRequestPermisSuccess());
        // 1680 is the version code the activity is expected to record; the upgrade test stores
        // 1679, one below it.
        assertEquals(1680, status.getOldVersonCode());
        String base = app.getExternalFilesDir("dingjian_cache").getPath() + S;
        assertEquals(base, FileCachePathManager.SDCARD_LILIAO_PATH);
        assertEquals(base + "dingjian_image" + S, FileCachePathManager.PIC_PATH);
        assertEquals(base + "dingjian_file" + S, FileCachePathManager.FILE_PATH);
        String deviceId = UniappDataHelper.getInstance(app).getAliyunDeviceId();
        assertFalse(deviceId.isEmpty());
        assertEquals(1, opened().size());
        // The device id must appear as the deviceToken query value with an "_android" suffix; the
        // full path is passed as the failure message.
        assertTrue(opened().get(0), opened().get(0).contains("&deviceToken=" + deviceId + "_android&"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchAsksConsentAndAgreeOpensMiniProgram() {
        ActivityStart activity = launch();
        // Checking at 1999 ms and then at 2000 ms pins the consent dialog to exactly two seconds
        // after onCreate.
        idleTo(1999);
        assertNull(ShadowDialog.getLatestDialog());
        idleTo(2000);
        Dialog consent = dialogTitled("用户协议和隐私政策");
        assertTrue(opened().isEmpty());

        // In this layout, delete_button is the agree action: pressing it dismisses the consent
        // dialog and leads to the agreed state.
        click(consent, R.id.delete_button);
        assertFalse(consent.isShowing());
        assertAgreedAndOpened(activity);
    }

    @Test
    public void declineThenAgreeOpensAndLeavesNoDialog() {
        ActivityStart activity = launch();
        idleTo(2000);
        Dialog consent = dialogTitled("用户协议和隐私政策");
        // Declining once does not exit; it swaps the consent dialog for a reminder dialog.
        click(consent, R.id.cancel_button);
        Dialog reminder = dialogTitled("温馨提示");
        assertFalse(consent.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(opened().isEmpty());

        click(reminder, R.id.delete_button);
        assertFalse(consent.isShowing());
        assertFalse(reminder.isShowing());
        assertAgreedAndOpened(activity);
    }

    @Test
    public void declineTwiceClearsConsentAndExits() {
        ActivityStart activity = launch();
        // 同意标记只在创建时读取：等待期间写入 true，才能看出第二次不同意把它清掉
        status.setRequestPermisSuccess(true);
        idleTo(2000);
        click(dialogTitled("用户协议和隐私政策"), R.id.cancel_button);
        Dialog reminder = dialogTitled("温馨提示");
        click(reminder, R.id.cancel_button);

        assertFalse(reminder.isShowing());
        assertFalse(status.getRequestPermisSuccess());
        assertTrue(activity.isFinishing());
        // The extra second rules out an open that was scheduled before the activity finished.
        TestSupport.idle(1000);
        assertTrue(opened().isEmpty());
    }

    @Test
    public void leavingSplashWithinTwoSecondsShowsNothing() {
        // setup() runs the whole lifecycle without noting created; destroying at 1000 ms must
        // cancel the countdown, so no dialog and no open appear by 4000 ms.
        ActivityController<ActivityStart> controller = Robolectric.buildActivity(ActivityStart.class).setup();
        TestSupport.idle(1000);
        controller.pause().stop().destroy();
        TestSupport.idle(3000);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(opened().isEmpty());
    }

    @Test
    public void launcherStartOnExistingTaskFinishesWithoutOpening() {
        status.setRequestPermisSuccess(true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<ActivityStart> controller = Robolectric.buildActivity(ActivityStart.class, intent);
        // Not being task root stands in for a launcher tap while the app's task already exists; it
        // is set before setup() so that onCreate sees it.
        shadowOf(controller.get()).setIsTaskRoot(false);
        ActivityStart activity = controller.setup().get();
        TestSupport.idle(3000);
        assertTrue(activity.isFinishing());
        assertTrue(opened().isEmpty());
    }

    @Test
    public void storedConsentWithoutStoredVersionOpensDirectly() {
        status.setRequestPermisSuccess(true);
        ActivityStart activity = launch();
        idleTo(2000);

        assertNull(ShadowDialog.getLatestDialog());
        assertAgreedAndOpened(activity);
        // 版本号 0 不走重启
        TestSupport.idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void olderStoredVersionResetsAndRelaunches() throws Exception {
        status.setRequestPermisSuccess(true);
        // A stored version below 1680 sends the activity down the reset-and-relaunch path instead
        // of opening the mini-program.
        status.setOldVersonCode(1679);
        ActivityStart activity = launch();
        idleTo(2000);
        assertNull(ShadowDialog.getLatestDialog());
        // The relaunch comes 800 ms after the countdown ends, so it is absent at 2799 ms and
        // present at 2800 ms.
        idleTo(2799);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleTo(2800);

        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, ActivityStart.class), relaunch.getComponent());
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking with both flags requires both to be set while allowing other flags.
        assertEquals(flags, relaunch.getFlags() & flags);
        String uuid = UniappDataHelper.getInstance(app).getUUID();
        assertFalse(uuid.isEmpty());
        // The UUID is also written to app_uuid.txt in the files dir; trim() ignores trailing
        // whitespace such as a newline.
        byte[] file = Files.readAllBytes(new File(app.getFilesDir(), "app_uuid.txt").toPath());
        assertEquals(uuid, new String(file, StandardCharsets.UTF_8).trim());
        assertEquals(1680, status.getOldVersonCode());
        assertTrue(opened().isEmpty());
        assertFalse(activity.isFinishing());
    }
}
