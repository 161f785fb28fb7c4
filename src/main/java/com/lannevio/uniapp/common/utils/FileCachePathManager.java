/*
 * Holds cache directory paths as static strings that start empty until they are assigned, plus
 * helpers that empty a directory and make random names.
 */
package com.lannevio.uniapp.common.utils;

import java.io.File;
import java.util.Random;

/**
 * 文件缓存目录地址，由启动页 ActivityStart 在同意隐私政策后设置
 */
public class FileCachePathManager {
    public static String SDCARD_LILIAO_PATH = "";
    public static String PIC_PATH = "";
    public static String FILE_PATH = "";
    public static String FILE_APK_PATH = "";
    public static String DING_JIAN_IMAGE_CACHE_PATH = "";
    //历史聊天地址
    public static String FILE_LS_PATH = "";

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * 删除目录下的文件（保留目录本身）
     */
    public static void cleanFile(String dir) {
        // listFiles returns null when dir does not exist or is not a directory, and the method
        // then returns without doing anything.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files at the top level are deleted; subdirectories and their contents are
            // left untouched, and delete failures are ignored.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * 生成指定长度的随机字母数字串
     */
    public static String random(int length) {
        // Each character is drawn uniformly from the 62 in CHARS; a length of 0 or less gives an
        // empty string.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
