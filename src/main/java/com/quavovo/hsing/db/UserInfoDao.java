/*
 * Caches user profiles in the user_info table of the public database, behind a lazily created
 * singleton. Each UserInfo is flattened to column values for insert and update, and rebuilt column
 * by column when read back. insertUser and updateUser stamp modify with the current time, and
 * building the DAO deletes rows whose modify is seven or more days old, so profiles not rewritten
 * within a week are dropped. Queries and writes are synchronized on the instance and return -1,
 * false or null when the database handle is missing or closed.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.LogUtil;

public class UserInfoDao {
	// 表名
	private static final String USER_INFO = "user_info";
	
	/**
	 * Set under the class lock; volatile so the unlocked first check in getInstance sees a fully
	 * built instance.
	 */
	private static volatile UserInfoDao instance;              //保证对象的单例
	private Context context;
	private SQLiteDatabase database;
	
	private UserInfoDao(Context context){
		this.context = context;
		database = DbHelperManager.getInstance(context).getPublicDb();

		// The sweep runs each time a new DAO is built, which includes the rebuild that follows
		// clearInstance.
		deleteExpired();
	}

	/**
	 * UserInfoDao 获取单个实例
	 * @param context
	 * @return UserInfoDao
	 */
	public static UserInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (UserInfoDao.class) {
				if (instance == null) {
					instance = new UserInfoDao(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 删除过期数据
	 */
	private void deleteExpired(){
		if(database == null || !database.isOpen())
			return;

		try {
			long expired = 7 * 86400 * 1000L;
			// The cutoff is now minus 604,800,000 ms; a row stamped exactly at the cutoff is also
			// removed, because the test is <=.
			long tsReduce7Day = System.currentTimeMillis() - expired;

			long result = database.delete(USER_INFO, "modify <= ?", new String[]{String.valueOf(tsReduce7Day)});
			LogUtil.logWarn("TEST", "delete user_info over 7 days, count " + result);
		} catch (Exception e) {
			LogUtil.logFatal("DB", e.toString());
		}
	}
	
	/**
	 * 将 UserInfo 对象转为 ContentValues
	 * @param userInfo 
	 * @return ContentValues
	 */
	private ContentValues toContentValues(UserInfo userInfo){
		// Column names do not always match field names (wealthValue goes to wealth_value, mIsVip
		// to isvip); cursorToUserInfo must read the same names back, so renaming a column means
		// changing both.
		ContentValues values = new ContentValues();
		values.put("uid", userInfo.uid);
		values.put("mobile", userInfo.mobile);
		values.put("sex", userInfo.sex);
		values.put("nick", userInfo.nick);
		values.put("sign", userInfo.sign);
		values.put("birthday", userInfo.birthday);
		values.put("country", userInfo.country);
		values.put("zone", userInfo.zone);
		values.put("singerTitle", userInfo.singerTitle);
		values.put("singerTitleLv", userInfo.singerTitleLv);
		values.put("singerLv", userInfo.singerLv);
		values.put("richLv", userInfo.richLv);
		values.put("wealth_value", userInfo.wealthValue);
		values.put("headImg", userInfo.headImg);
		values.put("fansNum", userInfo.fansNum);
		values.put("singerExp", userInfo.singerExp);
		values.put("flowerCount", userInfo.flowerCount);
		values.put("charm_value", userInfo.charmValue);
		// Medals are stored as the string getRecentMedals gives and rebuilt through
		// setRecentMedals on read.
		values.put("recent_medals", userInfo.getRecentMedals());
		values.put("music_amount", userInfo.musicAmount);
		values.put("isvip", userInfo.mIsVip);
		values.put("vip_begin_time", userInfo.mVipBeginTime);
		values.put("vip_end_time", userInfo.mVipEndTime);
		values.put("vip_exp", userInfo.mVipExp);
		values.put("vip_level", userInfo.mVipLevel);
		values.put("identity", userInfo.mIdentity);
		values.put("tag", userInfo.mTag);
		values.put("tag_img", userInfo.mTagImg);
		values.put("tag_color", userInfo.mTagColor);
		values.put("anchor", userInfo.mAnchor);
		values.put("fid", userInfo.fid);
		values.put("family_name", userInfo.familyName);
		values.put("family_avatar", userInfo.familyAvatar);
		values.put("family_role", userInfo.familyRole);
		values.put("lang", userInfo.lang);
		values.put("avatar_frame", userInfo.avatar_frame);
		values.put("isNoble", userInfo.isNoble);
		values.put("nb_type", userInfo.nb_type);
		values.put("nb_etime", userInfo.nb_etime);
		// modify is written as the object holds it; insertUser and updateUser set it to the
		// current time just before calling here.
		values.put("modify", userInfo.modify);
		return values;
	}
	
	/**
	 * 数据库游标转 UserInfo 对象
	 * @param cursor
	 * @return 
	 */
	private UserInfo cursorToUserInfo(Cursor cursor){
		if(cursor == null || cursor.isClosed())
			return null;

		UserInfo userInfo = new UserInfo();
	
		// Each column is looked up by name, so the read does not depend on column order in the
		// select * result.
		userInfo.uid = cursor.getInt(cursor.getColumnIndex("uid"));
		userInfo.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
		userInfo.sex = cursor.getInt(cursor.getColumnIndex("sex"));
		userInfo.nick = cursor.getString(cursor.getColumnIndex("nick"));
		userInfo.sign = cursor.getString(cursor.getColumnIndex("sign"));
		userInfo.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
		userInfo.country = cursor.getString(cursor.getColumnIndex("country"));
		userInfo.zone = cursor.getString(cursor.getColumnIndex("zone"));
		userInfo.singerTitle = cursor.getString(cursor.getColumnIndex("singerTitle"));
		userInfo.singerTitleLv = cursor.getInt(cursor.getColumnIndex("singerTitleLv"));
		userInfo.singerLv = cursor.getInt(cursor.getColumnIndex("singerLv"));
		userInfo.richLv = cursor.getInt(cursor.getColumnIndex("richLv"));
		userInfo.wealthValue = cursor.getInt(cursor.getColumnIndex("wealth_value"));
		userInfo.headImg = cursor.getString(cursor.getColumnIndex("headImg"));
		userInfo.fansNum = cursor.getInt(cursor.getColumnIndex("fansNum"));
		userInfo.singerExp = cursor.getInt(cursor.getColumnIndex("singerExp"));
		userInfo.flowerCount = cursor.getInt(cursor.getColumnIndex("flowerCount"));
		userInfo.charmValue = cursor.getInt(cursor.getColumnIndex("charm_value"));
		// Whatever setRecentMedals returns for the stored string is what lands in recentMedals.
		userInfo.recentMedals = userInfo.setRecentMedals(cursor.getString(cursor.getColumnIndex("recent_medals")));
		userInfo.musicAmount = cursor.getInt(cursor.getColumnIndex("music_amount"));
		userInfo.mIsVip = cursor.getInt(cursor.getColumnIndex("isvip"));
		userInfo.mVipLevel = cursor.getInt(cursor.getColumnIndex("vip_level"));
		userInfo.mVipBeginTime = cursor.getLong(cursor.getColumnIndex("vip_begin_time"));
		userInfo.mVipEndTime = cursor.getLong(cursor.getColumnIndex("vip_end_time"));
		userInfo.mVipExp = cursor.getInt(cursor.getColumnIndex("vip_exp"));
		userInfo.mIdentity = cursor.getInt(cursor.getColumnIndex("identity"));
		userInfo.mTag = cursor.getString(cursor.getColumnIndex("tag"));
		userInfo.mTagImg = cursor.getString(cursor.getColumnIndex("tag_img"));
		userInfo.mTagColor = cursor.getString(cursor.getColumnIndex("tag_color"));
		userInfo.mAnchor = cursor.getInt(cursor.getColumnIndex("anchor"));
		userInfo.fid = cursor.getInt((cursor.getColumnIndex("fid")));
		userInfo.familyName = cursor.getString(cursor.getColumnIndex("family_name"));
		userInfo.familyAvatar = cursor.getString(cursor.getColumnIndex("family_avatar"));
		userInfo.familyRole = cursor.getInt((cursor.getColumnIndex("family_role")));
		userInfo.lang = cursor.getString(cursor.getColumnIndex("lang"));
		userInfo.avatar_frame = cursor.getString(cursor.getColumnIndex("avatar_frame"));
		userInfo.isNoble = cursor.getInt(cursor.getColumnIndex("isNoble"));
		userInfo.nb_type = cursor.getInt(cursor.getColumnIndex("nb_type"));
		userInfo.nb_etime = cursor.getLong(cursor.getColumnIndex("nb_etime"));
		userInfo.modify = cursor.getLong(cursor.getColumnIndex("modify"));
		return userInfo;
	}
	
	
	/**
	 * 数据库是否存在该用户
	 * @param uid 
	 * @return boolean 
	 */
	public synchronized boolean existsByUid(int uid){
		if(database == null || !database.isOpen())
			return false;
		
		boolean result = false;
		Cursor cursor = null;
		
		try {
			// Builds "select uid from user_info where uid =?"; only uid is fetched because only
			// whether the row exists matters.
			StringBuffer query = new StringBuffer();
			query.append("select ").append("uid")
			.append(" from ")
			.append(USER_INFO)
			.append(" where ")
			.append("uid")
			.append(" =?");
			cursor = database.rawQuery(query.toString(), new String[] {String.valueOf(uid) });  
			// Any returned row means the user exists; a failed query is logged below and reported
			// as false, the same as no row.
			if(cursor == null || !cursor.moveToFirst()){
				return result;
			}
			
			result = true;
		} catch (Exception e) {
			LogUtil.logFatal("DB", e.toString());
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return result;
	} 
	
	/**
	 * 添加用户
	 * @param userInfo
	 * @return
	 */
	public synchronized long insertUser(UserInfo userInfo){
		// -1 here matches the value SQLiteDatabase.insert gives on failure, so a caller cannot
		// tell these cases apart.
		if(database == null || !database.isOpen())
			return -1;
		
		if(userInfo == null)
			return -1;
		
		// Refreshing modify restarts the seven-day expiry window for this user's row.
		userInfo.modify = System.currentTimeMillis();
		ContentValues values = toContentValues(userInfo);
		// No check is made for a row already stored under this uid before inserting.
		long rowId = database.insert(USER_INFO, null, values);
		return rowId;
	}	
	
	/**
	 * 根据 用户id 查询 用户实体
	 * @param uid 
	 * @return UserInfo 用户实体
	 */
	public synchronized UserInfo findByUid(int uid){
		if(database == null || !database.isOpen())
			return null;
		
		UserInfo userInfo = null;
		Cursor cursor = null;
		
		try {
			StringBuffer query = new StringBuffer();
			// Same lookup as existsByUid but with select *, so cursorToUserInfo finds every column
			// it reads.
			query.append("select * from ")
					.append(USER_INFO)
					.append(" where ")
					.append("uid")
					.append(" =?");
			cursor = database.rawQuery(query.toString(), new String[] {String.valueOf(uid) });  
			// Only the first matching row is read; null means no row, a failed query or an
			// unavailable database.
			if(cursor == null || !cursor.moveToFirst()){
				return userInfo;
			}
			
			userInfo = cursorToUserInfo(cursor);
		} catch (Exception e) {
			LogUtil.logFatal("DB", e.toString());
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return userInfo;
	}	
	
	/**
	 * 清空 UserInfoDAO单例对象
	 */
	public void clearInstance(){
		// Drops the static reference without closing anything; the next getInstance builds a new
		// DAO, fetches the database again and reruns the expiry sweep.
		instance = null;
	}
	
	/**
	 * 更新用户，所有字段(uid除外)
	 * @param userInfo 
	 * @return 成功条数
	 */
	public synchronized int updateUser(UserInfo userInfo){
		if(database != null && database.isOpen()){
			if(userInfo == null)
				return -1;
			
			// Stamping modify means any full update keeps the row from expiring for another seven
			// days.
			userInfo.modify = System.currentTimeMillis();
			ContentValues values = toContentValues(userInfo);
			// uid is removed so the key column is never rewritten; it is used only to pick the row
			// in the where clause.
			values.remove("uid");
			
			// Returns the number of rows changed, 0 when no row has this uid; no row is inserted
			// in that case.
			return database.update(USER_INFO, values, "uid=?", new String[]{String.valueOf(userInfo.uid)});
		}
		return -1;
	} 
	
	/**
	 * 更新用户指定的 fans
	 * @param uid 
	 * @param fansCount 
	 * @return 
	 */
	public synchronized int updateFansNum(int uid, int fansCount){
		if(database != null && database.isOpen()){
			ContentValues values = new ContentValues();
			// Only fansNum changes; modify is left as it was, so this update does not extend the
			// row's expiry.
			values.put("fansNum", fansCount);
			return database.update(USER_INFO, values, "uid=?", new String[]{String.valueOf(uid)});
		}
		// -1 marks an unavailable database, as in updateUser.
		return -1;
	}
}
