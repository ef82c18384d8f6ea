package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.utils.CommandCodes;
import com.quavovo.hsing.utils.RelationManager;

import java.util.ArrayList;

/**
 * The conversations of the message centre: the "session" table of the logged-in user's database.
 * A private chat is one row per other user; every other kind (notices, clan, fans...) is one row
 * per type. A private chat with a user the viewer neither follows nor has answered is a "hi"
 * (highlighted) session: it is listed on the strangers page, which the type 99 row sums up.
 */
public class SessionDatabase {
    public static final int TYPE_HI = 99;
    public static final int TYPE_CLAN = 94;

    private static SessionDatabase instance;
    private final SQLiteDatabase database;

    private SessionDatabase(Context context) {
        database = DbHelperManager.getInstance(context).getLoginedDb();
    }

    public static synchronized SessionDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SessionDatabase(context);
        }
        return instance;
    }

    /**
     * Drops the instance, so the next user's getInstance opens that user's database.
     */
    public synchronized void release() {
        instance = null;
    }

    private boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Stores a new last message for its conversation: the row's name, body, time and sender are
     * replaced, and the unread count grows by one for a message from someone else plus the count
     * given. Returns true when the conversation is a hi session, so that the caller also updates
     * the type 99 summary row.
     */
    public synchronized boolean addSession(SessionItem item) {
        if (!isOpen()) {
            return false;
        }
        int myUid = HSingApplication.getInstance().getUid();
        boolean chat = CommandCodes.isGroupCommand(item.mType);
        boolean incoming = item.mSpeakUid != myUid;
        SessionItem old = chat ? findChat(item.mUid) : findType(item.mType);
        boolean hi;
        if (!chat) {
            hi = false;
        } else if (!incoming) {
            hi = false;
        } else if (old != null) {
            hi = old.mIsHi;
        } else {
            RelationManager relations = RelationManager.getInstance();
            hi = !relations.isFocused(item.mUid) && !relations.isFriend(item.mUid);
        }
        int unread = (old != null ? old.mUnReadCount : 0) + (incoming ? 1 : 0) + item.mUnReadCount;
        ContentValues values = new ContentValues();
        values.put("type", item.mType);
        values.put("name", item.mName);
        values.put("uid", item.mUid);
        values.put("sperk_uid", item.mSpeakUid);
        values.put("is_hi", hi ? 1 : 0);
        values.put("timestamp", String.valueOf(item.mTime));
        values.put("body", item.mBody);
        if (item.mType == TYPE_HI) {
            unread = getHighlightedUnreadTotal();
        }
        values.put("unread_count", unread);
        if (old == null) {
            item.mId = (int) database.insert("session", null, values);
        } else {
            item.mId = old.mId;
            database.update("session", values, "_id=?", new String[]{String.valueOf(old.mId)});
        }
        item.mIsHi = hi;
        item.mUnReadCount = unread;
        return hi;
    }

    public synchronized void deleteSession(int id) {
        if (isOpen()) {
            database.delete("session", "_id=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Conversations of the message list (not hi), newest first.
     */
    public synchronized ArrayList<SessionItem> getNormalSessions() {
        return query("is_hi=0", null, null);
    }

    /**
     * The hi conversations, newest first.
     */
    public synchronized ArrayList<SessionItem> getHighlightedSessions() {
        return query("is_hi=1", null, null);
    }

    /**
     * The newest hi (highlighted) or normal conversation, or null when there is none.
     */
    public synchronized SessionItem getLatestSession(boolean highlighted) {
        ArrayList<SessionItem> list = query("is_hi=?", new String[]{highlighted ? "1" : "0"}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * How many conversations of the message list have unread messages.
     */
    public synchronized int getUnreadSessionCount() {
        return queryInt("SELECT COUNT(*) FROM session WHERE is_hi=0 AND unread_count>0", null);
    }

    /**
     * The unread messages of all hi conversations.
     */
    public synchronized int getHighlightedUnreadTotal() {
        return queryInt("SELECT IFNULL(SUM(unread_count),0) FROM session WHERE is_hi=1", null);
    }

    public synchronized void updateUnreadCount(int sessionId, int count) {
        if (isOpen()) {
            ContentValues values = new ContentValues();
            values.put("unread_count", count);
            database.update("session", values, "_id=?", new String[]{String.valueOf(sessionId)});
        }
    }

    public void setUnreadCount(int sessionId, int count) {
        updateUnreadCount(sessionId, count);
    }

    /**
     * Sets the type 99 summary row's unread count; with no hi conversation left the row goes.
     */
    public synchronized void refreshMentionSession(int unread) {
        if (!isOpen()) {
            return;
        }
        if (getHighlightedSessions().isEmpty()) {
            database.delete("session", "type=?", new String[]{String.valueOf(TYPE_HI)});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("unread_count", unread);
        database.update("session", values, "type=?", new String[]{String.valueOf(TYPE_HI)});
    }

    /**
     * Moves the user's conversations into (true: out of) the hi list, e.g. once the viewer follows
     * the user, and returns the unread messages left in hi conversations.
     */
    public synchronized int updateHighlightAndGetUnread(int uid, boolean focused) {
        if (!isOpen()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("is_hi", focused ? 0 : 1);
        database.update("session", values, "uid=? AND is_hi=?", new String[]{String.valueOf(uid), focused ? "1" : "0"});
        return getHighlightedUnreadTotal();
    }

    /**
     * After chat messages were deleted: the conversation with the user shows its newest message
     * left, or goes when none is left.
     */
    public synchronized void refreshSession(int oppositeId) {
        if (!isOpen()) {
            return;
        }
        SessionItem session = findChat(oppositeId);
        if (session == null) {
            return;
        }
        IMMessage latest = IMMessageDbHelper.getInstance(HSingApplication.getInstance()).getLatestMessage(oppositeId);
        if (latest == null) {
            deleteSession(session.mId);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("body", latest.displayBody());
        values.put("timestamp", String.valueOf(latest.timestamp));
        values.put("sperk_uid", latest.speakerId);
        database.update("session", values, "_id=?", new String[]{String.valueOf(session.mId)});
    }

    /**
     * The clan row shows the newest clan message, or goes when there is none.
     */
    public synchronized void refreshClanSession() {
        if (!isOpen()) {
            return;
        }
        ClanMsgItem latest = ClanMsgDbHelper.getInstance(HSingApplication.getInstance()).getLatestItem();
        if (latest == null) {
            database.delete("session", "type=?", new String[]{String.valueOf(TYPE_CLAN)});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("body", latest.mBody);
        values.put("timestamp", String.valueOf(latest.mTime));
        database.update("session", values, "type=?", new String[]{String.valueOf(TYPE_CLAN)});
    }

    /**
     * A notice of the item's type changed (read, answered, removed): the row of that type shows
     * the newest notice of the type, and a read notice no longer counts as unread.
     */
    public synchronized void updateFromMessageItem(MessageItem item) {
        if (!isOpen()) {
            return;
        }
        SessionItem session = findType(item.mType);
        if (session == null) {
            return;
        }
        MessageItem latest = MessageStore.getInstance(HSingApplication.getInstance()).queryLatest(item.mType);
        ContentValues values = new ContentValues();
        values.put("body", latest != null ? latest.mBody : "");
        if (latest != null) {
            values.put("timestamp", String.valueOf(latest.mTime));
        }
        if (item.mIsRead && session.mUnReadCount > 0) {
            values.put("unread_count", session.mUnReadCount - 1);
        }
        database.update("session", values, "_id=?", new String[]{String.valueOf(session.mId)});
    }

    private SessionItem findChat(int uid) {
        for (SessionItem s : query("uid=?", new String[]{String.valueOf(uid)}, null)) {
            if (CommandCodes.isGroupCommand(s.mType)) {
                return s;
            }
        }
        return null;
    }

    private SessionItem findType(int type) {
        ArrayList<SessionItem> list = query("type=?", new String[]{String.valueOf(type)}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<SessionItem> query(String selection, String[] args, String limit) {
        ArrayList<SessionItem> list = new ArrayList<>();
        if (!isOpen()) {
            return list;
        }
        try (Cursor cursor = database.query("session", null, selection, args, null, null,
                "CAST(timestamp AS INTEGER) DESC, _id DESC", limit)) {
            while (cursor.moveToNext()) {
                SessionItem item = new SessionItem();
                item.mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                item.mType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                item.mName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                item.mUid = cursor.getInt(cursor.getColumnIndexOrThrow("uid"));
                item.mSpeakUid = cursor.getInt(cursor.getColumnIndexOrThrow("sperk_uid"));
                item.mUnReadCount = cursor.getInt(cursor.getColumnIndexOrThrow("unread_count"));
                item.mIsHi = cursor.getInt(cursor.getColumnIndexOrThrow("is_hi")) == 1;
                String time = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
                item.mTime = time == null ? 0 : Long.parseLong(time);
                item.mBody = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                list.add(item);
            }
        }
        return list;
    }

    private int queryInt(String sql, String[] args) {
        if (!isOpen()) {
            return 0;
        }
        try (Cursor cursor = database.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
