/*
 * Creates the three tables when the database is first opened. Each table starts with an
 * autoincrement _id, followed by the columns that DBUtil reads by position. The table names here
 * are literals that must match those in Globle.
 */
package com.cyrotec.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteOpenHelper extends SQLiteOpenHelper{
	
	/**
	 * Column order matters, as cursors read name at index 1.
	 */
	private String TABLE_SOUSUO_HISTORY = "CREATE TABLE IF NOT EXISTS sousuo_history"+"('_id' INTEGER primary key autoincrement,"+
			"'name' TEXT,'type' INTEGER)";
	
	private String TABLE_HOT_SOUSUO = "CREATE TABLE IF NOT EXISTS hot_sousuo"+"('_id' INTEGER primary key autoincrement,"+
			"'id' TEXT,'title' TEXT)";
	
	/**
	 * DBUtil reads these columns by index 1 to 5 in this order.
	 */
	private String TABLE_ATTENTION = "CREATE TABLE IF NOT EXISTS attention"+"('_id' INTEGER primary key autoincrement,"+
			"'userId' TEXT,'heUserId' TEXT,'name' TEXT,'image' TEXT,'type' INTEGER)";
	
	public MySqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the database file does not exist yet; IF NOT EXISTS makes a repeated
	 * statement harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_SOUSUO_HISTORY);
		db.execSQL(TABLE_HOT_SOUSUO);
		db.execSQL(TABLE_ATTENTION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
