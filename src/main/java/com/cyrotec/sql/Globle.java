/*
 * Database name, schema version and table names used by DBUtil; the table names must match the
 * literals in MySqliteOpenHelper's CREATE statements.
 */
package com.cyrotec.sql;

public class Globle {

	public static final String DBNAME = "cyrotec";

	public static final int VERSION = 1;

	/** SOUSUO搜索 */
	public static final String TABLENAME_SOUSUO_HISTORY = "sousuo_history";

	/** 搜索热门 */
	public static final String TABLENAME_HOT_SOUSUO = "hot_sousuo";
	
	/**关注或跟随列表*/
	public static final String TABLENAME_ATTENTION = "attention";
}
