/*
 * Lists the logged-in user's fans from the local database and lets the user follow or unfollow
 * each fan through the icon on the fan's row. onResume reloads both the fan list and the follow
 * list and feeds FansAdapter. FansAdapter reads those fields directly and marks a fan as a friend
 * when the fan's name appears in the follow list. Tapping the icon either confirms and posts an
 * unfollow, or posts a follow. The reply comes back on handler with the row position, and on
 * success handler updates the database and followList and redraws. Tapping a row opens
 * UserActivity for that fan.
 */
package com.cyrotec.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.AttentionInfo;
import com.cyrotec.bean.Status;
import com.cyrotec.bean.User;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.view.CircleImageView;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.NoNetView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * @ClassName: 粉丝列表
 */
public class UserFans extends BaseActivity implements OnClickListener {
	/**
	 * Passed to both onPageStart and onPageEnd so the two analytics calls name the same page.
	 */
	private String pageName = "UserFans";
	ListView listView;
	private GeneralReturn generalReturn;
	/**
	 * Follows of the stored user, reloaded on each onResume and then edited in place by handler
	 * after follow or unfollow replies; containsName checks fan rows against it.
	 */
	private List<AttentionInfo> followList;
	/**
	 * Fans of the stored user, reloaded on each onResume; rows, item clicks and handler replies
	 * all index it by adapter position.
	 */
	private List<AttentionInfo> fansList;
	private FansAdapter adapter;
	/**
	 * Id read from SharedPrefs in initLayout; it forms the middle of the follow and unfollow URLs.
	 */
	private String currentUserId;
	private String targetUserId;
	private Gson gson;
	/**
	 * Holds the last parsed reply; only its status code is checked.
	 */
	private Status status;
	private Dialog dialog;
	private TextView tvCancel;
	private TextView tvOk;
	private NoNetView noNetView;
	/**
	 * TYPE_FOLLOW and TYPE_FANS have two roles: the relation type passed to CyroTecDao and the
	 * message code the handler switches on. Changing a value changes both.
	 */
	private final int TYPE_FOLLOW = 1;
	private final int TYPE_FANS = 2;
	private final int TYPE_BLOCK = 3;

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_user_fans);
		currentUserId = SharedPrefs.getUserId(this);
		generalReturn = (GeneralReturn) findViewById(R.id.rg_title);
		listView = (ListView) findViewById(R.id.lv_user_focuson);
		noNetView = (NoNetView) findViewById(R.id.ll_error);
		noNetView.getImage_no_data().setOnClickListener(this);
		generalReturn.getBack().setOnClickListener(this);
		generalReturn.getTv_title().setText("粉丝");
		setupIntent();
	}

	/** 初始化参数 */
	private void setupIntent() {
		targetUserId = getIntent().getStringExtra("id");
		gson = new Gson();
		// The listener reads fansList at click time, so it uses whatever onResume last loaded.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserFans.this, UserActivity.class);
				intent.putExtra("id", fansList.get(position).getHeUserId());
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
		// Both lists are re-read on every resume, so the screen reflects the database each time it
		// comes to the front.
		followList = CyroTecDao.getAttentions(CyroTecDao.getDatabaseHelper(this), SharedPrefs.getUserId(this),
				TYPE_FOLLOW);
		fansList = CyroTecDao.getAttentions(CyroTecDao.getDatabaseHelper(this), SharedPrefs.getUserId(this),
				TYPE_FANS);
		//获取列表 判断是否有数据
		if (fansList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			noNetView.setVisibility(View.GONE);
		} else {
			noNetView.setVisibility(View.VISIBLE);
			// An empty fan list hides the list and shows the no-data view with its fan image.
			noNetView.getImage_no_data().setImageResource(R.drawable.no_data_fensi);
			listView.setVisibility(View.GONE);
		}
		// The adapter reaches both lists through the fields, so after the reassignments above a
		// notify is enough; it is built only on the first resume.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new FansAdapter();
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Caches the row's views in its tag so a recycled convertView skips the three findViewById
	 * calls.
	 */
	private class ViewHolder {
		CircleImageView avatarView;
		TextView nameView;
		ImageView friendIcon;
	}

	/**
	 * getItem and getItemId return placeholders, so row data is always taken by indexing fansList
	 * with the position.
	 */
	public class FansAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fansList.size();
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
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_user_focuson, null);
				holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_user_focuson);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_focuson);
				holder.friendIcon = (ImageView) convertView.findViewById(R.id.iv_friends);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Computed at bind time and captured by the click listener, so a reply must call
			// notifyDataSetChanged for the icon and its action to switch.
			final boolean isFriend = containsName(fansList, position, followList);
			if (isFriend) {
				holder.friendIcon.setImageResource(R.drawable.friends);
			} else {
				// 未关注
				holder.friendIcon.setImageResource(R.drawable.guanzhu);
			}
			ImageLoader.getInstance().displayImage(fansList.get(position).getImage(),
					holder.avatarView, CommonUtils.buildImageOptions(R.drawable.default_photo,false));
			holder.nameView.setText(fansList.get(position).getName());
			// The listener is replaced on every bind because a recycled row may now hold another
			// position and friend state.
			holder.friendIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 是否关注
					if (isFriend) {
						// 取消关注
						showUnfollowDialog(position);
					} else {
						if (CommonUtils.isNetworkAvailable(UserFans.this)) {
							// 关注
							follow(position);
						} else {
							CommonUtils.showNetworkErrorToast(UserFans.this);
						}
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	// 判断条目是否在关注列表中
	private boolean containsName(List<AttentionInfo> rows, int position, List<AttentionInfo> others) {
		boolean found = false;
		for (int i = 0; i < others.size(); i++) {
			if (rows.get(position).getName().equals(others.get(i).getName())) {
				found = true;
				break;
			}
		}
		return found;
	}

	private void unfollow(final int position) {
		// Posts to usersUrl + currentUserId + unfollowPath + the fan's HeUserId with the saved
		// token. The reply is handled in the TYPE_FOLLOW case of handler, which removes the
		// follow, and it carries position.
		RequestParams requestParams = new RequestParams(ApiUrls.usersUrl + currentUserId
				+ ApiUrls.unfollowPath + fansList.get(position).getHeUserId());
		requestParams.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
		RequestHelper.postRequestWithArg(handler, requestParams, TYPE_FOLLOW, TYPE_FANS, position);
	}

	private void follow(final int position) {
		// Same URL form with followPath. The codes run opposite to the action names: follow uses
		// TYPE_FANS, the handler case that records a new follow.
		RequestParams requestParams = new RequestParams(ApiUrls.usersUrl + currentUserId
				+ ApiUrls.followPath + fansList.get(position).getHeUserId());
		requestParams.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
		RequestHelper.postRequestWithArg(handler, requestParams, TYPE_FANS, TYPE_FANS, position);
	}

	/** 取消关注对话框 */
	private void showUnfollowDialog(final int position) {
		// A new Dialog replaces the field on each call; the OK listener captures position, so the
		// confirmed row is the one tapped.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_nufollow);
		tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
		tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// 确定
		tvOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes on both branches; without a network only the error toast is
				// shown.
				if (CommonUtils.isNetworkAvailable(UserFans.this)) {
					unfollow(position);
					dialog.dismiss();
				} else {
					CommonUtils.showNetworkErrorToast(UserFans.this);
					dialog.dismiss();
				}

			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is the raw JSON reply and msg.arg1 the row position sent with the request;
			// that position indexes fansList as it stands when the reply is handled.
			String data = (String) msg.obj;
			int position = msg.arg1;
			switch (msg.what) {
			case TYPE_FOLLOW:
				status = gson.fromJson(data, Status.class);
				if (status.getStatus() == AppConstants.HTTP_OK) {
					AttentionInfo attentionInfo = fansList.get(position);
					// Matches on HeUserId rather than the name used by containsName; the first
					// match is deleted from the database under TYPE_FOLLOW and from followList,
					// and the loop stops there.
					for (int i = 0; i < followList.size(); i++) {
						if (attentionInfo.getHeUserId().equals(followList.get(i).getHeUserId())) {
							CyroTecDao.deleteAttention(CyroTecDao.getDatabaseHelper(UserFans.this),
									SharedPrefs.getUserId(UserFans.this), TYPE_FOLLOW,
									followList.get(i).getHeUserId());
							followList.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case TYPE_FANS:
				status = gson.fromJson(data, Status.class);
				if (status.getStatus() == AppConstants.HTTP_OK) {
					// Copies the fan's id, name and image into a User so CyroTecDao can store it
					// as a follow of the stored user.
					User user = new User();
					AttentionInfo attentionInfo = fansList.get(position);
					user.setId(attentionInfo.getHeUserId());
					user.setNickname(attentionInfo.getName());
					user.setIcon(attentionInfo.getImage());
					CyroTecDao.insertAttention(CyroTecDao.getDatabaseHelper(UserFans.this),
							SharedPrefs.getUserId(UserFans.this), TYPE_FOLLOW, user);
					// Adding the same AttentionInfo lets containsName find the name on the next
					// bind, which switches the icon to the friend image.
					followList.add(fansList.get(position));
					adapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
