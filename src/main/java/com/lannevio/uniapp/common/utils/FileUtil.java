/*
 * Copies content picked through a Uri into the FILE_LS_PATH directory, and deletes share files
 * under the app's external files dir. The copy streams in 8 KB chunks and removes the partial file
 * on any failure.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件工具：复制选择的文件到私有目录、删除抖音分享文件
 */
public class FileUtil {
    /**
     * 抖音分享文件所在目录（应用外部文件目录下）
     */
    private static final String DY_SHARE_DIR = "dy_share";

    /**
     * 把 uri 指向的内容复制到 FileCachePathManager.FILE_LS_PATH 目录，返回文件路径；失败返回 null
     */
    public static String copyFileFromUriToPrivateStorage(Context context, Uri uri, String name) {
        // FILE_LS_PATH must have been assigned before this call.
        File dir = new File(FileCachePathManager.FILE_LS_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // name is used as given, so an existing file with the same name is overwritten.
        File file = new File(dir, name);
        // openInputStream may return null for some providers; a null stream then fails at read and
        // falls into the catch.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogerHelp.e("复制文件失败：" + e.getMessage());
            // Deletes whatever was partly written, so no truncated file is left behind.
            file.delete();
            return null;
        }
    }

    /**
     * 删除为抖音分享保存的文件
     */
    public static void delDyShareFiles(Context context) {
        // listFiles is null when the directory does not exist, and in that case nothing is
        // deleted.
        File[] files = new File(context.getExternalFilesDir(null), DY_SHARE_DIR).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only entries directly in the directory are deleted; delete on a non-empty
            // subdirectory returns false, and that false is logged.
            LogerHelp.i("删除抖音分享文件：" + file.getName() + "=" + file.delete());
        }
    }
}
