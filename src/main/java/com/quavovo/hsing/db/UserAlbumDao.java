/*
 * Caches users' album photos in the user_album table of the public database, behind a lazily
 * created singleton. Photos are turned into column values and back by two private helpers.
 * insertPhoto stamps modify with the current time, and building the DAO deletes rows whose modify
 * is seven or more days old. insertPhotos skips photos already stored under the same uid and id,
 * listByUid returns a user's photos newest first, and the delete methods remove rows by uid or by
 * uid and id.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.LogUtil;

import java.util.ArrayList;

/**
 * 用户相册缓存
 */
public class UserAlbumDao {
	// 表名
	private static final String USER_ALBUM = "user_album";
	
	/**
	 * Set once by getInstance under the class lock; volatile so a thread taking the unlocked first
	 * check sees a fully built instance.
	 */
	private static volatile UserAlbumDao instance;              //保证对象的单例
	private SQLiteDatabase database;
	
	private UserAlbumDao(Context context){
		database = DbHelperManager.getInstance(context).getPublicDb();

		// Runs the expiry sweep once, when the singleton is first built, so reads start without
		// week-old rows.
		deleteExpired();
	}

	/**
	 * UserAlbumDao 获取单个实例
	 * @param context
	 * @return UserAlbumDao
	 */
	public static UserAlbumDao getInstance(Context context) {
		if (instance == null) {
			synchronized (UserAlbumDao.class) {
				if (instance == null) {
					instance = new UserAlbumDao(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 将 Photo 对象转为 ContentValues
	 * @param photo 
	 * @return ContentValues
	 */
	private ContentValues toContentValues(Photo photo){
		ContentValues values = new ContentValues();
		values.put("id", photo.id);
		values.put("uid", photo.uid);
		values.put("path", photo.path);
		values.put("delete_at", photo.delete_at);
		values.put("create_at", photo.create_at);
		values.put("modify", photo.modify);
		return values;
	}
	
	/**
	 * 数据库游标转 Photo 对象
	 * @param cursor
	 * @return 
	 */
	private Photo cursorToPhoto(Cursor cursor){
		// Reads the row the cursor is already on; the caller must have moved it to a row first.
		if(cursor == null || cursor.isClosed())
			return null;
		
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		int uid = cursor.getInt(cursor.getColumnIndex("uid"));
		String path = cursor.getString(cursor.getColumnIndex("path"));
		long delete_at = cursor.getLong(cursor.getColumnIndex("delete_at"));
		long create_at = cursor.getLong(cursor.getColumnIndex("create_at"));
		long modify = cursor.getLong(cursor.getColumnIndex("modify"));
		
		Photo photo = new Photo();
		photo.id = id;
		photo.uid = uid;
		photo.path = path;
		photo.delete_at = delete_at;
		photo.create_at = create_at;
		photo.modify = modify;
		
		return photo;
	}
	
	/**
	 * 删除用户相册 根据uid
	 * @param uid 用户id。
	 */
	public synchronized void deleteByUid(int uid){
		if(database != null && database.isOpen()){
			database.delete(USER_ALBUM, "uid=?", new String[]{String.valueOf(uid)});
		}
	} 

	/**
	 * 从用户相册删除 某张图片
	 * @param uid 
	 * @param id 图片id
	 * @return 成功条数
	 */
	public synchronized int deleteByUidAndId(int uid, int id){
		if(database != null && database.isOpen()){
			return database.delete(USER_ALBUM, "uid=? and id=?", new String[]{String.valueOf(uid), String.valueOf(id)});
		}
		// -1 marks an unavailable database, distinct from 0, which means no row matched.
		return -1;
	} 
	
	/**
	 * 数据库是否存在该数据
	 * @param uid 
	 * @param photoId 图片id
	 * @return boolean 
	 */
	public synchronized boolean existsInAlbum(int uid, int photoId){
		if(database == null || !database.isOpen())
			return false;
		
		boolean result = false;
		Cursor cursor = null;
		
		try {
			cursor = database.query(USER_ALBUM, null, "uid=? and id=?", new String[]{String.valueOf(uid), String.valueOf(photoId)}, null, null, null);
			// Any matching row counts; an empty result returns false, and finally still closes the
			// cursor.
			if(cursor == null || !cursor.moveToFirst()){
				return result;
			}
			
			result = true;
		} catch (Exception e) {
			// A query error is logged and reported as false, so insertPhotos would then go on to
			// try the insert.
			LogUtil.logFatal("DB", e.toString());
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return result;
	} 
	
	/**
	 * 查询用户相册,根据 创建时间 降序
	 * @param uid 
	 * @return ArrayList<Photo> 返回用户相册集合
	 */
	public synchronized ArrayList<Photo> listByUid(int uid){
		if(database == null || !database.isOpen())
			return null;
		
		ArrayList<Photo> list = null;
		Cursor cursor = null;
		
		try {
			list = new ArrayList<Photo>();
			
			// create_at desc puts the newest photo first.
			cursor = database.query(USER_ALBUM, null, "uid=?", new String[]{String.valueOf(uid)}, null, null, "create_at desc");
			if(cursor != null){
				while(cursor.moveToNext()){
					Photo photo = cursorToPhoto(cursor);
					if(photo != null)
						list.add(photo);
				}
			}
		} catch (Exception e) {
			LogUtil.logFatal("DB", e.toString());
		} finally {
			if(cursor != null)
				cursor.close();
		}
		// Null stands for no photos, a failed read with nothing read yet, and an unavailable
		// database alike; a failure partway through returns the photos read so far.
		return list.size() != 0 ? list : null;
	}	

	/**
	 * 添加单个用户照片
	 * @param photo
	 * @return
	 */
	public synchronized long insertPhoto(Photo photo){
		if(database == null || !database.isOpen())
			return -1;
		
		if(photo == null)
			return -1;
		
		// Stamping modify here makes the seven-day expiry count from when the row was cached, not
		// from create_at; the caller's photo object is changed too.
		photo.modify = System.currentTimeMillis();
		ContentValues values = toContentValues(photo);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		long rowId = database.insert(USER_ALBUM, null, values);
		return rowId;
	}	
	
	/**
	 * 添加用户相册，存在该Photo，则不插入
	 * @param uid 
	 * @param list 用户相册集合
	 */
	public synchronized void insertPhotos(int uid, ArrayList<Photo> list) {
		if(database == null || !database.isOpen())
			return;
		
		for (Photo photo : list) {
			// Checks by each photo's own uid and id; existsInAlbum and insertPhoto lock the same
			// instance, so the re-entrant lock keeps each check and insert together against other
			// calls on this DAO.
			if (!existsInAlbum(photo.uid, photo.id)) {
				insertPhoto(photo);
			}
		}
	}	
	
	/**
	 * 删除过期数据
	 */
	public void deleteExpired(){
		if(database == null || !database.isOpen())
			return;

		try {
			// 7 × 86,400 s × 1,000 ms = 604,800,000 ms. With now at 1,000,000,000,000 ms, every
			// row with modify ≤ 999,395,200,000 is deleted.
			long expired = 7 * 86400 * 1000L;
			long tsReduce7Day = System.currentTimeMillis() - expired;

			long result = database.delete(USER_ALBUM, "modify <= ?", new String[]{String.valueOf(tsReduce7Day)});
			LogUtil.logWarn("TEST", "delete useralbum over 7 days, count " + result);
		} catch (Exception e){
			LogUtil.logFatal("DB", e.toString());
		}

	}
	
}
