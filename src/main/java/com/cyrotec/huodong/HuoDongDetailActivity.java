/*
 * Shows one activity's detail page. init fetches the detail JSON for the intent's huodongId, and
 * the handler parses it, renders its HTML body in the WebView and, when the item allows extras,
 * fetches and lists its comments. Every network reply arrives as a message to the single handler,
 * keyed by the msg* codes, so request methods and UI updates meet only there; the detail,
 * comments, status and favorited fields carry state between them. The WebView is sized to its
 * content by a JavaScript bridge named App that calls resize, once when the page finishes and
 * again three seconds later.
 */
package com.cyrotec.huodong;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.activity.ShareActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.bean.CommentsBean;
import com.cyrotec.bean.CommentsItems;
import com.cyrotec.bean.HuoDongDetailBean;
import com.cyrotec.bean.Status;
import com.cyrotec.choiceness.AddCommentsActivity;
import com.cyrotec.choiceness.CommentsAdapter;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.home.GongLueDetailActivity;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.MyScrollView;
import com.cyrotec.view.NoNetView;
import com.cyrotec.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class HuoDongDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private WebView webView;// 来显示h5内容
	private HuoDongDetailBean detail;
	private NoNetView errorView;
	private String huodongId;
	private Gson gson;
	private Status status;
	private GeneralReturn titleBar;
	private MyScrollView scrollView;
	private NoScrollListView commentList;
	private ImageView addCommentsIcon;
	private ImageView noCommentsIcon;
	private ImageView shareIcon;
	private Dialog loadingDialog;
	private FrameLayout commentsContainer;
	private LinearLayout loadingCommentsView;
	private LinearLayout addCommentsLayout;
	private LinearLayout commentsLayout;
	private LinearLayout noCommentsLayout;
	private LinearLayout favoritesLayout;
	private LinearLayout shareLayout;
	private ImageView favoritesIcon;
	private CommentsBean comments;
	private CommentsAdapter commentsAdapter;
	
	/**
	 * Same key is passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause so the
	 * two calls pair up.
	 */
	private String pageName = "HuoDongDetailActivity";

	/**
	 * Message codes handed to RequestHelper and matched by the handler's switch; they must stay
	 * distinct from each other and from AppConstants.CODE_NOT_FOUND, which the same switch
	 * matches.
	 */
	private final int msgNetError = 0;
	private final int msgDetailLoaded = 1;
	private final int msgCommentsLoaded = 2;
	private final int msgCommentsRefreshed = 3;
	private final int msgFavoriteAdded = 4;
	private final int msgFavoriteRemoved = 5;
	private final int msgDetailZaned = 6;

	/**
	 * Decides whether toggleFavorite sends the cancel or the add request; it is changed only by a
	 * successful reply or by a detail load reporting isZaned.
	 */
	private boolean favorited = false;
	/**
	 * Set after any successful add or remove; on leaving, it makes the activity return result code
	 * 20 carrying the last Status result.
	 */
	private boolean zanChanged;
	/**
	 * Full list left after removeInvalidComments in the last showComments call; the expand click
	 * hands all of it to the adapter.
	 */
	private List<CommentsItems> commentItems;
	/**
	 * Once true, later refreshes in showComments show every comment instead of only the first
	 * five.
	 */
	private boolean commentsExpanded;
	private int screenWidth;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);// 统计页面
		MobclickAgent.onResume(context);
	}
 
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(context);
	}

	/**
	 * init reads titleBar, errorView and the other views bound here, so these must be found before
	 * init runs.
	 */
	@Override
	public void initLayout() {
		context = this;
		setContentView(R.layout.activity_huodong_detail);

		webView = (WebView) findViewById(R.id.webView);
		titleBar = (GeneralReturn) findViewById(R.id.generalreturn);
		scrollView = (MyScrollView) findViewById(R.id.scrollview);
		commentsContainer = (FrameLayout) findViewById(R.id.fl_comments);
		loadingCommentsView = (LinearLayout) findViewById(R.id.tv_loading_comments);
		addCommentsLayout = (LinearLayout) findViewById(R.id.ll_add_comments);
		commentList = (NoScrollListView) findViewById(R.id.lv_commentList);
		commentsLayout = (LinearLayout) findViewById(R.id.ll_pinglun);
		noCommentsLayout = (LinearLayout) findViewById(R.id.ll_pinglun_no);
		noCommentsIcon = (ImageView) findViewById(R.id.iv_no_data_pinglun);
		commentList = (NoScrollListView) findViewById(R.id.lv_commentList);
		favoritesLayout = (LinearLayout) findViewById(R.id.ll_favorites);
		shareLayout = (LinearLayout) findViewById(R.id.ll_share);
		favoritesIcon = (ImageView) findViewById(R.id.iv_favorites);
		addCommentsIcon = (ImageView) findViewById(R.id.iv_add_comments);
		shareIcon = (ImageView) findViewById(R.id.iv_share);

		errorView = (NoNetView) findViewById(R.id.ll_error);
		errorView.getImage_no_data().setOnClickListener(this);
		titleBar.getBack().setOnClickListener(this);
		titleBar.setOnClickListener(this);
		noCommentsIcon.setOnClickListener(this);
		loadingCommentsView.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		addCommentsLayout.setOnClickListener(this);
		favoritesLayout.setOnClickListener(this);
		titleBar.getBack().setOnClickListener(this);

		// 开启javascript支持
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new HuoDongWebViewClient());
		// Exposes this activity to the page as App, so the injected script's App.resize call
		// reaches the @JavascriptInterface resize method below.
		webView.addJavascriptInterface(this, "App");

		scrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	public void init() {
		super.init();
		gson = new Gson();
		screenWidth = CommonUtils.getScreenWidth(this);
		loadingDialog = CommonUtils.createLoadingDialog(context);
		// Every detail, comment, favorite and share URL below is built from this id.
		huodongId = getIntent().getStringExtra("huodongId");
		titleBar.getTv_title().setText("详情");
		// 判断是否有网并获取网络数据
		if (!CommonUtils.isNetworkAvailable(context)) {
			errorView.setVisibility(View.VISIBLE);
			errorView.getImage_no_data().setImageResource(R.drawable.no_net);
			return;
		} else {
			// The dialog stays up until the handler ends the load chain: an error, a missing item,
			// comments loaded, or a detail without show_ext.
			loadingDialog.show();
			loadDetail(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled the same way as the title back button; the repeat-count check makes a held key
		// finish only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// 监听返回键
			if (zanChanged) {
				Intent i = new Intent();
				i.putExtra("zan", status.getResult());
				setResult(20, i);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (zanChanged) {
				Intent i = new Intent();
				i.putExtra("zan", status.getResult());
				setResult(20, i);
			}
			finish();
			break;
		// Tapping the title bar scrolls the page back to the top.
		case R.id.generalreturn:
			scrollView.smoothScrollTo(0, 0);
			break;
		case R.id.image_no_data:
			// 判断是否有网并获取网络数据
			if (!CommonUtils.isNetworkAvailable(context)) {
				errorView.setVisibility(View.VISIBLE);
				errorView.getImage_no_data().setImageResource(R.drawable.no_net);
			} else {
				loadingDialog.show();
				loadDetail(0);
			}
			break;
		// The show-more view reveals the whole filtered list, and commentsExpanded keeps it
		// expanded across later comment refreshes.
		case R.id.tv_loading_comments:
			if (commentItems != null && commentsAdapter != null) {
				commentsExpanded = true;
				commentsAdapter.setComments(commentItems);
				commentsAdapter.notifyDataSetChanged();
				loadingCommentsView.setVisibility(View.GONE);
			}
			break;
		// This case and ll_add_comments open AddCommentsActivity with request code 2 only when
		// requireLogin returns true; a result of 2 makes onActivityResult refresh the comments.
		case R.id.iv_no_data_pinglun:
			if (CommonUtils.requireLogin(this)) {
				Intent i = new Intent(this, AddCommentsActivity.class);
				i.putExtra("commoditiesId", huodongId);
				i.putExtra("url", ApiUrls.activitiesUrl);
				startActivityForResult(i, 2);
			}
			break;
		// Sharing needs a loaded detail with an item; thumb_url is added only when the original
		// cover is non-null, and it is taken from the cover thumb.
		case R.id.ll_share:
			if (detail != null && detail.getItem() != null) {
				Intent shareIntent = new Intent(context, ShareActivity.class);
				Bundle bundle = new Bundle();
				if (detail != null && detail.getItem() != null
						&& detail.getItem().getCover_original() != null) {
					bundle.putString("thumb_url", detail.getItem()
							.getCover_thumb());
				}
				
				// An empty stored user id means no login, so the shared link is the plain page;
				// otherwise the user query and id are appended.
				if (SharedPrefs.getUserId(context).equals("")){
					bundle.putString("html", ApiUrls.activitiesWebUrl + huodongId);
				}else{
					bundle.putString("html", ApiUrls.activitiesWebUrl + huodongId + ApiUrls.userQueryPath + SharedPrefs.getUserId(context));
				}
				bundle.putString("content", "来自乐享App - 电影动漫周边剁手神器");
				bundle.putString("title", detail.getItem().getT());

				shareIntent.putExtras(bundle);
				startActivity(shareIntent);
			}
			break;
		case R.id.ll_favorites:
			toggleFavorite();
			break;
		case R.id.ll_add_comments:
			if (CommonUtils.requireLogin(this)) {
				Intent i = new Intent(this, AddCommentsActivity.class);
				i.putExtra("commoditiesId", huodongId);
				i.putExtra("url", ApiUrls.activitiesUrl);
				startActivityForResult(i, 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts to the cancel path or the add path depending on favorited, with the token in the body.
	 * favorited itself is flipped only in the handler after an HTTP_OK reply, so taps made before
	 * that reply repeat the same request.
	 */
	private void toggleFavorite() {
		if (CommonUtils.requireLogin(this)) {
			if (favorited) {
				String url = ApiUrls.activitiesUrl + huodongId
						+ ApiUrls.zansCancelPrefix;
				RequestParams params = new RequestParams(url);
				params.addBodyParameter(ApiUrls.accessTokenParam,
						SharedPrefs.getToken(this));
				RequestHelper.postRequest(handler, params, msgFavoriteRemoved,
						2);
			} else {
				String url = ApiUrls.activitiesUrl + huodongId
						+ ApiUrls.zansPath;
				RequestParams params = new RequestParams(url);
				params.addBodyParameter(ApiUrls.accessTokenParam,
						SharedPrefs.getToken(this));
				RequestHelper.postRequest(handler, params, msgFavoriteAdded, 2);
			}
		}
	}

	/**
	 * refresh 1 replies with msgCommentsRefreshed, which leaves the loading dialog alone; any
	 * other value replies with msgCommentsLoaded, which ends the first load and dismisses the
	 * dialog. The access token is appended only when a user id is stored.
	 */
	private void loadComments(int refresh) {
		if (!StringUtils.isEmpty(SharedPrefs.getUserId(this))) {
			if (refresh == 1) {
				String url = ApiUrls.activitiesUrl + huodongId
						+ ApiUrls.commentsPath + "0"
						+ ApiUrls.accessTokenQuery + SharedPrefs.getToken(this);
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params,
						msgCommentsRefreshed, 3);
			} else {
				String url = ApiUrls.activitiesUrl + huodongId
						+ ApiUrls.commentsPath + "0"
						+ ApiUrls.accessTokenQuery + SharedPrefs.getToken(this);
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params, msgCommentsLoaded, 1);
			}
		} else {
			if (refresh == 1) {
				String url = ApiUrls.activitiesUrl + huodongId
						+ ApiUrls.commentsPath + "0";
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params,
						msgCommentsRefreshed, 3);
			} else {
				String url = ApiUrls.activitiesUrl + huodongId
						+ ApiUrls.commentsPath + "0";
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params, msgCommentsLoaded, 1);
			}
		}
	}

	/**
	 * refresh 1 is used after signing in and replies with msgDetailZaned, which only updates the
	 * like icon. Without a stored user id, the refresh argument is ignored and a full
	 * msgDetailLoaded fetch is made without a token.
	 */
	private void loadDetail(int refresh) {
		if (!StringUtils.isEmpty(SharedPrefs.getUserId(this))) {
			if (refresh == 1) {
				String url = ApiUrls.activitiesUrl + huodongId
						+ ApiUrls.accessTokenQuery + SharedPrefs.getToken(this);
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params, msgDetailZaned, 3);
			} else {
				String url = ApiUrls.activitiesUrl + huodongId
						+ ApiUrls.accessTokenQuery + SharedPrefs.getToken(this);
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params, msgDetailLoaded, 1);
			}
		} else {
			String url = ApiUrls.activitiesUrl + huodongId;
			RequestParams params = new RequestParams(url);
			RequestHelper.getRequest(handler, params, msgDetailLoaded, 1);
		}

	}



	/**
	 * Builds the list from the filtered items. While collapsed and above five items, only the
	 * first five are shown, plus the show-more view: for example, 8 valid comments put items 0 to
	 * 4 in the adapter, and tapping shows all 8. The adapter is created once and then reused
	 * through setComments.
	 */
	private void showComments() {
		commentItems = CommonUtils.removeInvalidComments(comments.getItems());
		if (CommonUtils.isNotEmpty(commentItems)) {
			commentsLayout.setVisibility(View.VISIBLE);
			noCommentsLayout.setVisibility(View.GONE);
			if (!commentsExpanded) {
				if (commentItems.size() > 5) {
					loadingCommentsView.setVisibility(View.VISIBLE);
					List<CommentsItems> itemList = new ArrayList<CommentsItems>();
					for (int i = 0; i < 5; i++) {
						itemList.add(commentItems.get(i));
					}

					if (commentsAdapter == null) {
						commentsAdapter = new CommentsAdapter(this, itemList,
								huodongId, ApiUrls.activitiesUrl,
								handler);
						commentList.setAdapter(commentsAdapter);
					} else {
						commentsAdapter.setComments(itemList);
						commentsAdapter.notifyDataSetChanged();
					}
				} else {
					loadingCommentsView.setVisibility(View.GONE);
					if (commentsAdapter == null) {
						commentsAdapter = new CommentsAdapter(this,
								commentItems, huodongId,
								ApiUrls.activitiesUrl,
								handler);
						commentList.setAdapter(commentsAdapter);
					} else {
						commentsAdapter.setComments(commentItems);
						commentsAdapter.notifyDataSetChanged();
					}
				}
			} else {
				loadingCommentsView.setVisibility(View.GONE);
				if (commentsAdapter == null) {
					commentsAdapter = new CommentsAdapter(this,
							commentItems, huodongId,
							ApiUrls.activitiesUrl,
							handler);
					commentList.setAdapter(commentsAdapter);
				} else {
					commentsAdapter.setComments(commentItems);
					commentsAdapter.notifyDataSetChanged();
				}
			}

		} else {
			// An empty filtered list hides the list and shows the no-comments layout, whose icon
			// also opens comment writing.
			commentsLayout.setVisibility(View.GONE);
			noCommentsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the sign-in screen opened after a 403 reply; result 10 re-fetches the
		// detail with the new token so the like state is synced.
		if (requestCode == 1 && resultCode == 10) {
			loadDetail(1);
		}
		if (requestCode == 2 && resultCode == 2) {
			loadComments(1);
		}
	}

	/**
	 * Created on the main thread, so every branch may touch views directly; msg.obj carries the
	 * response body as a string.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			switch (msg.what) {
			case msgNetError:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				errorView.setVisibility(View.VISIBLE);
				errorView.getImage_no_data().setImageResource(R.drawable.no_net);
				break;
			// A null item shows the deleted-content image. Otherwise show_ext decides between
			// fetching comments, which later dismisses the dialog, and hiding the comment area and
			// disabling adding comments.
			case msgDetailLoaded:
				try {
					gson = new Gson();
					detail = gson.fromJson(data,
							HuoDongDetailBean.class);
					if (detail.getItem() != null) {
						errorView.setVisibility(View.GONE);
						if (detail.getItem().isShow_ext()) {
							loadComments(0);
						} else {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							commentsContainer.setVisibility(View.GONE);
							addCommentsLayout.setClickable(false);
							addCommentsIcon
									.setImageResource(R.drawable.commend_false);
						}
						// The item's HTML fragment is wrapped between htmlPageHeader and
						// htmlBodyClose and loaded with an empty base URL.
						webView.loadDataWithBaseURL("", ApiUrls.htmlPageHeader + detail.getItem().getC() + ApiUrls.htmlBodyClose, "text/html", "UTF-8", null);
						// This only ever sets the liked state to true; a not-liked reply leaves
						// the icon at its default.
						if (detail.getItem().isZaned()) {
							favoritesIcon
									.setImageResource(R.drawable.test_collected);
							favorited = true;
						}
					} else {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						errorView.setVisibility(View.VISIBLE);
						errorView.getImage_no_data().setImageResource(
								R.drawable.no_delete_zixun);
					}
				} catch (Exception e) {
					// A parse failure only logs and dismisses the dialog; the error view keeps its
					// previous visibility.
					e.printStackTrace();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				break;
			case msgCommentsLoaded:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				try {
					errorView.setVisibility(View.GONE);
					comments = gson.fromJson(data, CommentsBean.class);
					showComments();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case msgCommentsRefreshed:
				try {
					comments = gson.fromJson(data, CommentsBean.class);
					showComments();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case msgFavoriteAdded:
				try {
					status = gson.fromJson(data, Status.class);
					if (status != null) {
						if (status.getStatus() == AppConstants.HTTP_OK) {
							zanChanged = true;
							favorited = true;
							favoritesIcon
									.setImageResource(R.drawable.test_collected);
							favoritesIcon
									.startAnimation(AnimationUtils
											.loadAnimation(
													HuoDongDetailActivity.this,
													R.anim.favorites_anim));
						} else if (status.getStatus() == 403) {
							SharedPrefs.setUserId("", context);
							SharedPrefs.setToken("", context);
							Intent loginIntent = new Intent(context,
									SigninActivity.class);
							HuoDongDetailActivity.this.startActivityForResult(loginIntent,
									1);
						} else {
							CommonUtils
									.showToast(context, "活动点赞失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case msgFavoriteRemoved:
				try {
					status = gson.fromJson(data, Status.class);
					if (status != null) {
						if (status.getStatus() == AppConstants.HTTP_OK) {
							zanChanged = true;
							favorited = false;
							favoritesIcon
									.setImageResource(R.drawable.test_uncollected);
							favoritesIcon
									.startAnimation(AnimationUtils
											.loadAnimation(
													HuoDongDetailActivity.this,
													R.anim.favorites_anim));
						} else if (status.getStatus() == 403) {
							SharedPrefs.setUserId("", context);
							SharedPrefs.setToken("", context);
							Intent loginIntent = new Intent(context,
									SigninActivity.class);
							HuoDongDetailActivity.this.startActivityForResult(loginIntent,
									1);
						} else {
							CommonUtils.showToast(context,
									"活动取消点赞失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reply to loadDetail(1): only the like icon and flag are updated, and the page is not
			// reloaded.
			case msgDetailZaned:
				try {
					detail = gson.fromJson(data,
							HuoDongDetailBean.class);
					if (detail.getItem().isZaned()) {
						favoritesIcon
								.setImageResource(R.drawable.test_collected);
						favorited = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Dismisses any open dialog and shows a generic failure toast.
			case AppConstants.CODE_NOT_FOUND:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				CommonUtils.showToast(context, "操作失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps every link inside the app, routing each URL either to a native screen or to the in-app
	 * browser.
	 */
	class HuoDongWebViewClient extends WebViewClient {
		
		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			// Form data is always resent instead of cancelling the resubmission.
			resend.sendToTarget(); // 不重新发送，执行resend
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Routes by URL. The site home page restarts MainActivity with clear-top and finishes
			// this screen. The commodity, topic and activity prefixes open native screens using
			// the last path segment cut at '#': for example, a last segment of 123#c gives id 123.
			// Anything else opens WebViewActivity with flag 1.
			if(!StringUtils.isEmpty(url)){
				if(url.equals("http://m.shop.example/index.html")){
					Intent mainIntent = new Intent(HuoDongDetailActivity.this.context, MainActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					HuoDongDetailActivity.this.startActivity(mainIntent);
					HuoDongDetailActivity.this.finish();
				}else if (url.startsWith("http://m.shop.example/commodities")) {
					Intent shangpinIntent = new Intent(getApplicationContext(), CommoditiesInfoActivity.class);
					String lastSeg = CommonUtils.getLastPathSegment(url);
					String commoditiesId = lastSeg.contains("#") ? lastSeg.split("#")[0]: lastSeg;
					shangpinIntent.putExtra("commoditiesId", commoditiesId);
					HuoDongDetailActivity.this.startActivity(shangpinIntent);
				}else if(url.startsWith("http://m.shop.example/topics")){
					Intent gonglueIntent = new Intent(getApplicationContext(), GongLueDetailActivity.class);
					String lastSeg = CommonUtils.getLastPathSegment(url);
					String gongLueId = lastSeg.contains("#") ? lastSeg.split("#")[0]: lastSeg;
					gonglueIntent.putExtra("gongLueId", gongLueId);
					HuoDongDetailActivity.this.startActivity(gonglueIntent);
				}else if(url.startsWith("http://m.shop.example/activities")){
					Intent intent = new Intent(getApplicationContext(), HuoDongDetailActivity.class);
					String lastSeg = CommonUtils.getLastPathSegment(url);
					String id = lastSeg.contains("#") ? lastSeg.split("#")[0]: lastSeg;
					intent.putExtra("huodongId", id);
					HuoDongDetailActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("flag", 1);
					HuoDongDetailActivity.this.startActivity(intent);
				}
			}
			
			// Returning true for every URL means the WebView never navigates away from the loaded
			// detail HTML itself.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// A second measurement is taken three seconds later, because the rendered height can
			// still change after the page-finished callback.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
						resizeHandler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			
			// Asks the page to report the height of content-area plus the body's top and bottom
			// margins to App.resize.
			webView.loadUrl("javascript:App.resize(document.getElementById('content-area').offsetHeight + parseInt(window.getComputedStyle(document.getElementsByTagName('body')[0]).getPropertyValue('margin-top')) + parseInt(window.getComputedStyle(document.getElementsByTagName('body')[0]).getPropertyValue('margin-bottom')))");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	/**
	 * Posts the same measuring script from the main thread when the delayed thread in
	 * onPageFinished fires.
	 */
	Handler resizeHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			webView.loadUrl("javascript:App.resize(document.getElementById('content-area').offsetHeight + parseInt(window.getComputedStyle(document.getElementsByTagName('body')[0]).getPropertyValue('margin-top')) + parseInt(window.getComputedStyle(document.getElementsByTagName('body')[0]).getPropertyValue('margin-bottom')))");
		}
		
	};
	
	/**
	 * Bridge calls arrive off the UI thread, so the layout change is posted to it. The height is
	 * in CSS pixels and is scaled by display density: 600 at density 3.0 becomes 1800 px. The cast
	 * requires the WebView's parent to be a LinearLayout.
	 */
	@JavascriptInterface
	public void resize(final float height) {
	    runOnUiThread(new Runnable() {
	        public void run() {
		    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
		    	layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		    	layoutParams.height = (int) (height * getResources().getDisplayMetrics().density);
		        webView.setLayoutParams(layoutParams);
	        }
	    });
	}


}
