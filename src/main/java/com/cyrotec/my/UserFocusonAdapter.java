/*
 * Shows the topics the user follows as a list of square cover thumbnails, one row per topic in the
 * held UserFolder. Tapping a cover opens GongLueDetailActivity and passes that topic's id under
 * "gongLueId". Each row caches its ImageView in a ViewHolder stored in the view tag, so recycled
 * rows skip the lookup.
 */
package com.cyrotec.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotec.R;
import com.cyrotec.bean.UserFolder;
import com.cyrotec.home.GongLueDetailActivity;
import com.cyrotec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我关注的话题的适配器
 * 
 */
public class UserFocusonAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Read on every getCount and getView call, so it must not be null and must have a non-null
	 * topic list when the list first lays out.
	 */
	private UserFolder mUserFolder;
	/**
	 * Built once with test_default as the placeholder and reused for every cover load.
	 */
	private DisplayImageOptions options;

	/**
	 * Only swaps the reference; rows already on screen change only when the list redraws, for
	 * example after notifyDataSetChanged.
	 */
	public void setData(UserFolder userFolder) {
		this.mUserFolder = userFolder;
	}

	public UserFocusonAdapter(Context mContext, UserFolder mUserFolder) {
		super();
		this.mContext = mContext;
		this.mUserFolder = mUserFolder;
		options = CommonUtils.buildRoundedImageOptions(R.drawable.test_default, 0);
	}

	@Override
	public int getCount() {
		// One row per topic, so an empty list gives no rows.
		return mUserFolder.getTopics().size();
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
			convertView = View.inflate(mContext, R.layout.item_user_release,
					null);
			viewHolder.iv_folder = (ImageView) convertView
					.findViewById(R.id.iv_folder);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The cast holds only while iv_folder's parent in item_user_release is a LinearLayout.
		// Width and height come from the same call, so the cover is always square.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.iv_folder
				.getLayoutParams();
		lp.width = CommonUtils.scaleTo720(230,
				CommonUtils.getScreenWidth(mContext));
		lp.height = CommonUtils.scaleTo720(230,
				CommonUtils.getScreenWidth(mContext));
		viewHolder.iv_folder.setLayoutParams(lp);
		// Every element of getTopics() must be a GongLue. Any other type throws
		// ClassCastException here and in the click handler.
		ImageLoader.getInstance().displayImage(
				mUserFolder.getTopics().get(position).getCover_thumb(),
				viewHolder.iv_folder, options);
		// A fresh listener is set on every bind, so a recycled view never keeps an earlier
		// position. The topic is read when the tap happens, so after setData it comes from the new
		// folder.
		viewHolder.iv_folder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GongLueDetailActivity.class);
				intent.putExtra("gongLueId", mUserFolder.getTopics().get(position).getId());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {

		private ImageView iv_folder;

	}

}
