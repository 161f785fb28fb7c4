/*
 * Wraps an image URL in a Runnable that downloads it with OkHttp into DING_JIAN_IMAGE_CACHE_PATH,
 * naming the file after the URL's last path segment. The Runnable runs the call synchronously with
 * execute, so it must run off the main thread, for example on a Thread, and every failure ends in
 * a log line.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 在子线程中下载图片到本地缓存目录 FileCachePathManager.DING_JIAN_IMAGE_CACHE_PATH
 */
public class ThreadUtils {
    private Context context;
    private String url;

    public ThreadUtils(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Initialized once per instance; url is read from the enclosing object when the Runnable runs,
     * not when it is created.
     */
    public Runnable connectNet = new Runnable() {
        @Override
        public void run() {
            File dir = new File(FileCachePathManager.DING_JIAN_IMAGE_CACHE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 文件名与请求都在 try 里生成：空的或相对的 url 与下载失败一样只记日志
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
                // The File object exists, but nothing is written for a non-2xx response, so no
                // empty file is created.
                if (!response.isSuccessful()) {
                    LogerHelp.e("图片下载失败 code=" + response.code() + ", url=" + url);
                    return;
                }
                // An existing file with the same name is overwritten, so downloading the same URL
                // again refreshes the cache.
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                }
                LogerHelp.i("图片缓存成功：" + file.getAbsolutePath());
            } catch (Exception e) {
                LogerHelp.e("图片下载异常：" + e.getMessage());
            }
        }
    };
}
