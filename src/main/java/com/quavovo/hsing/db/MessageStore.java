/*
 * Stores message rows in the "notices" table of the logged-in database from DbHelperManager,
 * through one shared instance. Writes go through toContentValues, which fills every column, so one
 * insert serves every message type. Reads choose a column set and a matching reader by type, so
 * each projection must hold every column its reader asks for. Types 101 and 106 are read together
 * with the full reader, and types 96 and 103 both use the song reader. Each public method is
 * synchronized on the instance and returns early when the database is null or closed.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.utils.LogUtil;

import java.util.ArrayList;

public class MessageStore {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * store to another thread.
     */
    private static volatile MessageStore instance;
    /**
     * Projection for types 101 and 106, read by readFullMessage; getColumnIndex returns -1 for a
     * column missing from the projection, so any column added to that reader must also be added
     * here.
     */
    private String[] fullColumns = new String[] {
            "_id",
            "type",
            "name",
            "uid",
            "timestamp",
            "body",
            "is_read",
            "song",
            "song_id",
            "comment",
            "answer",
            "answer_uid",
            "answer_id",
            "author",
            "answer_nick",
            "cover",
            "emoji_id",
            "answer_emoji_id"
    };
    /**
     * Projection for type 102, matching readGiftMessage, which reads gift, song and song_id but
     * not subtype.
     */
    private String[] giftColumns = new String[]{
            "_id",
            "type",
            "name",
            "uid",
            "timestamp",
            "body",
            "is_read",
            "gift",
            "song",
            "song_id"
    };
    /**
     * Projection for type 103; it holds the same columns as songSubtypeColumns because both types
     * are read by readSongMessage, which needs subtype.
     */
    private String[] songColumns = new String[]{
            "_id",
            "type",
            "name",
            "uid",
            "timestamp",
            "body",
            "is_read",
            "song",
            "song_id",
            "subtype"
    };
    /**
     * Projection for type 97, matching readPlainMessage: the shared fields plus subtype.
     */
    private String[] plainColumns = new String[] {
            "_id",
            "type",
            "name",
            "uid",
            "timestamp",
            "body",
            "is_read",
            "subtype"
    };
    /**
     * Projection for type 96, read by readSongMessage.
     */
    private String[] songSubtypeColumns = new String[] {
            "_id",
            "type",
            "name",
            "uid",
            "timestamp",
            "body",
            "is_read",
            "song",
            "song_id",
            "subtype"
    };
    /**
     * Set to null by close, after which every public method returns its empty result.
     */
    private SQLiteDatabase database;

    /**
     * The database handle is taken once, here, and kept until close.
     */
    private MessageStore(Context context) {
        database = DbHelperManager.getInstance(context).getLoginedDb();
    }

    /**
     * Only the context passed on the first call, or the first call after close, is used; later
     * contexts are ignored.
     */
    public static MessageStore getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageStore.class) {
                if (instance == null) {
                    instance = new MessageStore(context);
                }
            }
        }

        return instance;
    }

    /**
     * Reads every column of fullColumns; mGift and mSubType are not read and keep their defaults.
     * is_read maps to true only for the value 1, so the stored 2 and any other value read back as
     * unread.
     */
    private MessageItem readFullMessage(Cursor cursor) {
        MessageItem message = new MessageItem();

        message.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        message.mType = cursor.getInt(cursor.getColumnIndex("type"));
        message.mName = cursor.getString(cursor.getColumnIndex("name"));
        message.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        message.mBody = cursor.getString(cursor.getColumnIndex("body"));
        message.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        message.mSong = cursor.getString(cursor.getColumnIndex("song"));
        message.mSongId = cursor.getInt(cursor.getColumnIndex("song_id"));
        message.mComment = cursor.getString(cursor.getColumnIndex("comment"));
        message.mAnswer = cursor.getString(cursor.getColumnIndex("answer"));
        message.mAnswerUid = cursor.getInt(cursor.getColumnIndex("answer_uid"));
        message.mAnswerId = cursor.getLong(cursor.getColumnIndex("answer_id"));
        message.mIsRead = (cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
        message.mAuthor = cursor.getString(cursor.getColumnIndex("author"));
        message.mAnswerNick = cursor.getString(cursor.getColumnIndex("answer_nick"));
        message.mCover = cursor.getString(cursor.getColumnIndex("cover"));
        message.emojiId = cursor.getInt(cursor.getColumnIndex("emoji_id"));
        message.mAnswerEmojiId = cursor.getInt(cursor.getColumnIndex("answer_emoji_id"));
        return message;
    }

    /**
     * Puts every column but _id, including gift and subtype, whatever the message type, so the
     * caller's mId is not written.
     */
    private ContentValues toContentValues(MessageItem message) {
        ContentValues values = new ContentValues();
        values.put("type", message.mType);
        values.put("name", message.mName);
        values.put("uid", message.mUid);
        values.put("body", message.mBody);
        values.put("timestamp", message.mTime);
        values.put("gift", message.mGift);
        values.put("song", message.mSong);
        values.put("song_id", message.mSongId);
        values.put("comment", message.mComment);
        values.put("answer", message.mAnswer);
        values.put("answer_uid", message.mAnswerUid);
        values.put("answer_id", message.mAnswerId);
        // 1 = read, 2 = unread
        values.put("is_read", message.mIsRead ? 1 : 2);
        values.put("subtype", message.mSubType);
        values.put("author", message.mAuthor);
        values.put("answer_nick", message.mAnswerNick);
        values.put("cover", message.mCover);
        values.put("emoji_id", message.emojiId);
        values.put("answer_emoji_id", message.mAnswerEmojiId);
        return values;
    }

    /**
     * Reader for type 97: the shared fields plus subtype, with no song or gift fields.
     */
    private MessageItem readPlainMessage(Cursor cursor) {
        MessageItem message = new MessageItem();

        message.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        message.mType = cursor.getInt(cursor.getColumnIndex("type"));
        message.mName = cursor.getString(cursor.getColumnIndex("name"));
        message.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        message.mBody = cursor.getString(cursor.getColumnIndex("body"));
        message.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        message.mIsRead = (cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
        message.mSubType = cursor.getInt(cursor.getColumnIndex("subtype"));
        return message;
    }

    /**
     * Reader for type 102: the shared fields plus gift, song and song_id; subtype is not read.
     */
    private MessageItem readGiftMessage(Cursor cursor) {
        MessageItem message = new MessageItem();

        message.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        message.mType = cursor.getInt(cursor.getColumnIndex("type"));
        message.mName = cursor.getString(cursor.getColumnIndex("name"));
        message.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        message.mBody = cursor.getString(cursor.getColumnIndex("body"));
        message.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        message.mGift = cursor.getString(cursor.getColumnIndex("gift"));
        message.mSong = cursor.getString(cursor.getColumnIndex("song"));
        message.mSongId = cursor.getInt(cursor.getColumnIndex("song_id"));
        message.mIsRead = (cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
        return message;
    }

    /**
     * Shared by types 96 and 103, whose projections both include song, song_id and subtype.
     */
    private MessageItem readSongMessage(Cursor cursor) {
        MessageItem message = new MessageItem();

        message.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        message.mType = cursor.getInt(cursor.getColumnIndex("type"));
        message.mName = cursor.getString(cursor.getColumnIndex("name"));
        message.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        message.mBody = cursor.getString(cursor.getColumnIndex("body"));
        message.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        message.mIsRead = (cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
        message.mSong = cursor.getString(cursor.getColumnIndex("song"));
        message.mSongId = cursor.getInt(cursor.getColumnIndex("song_id"));
        message.mSubType = cursor.getInt(cursor.getColumnIndex("subtype"));
        return message;
    }

    /**
     * Matches on mId alone, so only the row with that _id is removed and the message's other
     * fields are ignored.
     */
    public synchronized void delete(MessageItem message) {
        if (database == null || !database.isOpen()) {
            return;
        }

        // mId is an int, so the clause holds only digits, e.g. "_id=42".
        String where = "_id=" + message.mId;
        database.delete("notices", where, null);
    }

    /**
     * The row id returned by insert is not kept, so the message's mId is unchanged after the call.
     */
    public synchronized void insert(MessageItem message) {
        if (database == null || !database.isOpen()) {
            return;
        }

        ContentValues values = toContentValues(message);
        database.insert("notices", null, values);
    }

    /**
     * Returns up to range messages of the given type, newest timestamp first. from is an exclusive
     * upper bound on _id, and a value of 0 or less means no bound. For example, type 102 with from
     * 50 and range 20 gives "type=102 AND _id < 50" with limit "20".
     */
    public synchronized ArrayList<MessageItem> queryList(int type, int from, int range) {
        ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
        if (database == null || !database.isOpen()) {
            return messages;
        }

        Cursor cursor = null;
        // unknown types query all columns
        String[] columns = null;
        // The projection and the reader below are chosen by the same type tests, so they must be
        // changed together.
        if (type == 101 || type == 106) {
            columns = fullColumns;
        } else if (type == 102) {
            columns = giftColumns;
        } else if (type == 97) {
            columns = plainColumns;
        } else if (type == 96) {
            columns = songSubtypeColumns;
        } else if (type == 103) {
            columns = songColumns;
        }

        // Built from an int, so the clause is only "type=" and digits.
        String where = "type=" + type;
        // types 101 and 106 are listed together
        if (type == 101 || type == 106) {
            where = "type in (101, 106)";
        }
        // With from = 0 the id bound is left off and the query starts from the newest rows.
        if (from > 0) {
            where += " AND _id < " + from;
        }
        String sortOrder = "timestamp DESC";
        String limit = String.valueOf(range);

        // Any exception is logged and the messages gathered so far are still returned.
        try {
            cursor = database.query("notices", columns, where, null, null, null, sortOrder, limit);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Reset on every row so a row that no branch reads is not added twice.
                    MessageItem m = null;
                    if (type == 101 || type == 106) {
                        m = readFullMessage(cursor);
                    } else if (type == 102) {
                        m = readGiftMessage(cursor);
                    } else if (type == 97) {
                        m = readPlainMessage(cursor);
                    } else if (type == 96) {
                        m = readSongMessage(cursor);
                    } else if (type == 103) {
                        m = readSongMessage(cursor);
                    }
                    // m stays null for a type with no matching reader, so such a type yields an
                    // empty list.
                    if (m != null) {
                        messages.add(m);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logFatal("DB", e.toString());
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return messages;
    }

    /**
     * Returns the single newest message of the type by timestamp, using the same projection and
     * filter as queryList but with no id bound. It returns null when the database is unavailable,
     * no row matches, no reader fits the type, or the query throws.
     */
    public synchronized MessageItem queryLatest(int type) {
        if (database == null || !database.isOpen()) {
            return null;
        }

        Cursor cursor = null;
        // unknown types query all columns
        String[] columns = null;
        if (type == 101 || type == 106) {
            columns = fullColumns;
        } else if (type == 102) {
            columns = giftColumns;
        } else if (type == 97) {
            columns = plainColumns;
        } else if (type == 96) {
            columns = songSubtypeColumns;
        } else if (type == 103) {
            columns = songColumns;
        }

        String where = "type=" + type;
        // types 101 and 106 are listed together
        if (type == 101 || type == 106) {
            where = "type in (101, 106)";
        }
        String sortOrder = "timestamp DESC ";
        String limit = String.valueOf(1);

        MessageItem m = null;
        try {
            cursor = database.query("notices", columns, where, null, null, null, sortOrder, limit);
            // moveToNext moves to the first row; false means no row matched and m stays null.
            if ((cursor != null) && (cursor.moveToNext())) {
                if (type == 101 || type == 106) {
                    m = readFullMessage(cursor);
                } else if (type == 102) {
                    m = readGiftMessage(cursor);
                } else if (type == 97) {
                    m = readPlainMessage(cursor);
                } else if (type == 96) {
                    m = readSongMessage(cursor);
                } else if (type == 103) {
                    m = readSongMessage(cursor);
                }
            }
        } catch (Exception e) {
            LogUtil.logFatal("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return m;
    }

    /**
     * Clearing instance first makes the next getInstance call build a new store that asks
     * DbHelperManager for the database again.
     */
    public synchronized void close() {
        instance = null;
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
