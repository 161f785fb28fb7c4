package com.lannevio.uniapp.common;

import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

/**
 * 应用配置
 */
public class AppConfig {
    /**
     * 拉起的微信小程序版本：正式版
     */
    public static final int MiniProgramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
}
