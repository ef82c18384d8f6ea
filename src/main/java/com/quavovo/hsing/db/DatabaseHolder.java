/*
 * Keeps one shared holder for the logged-in database handle, fetched from DbHelperManager when
 * getInstance first builds it; clearInstance drops the holder so the next getInstance call fetches
 * the handle again.
 */
package com.quavovo.hsing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 持有登录数据库的单例
 */
public class DatabaseHolder {
	private static volatile DatabaseHolder instance;              //保证对象的单例
	private SQLiteDatabase database;

	public DatabaseHolder(Context context) {
		// 数据库初始化 使用登录数据库
		database = DbHelperManager.getInstance(context).getLoginedDb();
	}

	public static DatabaseHolder getInstance(Context context){
		if (instance == null){
			synchronized (DatabaseHolder.class) {
				if (instance == null){
					instance = new DatabaseHolder(context);
				}
			}
		}
		return instance;
	}

	public void clearInstance(){
		instance = null;
	}
}
