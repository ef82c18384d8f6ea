/*
 * Persists recorded songs (MySong) in the my_song table of the database that DbHelperManager
 * returns from getSdLoginedDb, finding each row by time_span. toContentValues and readSong map
 * every column to and from a MySong, encrypting the score on write and decrypting it on read. The
 * insert, update, query and delete methods build on these two, and save chooses insert or update
 * by first looking the time span up. One shared instance holds the database handle until
 * clearInstance drops it. Write methods return 0 when the handle is null, and query methods turn
 * any exception into null or an empty list.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.common.util.Base64Utils;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.utils.DesCipherUtil;

import java.util.ArrayList;

public class MySongDao
{
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile MySongDao instance;
	private SQLiteDatabase database;

	private MySongDao(Context context)
	{
		this.database = DbHelperManager.getInstance(context).getSdLoginedDb();
	}

	/**
	 * Creates the instance on first use. Later calls ignore their context argument and return the
	 * same object until clearInstance resets it.
	 */
	public static MySongDao getInstance(Context context)
	{
		if (instance == null) {
			synchronized (MySongDao.class) {
				if (instance == null) {
					instance = new MySongDao(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Maps every field of the song to its column, time_span included, so insert writes the whole
	 * row; update removes time_span afterwards. song.mScore must be non-null, or getBytes throws
	 * before any values are returned.
	 */
	private ContentValues toContentValues(MySong song)
	{
		ContentValues values = new ContentValues();
		values.put("song_id", Integer.valueOf(song.getSongID()));
		values.put("song_name", song.SongName);
		values.put("singer", song.Singer);
		values.put("is_up", Integer.valueOf(song.isUpLoad));
		values.put("time_span", Long.valueOf(song.timeSpan));
		values.put("song_time", Long.valueOf(song.songTime));
		values.put("type", Integer.valueOf(song.type));
		values.put("lyric_url", song.LyricUrl);
		values.put("upload_id", Integer.valueOf(song.UploadId));
		values.put("song_desc", song.desc);
		values.put("tid", Integer.valueOf(song.tid));
		values.put("headset", Integer.valueOf(song.headset));
		values.put("volume", Integer.valueOf(song.volume));
		values.put("mode", Integer.valueOf(song.mode));
		values.put("chorus_id", Integer.valueOf(song.chorusId));
		values.put("upload_progress", Integer.valueOf(song.uploadProgress));
		values.put("mv_offset", Long.valueOf(song.mvOffset));
		values.put("record_type", Integer.valueOf(song.recordType));
		values.put("chorus_uid", Integer.valueOf(song.mChorusUid));
		values.put("music_cover", song.mMusicCover);
		values.put("music_orig", song.mMusicOrig);
		values.put("music_id", Integer.valueOf(song.mMusicId));
		// the score is stored encrypted with a key derived from the time span
		values.put("score", Base64Utils.encode(DesCipherUtil.encryptDes(song.mScore.getBytes(), "sc" + song.timeSpan)));
		values.put("sound_effect", Integer.valueOf(song.mSoundEffect));
		values.put("voice_offset", Integer.valueOf(song.mVoiceOffset));
		values.put("human_volumn", Float.valueOf(song.mHumanVolumn));
		values.put("music_volumn", Float.valueOf(song.mMusicVolumn));
		values.put("size_type", song.mSizeType);

		return values;
	}

	/**
	 * Builds a MySong from the cursor's current row, which the caller must already have moved to,
	 * and returns null if the cursor is closed. When readUploadId is false, UploadId stays 0.
	 */
	private MySong readSong(Cursor cursor, boolean readUploadId)
	{
		if (cursor.isClosed()) {
			return null;
		}
		int songId = cursor.getInt(cursor.getColumnIndex("song_id"));
		int uploadId = 0;
		if (readUploadId) {
			uploadId = cursor.getInt(cursor.getColumnIndex("upload_id"));
		} 
		String songName = cursor.getString(cursor.getColumnIndex("song_name")); 
		int isUp = cursor.getInt(cursor.getColumnIndex("is_up"));
		
		String singerName = cursor.getString(cursor.getColumnIndex("singer")); 
		int type = cursor.getInt(cursor.getColumnIndex("type")); 
		long timeSpan = cursor.getLong(cursor.getColumnIndex("time_span")); 
		long songTime = cursor.getLong(cursor.getColumnIndex("song_time")); 
		String lyricUrl = cursor.getString(cursor.getColumnIndex("lyric_url")); 
		
		String desc = cursor.getString(cursor.getColumnIndex("song_desc")); 
		int headset = cursor.getInt(cursor.getColumnIndex("headset")); 
		int volume = cursor.getInt(cursor.getColumnIndex("volume")); 
		int mode = cursor.getInt(cursor.getColumnIndex("mode")); 
		int chorusId = cursor.getInt(cursor.getColumnIndex("chorus_id")); 

		MySong song = new MySong();
		song.setSongID(songId);
		song.SongName = songName;
		song.Singer = singerName;
		song.UploadId = uploadId;
		song.type = type;
		song.timeSpan = timeSpan;
		song.songTime = songTime;
		song.desc = desc;
		song.isUpLoad = isUp;
		song.LyricUrl = lyricUrl;
		song.tid = cursor.getInt(cursor.getColumnIndex("tid"));
		song.headset = headset;
		song.volume = volume;
		song.mode = mode;
		song.chorusId = chorusId;
		song.uploadProgress = cursor.getInt(cursor.getColumnIndex("upload_progress"));
		song.mvOffset = cursor.getLong(cursor.getColumnIndex("mv_offset"));
		song.recordType = cursor
				.getInt(cursor.getColumnIndex("record_type"));
		song.mChorusUid = cursor.getInt(cursor
				.getColumnIndex("chorus_uid"));
		song.mMusicCover = cursor.getString(cursor
				.getColumnIndex("music_cover"));
		song.mMusicOrig = cursor.getString(cursor
				.getColumnIndex("music_orig"));
		song.mMusicId = cursor.getInt(cursor.getColumnIndex("music_id"));
		// The key is rebuilt from the row's own time span, so a time_span of 1500 gives the key
		// "sc1500", the same key toContentValues used. Any decode or decrypt exception sets mScore
		// to "-1" instead of failing the read.
		try {
			song.mScore = new String(DesCipherUtil.decryptDes(Base64Utils.decode(cursor.getString(cursor.getColumnIndex("score"))), "sc"
							+ timeSpan));
		} catch (Exception e) {
			song.mScore = "-1";
		}
		song.mSoundEffect = cursor.getInt(cursor
				.getColumnIndex("sound_effect"));
		song.mVoiceOffset = cursor.getInt(cursor
				.getColumnIndex("voice_offset"));
		song.mHumanVolumn = cursor.getFloat(cursor
				.getColumnIndex("human_volumn"));
		song.mMusicVolumn = cursor.getFloat(cursor
				.getColumnIndex("music_volumn"));
		song.mSizeType = cursor.getString(cursor
				.getColumnIndex("size_type"));

		return song;
	}

	/**
	 * Deletes every row with that time span and returns how many were removed; it returns 0 when
	 * there is no database.
	 */
	public int deleteByTimeSpan(long timeSpan)
	{
		if (this.database == null) {
			return 0;
		}
		return this.database.delete("my_song", "time_span=?",
				new String[] { String.valueOf(timeSpan) });
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if that insert fails, and 0 when
	 * there is no database.
	 */
	public long insert(MySong song)
	{
		if (this.database == null) {
			return 0L;
		}
		ContentValues values = toContentValues(song);
		return this.database.insert("my_song", null, values);
	}

	/**
	 * Returns only the first matching row, read without its upload id. It returns null when
	 * nothing matches or anything in the try throws, including a call on a null database.
	 */
	public MySong queryByTimeSpan(long timeSpan)
	{
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer().append("select * from ")
					.append("my_song").append(" where ")
					.append("time_span").append(" =?");
			cursor = this.database.rawQuery(sb.toString(), new String[] { String
					.valueOf(timeSpan) });
			if ((cursor != null) && (cursor.getCount() > 0))
			{
				cursor.moveToNext();
				MySong localSong = readSong(cursor, false);
				return localSong;
			}
			return null;
		} catch (Exception localException) {
			return null;
		}
		finally {

			// Closes the cursor on every path, including the returns inside the try.
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
		}
	}
	/**
	 * Lists every stored song, newest time span first, with upload ids read. An exception part-way
	 * through ends the loop, and the songs read so far are returned.
	 */
	public ArrayList<MySong> queryAll()
	{
		ArrayList<MySong> songs = new ArrayList<MySong>();
		Cursor cursor = null;
		try {
			cursor = this.database.query("my_song", null, null, 
					null, null, null, "time_span DESC");
			if ((cursor != null) && (cursor.getCount() > 0))
			{
				while (cursor.moveToNext()) 
				{
					MySong song = readSong(cursor, true);
					if (song != null)
						songs.add(song);
				}
			}

		} catch (Exception localException) {
			;
		}finally {
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
		}
		
		return songs;
	}

	/**
	 * Drops the shared instance, so the next getInstance builds a new one and fetches the database
	 * again. An object already held elsewhere keeps its own handle.
	 */
	public void clearInstance()
	{
		instance = null;
	}

	/**
	 * Upsert keyed on time span: an existing row is rewritten by update, otherwise a new row is
	 * inserted. A null song is ignored.
	 */
	public void save(MySong song)
	{
		if (song == null) {
			return;
		}

		MySong localSong = queryByTimeSpan(song.timeSpan);

			if (localSong == null)
				insert(song);
			else
				update(song);
	}

	/**
	 * Rewrites every column except time_span, which is removed because it only serves as the match
	 * key. Returns the count of rows changed.
	 */
	public int update(MySong song)
	{
		if (this.database == null) {
			return 0;
		}

		if (song == null) {
			return 0;
		}
		ContentValues values = toContentValues(song);

		values.remove("time_span");
		return this.database.update("my_song", values, "time_span=?",
				new String[] { String.valueOf(song.timeSpan) });
	}
	/**
	 * Unlike update, changes only is_up for the rows with the song's time span and leaves every
	 * other column as stored.
	 */
	public int updateUploadState(MySong song)
	{
		if (this.database == null) {
			return 0;
		}

		if (song == null) {
			return 0;
		}

		ContentValues values = new ContentValues();
		values.put("is_up", Integer.valueOf(song.isUpLoad));
		return this.database.update("my_song", values, "time_span=?", new String[] { String
				.valueOf(song.timeSpan) });
	}
}
