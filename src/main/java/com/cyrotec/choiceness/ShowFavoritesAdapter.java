/*
 * Feeds a list of favorite folders in which position 0 is a fixed "new folder" tile and each later
 * position shows one folder from items. getCount adds one for that tile, and getView shifts
 * positions down by one, so position 3 shows items.get(2). Each folder row shows its name and a
 * cover image from ImageLoader, or a default image when no cover is available.
 */
package com.cyrotec.choiceness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.Favorites;
import com.cyrotec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShowFavoritesAdapter extends BaseAdapter {
	private List<Favorites> items;
	private Context context;
	public ShowFavoritesAdapter(Context context, List<Favorites> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Only replaces the reference; callers need notifyDataSetChanged to refresh.
	 */
	public void setData(List<Favorites> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// The extra row is the new-folder tile, so an empty list still yields one row. items must
		// be non-null.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_show_favorites, null);
			viewHolder.rl_favorites = (RelativeLayout) convertView.findViewById(R.id.rl_favorites);
			viewHolder.iv_favorites = (ImageView) convertView.findViewById(R.id.iv_favorites);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position != 0) {
			 int index=position-1;
			viewHolder.tv_name.setText(items.get(index).getT());
			// A cover needs a non-empty commodities list whose last commodity has photos.
			if (items.get(index).getCommodities()!=null&&items.get(index).getCommodities().size()>0
					&&CommonUtils.isNotEmpty(items.get(index).getCommodities().get(items.get(index).getCommodities().size()-1).getPhotos())) {
				int lastIndex=items.get(index).getCommodities().size()-1;
				 viewHolder.iv_favorites.setScaleType(ImageView.ScaleType.FIT_XY);
				// The cover is the first photo of the folder's last commodity; a folder whose last
				// commodity has no photo shows the default image.
				String thumb= items.get(index).getCommodities().get(lastIndex).getPhotos().get(0).getThumb();
				ImageLoader.getInstance().displayImage(thumb,viewHolder.iv_favorites);
			}else {
				// Scale type is set in both branches because a recycled view keeps whatever was
				// set last.
				viewHolder.iv_favorites.setScaleType(ImageView.ScaleType.FIT_XY);

				viewHolder.iv_favorites.setImageResource(R.drawable.test_user_folder_image);
			}
			
		} else {
			// Position 0 ignores items and always shows the new-folder icon and label.
			viewHolder.iv_favorites.setImageResource(R.drawable.test_user_new_folder);
			viewHolder.tv_name.setText("新建收藏夹");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_favorites;
		TextView tv_name;
		RelativeLayout rl_favorites;
	}

}
