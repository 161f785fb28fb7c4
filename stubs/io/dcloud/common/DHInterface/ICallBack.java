/*
 * 桩（stubs/）：代替 DCloud SDK 的通用回调接口。
 */
package io.dcloud.common.DHInterface;

public interface ICallBack {
    Object onCallBack(int code, Object pArgs);
}
