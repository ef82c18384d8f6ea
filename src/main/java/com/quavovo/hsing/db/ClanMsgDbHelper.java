/*
 * Persists clan messages in the clan_msg table of the database from DbHelperManager.getLoginedDb
 * and pages them back newest first. A lazily created singleton holds the handle. close2 closes
 * that handle and drops the singleton, so the next getInstance builds a fresh helper.
 * toContentValues and cursorToItem mirror each other column by column, except _id, which is only
 * read back because the database assigns it. saveItem may update an existing pending row instead
 * of inserting.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.utils.LogUtil;

import java.util.ArrayList;

public class ClanMsgDbHelper {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built helper; close2
     * sets it back to null.
     */
    private static volatile ClanMsgDbHelper instance = null;
    private SQLiteDatabase database ;

    private ClanMsgDbHelper(Context cx) {
        database = DbHelperManager.getInstance(cx).getLoginedDb();
    }


    public static ClanMsgDbHelper getInstance(Context cx) {
        if (instance == null) {
            synchronized (ClanMsgDbHelper.class) {
                if (instance == null) {
                    instance = new ClanMsgDbHelper(cx);
                }
            }
        }
        return instance;
    }

    private ContentValues toContentValues(ClanMsgItem item) {
        ContentValues cv = new ContentValues();
        cv.put("type",item.mType);
        cv.put("name",item.mName);
        cv.put("uid",item.mUid);
        cv.put("body",item.mBody);
        cv.put("timestamp",item.mTime);
        // is_read is stored as 1 for read and 2 for unread
        cv.put("is_read", item.mIsRead?1:2);
        cv.put("subtype",item.mSubType);
        cv.put("clan_name",item.mClanName);
        cv.put("clan_id",item.mClanId);
        cv.put("reason",item.mReason);
        cv.put("head_img",item.mHeadImg);
        cv.put("answer",item.mAnswer);
        cv.put("song_name",item.mSongName);
        cv.put("song_id",item.mSongId);
        return cv;
    }


    /**
     * Maps the current row, so the caller must already have moved the cursor onto it; any is_read
     * value other than 1, including the stored 2, becomes unread.
     */
    private ClanMsgItem cursorToItem(Cursor cursor) {
        ClanMsgItem item = new ClanMsgItem();
        item.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        item.mType = cursor.getInt(cursor.getColumnIndex("type"));
        item.mName = cursor.getString(cursor.getColumnIndex("name"));
        item.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        item.mBody = cursor.getString(cursor.getColumnIndex("body"));
        item.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        item.mIsRead = cursor.getInt(cursor.getColumnIndex("is_read"))==1;
        item.mSubType =   cursor.getInt(cursor.getColumnIndex("subtype"));
        item.mClanName = cursor.getString(cursor.getColumnIndex("clan_name"));
        item.mClanId = cursor.getInt(cursor.getColumnIndex("clan_id"));
        item.mReason = cursor.getString(cursor.getColumnIndex("reason"));
        item.mHeadImg = cursor.getString(cursor.getColumnIndex("head_img"));
        item.mAnswer= cursor.getString(cursor.getColumnIndex("answer"));
        item.mSongName= cursor.getString(cursor.getColumnIndex("song_name"));
        item.mSongId= cursor.getInt(cursor.getColumnIndex("song_id"));
        return item;
    }

    /**
     * Deletes by _id, so the item must come from cursorToItem or otherwise carry the id the
     * database assigned.
     */
    public synchronized void deleteItem(ClanMsgItem item) {
        if (database == null || !database.isOpen()) {
            return;
        }
        database.delete("clan_msg", "_id =? ", new String[]{String.valueOf(item.mId)});
    }

    /**
     * A null where clause removes every row of clan_msg.
     */
    public synchronized void deleteAll() {
        if (database == null || !database.isOpen()) {
            return;
        }
        database.delete("clan_msg", null, null);
    }


    /**
     * True when any row has this uid, whatever its subtype or clan. It has no open check of its
     * own; errors, including a null handle, are caught and logged and give false.
     */
    public boolean existsByUid(int uid){
        boolean ret = false;
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select ").append("uid").append(" from ").append("clan_msg")
                    .append(" where ").append("uid").append(" =?");

            cursor = database.rawQuery(sql.toString(),
                    new String[]{String.valueOf(uid)});

            if (cursor == null) {
                return ret;
            }

            if (cursor.getCount() > 0) {
                ret = true;
            }
        } catch (Exception e) {
            Log.v("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Only a subtype 1 item whose uid already appears is tried as an update, and that update
     * touches only rows with the same subtype, clan_id and uid whose answer is still NULL. If no
     * row changes, for example because the earlier request was answered, the item is inserted as a
     * new row.
     */
    public synchronized void saveItem(ClanMsgItem item) {
        if (database == null || !database.isOpen()) {
            return;
        }

        ContentValues values = toContentValues(item);
        // subtype 1 messages without an answer are updated in place instead of inserted again
        if (existsByUid(item.mUid)&&item.mSubType==1) {
            int num = database.update("clan_msg", values,
                    "subtype=? AND clan_id=? AND uid=? AND answer IS NULL ",
                    new String[]{String.valueOf(item.mSubType), String.valueOf(item.mClanId), String.valueOf(item.mUid)});
            if (num > 0) {
                return;
            }
        }
        database.insert("clan_msg",null,values);
    }

    /**
     * Returns up to 20 items, newest timestamp first. A start_index of 0 or less reads from the
     * top, while a positive value keeps only rows with a smaller _id; for example, 57 limits the
     * rows to _id 56 and below. Returns null when the database is closed. On a query error it
     * returns whatever was collected, or null if the list had not yet been created.
     */
    public ArrayList<ClanMsgItem> listItems(int start_index) {
        if (database == null || !database.isOpen()) {
            return null;
        }
        Cursor cursor = null;
        ArrayList<ClanMsgItem> result = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            if (start_index > 0) {
                selection = "_id < ? ";
                selectionArgs = new String[]{String.valueOf(start_index)};
            }
            String sort = "timestamp DESC ";
            cursor = database.query("clan_msg", null,
                    selection, selectionArgs, null, null, sort, String.valueOf(20));

            if (null == cursor) {
                return null;
            }
            result = new ArrayList<ClanMsgItem>();
            while (cursor.moveToNext()) {
                ClanMsgItem item = cursorToItem(cursor);
                result.add(item);
            }
        } catch (Exception e) {
            LogUtil.logFatal("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Takes the single newest row by timestamp, or null when the table is empty, the database is
     * closed or the query fails.
     */
    public ClanMsgItem getLatestItem() {
        if (database == null || !database.isOpen()) {
            return null;
        }
        Cursor cursor = null;
        ClanMsgItem result = null;
        try {
            String sort = "timestamp DESC ";
            cursor = database.query("clan_msg", null,
                    null, null, null, null, sort, String.valueOf(1));
            if (cursor != null && cursor.moveToNext()) {
                result = cursorToItem(cursor);
            }
        } catch (Exception e) {
            LogUtil.logFatal("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Drops the singleton before closing, so a later getInstance builds a new helper that fetches
     * its handle again instead of reusing this closed one.
     */
    public synchronized void close2() {
        instance = null;
        if (database != null) {
            database.close();
            database = null;
        }
    }


    /**
     * Rewrites every mapped column of the row whose _id equals item.mId; _id is not among the
     * values, so the key stays unchanged.
     */
    public synchronized void updateItem(ClanMsgItem item) {
        if (database == null || !database.isOpen()) {
            return;
        }
        ContentValues values = toContentValues(item);
        database.update("clan_msg", values, "_id=? ", new String[]{String.valueOf(item.mId)});
    }

}
