/*
 * 桩（stubs/）：代替阿里云推送 SDK 的注册结果回调。
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
