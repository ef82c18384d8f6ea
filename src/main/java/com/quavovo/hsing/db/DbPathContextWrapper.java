/*
 * Redirects database files into the directory from FileUtil.dataDbPath. getDatabasePath builds the
 * file path there, and both openOrCreateDatabase overloads open by that full path, so any database
 * opened through this context lives there.
 */
package com.quavovo.hsing.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.utils.FileUtil;

import java.io.File;

// Keeps database files under FileUtil.dataDbPath() instead of the default location.
public class DbPathContextWrapper extends ContextWrapper {

    public DbPathContextWrapper(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        return new File(FileUtil.dataDbPath(), name);
    }

    /**
     * Delegates to the four-argument overload with no error handler, so both entry points resolve
     * the same path.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return openOrCreateDatabase(name, mode, factory, null);
    }

    /**
     * mode is not used; the database is opened or created directly at the redirected path with the
     * given factory and error handler.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
