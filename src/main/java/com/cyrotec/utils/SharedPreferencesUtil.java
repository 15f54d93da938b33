/*
 * Stores the user's id, nickname and token, plus a set of first-visit flags, in the private
 * preferences file "share". Every method reopens that file and keeps it, and any editor, in the
 * public static fields, so those fields hold whatever the last call left. Missing strings read as
 * "" and missing flags read as true, so a flag reports a first visit until its writer stores
 * false.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	/**
	 * Overwritten by every method below; they carry no state a caller can rely on between calls.
	 */
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;

	public static String readUserId(Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		// Gives "" when no id has been written, which is also what a stored empty id reads as.
		String userId = preferences.getString("userId", "");
		return userId;
	}

	public static void writeUserId(String userId, Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("userId", userId);
		// commit blocks the calling thread until the write to disk finishes.
		editor.commit();
	}

	public static String readNickName(Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		String nickname = preferences.getString("nickname", "");
		return nickname;
	}

	public static void writeNickName(String nickname, Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("nickname", nickname);
		editor.commit();
	}

	public static String readToken(Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		// Each read key must match its writer exactly, "token" here and in writeToken; renaming
		// one side makes reads fall back to "".
		String token = preferences.getString("token", "");
		return token;
	}

	public static void writeToken(String token, Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("token", token);
		editor.commit();
	}

	public static boolean readIsFirstShouye(Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		// Defaults to true, so the first call on a fresh install reports a first visit.
		boolean isFirst_shouye = preferences.getBoolean("isFirst_shouye", true);
		return isFirst_shouye;
	}

	public static void writeIsFirstShouye(boolean isFirst_shouye,
			Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("isFirst_shouye", isFirst_shouye);
		// Each flag lives under its own key, so writing one leaves the others unchanged.
		editor.commit();
	}

	public static boolean readIsFirstJingxuan(Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		boolean isFirst_jingxuan = preferences.getBoolean("isFirst_jingxuan",
				true);
		return isFirst_jingxuan;
	}

	public static void writeIsFirstJingxuan(boolean isFirst_jingxuan,
			Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("isFirst_jingxuan", isFirst_jingxuan);
		editor.commit();
	}

	public static boolean readIsFirstSearch(Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		boolean isFirst_search = preferences.getBoolean("isFirst_search", true);
		return isFirst_search;
	}

	public static void writeIsFirstSearch(boolean isFirst_search,
			Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("isFirst_search", isFirst_search);
		editor.commit();
	}

	public static boolean readIsFirstHuodong(Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		boolean isFirst_huodong = preferences
				.getBoolean("isFirst_huodong", true);
		return isFirst_huodong;
	}

	public static void writeIsFirstHuodong(boolean isFirst_huodong,
			Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("isFirst_huodong", isFirst_huodong);
		editor.commit();
	}

	public static boolean readIsFirstComDetail(Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		// Pairs with writeIsFirstComDetail through the shared "isFirst_comdetail" key.
		boolean isFirst_comdetail = preferences.getBoolean(
				"isFirst_comdetail", true);
		return isFirst_comdetail;
	}

	public static void writeIsFirstComDetail(boolean isFirst_comdetail,
			Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("isFirst_comdetail", isFirst_comdetail);
		editor.commit();
	}

	public static boolean readisFirstBanner(Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		// Pairs with writeIsFirstBanner through the shared "isFirst_banner" key.
		boolean isFirst_banner = preferences.getBoolean("isFirst_banner", true);
		return isFirst_banner;
	}

	public static void writeIsFirstBanner(boolean isFirst_banner,
			Context context) {
		preferences = context.getSharedPreferences("share",
				context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("isFirst_banner", isFirst_banner);
		// Uses the same commit as every writer, so the flag is on disk before this returns.
		editor.commit();
	}

}
