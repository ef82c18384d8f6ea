/*
 * Keeps one lazily created helper bound to the logged-in user's database from DbHelperManager and
 * offers no data methods. close only clears the cached instance, so the next getInstance creates a
 * new helper.
 */
package com.quavovo.hsing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

@Deprecated
public class LegacyDbHelper {

    private static volatile LegacyDbHelper instance = null;

    private SQLiteDatabase db = null;

    private LegacyDbHelper(Context context) {
        db = DbHelperManager.getInstance(context).getLoginedDb();
    }

    public static LegacyDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LegacyDbHelper.class) {
                if (instance == null) {
                    instance = new LegacyDbHelper(context);
                }
            }
        }

        return instance;
    }

    public void close() {
        instance = null;
    }
}
