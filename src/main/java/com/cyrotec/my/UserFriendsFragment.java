/*
 * Shows the users the current user follows, read from the local database on every resume, and
 * marks each row with an icon that depends on whether the same name also appears in the second
 * attention list. Tapping a row opens that user's page. Tapping the icon records the row in the
 * position field and opens a confirmation dialog; confirming posts an unfollow request. The reply
 * arrives in the handler, which on an OK status deletes the local record and removes the row.
 * initData must run before onResume, because onResume uses the list view, the empty-state view and
 * userId that initData sets up.
 */
package com.cyrotec.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.AttentionInfo;
import com.cyrotec.bean.Status;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.view.CircleImageView;
import com.cyrotec.view.NoNetView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class UserFriendsFragment extends BaseFragment {

	/**
	 * The same name goes to onPageStart and onPageEnd so the two analytics calls pair up for this
	 * page.
	 */
	private String TAG_NAME = "UserFriendsFragment";

	private ListView lv_user_focuson;
	private Context context;
	private Dialog dialog;

	private TextView tv_ok;
	private TextView tv_cancel;
	private FriendsAdapter adapter;
	private NoNetView ll_error;
	/**
	 * Rows shown by the list, loaded with attention type 1; the adapter reads this field directly,
	 * so replacing the list needs only a refresh.
	 */
	private List<AttentionInfo> friends;
	/**
	 * Loaded with attention type 2 and used only to choose each row's icon.
	 */
	private List<AttentionInfo> fans;
	private String userId;
	private int width;
	/**
	 * Avatar edge in pixels, from 70 passed to CommonUtils.scaleTo720 with the screen width; it is
	 * computed once here and applied to every row.
	 */
	private int avatarSize;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View initView() {
		context = getActivity();
		return View.inflate(getActivity(), R.layout.fragment_user_focuson, null);
	}

	@Override
	public void initData() {
		lv_user_focuson = (ListView) view.findViewById(R.id.lv_user_focuson);
		ll_error = (NoNetView) view.findViewById(R.id.ll_error);
		// Placeholder so the field is not null before the first resume replaces it with the
		// database result.
		friends = new ArrayList<AttentionInfo>();
		userId = SharedPrefs.getUserId(context);
		lv_user_focuson.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, UserActivity.class);
				// position indexes friends, the same list the adapter draws, so the tapped row and
				// the opened user match.
				intent.putExtra("id", friends.get(position).getHeUserId());
				intent.putExtra("userid", userId);
				startActivity(intent);
			}
		});

		width = CommonUtils.getScreenWidth(context);
		avatarSize = CommonUtils.scaleTo720(70, width);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG_NAME); // 统计页面
		MobclickAgent.onResume(context); // 统计时长
		// Both lists are reloaded on every resume, so changes made on other screens show when the
		// user returns.
		friends = CyroTecDao.getAttentions(CyroTecDao.getDatabaseHelper(context), SharedPrefs.getUserId(context), 1);
		fans = CyroTecDao.getAttentions(CyroTecDao.getDatabaseHelper(context), SharedPrefs.getUserId(context), 2);
		if (friends.size() > 0) {
			ll_error.setVisibility(View.GONE);
			lv_user_focuson.setVisibility(View.VISIBLE);
		} else {
			ll_error.setVisibility(View.VISIBLE);
			ll_error.getImage_no_data().setImageResource(R.drawable.no_data_guanzhu);
			lv_user_focuson.setVisibility(View.GONE);
		}
		// The adapter is created once; later resumes only notify it, since getCount and getView
		// read the fragment's current lists.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new FriendsAdapter();
			lv_user_focuson.setAdapter(adapter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG_NAME); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(context);
	}

	public class FriendsAdapter extends BaseAdapter {

		/**
		 * Shared by all rows and recomputed by the loop in getView before it is read.
		 */
		private boolean mutual;

		@Override
		public int getCount() {
			return friends.size();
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
			FriendViewHolder friendViewHolder;
			if (convertView == null) {
				
				friendViewHolder = new FriendViewHolder();
				
				convertView = View.inflate(context, R.layout.item_user_focuson, null);
				friendViewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_user_focuson);
				friendViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_user_focuson);
				friendViewHolder.friendIcon = (ImageView) convertView.findViewById(R.id.iv_friends);
				convertView.setTag(friendViewHolder);
				
			} else {
				friendViewHolder = (FriendViewHolder) convertView.getTag();
			}

			// Linear scan comparing names; the first match sets mutual and stops. Example: row
			// named "A" with fans [B, A] gives false at i=0, then true at i=1 and a break.
			for (int i = 0; i < fans.size(); i++) {
				if (friends.get(position).getName().equals(fans.get(i).getName())) {
					mutual = true;
					break;
				} else {
					mutual = false;
				}
			}
			
			if (mutual) {
				friendViewHolder.friendIcon.setImageResource(R.drawable.huxiangguanzhu);
			} else {
				friendViewHolder.friendIcon.setImageResource(R.drawable.friends);
			}

			// The cast requires the avatar's parent in item_user_focuson to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) friendViewHolder.avatar.getLayoutParams();
			lp.width = avatarSize;
			lp.height = avatarSize;
			friendViewHolder.avatar.setLayoutParams(lp);
			
			ImageLoader.getInstance().displayImage(friends.get(position).getImage(), friendViewHolder.avatar,
					CommonUtils.buildImageOptions(R.drawable.default_photo, false));
			friendViewHolder.nameText.setText(friends.get(position).getName());
			// A fresh listener is set on every bind, so a recycled row captures its new position,
			// not the one it showed before.
			friendViewHolder.friendIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped row is kept in the fragment-level position field. unfollow()
					// builds the request from it and sends it along as arg1, which the
					// DELETE_FOLLOW case removes.
					UserFriendsFragment.this.position = position;
					showUnfollowDialog();
				}
			});
			return convertView;
		}
	}

	/**
	 * Row chosen for unfollowing, read between the icon tap and the confirmation.
	 */
	private int position;

	private class FriendViewHolder {
		CircleImageView avatar;
		TextView nameText;
		ImageView friendIcon;
	}

	/**
	 * Passed to RequestHelper as the message type and matched against msg.what in the handler.
	 */
	private final int DELETE_FOLLOW = 1;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;		
			switch (msg.what) {
			// 取消关注
			case DELETE_FOLLOW:
				Gson gson = new Gson();
				// Only an OK status changes anything; any other status leaves the database and the
				// list as they were.
				if (gson.fromJson(result, Status.class).getStatus() == AppConstants.HTTP_OK) {
					// The database record is deleted before the row is removed, because its id is
					// read from the list entry at arg1.
					CyroTecDao.deleteAttention(CyroTecDao.getDatabaseHelper(context), SharedPrefs.getUserId(context), 1,
							friends.get(msg.arg1).getHeUserId());
					friends.remove(msg.arg1);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void unfollow() {
		// The target is the row recorded in the position field when the icon was tapped.
		RequestParams params = new RequestParams(ApiUrls.usersUrl + userId + "/unfollow/" + friends.get(position).getHeUserId());
		params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(context));
		RequestHelper.postRequestWithArg(handler, params, DELETE_FOLLOW, 2, position);
	}

	private void showUnfollowDialog() {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_nufollow);

		tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
		tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// unfollow only sends the request; the list changes later, when the reply reaches
				// the handler.
				unfollow();
				dialog.dismiss();
			}
		});

	}
}
