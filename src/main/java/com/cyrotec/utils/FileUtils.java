package com.cyrotec.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * App folders on external storage: the cache folder (ApiUrls.cacheDirName), a folder for
 * downloaded files and a folder for photos. Each getter creates its folder when it is missing.
 */
public class FileUtils {
	private String rootPath;

	public FileUtils() {
		String cacheDirName = ApiUrls.cacheDirName;
		int slash = cacheDirName.indexOf('/');
		String appDirName = slash > 0 ? cacheDirName.substring(0, slash) : cacheDirName;
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appDirName;
	}

	/**
	 * 缓存目录
	 */
	public String getCachePath() {
		return makeDir(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + ApiUrls.cacheDirName).getAbsolutePath();
	}

	/**
	 * 下载文件目录
	 */
	public String getFilePath() {
		return makeDir(rootPath + File.separator + "file").getAbsolutePath();
	}

	/**
	 * 照片目录
	 */
	public File getPhotoDir() {
		return makeDir(rootPath + File.separator + "photo");
	}

	/**
	 * Writes the bitmap as a JPEG named fileName into the photo folder and returns the file.
	 */
	public File saveBitmap(String fileName, Bitmap bitmap) throws IOException {
		File file = new File(getPhotoDir(), fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

	private File makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
