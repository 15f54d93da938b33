/*
 * Keeps a few string values and first-run flags in one private preferences file named "share",
 * each behind a static getter and setter pair, plus a generic string pair for any key. Every
 * method reopens the file from the passed Context, so callers need no setup call. Setters write
 * with commit(), so a value is on disk before the setter returns, and a later getter for the same
 * key reads it back.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
	/**
	 * Every method overwrites this field, and no method here reads it before reassigning it, so it
	 * only reflects the most recent call.
	 */
	public static SharedPreferences prefs;
	/**
	 * Each setter replaces this with a fresh editor from prefs.edit() and commits that editor
	 * before returning.
	 */
	public static SharedPreferences.Editor editor;
	
	/**
	 * Returns "" when no cityTime has been stored. Every string getter below uses the same
	 * empty-string default, so a caller cannot tell an unset key from one set to "".
	 */
	public static String getCityTime(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getString("cityTime","");
	}
	
	public static void setCityTime(String cityTime, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("cityTime", cityTime);
		// commit() writes synchronously on the calling thread, which is why the value can be read
		// as soon as this returns. Every setter here ends the same way.
		editor.commit();
	}
	
	public static String getUserId(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getString("userId","");
	}
	
	public static void setUserId(String userId, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("userId", userId);
		editor.commit();
	}
	public static String getNickname(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getString("nickname","");
	}
	
	public static void setNickname(String nickname, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("nickname", nickname);
		editor.commit();
	}
	
	/**
	 * Stored as a single string, as is cacheTopData below; any structure inside it is up to the
	 * callers.
	 */
	public static String getCacheListData(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getString("cacheListData","");
	}
	
	public static void setCacheListData(String cacheListData, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("cacheListData", cacheListData);
		editor.commit();
	}
	
	public static String getCacheTopData(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getString("cacheTopData","");
	}
	
	public static void setCacheTopData(String cacheTopData, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("cacheTopData", cacheTopData);
		editor.commit();
	}
	public static String getToken(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getString("token","");
	}
	
	public static void setToken(String token, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString("token", token);
		editor.commit();
	}
	
	/**
	 * Reads from the same file as the typed getters. For example, the key "token" returns what
	 * setToken stored, because both use the same key string.
	 */
	public static String getString(String key, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getString(key,"");
	}
	
	/**
	 * Writing a key that a typed setter also uses, such as "userId", replaces that setter's value.
	 * Under the SharedPreferences contract, a null value removes the key.
	 */
	public static void putString(String key, String value, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so the flag reads true until setFirstShouye(false, ...) has been called.
	 * All six isFirst getters follow this rule, each on its own key.
	 */
	public static boolean isFirstShouye(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getBoolean("isFirst_shouye",true);
	}
	
	/**
	 * Passing true gives the same result as never having set the flag.
	 */
	public static void setFirstShouye(boolean isFirst, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("isFirst_shouye", isFirst);
		editor.commit();
	}
	
	public static boolean isFirstJingxuan(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getBoolean("isFirst_jingxuan",true);
	}
	
	public static void setFirstJingxuan(boolean isFirst, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("isFirst_jingxuan", isFirst);
		editor.commit();
	}
	
	public static boolean isFirstSearch(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getBoolean("isFirst_search",true);
	}
	
	public static void setFirstSearch(boolean isFirst, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("isFirst_search", isFirst);
		editor.commit();
	}
	
	public static boolean isFirstHuodong(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getBoolean("isFirst_huodong",true);
	}
	
	public static void setFirstHuodong(boolean isFirst, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("isFirst_huodong", isFirst);
		editor.commit();
	}
	
	public static boolean isFirstComdetail(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getBoolean("isFirst_comdetail",true);
	}
	
	public static void setFirstComdetail(boolean isFirst, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("isFirst_comdetail", isFirst);
		editor.commit();
	}
	
	/**
	 * "isFirst_banner" is a separate key from the other five flags, so clearing this flag leaves
	 * the others at true.
	 */
	public static boolean isFirstBanner(Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		return prefs.getBoolean("isFirst_banner",true);
	}
	
	public static void setFirstBanner(boolean isFirst, Context context) {
		prefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean("isFirst_banner", isFirst);
		editor.commit();
	}
	
}
