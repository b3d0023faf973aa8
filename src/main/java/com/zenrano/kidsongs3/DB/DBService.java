/*
 * Stores download progress in two SQLite tables through one shared instance. filethreaddown holds
 * one row per downurl and threadid with the bytes that thread has written. filedown holds one row
 * per download with its path, name, status and sizes. Each data method opens a database from the
 * DownLoadDB helper, runs its statements and closes the database before returning, and every
 * method that opens the database is synchronized on the instance. Per-thread rows are inserted by
 * save and rewritten by the update overloads, two of which the static click times throttle to one
 * write per 5000 ms, and by updateEnd, which always writes.
 */
package com.zenrano.kidsongs3.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrano.kidsongs3.bean.DownLoadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBService {
	/**
	 * Created on the first getInstance call and then returned to every caller, so all callers
	 * share one helper and one lock.
	 */
	private static DBService mDBService;

	private DownLoadDB openHelper;
	/**
	 * 上次通过检查的时间
	 */
	public static long lastClickTime = 0;
	/**
	 * Both times are static, so the 5000 ms window in checkClickEvent is shared by every url and
	 * thread id, not kept per download.
	 */
	public static long currentClickTime = 0;

	private DBService(Context context) {
		if (openHelper == null) {
			openHelper = new DownLoadDB(context);
		}
	}

	/**
	 * Only the Context from the first call builds the instance; Contexts passed on later calls are
	 * ignored.
	 */
	public static DBService getInstance(Context context) {
		if (mDBService == null) {
			mDBService = new DBService(context);
		}
		return mDBService;

	}

	/**
	 * Maps threadid to downlength for one url, one entry per row. With no rows the map is empty,
	 * and if several rows share a threadid the one read last wins. If reading throws, the rows
	 * read so far are still returned.
	 */
	public synchronized Map<Integer, Integer> getData(String downurl) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select threadid, downlength from filethreaddown where downurl=?",
						new String[] { downurl });
		Map<Integer, Integer> data = null;
		try {
			data = new HashMap<Integer, Integer>();
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getInt(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return data;
	}

	/**
	 * Inserts one filethreaddown row per map entry in a single transaction, so a failing insert
	 * rolls back all of them. Existing rows are not checked, so calling it again for the same url
	 * adds duplicate rows.
	 */
	public synchronized void save(String downurl, Map<Integer, Integer> map,
			String filePath, int totalSize) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL(
						"insert into filethreaddown(downurl, downpath, threadid, downlength, totalSize) values(?,?,?,?,?)",
						new Object[] { downurl, filePath, entry.getKey(),
								entry.getValue(), totalSize });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public synchronized void save(String downurl, int threadId,
			int downLoadSize, String filePath, int totalSize) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(
					"insert into filethreaddown(downurl, downpath, threadid, downlength, totalSize) values(?,?,?,?,?)",
					new Object[] { downurl, filePath, threadId, downLoadSize,
							totalSize });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 距上次通过检查超过 wasteTime 毫秒时返回 true，用于限制写库频率
	 * */
	public boolean checkClickEvent(long wasteTime) {
		boolean flag = false;
		DBService.currentClickTime = System.currentTimeMillis();
		// Example with wasteTime 5000: last pass at 10000 and now 14000 gives 4000, not above
		// 5000, so the result is false and lastClickTime stays. At 15001 the gap is 5001, so the
		// result is true and lastClickTime becomes 15001.
		if ((DBService.currentClickTime - DBService.lastClickTime) > wasteTime) {
			DBService.lastClickTime = currentClickTime;
			flag = true;
		}
		
		return flag;
	}

	/**
	 * Throttled: when checkClickEvent fails, the new position is dropped rather than queued. A
	 * passing check also starts a new window for the other throttled overload, so calls for
	 * different threads compete for the same slot.
	 */
	public synchronized void update(String downurl, int threadId, int pos) {
		if (checkClickEvent(5000)) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.execSQL(
					"update filethreaddown set downlength=? where downurl=? and threadid=?",
					new Object[] { pos, downurl, threadId });
			db.close();
		}
	}

	/**
	 * Rewrites path, length and total size for every thread of one url in one transaction and is
	 * not throttled. An entry whose threadid has no row changes nothing.
	 */
	public synchronized void update(String downurl,
			Map<Integer, Integer> map, String filePath, int totalSize) {
		
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL(
						"update filethreaddown set downpath=?, downlength=?,totalSize=? where downurl=? and threadid=?",
						new Object[] { filePath, entry.getValue(), totalSize,
								downurl, entry.getKey() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Throttled like the three-argument update, so it writes at most once per 5000 ms across all
	 * urls.
	 */
	public synchronized void update(String downurl, int threadId,
			int downLoadSize, String filePath, int totalSize) {
		if (checkClickEvent(5000)) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL(
						"update filethreaddown set downlength=?,totalSize=? where downurl=? and threadid=?",
						new Object[] { downLoadSize, totalSize, downurl,
								threadId });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Runs the same statement as the throttled update, but always, so the final position is stored
	 * even inside the 5000 ms window.
	 */
	public synchronized void updateEnd(String downurl, int threadId,
			int pos) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL(
				"update filethreaddown set downlength=? where downurl=? and threadid=?",
				new Object[] { pos, downurl, threadId });
		db.close();
	}

	/**
	 * Unthrottled counterpart of the five-argument update, used so the last length and total size
	 * are always written.
	 */
	public synchronized void updateEnd(String downurl, int threadId,
			int downLoadSize, String filePath, int totalSize) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(
					"update filethreaddown set downlength=?,totalSize=? where downurl=? and threadid=?",
					new Object[] { downLoadSize, totalSize, downurl, threadId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Removes every per-thread row for the url. The matching filedown row is removed separately by
	 * deleteItem.
	 */
	public synchronized void delete(String downurl) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("delete from filethreaddown where downurl=?",
				new Object[] { downurl });
		db.close();
	}

	/**
	 * Builds one DownLoadInfo per filedown row, reading each column by name. An empty table gives
	 * an empty list, and if reading throws, the items already added are still returned.
	 */
	public synchronized ArrayList<DownLoadInfo> getDownLoadListData() {
		ArrayList<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select downurl,downpath,name,status,downlength,totalSize from filedown",
						new String[] {});
		DownLoadInfo mDownLoadInfo = null;
		try {
			while (cursor.moveToNext()) {
				mDownLoadInfo = new DownLoadInfo();
				mDownLoadInfo.setDownurl(cursor.getString(cursor
						.getColumnIndex("downurl")));
				mDownLoadInfo.setDownpath(cursor.getString(cursor
						.getColumnIndex("downpath")));
				mDownLoadInfo.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				mDownLoadInfo.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				mDownLoadInfo.setDownlength(cursor.getInt(cursor
						.getColumnIndex("downlength")));
				mDownLoadInfo.setTotalSize(cursor.getInt(cursor
						.getColumnIndex("totalSize")));
				list.add(mDownLoadInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * A null or empty list does nothing. Otherwise all rows go in one transaction. downurl is not
	 * unique, so inserting an item that already exists adds a second row.
	 */
	public synchronized void insert(ArrayList<DownLoadInfo> mDownLoadInfos) {
		if (mDownLoadInfos != null && mDownLoadInfos.size() > 0) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				int len = mDownLoadInfos.size();
				for (int i = 0; i < len; i++) {
					DownLoadInfo mDownLoadInfo = mDownLoadInfos.get(i);
					db.execSQL(
							"insert into filedown(downurl, downpath, name, status, downlength, totalSize) values(?,?,?,?,?,?)",
							new Object[] { mDownLoadInfo.getDownurl(),
									mDownLoadInfo.getDownpath(),
									mDownLoadInfo.getName(),
									mDownLoadInfo.getStatus(),
									mDownLoadInfo.getDownlength(),
									mDownLoadInfo.getTotalSize() });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	public synchronized void insert(DownLoadInfo mDownLoadInfo) {
		if (mDownLoadInfo != null) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				db.execSQL(
						"insert into filedown(downurl, downpath, name, status, downlength, totalSize) values(?,?,?,?,?,?)",
						new Object[] { mDownLoadInfo.getDownurl(),
								mDownLoadInfo.getDownpath(),
								mDownLoadInfo.getName(),
								mDownLoadInfo.getStatus(),
								mDownLoadInfo.getDownlength(),
								mDownLoadInfo.getTotalSize() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * Matches rows by downurl. An item whose url has no row changes nothing, and if several rows
	 * share the url, all of them are rewritten with the same values.
	 */
	public synchronized void update(ArrayList<DownLoadInfo> mDownLoadInfos) {
		if (mDownLoadInfos != null && mDownLoadInfos.size() > 0) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				int len = mDownLoadInfos.size();
				for (int i = 0; i < len; i++) {
					DownLoadInfo mDownLoadInfo = mDownLoadInfos.get(i);
					db.execSQL(
							"update filedown set downpath=?, name=?, status=?,downlength=?,totalSize=? where downurl=?",
							new Object[] {
									mDownLoadInfo.getDownpath(),
									mDownLoadInfo.getName(),
									mDownLoadInfo.getStatus(),
									mDownLoadInfo.getDownlength(),
									mDownLoadInfo.getTotalSize(),
									mDownLoadInfo.getDownurl() });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	public synchronized void update(DownLoadInfo mDownLoadInfo) {
		if (mDownLoadInfo != null) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				db.execSQL(
						"update filedown set downpath=?, name=?, status=?,downlength=?,totalSize=? where downurl=?",
						new Object[] { mDownLoadInfo.getDownpath(),
								mDownLoadInfo.getName(),
								mDownLoadInfo.getStatus(),
								mDownLoadInfo.getDownlength(),
								mDownLoadInfo.getTotalSize(),
								mDownLoadInfo.getDownurl() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Removes the filedown row or rows for the url, leaving its per-thread rows to delete.
	 */
	public synchronized void deleteItem(String downurl) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL("delete from filedown where downurl=?",
					new Object[] { downurl });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Counts filedown rows by running the full select and taking the cursor size. On an empty
	 * table moveToNext is false, so the method falls through to 0. The finally block closes the
	 * cursor and the database even on the early return.
	 */
	public synchronized int getDownLoadListCount() {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select downurl,downpath,name,status,downlength,totalSize from filedown",
						new String[] {});
		try {
			if (cursor.moveToNext()) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return 0;
	}
}
