/*
 * Static helpers over the app's SQLite database for search history, cached hot searches and follow
 * lists. Each method takes the helper, opens a writable database, mostly wraps the work in a
 * transaction, maps cursor rows to beans by column position, and closes the database before
 * returning. getHelper creates one shared helper on first use and keeps it in a static field.
 * Column indexes follow the CREATE TABLE order in MySqliteOpenHelper, where index 0 is always _id.
 */
package com.cyrotec.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyrotec.bean.AttentionInfo;
import com.cyrotec.bean.HotSearch;
import com.cyrotec.bean.User;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	/**
	 * Shared helper, created on the first getHelper call and kept for the life of the process.
	 */
	private static MySqliteOpenHelper helper;
	
	/**初始化数据库*/
	public static MySqliteOpenHelper getHelper(Context context){
		// Only the first Context passed in is used; later calls return the same helper.
		if(helper==null){
			helper=new MySqliteOpenHelper(context, Globle.DBNAME, null, Globle.VERSION);
		}
		return helper;
	}
	/**搜索模块*/
//	****************************************************************************************************************************************
	/**插入最近搜索记录*/
	public static void insertSouSuoHistory(MySqliteOpenHelper helper,String name,int type){
		// A new row is added even if the same name is already stored; dbReadSouSuoCount lets
		// callers check first.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type);
		db.insert(Globle.TABLENAME_SOUSUO_HISTORY, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	
	public static ArrayList<HotSearch> dbReadSouSuoHistory(MySqliteOpenHelper helper,int type){
		// The int type is placed in the SQL text; ordering by the autoincrement _id descending
		// returns newest entries first.
		String sql = "select * from "+Globle.TABLENAME_SOUSUO_HISTORY+" where type = "+type+" order by _id desc";
		ArrayList<HotSearch> list = new ArrayList<HotSearch>();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = db.rawQuery(sql, null);
		HotSearch hotSearch;
		while(cursor.moveToNext()){
			hotSearch = new HotSearch();
			// Column 1 is name, since column 0 is _id.
			hotSearch.setT(cursor.getString(1));
			list.add(hotSearch);
		}
		cursor.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return list;
	}
	
	/**存储中是否有该条记录*/
	public static int dbReadSouSuoCount(MySqliteOpenHelper helper,String name){
		// Counts matches across every type, as there is no type filter; a null name is bound as
		// the text "null" because of the string concatenation.
		String sql = "select count(0) from "+Globle.TABLENAME_SOUSUO_HISTORY+" where name = ?";
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		int count = 0;
		Cursor cursor = db.rawQuery(sql, new String[]{""+name});
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		cursor.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return count;
	}
	
	
	/**清除最近搜索记录*/
	public static void clearSouSuoHistory(MySqliteOpenHelper helper,int type){
		 SQLiteDatabase db = helper.getWritableDatabase();
		 db.beginTransaction();
		 // Removes only the history rows of the given type.
		 db.delete(Globle.TABLENAME_SOUSUO_HISTORY, "type=?", new String[]{type+""});
		 db.setTransactionSuccessful();
		 db.endTransaction();
		 db.close();
	}
	
	/**根据name删除搜索历史*/
	public static void deleteSouSuoByName(MySqliteOpenHelper helper,String name,int type){
		 SQLiteDatabase db = helper.getWritableDatabase();
		 db.beginTransaction();
		 // Every row with this name and type is removed, duplicates included.
		 db.delete(Globle.TABLENAME_SOUSUO_HISTORY, "name=? and type=?", new String[]{name,type+""});
		 db.setTransactionSuccessful();
		 db.endTransaction();
		 db.close();
	}
	
	/**热门搜索*/
	public static void insertHotSearchInfo(MySqliteOpenHelper helper,ArrayList<HotSearch> list){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		ContentValues values;
		// Rows are appended and existing ones are kept, so reloading without clearHotSearch first
		// leaves duplicates.
		for(int i=0;i<list.size();i++){
			values = new ContentValues();
			values.put("id", list.get(i).getId());
			values.put("title", list.get(i).getT());
			db.insert(Globle.TABLENAME_HOT_SOUSUO, null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * 读取搜索热门
	 */
	public static ArrayList<HotSearch> dbReadHotSearch(MySqliteOpenHelper helper){
		String sql = "select * from "+Globle.TABLENAME_HOT_SOUSUO;
		ArrayList<HotSearch> list = new ArrayList<HotSearch>();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = db.rawQuery(sql, null);
		HotSearch info;
		while(cursor.moveToNext()){
			info = new HotSearch();
			// Column 1 is id and column 2 is title.
			info.setId(cursor.getString(1));
			info.setT(cursor.getString(2));
			list.add(info);
		}
		cursor.close();
		 db.setTransactionSuccessful();
		 db.endTransaction();
		 db.close();
		return list;
	}
	
	public static ArrayList<HotSearch> dbReadHotSearchByName(MySqliteOpenHelper helper,String name){
		String sql = "select * from "+Globle.TABLENAME_HOT_SOUSUO+" where title like ?";
		ArrayList<HotSearch> list = new ArrayList<HotSearch>();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		// Substring match: name "abc" becomes "%abc%"; any % or _ inside name also acts as a LIKE
		// wildcard.
		Cursor cursor = db.rawQuery(sql, new String[]{"%"+name+"%"});
		HotSearch info;
		while(cursor.moveToNext()){
			info = new HotSearch();
			info.setId(cursor.getString(1));
			info.setT(cursor.getString(2));
			list.add(info);
		}
		cursor.close();
		 db.setTransactionSuccessful();
		 db.endTransaction();
		 db.close();
		return list;
	}
	
	/**清除本地存储热门搜索*/
	public static void clearHotSearch(MySqliteOpenHelper helper){
		 SQLiteDatabase db = helper.getWritableDatabase();
		 db.beginTransaction();
		 db.delete(Globle.TABLENAME_HOT_SOUSUO, null, null);
		 db.setTransactionSuccessful();
		 db.endTransaction();
		 db.close();
	}
	/*关注模块*/
//	****************************************************************************************************************************************
	/**将关注列表存入数据库*/
	public static void insertAttentionInfo(MySqliteOpenHelper helper,List<User> list,String userId,int type){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		ContentValues values;
		// Each user becomes one row tagged with the owner's userId and the list type.
		for(int i=0;i<list.size();i++){
			values = new ContentValues();
			values.put("userId", userId);
			values.put("heUserId", list.get(i).getId());
			values.put("name", list.get(i).getNickname());
			values.put("image", list.get(i).getIcon());
			values.put("type", type);
			db.insert(Globle.TABLENAME_ATTENTION, null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**获取关注数目*/
	public static int dbReadAttentionCount(MySqliteOpenHelper helper){
		// Counts rows for all users and types together, and runs without a transaction.
		String sql = "select count(0) from "+Globle.TABLENAME_ATTENTION;
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = 0;
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return count;
	}
	
	/**获取关注列表*/
	public static List<AttentionInfo> dbReadAttentionInfo(MySqliteOpenHelper helper,String userId,int type){
		// The type is placed in the SQL text while userId is bound as a parameter.
		String sql = "select * from "+Globle.TABLENAME_ATTENTION+" where type = "+type+" and userId = ?";
		List<AttentionInfo> attentionInfos = new ArrayList<AttentionInfo>();
		SQLiteDatabase db = helper.getWritableDatabase();
		AttentionInfo attentionInfo;
		Cursor cursor;
		db.beginTransaction();
		cursor = db.rawQuery(sql, new String[]{""+userId});
		while (cursor.moveToNext()) {
			attentionInfo = new AttentionInfo();
			attentionInfo.setUserId(cursor.getString(1));
			attentionInfo.setHeUserId(cursor.getString(2));
			attentionInfo.setName(cursor.getString(3));
			attentionInfo.setImage(cursor.getString(4));
			// Column 5 is type, which only this overload reads.
			attentionInfo.setType(cursor.getInt(5));
			attentionInfos.add(attentionInfo);
		}
		cursor.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return attentionInfos;
	}
	
	/**获取关注列表*/
	public static List<AttentionInfo> dbReadAttentionInfo(MySqliteOpenHelper helper,String userId){
		// Grouping by heUserId collapses a followed user who appears under several types into one
		// row; the other columns come from one of the grouped rows, and type is not read.
		String sql = "select * from "+Globle.TABLENAME_ATTENTION+" where userId = ? group by heUserId";
		List<AttentionInfo> attentionInfos = new ArrayList<AttentionInfo>();
		SQLiteDatabase db = helper.getWritableDatabase();
		AttentionInfo attentionInfo;
		Cursor cursor;
		db.beginTransaction();
		cursor = db.rawQuery(sql, new String[]{""+userId});
		while (cursor.moveToNext()) {
			attentionInfo = new AttentionInfo();
			attentionInfo.setUserId(cursor.getString(1));
			attentionInfo.setHeUserId(cursor.getString(2));
			attentionInfo.setName(cursor.getString(3));
			attentionInfo.setImage(cursor.getString(4));
			attentionInfos.add(attentionInfo);
		}
		cursor.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return attentionInfos;
	}

	public static List<AttentionInfo> dbReadAttentionByName(MySqliteOpenHelper helper,String userId,String name){
		// Same grouping as above, further narrowed by a substring match on name.
		String sql = "select * from "+Globle.TABLENAME_ATTENTION+" where name like ? and userId = ? group by heUserId";
		List<AttentionInfo> attentionInfos = new ArrayList<AttentionInfo>();
		SQLiteDatabase db = helper.getWritableDatabase();
		AttentionInfo attentionInfo;
		Cursor cursor;
		db.beginTransaction();
		cursor = db.rawQuery(sql, new String[]{"%"+name+"%", ""+userId});
		while (cursor.moveToNext()) {
			attentionInfo = new AttentionInfo();
			attentionInfo.setUserId(cursor.getString(1));
			attentionInfo.setHeUserId(cursor.getString(2));
			attentionInfo.setName(cursor.getString(3));
			attentionInfo.setImage(cursor.getString(4));
			attentionInfos.add(attentionInfo);
		}
		cursor.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return attentionInfos;
	}
	
	/**清除本地存储关注列表*/
	public static void deleteAttention(MySqliteOpenHelper helper,String userId,int type){
		 SQLiteDatabase db = helper.getWritableDatabase();
		 db.beginTransaction();
		 // Clears one user's list of one type only.
		 db.delete(Globle.TABLENAME_ATTENTION,"userId=? and type=?", new String[]{userId,type+""});
		 db.setTransactionSuccessful();
		 db.endTransaction();
		 db.close();
	}
	
	/**删除本地存储的单个关注*/
	public static void deleteAttentionByHeUserId(MySqliteOpenHelper helper,String userId,int type,String heUserId){
		 SQLiteDatabase db = helper.getWritableDatabase();
		 db.beginTransaction();
		 // Removes every matching row, so duplicated follow rows go together.
		 db.delete(Globle.TABLENAME_ATTENTION,"userId=? and type=? and heUserId=?", new String[]{userId,type+"",heUserId});
		 db.setTransactionSuccessful();
		 db.endTransaction();
		 db.close();
	}
	
	/**关注*/
	public static void addAttentionByHeUserId(MySqliteOpenHelper helper,String userId,int type,User user){
		 SQLiteDatabase db = helper.getWritableDatabase();
		 db.beginTransaction();
		ContentValues values;
		values = new ContentValues();
		values.put("userId", userId);
		// Inserted without checking for an existing row of the same user, type and heUserId.
		values.put("heUserId", user.getId());
		values.put("name", user.getNickname());
		values.put("image", user.getIcon());
		values.put("type", type);
		db.insert(Globle.TABLENAME_ATTENTION, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
}
