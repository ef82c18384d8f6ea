/*
 * Stores login accounts in the account table of the public database from DbHelperManager and reads
 * them back. A lazily created singleton holds that database handle. Every read and write checks
 * that the handle is open first, and returns null, 0 or -1 when it is not. toContentValues and
 * cursorToAccount map the GTAccount fields to the same six columns in opposite directions, so a
 * column added to one must be added to the other.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.utils.LogUtil;

public class AccountDbHelper {
    private final static String TAG = "AccountDbHelper";
    private SQLiteDatabase database;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built helper.
     */
    private static volatile AccountDbHelper instance = null;

    /**
     * The handle is fetched once per instance; after reset, the next getInstance builds a new
     * helper and fetches it again.
     */
    private AccountDbHelper(Context cx) {
        database = DbHelperManager.getInstance(cx).getPublicDb();
    }

    /**
     * Logs at fatal level and returns false when the handle is missing or closed; each caller
     * turns that into its own empty result.
     */
    private boolean isDatabaseOpen() {
        boolean ret = database != null && database.isOpen();
        if (!ret) {
            LogUtil.logFatal(TAG, "db is not available.");
        }
        return ret;
    }

    public static AccountDbHelper getInstance(Context cx) {
        if (instance == null) {
            synchronized (AccountDbHelper.class) {
                if (instance == null) {
                    instance = new AccountDbHelper(cx);
                }
            }
        }
        return instance;
    }

    /**
     * uid is written from item.id, so insert and update key rows by the account id.
     */
    private ContentValues toContentValues(GTAccount item) {
        ContentValues cv = new ContentValues();
        cv.put("uid", item.id);
        cv.put("country_code", item.countryCode);
        cv.put("number", item.number);
        cv.put("password", item.password);
        cv.put("login_timestamp", item.loginTimestamp);
        cv.put("login_type", item.loginType);
        return cv;
    }

    /**
     * Reads only the current row, so the caller must first move the cursor onto a row; a null or
     * closed cursor yields null.
     */
    private GTAccount cursorToAccount(Cursor cursor) {
        if (null == cursor || cursor.isClosed()) {
            return null;
        }

        int id = cursor.getInt(cursor.getColumnIndex("uid"));
        int  country_code = cursor.getInt(cursor.getColumnIndex("country_code"));
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String password = cursor.getString(cursor.getColumnIndex("password"));
        long login_timestamp = cursor.getLong(cursor.getColumnIndex("login_timestamp"));
        int login_type = cursor.getInt(cursor.getColumnIndex("login_type"));
        GTAccount account = new GTAccount();
        account.id = id;
        account.countryCode = country_code;
        account.number = number;
        account.password = password;
        account.loginTimestamp = login_timestamp;
        account.loginType = login_type;
        return account;
    }

    /**
     * Blanks the password column and keeps the row; returns the number of rows changed, which is 0
     * when no row has this uid or the database is closed.
     */
    public synchronized int clearPassword(int uid) {
        LogUtil.logDebug(TAG,"clear password uid " + uid);
        if (!isDatabaseOpen()) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put("password", "");
        return database.update("account", cv, "uid=?", new String[]{String.valueOf(uid)});
    }

    public synchronized GTAccount getAccount(int uid) {
        if (!isDatabaseOpen()) {
            return null;
        }
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ").append("account")
                .append(" where ").append("uid").append(" =?");

        Cursor cursor = database.rawQuery(sql.toString(),
                new String[]{String.valueOf(uid)});

        if (null == cursor) {
            return null;
        }
        // An empty result closes the cursor here, because the non-empty path closes it only after
        // mapping the row.
        if (cursor.getCount() < 1) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }

        cursor.moveToNext();
        GTAccount account = cursorToAccount(cursor);
        cursor.close();
        return account;
    }

    /**
     * Sorting by login_timestamp descending with limit 1 picks the most recent login; for example,
     * rows stamped 100 and 250 give the 250 row. A query error is logged and yields null, and the
     * finally block closes the cursor on every path.
     */
    public synchronized GTAccount getLatestAccount() {
        if (!isDatabaseOpen()) {
            return null;
        }

        StringBuffer sql = new StringBuffer();
        sql.append("select * from ").append("account")
                .append(" order by ").append("login_timestamp").append(" desc limit 1");

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), new String[]{});
            if (null == cursor) {
                return null;
            }

            if (cursor.getCount() < 1) {
                return null;
            }

            cursor.moveToNext();
            GTAccount account = cursorToAccount(cursor);
            return account;
        } catch (Exception e) {
            LogUtil.logFatal("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 on failure, the same value as
     * the closed-database case.
     */
    public synchronized long insertAccount(GTAccount account) {
        if (!isDatabaseOpen()) {
            return -1;
        }
        ContentValues cv = toContentValues(account);
        return database.insert("account", null, cv);
    }

    /**
     * Clears only the singleton reference; the database handle itself is not closed.
     */
    public  void reset() {
        instance = null;
    }

    /**
     * Overwrites all six columns of the row whose uid equals account.id and returns the changed
     * row count.
     */
    public synchronized int updateAccount(GTAccount account) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        ContentValues cv = toContentValues(account);
        return database.update("account", cv, "uid=?", new String[]{String.valueOf(account.id)});
    }
}
