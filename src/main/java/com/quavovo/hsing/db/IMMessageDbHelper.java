/*
 * Reads and writes chat message rows in the "message" table of the logged-in user's database
 * through one lazily created helper shared by the whole process. Writes turn an IMMessage into
 * column values with toContentValues. Reads turn the current cursor row back into a message with
 * cursorToMessage, which also unpacks a few extra fields from the JSON text in the info column.
 * Most data methods first call isOpen and return a neutral value when the handle is unusable: 0,
 * -1, null or the pagination id that was passed in. close only clears the cached helper, so the
 * next getInstance binds to whatever logged-in database DbHelperManager returns at that time.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class IMMessageDbHelper {

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed helper.
     */
    private static volatile IMMessageDbHelper instance = null;

    /**
     * Fetched once in the constructor and never fetched again, so it stays bound to the database
     * that was logged in when this helper was created.
     */
    private SQLiteDatabase db = null;

    private IMMessageDbHelper(Context context) {
        db = DbHelperManager.getInstance(context).getLoginedDb();
    }

    /**
     * Logs at fatal level and returns false when the handle is null or already closed; the data
     * methods use it as their guard before touching db.
     */
    private boolean isOpen() {
        boolean opened = db != null && db.isOpen();
        if (!opened) {
            Logger.logFatal("IMMessageDbHelper", "db is not available.");
        }
        return opened;
    }

    /**
     * The context is used only when a helper has to be built, on the first call or the first call
     * after close; later calls return the cached helper and ignore the argument.
     */
    public static IMMessageDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (IMMessageDbHelper.class) {
                if (instance == null) {
                    instance = new IMMessageDbHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Builds the column map used by insert; _id is left out so SQLite assigns it.
     */
    public static ContentValues toContentValues(IMMessage imm) {
        ContentValues values = new ContentValues();
        values.put("group_id", imm.groupId);
        values.put("opposite_id", imm.oppositeId);
        values.put("speak_id", imm.speakerId);
        values.put("speak_name", imm.speakerName);
        values.put("type", imm.type);
        values.put("status", imm.status);
        values.put("body", imm.body);
        values.put("info", imm.info);
        values.put("filetag", imm.fileTag);
        values.put("duration", imm.duration);
        values.put("size", imm.size);
        values.put("read", imm.read);
        values.put("error_code", imm.errorCode);
        values.put("timestamp", imm.timestamp);
        // The flag is stored as 1 when true and as SQL NULL otherwise; cursorToMessage treats the
        // NULL as not deprecated because only the value 1 maps to true.
        values.put("deprecated", imm.deprecated ? 1 : null);
        return values;
    }

    /**
     * Maps the row the cursor currently points at, so the caller must already have moved the
     * cursor onto a row. Returns null for a null or empty cursor. Columns are found by name, so
     * the column order of the query does not matter.
     */
    private IMMessage cursorToMessage(Cursor cursor) {
        IMMessage imm = null;
        if (cursor != null && cursor.getCount() > 0) {
            int col_id = cursor.getColumnIndex("_id");
            int _id = cursor.getInt(col_id);
            int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            int oppositeId = cursor.getInt(cursor.getColumnIndex("opposite_id"));
            int speakId = cursor.getInt(cursor.getColumnIndex("speak_id"));
            String speakName = cursor.getString(cursor.getColumnIndex("speak_name"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            long filetag = cursor.getLong(cursor.getColumnIndex("filetag"));
            long duration = cursor.getLong(cursor.getColumnIndex("duration"));
            long size = cursor.getLong(cursor.getColumnIndex("size"));
            int read = cursor.getInt(cursor.getColumnIndex("read"));
            int errorCode = cursor.getInt(cursor.getColumnIndex("error_code"));
            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            int deprecatedInt = cursor.getInt(cursor.getColumnIndex("deprecated"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            boolean deprecated = deprecatedInt == 1;

            imm = new IMMessage();
            imm._id = _id;
            imm.groupId = groupId;
            imm.oppositeId = oppositeId;
            imm.speakerId = speakId;
            imm.speakerName = speakName;
            imm.type = type;
            imm.status = status;
            imm.info = info;
            // Any exception while parsing, such as info text that is not a JSON object, is caught
            // and printed. vipSubType, mTrueLoveSubType and emojiId then keep their defaults while
            // the rest of the message is still filled in. optInt gives 0 for a missing key, but
            // mTrueLoveSubType is assigned only when its key is present.
            try { // 额外的 info 字段
                JSONObject jsoninfo = new JSONObject(info);
                imm.vipSubType = jsoninfo.optInt("subType");
                if (jsoninfo.has("trueLoveSubType")) {
                    imm.mTrueLoveSubType = jsoninfo.optInt("trueLoveSubType");
                }
                imm.emojiId = jsoninfo.optInt("emoji_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            imm.body = body;
            imm.fileTag = filetag;
            imm.duration = duration;
            imm.size = size;
            imm.read = read;
            imm.errorCode = errorCode;
            imm.timestamp = timestamp;
            imm.deprecated = deprecated;
        }
        return imm;
    }

    /**
     * Deletes every message stored for one conversation partner and returns the number of rows
     * removed, or 0 when the database is unavailable.
     */
    public int deleteByOppositeId(int id) {

        if (!isOpen())
            return 0;

        return db.delete("message", "opposite_id=?", new String[]{String.valueOf(id)});
    }

    public int deleteById(long id) {

        if (!isOpen())
            return 0;

        return db.delete("message", "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the new row id, -1 when the database is not open and 0 for a null message.
     * SQLiteDatabase.insert also returns -1 when it fails, so -1 alone does not tell the two cases
     * apart.
     */
    public long insert(IMMessage imm, boolean notify) {
        if (!isOpen()) {
            return -1;
        }

        if (imm == null) {
            Logger.logVerbose("IMMessageDbHelper", "insert imm null.");
            return 0;
        }

        Logger.logVerbose("IMMessageDbHelper", "insert imm " + imm.toString());

        ContentValues values = toContentValues(imm);
        long id = db.insert("message", null, values);
        // The event with code 6006 is posted whenever notify is true, whatever id the insert
        // returned.
        if (notify) {
            // 产生一个通知消息
            EventBus.getInstance().post(new EventBus.EventMessage(6006));
        }

        return id;
    }

    /**
     * 分页查询消息，返回下次请求的分页点
     *
     * @param groupId  为0时按照 oppositeId 查询
     * @param limit    查询的条数
     * @param ccLatest 大于0时只查询 _id 小于它的消息
     * @param ret      数据列表返回，可以为Null
     * @return 下次查询的分页 id
     */
    public long queryMessages(int groupId, int oppositeId, int limit, long ccLatest, ArrayList<IMMessage> ret) {

        if (!isOpen()) {
            return ccLatest;
        }

        // Starts as ccLatest, so an empty page or a failed query hands the same pagination point
        // back to the caller.
        long next_since_id = ccLatest;

        Cursor cursor = null;
        try {
            if (groupId == 0) {

                // 用于非首次请求IMMessage的条件
                String condition_lastid = ccLatest > 0 ? (" and _id<" + ccLatest) : "";

                // The inner query takes the newest limit rows below the pagination point by
                // descending _id, and the outer query puts them back in ascending order. Example:
                // with ids 1 to 10, limit 3 and ccLatest 0, the page is 8, 9, 10 and the method
                // returns 8. Calling again with 8 gives 5, 6, 7 and returns 5. limit is pasted
                // into the SQL text, and SQLite treats a negative limit as no limit.
                String sql = "select * from (" +
                        "select * from message where (opposite_id=? " + condition_lastid + ") " +
                        "order by " +
                        "_id" +
                        " desc limit " + limit + ")" + " order by _id asc";

                cursor = db.rawQuery(sql, new String[]{String.valueOf(oppositeId)});
            } else {

                // 用于非首次请求IMMessage的条件
                String condition_lastid = ccLatest > 0 ? (" and _id<" + ccLatest) : "";

                // Same paging as the branch above, keyed by group_id instead; a groupId of 0 is
                // what selects the opposite_id branch.
                String sql = "select * from (" +
                        "select * from message where (group_id=? " + condition_lastid + ") " +
                        "order by " +
                        "_id" +
                        " desc limit " + limit + ")" + " order by _id asc";

                cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});
            }

            if (cursor != null) {
                // With a null ret, rows go into a local list the caller never sees, so only the
                // returned id is useful.
                if (ret == null) {
                    ret = new ArrayList<IMMessage>();
                }
                while (cursor.moveToNext()) {
                    IMMessage imm = cursorToMessage(cursor);
                    ret.add(imm);
                }
                // The next id is read from the list's first element, and rows are appended to it.
                // A list passed in with items already in it therefore yields the _id of its
                // existing first item rather than the smallest id of this page.
                if (ret != null && ret.isEmpty() == false) {
                    IMMessage first = ret.get(0);
                    // | msg0 | msg1 | msg2 | msg3 | id 递增
                    if (first != null) {
                        next_since_id = first._id;
                    }
                }
            }

        } catch (Exception e) {
            // Errors are logged and swallowed; the caller gets ccLatest back, and ret may keep any
            // rows added before the failure.
            Logger.logFatal("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return next_since_id;
    }

    /**
     * Picks the partner's message with the largest timestamp, skipping type 39. Returns null when
     * nothing matches, when the database is closed, or when the query throws.
     */
    public IMMessage getLatestMessage(int oppositeId) {
        if (!isOpen())
            return null;

        Cursor cursor = null;
        IMMessage imm = null;
        try {
            ///查询条件
            // 排除 type 为 39 的消息
            String selection = "type !=? AND " + "opposite_id" + " = ?";
            ///参数
            String[] selectionArgs = new String[]{String.valueOf(39), String.valueOf(oppositeId)};
            ///排序
            String order = "timestamp DESC ";
            ///数量
            String limit = " 1";
            cursor = db.query("message", null, selection, selectionArgs, null, null, order, limit);
            // cursorToMessage reads the current row, so the cursor is first moved onto the single
            // result; an empty cursor is left as it is and cursorToMessage returns null for it.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
            }

            imm = cursorToMessage(cursor);

        } catch (Exception e) {
            Logger.logFatal("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return imm;
    }

    ///根据id读取消息
    public IMMessage getMessageById(long _id) {
        if (!isOpen())
            return null;

        Cursor cursor = null;
        IMMessage imm = null;
        try {
            ///查询条件
            String selection = "_id=?";
            ///参数
            String[] selectionArgs = new String[]{String.valueOf(_id)};
            ///排序
            String order = "_id DESC ";
            ///数量
            String limit = " 1";
            cursor = db.query("message", null, selection, selectionArgs, null, null, order, limit);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
            }

            imm = cursorToMessage(cursor);

        } catch (Exception e) {
            Logger.logFatal("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return imm;
    }

    /**
     * Only drops the cached helper and does not close the database handle.
     */
    public void close() {
        instance = null;
    }
    ///更新info字段
    public int updateInfo(long _id, String info) {
        if (!isOpen())
            return 0;

        ContentValues values = new ContentValues();
        values.put("info", info);
        return db.update("message", values, "_id=?", new String[]{String.valueOf(_id)});
    }

    /**
     * Only the partner's rows whose read value is 2 are set to 1; rows with any other value are
     * left alone. Returns the number of rows changed.
     */
    public int markAsRead(int oppositeId) {
        if (!isOpen())
            return 0;
        ContentValues values = new ContentValues();
        values.put("read", 1);
        return db.update("message", values, "opposite_id=? and read=?", new String[]{String.valueOf(oppositeId), String.valueOf(2)});
    }

    /**
     * Returns the number of rows updated: 0 when no row has that _id or the database is closed.
     */
    public int updateStatus(long _id, int status) {
        if (!isOpen())
            return 0;
        ContentValues values = new ContentValues();
        values.put("status", status);
        return db.update("message", values, "_id=?", new String[]{String.valueOf(_id)});
    }

    /**
     * Rewrites every row whose status is 7 to status 6 in one update and returns nothing.
     */
    public void markStalledAsFailed() {
        ContentValues values = new ContentValues();
        values.put("status", 6);
        db.update("message", values, "status=?", new String[]{String.valueOf(7)});
    }
}
