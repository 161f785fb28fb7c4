/*
 * Default network callback whose hooks only log: a failure logs its exception, a text success logs
 * the body, and a raw-response success logs the requested URL. Subclasses override only the hooks
 * they need.
 */
package com.lannevio.uniapp.common.utils.http.service;

import com.lannevio.uniapp.common.utils.LogerHelp;

import okhttp3.Response;

/**
 * 网络请求回调，均在主线程执行。调用方按需重写：
 * Success(String) 收到文本结果，Success(Response) 收到原始响应（下载文件），Error 请求失败
 */
public class ParSrviceObject<T> {

    public void Error(Exception e) {
        LogerHelp.e("请求失败：" + e);
    }

    public void Success(String result) {
        LogerHelp.i("请求成功：" + result);
    }

    public void Success(Response response) {
        LogerHelp.i("请求成功：" + response.request().url());
    }
}
