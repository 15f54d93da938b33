/*
 * Shows the user's favorite folders, each as a cover image, its name from getT() and the number of
 * commodities it holds. When isShow is true, row 0 is a "new folder" tile and every favorite moves
 * down one row; otherwise rows map straight to favorites. A folder with commodities is sized from
 * the screen width and shows the first photo of its last commodity as cover. Because rows are
 * recycled through a tagged ViewHolder, each branch of getView sets the visibility of the tile,
 * the image and the name area.
 */
package com.cyrotec.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.UserFolder;
import com.cyrotec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用户收藏夹的适配器
 * 
 */
public class UserFolderAdapter extends BaseAdapter {

	private Context mContext;
	private UserFolder mUserFolder;
	/**
	 * Fixed at construction; getCount and getView both branch on it, so they always agree on the
	 * one-row offset.
	 */
	boolean isShow;
	/**
	 * Screen width read once here and reused for every cover size and margin.
	 */
	private int width;

	public UserFolderAdapter(Context mContext, UserFolder mUserFolder,
			boolean isShow) {
		super();
		this.mContext = mContext;
		this.isShow = isShow;
		this.mUserFolder = mUserFolder;
		width = CommonUtils.getScreenWidth(mContext);

	}

	public void setData(UserFolder userFolder) {
		this.mUserFolder = userFolder;
	}

	@Override
	public int getCount() {
		// For example, 3 favorites with isShow true give 4 rows: row 0 is the tile and rows 1 to 3
		// show favorites 0 to 2.
		return isShow ? mUserFolder.getFavorites().size() + 1 : mUserFolder
				.getFavorites().size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_user_collection,
					null);
			viewHolder.ll_new_folder = (LinearLayout) convertView
					.findViewById(R.id.ll_new_folder);
			viewHolder.iv_folder = (ImageView) convertView
					.findViewById(R.id.iv_folder);
			viewHolder.tv_folder_name = (TextView) convertView
					.findViewById(R.id.tv_folder_name);
			viewHolder.tv_folder_number = (TextView) convertView
					.findViewById(R.id.tv_folder_number);
			viewHolder.rl_tv_folder_name = (RelativeLayout) convertView
					.findViewById(R.id.rl_tv_folder_name);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (isShow) {
			// The tile hides the image and name. Other rows must show them again, since a recycled
			// view may have been the tile.
			if (position == 0){
				viewHolder.ll_new_folder.setVisibility(View.VISIBLE);
				viewHolder.iv_folder.setVisibility(View.GONE);
				viewHolder.rl_tv_folder_name.setVisibility(View.GONE);
			}
			else {
				viewHolder.iv_folder.setVisibility(View.VISIBLE);
				viewHolder.rl_tv_folder_name.setVisibility(View.VISIBLE);
				viewHolder.ll_new_folder.setVisibility(View.GONE);
				// The placeholder is set before the count check, so an empty folder shows it
				// rather than a cover left over from a recycled row.
				viewHolder.iv_folder
						.setImageResource(R.drawable.test_user_folder_image);
				viewHolder.tv_folder_name.setText(mUserFolder.getFavorites()
						.get(position - 1).getT());
				// A null or empty commodity list shows "0" and loads no cover.
				if (mUserFolder.getFavorites().get(position - 1)
						.getCommodities() != null
						&& mUserFolder.getFavorites().get(position - 1)
								.getCommodities().size() > 0) {
					// Concatenating with "" makes a String; setText with a bare int would be
					// treated as a resource id.
					viewHolder.tv_folder_number.setText("" + mUserFolder
							.getFavorites().get(position - 1).getCommodities()
							.size());

					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.iv_folder
							.getLayoutParams();
					int coverSize = CommonUtils.scaleTo720(235, width);
					int top = CommonUtils.scaleTo720(17, width);
					lp.width = coverSize;
					lp.height = coverSize;
					lp.topMargin = top;
					viewHolder.iv_folder.setLayoutParams(lp);

					// For example, 5 commodities give lastIndex 4. That commodity needs at least
					// one photo, or get(0) throws.
					int lastIndex = mUserFolder.getFavorites()
							.get(position - 1).getCommodities().size() - 1;
					String thumb = mUserFolder.getFavorites()
							.get(position - 1).getCommodities().get(lastIndex)
							.getPhotos().get(0).getThumb();
					ImageLoader.getInstance().displayImage(thumb,
							viewHolder.iv_folder);
				} else {
					viewHolder.tv_folder_number.setText("0");
				}

			}

		} else {
			// With no tile, position is the favorite index itself; the rest matches the isShow
			// branch.
			viewHolder.iv_folder.setVisibility(View.VISIBLE);
			viewHolder.rl_tv_folder_name.setVisibility(View.VISIBLE);
			viewHolder.ll_new_folder.setVisibility(View.GONE);
			viewHolder.iv_folder
					.setImageResource(R.drawable.test_user_folder_image);
			viewHolder.tv_folder_name.setText(mUserFolder.getFavorites()
					.get(position).getT());
			if (mUserFolder.getFavorites().get(position).getCommodities() != null
					&& mUserFolder.getFavorites().get(position)
							.getCommodities().size() > 0) {
				viewHolder.tv_folder_number.setText("" + mUserFolder
						.getFavorites().get(position).getCommodities().size());
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.iv_folder
						.getLayoutParams();
				int coverSize = CommonUtils.scaleTo720(235, width);
				int top = CommonUtils.scaleTo720(17, width);
				lp.width = coverSize;
				lp.height = coverSize;
				lp.topMargin = top;
				viewHolder.iv_folder.setLayoutParams(lp);
				
				int lastIndex = mUserFolder.getFavorites().get(position)
						.getCommodities().size() - 1;
				String thumb = mUserFolder.getFavorites().get(position)
						.getCommodities().get(lastIndex).getPhotos().get(0)
						.getThumb();
				ImageLoader.getInstance().displayImage(thumb,
						viewHolder.iv_folder);

			} else {
				viewHolder.tv_folder_number.setText("0");
			}
		}

		return convertView;
	}

	class ViewHolder {

		private LinearLayout ll_new_folder;
		private ImageView iv_folder;
		private TextView tv_folder_name;
		private TextView tv_folder_number;
		private RelativeLayout rl_folder;
		private RelativeLayout rl_tv_folder_name;

	}

}
