/*
 * Helpers for translated text, a device UUID kept in two stores, server version checks and the ERP
 * token. The UUID comes from the database first and the files-dir file second, so it survives the
 * loss of either store.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lannevio.uniapp.common.db.UniappDataHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 通用工具：多语言文本、设备 UUID、版本比较、ERP token
 */
public class Utils {
    private static final String UUID_FILE = "app_uuid.txt";

    /**
     * 取当前语言的翻译，没有翻译时原样返回
     */
    public static String getLanguage(String text) {
        // A missing key, or a null or empty translation, keeps the original text.
        Object value = StaticData.languageMaps.get(text);
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            return value.toString();
        }
        return text;
    }

    /**
     * 依次取数据库中的 UUID、文件 app_uuid.txt 中的 UUID，都没有时新建；结果写回数据库和文件
     */
    public static String getOrCreateUUID(Context context) {
        UniappDataHelper dataHelper = UniappDataHelper.getInstance(context);
        String uuid = dataHelper.getUUID();
        File file = new File(context.getFilesDir(), UUID_FILE);
        if (TextUtils.isEmpty(uuid)) {
            // The file is read only when the database has no value, so a database value wins when
            // the two differ and then overwrites the file below.
            uuid = readFile(file);
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            LogerHelp.i("新建 UUID=" + uuid);
        }
        // Both stores are rewritten on every call even when nothing changed, which restores
        // whichever one was missing.
        dataHelper.saveUUID(uuid);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(uuid.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogerHelp.e("写入 app_uuid.txt 失败：" + e.getMessage());
        }
        return uuid;
    }

    private static String readFile(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The file is small, so it is read with one read call into a buffer sized to the
            // file's length; trim drops a trailing newline or stray whitespace.
            byte[] bytes = new byte[(int) file.length()];
            int length = in.read(bytes);
            return length > 0 ? new String(bytes, 0, length, StandardCharsets.UTF_8).trim() : "";
        } catch (Exception e) {
            LogerHelp.e("读取 app_uuid.txt 失败：" + e.getMessage());
            return "";
        }
    }

    /**
     * 服务器版本号（不带点的数字）大于当前安装的版本号时返回 true
     */
    public static boolean compareVersion(Context context, String serverVersion) {
        try {
            // The server version must be a plain integer: "105" against an installed versionCode
            // of 104 returns true, while "1.0.5" fails parseInt and returns false, as null does.
            return Integer.parseInt(serverVersion.trim()) > APKUtil.getVersionCode(context);
        } catch (Exception e) {
            LogerHelp.e("版本号比较失败：" + serverVersion);
            return false;
        }
    }

    public static String getErpTokenStr() {
        return StaticData.ERPTOKEN;
    }
}
