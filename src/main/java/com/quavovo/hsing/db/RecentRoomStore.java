/*
 * Keeps recently visited rooms in the "recent_kroom" table, one row per rid, ordered by a
 * timestamp set whenever a room is saved. saveRoom is the write path: it checks hasRoom, then
 * updates the row or inserts a new one, and both stamp the current time. Each method first calls
 * openDatabase to fetch the logged-in database again, and returns 0, false or an empty list when
 * it gets none. Rows are read back by parsing the stored JSON into a KRoom and then overwriting
 * its fields with the column values.
 */
package com.quavovo.hsing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentRoomStore{

	private static volatile RecentRoomStore instance;
	/**
	 * Replaced on every openDatabase call, so it always holds the handle most recently returned by
	 * DbHelperManager.
	 */
	private SQLiteDatabase database;

	/**
	 * True when at least one row has this rid; a missing database or a failed query gives false,
	 * which leads saveRoom to insert.
	 */
	private boolean hasRoom(int rid) {
		if (!openDatabase())
			return false;
		boolean has = false;
		String selectSQL = "select rid from recent_kroom where rid = ?";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selectSQL, new String[] { String.valueOf(rid) });
			if (cursor != null) {
				if (cursor.getCount() > 0)
					has = true;
			}
		} catch (Exception e) {
			LogUtil.logFatal("DB", e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return has;
	}

	/**
	 * Fetched again on each call so that methods still work on an instance whose database was
	 * closed and cleared.
	 */
	private boolean openDatabase() {
		database = DbHelperManager.getInstance(HSingApplication.getInstance()).getLoginedDb();
		return database != null;
	}

	public static RecentRoomStore getInstance() {
		if (instance == null) {
			synchronized (RecentRoomStore.class) {
				if (instance == null) {
					instance = new RecentRoomStore();
				}
			}
		}
		return instance;
	}

	/**
	 * The result is ignored because every method calls openDatabase again before use.
	 */
	private RecentRoomStore() {
		openDatabase();
	}

	/**
	 * Returns the new row id from insert, or 0 when no database is available.
	 */
	private long insertRoom(KRoom room) {
		if (!openDatabase())
			return 0;
		long id = 0;
		ContentValues values = toContentValues(room);
		// The timestamp sets the order in queryRecent, so a newly saved room comes first.
		values.put("timestamp", System.currentTimeMillis());
		id = database.insert("recent_kroom", null, values);
		return id;
	}

	private ContentValues toContentValues(KRoom room) {
		ContentValues values = new ContentValues();
		values.put("rid", room.getRid());
		values.put("json", room.getJson());
		values.put("pic_url", room.getPic_url());
		values.put("rname", room.getRname());
		values.put("intro", room.getIntro());
		values.put("type", room.getType());
		values.put("room_type", room.getRoom_type());
		values.put("passwd", room.getPasswd());
		values.put("bulletin", room.getBulletin());
		values.put("owner", room.getOwner());
		values.put("total", room.getTotal());
		values.put("users", room.getUsers());
		values.put("country_zone", Integer.valueOf(room.getCountryZone()));
		return values;
	}

	/**
	 * Column values are read before parsing and override those parsed from the JSON. If the JSON
	 * cannot be parsed, the method returns null and queryRecent skips the row. country_zone is
	 * stored as an int and handed back to the room as a String.
	 */
	private KRoom readRoom(Cursor cursor) {
		String json = cursor.getString(cursor.getColumnIndex("json"));
		int rid = cursor.getInt(cursor.getColumnIndex("rid"));
		String pic_url = cursor.getString(cursor.getColumnIndex("pic_url"));
		String rname = cursor.getString(cursor.getColumnIndex("rname"));
		String intro = cursor.getString(cursor.getColumnIndex("intro"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		String room_type = cursor.getString(cursor.getColumnIndex("room_type"));
		String passwd = cursor.getString(cursor.getColumnIndex("passwd"));
		String bulletin = cursor.getString(cursor.getColumnIndex("bulletin"));
		int owner = cursor.getInt(cursor.getColumnIndex("owner"));
		int total = cursor.getInt(cursor.getColumnIndex("total"));
		long users = cursor.getLong(cursor.getColumnIndex("users"));
		int countryzone = cursor.getInt(cursor.getColumnIndex("country_zone"));
		KRoom kroom = null;
		try {
			kroom = KRoom.parseToKRoom(new JSONObject(json));
			kroom.setRid(rid);
			kroom.setPic_url(pic_url);
			kroom.setRname(rname);
			kroom.setIntro(intro);
			kroom.setType(type);
			kroom.setRoom_type(room_type);
			kroom.setPasswd(passwd);
			kroom.setBulletin(bulletin);
			kroom.setOwner(owner);
			kroom.setTotal(total);
			kroom.setUsers(users);
			kroom.setCountryZone(String.valueOf(countryzone));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  kroom;
	}

	/**
	 * Returns the number of rows changed, 0 when the rid has no row; the refreshed timestamp moves
	 * the room to the front of the recent list.
	 */
	public int updateRoom(KRoom room) {
		if (!openDatabase())
			return 0;
		ContentValues values = toContentValues(room);
		values.put("timestamp", System.currentTimeMillis());
		int updated = database.update("recent_kroom", values, "rid=?", new String[] { String.valueOf(room.getRid()) });
		return updated;
	}

	/**
	 * A null type deletes every row; otherwise only rows whose room_type equals it.
	 */
	public int deleteByType(String type) {
		if (!openDatabase())
			return 0;
		int result = 0;
		try {
			if (type == null)
				result = database.delete("recent_kroom", null, null);
			else
				result = database.delete("recent_kroom", "room_type =? ", new String[] { type });
		} catch (Exception e) {
			LogUtil.logFatal("DB", e.toString());
		}
		return result;
	}

	public int deleteByRid(int rid) {
		if (!openDatabase())
			return 0;
		int result = 0;
		try {
			result = database.delete("recent_kroom", "rid =? ", new String[] { String.valueOf(rid) });
		} catch (Exception e) {
			LogUtil.logFatal("DB", e.toString());
		}
		return result;
	}

	/**
	 * Picks update or insert so that each rid keeps a single row.
	 */
	public void saveRoom(KRoom room) {
		if (hasRoom(room.getRid())) {
			updateRoom(room);
		} else {
			insertRoom(room);
		}
	}

	/**
	 * The timestamp is not touched, so the room keeps its place in the recent order.
	 */
	public void updateUsers(int rid, int users) {
		if (!openDatabase())
			return;
		try {
			database.execSQL("UPDATE recent_kroom SET users = " +
					users +
					" WHERE rid = " + rid);
		} catch (Exception e) {
			LogUtil.logFatal("DB", e.toString());
		}
	}

	/**
	 * Writes only pic_url and leaves the timestamp, so the room's position does not change.
	 */
	public int updatePicUrl(KRoom room) {
		if (!openDatabase())
			return 0;

		ContentValues values = new ContentValues();
		values.put("pic_url", room.getPic_url());
		return database.update("recent_kroom", values, "rid=?", new String[] { String.valueOf(room.getRid()) });
	}

	/**
	 * With a null roomType, returns the size newest rooms of all types; with a roomType, returns
	 * every room of that type, newest first, and size is not applied.
	 */
	public ArrayList<KRoom> queryRecent(int size, String roomType) {
		ArrayList<KRoom> krooms = new ArrayList<KRoom>();
		if (!openDatabase())
			return krooms;

		Cursor cursor = null;
		try {
			if (roomType == null) {
				cursor = database.query("recent_kroom", null, null, null, null, null, "timestamp DESC ", String.valueOf(size));
			} else {
				String sql = "SELECT * FROM recent_kroom where room_type=? order by timestamp desc";
				cursor = database.rawQuery(sql, new String[]{roomType});
			}
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					KRoom temp = readRoom(cursor);
					if (temp != null) {
						krooms.add(temp);
					}
				}
				// The cursor is closed here once read; the finally block then sees it closed and
				// skips it, and still closes it on the empty and exception paths.
				cursor.close();
			}
		} catch (Exception e) {
			LogUtil.logFatal("DB", e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return krooms;
	}

	public void close() {
		instance = null;
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
