/*
 * Shows chat messages, placing each on the left or right layout by comparing the sender id with
 * the stored user id. getItemViewType and getViewTypeCount make ListView recycle views only within
 * one layout, so getView can reuse a convertView's holder without checking its side. Both layouts
 * use the same view ids, so one ViewHolder and one binding path serve both sides. A message with a
 * non-empty waterfall value is drawn as an image from getOriginal, any other as a text bubble, and
 * every row gets the sender's avatar at a size fixed at construction.
 */
package com.cyrotec.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.R;
import com.cyrotec.bean.IMList;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.SharedPreferencesUtil;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserIMAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Must not be null; setData only swaps the reference and does not refresh shown rows.
	 */
	private List<IMList> list;
	private Context context;
	private DisplayImageOptions options;
	/**
	 * Computed once from 68 and the screen width, then applied to every avatar.
	 */
	private int avatarSize;

	public UserIMAdapter(Context context, List<IMList> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		avatarSize = CommonUtils.scaleTo720(68, CommonUtils.getScreenWidth(context));
		// Used only for avatar loads, with default_photo as the placeholder.
		options = CommonUtils.buildImageOptions(R.drawable.default_photo, true);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void setData(List<IMList> list) {
		this.list = list;
	}

	@Override
	public int getItemViewType(int position) {

		// This returns 1 when the sender id equals the stored user id. It must agree with isFromMe
		// in getView, or a recycled view could belong to the wrong layout.
		if (!list.get(position).getFrom().getId()
				.equals(SharedPreferencesUtil.readUserId(context))) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2; // 左右各一个类型，所以为2
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable across setData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Same comparison as getItemViewType; calling equals on the sender id requires that id to
		// be non-null.
		boolean isFromMe = list.get(position).getFrom().getId()
				.equals(SharedPreferencesUtil.readUserId(context));
		if (!isFromMe) {
			// A non-null convertView here comes from the left layout, because ListView hands back
			// only views of the same type.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
				viewHolder = new ViewHolder();

				viewHolder.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				viewHolder.tv_left_chatcontent = (TextView) convertView
						.findViewById(R.id.tv_left_chatcontent);
				viewHolder.ll_left_chatcontent = (LinearLayout) convertView
						.findViewById(R.id.ll_left_chatcontent);
				viewHolder.iv_transparent = (ImageView) convertView
						.findViewById(R.id.iv_transparent);
				viewHolder.iv_left_userhead = (CircleImageView) convertView
						.findViewById(R.id.iv_left_userhead);
				viewHolder.iv_left_chatcontent = (ImageView) convertView
						.findViewById(R.id.iv_left_chatcontent);
				viewHolder.isFromMe = isFromMe;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		} else {
			if (convertView == null) {
				// This layout reuses the "left" ids, so the holder's left-named fields point at
				// right-side views too.
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);

				viewHolder = new ViewHolder();
				viewHolder.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				viewHolder.tv_left_chatcontent = (TextView) convertView
						.findViewById(R.id.tv_left_chatcontent);
				viewHolder.iv_transparent = (ImageView) convertView
						.findViewById(R.id.iv_transparent);
				viewHolder.ll_left_chatcontent = (LinearLayout) convertView
						.findViewById(R.id.ll_left_chatcontent);
				viewHolder.iv_left_userhead = (CircleImageView) convertView
						.findViewById(R.id.iv_left_userhead);
				viewHolder.iv_left_chatcontent = (ImageView) convertView
						.findViewById(R.id.iv_left_chatcontent);
				viewHolder.isFromMe = isFromMe;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

		}

		// An image message hides the text, drops the bubble background and shows iv_transparent.
		// The image loaded is getOriginal, not the waterfall value that chose this branch.
		if (!StringUtils.isEmpty(list.get(position).getWaterfall())) {
			viewHolder.iv_left_chatcontent.setVisibility(View.VISIBLE);
			viewHolder.ll_left_chatcontent
					.setBackgroundResource(R.drawable.transparent);
			ImageLoader.getInstance().displayImage(
					list.get(position).getOriginal(),
					viewHolder.iv_left_chatcontent,
					CommonUtils.buildImageOptions(R.drawable.default_photo, true));
			viewHolder.tv_left_chatcontent.setVisibility(View.GONE);
			viewHolder.iv_transparent.setVisibility(View.VISIBLE);
		} else {
			// Undoes every change the image branch makes, since a recycled row may have shown an
			// image message.
			viewHolder.iv_transparent.setVisibility(View.GONE);
			viewHolder.ll_left_chatcontent
					.setBackgroundResource(R.drawable.chatto_bg);
			viewHolder.tv_left_chatcontent.setVisibility(View.VISIBLE);
			viewHolder.iv_left_chatcontent.setVisibility(View.GONE);
		}

		// Set for image messages too, where the text view stays hidden.
		viewHolder.tv_left_chatcontent.setText(list.get(position).getMsg());
		// The cast needs the avatar's parent to be a LinearLayout in both chat layouts.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.iv_left_userhead
				.getLayoutParams();
		layoutParams.width = avatarSize;
		layoutParams.height = avatarSize;
		viewHolder.iv_left_userhead.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImage(
				list.get(position).getFrom().getIcon(),
				viewHolder.iv_left_userhead, options);

		return convertView;
	}

	/**
	 * Filled once per inflated view and reused through the view tag on every later bind.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tv_left_chatcontent;
		public TextView tv_right_chatcontent;
		public boolean isFromMe;
		private CircleImageView iv_right_userhead;
		private CircleImageView iv_left_userhead;
		ImageView iv_left_chatcontent;
		ImageView iv_transparent;
		public LinearLayout ll_left_chatcontent;
	}

}
