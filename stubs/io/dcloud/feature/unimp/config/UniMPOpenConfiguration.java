/*
 * 桩（stubs/）：代替 DCloud uniMP SDK 打开小程序的配置，只含本应用使用的字段。
 */
package io.dcloud.feature.unimp.config;

public class UniMPOpenConfiguration {
    /** 打开小程序后跳转的页面路径（可带参数） */
    public String redirectPath;
}
