/*
 * Copies a video file into the shared Movies collection so that it shows in the gallery. On
 * Android 10 and later it inserts a MediaStore row and writes through the returned Uri. On older
 * versions it writes into the public Movies directory and asks the media scanner to index the new
 * file. Any failure is logged, not thrown.
 */
package com.lannevio.uniapp.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存媒体文件到系统相册
 */
public class MediaStoreUtils {

    /**
     * 把视频文件复制到系统的公共视频目录
     */
    public static void saveVideoToGallery(Context context, File file) {
        try {
            // Q added RELATIVE_PATH and scoped storage, so on this branch the app inserts its own
            // media row instead of writing to a public path directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                // The MIME type is fixed to video/mp4 whatever the file's real format.
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                // insert can return null; openOutputStream then throws, and the outer catch logs
                // the failure.
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    copy(file, out);
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                dir.mkdirs();
                // The source file's name is reused, so an existing file with that name in Movies
                // is overwritten.
                File target = new File(dir, file.getName());
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(file, out);
                }
                // Without this scan the file exists on disk, but the gallery may not list it until
                // the next full media scan.
                MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
            }
            LogerHelp.i("视频已保存到相册：" + file.getName());
        } catch (Exception e) {
            LogerHelp.e("视频保存到相册失败：" + e.getMessage());
        }
    }

    private static void copy(File file, OutputStream out) throws Exception {
        // Closes only the input stream; the caller's try-with-resources closes out.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
    }
}
