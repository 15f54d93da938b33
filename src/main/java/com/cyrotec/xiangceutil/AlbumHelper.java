/*
 * Keeps one shared instance that queries the external images table of MediaStore, newest
 * modification first, and groups the rows into AlbumFolder objects by bucket name. Folders keep
 * the order in which they were first met, and each folder's pictures keep the query order. The
 * list is cached until a caller asks for a refresh. init must run before the first getFolderList
 * call, because readFolders uses the stored context.
 */
package com.cyrotec.xiangceutil;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册帮助类: reads the phone's pictures from MediaStore and groups them by folder
 * (newest pictures first).
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;
	private List<AlbumFolder> folders;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getInstance() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context is kept, and it is the application context, so an activity passed
		// in is not held by the singleton.
		if (this.context == null) {
			this.context = context.getApplicationContext();
		}
	}

	/**
	 * The picture folders; refresh reads MediaStore again, otherwise the last reading is reused.
	 */
	public List<AlbumFolder> getFolderList(boolean refresh) {
		if (refresh || folders == null) {
			folders = readFolders();
		}
		return folders;
	}

	@SuppressWarnings("deprecation")
	private List<AlbumFolder> readFolders() {
		// Insertion order is kept, so with rows sorted newest first, the folder holding the newest
		// picture comes first.
		Map<String, AlbumFolder> byName = new LinkedHashMap<String, AlbumFolder>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Indexes follow the columns array: 0 id, 1 file path, 2 display name, 3
					// bucket name.
					String path = cursor.getString(1);
					if (path == null) {
						continue;
					}
					ImageItem item = new ImageItem();
					item.setId(cursor.getString(0));
					item.setPath(path);
					item.setDisplayName(cursor.getString(2));
					String folderName = cursor.getString(3);
					// Pictures with no bucket name are grouped together in one folder.
					if (folderName == null) {
						folderName = "";
					}
					AlbumFolder folder = byName.get(folderName);
					if (folder == null) {
						folder = new AlbumFolder();
						folder.folderName = folderName;
						folder.images = new ArrayList<ImageItem>();
						byName.put(folderName, folder);
					}
					folder.images.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<AlbumFolder>(byName.values());
	}
}
