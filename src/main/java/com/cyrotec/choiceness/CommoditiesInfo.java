/*
 * Shows one commodity's detail page and lets the user like it, add it to a favorites folder,
 * comment on it, share or report it, and browse recommended items below. Each network call goes
 * through initHttp, postHttp or getJsonData, whose callbacks post the response text to the single
 * handler with a what code; the handler parses it with the shared Gson and updates the views. The
 * first load is chained: the detail response (DATA) requests the comments, the comments response
 * (COMMENTS) requests the first recommendation page, and that response (COMMODITIES) builds the
 * grid. Fields such as isZans, isCollected and page carry state between these steps, and isRefresh
 * tells the calling screen to reload.
 */
package com.cyrotec.choiceness;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.activity.ShareActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.bean.CommentsBean;
import com.cyrotec.bean.CommentsItems;
import com.cyrotec.bean.CommentsReplyBean;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.CommoditiesInfoBean;
import com.cyrotec.bean.Favorites;
import com.cyrotec.bean.Status;
import com.cyrotec.bean.UserFavorites;
import com.cyrotec.bean.UserTag;
import com.cyrotec.my.UserActivity;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.search.SearchGridAdapter;
import com.cyrotec.tag.TagBaseAdapter;
import com.cyrotec.tag.TagCloudLayout;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.DateUtil;
import com.cyrotec.utils.CyroTecHttpUtils;
import com.cyrotec.utils.CyroTecUrl;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.SharedPreferencesUtil;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CircleImageView;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.GifView;
import com.cyrotec.view.MyGridView;
import com.cyrotec.view.NoNetView;
import com.cyrotec.view.NoScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommoditiesInfo extends BaseActivity implements View.OnClickListener {
	private GeneralReturn generalreturn;
	private NoNetView ll_error;
	private ViewPager vp_content;
	private TagCloudLayout tl_home_user_tag;
	private TextView tv_home_user_content;
	private TextView tv_home_user_name;
	private TextView tv_home_user_attention;
	private CircleImageView iv_home_user_head;
	private LinearLayout tv_loading_comments;
	private NoScrollListView lv_commentList;
	private LinearLayout ll_pinglun;
	private LinearLayout ll_pinglun_no;
	private ImageView iv_no_data_pinglun;
	/**
	 * Parsed detail response; stays null until the first DATA message, and its item is null when
	 * the commodity no longer exists, so several click handlers check both before use.
	 */
	private CommoditiesInfoBean commoditiesInfo;
	private List<ImageView> list;
	private CommoditiesInfoPager pagerAdapter;
	private ImageView iv_source;
	/**
	 * Read from the "commoditiesId" intent extra in init and inserted into every commodity,
	 * comment, recommendation and folder URL.
	 */
	private String commoditiesId;
	private CommentsBean commentsBean;
	private CommentsAdapter commentsAdapter;
	/**
	 * Created in the constructor, so it is bound to the looper of the thread that constructs the
	 * activity; every network callback hands its result here through Message.what and Message.obj.
	 */
	private Handler handler;
	private List<CommentsItems> commentsItemses;
	/**
	 * Set once the user taps the load-more view; after that initCommentsAdapter shows every
	 * comment instead of the first five, including on later comment reloads.
	 */
	private boolean isClicked;
	private ImageView iv_home;
	private CommentsReplyBean commentsReplyBean;
	private CyroTecScrollView lv_search;
	private SearchGridAdapter adapter;
	/**
	 * Recommended items shown in the grid; COMMODITIES and REFRESH replace this list,
	 * PULLUPTOREFRES appends to it.
	 */
	private ArrayList<Commodities> commodityInfos;
	private ImageView iv_top;
	private LinearLayout ll_favorites;
	private ImageView iv_add_comments;
	private Gson gson;
	private Dialog favoritesDialog;
	private TextView tv_cancel;
	private TextView tv_ok;
	private ListView lv_favorites;
	private UserFavorites userFavorites;
	private ShowFavoritesAdapter showFavoritesAdapter;
	private Dialog newFavorites;
	private EditText et_name;
	private ImageView iv_favorites;
	private LinearLayout ll_dialog;
	private ImageView iv_zans;
	private LinearLayout ll_zans;
	private MyGridView gridview;
	private LinearLayout ll_source;
	private LinearLayout ll_home;
	private LinearLayout ll_parent;
	private Context context;
	/**
	 * Screen width, read in init before initDialogView, which sizes the loading animation from it.
	 */
	private int width;

	private final int ERROR = 0;
	private final int DATA = 1;
	private final int COMMENTS = 2;
	private final int REFRESH = 3;
	private final int PULLUPTOREFRES = 4;
	private final int COMMODITIES = 5;
	/**
	 * These are the msg.what codes the handler switches on, so they must stay distinct.
	 * USER_FAVORITES is also matched in initHttp's onFailure.
	 */
	private final int USER_FAVORITES = 6;
	private final int REFRESH_FAVORITES = 15;
	private final int DIALOG_DISMISS = 8;
	private final int ADD_FAVORITES = 9;
	private final int ADD_FAVORITES_FAVORITES = 10;
	private final int ZANS = 11;
	private final int CANCEL_ZANS = 12;
	private final int REFRESH_DATA = 13;
	private final int REFRESH_COMMENTS_DATA = 14;
	private final int COMMENT_ZAN = 7;
	/**
	 * Next recommendation page to request. The first request uses 0; a non-empty COMMODITIES
	 * response sets it to 1, and each pull-up sends the current value and then increments it, so
	 * pull-ups ask for pages 1, 2, 3 and so on.
	 */
	private int page = 0;

	/**
	 * isCollected and isZans mirror the server's flags for this user; isZans decides which
	 * endpoint zans posts to.
	 */
	private boolean isCollected = false;
	private boolean isZans = false;
	/**
	 * Set after any successful like, unlike or add-to-folder; the back button and the back key
	 * then return result code 20 with an "isRefresh" extra.
	 */
	private boolean isRefresh;

	/**
	 * The handler is built here rather than in init so it exists before any request can be sent.
	 */
	public CommoditiesInfo() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 matters only for COMMENT_ZAN, where it is the row position of the liked
				// comment; obj holds the raw response text for the cases that parse one.
				int position = msg.arg1;
				String result = (String) msg.obj;
				switch (msg.what) {
				// Sent after sign-in returns with request code 1, to reload only the liked and
				// collected flags for the now signed-in user; the rest of the page is not rebuilt.
				// It sets the filled icons when a flag is true.
				case REFRESH_DATA:
				try {
					commoditiesInfo = gson.fromJson(result,
							CommoditiesInfoBean.class);
					isCollected = commoditiesInfo.getItem().isCollected();
					isZans = commoditiesInfo.getItem().isZaned();
					if (isZans) {
						iv_zans.setImageResource(R.drawable.commoditity_zan_yi);
					}
					if (isCollected) {
						iv_favorites.setImageResource(R.drawable.test_collected);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				// Comment reload after a new comment or a comment like; it reuses
				// initCommentsAdapter, so the five-item limit and isClicked still apply, but
				// unlike COMMENTS it does not request recommendations again.
				case REFRESH_COMMENTS_DATA:
				try {
					commentsBean = gson.fromJson(result, CommentsBean.class);
					initCommentsAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;

				// Response to the like request. On HTTP_OK the icon turns filled and animates.
				// Status 403 clears the stored user id and token and opens sign-in with request
				// code 1, whose success result later triggers REFRESH_DATA. Any other status shows
				// a toast.
				case ZANS:
					if (!CommonUtils.isNetworkAvailable(context)) {
						CommonUtils.showToast(CommoditiesInfo.this,
								"当前网络不给力呀");
						return;
					}
				try {
					Status status = gson.fromJson(result, Status.class);
					if (status!=null) {
						if (status.getStatus()==AppConstants.HTTP_OK) {
							isRefresh = true;
							isZans = true;
							iv_zans.setImageResource(R.drawable.commoditity_zan_yi);
							iv_zans.startAnimation(AnimationUtils.loadAnimation(CommoditiesInfo.this, R.anim.favorites_anim));
						}else if (status.getStatus()==403) {
							SharedPreferencesUtil.writeUserId("", context);
							SharedPreferencesUtil.writeToken("", context);
							Intent i = new Intent(context, SigninActivity.class);
							startActivityForResult(i, 1);
						}else {
							CommonUtils.showToast(CommoditiesInfo.this, "商品点赞失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				// Mirror of ZANS for the unlike endpoint: success sets isZans false and shows the
				// empty icon, and 403 forces a new sign-in the same way.
				case CANCEL_ZANS:
				try {
					Status status = gson.fromJson(result, Status.class);
					if (status!=null) {
						if (status.getStatus()==AppConstants.HTTP_OK) {
							isRefresh = true;
							isZans = false;
							iv_zans.setImageResource(R.drawable.commoditity_zan_no);
							iv_zans.startAnimation(AnimationUtils.loadAnimation(CommoditiesInfo.this, R.anim.favorites_anim));
						}else if (status.getStatus()==403) {
							SharedPreferencesUtil.writeUserId("", context);
							SharedPreferencesUtil.writeToken("", context);
							Intent i = new Intent(context, SigninActivity.class);
							startActivityForResult(i, 1);
						}else {
							CommonUtils.showToast(CommoditiesInfo.this, "商品取消赞失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				// Response to adding this commodity to an existing folder; success marks the page
				// as collected and sets isRefresh so the caller reloads.
				case ADD_FAVORITES_FAVORITES:
				try {
					Status status = gson.fromJson(result, Status.class);
					if (status!=null) {
						if (status.getStatus()==AppConstants.HTTP_OK) {
							isRefresh = true;
							CommonUtils.showToast(CommoditiesInfo.this, "商品添加收藏夹成功");
							isCollected = true;
							iv_favorites.setImageResource(R.drawable.test_collected);
						}else {
							CommonUtils.showToast(CommoditiesInfo.this, "商品添加收藏夹失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				// Pushes the folder list, which ADD_FAVORITES has just extended, back into the
				// dialog's adapter.
				case REFRESH_FAVORITES:
					if (CommonUtils.isNotEmpty(userFavorites.getItems())) {
						showFavoritesAdapter.setData(userFavorites.getItems());
						showFavoritesAdapter.notifyDataSetChanged();
					}
					break;
				// Response to creating a folder, parsed with JSONObject rather than Gson. The cast
				// to Integer throws if status is not a JSON integer, and a missing field throws
				// too; the catch below then drops the response without a toast.
				case ADD_FAVORITES:
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = (Integer) jsonObject.get("status");
						if (status == AppConstants.HTTP_OK) {
							Favorites item = new Favorites();
							JSONObject jsitem = (JSONObject) jsonObject
									.get("item");
							item.setIs_open(jsitem.getBoolean("is_open"));
							item.setId(jsitem.getString("id"));
							item.setT(jsitem.getString("t"));
							item.setUser(jsitem.getString("user"));
							// The new folder is appended to the same list the open dialog's
							// adapter was given, then REFRESH_FAVORITES redraws it.
							userFavorites.getItems().add(item);
							handler.sendEmptyMessage(REFRESH_FAVORITES);
						}else {
							CommonUtils.showToast(CommoditiesInfo.this, "新建用户收藏夹失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Folder list for the favorites dialog, requested by showFavorites before the
				// dialog is shown; the adapter is attached only once this arrives.
				case USER_FAVORITES:
					try {
						userFavorites = gson.fromJson(result,
								UserFavorites.class);
						// Also with no folder yet, so row 0 offers a new one.
						if (userFavorites != null
								&& userFavorites.getItems() != null) {
							showFavoritesAdapter = new ShowFavoritesAdapter(
									CommoditiesInfo.this,
									userFavorites.getItems());
							lv_favorites.setAdapter(showFavoritesAdapter);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Posted 300 ms after a folder is tapped so its check mark is visible briefly
				// before the dialog closes.
				case DIALOG_DISMISS:
					favoritesDialog.dismiss();
					break;
				// 评论点赞回调
				case COMMENT_ZAN:
				try {
					Status status = gson.fromJson(result, Status.class);
					if (status != null) {
						if (status.getStatus() == AppConstants.HTTP_OK) {
							// getZanImageViews maps a row position to that row's like icon; the
							// position from arg1 selects the icon, and after the animation the
							// comment list is reloaded through initComments(1).
							HashMap<Integer, ImageView> map = commentsAdapter
									.getZanImageViews();
							map.get(position).setImageResource(R.drawable.zan_yi);
							map.get(position)
									.startAnimation(
											AnimationUtils.loadAnimation(
													CommoditiesInfo.this,
													R.anim.favorites_anim));
							initComments(1);
						} else if (status.getStatus() == 403) {
							SharedPreferencesUtil.writeUserId("", context);
							SharedPreferencesUtil.writeToken("", context);
							Intent i = new Intent(context, SigninActivity.class);
							startActivityForResult(i, 1);
						} else {
							CommonUtils.showToast(CommoditiesInfo.this,
									"商品评论点赞失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				// Used for failed detail, comment and recommendation loads: it swaps the loading
				// view for the no-network image, and that image is registered with onClick in
				// initLayout so a tap retries.
				case ERROR:
					ll_dialog.setVisibility(View.GONE);
					ll_error.setVisibility(View.VISIBLE);
					ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
					break;
				// First detail load. A null item means the commodity was deleted: the deleted
				// image is shown and nothing more is requested. Otherwise the comments request
				// goes out before the views are filled, then initData builds the pager, author row
				// and tags.
				case DATA:
				try {
					commoditiesInfo = gson.fromJson(result,
							CommoditiesInfoBean.class);
					if (commoditiesInfo.getItem()==null) {
						ll_dialog.setVisibility(View.GONE);
						ll_error.setVisibility(View.VISIBLE);
						ll_error.getImage_no_data().setImageResource(R.drawable.no_delete_commodity);
						return;
					}else {
						ll_error.setVisibility(View.GONE);
					}
					initComments(0);
					isCollected = commoditiesInfo.getItem().isCollected();
					isZans = commoditiesInfo.getItem().isZaned();
					if (isZans) {
						iv_zans.setImageResource(R.drawable.commoditity_zan_yi);
					}
					if (isCollected) {
						iv_favorites.setImageResource(R.drawable.test_collected);
					}
					// Maps the item's source string to a logo; an unknown source leaves the
					// layout's default image.
					switch (commoditiesInfo.getItem().getSource()) {
					case "taobao":
						iv_source.setImageResource(R.drawable.taobao);
						break;
					case "amazon":
						iv_source.setImageResource(R.drawable.amazon);
						break;
					case "disney":
						iv_source.setImageResource(R.drawable.disney);
						break;
					case "hottopic":
						iv_source.setImageResource(R.drawable.hottopic);
						break;
					case "jingdong":
						iv_source.setImageResource(R.drawable.jingdong);
						break;
					case "shopping":
						iv_source.setImageResource(R.drawable.shopping);
						break;
					case "terminator":
						iv_source.setImageResource(R.drawable.terminator);
						break;
					case "thinkgeek":
						iv_source.setImageResource(R.drawable.thinkgeek);
						break;
					case "goodsmile":
						iv_source.setImageResource(R.drawable.goodsmile);
						break;
					case "luckmoney":
						iv_source.setImageResource(R.drawable.luckmoney);
						break;
					case "manval":
						iv_source.setImageResource(R.drawable.manval);
						break;
					case "rakuten":
						iv_source.setImageResource(R.drawable.rakuten);
						break;
					case "tmall":
						iv_source.setImageResource(R.drawable.tmall);
						break;
					default:
						break;
					}
					initData();
				} catch (Exception e) {
					// Any parse or view error here only hides the loading view; the error view
					// stays hidden.
					e.printStackTrace();
					ll_dialog.setVisibility(View.GONE);
				}
					break;
				// Second step of the first load. The loading view is hidden here rather than on
				// DATA, so it covers the page until the comments arrive.
				case COMMENTS:
					ll_dialog.setVisibility(View.GONE);
				try {
					ll_error.setVisibility(View.GONE);
					commentsBean = gson.fromJson(result, CommentsBean.class);
					initCommentsAdapter();
					// page is still 0 on the first load, so this fetches the first recommendation
					// page.
					initJsonData(page, COMMODITIES);
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				// Replaces the grid items; an empty or unparsable response leaves the current
				// items in place. onRefreshComplete runs first so the pull indicator stops in
				// every case.
				case REFRESH:
					lv_search.onRefreshComplete();
				try {
					commentsReplyBean = gson.fromJson(result,
							CommentsReplyBean.class);
					if (commentsReplyBean != null
							&& commentsReplyBean.getItems() != null
							&& commentsReplyBean.getItems().size() > 0) {
						commodityInfos = commentsReplyBean.getItems();
						adapter.setData(commodityInfos);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				// Appends the next page to the grid. An empty page changes nothing, but page has
				// already been incremented by onPullUpToRefresh.
				case PULLUPTOREFRES:
					lv_search.onRefreshComplete();
				try {
					CommentsReplyBean commentsReply = gson.fromJson(result,
							CommentsReplyBean.class);
					if (commentsReply != null
							&& commentsReply.getItems() != null
							&& commentsReply.getItems().size() > 0) {
						commodityInfos.addAll(commentsReply.getItems());
						adapter.setData(commodityInfos);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				// Creates the grid adapter for the first recommendation page, passing iv_top to
				// it. page becomes 1 only when items came back, so after an empty first page the
				// next pull-up asks for page 0 again.
				case COMMODITIES:
					lv_search.onRefreshComplete();
				try {
					commentsReplyBean = gson.fromJson(result,
							CommentsReplyBean.class);
					if (commentsReplyBean != null
							&& commentsReplyBean.getItems() != null
							&& commentsReplyBean.getItems().size() > 0) {
						commodityInfos = commentsReplyBean.getItems();
						adapter = new SearchGridAdapter(CommoditiesInfo.this,
								commodityInfos, iv_top);
						gridview.setAdapter(adapter);
						page = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Binds every view and registers this activity as their click listener. context is assigned
	 * here and read in init, so this has to run before init.
	 */
	@Override
	public void initLayout() {
		context = this;
		setContentView(R.layout.activity_commoditties_info);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		generalreturn = (GeneralReturn) findViewById(R.id.generalreturn);
		generalreturn.getTv_right_image().setVisibility(View.VISIBLE);
		generalreturn.getTv_title().setText("商品详情");
		generalreturn.getTv_right_image().setImageResource(R.drawable.dian);
		generalreturn.getTv_right_image().setVisibility(View.VISIBLE);
		ll_error = (NoNetView) findViewById(R.id.ll_error);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		tl_home_user_tag = (TagCloudLayout) findViewById(R.id.tl_home_user_tag);
		tv_home_user_content = (TextView) findViewById(R.id.tv_home_user_content);
		tv_home_user_name = (TextView) findViewById(R.id.tv_home_user_name);
		tv_home_user_attention = (TextView) findViewById(R.id.tv_home_user_attention);
		iv_home_user_head = (CircleImageView) findViewById(R.id.iv_home_user_head);
		tv_loading_comments = (LinearLayout) findViewById(R.id.tv_loading_comments);
		lv_commentList = (NoScrollListView) findViewById(R.id.lv_commentList);
		ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
		ll_pinglun_no = (LinearLayout) findViewById(R.id.ll_pinglun_no);
		ll_source = (LinearLayout) findViewById(R.id.ll_source);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_favorites = (LinearLayout) findViewById(R.id.ll_favorites);
		ll_zans = (LinearLayout) findViewById(R.id.ll_zans);
		gridview = (MyGridView) findViewById(R.id.gridview);
		lv_search = (CyroTecScrollView) findViewById(R.id.lv_search);
		iv_favorites = (ImageView) findViewById(R.id.iv_favorites);
		iv_zans = (ImageView) findViewById(R.id.iv_zans);
		iv_no_data_pinglun = (ImageView) findViewById(R.id.iv_no_data_pinglun);
		iv_source = (ImageView) findViewById(R.id.iv_source);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		iv_add_comments = (ImageView) findViewById(R.id.iv_add_comments);
		generalreturn.getBack().setOnClickListener(this);
		iv_no_data_pinglun.setOnClickListener(this);
		generalreturn.getTv_right_image().setOnClickListener(this);
		ll_error.getImage_no_data().setOnClickListener(this);
		tv_loading_comments.setOnClickListener(this);
		iv_add_comments.setOnClickListener(this);
		iv_top.setOnClickListener(this);
		iv_home_user_head.setOnClickListener(this);
		ll_home.setOnClickListener(this);
		ll_zans.setOnClickListener(this);
		ll_favorites.setOnClickListener(this);
		ll_source.setOnClickListener(this);
		// The scroll listener only logs the view's offset and scroll positions.
		lv_search.setScrollViewListener(new CyroTecScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(CyroTecScrollView scrollView, int x,
					int y, int old_x, int old_y) {
				int i = (int) scrollView.getY();
				Log.e("i", "" + i);
				Log.e("x", "" + x);
				Log.e("y", "" + y);
				Log.e("oldx", "" + old_x);
				Log.e("oldy", "" + old_y);

			}
		});
		// Only pull-up is enabled, so loading more pages happens solely through onPullUpToRefresh.
		lv_search.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// With no network the indicator is stopped at once and page is not advanced.
				if (!CommonUtils.isNetworkAvailable(context)) {
					CommonUtils.showNetworkErrorToast(context);
					lv_search.onRefreshComplete();
					return;
				} else {
					initJsonData(page++, PULLUPTOREFRES);
				}

			}
		});
	}

	/**
	 * Reads the commodity id and starts the detail load. With an empty id no request is made; with
	 * no network the error image is shown and the method returns before the first-run overlay.
	 */
	@Override
	public void init() {
		super.init();
		Intent intent = getIntent();
		width = CommonUtils.getScreenWidth(context);
        gson = new Gson();
		commoditiesId = intent.getStringExtra("commoditiesId");
		// Must follow the width assignment, since initDialogView sizes the animation from width.
		initDialogView();
		if (!StringUtils.isEmpty(commoditiesId)) {
			if (!CommonUtils.isNetworkAvailable(context)) {
				ll_error.setVisibility(View.VISIBLE);
				ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
				return;
			}
			ll_dialog.setVisibility(View.VISIBLE);
			initCommodityDetail(0);
		}
		addMengBanImage();
	}

	/**
	 * Sizes the loading animation as 217 by 184 units, scaled through CommonUtils.scaleTo720
	 * against the screen width, and starts it.
	 */
	private void initDialogView() {
		ll_dialog = (LinearLayout) findViewById(R.id.ll_dialog);
		GifView gifView = (GifView) findViewById(R.id.gifView);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gifView
				.getLayoutParams();
		layoutParams.width = CommonUtils.scaleTo720(217, width);
		layoutParams.height = CommonUtils.scaleTo720(184, width);
		gifView.setLayoutParams(layoutParams);
		gifView.setMovieResource(R.raw.load_dialog);
	}

	/**
	 * Loads the first comment page for this commodity, adding the access token to the URL when a
	 * user id is stored. flag 1 routes the response to REFRESH_COMMENTS_DATA; any other value
	 * routes it to COMMENTS, which also starts the recommendation load.
	 */
	private void initComments(int flag) {
		String readUserId = SharedPreferencesUtil.readUserId(this);
		if (!StringUtils.isEmpty(readUserId)) {
			if (flag == 1) {
				initHttp(REFRESH_COMMENTS_DATA, CyroTecUrl.commodities
						+ commoditiesId + CyroTecUrl.commoditiesComments + 0
						+ CyroTecUrl.getHttpAccessToken
						+ SharedPreferencesUtil.readToken(this),
						HttpRequest.HttpMethod.GET);
			} else {
				initHttp(COMMENTS, CyroTecUrl.commodities + commoditiesId
						+ CyroTecUrl.commoditiesComments + 0
						+ CyroTecUrl.getHttpAccessToken
						+ SharedPreferencesUtil.readToken(this), HttpRequest.HttpMethod.GET);
			}
		} else {
			if (flag == 1) {
				initHttp(REFRESH_COMMENTS_DATA, CyroTecUrl.commodities
						+ commoditiesId + CyroTecUrl.commoditiesComments + 0,
						HttpRequest.HttpMethod.GET);
			} else {
				initHttp(COMMENTS, CyroTecUrl.commodities + commoditiesId
						+ CyroTecUrl.commoditiesComments + 0, HttpRequest.HttpMethod.GET);
			}
		}
	}

	/**
	 * Loads the commodity detail. flag 1 with a stored user id routes to REFRESH_DATA; every other
	 * combination, including flag 1 without a user id, routes to DATA and rebuilds the whole page.
	 */
	private void initCommodityDetail(int flag) {
		String readUserId = SharedPreferencesUtil.readUserId(this);
		if (!StringUtils.isEmpty(readUserId)) {
			if (flag == 1) {
				initHttp(REFRESH_DATA, CyroTecUrl.commodities + commoditiesId
						+ CyroTecUrl.getHttpAccessToken
						+ SharedPreferencesUtil.readToken(this),
						HttpRequest.HttpMethod.GET);
			} else {
				initHttp(DATA, CyroTecUrl.commodities + commoditiesId
						+ CyroTecUrl.getHttpAccessToken
						+ SharedPreferencesUtil.readToken(this), HttpRequest.HttpMethod.GET);
			}

		} else {
			initHttp(DATA, CyroTecUrl.commodities + commoditiesId,
					HttpRequest.HttpMethod.GET);
		}
	}

	/**
	 * Fills the photo pager, author row, relative posting time and tag cloud from commoditiesInfo;
	 * it reads the item, its photos and its user without null checks.
	 */
	private void initData() {
		list = new ArrayList<ImageView>();
		// The pager becomes a square as wide as the screen.
		int screenWidth = CommonUtils.getScreenWidth(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
				screenWidth);
		DisplayImageOptions imageOptions = CommonUtils.buildRoundedImageOptions(R.drawable.default_commodity, 0);
		// One full-size ImageView per photo; an empty photo list gives an empty pager.
		int photoCount = commoditiesInfo.getItem().getPhotos().size();
		for (int i = 0; i < photoCount; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(
					commoditiesInfo.getItem().getPhotos().get(i).getContent(),
					iv, imageOptions);
			list.add(iv);
		}
		tv_home_user_name.setText(commoditiesInfo.getItem().getUser().getNickname());
		// The server time is converted to local time, parsed with the pattern below and shown
		// relative to today; if parsing fails, the time text is left unchanged.
		String currentTime = DateUtil.GTMToLocal(commoditiesInfo.getItem().getAt());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date theDate = null;
		try {
			theDate = df.parse(currentTime);
			tv_home_user_attention.setText(DateUtil.fromToday(theDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ImageLoader.getInstance().displayImage(commoditiesInfo.getItem().getUser().getIcon(), iv_home_user_head);
		vp_content.setLayoutParams(params);
		pagerAdapter = new CommoditiesInfoPager(this, list);
		vp_content.setAdapter(pagerAdapter);
		UserTag titleTag = new UserTag();
		titleTag.setT(commoditiesInfo.getItem().getT());
		UserTag priceTag = new UserTag();
		priceTag.setT(commoditiesInfo.getItem().getP());
		priceTag.setCurrency(commoditiesInfo.getItem().getCurrency());
		if (commoditiesInfo.getItem().getTags() != null
				&& commoditiesInfo.getItem().getTags().size() > 0) {
			// title first and price last, unless the title tag is already there
			if (!titleTag.getT().equals(commoditiesInfo.getItem().getTags().get(0).getT())) {
				commoditiesInfo.getItem().getTags().add(0, titleTag);
				// The size is read after the title is inserted, so the price goes to the end: tags
				// [A, B] with title T and price P become [T, A, B, P].
				int i = commoditiesInfo.getItem().getTags().size();
				commoditiesInfo.getItem().getTags().add(i, priceTag);
			}
			TagBaseAdapter tagBaseAdapter = new TagBaseAdapter(this,
					commoditiesInfo.getItem().getTags());
			tl_home_user_tag.setAdapter(tagBaseAdapter);
			// The description is shown only when the item has tags.
			tv_home_user_content.setText(commoditiesInfo.getItem().getD());
		}
	}

	/**
	 * Opens the top-right menu with share and report entries. The window is pinned to the
	 * top-right corner, its offsets and height are scaled by CommonUtils.scaleTo720 from the
	 * screen width, and a tap outside closes it.
	 */
	private void showShare() {
		final Dialog dialog = new Dialog(this, R.style.loading_dialog);
		dialog.setContentView(R.layout.dialog_search);
		LinearLayout ll_share_dian = (LinearLayout) dialog
				.findViewById(R.id.ll_share_dian);
		LinearLayout ll_report = (LinearLayout) dialog.findViewById(R.id.ll_report);
		ll_report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The report screen opens only when CommonUtils.requireLogin returns true;
				// otherwise the menu stays open.
				if (CommonUtils.requireLogin(CommoditiesInfo.this)) {
					Intent intent = new Intent(CommoditiesInfo.this, ReportActivity.class);
					intent.putExtra("commodity", commoditiesId);
					startActivity(intent);
					dialog.dismiss();
				}
			}
		});
		ll_share_dian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share menu can open before the detail has loaded or on a deleted commodity;
				// in that case this does nothing.
				if (commoditiesInfo == null || commoditiesInfo.getItem() == null) {
					return;
				}
				Intent intent = new Intent(context, ShareActivity.class);
				Bundle bundle = new Bundle();
				if (commoditiesInfo != null
						&& commoditiesInfo.getItem() != null
						&& commoditiesInfo.getItem().getPhotos() != null) {
					// The first photo's original URL becomes the share thumbnail; the shared link
					// is the share URL plus the commodity id.
					bundle.putString("thumb_url", commoditiesInfo.getItem().getPhotos().get(0).getOriginal());
				}
				bundle.putString("html", CyroTecUrl.share_commodities+ commoditiesId);
				bundle.putString("content", "来自魔淘的分享:"
								+ commoditiesInfo.getItem().getD());
				bundle.putString("title", commoditiesInfo.getItem().getT());
				intent.putExtras(bundle);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
		params.x = CommonUtils.scaleTo720(19, CommonUtils.getScreenWidth(this));
		params.y = CommonUtils.scaleTo720(80, CommonUtils.getScreenWidth(this));
		params.height = CommonUtils.scaleTo720(138,
				CommonUtils.getScreenWidth(this));
		params.alpha = 1.0f;
		win.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Single click handler for every view registered in initLayout, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home_user_head:
			Intent userIntent = new Intent(this, UserActivity.class);
			userIntent.putExtra("id", commoditiesInfo.getItem().getUser().getId());
			startActivity(userIntent);
			break;
		case R.id.ll_home:
			Intent homeIntent = new Intent(this, MainActivity.class);
			// NEW_TASK with CLEAR_TOP brings up the main screen, clearing activities above it, and
			// passes a "flag" extra of 1; this screen then finishes.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeIntent.putExtra("flag", 1);
			startActivity(homeIntent);
			finish();
			break;
		case R.id.iv_no_data_pinglun:
			if (CommonUtils.requireLogin(this)) {
				Intent intent = new Intent(this, AddCommentsActivity.class);
				intent.putExtra("commoditiesId", commoditiesId);
				intent.putExtra("url", CyroTecUrl.commodities);
				// Request code 2: a result code of 2 from the comment screen reloads the comments
				// in onActivityResult.
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.tv_loading_comments:
			// Expands the list to every comment; isClicked keeps it expanded on later reloads.
			if (commentsItemses != null && commentsAdapter != null) {
				isClicked = true;
				commentsAdapter.setComments(commentsItemses);
				commentsAdapter.notifyDataSetChanged();
				tv_loading_comments.setVisibility(View.GONE);
			}

			break;
		case R.id.ll_source:
			MobclickAgent.onEvent(context, "click_purchase_link");
			if (commoditiesInfo != null && commoditiesInfo.getItem() != null
					&& !StringUtils.isEmpty(commoditiesInfo.getItem().getUrl())) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", commoditiesInfo.getItem().getUrl());
				startActivity(intent);
			}
			break;
		case R.id.ll_zans:
			zans();
			break;
		case R.id.ll_favorites:
				// The network check comes before the login check, so an offline user gets only the
				// toast.
				if (CommonUtils.isNetworkAvailable(context)) {
					if (CommonUtils.requireLogin(context)) {
						showFavorites();
					}
				}else {
					CommonUtils.showToast(context, "当前网络不给力呀");
				}
			break;
		case R.id.iv_add_comments:
			if (CommonUtils.requireLogin(this)) {
				Intent intent = new Intent(this, AddCommentsActivity.class);
				intent.putExtra("commoditiesId", commoditiesId);
				intent.putExtra("url", CyroTecUrl.commodities);
				startActivityForResult(intent, 2);
			}
			break;
		// Sets the same result as the back key in onKeyDown, but this path finishes whether or not
		// a result was set.
		case R.id.back:
			if (isRefresh) {
				Intent intent = getIntent();
				intent.putExtra("isRefresh",isRefresh);
				setResult(20,intent);
			}
			finish();
			break;
		case R.id.tv_right_image:
			showShare();
			break;
		case R.id.image_no_data:
			if (!CommonUtils.isNetworkAvailable(context)) {
				ll_error.setVisibility(View.VISIBLE);
				ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
			}else {
				ll_dialog.setVisibility(View.VISIBLE);
				// Retry from the error image uses flag 0, so a successful response rebuilds the
				// page through DATA.
				initCommodityDetail(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request code 1 comes from the 403 handling in the handler, and result 10 reloads the like
	 * and collected flags. Request code 2 comes from the add-comment screen, and result 2 reloads
	 * the comments.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 10) {
			initCommodityDetail(1);
		}
		if (requestCode == 2 && resultCode == 2) {
			initComments(1);
		}
	}

	/**
	 * Only the first back key event is intercepted, and only when isRefresh is set; otherwise the
	 * default back handling runs with no result set here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (isRefresh) {
				Intent intent = getIntent();
				intent.putExtra("isRefresh", isRefresh);
				setResult(20, intent);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles the like. With isZans true it posts to the cancel endpoint and expects CANCEL_ZANS;
	 * otherwise it posts to the like endpoint and expects ZANS. The access token travels as a body
	 * parameter, and nothing is sent unless CommonUtils.requireLogin returns true.
	 */
	private void zans() {
		if (CommonUtils.requireLogin(this)) {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter(CyroTecUrl.accessToken,
					SharedPreferencesUtil.readToken(this));
			if (isZans) {
				postHttp(CANCEL_ZANS, CyroTecUrl.commodities + commoditiesId
						+ CyroTecUrl.commoditiesCancelZans, requestParams);
			} else {
				postHttp(ZANS, CyroTecUrl.commodities + commoditiesId
						+ CyroTecUrl.commoditiesZans, requestParams);
			}
		}

	}

	/**
	 * GET helper for detail, comment and folder-list requests. A non-empty body is posted to the
	 * handler with type as its what code; a null or empty body hides the loading view and shows a
	 * load-failed toast without reaching the handler.
	 */
	private void initHttp(final int type, String url, HttpRequest.HttpMethod method) {
		CyroTecHttpUtils.getCyroTecHttpUtils().send(method, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Message message = new Message();
							message.what = type;
							if (responseInfo.result == null
									|| responseInfo.result.length() <= 0) {
								ll_dialog.setVisibility(View.GONE);
								CommonUtils.showLoadFailedToast(context);
								return;
							}
							message.obj = responseInfo.result;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							ll_dialog.setVisibility(View.GONE);
							CommonUtils.showLoadFailedToast(context);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed folder-list load never brings up the full-page error view.
						if (type != USER_FAVORITES) {
							handler.sendEmptyMessage(ERROR);
						}
					}
				});
	}

	/**
	 * Shows the comments left after CommonUtils.removeInvalidComments; when none remain, the
	 * empty-comment layout is shown. Until isClicked is set, more than five comments are cut to
	 * the first five and the load-more view appears: eight comments show five, and tapping
	 * load-more shows all eight. The adapter is created once with this handler and reused through
	 * setComments afterwards.
	 */
	private void initCommentsAdapter() {

		commentsItemses = CommonUtils.removeInvalidComments(commentsBean
				.getItems());
		if (CommonUtils.isNotEmpty(commentsItemses)) {
			ll_pinglun.setVisibility(View.VISIBLE);
			ll_pinglun_no.setVisibility(View.GONE);
			if (!isClicked) {
				if (commentsItemses.size() > 5) {
					tv_loading_comments.setVisibility(View.VISIBLE);
					List<CommentsItems> shownComments = new ArrayList<CommentsItems>();
					for (int i = 0; i < 5; i++) {
						shownComments.add(commentsItemses.get(i));
					}
					if (commentsAdapter == null) {
						commentsAdapter = new CommentsAdapter(this,
								shownComments, commoditiesId, CyroTecUrl.commodities,
								handler);
						lv_commentList.setAdapter(commentsAdapter);
					} else {
						commentsAdapter.setComments(shownComments);
						commentsAdapter.notifyDataSetChanged();
					}

				} else {
					tv_loading_comments.setVisibility(View.GONE);
					if (commentsAdapter == null) {
						commentsAdapter = new CommentsAdapter(this,
								commentsItemses, commoditiesId, CyroTecUrl.commodities,
								handler);
						lv_commentList.setAdapter(commentsAdapter);
					} else {
						commentsAdapter.setComments(commentsItemses);
						commentsAdapter.notifyDataSetChanged();
					}

				}
			} else {
				tv_loading_comments.setVisibility(View.GONE);
				if (commentsAdapter == null) {
					commentsAdapter = new CommentsAdapter(this,
							commentsItemses, commoditiesId, CyroTecUrl.commodities,
							handler);
					lv_commentList.setAdapter(commentsAdapter);
				} else {
					commentsAdapter.setComments(commentsItemses);
					commentsAdapter.notifyDataSetChanged();
				}

			}
		} else {
			ll_pinglun.setVisibility(View.GONE);
			ll_pinglun_no.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds the recommendation URL from the commodity id and page index, adding the token only
	 * when a user id is stored.
	 */
	private void initJsonData(int pageIndex, int flag) {
		if (StringUtils.isEmpty(SharedPreferencesUtil.readUserId(context))) {
			getJsonData(CyroTecUrl.commodities+commoditiesId+CyroTecUrl.commoditiesRecommends+pageIndex, flag);
		}else {
			getJsonData(CyroTecUrl.commodities+commoditiesId+CyroTecUrl.commoditiesRecommends+pageIndex+CyroTecUrl.getHttpAccessToken+SharedPreferencesUtil.readToken(context), flag);
		}
	}

	/**
	 * GET helper for recommendation pages. flag picks PULLUPTOREFRES or REFRESH, and COMMODITIES
	 * for anything else; a null body is sent as ERROR, which shows the full-page error view. A
	 * failed request is only logged, so the handler gets no message.
	 */
	private void getJsonData(String url, final int flag) {
		CyroTecHttpUtils.getCyroTecHttpUtils().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Message msg = new Message();
						if (result != null) {
							if (flag==PULLUPTOREFRES) {
								msg.what = PULLUPTOREFRES;
								msg.obj = result;
							}else if (flag==REFRESH) {
								msg.what = REFRESH;
								msg.obj = result;
							}else {
								msg.what = COMMODITIES;
								msg.obj = result;
							}
						} else {
							msg.what = ERROR;
						}
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("tag", msg);
					}
				});
	}

	/**
	 * Dialog for naming a new folder. tv_ok, tv_cancel and et_name are fields shared with the
	 * favorites dialog, so they point at whichever dialog was built last.
	 */
	private void showNewFolder() {
		newFavorites = new Dialog(this, R.style.dialog);
		newFavorites.setContentView(R.layout.dialog_newfolder);
		tv_ok = (TextView) newFavorites.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After trimming, names of one character or fewer are rejected with a toast; the
				// dialog closes in both cases.
				if (et_name.getText().toString().trim() == null
						|| et_name.getText().toString().trim().length() <= 1) {
					CommonUtils.showToast(CommoditiesInfo.this, "请输入文件夹名字");
				} else {
					favoritesNew();
				}
				newFavorites.dismiss();
			}
		});
		et_name = (EditText) newFavorites.findViewById(R.id.et_name);
		tv_cancel = (TextView) newFavorites.findViewById(R.id.tv_cancel);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newFavorites.dismiss();
			}
		});
		newFavorites.show();
	}

	/**
	 * Sends the folder-list request first, then builds and shows the dialog, so the list stays
	 * empty until USER_FAVORITES arrives. The dialog sits at the bottom, full width and half the
	 * screen height.
	 */
	private void showFavorites() {
		initHttp(USER_FAVORITES,
				CyroTecUrl.userInfo
						+ SharedPreferencesUtil.readUserId(this)
						+ CyroTecUrl.userFavorites, HttpRequest.HttpMethod.GET);
		favoritesDialog = new Dialog(this, R.style.dialog);
		favoritesDialog.setContentView(R.layout.dialog_show_favorites);
		tv_cancel = (TextView) favoritesDialog.findViewById(R.id.tv_cancel);
		lv_favorites = (ListView) favoritesDialog.findViewById(R.id.lv_favorites);
		lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Row 0 is the new-folder row, so row n maps to folder n - 1: tapping row 2 adds
				// the commodity to the second folder.
				if (position != 0) {
					ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
					iv_selected.setVisibility(View.VISIBLE);
					addFavoritesCommodities(
							userFavorites.getItems().get(position - 1).getId(),
							commoditiesId);
					handler.sendEmptyMessageDelayed(DIALOG_DISMISS, 300);
				} else {
					showNewFolder();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favoritesDialog.dismiss();
			}
		});
		Window window = favoritesDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = CommonUtils.getScreenWidth(this);
		params.height = CommonUtils.getScreenHeight(this) / 2;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.mystyle);
		favoritesDialog.show();
	}
	/**
	 * Creates a folder named from et_name for the stored user id; the result comes back as
	 * ADD_FAVORITES.
	 */
	private void favoritesNew() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("t", et_name.getText()
				.toString().trim());
		requestParams.addBodyParameter("uid",
				SharedPreferencesUtil.readUserId(this));
		postHttp(ADD_FAVORITES, CyroTecUrl.favorites
				+ CyroTecUrl.favoritesNew, requestParams);
	}
	/**
	 * Posts to the folder URL built from the folder id and commodity id, with the token as a body
	 * parameter; the result comes back as ADD_FAVORITES_FAVORITES.
	 */
	private void addFavoritesCommodities(String id, String commoditiesId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter(CyroTecUrl.accessToken,
				SharedPreferencesUtil.readToken(this));
		postHttp(ADD_FAVORITES_FAVORITES, CyroTecUrl.favorites + id
				+ CyroTecUrl.deleteFavoritesCommodities + commoditiesId,
				params);
	}
	/**
	 * POST helper for like, unlike and folder calls. Every successful response, even one with a
	 * null body, is posted with type as its what code; a failure only shows a toast and never
	 * reaches the handler.
	 */
	private void postHttp(final int type, String url, RequestParams params) {
		CyroTecHttpUtils.getCyroTecHttpUtils().send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Message message = new Message();
						message.what = type;
						message.obj = result;
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.showToast(context, "操作失败");
					}
				});
	}

	/**
	 * One-time guide overlay. The first-run flag is cleared before the overlay is added, so it
	 * appears at most once even when the parent is not a FrameLayout. The overlay covers
	 * ll_parent's FrameLayout parent with an animated image on a translucent black background and
	 * removes itself when tapped.
	 */
	private void addMengBanImage() {
		if (!SharedPreferencesUtil.readIsFirstComDetail(context)) {
			return;
		}else {
			SharedPreferencesUtil.writeIsFirstComDetail(false, context);
			ViewParent parent = ll_parent.getParent();
			if (parent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) parent;
				final GifView gifView = new GifView(context);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				gifView.setLayoutParams(layoutParams);
				gifView.setBackgroundColor(0xB3000000);
				gifView.setMovieResource(R.raw.mengban_commodity_detail);
				gifView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						frameLayout.removeView(gifView);
					}
				});
				frameLayout.addView(gifView);
			}
		}
	}
}
