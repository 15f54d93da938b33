/*
 * Measures files and directory trees and formats byte counts, all through one lazily created
 * shared instance. The two recursive methods need a readable directory, because listFiles returns
 * null otherwise and the loop then throws. getDirectorySize declares that as Exception, for
 * callers such as CacheUtils to catch.
 */
package com.cyrotec.utils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class FileSizeUtils {
	
	private static FileSizeUtils instance;
	
	public static FileSizeUtils getInstance() {
		if (instance == null) {
			instance = new FileSizeUtils();
		}
		return instance;
	}
	
	//取得文件大小
	public long getFileSize(File f) throws Exception {
		long size = 0;
		FileInputStream fis = null;
		if (f.exists()) {
			fis = new FileInputStream(f);
			size = fis.available();
		} else {
			f.createNewFile();
			System.out.println("文件不存在");
		}
		return size;
	}
	
	
	//取得文件夹大小
	public long getDirectorySize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getDirectorySize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}
	
	
	//转换文件大小
	public String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeStr = "";
		// Sizes step up in units of 1024, so 1536 becomes 1.50K. Two decimals are always shown.
		if (size < 1024) {
			fileSizeStr = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeStr = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			fileSizeStr = df.format((double) size / 1048576) + "M";
		} else {
			fileSizeStr = df.format((double) size / 1073741824) + "G";
		}
		return fileSizeStr;
	}
	
	
	//递归求取目录文件个数
	public long countFileEntries(File f) {
		long amount = 0;
		File flist[] = f.listFiles();
		amount = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				amount = amount + countFileEntries(flist[i]);
				// This removes the subdirectory's own entry from the parent's count, so only files
				// are counted. For example, files a and b plus folder s holding c give 3 + 1 - 1 =
				// 3.
				amount = amount - 1;
			}
		}
		return amount;
	}
}
