/*
 * Declares the SQLite file and schema for the download records. onCreate builds the per-thread
 * progress table and the per-download table, each keyed by an autoincrement id.
 */
package com.zenrano.kidsongs3.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownLoadDB extends SQLiteOpenHelper {

	private static final String DBNAME = "zenrano_kidsongs3.db";

	private static final int VERSION = 1;

	 
	public DownLoadDB(Context context){
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createThreadDownLoadTable(db);
		createDownLoadTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading reruns onCreate. Its drops discard all stored progress and items before the
		// tables are recreated.
		onCreate(db);
	}

	private void createThreadDownLoadTable(SQLiteDatabase db) {
		// Dropping first means the create that follows always starts from an empty table.
		db.execSQL("DROP TABLE IF EXISTS filethreaddown");
		db.execSQL("CREATE TABLE IF NOT EXISTS filethreaddown ("
				+ "id integer primary key autoincrement,downurl TEXT, downpath TEXT, threadid INTEGER, downlength INTEGER,totalSize INTEGER)");
	}

	private void createDownLoadTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS filedown");
		db.execSQL("CREATE TABLE IF NOT EXISTS filedown ("
				+ "id integer primary key autoincrement,downurl TEXT, downpath TEXT,"
				+ "name TEXT, status INTEGER, downlength INTEGER, totalSize INTEGER)");
	}
}
