package com.quavovo.hsing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Singleton over the logged-in user's database. DbHelperManager clears it on logout, so the next
 * user's getInstance takes that user's database.
 */
public class LoginedDataDao {
    private static LoginedDataDao instance;
    private final SQLiteDatabase database;

    private LoginedDataDao(Context context) {
        database = DbHelperManager.getInstance(context).getLoginedDb();
    }

    public static synchronized LoginedDataDao getInstance(Context context) {
        if (instance == null) {
            instance = new LoginedDataDao(context);
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }
}
