/*
 * Stores login fields and device identifiers in one SQLite database with four tables, each treated
 * as a single latest record: user login fields, an install UUID, the last domain name and app
 * version pair, and a device id. Most save methods delete every row and insert one inside a
 * transaction. The getters read the highest-id row and return an empty JSONObject or "" when
 * nothing is stored or a query fails. checkAndClearUserDataIfDomainChanged links the domain table
 * to the user table by blanking the login fields when the stored domain differs from a new one.
 * For that reason it must be called before saveDomainVersion stores the new domain, or the
 * comparison always sees equal values. Every method catches and logs its own exceptions.
 */
package com.lannevio.uniapp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannevio.uniapp.common.utils.LogerHelp;

import org.json.JSONObject;

public class UniappDataHelper extends SQLiteOpenHelper {
    private static final String DB_NAME    = "uniappData.db";
    /**
     * Each version step from 2 to 4 adds one table. onCreate builds all four directly, so fresh
     * installs skip onUpgrade.
     */
    private static final int    DB_VERSION = 4;
    private static final String TABLE      = "uniapp_data";
    private static final String TABLE_UUID = "app_uuid";
    private static final String TABLE_DOMAIN_VERSION = "app_domain_version";
    private static final String TABLE_ALIYUN_DATA = "aliyun_data";

    private static UniappDataHelper sInstance;

