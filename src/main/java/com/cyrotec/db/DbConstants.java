/*
 * Names the database file, its schema version and the five tables shared by DatabaseHelper and
 * CyroTecDao.
 */
package com.cyrotec.db;

public class DbConstants {
    public static final String dbName = "cyrotec";

	/**
	 * Raising this above the stored version makes SQLiteOpenHelper call onUpgrade on the next
	 * open.
	 */
	public final static int dbVersion = 3;

	// 搜索历史表
	public static final String tableSousuoHistory = "sousuo_history";
	// 热门搜索表
	public static final String tableHotSousuo = "hot_sousuo";
	// 关注表
	public static final String tableAttention = "attention";
	// 标签表
	public static final String tableLabel = "label";
	// 城市表
	public static final String tableCity = "city";
}
