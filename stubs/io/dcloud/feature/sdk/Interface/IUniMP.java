/*
 * 桩（stubs/）：代替 DCloud uniMP SDK 中已打开的小程序实例接口，只含本应用调用的成员。
 */
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    /** 向小程序发送事件，附带 data */
    boolean sendUniMPEvent(String event, Object data);
}
