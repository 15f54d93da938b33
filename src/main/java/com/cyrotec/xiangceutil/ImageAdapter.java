package com.cyrotec.xiangceutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrotec.R;

import java.util.List;

/**
 * 相册图片网格: the pictures of one folder.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<ImageItem> imageList;
	private ImageLoader2 imageLoader = new ImageLoader2();

	public ImageAdapter(Context context, List<ImageItem> imageList) {
		this.context = context;
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		return imageList == null ? 0 : imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xiangce_image, parent, false);
		}
		// The cell is the ImageView itself; its tag holds the path it shows.
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		String path = imageList.get(position).getPath();
		iv_image.setTag(path);
		imageLoader.loadImage(iv_image, null, path, callback);
		return convertView;
	}

	/**
	 * Shows a decoded picture only if the cell still shows the picture it was asked for.
	 */
	private ImageLoader2.ImageLoadCallback callback = new ImageLoader2.ImageLoadCallback() {
		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			if (params.length > 0 && params[0] != null && params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};
}
