/*
 * Binds AlbumFolder objects to list rows showing the folder name, its picture count in parentheses
 * and the folder's first picture as cover. Rows are reused through a ViewHolder kept in each row's
 * tag. The cover ImageView's own tag holds the path it is waiting for, and the loader reports back
 * through the shared callback. That callback draws a bitmap only while the tag still matches, so a
 * reused row never shows another folder's cover.
 */
package com.cyrotec.xiangceutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.R;

import java.util.List;

/**
 * 相册文件夹列表: cover picture, folder name and picture count of each folder.
 */
public class AlbumAdapter extends BaseAdapter {
	private Context context;
	private List<AlbumFolder> albumList;
	/**
	 * One loader per adapter, shared by every row it binds.
	 */
	private ImageLoader2 imageLoader = new ImageLoader2();

	public AlbumAdapter(Context context, List<AlbumFolder> albumList) {
		this.context = context;
		this.albumList = albumList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return albumList == null ? 0 : albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xiangce_album, parent, false);
			holder = new ViewHolder();
			holder.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
			holder.tv_album_name = (TextView) convertView.findViewById(R.id.tv_album_name);
			holder.tv_album_count = (TextView) convertView.findViewById(R.id.tv_album_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumFolder folder = albumList.get(position);
		// A folder whose image list is null counts as empty and gets the default cover instead of
		// a load.
		int count = folder.images == null ? 0 : folder.images.size();
		holder.tv_album_name.setText(folder.folderName);
		holder.tv_album_count.setText("(" + count + ")");
		if (count > 0) {
			String path = folder.images.get(0).getPath();
			// The tag is set before the load starts so the callback can check it; if this row is
			// later bound to another folder, a late result for this path is rejected.
			holder.iv_album.setTag(path);
			imageLoader.loadImage(holder.iv_album, null, path, callback);
		} else {
			// Clearing the tag makes any load still pending from this view's previous folder fail
			// the callback's match, so it cannot replace the default cover.
			holder.iv_album.setTag(null);
			holder.iv_album.setImageBitmap(XiangCeActivity1.defaultBitmap);
		}
		return convertView;
	}

	/**
	 * Shows a decoded cover only if the row still shows the folder it was asked for.
	 */
	private ImageLoader2.ImageLoadCallback callback = new ImageLoader2.ImageLoadCallback() {
		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			// The first extra parameter is compared with the view's current tag; with no
			// parameters, or a null first one, the bitmap is dropped.
			if (params.length > 0 && params[0] != null && params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	class ViewHolder {
		ImageView iv_album;
		TextView tv_album_name;
		TextView tv_album_count;
	}
}
