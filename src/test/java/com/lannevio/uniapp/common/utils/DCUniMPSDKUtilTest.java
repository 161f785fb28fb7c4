/*
 * Exercises DCUniMPSDKUtil under Robolectric against a local MockWebServer and the DCUniMPSDK
 * stub. setUp points Const.host at the mock server so language requests land locally, and tearDown
 * puts the old host back. Opening a mini program is observed only through the stub's log lines:
 * the open helper collects the redirectPath of each openUniMP line written during one call. Tests
 * then compare those paths or check what was unpacked into the run directory. Image download is
 * checked by reading the cached file back byte for byte.
 */
package com.lannevio.uniapp.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.common.db.UniappDataHelper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DCUniMPSDKUtilTest {
    /**
     * The manifest written in localWgtIsReleasedInsteadOfAssets carries this id because the stub
     * rejects a package whose manifest id differs from the id asked for.
     */
    private static final String APP_ID = "__UNI__3A05A3E";
    private final MockWebServer server = new MockWebServer();
    /**
     * Read when the test instance is built, before setUp rewrites it, so tearDown can restore the
     * shared static for later tests.
     */
    private final String oldHost = Const.host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server.start();
        // getLoginElement derives its URL from this base. With host ending in
        // /erpapi/api?apiNumber=, the request arrives as
        // /erpapi/basedata/framework/getLoginElement?apiNumber=, which the first test checks.
        Const.host = server.url("/erpapi/api?apiNumber=").toString();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Const.host = oldHost;
        server.shutdown();
    }

    /**
     * Preferences file where getLoginElement keeps the fetched language JSON and the language
     * type.
     */
    private SharedPreferences languagePrefs() {
        return app.getSharedPreferences("LANGUAGE_JSON", Context.MODE_PRIVATE);
    }

    @Test
    public void loginElementFillsLanguageMapAndPrefs() throws Exception {
        // resultType "1" is the success case, and the elements object inside data becomes the
        // translation map.
        server.enqueue(new MockResponse().setBody("{\"resultType\":\"1\",\"data\":["
                + "{\"elements\":{\"登录\":\"Login\",\"密码\":\"Password\"}}]}"));
        StaticData.languageType = "English";
        DCUniMPSDKUtil.getLoginElement(app);
        // getLoginElement returns before the response is handled, so the test polls until the map
        // is filled rather than asserting at once.
        TestSupport.await(() -> !StaticData.languageMaps.isEmpty());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/erpapi/basedata/framework/getLoginElement?apiNumber=", request.getPath());
        // Compared as sets so the test does not depend on field order. The comma in menuUrl
        // arrives encoded as %2C and the slash as %2F.
        assertEquals(new HashSet<>(Arrays.asList("dataCenter=" + StaticData.DATASOURCE,
                        "menuUrl=login%2Cbasedata%2Fframework%2Fworkbench", "language=English")),
                new HashSet<>(Arrays.asList(request.getBody().readUtf8().split("&"))));
        assertEquals("Login", StaticData.languageMaps.get("登录"));
        // Utils.getLanguage is expected to read the same map that getLoginElement filled.
        assertEquals("Password", Utils.getLanguage("密码"));
        String saved = languagePrefs().getString("languageJson", "");
        assertTrue(saved, saved.contains("\"登录\":\"Login\""));
        assertEquals("English", languagePrefs().getString("languageType", ""));
    }

    @Test
    public void chineseClearsCacheWithoutRequest() {
        // Seeds a stale map and saved JSON so the test can see that choosing Chinese removes both.
        StaticData.languageMaps.put("登录", "Login");
        languagePrefs().edit().putString("languageJson", "{}").commit();
        StaticData.languageType = "Chinese";
        DCUniMPSDKUtil.getLoginElement(app);
        // Runs pending main-looper work so anything the call posted has finished before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StaticData.languageMaps.isEmpty());
        assertTrue(languagePrefs().getAll().isEmpty());
        // Chinese needs no translation table, so no request may reach the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void otherResultTypeOrNetworkErrorToasts() throws Exception {
        // A resultType other than "1" shows resultMsg as a toast, and the JSON saved earlier must
        // stay untouched.
        server.enqueue(new MockResponse().setBody("{\"resultType\":\"0\",\"resultMsg\":\"数据中心不存在\"}"));
        languagePrefs().edit().putString("languageJson", "{\"a\":\"b\"}").commit();
        StaticData.languageType = "English";

        DCUniMPSDKUtil.getLoginElement(app);
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("数据中心不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"a\":\"b\"}", languagePrefs().getString("languageJson", ""));

        // 服务器关闭：连接失败
        server.shutdown();
        DCUniMPSDKUtil.getLoginElement(app);
        // Waits for a count of two because the toast from the first call is still counted.
        TestSupport.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dowloadImageSavesIntoImageCache() throws Exception {
        // 空 url：与下载失败一样只记日志，线程不抛异常
        DCUniMPSDKUtil.dowloadImage(app, "");
        // Waits until the failure line appears under the DJ tag before reusing the server.
        TestSupport.await(() -> TestSupport.logs("DJ").stream().anyMatch(m -> m.startsWith("图片下载异常")));
        // A 20,000-byte body of one repeated value, compared whole later so a short or partial
        // write shows up.
        byte[] image = new byte[20_000];
        Arrays.fill(image, (byte) 7);
        server.enqueue(new MockResponse().setBody(new Buffer().write(image)));
        File dir = new File(app.getCacheDir(), "dingjian");
        // Redirects the image cache into the app's cache dir. The file takes its name from the
        // last URL segment, so /img/logo.png is saved as logo.png.
        FileCachePathManager.DING_JIAN_IMAGE_CACHE_PATH = dir.getAbsolutePath();
        DCUniMPSDKUtil.dowloadImage(app, server.url("/img/logo.png").toString());
        File file = new File(dir, "logo.png");
        TestSupport.await(() -> TestSupport.logs("DJ").stream().anyMatch(m -> m.startsWith("图片缓存成功")));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
    }

    /** 打开小程序（释放资源包后在主线程回调），返回本次打开的跳转路径 */
    private List<String> open() {
        // Remembers how many DCUniMPSDK log lines already exist so only the lines from this call
        // are read.
        int before = TestSupport.logs("DCUniMPSDK").size();
        DCUniMPSDKUtil.openUniMPOptionNew(app);
        // Drains the main looper, where the stub posts its release callback, so the open has
        // happened before the logs are read.
        TestSupport.idle(0);
        List<String> logs = TestSupport.logs("DCUniMPSDK");
        List<String> paths = new ArrayList<>();
        for (String msg : logs.subList(before, logs.size())) {
            if (msg.startsWith("openUniMP appId=" + APP_ID + " redirectPath=")) {
                // 13 is the length of "redirectPath=", so the substring is everything after it.
                paths.add(msg.substring(msg.indexOf("redirectPath=") + 13));
            }
        }
        return paths;
    }

    private void saveLogin(String json) throws Exception {
        UniappDataHelper.getInstance(app).saveFromJson(new JSONObject(json));
    }

    private File localWgt() {
        File dir = new File(app.getFilesDir(), "localWgt");
        dir.mkdirs();
        // Location where openUniMPOptionNew looks for a local package before it falls back to the
        // one in assets.
        return new File(dir, APP_ID + ".wgt");
    }

    @Test
    public void withoutLoginDataOpensLoginPage() {
        // The device token in the path is this id with _android appended. With no id saved it is
        // just _android, as the next test shows.
        UniappDataHelper.getInstance(app).saveAliyunDeviceId("dev1");
        List<String> paths = open();
        assertEquals(1, paths.size());
        // Without login data the launch is manual, on the login page, with empty unionId, phone
        // and userPhone.
        assertEquals("pages/login/login?launchMode=manual&systemType=Android&deviceToken=dev1_android"
                + "&unionId=&phone=&userPhone=", paths.get(0));
    }

    @Test
    public void withUnionIdOrUserPhoneLogsInAutomatically() throws Exception {
        // Either unionId or userPhone is enough for autoLogin on practiceIndex, so each case is
        // opened on its own.
        saveLogin("{\"unionId\":\"u1\",\"phone\":\"139\"}");
        assertEquals("pages/freamwork/practiceIndex?launchMode=autoLogin&systemType=Android"
                + "&deviceToken=_android&unionId=u1&phone=139&userPhone=", open().get(0));

        // Saving again is expected to replace the earlier unionId and phone, since both come back
        // empty.
        saveLogin("{\"userPhone\":\"138\"}");
        assertEquals("pages/freamwork/practiceIndex?launchMode=autoLogin&systemType=Android"
                + "&deviceToken=_android&unionId=&phone=&userPhone=138", open().get(0));
    }

    @Test
    public void localWgtIsReleasedInsteadOfAssets() throws Exception {
        File runDir = new File(app.getFilesDir(), "apps/" + APP_ID + "/www");
        // 坏的本地包：释放失败，不打开（assets 里的包是好的，不会用它兜底）
        Files.write(localWgt().toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // An empty list means openUniMP was never logged, so nothing was opened.
        assertTrue(open().isEmpty());
        // The stub deletes the run directory after a failed release, so no manifest is left
        // behind.
        assertFalse(new File(runDir, "manifest.json").exists());

        // A minimal valid package: a manifest with the matching id, plus a marker file that the
        // assets package lacks.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(localWgt()))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"id\":\"" + APP_ID + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("local.txt"));
            zip.write('1');
        }
        // One open, and the marker shows the local package was the one unpacked.
        assertEquals(1, open().size());
        assertTrue(new File(runDir, "local.txt").isFile());

        // 没有本地包时用 assets 中的包
        localWgt().delete();
        assertEquals(1, open().size());
        // The stub clears the run directory before each release, so the marker disappearing shows
        // the assets package was used.
        assertFalse(new File(runDir, "local.txt").exists());
        assertTrue(new File(runDir, "manifest.json").isFile());
    }
}
