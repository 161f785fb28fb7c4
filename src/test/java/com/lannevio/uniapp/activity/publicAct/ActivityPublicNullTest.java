/*
 * Tests ActivityPublicNull, which picks its job from its launch extras. isWeixinLogin triggers
 * WeChat login, and optionType selects sharing, a permission request or starting a recording. With
 * no extras it picks a file. Results go back through the JS callback stored on the application,
 * which callback() replaces with a recorder. setUp resets static state and points the temporary
 * copy folder at cache/ls. tearDown releases the speech recorder singleton so a recording cannot
 * carry into the next test.
 */
package com.lannevio.uniapp.activity.publicAct;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.applcation.CustomApplcation;
import com.lannevio.uniapp.common.dialog.CustomProgressDialog;
import com.lannevio.uniapp.common.utils.FileCachePathManager;
import com.lannevio.uniapp.common.utils.SpeechRecorderUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActivityPublicNullTest {
    /**
     * The share image URI is passed through unchanged as EXTRA_STREAM.
     */
    private static final String IMAGE = "file:///sdcard/Pictures/a.png";
    private static final String LINK = "https://share.example/page";
    private Application app;
    private File lsDir;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        lsDir = new File(app.getCacheDir(), "ls");
        // Picked files are copied into this folder.
        FileCachePathManager.FILE_LS_PATH = lsDir.getPath();
    }

    @After
    public void tearDown() {
        SpeechRecorderUtils.getInstance().release();
    }

    // ---- A 微信登录 ----

    @Test
    public void weixinLoginWithoutWeChatToastsAndFinishes() {
        // WeChat is not installed under Robolectric, so the login path stops at the install check.
        Activity activity = launch(new Intent().putExtra("isWeixinLogin", true));
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeExchangeFailureToastsNetworkErrorAndCloses() throws Exception {
        // Binding port 0 gets a free port. Closing the socket at once leaves a port that refuses
        // connections.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The current proxy settings are saved so the finally block can restore them for later
        // tests.
        String host = System.getProperty("https.proxyHost");
        String port = System.getProperty("https.proxyPort");
        // 代理指向本机已关闭的端口，请求到不了 api.weixin.qq.com
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Using a local proxy port that refuses connections makes the code exchange fail quickly,
        // without network access.
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        try {
            // A stored code means WeChat has already replied, so launching goes straight to the
            // code exchange.
            ActivityPublicNull.code = "abc";
            Activity activity = launch(new Intent().putExtra("isWeixinLogin", true));
            // 授权码只换一次
            assertEquals("", ActivityPublicNull.code);
            String error = "网络连接失败，请检查网络";
            // The exchange runs off the main thread, so the test waits for the error toast.
            TestSupport.await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // 失败发生在本机代理上，没有连到外网
            assertTrue(TestSupport.logs("DJ").toString().contains("127.0.0.1:" + closedPort));
            // 加载框弹出过，失败后关掉
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof CustomProgressDialog);
            assertFalse(progress.isShowing());
            assertTrue(activity.isFinishing());
        } finally {
            // Restoring the properties in finally keeps the broken proxy from affecting later
            // tests.
            restore("https.proxyHost", host);
            restore("https.proxyPort", port);
        }
    }

    // ---- B 分享到其他应用 ----

    @Test
    public void shareToOtherStartsChooserWithLinkAndImage() throws Exception {
        // A fake app that accepts image sends gives the chooser a target to resolve.
        ComponentName target = new ComponentName("com.other", "com.other.ShareActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(target, filter);

        Activity activity = launch(share());

        // The chooser takes its title from the title extra and wraps an ACTION_SEND that carries
        // the link as text and the image URI as a stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("标题", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(IMAGE), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareToOtherWithoutTargetToastsNoApplication() {
        // With no app able to receive the share, the screen shows a toast and starts nothing.
        Activity activity = launch(share());
        assertEquals("no application", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- C 权限请求 ----

    @Test
    public void permissionOptionsRequestMissingPermission() {
        // Each option requests only its own permission, with a fixed request code: 4 for audio and
        // 120 for notifications.
        assertRequested(launch(option("RECORD_AUDIO")), RECORD_AUDIO, 4);
        assertRequested(launch(option("POST_NOTIFICATIONS")), POST_NOTIFICATIONS, 120);
    }

    @Test
    public void permissionOptionsJustFinishWhenGranted() {
        // When the permissions are already granted, neither option makes a request and the screen
        // simply finishes.
        shadowOf(app).grantPermissions(RECORD_AUDIO, POST_NOTIFICATIONS);
        for (String type : new String[]{"RECORD_AUDIO", "POST_NOTIFICATIONS"}) {
            Activity activity = launch(option(type));
            assertNull(type, shadowOf(activity).getLastRequestedPermission());
            assertTrue(type, activity.isFinishing());
        }
    }

    // ---- D 录音 ----

    @Test
    public void recordingPermissionGrantedStartsRecording() throws Exception {
        TestSupport.JsCallback cb = callback();
        Activity activity = launch(option("REQUEST_RECORD_AUDIO_FOR_RECORDING"));
        // The recording option requests audio with code 101 and stays open until the result
        // arrives.
        assertRequested(activity, RECORD_AUDIO, 101);
        // 等权限结果时不关闭
        assertFalse(activity.isFinishing());

        // The grant is set before the result is replayed so the permission state matches what the
        // result reports.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        activity.onRequestPermissionsResult(101, new String[]{RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertRecordingStarted(activity, cb);
    }

    @Test
    public void recordingWithPermissionAlreadyGrantedStartsAtOnce() throws Exception {
        TestSupport.JsCallback cb = callback();
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        Activity activity = launch(option("REQUEST_RECORD_AUDIO_FOR_RECORDING"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertRecordingStarted(activity, cb);
    }

    private void assertRecordingStarted(Activity activity, TestSupport.JsCallback cb) throws Exception {
        SpeechRecorderUtils recorder = SpeechRecorderUtils.getInstance();
        // A started recording gives exactly one callback. It reports success, the recorder's
        // current path under speech_records/speech_ and the start message, and the screen
        // finishes.
        assertTrue(recorder.isRecording());
        assertEquals(1, cb.data.size());
        JSONObject data = (JSONObject) cb.data.get(0);
        assertTrue(data.getBoolean("success"));
        assertEquals(recorder.getCurrentRecordPath(), data.getString("filePath"));
        assertTrue(data.getString("filePath").startsWith(
                app.getExternalFilesDir("speech_records").getPath() + "/speech_"));
        assertEquals("开始录音", data.getString("message"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingPermissionDeniedReportsFailure() {
        TestSupport.JsCallback cb = callback();
        Activity activity = launch(option("REQUEST_RECORD_AUDIO_FOR_RECORDING"));
        activity.onRequestPermissionsResult(101, new String[]{RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});

        // A denial reports success false with an empty path, and the recorder stays idle.
        assertEquals("[{\"success\":false,\"filePath\":\"\",\"message\":\"录音权限被拒绝\"}]",
                cb.data.toString());
        assertFalse(SpeechRecorderUtils.getInstance().isRecording());
        assertTrue(activity.isFinishing());
    }

    // ---- E 选择文件 ----

    @Test
    public void pickedDocumentIsCopiedAndReported() throws Exception {
        TestSupport.JsCallback cb = callback();
        // A leftover file in the copy folder lets the test check that starting a pick clears
        // earlier copies.
        File leftover = new File(lsDir, "old.pdf");
        lsDir.mkdirs();
        leftover.createNewFile();
        File source = new File(app.getFilesDir(), "report.pdf");
        Files.write(source.toPath(), "pdf-bytes".getBytes(StandardCharsets.UTF_8));

        // pick() grants the media permission and launches with no extras, which opens the file
        // chooser and keeps the screen open.
        Activity activity = pick();
        assertFalse(leftover.exists());
        assertFalse(activity.isFinishing());
        // The chooser intent is checked and the chosen file URI is handed back.
        result(activity, Activity.RESULT_OK, Uri.fromFile(source));

        assertEquals(1, cb.data.size());
        File copy = new File(((JSONObject) cb.data.get(0)).getString("path"));
        // The copy sits in the ls folder with the same bytes, and the callback reports its
        // location under path.
        assertEquals(lsDir, copy.getParentFile());
        assertEquals("pdf-bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickWithoutPermissionRequestsItAndFinishes() {
        Activity activity = launch(new Intent());
        // Without the media permission, the screen requests it with code 4 and finishes.
        assertRequested(activity, READ_MEDIA_IMAGES, 4);
        // 只有权限请求，没有打开选择器
        assertEquals(4, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The only start-for-result entry carries the permission request's code 4, and nothing
        // follows it, so no chooser was opened.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickResultsWithoutCopyFinishWithoutCallback() throws Exception {
        TestSupport.JsCallback cb = callback();
        // 取消选择
        Activity cancelled = pick();
        // A cancelled pick returns no data; the screen finishes and sends no callback.
        result(cancelled, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        // 打不开的 uri：复制失败
        Activity unreadable = pick();
        // A file URI to a missing file makes the copy fail, so the screen shows a toast and sends
        // no callback.
        result(unreadable, Activity.RESULT_OK, Uri.fromFile(new File(app.getFilesDir(), "missing.pdf")));
        assertEquals("Failed to get file path. Try using content URI directly.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(unreadable.isFinishing());
        assertTrue(cb.data.isEmpty());
        // 没有回调：复制成功也不崩溃
        CustomApplcation.getInstance().dcUniMPJSCallback = null;
        // With the callback cleared, a successful copy must still finish the screen. The folder
        // ends with one file, this copy, because the earlier picks copied nothing.
        File source = new File(app.getFilesDir(), "a.mp3");
        Files.write(source.toPath(), new byte[]{1, 2});
        Activity noCallback = pick();
        result(noCallback, Activity.RESULT_OK, Uri.fromFile(source));
        assertEquals(1, lsDir.listFiles().length);
        assertTrue(noCallback.isFinishing());
    }

    private Activity pick() {
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        return launch(new Intent());
    }

    /** 检查启动的选择器，再把结果交回 */
    private void result(Activity activity, int resultCode, Uri uri) {
        // The chooser must use request code 1 and ACTION_GET_CONTENT, with CATEGORY_OPENABLE and
        // any MIME type.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("*/*", started.intent.getType());
        // receiveResult delivers the result to onActivityResult. A null uri sends no data intent,
        // as a cancelled pick would.
        shadowOf(activity).receiveResult(started.intent, resultCode,
                uri == null ? null : new Intent().setData(uri));
    }

    private Activity launch(Intent intent) {
        // setClass points the intent at the screen while keeping the caller's extras.
        intent.setClass(app, ActivityPublicNull.class);
        return Robolectric.buildActivity(ActivityPublicNull.class, intent).setup().get();
    }

    private static Intent option(String type) {
        return new Intent().putExtra("optionType", type);
    }

    private static Intent share() {
        return option("shareToOther").putExtra("imageUrl", IMAGE)
                .putExtra("title", "标题").putExtra("shareUrl", LINK);
    }

    private static TestSupport.JsCallback callback() {
        TestSupport.JsCallback cb = new TestSupport.JsCallback();
        // Replaces the application-wide callback that the screen reports to, so results are
        // recorded in this test's list.
        CustomApplcation.getInstance().dcUniMPJSCallback = cb;
        return cb;
    }

    private static void assertRequested(Activity activity, String permission, int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        // The request must contain exactly this one permission.
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
    }

    private static void restore(String key, String value) {
        // A null saved value means the property was unset before the test, so it is cleared rather
        // than set.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
