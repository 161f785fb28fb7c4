/*
 * Tests the update screen against a local MockWebServer. setUp points the APK folder at external
 * storage and sets the offered version to 1.7.0 with its release notes. Each test covers one path:
 * a newer version shows the screen, and confirming downloads the APK and launches the installer
 * through a FileProvider URI; a forced update hides cancel; failed downloads offer a retry in the
 * same dialog. With no URL or a denied permission, the screen only shows a toast. A same or older
 * version makes the screen finish. openYYBMarket falls back from the app store to a generic market
 * to a web page to a toast.
 */
package com.lannevio.uniapp.activity.publicAct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.common.dialog.HelpContentDialog;
import com.lannevio.uniapp.common.utils.FileCachePathManager;
import com.lannevio.uniapp.common.utils.StaticData;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActivityCheckUpdateTest {
    /**
     * Both storage permissions are granted or denied as a pair.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private File apkDir;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Downloads go into apk/ under the external files directory, which also sets the
        // FileProvider path checked in the install intent.
        apkDir = new File(app.getExternalFilesDir(null), "apk");
        FileCachePathManager.FILE_APK_PATH = apkDir.getAbsolutePath();
        // 1.7.0 is treated as newer than the installed build, so the update screen is shown unless
        // a test changes this value.
        StaticData.androidVirsion = "1.7.0";
        StaticData.uniandroidRemark = "修复若干问题";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ActivityCheckUpdate start() {
        return Robolectric.buildActivity(ActivityCheckUpdate.class).setup().get();
    }

    private static String text(ActivityCheckUpdate activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsUpdateScreenAndConfirmInstallsDownloadedApk() throws Exception {
        // A 3000-byte body with marker bytes at both ends, so a file that is cut short or padded
        // fails the byte comparison.
        byte[] apk = new byte[3000];
        apk[0] = 'P';
        apk[2999] = 'K';
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        // The saved file name is the URL's last path segment, here app-1.7.0.apk.
        StaticData.UPDATE_URL = server.url("/dl/app-1.7.0.apk").toString();
        shadowOf(app).grantPermissions(STORAGE);

        ActivityCheckUpdate activity = start();
        assertEquals("新版本升级！ (V.1.7.0)", text(activity, R.id.tv_version_code));
        assertEquals("修复若干问题", text(activity, R.id.show_title_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_button).getVisibility());

        // Confirming starts the download under a progress dialog, and the screen finishes once the
        // installer has been launched.
        activity.findViewById(R.id.delete_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpContentDialog);
        TestSupport.await(activity::isFinishing);
        assertEquals("/dl/app-1.7.0.apk", server.takeRequest().getPath());
        assertArrayEquals(apk, Files.readAllBytes(new File(apkDir, "app-1.7.0.apk").toPath()));
        // The installer intent is ACTION_VIEW with the APK MIME type. Its data is a content URI
        // under the app's FileProvider authority rather than a file URI, and read permission on it
        // is granted.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String uri = install.getData().toString();
        assertTrue(uri, uri.startsWith("content://com.lannevio.uniapp.fileprovider/"));
        assertTrue(uri, uri.endsWith("/apk/app-1.7.0.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void forcedUpdateHidesCancel() {
        // A paramForceUp of 1 forces the update, so the screen offers no cancel button.
        StaticData.paramForceUp = 1;
        assertEquals(View.GONE, start().findViewById(R.id.cancel_button).getVisibility());
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        // Two failures are queued and used one per pass: an HTTP 500, then a body cut off
        // mid-transfer.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[200_000]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        StaticData.UPDATE_URL = server.url("/dl/app.apk").toString();
        shadowOf(app).grantPermissions(STORAGE);
        ActivityCheckUpdate activity = null;
        HelpContentDialog dialog = null;
        // Each pass starts a fresh screen, and the last pass's activity and dialog are kept for
        // the retry step.
        for (int i = 0; i < 2; i++) {
            activity = start();
            activity.findViewById(R.id.delete_button).performClick();
            dialog = (HelpContentDialog) ShadowDialog.getLatestDialog();
            TextView content = dialog.findViewById(R.id.tv_show_error);
            // The failure text replaces the progress message in the same dialog rather than
            // closing it, and the confirm button reappears as a retry button.
            TestSupport.await(() -> content.getText().toString().startsWith("下载失败"));
            assertEquals("点击重新下载", dialog.getButtonText());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_ensure).getVisibility());
            assertTrue(dialog.isShowing());
            assertFalse(activity.isFinishing());
        }
        // 点击重新下载：再次请求，成功后安装
        server.enqueue(new MockResponse().setBody("PK"));
        // The third queued response is a tiny body, and the retry fetches it from the same dialog.
        dialog.findViewById(R.id.btn_ensure).performClick();
        TestSupport.await(activity::isFinishing);
        // Three requests were made: two failures and the retry.
        assertEquals(3, server.getRequestCount());
        assertEquals("application/vnd.android.package-archive",
                shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void missingUrlOrDeniedPermissionOnlyToasts() {
        // Permission is granted but UPDATE_URL is still empty after reset, so the click only shows
        // a toast and sends no request.
        shadowOf(app).grantPermissions(STORAGE);
        ActivityCheckUpdate activity = start();
        activity.findViewById(R.id.delete_button).performClick();
        assertEquals("请维护应用下载地址", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        // With the permissions denied, the click requests them with code 100. A denied result then
        // shows a toast and still sends nothing.
        shadowOf(app).denyPermissions(STORAGE);
        StaticData.UPDATE_URL = server.url("/dl/app.apk").toString();
        activity = start();
        activity.findViewById(R.id.delete_button).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric does not deliver permission results by itself, so the test calls the
        // callback directly.
        activity.onRequestPermissionsResult(100, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void sameOrOlderVersionFinishesWhenPlayCheckFails() throws Exception {
        // 已安装 1.6.8：后面的位只在前面的位相等时才比较
        for (String version : new String[]{"1.6.8", "1.5.9", "0.9.9"}) {
            // Comparing part by part, 1.6.8 is equal, 1.5.9 is lower at the second part even
            // though 9 is greater than 8, and 0.9.9 is lower at the first part. Each time the
            // confirm button is absent and the screen finishes.
            StaticData.androidVirsion = version;
            ActivityCheckUpdate activity = start();
            // No confirm button means the update layout was never shown.
            assertNull(version, activity.findViewById(R.id.delete_button));
            TestSupport.await(activity::isFinishing);
        }
        // 真实 Play Core：没有 Play 商店，查询失败
        assertTrue(TestSupport.logs("DJ").stream().anyMatch(m -> m.startsWith("addOnFailureListener")));
    }

    @Test
    public void openYYBMarketPrefersAppStoreThenWebPageThenToast() {
        // 没有应用市场也没有浏览器
        ActivityCheckUpdate.openYYBMarket(app);
        // No activity resolves any of the intents, so nothing is started and the fallback toast
        // appears.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("无法打开应用市场，请手动前往应用宝更新", ShadowToast.getTextOfLatestToast());

        // 有浏览器：打开应用宝网页版
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        // A browser that handles https VIEW intents makes the web detail page the fallback.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        ActivityCheckUpdate.openYYBMarket(app);
        assertEquals("https://sj.qq.com/myapp/detail.htm?apkName=com.lannevio.uniapp",
                shadowOf(app).getNextStartedActivity().getDataString());

        // 有其它应用市场：打开它
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        // A market: filter on the same component makes a generic market intent resolvable. It has
        // no package set, so the system picks the handler.
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, market);
        ActivityCheckUpdate.openYYBMarket(app);
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.lannevio.uniapp", other.getDataString());
        assertNull(other.getPackage());

        // 装了应用宝
        PackageInfo yyb = new PackageInfo();
        // Once the app store package is installed, the market intent is pinned to that package
        // ahead of any other handler.
        yyb.packageName = "com.tencent.android.qqdownloader";
        shadowOf(app.getPackageManager()).installPackage(yyb);
        ActivityCheckUpdate.openYYBMarket(app);
        Intent yybMarket = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.android.qqdownloader", yybMarket.getPackage());
        assertEquals("market://details?id=com.lannevio.uniapp", yybMarket.getDataString());
    }
}
