/*
 * Robolectric launch demo. It starts the launcher activity from the real manifest, lets two
 * seconds of main-looper time pass and accepts the consent dialog. It then prints every message
 * logged under the DCUniMPSDK tag. It asserts nothing, so it fails only on a crash.
 */
package com.lannevio.uniapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.lannevio.uniapp.activity.start.ActivityStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * README 的启动示例：按真实清单启动 ActivityStart，等 2 秒启动页，在隐私政策对话框点“同意”，
 * 打印小程序（桩）被打开时的跳转路径。运行：mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(ActivityStart.class, launch).setup();
        // idleFor runs the delayed main-thread messages due within two seconds of virtual time,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.delete_button).performClick();
        // Runs the messages the click posted before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DCUniMPSDK")) {
            System.out.println(item.msg);
        }
    }
}