    /**
     * The method is synchronized so that concurrent first calls share a single helper. It keeps
     * the application context, so the instance outlives no Activity.
     */
    public static synchronized UniappDataHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance =new UniappDataHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private UniappDataHelper(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "unionId TEXT," +
                "openId TEXT," +
                "phone TEXT," +
                "userPhone TEXT," +
                "loginSuccessUrl TEXT" +
                ");";
        db.execSQL(sql);
        
        // UNIQUE NOT NULL makes the database reject a null uuid. saveUUID also returns early on
        // null or blank input before reaching the insert.
        String uuidSql = "CREATE TABLE IF NOT EXISTS " + TABLE_UUID + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uuid TEXT UNIQUE NOT NULL," +
                "create_time INTEGER" +
                ");";
        db.execSQL(uuidSql);
        
        String domainVersionSql = "CREATE TABLE IF NOT EXISTS " + TABLE_DOMAIN_VERSION + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "domainName TEXT," +
                "appVersion TEXT" +
                ");";
        db.execSQL(domainVersionSql);
        
        String aliyunDataSql = "CREATE TABLE IF NOT EXISTS " + TABLE_ALIYUN_DATA + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "deviceId TEXT," +
                "create_time INTEGER" +
                ");";
        db.execSQL(aliyunDataSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps add up: a version-1 database upgraded to 4 runs all three blocks in order.
        // CREATE TABLE IF NOT EXISTS makes each step harmless if its table already exists.
        if (oldVersion < 2) {
            // Add uuid table if upgrading from version 1
            String uuidSql = "CREATE TABLE IF NOT EXISTS " + TABLE_UUID + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uuid TEXT UNIQUE NOT NULL," +
                    "create_time INTEGER" +
                    ");";
            db.execSQL(uuidSql);
        }
        if (oldVersion < 3) {
            // Add app_domain_version table if upgrading from a version below 3
            String domainVersionSql = "CREATE TABLE IF NOT EXISTS " + TABLE_DOMAIN_VERSION + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "domainName TEXT," +
                    "appVersion TEXT" +
                    ");";
            db.execSQL(domainVersionSql);
        }
        if (oldVersion < 4) {
            // Add aliyun_data table if upgrading from a version below 4
            String aliyunDataSql = "CREATE TABLE IF NOT EXISTS " + TABLE_ALIYUN_DATA + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "deviceId TEXT," +
                    "create_time INTEGER" +
                    ");";
            db.execSQL(aliyunDataSql);
        }
    }

    /**
     * 把 JSON 数据存入数据库
     */
    public void saveFromJson(JSONObject json) {
        try {
            ContentValues values = new ContentValues();
            // optString returns "" for a missing key, so absent JSON fields are stored as empty
            // strings rather than SQL NULL.
            values.put("unionId", json.optString("unionId"));
            values.put("openId", json.optString("openId"));
            values.put("phone", json.optString("phone"));
            values.put("userPhone", json.optString("userPhone"));
            values.put("loginSuccessUrl", json.optString("loginSuccessUrl"));

            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // 先清空再插入（保证只有一条最新数据）
                db.delete(TABLE, null, null);
                db.insert(TABLE, null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogerHelp.i("UniappDataHelper save error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 从数据库读取最新数据，返回 JSONObject
     */
    public JSONObject getData() {
        JSONObject json = new JSONObject();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // An empty table leaves json empty. getColumnIndexOrThrow throws for a missing column,
            // and the catch then returns whatever keys were already put.
            cursor = db.query(TABLE, null, null, null, null, null, "id DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                // JSONObject.put with a null value removes the key, so a NULL column produces an
                // absent key rather than a JSON null.
                json.put("unionId", cursor.getString(cursor.getColumnIndexOrThrow("unionId")));
                json.put("openId", cursor.getString(cursor.getColumnIndexOrThrow("openId")));
                json.put("phone", cursor.getString(cursor.getColumnIndexOrThrow("phone")));
                json.put("userPhone", cursor.getString(cursor.getColumnIndexOrThrow("userPhone")));
                json.put("loginSuccessUrl", cursor.getString(cursor.getColumnIndexOrThrow("loginSuccessUrl")));
            }
        } catch (Exception e) {
            LogerHelp.i("UniappDataHelper read error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return json;
    }

    /**
     * Save UUID to app_uuid table
     * @param uuid UUID string to save
     */
    public void saveUUID(String uuid) {
        // Null or whitespace-only input returns before any database work, so the stored UUID is
        // kept.
        if (uuid == null || uuid.trim().isEmpty()) {
            return;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uuid", uuid);
            // create_time is in milliseconds since the epoch, and no method in this class reads it
            // back.
            values.put("create_time", System.currentTimeMillis());

            db.beginTransaction();
            try {
                // Delete existing UUID record (if any), then insert the new one
                db.delete(TABLE_UUID, null, null);
                db.insert(TABLE_UUID, null, values);
                db.setTransactionSuccessful();
                LogerHelp.i("UUID saved to database: " + uuid);
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogerHelp.i("UniappDataHelper saveUUID error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Get UUID from app_uuid table
     * @return UUID string, or empty string if not found
     */
    public String getUUID() {
        String uuid = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(TABLE_UUID, new String[]{"uuid"}, null, null, null, null, "id DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("uuid");
                if (columnIndex >= 0) {
                    uuid = cursor.getString(columnIndex);
                    // 去掉首尾空白，为 null 时返回空字符串
                    if (uuid != null) {
                        uuid = uuid.trim();
                    } else {
                        uuid = "";
                    }
                }
            }
        } catch (Exception e) {
            LogerHelp.i("UniappDataHelper getUUID error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uuid != null ? uuid : "";
    }

    /**
     * Save domainName and appVersion to app_domain_version table
     * @param domainName Domain name string to save
     * @param appVersion App version string to save
     */
    public void saveDomainVersion(String domainName, String appVersion) {
        // There is no null check here, so a null argument is stored as SQL NULL. getDomainVersion
        // then omits that key, and optString in the domain check reads it as "".
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("domainName", domainName);
            values.put("appVersion", appVersion);

            db.beginTransaction();
            try {
                // Delete existing record (if any), then insert the new one
                db.delete(TABLE_DOMAIN_VERSION, null, null);
                db.insert(TABLE_DOMAIN_VERSION, null, values);
                db.setTransactionSuccessful();
                LogerHelp.i("Domain and version saved to database: domainName=" + domainName + ", appVersion=" + appVersion);
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogerHelp.i("UniappDataHelper saveDomainVersion error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Get domainName and appVersion from app_domain_version table
     * @return JSONObject containing domainName and appVersion, or empty JSONObject if not found
     */
    public JSONObject getDomainVersion() {
        JSONObject json = new JSONObject();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(TABLE_DOMAIN_VERSION, null, null, null, null, null, "id DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                // Each value is added only when its column is found, so a missing column leaves
                // out that key without failing the other.
                int domainNameIndex = cursor.getColumnIndex("domainName");
                int appVersionIndex = cursor.getColumnIndex("appVersion");
                if (domainNameIndex >= 0) {
                    json.put("domainName", cursor.getString(domainNameIndex));
                }
                if (appVersionIndex >= 0) {
                    json.put("appVersion", cursor.getString(appVersionIndex));
                }
            }
        } catch (Exception e) {
            LogerHelp.i("UniappDataHelper getDomainVersion error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return json;
    }

    /**
     * The callback runs synchronously on the caller's thread before
     * checkAndClearUserDataIfDomainChanged returns.
     */
    public interface OnDomainCheckCallback {
        void onCheckComplete(boolean domainChanged, boolean cleared);
    }

    /**
     * Check domainName and clear user data if changed
     * @param newDomainName New domain name to compare with stored domainName
     * @param callback Callback with checkComplete(domainChanged, cleared)
     */
    public void checkAndClearUserDataIfDomainChanged(String newDomainName, OnDomainCheckCallback callback) {
        // Get existing domainName from app_domain_version table
        JSONObject domainVersionData = getDomainVersion();
        // A domain that was never saved, or was stored as NULL, reads as "" here.
        String existingDomainName = domainVersionData.optString("domainName", "");
        LogerHelp.i("existingDomainName="+existingDomainName);
        boolean domainChanged = false;
        boolean cleared = false;

        // If existingDomainName is not empty but different from newDomainName, clear user data
        if (!existingDomainName.isEmpty() && !existingDomainName.equals(newDomainName)) {
            LogerHelp.i("domainName 变更，清空自动登录数据");
            // The domain table is not updated here, so repeating this call with the same new
            // domain clears the user data again until saveDomainVersion records it.
            clearUserData();
            domainChanged = true;
            cleared = true;
        } else {
            LogerHelp.i("domainName 未变化，无需清理");
        }

        // A null callback is allowed, in which case the result is only logged.
        if (callback != null) {
            callback.onCheckComplete(domainChanged, cleared);
        }
    }

    /**
     * Clear user login data by replacing with empty data
     */
    public void clearUserData() {
        // The fields are blanked rather than the row deleted, so getData afterwards returns all
        // five keys with "" values instead of an empty object.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("unionId", "");
            values.put("openId", "");
            values.put("phone", "");
            values.put("userPhone", "");
            values.put("loginSuccessUrl", "");

            db.beginTransaction();
            try {
                // Check if record exists
                Cursor cursor = db.query(TABLE, null, null, null, null, null, "id DESC", "1");
                boolean exists = (cursor != null && cursor.moveToFirst());
                if (cursor != null) cursor.close();

                // The update has no where clause and blanks every row. When no row exists, an
                // all-empty row is inserted so the table still holds one record.
                if (exists) {
                    // Update existing record
                    db.update(TABLE, values, null, null);
                    LogerHelp.i("UniappDataHelper: 已清空用户数据字段的值");
                } else {
                    // Insert new record with empty data
                    db.insert(TABLE, null, values);
                    LogerHelp.i("UniappDataHelper: 已插入空用户数据");
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogerHelp.i("UniappDataHelper clearUserData error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Save Aliyun deviceId to aliyun_data table
     * @param deviceId Device ID string to save
     */
    public void saveAliyunDeviceId(String deviceId) {
        // Null or blank input returns early and keeps the stored device id, as in saveUUID.
        if (deviceId == null || deviceId.trim().isEmpty()) {
            return;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("deviceId", deviceId);
            values.put("create_time", System.currentTimeMillis());

            db.beginTransaction();
            try {
                // Delete existing deviceId record (if any), then insert the new one
                db.delete(TABLE_ALIYUN_DATA, null, null);
                db.insert(TABLE_ALIYUN_DATA, null, values);
                db.setTransactionSuccessful();
                LogerHelp.i("Aliyun deviceId saved to database: " + deviceId);
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogerHelp.i("UniappDataHelper saveAliyunDeviceId error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Get Aliyun deviceId from aliyun_data table
     * @return Device ID string, or empty string if not found
     */
    public String getAliyunDeviceId() {
        String deviceId = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(TABLE_ALIYUN_DATA, new String[]{"deviceId"}, null, null, null, null, "id DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("deviceId");
                if (columnIndex >= 0) {
                    // The stored value is trimmed, and NULL becomes "", so callers only need to
                    // check for an empty string.
                    deviceId = cursor.getString(columnIndex);
                    // 去掉首尾空白，为 null 时返回空字符串
                    if (deviceId != null) {
                        deviceId = deviceId.trim();
                    } else {
                        deviceId = "";
                    }
                }
            }
        } catch (Exception e) {
            LogerHelp.i("UniappDataHelper getAliyunDeviceId error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deviceId != null ? deviceId : "";
    }
}
