/*
 * Shared test helpers. reset() is meant to run first in each test and wipes app singletons and
 * static fields, using reflection where a field is private. idle and await drive the Robolectric
 * main looper, and await polls until a background result shows up. logs reads captured log
 * messages, and JsCallback records values that would go to the mini-program. Every reflection
 * failure becomes an AssertionError, so a renamed field fails the test loudly instead of leaving
 * stale state.
 */
package com.lannevio.uniapp;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.push.PushServiceFactory;
import com.lannevio.uniapp.activity.publicAct.ActivityPublicNull;
import com.lannevio.uniapp.common.db.LogoutStatusHelper;
import com.lannevio.uniapp.common.db.UniappDataHelper;
import com.lannevio.uniapp.common.utils.AppManager;
import com.lannevio.uniapp.common.utils.FileCachePathManager;
import com.lannevio.uniapp.common.utils.StaticData;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * 测试辅助：Robolectric 在同一进程里复用类，测试之间要清掉应用的静态单例与全局状态
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** 每个测试开始前调用 */
    public static void reset() {
        // Each helper's database is closed before its singleton field is cleared, so no open
        // handle carries into the next test.
        closeHelper(LogoutStatusHelper.class);
        closeHelper(UniappDataHelper.class);
        setStatic(PushServiceFactory.class, "cloudPushService", null);
        // Clears the app's own activity registry so activities from the last test are not counted.
        AppManager.getAppManager().clearAll();
        ActivityPublicNull.code = "";
        StaticData.languageType = "";
        StaticData.languageMaps.clear();
        StaticData.androidVirsion = "";
        StaticData.uniandroidRemark = "";
        StaticData.UPDATE_URL = "";
        StaticData.paramForceUp = 0;
        FileCachePathManager.FILE_APK_PATH = "";
        FileCachePathManager.FILE_LS_PATH = "";
        FileCachePathManager.DING_JIAN_IMAGE_CACHE_PATH = "";
        // FileProvider 按 authority 缓存根目录，而每个测试的外部目录不同
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    /** 让主线程消息队列前进 ms 毫秒 */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 等待后台线程（网络请求等）：反复处理主线程消息，直到条件成立，最多 10 秒 */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 000 ms from the first call, measured with the real clock rather than the
        // looper's virtual time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling before each check runs callbacks that background threads posted to the main
            // thread, so the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is tested only after a failed check, so a condition that is true on the
            // last poll still passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Sleeping 20 ms between polls gives background threads real time to make progress.
            Thread.sleep(20);
        }
    }

    /** 某个 tag 的全部日志内容 */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** 记录交给小程序的数据，代替小程序一侧交进来的回调 */
    public static class JsCallback extends DCUniMPJSCallback {
        /**
         * Values from invoke and invokeAndKeepAlive go into one list in call order, so tests
         * cannot tell the two calls apart.
         */
        public final List<Object> data = new ArrayList<>();

        @Override
        public void invoke(Object value) {
            data.add(value);
        }

        @Override
        public void invokeAndKeepAlive(Object value) {
            data.add(value);
        }
    }

    /**
     * Closes a singleton SQLiteOpenHelper held in a static field named sInstance, then nulls that
     * field. When no helper was ever created, the close is skipped.
     */
    private static void closeHelper(Class<? extends SQLiteOpenHelper> type) {
        try {
            Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            SQLiteOpenHelper helper = (SQLiteOpenHelper) field.get(null);
            if (helper != null) {
                helper.close();
            }
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a static field even when it is private.
     */
    private static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a static field even when it is private.
     */
    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
