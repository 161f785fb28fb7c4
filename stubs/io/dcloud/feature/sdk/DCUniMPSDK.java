/*
 * 桩（stubs/）：代替 DCloud uniMP SDK 的小程序运行时，不是真实的 SDK（它不在可用的软件源中）。
 * 只实现本应用调用的成员：把 wgt 资源包解压到小程序运行目录；打开已释放的小程序时不运行小程序，
 * 只记录打开的跳转路径，并返回可接收事件的 IUniMP。
 */
package io.dcloud.feature.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

public class DCUniMPSDK {
    private static final String TAG = "DCUniMPSDK";
    /** 释放成功 */
    private static final int RELEASE_OK = 1;
    /** 资源包文件不存在 */
    private static final int RELEASE_NO_FILE = -1;
    /** 不是该小程序的资源包 */
    private static final int RELEASE_BAD_PACKAGE = -2;
    private static DCUniMPSDK instance;

    public static synchronized DCUniMPSDK getInstance() {
        if (instance == null) {
            instance = new DCUniMPSDK();
        }
        return instance;
    }

    /**
     * 把 wgtPath 解压到小程序运行目录，完成后在主线程回调结果码
     */
    public void releaseWgtToRunPathFromePath(String appId, String wgtPath, ICallBack callBack) {
        int code = release(appId, wgtPath);
        new Handler(Looper.getMainLooper()).post(() -> callBack.onCallBack(code, null));
    }

    private int release(String appId, String wgtPath) {
        if (wgtPath == null || !new File(wgtPath).isFile()) {
            return RELEASE_NO_FILE;
        }
        File runDir = runDir(appId);
        delete(runDir);
        runDir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(wgtPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(runDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    int length;
                    while ((length = zip.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                }
            }
            File manifest = new File(runDir, "manifest.json");
            String json = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
            if (appId.equals(new JSONObject(json).optString("id"))) {
                Log.i(TAG, "释放完成 appId=" + appId + " -> " + runDir);
                return RELEASE_OK;
            }
        } catch (Exception e) {
            Log.e(TAG, "释放失败 appId=" + appId + ": " + e);
        }
        delete(runDir);
        return RELEASE_BAD_PACKAGE;
    }

    public IUniMP openUniMP(Context context, String appId) throws Exception {
        return openUniMP(context, appId, null);
    }

    public IUniMP openUniMP(Context context, String appId, UniMPOpenConfiguration configuration) throws Exception {
        if (!new File(runDir(appId), "manifest.json").isFile()) {
            throw new Exception("小程序未释放：" + appId);
        }
        String redirectPath = configuration == null ? "" : configuration.redirectPath;
        // Only logs the path here, while the real SDK starts the mini program at that page.
        Log.i(TAG, "openUniMP appId=" + appId + " redirectPath=" + redirectPath);
        // The returned IUniMP only logs each event and reports true. The real SDK delivers events
        // to the running mini program.
        return (event, data) -> {
            Log.i(TAG, "sendUniMPEvent appId=" + appId + " event=" + event + " data=" + data);
            return true;
        };
    }

    private static File runDir(String appId) {
        return new File(ReflectUtils.getApplicationContext().getFilesDir(), "apps/" + appId + "/www");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
