/*
 * A single shared OkHttp client for asynchronous GET, form POST and raw download requests that
 * report through ParSrviceObject. All three public methods go through request, which builds the
 * Request, enqueues it and posts each outcome to the main thread: a string body to
 * Success(String), the unread Response to Success(Response) for downloads, and an exception to
 * Error. A malformed URL is reported through Error without sending anything.
 */
package com.lannevio.uniapp.common.utils.http.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 基于 OkHttp 的异步网络请求，回调统一切回主线程；非 2xx 响应与 IO 异常都回调 Error
 */
public class BaseService {
    private static BaseService baseService;
    /**
     * One client is shared, so all requests reuse its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Callbacks are posted here so that ParSrviceObject runs on the main thread and can touch
     * views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized, so two threads calling at the same time still get a single instance.
     */
    public static synchronized BaseService getNetWorkUtil() {
        if (baseService == null) {
            baseService = new BaseService();
        }
        return baseService;
    }

    public void get(Context context, String url, ParSrviceObject parSrviceObject) {
        request(url, null, parSrviceObject, false);
    }

    /**
     * 以表单方式提交参数
     */
    public void post(Context context, String url, Map<String, String> params, ParSrviceObject parSrviceObject) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are sent as empty strings because FormBody.Builder.add rejects null;
            // params itself must not be null.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        request(url, body.build(), parSrviceObject, false);
    }

    /**
     * 下载文件：把原始响应交给 Success(Response)，由调用方读取数据流
     */
    public void downLoadFile(Context context, String url, ParSrviceObject parSrviceObject) {
        request(url, null, parSrviceObject, true);
    }

    private void request(String url, FormBody body, ParSrviceObject parSrviceObject, boolean rawResponse) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            // A non-null body makes the request a POST; otherwise the builder defaults to GET.
            request = body == null ? builder.build() : builder.post(body).build();
        } catch (Exception e) {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http URL,
            // and that error is still delivered on the main thread like a network failure.
            mainHandler.post(() -> parSrviceObject.Error(e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> parSrviceObject.Error(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // The body is closed before reporting because it will not be read; a 404
                    // reaches Error as an IOException with the message "HTTP 404".
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else if (rawResponse) {
                    // The response is handed over still open, so the caller owns it and must close
                    // it after reading the stream.
                    mainHandler.post(() -> parSrviceObject.Success(response));
                } else {
                    try {
                        // string() reads and closes the body on the OkHttp thread, so only the
                        // finished text crosses to the main thread.
                        String result = response.body().string();
                        mainHandler.post(() -> parSrviceObject.Success(result));
                    } catch (IOException e) {
                        // A failure while reading the body is reported through the same path as a
                        // network failure.
                        onFailure(call, e);
                    }
                }
            }
        });
    }
}
