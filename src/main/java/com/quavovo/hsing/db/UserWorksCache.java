/*
 * Caches a user's works (song feed items) in the "user_works" table of a shared SQLite database,
 * finding rows by the song id stored in the "id" column. One lazily created instance takes the
 * database from DbHelperManager and, when it is built, purges rows whose modify time is seven or
 * more days old. save stamps the item's modify time, converts it with toContentValues, and then
 * updates or inserts depending on exists. replaceAll runs one user's delete plus repeated saves
 * inside a single transaction. findById and queryByUid turn rows back into items with
 * cursorToItem, and the "type" column splits works into type 2 and every other value.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.DeviceInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWorksCache {
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed object,
     * not a partly initialised one.
     */
    private static volatile UserWorksCache instance;

    /**
     * Set once in the constructor; every method checks it is non-null and open first, and
     * otherwise does nothing or returns false, -1 or null.
     */
    private SQLiteDatabase mDatabase;

    private UserWorksCache(Context context) {
        mDatabase = DbHelperManager.getInstance(context).getPublicDb();
        deleteExpiredWorks();
    }

    /**
     * Double-checked locking: only the first call constructs the instance, so only the first
     * context passed is ever used; later contexts are ignored.
     */
    public static UserWorksCache getInstance(Context context) {
        if (instance == null) {
            synchronized (UserWorksCache.class) {
                if (instance == null) {
                    instance = new UserWorksCache(context);
                }
            }
        }
        return instance;
    }

    private void deleteExpiredWorks() {
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                //delete user works over 7 days
                long timeInterval = 1000 * 3600 * 24 * 7;
                // Removes rows with modify <= now minus seven days; for now = 1,000,000,000,000
                // that is modify <= 999,395,200,000. Errors are logged and swallowed so
                // construction still completes.
                int count = mDatabase.delete("user_works", "modify <= ?", new String[]{String.valueOf(System.currentTimeMillis() - timeInterval)});
                LogUtil.logWarn("TEST", "delete user_work over 7 days, count " + count);
            } catch (Exception e) {
                LogUtil.logFatal("DB", e.toString());
            }
        }
    }

    /**
     * Column names here must match the ones cursorToItem reads. "type" stores mMode while
     * "type_song" stores mType, so the type-2 filters elsewhere group by mMode. device_info is
     * written as JSON text only when present, and the song columns, including the "id" lookup key,
     * are left out entirely when mSong is null.
     */
    private ContentValues toContentValues(SongFriendsCircleItem item) {
        ContentValues values = new ContentValues();
        values.put("uid", item.mUid);
        values.put("desc", item.mDesc);
        values.put("delete_at", item.mDeleteAt);
        values.put("createAt", item.mCreateAt);
        values.put("listenCount", item.mListenCount);
        values.put("giftCount", item.mGiftCount);
        values.put("commentCount", item.mCommentCount);
        values.put("praiseCount", item.mPraiseCount);
        values.put("accompany_id", item.mAccompanyId);
        values.put("coins_count", item.mCoinsCount);
        values.put("flowers_count", item.mFlowersCount);
        values.put("type", item.mMode);
        values.put("type_song", item.mType);
        values.put("chorus_lyric", item.mChorusLyric);
        values.put("chorus_count", item.mChorusCount);
        values.put("partner_uid", item.mPartnerUid);
        values.put("chorus_id", item.mChoursId);
        values.put("privacy", item.mPrivacy);
        values.put("mv_cover", item.mMVCover);
        values.put("mv_offset", item.mMVOffset);
        values.put("tag_name", item.mTagName);
        values.put("tag_url", item.mTagUrl);
        values.put("tag_aid", item.mAid);
        values.put("tag_type", item.mTagType);
        values.put("stick", item.mStick);
        if (item.mDeviceInfo != null) {
            values.put("device_info",
                    item.mDeviceInfo.getJsonInfo());
        }
        if (item.mSong != null) {
            values.put("id", item.mSong.SongId);
            values.put("path", item.mSong.getSongUrl());
            values.put("song_path_backup", item.mSong.pathBackup);
            values.put("lyric", item.mSong.lyricUrl);
            values.put("name", item.mSong.songName);
            values.put("song_music_id", item.mSong.getMusicId());
            values.put("song_chorus_id", item.mSong.mChorusId);
        }
        values.put("score", item.mScore);
        values.put("level", item.mScoreLevel);
        values.put("wh", item.wh);
        values.put("modify", item.modify);
        return values;
    }

    /**
     * Reads whichever row the caller has already positioned the cursor on. Every column is looked
     * up by name, so the query must return all columns, as the SELECT * in findById and the null
     * projection in queryByUid do. Returns null only for a null or closed cursor.
     */
    private SongFriendsCircleItem cursorToItem(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        SongFriendsCircleItem circleitem = new SongFriendsCircleItem();

        Song song = new Song();
        song.SongId = cursor.getInt(cursor.getColumnIndex("id"));
        song.setSongUrl(cursor.getString(cursor.getColumnIndex("path")));
        song.pathBackup = cursor.getString(cursor.getColumnIndex("song_path_backup"));
        song.lyricUrl = cursor.getString(cursor.getColumnIndex("lyric"));
        song.songName = cursor.getString(cursor.getColumnIndex("name"));
        song.setMusicId(cursor.getInt(cursor.getColumnIndex("song_music_id")));
        song.mChorusId = cursor.getInt(cursor.getColumnIndex("song_chorus_id"));
        circleitem.mSong = song;
        circleitem.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        circleitem.mDesc = cursor.getString(cursor.getColumnIndex("desc"));
        circleitem.mDeleteAt = cursor.getLong(
                cursor.getColumnIndex("delete_at"));
        circleitem.mCreateAt = cursor.getLong(
                cursor.getColumnIndex("createAt"));
        circleitem.mListenCount = cursor.getInt(
                cursor.getColumnIndex("listenCount"));
        circleitem.mGiftCount = cursor.getInt(
                cursor.getColumnIndex("giftCount"));
        circleitem.mCommentCount = cursor.getInt(
                cursor.getColumnIndex("commentCount"));
        circleitem.mPraiseCount = cursor.getInt(
                cursor.getColumnIndex("praiseCount"));
        circleitem.mAccompanyId = cursor.getInt(
                cursor.getColumnIndex("accompany_id"));
        circleitem.mCoinsCount = cursor.getInt(
                cursor.getColumnIndex("coins_count"));
        circleitem.mFlowersCount = cursor.getInt(
                cursor.getColumnIndex("flowers_count"));
        circleitem.mMode = cursor.getInt(
                cursor.getColumnIndex("type"));
        circleitem.mType = cursor.getInt(
                cursor.getColumnIndex("type_song"));
        circleitem.mChorusLyric = cursor.getString(
                cursor.getColumnIndex("chorus_lyric"));
        circleitem.mChorusCount = cursor.getInt(
                cursor.getColumnIndex("chorus_count"));
        circleitem.mPartnerUid = cursor.getInt(
                cursor.getColumnIndex("partner_uid"));
        circleitem.mChoursId = cursor.getInt(
                cursor.getColumnIndex("chorus_id"));
        circleitem.mPrivacy = cursor.getInt(
                cursor.getColumnIndex("privacy"));
        circleitem.mMVCover = cursor.getString(
                cursor.getColumnIndex("mv_cover"));
        circleitem.mMVOffset = cursor.getLong(
                cursor.getColumnIndex("mv_offset"));
        circleitem.mTagName = cursor.getString(cursor
                .getColumnIndex("tag_name"));
        circleitem.mTagUrl = cursor.getString(cursor
                .getColumnIndex("tag_url"));
        circleitem.mAid = cursor.getInt(cursor
                .getColumnIndex("tag_aid"));
        circleitem.mTagType = cursor.getInt(cursor
                .getColumnIndex("tag_type"));
        circleitem.mStick = cursor.getInt(cursor
                .getColumnIndex("stick"));
        circleitem.wh = cursor.getString(cursor.getColumnIndex("wh"));
        circleitem.mScore = cursor.getInt(cursor
                .getColumnIndex("score"));
        circleitem.mScoreLevel = cursor.getString(
                cursor.getColumnIndex("level"));
        // A malformed device_info string is printed and skipped, leaving mDeviceInfo unset instead
        // of losing the whole row; a null column leaves it unset as well.
        try {
            String jsonstr = cursor.getString(
                    cursor.getColumnIndex("device_info"));
            if (jsonstr != null) {
                JSONObject json = new JSONObject(jsonstr);
                circleitem.mDeviceInfo = DeviceInfo.parseDeviceInfoFromSongFriendsJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Partner and owner user info are fetched through UserInfoManager for every row read, with
        // both extra arguments null, and whatever that call returns is stored on the item.
        circleitem.mPartnerUserInfo = UserInfoManager.getInstance().getUserInfoAsync(
                circleitem.mPartnerUid, null, null);
        circleitem.mUserInfo = UserInfoManager.getInstance().getUserInfoAsync(circleitem.mUid, null, null);
        circleitem.modify = cursor.getLong(cursor.getColumnIndex("modify"));
        return circleitem;
    }

    /**
     * Type 2 forms one group and every other value the other, matching queryByUid; for example,
     * type 5 deletes all of the uid's rows whose type is not 2. Synchronized like replaceAll,
     * which calls it inside its transaction.
     */
    public synchronized void deleteByUidAndType(int uid, int type){
        if (mDatabase != null && mDatabase.isOpen()) {
            if (type == 2) {
                mDatabase.delete("user_works",
                        "uid=? AND type = 2",
                        new String[]{String.valueOf(uid)});
            } else {
                mDatabase.delete("user_works",
                        "uid=? AND type != 2",
                        new String[]{String.valueOf(uid)});
            }
        }
    }

    /**
     * Returns the number of rows deleted, or -1 when the database is unavailable, so a caller can
     * tell "nothing matched" (0) from "not attempted".
     */
    public int deleteById(int songPropertyId) {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase.delete("user_works", "id=?",
                    new String[]{String.valueOf(songPropertyId)});
        }
        return -1;
    }

    /**
     * Matches on song id alone, not uid. If item.mSong is null, the resulting NullPointerException
     * is caught inside the try and logged, and the method returns false.
     */
    public boolean exists(SongFriendsCircleItem item) {
        if (mDatabase != null && mDatabase.isOpen()) {
            if (item == null) {
                return false;
            }
            Cursor cursor = null;
            try {
                cursor = mDatabase.query("user_works", new String[]{"id"},
                        "id = ?",
                        new String[]{String.valueOf(item.mSong.SongId)}, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.logFatal("DB", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Update-or-insert keyed on the song id. The new timestamp is written into the caller's item
     * as well, and it keeps the row from the seven-day purge for another week. An item with a null
     * mSong is always inserted, since exists reports false for it.
     */
    public void save(SongFriendsCircleItem item) {
        if (mDatabase != null && mDatabase.isOpen()) {
            if (item == null) {
                return;
            }
            item.modify = System.currentTimeMillis();
            ContentValues values = toContentValues(item);

            if (exists(item)) {
                mDatabase.update("user_works", values, "id = ?",
                        new String[]{String.valueOf(item.mSong.SongId)});
            } else {
                mDatabase.insert("user_works", null, values);
            }
        }
    }

    /**
     * Replaces one user's cached works of one type group. The delete and all saves share a
     * transaction, so any exception, including a null list or an item without a song, is logged
     * and ends the transaction unmarked, rolling back the delete as well.
     */
    public synchronized void replaceAll(int uid, ArrayList<SongFriendsCircleItem> items, int type) {
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                mDatabase.beginTransaction();
                //delete works by uid and type
                deleteByUidAndType(uid, type);
                for (SongFriendsCircleItem item : items) {
                    // A null item passes this check; save returns immediately for it, so it is
                    // simply skipped.
                    if (item != null && item.mSong == null) {
                        throw new IllegalArgumentException("item without song");
                    }
                    save(item);
                }
                // Reached only when every save finished without throwing; endTransaction in the
                // finally block then commits, otherwise it rolls back.
                mDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.logFatal("DB", e.toString());
            } finally {
                mDatabase.endTransaction();
            }
        }
    }

    /**
     * Returns null when the database is unavailable, no row has this id, or the query fails. If
     * several rows share the id, only the first is returned.
     */
    public SongFriendsCircleItem findById(int id) {
        if (mDatabase != null && mDatabase.isOpen()) {
            SongFriendsCircleItem returnItem = null;
            Cursor cursor = null;
            try {
                // The id is an int, so the concatenated text is only its decimal digits and an
                // optional minus sign.
                cursor = mDatabase.rawQuery("SELECT * FROM user_works WHERE id=" + id, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        returnItem = cursorToItem(cursor);
                    }
                }
            } catch (Exception e) {
                LogUtil.logFatal("DB", e.toString());
            } finally {
                if (cursor != null && (!cursor.isClosed())) {
                    cursor.close();
                }
            }
            return returnItem;
        }
        return null;
    }

    /**
     * Type 2 works come back newest createAt first; the other group has no ORDER BY, so its order
     * is whatever SQLite returns.
     */
    public ArrayList<SongFriendsCircleItem> queryByUid(int uid, int type) {
        if (mDatabase != null && mDatabase.isOpen()) {
            ArrayList<SongFriendsCircleItem> items = new ArrayList<SongFriendsCircleItem>();
            Cursor cursor = null;
            try {
                if (type == 2) {
                    cursor = mDatabase.query("user_works", null, "uid=? AND type=?",
                            new String[]{String.valueOf(uid), String.valueOf(2)}, null, null, "createAt desc");
                } else {
                    cursor = mDatabase.query("user_works", null, "uid=? AND type != 2",
                            new String[]{String.valueOf(uid)}, null, null, null);
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        SongFriendsCircleItem result = cursorToItem(cursor);
                        if (result != null) {
                            items.add(result);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.logFatal("DB", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Returns null rather than an empty list when nothing matched or the query failed, so
            // callers must null-check the result; a uid with no cached works also yields null.
            return items.size() == 0 ? null : items;
        }
        return null;
    }
}
