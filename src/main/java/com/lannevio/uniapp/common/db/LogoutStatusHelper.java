/*
 * Keeps two per-install values, an integer version code and a permission-result flag, in a small
 * local SQLite table behind one shared helper instance. Readers take only the row with the highest
 * id and fall back to 0 or false when the table is empty or a query fails. Writers check for a row
 * inside a transaction and then update or insert, so each setter changes only its own column.
 * Every method catches and logs its own exceptions, so callers never receive a database error:
 * they get default values or a write that silently did nothing.
 */
package com.lannevio.uniapp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannevio.uniapp.common.utils.LogerHelp;

public class LogoutStatusHelper extends SQLiteOpenHelper {
    private static final String DB_NAME    = "logout_status.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, so onCreate
     * and the upgrade steps must end at the same schema.
     */
    private static final int    DB_VERSION = 2;
    private static final String TABLE      = "LOGOUT_STATUS";

    private static LogoutStatusHelper sInstance;

    /**
     * The method is synchronized so that concurrent first calls cannot build two helpers. It keeps
     * the application context, so the long-lived instance holds no Activity.
     */
    public static synchronized LogoutStatusHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LogoutStatusHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private LogoutStatusHelper(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist, and it builds the version-2
        // schema directly, so fresh installs never run onUpgrade. Both value columns default to 0,
        // so an insert that sets one column leaves the other at 0, which reads back as 0 or false.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "oldVersonCode INTEGER DEFAULT 0," +
                "requestPermisSuccess INTEGER DEFAULT 0" +
                ");";
        db.execSQL(sql);
        LogerHelp.i("LogoutStatusHelper: LOGOUT_STATUS table created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version-1 database lacks requestPermisSuccess. Adding it with DEFAULT 0 makes existing
        // rows read as false. A failure here is only logged, and the version is still raised
        // afterwards.
        if (oldVersion < 2) {
            // 添加 requestPermisSuccess 字段
            try {
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN requestPermisSuccess INTEGER DEFAULT 0");
                LogerHelp.i("LogoutStatusHelper: Added requestPermisSuccess column to LOGOUT_STATUS table");
            } catch (Exception e) {
                LogerHelp.i("LogoutStatusHelper onUpgrade error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Get old version code from database
     * @return old version code, returns 0 if not found
     */
    public int getOldVersonCode() {
        int oldVersonCode = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The query orders by id descending with limit 1, so it reads the newest row even if
            // several rows exist. An empty table leaves the cursor without a first row and the
            // method returns 0.
            cursor = db.query(TABLE, new String[]{"oldVersonCode"}, null, null, null, null, "id DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("oldVersonCode");
                // getColumnIndex returns -1 for an unknown column. This guard keeps the default 0
                // instead of reading index -1.
                if (columnIndex >= 0) {
                    oldVersonCode = cursor.getInt(columnIndex);
                }
            }
        } catch (Exception e) {
            LogerHelp.i("LogoutStatusHelper getOldVersonCode error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released on both the normal path and the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return oldVersonCode;
    }

    /**
     * Save old version code to database
     * Only save/update oldVersonCode field, preserving other fields
     */
    public void setOldVersonCode(int oldVersonCode) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("oldVersonCode", oldVersonCode);
            
            // The existence check and the write share one transaction. If anything throws before
            // setTransactionSuccessful, endTransaction rolls the write back.
            db.beginTransaction();
            try {
                // Check if record exists
                Cursor cursor = db.query(TABLE, null, null, null, null, null, "id DESC", "1");
                boolean exists = (cursor != null && cursor.moveToFirst());
                // The cursor is needed only to learn whether a row exists, so it is closed
                // straight away.
                if (cursor != null) cursor.close();
                
                // The update has no where clause, so it sets oldVersonCode on every row and leaves
                // the other column alone. With no row yet, the insert creates one and
                // requestPermisSuccess takes its default of 0.
                if (exists) {
                    // Update existing record (only oldVersonCode field, other fields remain unchanged)
                    db.update(TABLE, values, null, null);
                    LogerHelp.i("LogoutStatusHelper: oldVersonCode updated to " + oldVersonCode);
                } else {
                    // Insert new record (other fields use default values)
                    db.insert(TABLE, null, values);
                    LogerHelp.i("LogoutStatusHelper: oldVersonCode inserted as " + oldVersonCode);
                }
                
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogerHelp.i("LogoutStatusHelper setOldVersonCode error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Get request permission success status from database
     * @return true if permission request was successful, false otherwise
     */
    public boolean getRequestPermisSuccess() {
        boolean success = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(TABLE, new String[]{"requestPermisSuccess"}, null, null, null, null, "id DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("requestPermisSuccess");
                if (columnIndex >= 0) {
                    // Only a stored 1 counts as true. A 0, any other number, or a NULL (which
                    // getInt reads as 0) gives false.
                    success = (cursor.getInt(columnIndex) == 1);
                }
            }
        } catch (Exception e) {
            LogerHelp.i("LogoutStatusHelper getRequestPermisSuccess error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Save request permission success status to database
     * Only save/update requestPermisSuccess field, preserving other fields
     */
    public void setRequestPermisSuccess(boolean success) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // The boolean is stored as 1 or 0, which matches the == 1 test in
            // getRequestPermisSuccess.
            values.put("requestPermisSuccess", success ? 1 : 0);
            
            db.beginTransaction();
            try {
                // Check if record exists
                Cursor cursor = db.query(TABLE, null, null, null, null, null, "id DESC", "1");
                // The same existence check as in setOldVersonCode decides between update and
                // insert. Without a row, the insert leaves oldVersonCode at its default of 0.
                boolean exists = (cursor != null && cursor.moveToFirst());
                if (cursor != null) cursor.close();
                
                if (exists) {
                    // Update existing record (only requestPermisSuccess field, other fields remain unchanged)
                    db.update(TABLE, values, null, null);
                    LogerHelp.i("LogoutStatusHelper: requestPermisSuccess updated to " + success);
                } else {
                    // Insert new record (other fields use default values)
                    db.insert(TABLE, null, values);
                    LogerHelp.i("LogoutStatusHelper: requestPermisSuccess inserted as " + success);
                }
                
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogerHelp.i("LogoutStatusHelper setRequestPermisSuccess error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
