/*
 * Binds a list of commodity posts into home-feed rows and handles each row's actions: praising or
 * unpraising, adding the post to a favorites folder, creating a folder, and following @mention and
 * #topic# links in the text. getView fills a recycled row through ViewHolder, adds the title and
 * price tags to each item's tag list in place, and wires click listeners that start network
 * requests. Every request is handed the single handler together with a message code; the handler
 * parses the JSON reply, updates the commodity in the shared list and calls notifyDataSetChanged
 * so the rows redraw. The favorites flow runs in order: the folder list is requested while the
 * bottom dialog is built, and a folder tap posts the commodity to that folder. The dialog's first
 * row instead opens the new-folder dialog, whose reply appends to userFavorites and refreshes the
 * open list. Dialogs and their views are kept in fields, so each newly built dialog replaces the
 * references held for the previous one.
 */
package com.cyrotec.choiceness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.Favorites;
import com.cyrotec.bean.Status;
import com.cyrotec.bean.User;
import com.cyrotec.bean.UserFavorites;
import com.cyrotec.bean.UserTag;
import com.cyrotec.my.UserActivity;
import com.cyrotec.search.SearchResultActivity;
import com.cyrotec.tag.TagAdapter;
import com.cyrotec.tag.TagCloudLayout;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.DateUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class HomeCommodityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Commodities> commodities;
	/**
	 * Keyed by list position; each bind stores that row's praise icon here, so a praise or
	 * unpraise reply can swap and animate the icon for the position it carries.
	 */
	private HashMap<Integer, ImageView> praiseViews = new HashMap<Integer, ImageView>();
	private Gson gson;
	private DisplayImageOptions defaultOptions;
	private int screenWidth;
	/**
	 * Index of the row last tapped to open the detail screen; the row click listener sets it
	 * before startActivityForResult, so the caller can read it back through getSelectedPosition.
	 */
	private int selectedPosition;

	/**
	 * Distinct message codes; handler.handleMessage switches on them, so every value here must
	 * stay unique.
	 */
	private final int MSG_FAVORITES_LOADED = 6;
	private final int MSG_DISMISS_DIALOG = 8;
	private final int MSG_CREATE_FOLDER = 9;
	private final int MSG_PRAISE = 11;
	private final int MSG_UNPRAISE = 12;
	private final int MSG_USER = 13;
	private final int MSG_COLLECT = 10;
	private final int MSG_REFRESH_FAVORITES = 15;

	/**
	 * Filled from the reply to the folder-list request each time the favorites dialog opens; the
	 * dialog rows, the folder-create reply and the duplicate-name check all read this one object.
	 */
	private UserFavorites userFavorites;
	private Dialog favoritesDialog, newFolderDialog;
	/**
	 * cancelView is reassigned by whichever dialog was built last, the favorites dialog or the
	 * new-folder dialog.
	 */
	private TextView cancelView, okView;
	private ListView favoritesListView;
	private EditText nameEditText;
	private FavoritesAdapter favoritesAdapter;

	public HomeCommodityAdapter(Context context,
			ArrayList<Commodities> commodities) {
		this.context = context;
		this.commodities = commodities;
		gson = new Gson();
		// Rounded options with the default commodity drawable, shared by every row's main image.
		this.defaultOptions = CommonUtils.buildRoundedImageOptions(
				R.drawable.default_commodity, 0);
		// Cached once; getView sizes each row's image from this width.
		this.screenWidth = CommonUtils.getScreenWidth(context);
	}

	public void updateData(ArrayList<Commodities> commodities) {
		// Replaces the list reference rather than copying it, so later changes the handler makes
		// to items act on the caller's list.
		this.commodities = commodities;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getCount() {
		// A null list shows as an empty feed rather than failing.
		return commodities == null ? 0 : commodities.size();
	}

	public Object getItem(int position) {
		return commodities.get(position);
	}

	public long getItemId(int position) {
		// Row ids are plain positions, so they change whenever the list is replaced.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Row views are inflated only once and then recycled; the ViewHolder saves the
		// findViewById lookups on each later bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_listview, null);
			holder = new ViewHolder();
			holder.tagLayout = (TagCloudLayout) convertView
					.findViewById(R.id.tl_home_user_tag);
			holder.contentImage = (ImageView) convertView
					.findViewById(R.id.iv_home_user_content);
			holder.praiseImage = (ImageView) convertView
					.findViewById(R.id.iv_home_user_praise);
			holder.favoritedImage = (ImageView) convertView
					.findViewById(R.id.iv_home_user_favorited);
			holder.headImage = (CircleImageView) convertView
					.findViewById(R.id.iv_home_user_head);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_home_user_name);
			holder.attentionView = (TextView) convertView
					.findViewById(R.id.tv_home_user_attention);
			holder.collectCountView = (TextView) convertView
					.findViewById(R.id.tv_home_user_favaorited_number);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_home_user_content);
			holder.collectLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_home_userfavorited);
			holder.praiseLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_home_user_praise);
			holder.commentCountView = (TextView) convertView
					.findViewById(R.id.tv_home_user_comment_number);
			holder.praiseCountView = (TextView) convertView
					.findViewById(R.id.tv_home_user_praise_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows whose item has no user skip all the binding below and only get the row click
		// listener at the end, so a recycled view keeps whatever it showed before.
		if (commodities.get(position).getUser() != null) {
			UserTag titleTag = new UserTag();
			titleTag.setT(commodities.get(position).getT());
			UserTag priceTag = new UserTag();
			priceTag.setT(commodities.get(position).getP());
			priceTag.setCurrency(commodities.get(position).getCurrency());
			// The title tag goes first and the price tag last, added only once
			if (commodities.get(position).getTags() == null
					|| commodities.get(position).getTags().size() <= 0) {
				ArrayList<UserTag> tags = new ArrayList<UserTag>();
				tags.add(titleTag);
				tags.add(priceTag);
				commodities.get(position).setTags(tags);
			} else {
				// Rebinding the same row finds the title already at index 0 and adds nothing. A
				// server tag list such as [a, b] gets the title put in front and the price added
				// at the end, becoming [title, a, b, price].
				if (!commodities.get(position).getTags().get(0).getT()
						.equals(titleTag.getT())) {
					commodities.get(position).getTags().add(0, titleTag);
					commodities.get(position)
							.getTags()
							.add(commodities.get(position).getTags().size(), priceTag);
				}
			}
			holder.tagLayout.setAdapter(new TagAdapter(context, commodities
					.get(position).getTags()));

			praiseViews.put(position, holder.praiseImage);
			// Captured at bind time; after a praise reply, notifyDataSetChanged rebinds the row,
			// so the next click sees the new state and calls the opposite endpoint.
			final boolean isZaned = commodities.get(position).isZaned();
			if (isZaned) {
				holder.praiseImage
						.setImageResource(R.drawable.test_home_user_praise_true);
			} else {
				holder.praiseImage
						.setImageResource(R.drawable.test_home_user_praise_false);
			}
			if (commodities.get(position).isCollected()) {
				holder.favoritedImage
						.setImageResource(R.drawable.test_home_user_favorite_true);
			} else {
				holder.favoritedImage
						.setImageResource(R.drawable.test_home_user_favorite_false);
			}
			holder.praiseLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePraise(isZaned,
							commodities.get(position).getId(), position);
				}
			});

			if (commodities.get(position).getUser() != null
					&& !StringUtils.isEmpty(commodities.get(position).getUser()
							.getNickname())) {
				holder.nameView.setText(commodities.get(position).getUser()
						.getNickname());

				// The local time string is parsed back with the same pattern, so
				// DateUtils.toLocalDateTime must produce yyyy-MM-dd HH:mm:ss. If parsing fails,
				// the view keeps its old text.
				String createTime = DateUtils.toLocalDateTime(commodities.get(
						position).getAt());
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					holder.attentionView.setText(DateUtils.formatRelative(format
							.parse(createTime)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (!StringUtils.isEmpty(commodities.get(position)
					.getComments_count() + "")) {
				holder.commentCountView.setText(commodities.get(position)
						.getComments_count() + "");
			} else {
				holder.commentCountView.setText(0 + "");
			}
			if (!StringUtils.isEmpty(commodities.get(position)
					.getCollect_count() + "")) {
				holder.collectCountView.setText(commodities.get(position)
						.getCollect_count() + "");
			} else {
				holder.collectCountView.setText(0 + "");
			}
			if (!StringUtils.isEmpty(commodities.get(position).getZans_count()
					+ "")) {
				holder.praiseCountView.setText(commodities.get(position)
						.getZans_count() + "");
			} else {
				holder.praiseCountView.setText(0 + "");
			}
			holder.praiseCountView.setText(commodities.get(position)
					.getZans_count() + "");
			if (!StringUtils.isEmpty(commodities.get(position).getD())) {
				// Two trailing spaces are added so a mention at the very end still ends in the
				// space the pattern needs. For example, "hi @Tom" becomes "hi @Tom  ", the lazy
				// pattern matches "@Tom ", and the span target is "Tom".
				String content = commodities.get(position).getD() + "  ";

				// @nickname mentions
				Pattern pattern = Pattern.compile("@.*? ");
				SpannableString spannableString = SpannableString
						.valueOf(content);
				Matcher matcher = pattern.matcher(content);
				while (matcher.find()) {
					// Removes the leading @ and the closing space, leaving only the nickname that
					// LinkSpan type 2 looks up.
					String match = matcher.group().substring(1).trim();
					int start = matcher.start();
					int end = matcher.end();
					spannableString.setSpan(
							new LinkSpan(2, match, holder.contentView), start,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
				// #topic# keywords
				Pattern topicPattern = Pattern
						.compile("#[\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+#");
				// Built from spannableString so the mention spans carry over. Both matchers run
				// on the same plain content, so the offsets line up.
				SpannableString linkedText = SpannableString
						.valueOf(spannableString);
				Matcher topicMatcher = topicPattern.matcher(content);
				while (topicMatcher.find()) {
					// A match such as "#summer sale#" becomes the target "summer sale" once the
					// outer hashes are removed. The class accepts printable ASCII, including
					// spaces, and CJK ideographs, but never a '#', so a topic cannot span two
					// hashes.
					String match = topicMatcher.group();
					int start = topicMatcher.start();
					int end = topicMatcher.end();
					linkedText.setSpan(
							new LinkSpan(3, match.substring(1,
									match.length() - 1), holder.contentView),
							start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.contentView.setText(linkedText);
			} else {
				holder.contentView.setText("");
			}

			// Without a link movement method the ClickableSpans would draw but never receive taps.
			holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

			holder.collectLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only when the network is up and the user is logged in does the favorites
					// dialog open; requireLogin returning false stops the flow.
					if (CommonUtils.isNetworkAvailable(context)) {
						if (CommonUtils.requireLogin(context))
							showFavoritesDialog(commodities.get(position)
									.getId(), position);
					} else {
						CommonUtils.showToast(context, "当前网络不给力呀");
					}
				}
			});
			holder.headImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserActivity.class);
					// Opens the poster's profile by user id; the non-null user was checked when
					// the row was bound.
					intent.putExtra("id", commodities.get(position).getUser().getId());
					context.startActivity(intent);
				}
			});

			// Forces a square image that is 9dp narrower than the screen. For example, a 1080px
			// screen at density 3 gives 27px, so the image is 1053 by 1053.
			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) holder.contentImage
					.getLayoutParams();
			layoutParams.width = screenWidth - CommonUtils.dp2px(context, 9.0F);
			layoutParams.height = screenWidth - CommonUtils.dp2px(context, 9.0F);
			holder.contentImage.setLayoutParams(layoutParams);
			if (commodities.get(position).getPhotos() != null
					&& commodities.get(position).getPhotos().size() > 0) {

				// Only the first photo is shown. With no photos, the empty address shows the
				// default image.
				ImageLoader.getInstance().displayImage(
						commodities.get(position).getPhotos().get(0)
								.getContent(), holder.contentImage,
						defaultOptions);
			} else {
				ImageLoader.getInstance().displayImage(null, holder.contentImage, defaultOptions);
			}

			// The avatar gets its own options with the default photo drawable instead of the
			// rounded commodity options.
			ImageLoader.getInstance().displayImage(
					commodities.get(position).getUser().getIcon(),
					holder.headImage,
					CommonUtils.buildImageOptions(R.drawable.default_photo,
							true));
		}

		// Set on every bind, even for rows without a user. It records selectedPosition and starts
		// the detail screen with request code 4, which requires context to be an Activity.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						CommoditiesInfoActivity.class);
				intent.putExtra("commoditiesId", commodities.get(position)
						.getId());
				selectedPosition = position;
				((Activity) context).startActivityForResult(intent, 4);
			}
		});

		return convertView;
	}

	/**
	 * Holds each row's child views so getView can rebind a recycled row without searching the
	 * layout again.
	 */
	class ViewHolder {
		TagCloudLayout tagLayout;
		ImageView contentImage, praiseImage, favoritedImage;
		CircleImageView headImage;
		TextView collectCountView, praiseCountView, contentView, nameView,
				attentionView, commentCountView;
		LinearLayout collectLayout, praiseLayout;
	}

	private void togglePraise(boolean isZaned, String commodityId, int position) {
		// Nothing is sent unless requireLogin confirms a session; the access token from
		// SharedPrefs goes in the body of both requests.
		if (CommonUtils.requireLogin(context)) {
			RequestParams params;

			// The captured state picks the endpoint: an already-praised item calls the cancel path
			// and replies as MSG_UNPRAISE, and any other item calls the praise path and replies as
			// MSG_PRAISE.
			if (isZaned) {
				params = new RequestParams(ApiUrls.commoditiesUrl
						+ commodityId + ApiUrls.zansCancelPath);
				params.addBodyParameter(ApiUrls.accessTokenParam,
						SharedPrefs.getToken(context));

				sendRequest(MSG_UNPRAISE, params, position);
			} else {
				params = new RequestParams(ApiUrls.commoditiesUrl
						+ commodityId + ApiUrls.zansPath);
				params.addBodyParameter(ApiUrls.accessTokenParam,
						SharedPrefs.getToken(context));

				sendRequest(MSG_PRAISE, params, position);
			}
		}
	}

	private void showFavoritesDialog(final String commodityId, final int position) {
		// The folder request goes out before the dialog exists. Its reply comes back as a message
		// on handler, so when handler's looper is this same thread, it only runs after
		// favoritesListView below has been assigned.
		sendTokenRequest(
				MSG_FAVORITES_LOADED,
				ApiUrls.usersUrl + SharedPrefs.getUserId(context)
						+ ApiUrls.favoritesPath);
		favoritesDialog = new Dialog(context, R.style.dialog);
		favoritesDialog.setContentView(R.layout.dialog_show_favorites);
		cancelView = (TextView) favoritesDialog.findViewById(R.id.tv_cancel);
		favoritesListView = (ListView) favoritesDialog
				.findViewById(R.id.lv_favorites);
		favoritesListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// The first row opens the new folder dialog
				if (index == 0)
					showNewFolderDialog();
				else {
					((ImageView) view.findViewById(R.id.iv_selected))
							.setVisibility(View.VISIBLE);
					addToFavorites(userFavorites.getItems().get(index - 1)
							.getId(), commodityId, position);
					// The 300ms delay leaves the check mark visible briefly before
					// MSG_DISMISS_DIALOG closes the dialog.
					handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 300);
				}

			}
		});
		Window window = favoritesDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = CommonUtils.getScreenWidth(context);
		// The dialog sits at the bottom, full width and half the screen height.
		lp.height = CommonUtils.getScreenHeight(context) / 2;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.mystyle);
		cancelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				favoritesDialog.dismiss();

			}
		});
		favoritesDialog.setCanceledOnTouchOutside(true);
		favoritesDialog.show();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
	 * all replies and the view updates below run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// Request replies carry the row position in arg1, which is how the cases below find
			// the commodity to update. Messages sent with sendEmptyMessage carry 0 there.
			final int position = msg.arg1;
			switch (msg.what) {
			case MSG_FAVORITES_LOADED:
				try {
					// A malformed reply is caught below and the dialog list stays empty;
					// userFavorites is replaced on every load.
					userFavorites = gson.fromJson(result, UserFavorites.class);
					if (userFavorites != null
							&& userFavorites.getItems() != null) {
						favoritesAdapter = new FavoritesAdapter(context,
								userFavorites.getItems());
						favoritesListView.setAdapter(favoritesAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_DISMISS_DIALOG:
				favoritesDialog.dismiss();
				break;
			case MSG_CREATE_FOLDER:
				try {
					JSONObject json = new JSONObject(result);
					// On success the new folder is built from the reply's item fields and appended
					// to the same list the dialog's adapter shows, then MSG_REFRESH_FAVORITES
					// redraws it.
					if ((((Integer) json.get("status")).intValue()) == AppConstants.HTTP_OK) {
						Favorites favorites = new Favorites();
						JSONObject item = (JSONObject) json.get("item");
						favorites.setIs_open(item.getBoolean("is_open"));
						favorites.setId(item.getString("id"));
						favorites.setT(item.getString("t"));
						favorites.setUser(item.getString("user"));
						userFavorites.getItems().add(favorites);
						handler.sendEmptyMessage(MSG_REFRESH_FAVORITES);
					} else {
						CommonUtils.showToast(context, "新建用户收藏夹失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_COLLECT:
				try {
					JSONObject json = new JSONObject(result);
					if (json != null) {
						if (json.getInt("status") == AppConstants.HTTP_OK) {
							CommonUtils.showToast(context, context
									.getResources().getString(
											R.string.add_favorites));
							// The collect count comes from the server reply rather than a local
							// increment; notifyDataSetChanged rebinds the row so the favorite icon
							// switches to its filled drawable.
							commodities.get(position).setCollected(true);
							commodities.get(position).setCollect_count(
									json.getInt("collect_count"));
							notifyDataSetChanged();
						} else {
							CommonUtils.showToast(context, "收藏失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_PRAISE:
				// The network is checked when the reply is handled; when it is down, the reply is
				// dropped with a toast and super.handleMessage is skipped.
				if (!CommonUtils.isNetworkAvailable(context)) {
					CommonUtils.showToast(context, "当前网络不给力呀");
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					Status status = gson.fromJson(result, Status.class);
					if (status != null) {
						if (json.getInt("status") == AppConstants.HTTP_OK) {
							// The server's "result" field is taken as the new praise count, so the
							// count shown matches the server rather than a local plus one.
							commodities.get(position).setZans_count(
									json.getInt("result"));
							commodities.get(position).setZaned(true);
							praiseViews.get(position).setImageResource(
									R.drawable.test_home_user_praise_true);
							praiseViews.get(position).startAnimation(
									AnimationUtils.loadAnimation(context,
											R.anim.favorites_anim));
							notifyDataSetChanged();
						} else if (status.getStatus() == 403) {
							// Session expired: clear credentials and sign in again
							SharedPrefs.setUserId("", context);
							SharedPrefs.setToken("", context);
							Intent intent = new Intent(context,
									SigninActivity.class);
							((Activity)context).startActivityForResult(intent, 1);
						} else {
							CommonUtils.showToast(context, "商品点赞失败");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case MSG_UNPRAISE:

				try {
					JSONObject json = new JSONObject(result);
					Status status = gson.fromJson(result, Status.class);
					if (status != null) {
						// Mirrors the praise case, with the count again taken from "result" and
						// the flag cleared.
						if (json.getInt("status") == AppConstants.HTTP_OK) {
							commodities.get(position).setZans_count(
									json.getInt("result"));
							commodities.get(position).setZaned(false);
							praiseViews.get(position).setImageResource(
									R.drawable.test_home_user_praise_false);
							praiseViews.get(position).startAnimation(
									AnimationUtils.loadAnimation(context,
											R.anim.favorites_anim));

							notifyDataSetChanged();
						} else if (status.getStatus() == 403) {
							SharedPrefs.setUserId("", context);
							SharedPrefs.setToken("", context);
							Intent intent = new Intent(context,
									SigninActivity.class);
							((Activity)context).startActivityForResult(intent, 1);
						} else {
							CommonUtils.showToast(context, "商品取消赞失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_USER:
				try {
					User user = new Gson().fromJson(result, User.class);
					// A reply without a user id counts as no match, so the profile screen opens
					// only for a nickname that resolves to an id.
					if (user != null && !StringUtils.isEmpty(user.getId())) {
						Intent intent = new Intent(context, UserActivity.class);
						intent.putExtra("id", user.getId());
						context.startActivity(intent);
					} else {
						CommonUtils.showToast(context, "木有这个人哟~");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_REFRESH_FAVORITES:
				// Skipped when the list is empty, which also avoids touching favoritesAdapter when
				// no folder list has loaded.
				if (CommonUtils.isNotEmpty(userFavorites.getItems())) {
					favoritesAdapter.setFavorites(userFavorites.getItems());
					favoritesAdapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void addToFavorites(String favoritesId, String commodityId,
			int position) {
		// The folder id and commodity id both go into the URL path; the reply comes back as
		// MSG_COLLECT carrying the row position.
		RequestParams params = new RequestParams(ApiUrls.favoritesUrl
				+ favoritesId + ApiUrls.commoditiesPath + commodityId);
		params.addBodyParameter(ApiUrls.accessTokenParam,
				SharedPrefs.getToken(context));

		sendRequest(MSG_COLLECT, params, position);
	}

	private void sendTokenRequest(int what, String url) {
		RequestParams params = new RequestParams(url);
		params.addBodyParameter(ApiUrls.accessTokenParam,
				SharedPrefs.getToken(context));
		// Used for the folder list and the nickname lookup; the reply comes back to handler under
		// the code given in what.
		RequestHelper.getRequest(handler, params, what, 2);
	}

	private void showNewFolderDialog() {
		newFolderDialog = new Dialog(context, R.style.dialog);
		newFolderDialog.setContentView(R.layout.dialog_newfolder);
		okView = (TextView) newFolderDialog.findViewById(R.id.tv_ok);
		okView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The duplicate checks below compare the trimmed name against every existing
				// folder title before any request is made.
				String name = nameEditText.getText().toString().trim();
				// Reject a second default folder and duplicate folder names
				for (int i = 0; i < userFavorites.getItems().size(); i++) {
					// Typing 默认 when a folder with that title already exists closes the dialog
					// with the favorites_only message. The plain equality check that follows would
					// also catch it, but with a different message.
					if (userFavorites.getItems().get(i).getT().equals("默认")
							&& name.equals("默认")) {
						newFolderDialog.dismiss();
						CommonUtils.showToast(
								context,
								context.getResources().getString(
										R.string.favorites_only));
						return;
					}
					if (name.equals(userFavorites.getItems().get(i).getT())) {
						newFolderDialog.dismiss();
						CommonUtils.showToast(
								context,
								context.getResources().getString(
										R.string.favorites_true));
						return;
					}
				}
				if (nameEditText.getText().toString().trim() == null
						|| nameEditText.getText().toString().trim().length() <= 1) {
					CommonUtils.showToast(context, "请输入文件夹名字");
				} else {
					createFolder(1);
				}
				newFolderDialog.dismiss();
			}
		});
		nameEditText = (EditText) newFolderDialog.findViewById(R.id.et_name);
		cancelView = (TextView) newFolderDialog.findViewById(R.id.tv_cancel);

		cancelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newFolderDialog.dismiss();

			}
		});
		// With no folders yet, the name is prefilled with 默认, so the user's first folder gets the
		// default title unless it is changed.
		if (userFavorites.getItems().size() == 0) {
			nameEditText.setText("默认");
		}
		newFolderDialog.show();
	}

	private void createFolder(int position) {
		RequestParams params = new RequestParams(ApiUrls.favoritesUrl
				+ ApiUrls.newSortValue);
		// The folder name is read from nameEditText, so this must run while the new-folder
		// dialog's field is still assigned.
		params.addBodyParameter("t", nameEditText.getText().toString().trim());
		params.addBodyParameter("uid", SharedPrefs.getUserId(context));
		params.addBodyParameter(ApiUrls.accessTokenParam,
				SharedPrefs.getToken(context));

		// The position 1 passed in from the dialog is carried as arg1, but the MSG_CREATE_FOLDER
		// case never reads it.
		sendRequest(MSG_CREATE_FOLDER, params, position);
	}

	private void sendRequest(int what, RequestParams params, int pos) {
		// Every POST in this adapter goes through here. The handler reads the row position from
		// msg.arg1, so pos must be the index the reply applies to.
		RequestHelper.postRequestWithArg(handler, params, what, 2, pos);
	}

	// Clickable text: 1 opens a user by id, 2 looks a user up by nickname, 3 searches a topic
	private final class LinkSpan extends ClickableSpan {
		private int type;
		private String target;
		private TextView textView;

		public LinkSpan(int type, String target, TextView textView) {
			this.type = type;
			this.target = target;
			this.textView = textView;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Type 1 links are drawn in a different color from mentions and topics, and no link is
			// underlined.
			if (type == 1) {
				ds.setARGB(255, 152, 106, 87);
			} else {
				ds.setARGB(255, 49, 157, 206);
			}
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			switch (type) {
			case 1:
				// Every link type resets the text view's tag to false before acting on the tap.
				textView.setTag(Boolean.valueOf(false));
				Intent intent = new Intent(context, UserActivity.class);
				intent.putExtra("id", target);
				context.startActivity(intent);
				break;
			case 2:
				textView.setTag(Boolean.valueOf(false));
				// The reply arrives as MSG_USER, which opens the profile or shows a toast when no
				// user has that nickname. The nickname is URL-encoded, as the comment adapters do.
				try {
					// URLEncoder.encode throws only for an unknown charset, so the catch is not
					// expected to run for UTF-8.
					sendTokenRequest(MSG_USER, ApiUrls.userSearchUrl + URLEncoder.encode(target, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				textView.setTag(Boolean.valueOf(false));
				Intent intent2 = new Intent(context,
						SearchResultActivity.class);
				// The topic text, without its hashes, becomes the search keyword, and the activity
				// path is passed as the search type.
				intent2.putExtra("keyword", target);
				intent2.putExtra("type", ApiUrls.activityPath);
				context.startActivity(intent2);
				break;
			default:
				break;
			}

		}

	}

}
