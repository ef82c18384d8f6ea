/*
 * Stores per-user song records in the "live_song" table of the shared public database through one
 * lazily created helper. Creating that helper deletes the current user's rows whose download_state
 * is 2. saveSong is the entry point for writes: it looks a song up by song_id and belong_uid
 * through findSong, then inserts or updates the row. toContentValues and cursorToSong convert
 * between Song objects and rows. getSongs lists the current user's rows, split by the
 * background-music flag.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;

import java.util.ArrayList;

public class LiveSongDbHelper {
    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed helper.
     */
    private static volatile LiveSongDbHelper instance = null;

    /**
     * Public database handle fetched once in the constructor; none of the methods here check
     * whether it is open.
     */
    private SQLiteDatabase db = null;

    /**
     * removeFailedDownloads runs once each time the helper is created, using the uid that is
     * current at that moment; other users' rows are kept.
     */
    private LiveSongDbHelper() {
        db = DbHelperManager.getInstance(HSingApplication.getInstance()).getPublicDb();
        removeFailedDownloads();
    }

    private void removeFailedDownloads() {
        db.delete("live_song", "download_state=? AND belong_uid=?", new String[]{String.valueOf(2), String.valueOf(HSingApplication.getInstance().getUid())});
    }

    public static LiveSongDbHelper getInstance() {
        if (instance == null) {
            synchronized (LiveSongDbHelper.class) {
                if (instance == null) {
                    instance = new LiveSongDbHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the first matching row as a Song, or null when nothing matches or the query throws.
     * The cursor is closed inside the try, and the finally block closes it only if it is still
     * open.
     */
    private Song findSong(int song_id, int belong_uid) {
        Song song = null;

        Cursor cursor = null;
        try {
            StringBuffer strSql = new StringBuffer();
            strSql.append("select * from ");
            strSql.append("live_song");
            strSql.append(" where ");
            strSql.append("song_id");
            strSql.append(" =? AND ");
            strSql.append("belong_uid");
            strSql.append(" =?");
            String mSql = strSql.toString();
            cursor = db.rawQuery(mSql, new String[]{String.valueOf(song_id), String.valueOf(belong_uid)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                song = cursorToSong(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return song;
    }

    /**
     * song_id and belong_uid together pick the row for lookups, updates and deletes. The download
     * state is written to both is_downloaded and download_state, but cursorToSong reads only
     * download_state back.
     */
    private ContentValues toContentValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("song_id", song.getSongId());
        values.put("song_type", song.getSongType());
        values.put("belong_uid", song.getBelongUid());
        values.put("song_name", song.getSongName());
        values.put("singer", song.getSinger());
        values.put("is_downloaded", song.getDownloadState());
        values.put("song_size", song.getSongSize());
        values.put("type", song.getType());
        values.put("lyric_url", song.getLyricUrl());
        values.put("song_url", song.getSongUrl());
        values.put("erlo", song.erlo);
        values.put("music_id", song.getMusicId());
        values.put("chorus_id", song.mChorusId);
        values.put("download_state", song.getDownloadState());
        values.put("download_progress", song.getDownloadProgress());
        values.put("music_orig", song.music_orig);
        values.put("vip", song.vip);
        values.put("tag", song.tag);
        values.put("copyright", song.copyright);
        values.put("show_tag", song.showTag);
        values.put("is_bgm", song.isBgm ? 1 : 0);
        values.put("is_selected_radio", song.isSelectedRadio ? 1 : 0);
        values.put("selected_radio_timestamp", song.selectedRadioTimeStamp);
        values.put("chorus_uid", song.mChorusUid);
        values.put("count", song.count);
        values.put("music_cover", song.music_cover);
        values.put("score_file", song.score_file);
        values.put("access", song.access);

        return values;
    }

    /**
     * Returns null only when the cursor is already closed; otherwise it maps the current row, so
     * the caller must already have moved the cursor onto one. The is_downloaded value is read and
     * then discarded.
     */
    private Song cursorToSong(Cursor cursor) {
        Song song = null;
        if (cursor.isClosed())
            return null;
        int col_song_id = cursor.getColumnIndex("song_id");
        int song_id = cursor.getInt(col_song_id);
        int col_song_type = cursor.getColumnIndex("song_type");
        int song_type = cursor.getInt(col_song_type);
        int col_belong_uid = cursor.getColumnIndex("belong_uid");
        int belong_uid = cursor.getInt(col_belong_uid);
        int name = cursor.getColumnIndex("song_name");
        String songName = cursor.getString(name);
        int isDownloaded = cursor.getColumnIndex("is_downloaded");
        cursor.getInt(isDownloaded);
        int singer = cursor.getColumnIndex("singer");
        String singerName = cursor.getString(singer);
        int lyricdownloadUrl = cursor.getColumnIndex("lyric_url");
        String strLyrDwnldUrl = cursor.getString(lyricdownloadUrl);
        int songdownloadUrl = cursor.getColumnIndex("song_url");
        String strSongDwnldUrl = cursor.getString(songdownloadUrl);
        int songtype = cursor.getColumnIndex("type");
        int songType = cursor.getInt(songtype);
        int songsize = cursor.getColumnIndex("song_size");
        int songSize = cursor.getInt(songsize);
        int erloIndex = cursor.getColumnIndex("erlo");
        int erlo = cursor.getInt(erloIndex);
        int midIndex = cursor.getColumnIndex("music_id");
        int music_id = cursor.getInt(midIndex);
        int chorusIdIndex = cursor.getColumnIndex("chorus_id");
        int chorus_id = cursor.getInt(chorusIdIndex);
        int dwIndex = cursor.getColumnIndex("download_state");
        int download_state = cursor.getInt(dwIndex);
        int dprIndex = cursor.getColumnIndex("download_progress");
        int download_progress = cursor.getInt(dprIndex);
        int moIndex = cursor.getColumnIndex("music_orig");
        String music_orig = cursor.getString(moIndex);
        int vipIndex = cursor.getColumnIndex("vip");
        int vip = cursor.getInt(vipIndex);
        int tagIndex = cursor.getColumnIndex("tag");
        String tag = cursor.getString(tagIndex);
        int copyrightIndex = cursor.getColumnIndex("copyright");
        int copyright = cursor.getInt(copyrightIndex);
        int showTagIndex = cursor.getColumnIndex("show_tag");
        int showTag = cursor.getInt(showTagIndex);
        int isBgmIndex = cursor.getColumnIndex("is_bgm");
        int isBgm = cursor.getInt(isBgmIndex);
        int isSelectedRadioIndex = cursor.getColumnIndex("is_selected_radio");
        int isSelectedRadio = cursor.getInt(isSelectedRadioIndex);
        int selectedRadioTimeStampIndex = cursor.getColumnIndex("selected_radio_timestamp");
        long selectedRadioTimeStamp = cursor.getLong(selectedRadioTimeStampIndex);

        int colChorusUid = cursor.getColumnIndex("chorus_uid");
        int chorusUid = cursor.getInt(colChorusUid);

        int colCount = cursor.getColumnIndex("count");
        int count = cursor.getInt(colCount);

        song = new Song();
        song.setSongId(song_id);
        song.setSongType(song_type);
        song.setBelongUid(belong_uid);
        song.setSongName(songName);
        song.setSinger(singerName);
        song.setType(songType);
        song.setLyricUrl(strLyrDwnldUrl);
        song.setSongUrl(strSongDwnldUrl);
        song.setSongSize(songSize);
        song.erlo = erlo;
        song.music_orig = music_orig;
        song.vip = vip;
        song.tag = tag;
        song.copyright = copyright;
        song.showTag = showTag;
        song.isBgm = isBgm == 1;
        song.isSelectedRadio = isSelectedRadio == 1;
        song.selectedRadioTimeStamp = selectedRadioTimeStamp;

        int colCover = cursor.getColumnIndex("music_cover");
        String musicCover = cursor.getString(colCover);
        song.music_cover = musicCover;

        int colScoreFile = cursor.getColumnIndex("score_file");
        String scoreFile = cursor.getString(colScoreFile);
        song.score_file = scoreFile;

        int colAccess = cursor.getColumnIndex("access");
        long access = cursor.getLong(colAccess);
        song.access = access;

        // A music_id of 0 falls back to song_id; for example, song_id 42 with music_id 0 gives a
        // music id of 42.
        if (music_id != 0) {
            song.setMusicId(music_id);
        } else {
            song.setMusicId(song_id);
        }
        song.mChorusId = chorus_id;
        // Normalizes download_state: 0 and 2 are kept as they are, and any other stored value,
        // such as 5 or -1, becomes 1.
        int sate = 0;
        if (download_state == 0) {
            sate = 0;
        } else if (download_state == 2) {
            sate = 2;
        } else {
            sate = 1;
        }
        song.setDownloadState(sate);
        song.setDownloadProgress(download_progress);
        song.mChorusUid = chorusUid;
        song.count = count;
        return song;
    }

    /**
     * song_id is removed from the values because it is part of the where clause. belong_uid is
     * still written, but with the same value it is matched on. Returns the number of rows changed,
     * or 0 for a null song.
     */
    private int updateSong(Song song) {
        if (song == null)
            return 0;

        ContentValues values = toContentValues(song);
        values.remove("song_id");
        return db.update("live_song", values, "song_id=? AND belong_uid=?", new String[]{String.valueOf(song.getSongId()), String.valueOf(song.getBelongUid())});
    }

    /**
     * Returns the number of rows deleted for that song and user pair.
     */
    public int deleteSong(int song_id, int belong_uid) {

        String sql = "song_id=? AND belong_uid=?";
        String[] args = {String.valueOf(song_id), String.valueOf(belong_uid)};

        return db.delete("live_song", sql, args);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. No lookup is made here;
     * saveSong does the existence check before choosing this path.
     */
    public long insertSong(Song song) {
        ContentValues values = toContentValues(song);
        return db.insert("live_song", null, values);
    }

    public ArrayList<Song> getSongs(boolean isBgm) {

        ArrayList<Song> songList = new ArrayList<Song>();

        Cursor cursor = null;
        try {
            // Rows whose is_bgm is NULL count as non-background through IFNULL, so they appear
            // only when isBgm is false. Results are sorted by access, highest first, and rows with
            // equal access by _id, highest first.
            String sql = "SELECT * FROM live_song WHERE belong_uid=? AND " + (isBgm ? "is_bgm=1" : "IFNULL(is_bgm,0)=0") + " ORDER BY access DESC,_id DESC ";
            cursor = db.rawQuery("" + sql, new String[]{String.valueOf(HSingApplication.getInstance().getUid())});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Song song = cursorToSong(cursor);
                    if (song != null) {
                        songList.add(song);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            // Any exception is swallowed, so the caller gets the songs collected before the
            // failure, possibly an empty list but never null.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return songList;
    }

    /**
     * Inserts or updates by the song_id and belong_uid pair, and ignores a null song. findSong
     * also returns null when its query throws, so a lookup error leads to an insert attempt.
     */
    public void saveSong(Song song) {
        if (song != null) {
            if (findSong(song.getSongId(), song.getBelongUid()) == null) {
                insertSong(song);
            } else {
                updateSong(song);
            }
        }
    }

}
