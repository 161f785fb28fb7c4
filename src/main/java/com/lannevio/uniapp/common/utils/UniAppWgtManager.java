/*
 * Copies a bundled wgt package from assets into the app's files directory and returns its absolute
 * path, or null on failure.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 小程序资源包（wgt）管理
 */
public class UniAppWgtManager {

    /**
     * 把 assets 中的 wgt 复制到 files 目录，返回复制后的路径；失败返回 null
     */
    public static String getWgtPathFromAssets(Context context, String assetPath) {
        // Only the last path segment is kept, so the assets path apps/demo.wgt becomes
        // files/demo.wgt; the copy runs on every call and overwrites the previous file.
        File wgtFile = new File(context.getFilesDir(), new File(assetPath).getName());
        try (InputStream in = context.getAssets().open(assetPath);
             FileOutputStream out = new FileOutputStream(wgtFile)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return wgtFile.getAbsolutePath();
        } catch (Exception e) {
            LogerHelp.e("复制 assets 中的 wgt 失败：" + e.getMessage());
            return null;
        }
    }
}
