/*
 * Clears and measures three places: the app's internal cache directory, its external cache
 * directory (touched only while external storage is mounted) and a path the caller gives. Every
 * clear method ends in deleteRecursively. Its catch turns any failure, such as a null or missing
 * directory, into a printed stack trace.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存工具
 * 
 * 
 */
public class CacheUtils {
	public static void clearInternalCache(Context context) {
		deleteRecursively(context.getCacheDir());
	}

	public static void clearExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteRecursively(context.getExternalCacheDir());
		}
	}

	public static void clearPath(String path) {
		deleteRecursively(new File(path));
	}

	public static void clearAll(Context context,String path) {
		clearInternalCache(context);
		clearExternalCache(context);
		clearPath(path);
	}

	/** 递归删除目录下面的文件 */
	private static void deleteRecursively(File file) {
		try {

			if (file.isFile())
				file.delete();

			if (file.isDirectory()) {
				File[] files = file.listFiles();

				// Children are deleted first because File.delete cannot remove a non-empty
				// directory. An empty or null listing just deletes the directory itself.
				if (files == null || files.length == 0) {
					file.delete();
					return;
				}
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 获取内部缓存大小 */
	public static long getInternalCacheSize(Context context) {
		// This reads File.length of the directory entry itself, not a sum of its files as
		// getTotalCacheSize computes.
		return context.getCacheDir().length();
	}

	/** 获取外部缓存大小 */
	public static long getExternalCacheSize(Context context) {
		long size = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			size = context.getExternalCacheDir().length();
		}
		return size;
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/** 计算所有缓存大小 */
	public static long getTotalCacheSize(Context context,String path) {
		long internalSize = 0;
		long externalSize = 0;
		long pathSize = 0;
		try {
			// Each size is kept as soon as it is computed. If a later step throws, for example
			// because the path is not a directory, the earlier sizes still count and the rest stay
			// 0.
			internalSize = FileSizeUtils.getInstance().getDirectorySize(context.getCacheDir());
			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File externalCacheDir = context.getExternalCacheDir();
				if (externalCacheDir != null) {
					externalSize = FileSizeUtils.getInstance().getDirectorySize(externalCacheDir);
				}
			}
			pathSize = FileSizeUtils.getInstance().getDirectorySize(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("___a__"+String.valueOf(internalSize) + "__b___"+String.valueOf(externalSize) + "___f____"+String.valueOf(pathSize));
		return internalSize + externalSize + pathSize;

	}
}
