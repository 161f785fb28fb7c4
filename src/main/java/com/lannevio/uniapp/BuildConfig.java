package com.lannevio.uniapp;

/**
 * The config for com.lannevio.uniapp
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.lannevio.uniapp";

    public static final String UNI_ID = "__UNI__3A05A3E";

    public static final String BUILD_TYPE = "jpem_oneLine_erp";

    public static final int VERSION_CODE = 1680;

    public static final String VERSION_NAME = "1.6.8";

    public static final String chat_key = "YOUR_CHAT_KEY";

    public static final String qd = "jpem_oneLine_erp";

}
