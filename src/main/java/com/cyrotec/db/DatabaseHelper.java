/*
 * Creates and upgrades the local schema through SQLiteOpenHelper, which calls onCreate for a new
 * database file and onUpgrade when the stored version is below the one passed to the constructor.
 */
package com.cyrotec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the five local tables. The column order in each CREATE statement fixes the cursor
 * indexes that CyroTecDao reads by position.
 */
public class DatabaseHelper extends SQLiteOpenHelper 
{

	// 创建搜索历史表的sql语句
	private String createSousuoHistorySql = "CREATE TABLE IF NOT EXISTS sousuo_history('_id' INTEGER primary key autoincrement,'name' TEXT,'type' INTEGER)"; 
	
	// 创建热门搜索表的sql语句
	private String createHotSousuoSql = "CREATE TABLE IF NOT EXISTS hot_sousuo('_id' INTEGER primary key autoincrement,'id' TEXT,'title' TEXT)"; 

	// 创建关注表的sql语句
	private String createAttentionSql = "CREATE TABLE IF NOT EXISTS attention('_id' INTEGER primary key autoincrement,'userId' TEXT,'heUserId' TEXT,'name' TEXT,'image' TEXT,'type' INTEGER)"; 

	// 创建标签表的sql语句
	private String createLabelSql = "CREATE TABLE IF NOT EXISTS label('_id' INTEGER primary key autoincrement,'userId' TEXT,'labelId' TEXT,'image' TEXT)"; 

	// 创建城市表的sql语句
	private String createCitySql = "CREATE TABLE IF NOT EXISTS city('_id' INTEGER primary key autoincrement,'code' TEXT,'name' TEXT,'parent' TEXT,'level' TEXT)";

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, factory, version);
	}
	
	/**
	 * 创建数据库表
	 */
	public void onCreate(SQLiteDatabase db) 
	{
		// Runs once, when the database file is first created, inside SQLiteOpenHelper's own
		// transaction.
		db.execSQL(createSousuoHistorySql);
		db.execSQL(createHotSousuoSql);
		db.execSQL(createAttentionSql);
		db.execSQL(createCitySql);
        db.execSQL(createLabelSql);
	}

	/**
	 * 更新数据库表
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	    // A stored version of 1 gets both the city and label tables added, 2 only label; IF NOT
	    // EXISTS makes repeating a create harmless, and any other old version changes nothing.
	    if (oldVersion == 1){
            db.execSQL(createCitySql);
            db.execSQL(createLabelSql);
        }else if (oldVersion == 2){
            db.execSQL(createLabelSql);
        }
	}
}
