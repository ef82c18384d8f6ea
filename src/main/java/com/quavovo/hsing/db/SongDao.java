/*
 * Stores song entries in the song table of the public database, where each row belongs to a user
 * through belong_uid and is found by song_id. toContentValues and readSong map between Song
 * objects and columns, and the queries, inserts, updates and deletes all reuse them. save chooses
 * insert or update by looking up the song id together with its owner. One lazily built instance
 * holds the database handle and deletes the current user's download_state 2 rows each time it is
 * constructed. Several queries filter by the uid that HSingApplication reports at the moment of
 * the call.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;

import java.util.ArrayList;

public class SongDao {
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile SongDao instance;
	private SQLiteDatabase database;

	/**
	 * Runs cleanInvalidDownloads on every construction, so the clean-up happens on the first
	 * getInstance and again after each clearInstance.
	 */
	private SongDao() {
		this.database = DbHelperManager.getInstance(
				HSingApplication.getInstance()).getPublicDb();
		cleanInvalidDownloads();
	}
	
	// removes the current user's songs whose download was left unfinished
	private void cleanInvalidDownloads() {
		// The uid is read when the instance is built, so rows owned by any other uid are left in
		// place.
		database.delete("song", "download_state=? AND belong_uid=?", 
				new String[]{String.valueOf(2), 
						String.valueOf(HSingApplication.getInstance().getUid())});
	}

	/**
	 * Takes no context because the database comes from the application instance. Returns the same
	 * object until clearInstance.
	 */
	public static SongDao getInstance() {
		if (instance == null) {
			synchronized (SongDao.class) {
				if (instance == null) {
					instance = new SongDao();
				}
			}
		}
		return instance;
	}

	

	/**
	 * Returns the first row matching both song id and owner, or null when none matches or on any
	 * exception. The inner finally closes the cursor right after reading; the outer finally then
	 * finds it closed and skips it.
	 */
	private Song queryBySongIdAndUid(int songId, int uid) {
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer().append("select * from ")
					.append("song").append(" where ").append("song_id")
					.append(" =? AND ").append("belong_uid").append(" =?");
			cursor = this.database.rawQuery(sb.toString(),
					new String[] { String.valueOf(songId), String.valueOf(uid) });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				try {
					cursor.moveToNext();
					Song localSong = readSong(cursor);
					return localSong;
				} finally {
					if ((cursor != null) && (!cursor.isClosed()))
						cursor.close();
				}
				
			}
			return null;
		} catch (Exception localException) {
			return null;
		}finally {
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
		}
	}
	
	/**
	 * getDownloadState is written to both is_downloaded and download_state, so the two columns
	 * hold the same value, and booleans are stored as 1 or 0. song_id is included, so the update
	 * methods remove it before use.
	 */
	private ContentValues toContentValues(Song song) {
		ContentValues values = new ContentValues();
		values.put("song_id", Integer.valueOf(song.getSongId()));
		values.put("song_type", Integer.valueOf(song.getSongType()));
		values.put("belong_uid", Integer.valueOf(song.getBelongUid()));
		values.put("song_name", song.getSongName());
		values.put("singer", song.getSinger());
		values.put("is_downloaded", Integer.valueOf(song.getDownloadState()));
		values.put("song_size", Long.valueOf(song.getSongSize()));
		values.put("type", Integer.valueOf(song.getType()));
		values.put("lyric_url", song.getLyricUrl());
		values.put("song_url", song.getSongUrl());
		values.put("erlo", Integer.valueOf(song.erlo));
		values.put("music_id", Integer.valueOf(song.getMusicId()));
		values.put("chorus_id", Integer.valueOf(song.mChorusId));
		values.put("download_state", Integer.valueOf(song.getDownloadState()));
		values.put("download_progress", Integer.valueOf(song.getDownloadProgress()));
		values.put("music_orig", song.music_orig);
		values.put("vip", Integer.valueOf(song.vip));
		values.put("tag",song.tag);
		values.put("copyright", Integer.valueOf(song.copyright));
		values.put("show_tag", Integer.valueOf(song.showTag));
		values.put("is_bgm", Integer.valueOf(song.isBgm?1:0));
		values.put("is_selected_radio", Integer.valueOf(song.isSelectedRadio?1:0));
		values.put("selected_radio_timestamp", Long.valueOf(song.selectedRadioTimeStamp));
		values.put("chorus_uid", Integer.valueOf(song.mChorusUid));
		values.put("count",Integer.valueOf(song.count));
		values.put("music_cover", song.music_cover);
		values.put("score_file", song.score_file);
		values.put("access", song.access);
		values.put("chorusVer", song.chorusVer);

		return values;
	}

	/**
	 * Reads the cursor's current row, which the caller must already have positioned, and returns
	 * null if the cursor is closed.
	 */
	private Song readSong(Cursor cursor) {
		if (cursor.isClosed()) {
			return null;
		}
		
		int songId = cursor.getInt(cursor.getColumnIndex("song_id")); 
		int songType = cursor.getInt(cursor.getColumnIndex("song_type"));
		int belongUid = cursor.getInt(cursor.getColumnIndex("belong_uid"));
		String songName = cursor.getString(cursor.getColumnIndex("song_name")); 
		int isDownload = cursor.getInt(cursor.getColumnIndex("is_downloaded"));
		String singerName = cursor.getString(cursor.getColumnIndex("singer")); 
		String lyricUrl = cursor.getString(cursor.getColumnIndex("lyric_url")); 
		String songUrl = cursor.getString(cursor.getColumnIndex("song_url")); 
		
		int type = cursor.getInt(cursor.getColumnIndex("type")); 
		int songSize = cursor.getInt(cursor.getColumnIndex("song_size")); 
		int erlo = cursor.getInt(cursor.getColumnIndex("erlo")); 
		int musicId = cursor.getInt(cursor.getColumnIndex("music_id"));
		int chorusId =  cursor.getInt(cursor.getColumnIndex("chorus_id"));
		int downloadState = cursor.getInt(cursor.getColumnIndex("download_state"));
		int downloadProgress = cursor.getInt(cursor.getColumnIndex("download_progress"));
		String musicOrig = cursor.getString(cursor.getColumnIndex("music_orig"));
		int vip = cursor.getInt(cursor.getColumnIndex("vip"));
		String tag = cursor.getString(cursor.getColumnIndex("tag"));
		int copyright = cursor.getInt(cursor.getColumnIndex("copyright"));
		int showTag = cursor.getInt(cursor.getColumnIndex("show_tag"));
		int isBgm = cursor.getInt(cursor.getColumnIndex("is_bgm"));
		int isSelectedRadio = cursor.getInt(cursor.getColumnIndex("is_selected_radio"));
		long selectedRadioTimeStamp = cursor.getLong(cursor.getColumnIndex("selected_radio_timestamp"));
		int chorusUid = cursor.getInt(cursor.getColumnIndex("chorus_uid"));
		int count = cursor.getInt(cursor.getColumnIndex("count"));
		
		Song song = new Song();
		song.setSongId(songId);
		song.setSongType(songType);
		song.setBelongUid(belongUid);
		song.setSongName(songName);
		song.setSinger(singerName);
		song.setType(type);
		song.setLyricUrl(lyricUrl);
		song.setSongUrl(songUrl);
		song.setSongSize(songSize);
		song.erlo = erlo;
		song.music_orig = musicOrig;
		song.vip = vip;
		song.tag = tag;
		song.copyright = copyright;
		song.showTag = showTag;
		// Only a stored 1 gives true; 0 or any other number gives false.
		song.isBgm = isBgm == 1? true: false;
		song.isSelectedRadio = isSelectedRadio == 1? true: false;
		song.selectedRadioTimeStamp = selectedRadioTimeStamp;
		song.music_cover = cursor.getString(cursor.getColumnIndex("music_cover"));
		song.score_file = cursor.getString(cursor.getColumnIndex("score_file"));
		song.access = cursor.getLong(cursor.getColumnIndex("access"));
		song.chorusVer = cursor.getInt(cursor.getColumnIndex("chorusVer"));
		
		// A music_id of 0 falls back to the song id: song_id 42 with music_id 0 gives musicId 42,
		// while a music_id of 7 stays 7.
		song.setMusicId(musicId == 0? songId : musicId);
		song.mChorusId = chorusId;
		
		// Normalises the state: 0 and 2 are kept, and any other stored value, such as 1 or 5,
		// becomes 1.
		if (downloadState == 0) {
			song.setDownloadState(0);
		}else if(downloadState == 2){
			song.setDownloadState(2);
		}else {
			song.setDownloadState(1);
			
		}
		song.setDownloadProgress(downloadProgress);
		song.mChorusUid = chorusUid;
		song.count =count;

		return song;
	}

	/**
	 * Used by save. It matches only rows whose belong_uid equals the song's owner, and it removes
	 * song_id because that column is part of the match. Returns the count of rows changed, or 0
	 * for a null song.
	 */
	private int updateBySongId(Song song) {
		if (song == null) {
			return 0;
		}

		ContentValues values = toContentValues(song);
		values.remove("song_id");
		return this.database.update("song", values, "song_id=? AND belong_uid=?", 
				new String[] { 
				String.valueOf(song.getSongId()), String.valueOf(song.getBelongUid())});
	}

	/**
	 * Removes the rows of one song for one owner; the same song id under another uid stays.
	 * Returns the number of rows deleted.
	 */
	public int deleteBySongIdAndUid(int songId, int uid) {
		return this.database.delete("song", "song_id=? AND belong_uid=?", new String[] {
				String.valueOf(songId), String.valueOf(uid)});
	}

	/**
	 * Marks the song as not downloaded (state 0) after its file was found missing.
	 */
	public int resetDownload(int songId, int uid) {
		// Both columns are reset together because toContentValues always writes them with the same
		// value.
		ContentValues values = new ContentValues();
		values.put("download_state", 0);
		values.put("is_downloaded", 0);
		return this.database.update("song", values, "song_id=? AND belong_uid=?", new String[] {
				String.valueOf(songId), String.valueOf(uid)});
	}

	/**
	 * Writes the whole row as given without checking for an existing song id and owner; save does
	 * that check. The song must be non-null. Returns the row id, or -1 if the insert fails.
	 */
	public long insert(Song song) {
		ContentValues values = toContentValues(song);
		return this.database.insert("song", null, values);
	}

	/**
	 * Matches the song id for any owner and returns whichever row the query yields first. Returns
	 * null when nothing matches or on an exception.
	 */
	public Song queryBySongId(int songId) {
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer().append("select * from ")
					.append("song").append(" where ").append("song_id")
					.append(" =?");
			cursor = this.database.rawQuery(sb.toString(),
					new String[] { String.valueOf(songId) });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				
				try {
					cursor.moveToNext();
					Song localSong = readSong(cursor);
					return localSong;
				} finally {
					if ((cursor != null) && (!cursor.isClosed()))
						cursor.close();
				}
				
			}
			return null;
		} catch (Exception localException) {
			
			return null;
		} finally {
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
		}
	}

	/**
	 * Lists the rows of every owner, newest _id first. An exception returns the songs read up to
	 * that point.
	 */
	public ArrayList<Song> queryAll() {
		ArrayList<Song> songs = new ArrayList<Song>();
		Cursor cursor = null;
		try {
			cursor = this.database.query("song", null, null, 
					null, null, null, "_id DESC");
			if ((cursor == null) || (cursor.getCount() <= 0)) {
				return songs;
			}
			while (cursor.moveToNext()) {
				Song song = readSong(cursor);
				if (song != null)
					songs.add(song);
			}
			return songs;
		} catch (Exception localException) {
			return songs;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
	}
	
	
	/**
	 * Lists the current user's songs, most recently accessed first and then newest _id. With isBgm
	 * true only is_bgm=1 matches; with false, IFNULL treats a NULL is_bgm as 0, so rows stored
	 * without the flag are included. The flag is placed in the SQL text, while the uid is a bound
	 * argument.
	 */
	public ArrayList<Song> queryByBgm(boolean isBgm) {
		ArrayList<Song> songs = new ArrayList<Song>();
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			
			sb.append("SELECT * FROM song WHERE ")
			.append("belong_uid=? AND ")
			.append(isBgm? "is_bgm=1" : "IFNULL(is_bgm,0)=0")
			.append(new StringBuffer()
			.append(" ORDER BY ")
			.append("access DESC,")
			.append("_id DESC ")
			.toString());
			
			cursor = this.database.rawQuery(sb.toString(),
					new String[] { String.valueOf(HSingApplication.getInstance().getUid()) });
			
			if ((cursor == null) || (cursor.getCount() <= 0)) {
				return songs;
			}
			while (cursor.moveToNext()) {
				Song song = readSong(cursor);
				if (song != null)
					songs.add(song);
			}
			return songs;
		} catch (Exception localException) {
			return songs;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
	}
	
	
	/**
	 * Returns the current user's songs with is_selected_radio=1. No sort direction is given, so
	 * they come in ascending selected_radio_timestamp order, with the smallest timestamp first.
	 */
	public ArrayList<Song> querySelectedRadio() {
		ArrayList<Song> songs = new ArrayList<Song>();
		Cursor cursor = null;
		try {
			cursor = this.database.query("song", null, "belong_uid=? AND is_selected_radio=1", 
					new String[]{String.valueOf(HSingApplication.getInstance().getUid())}, 
					null, null, "selected_radio_timestamp");
			if ((cursor == null) || (cursor.getCount() <= 0)) {
				return songs;
			}
			while (cursor.moveToNext()) {
				Song song = readSong(cursor);
				if (song != null)
					songs.add(song);
			}
			return songs;
		} catch (Exception localException) {
			return songs;
		} finally {
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
		}
	}
	
	

	/**
	 * Drops the instance. The next getInstance builds a new one, which fetches the database and
	 * runs the clean-up again.
	 */
	public void clearInstance() {
		instance = null;
	}

	/**
	 * Rewrites every column except song_id, belong_uid included, and returns the number of rows
	 * changed, or 0 for a null song.
	 */
	public int updateSong(Song song) {
		if (song == null) {
			return 0;
		}

		ContentValues values = toContentValues(song);

		values.remove("song_id");

		// A row stored before songs had an owner (belong_uid unset) matches too, so that the first
		// login's pass in ProtoInterface gives it the user's uid.
		return this.database.update("song", values, "song_id=? AND (belong_uid=? OR IFNULL(belong_uid, 0)=0)",
				new String[] { String.valueOf(song.getSongId()), String.valueOf(song.getBelongUid()) });
	}

	/**
	 * Upsert keyed on song id plus owner: an existing row is rewritten through updateBySongId,
	 * otherwise a new row is inserted. A null song is ignored.
	 */
	public void save(Song song) {
		if (song == null ) {
			return;
		}

		Song localSong = queryBySongIdAndUid(song.getSongId(), song.getBelongUid());
		if (localSong == null) {
			insert(song);
		} else {
			updateBySongId(song);
		}
	}

	
}
