/*
 * Shows one guide's detail page, fetched by the "id" argument. The detail request's JSON comes
 * back through `handler`, which fills the WebView with the HTML body, the cover image, the
 * commodity grid and the favorite icon. When the item allows extras, the same handler chains a
 * comments request. Like/unlike posts, comment reloads and refreshes after login or after adding a
 * comment all return to `handler`, keyed by the `what` codes below. The page's JavaScript reports
 * its height through the "App" bridge so the WebView can be resized inside the scroll view. Link
 * taps inside the page are routed to native activities instead of navigating the WebView.
 */
package com.cyrotec.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.activity.ShareActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.bean.CommentsBean;
import com.cyrotec.bean.CommentsItems;
import com.cyrotec.bean.GongLueDetailBean;
import com.cyrotec.bean.Status;
import com.cyrotec.choiceness.AddCommentsActivity;
import com.cyrotec.choiceness.CommentsAdapter;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.huodong.HuoDongDetailActivity;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.search.CommodityAdapter;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.MyGridView;
import com.cyrotec.view.MyScrollView;
import com.cyrotec.view.NoNetView;
import com.cyrotec.view.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class GongLueDetailFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private String TAG_NAME = GongLueDetailFragment.class.getSimpleName();
	/**
	 * Codes passed with each request to RequestHelper and switched on in `handler`. DATA is the
	 * first detail load, COMMENTS the first comments load, and REFRESH_COMMENTS_DATA the reload
	 * after a comment is added.
	 */
	private final int DATA = 1;
	private final int COMMENTS = 2;
	private final int REFRESH_COMMENTS_DATA = 3;

	/**
	 * Results of the like and unlike posts sent by zan().
	 */
	private final int ZAN = 4;
	private final int CANCEL_ZAN = 5;

	/**
	 * Detail reload after a login that zan() started; its handler only updates the favorite icon.
	 */
	private final int REFRESH_DATA = 6;

	private WebView webView;
	private Context context;
	private CommodityAdapter adapter;
	private Gson gson;

	private String gongLueId;
	private GongLueDetailBean gongLueDetailBean;
	private CommentsBean commentsBean;
	private List<CommentsItems> commentItems;

	/**
	 * Set once the user expands the comment list; afterwards initCommentsAdapter shows every
	 * comment instead of the first five.
	 */
	private boolean isClicked;
	private int zanStatus;
	/**
	 * Starts at 0; set to 1 after a successful like and 2 after a successful unlike.
	 */
	private int isZan = 0;

	private CommentsAdapter commentsAdapter;

	private LinearLayout ll_favorites;
	private LinearLayout ll_share;
	private ImageView iv_favorites;
	private ImageView iv_add_comments;

	private FrameLayout fl_comments;
	private LinearLayout ll_add_comments;
	private NoScrollListView lv_commentList;
	private LinearLayout ll_pinglun;
	private LinearLayout ll_pinglun_no;
	private ImageView iv_no_data_pinglun;

	private MyGridView gridview;
	private ImageView iv_commodities;
	private MyScrollView scrollview;
	private LinearLayout tv_loading_comments;
	/**
	 * Decides whether zan() sends the cancel post or the like post. It is set from the detail's
	 * zaned flag and from ZAN/CANCEL_ZAN successes.
	 */
	private boolean isFavorites = false;

	private Dialog dialog;

	private NoNetView ll_error;

	private int width;

	private GeneralReturn generalreturn;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG_NAME); // 统计页面
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page started in onResume, so each resume/pause pair is counted once.
		MobclickAgent.onPageEnd(TAG_NAME);
		MobclickAgent.onPause(context);
	}

	@Override
	public View initView() {
		// Context is captured here because initData and every request helper use it, so initView
		// must run before initData.
		context = getActivity();
		return View.inflate(context, R.layout.activity_gonglue_detail, null);
	}

	@Override
	public void initData() {
		MobclickAgent.onEvent(context, "view_topic_details");
		webView = (WebView) view.findViewById(R.id.webView);
		generalreturn = (GeneralReturn) view.findViewById(R.id.generalreturn);
		iv_commodities = (ImageView) view.findViewById(R.id.iv_commodities);
		scrollview = (MyScrollView) view.findViewById(R.id.scrollview);
		fl_comments = (FrameLayout) view.findViewById(R.id.fl_comments);
		ll_error = (NoNetView) view.findViewById(R.id.ll_error);
		tv_loading_comments = (LinearLayout) view
				.findViewById(R.id.tv_loading_comments);
		ll_add_comments = (LinearLayout) view.findViewById(R.id.ll_add_comments);
		lv_commentList = (NoScrollListView) view
				.findViewById(R.id.lv_commentList);
		ll_pinglun = (LinearLayout) view.findViewById(R.id.ll_pinglun);
		ll_pinglun_no = (LinearLayout) view.findViewById(R.id.ll_pinglun_no);
		iv_no_data_pinglun = (ImageView) view
				.findViewById(R.id.iv_no_data_pinglun);
		ll_favorites = (LinearLayout) view.findViewById(R.id.ll_favorites);
		ll_share = (LinearLayout) view.findViewById(R.id.ll_share);

		iv_favorites = (ImageView) view.findViewById(R.id.iv_favorites);
		iv_add_comments = (ImageView) view.findViewById(R.id.iv_add_comments);
		gridview = (MyGridView) view.findViewById(R.id.gridview);

		generalreturn.setOnClickListener(this);
		ll_add_comments.setOnClickListener(this);
		// The title bar's back arrow, the error image and the empty-comments image all go through
		// onClick, so each needs an id case there.
		generalreturn.getBack().setOnClickListener(this);
		ll_error.getImage_no_data().setOnClickListener(this);
		iv_no_data_pinglun.setOnClickListener(this);
		tv_loading_comments.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		ll_favorites.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on because the page calls App.resize to report its own height.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webView.setWebViewClient(new GongLueWebViewClient());
		// Exposes this fragment to page scripts as "App"; only methods marked
		// @JavascriptInterface, here resize, can be called from the page.
		webView.addJavascriptInterface(this, "App");

		// The dialog is created hidden; it is shown on retry and dismissed by the handler cases
		// that end a load.
		dialog = CommonUtils.createLoadingDialog(context);

		width = CommonUtils.getScreenWidth(context);

		generalreturn.setVisibility(View.GONE);
		gson = new Gson();

		// Expects an argument bundle holding "id"; every request URL is built from this value.
		gongLueId = getArguments().getString("id");

		generalreturn.getTv_title().setText("详情");

		// Cover height comes from scaleTo720 with the design height 330 and the screen width; the
		// width is the full screen width.
		iv_commodities.setLayoutParams(new android.widget.LinearLayout.LayoutParams(width, CommonUtils.scaleTo720(330,width)));

		// With no network, no request is sent and the no-net image is shown; tapping that image
		// retries through the image_no_data case.
		if (!CommonUtils.isNetworkAvailable(context)) {
			ll_error.setVisibility(View.VISIBLE);
			ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
		} else {
			initGongLueDetail(0);
		}
	}

	/**
	 * `msg.obj` is read as the response body String, and `msg.what` is the code passed with the
	 * request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String info = (String) msg.obj;
			super.handleMessage(msg);
			switch (msg.what) {
			// Empty response: the loading dialog closes and the no-net image is shown.
			case AppConstants.CODE_EMPTY:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ll_error.setVisibility(View.VISIBLE);
				ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
				break;
			case DATA:
				try {
					gson = new Gson();
					gongLueDetailBean = gson.fromJson(info, GongLueDetailBean.class);
					if (gongLueDetailBean.getItem() != null) {
						ll_error.setVisibility(View.GONE);
						// When show_ext is false, the dialog closes here because no comments
						// request follows, and adding comments is disabled. Otherwise
						// initComments(0) runs, and the dialog stays up until COMMENTS arrives.
						if (!gongLueDetailBean.getItem().isShow_ext()) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							fl_comments.setVisibility(View.GONE);
							ll_add_comments.setClickable(false);
							iv_add_comments.setImageResource(R.drawable.commend_false);
						} else {
							initComments(0);
						}
						// The content fragment is wrapped between the shared page header and body
						// close, and loaded with an empty base URL. onPageFinished then measures
						// its height.
						webView.loadDataWithBaseURL("", ApiUrls.htmlPageHeader + gongLueDetailBean.getItem().getC()
								+ ApiUrls.htmlBodyClose, "text/html", "UTF-8", null);
						if (!StringUtils.isEmpty(gongLueDetailBean.getItem().getCover_original())) {
							ImageLoader.getInstance().displayImage(
									gongLueDetailBean.getItem().getCover_original(),
									iv_commodities,
									CommonUtils.buildRoundedImageOptions(R.drawable.test_default,0));
						}
						// The grid gets an adapter only when the commodity list is non-empty;
						// otherwise it keeps whatever it had.
						if (CommonUtils.isNotEmpty(gongLueDetailBean.getItem().getCommodities())) {
							adapter = new CommodityAdapter(getActivity(), gongLueDetailBean.getItem().getCommodities());
							gridview.setAdapter(adapter);
						}
						// Only turns the favorite on; a detail with zaned false leaves isFavorites
						// and the icon unchanged.
						if (gongLueDetailBean.getItem().isZaned()) {
							iv_favorites.setImageResource(R.drawable.test_collected);
							isFavorites = true;
						}
					}else{
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						ll_error.setVisibility(View.VISIBLE);
						ll_error.getImage_no_data().setImageResource(R.drawable.no_delete_gonglue);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				break;
			// Sent after login from zan(); only the favorite state is updated, and the WebView and
			// comments are left as they are.
			case REFRESH_DATA:
				try {
					Log.e("rag","准备替换图片");
					gongLueDetailBean = gson.fromJson(info, GongLueDetailBean.class);
					Log.e("rag",gongLueDetailBean.getItem().isZaned()+"");
					if (gongLueDetailBean.getItem().isZaned()) {
						iv_favorites.setImageResource(R.drawable.test_collected);
						Log.e("rag","准备图片完成");
						isFavorites = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case COMMENTS:
				// Closes the dialog left open by the DATA case when it chained the comments
				// request.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					ll_error.setVisibility(View.GONE);
					commentsBean = gson.fromJson(info, CommentsBean.class);
					initCommentsAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reload after a comment was added; unlike COMMENTS, there is no dialog or error view
			// to reset.
			case REFRESH_COMMENTS_DATA:
				try {
					commentsBean = gson.fromJson(info, CommentsBean.class);
					initCommentsAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ZAN:
				try {
					Status status =	gson.fromJson(info, Status.class);
					if(status!=null){
						// On success the icon flips to collected with the animation, and
						// isFavorites is set so the next tap sends the cancel post.
						if(status.getStatus()==AppConstants.HTTP_OK){
							zanStatus = status.getResult();
							isZan = 1;
							isFavorites = true;
							iv_favorites.setImageResource(R.drawable.test_collected);
							iv_favorites.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.favorites_anim));
						}else if(status.getStatus()==403){
							SharedPrefs.setUserId("",context);
							SharedPrefs.setToken("",context);
							Intent intent = new Intent(context,SigninActivity.class);
							startActivityForResult(intent, 1);
						}else{
							CommonUtils.showToast(getActivity(), "攻略点赞失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CANCEL_ZAN:
				try {
					Status status =	gson.fromJson(info, Status.class);
					if(status!=null){
						// Mirror of ZAN: success flips the icon back and clears isFavorites, so
						// the next tap sends the like post.
						if(status.getStatus()==AppConstants.HTTP_OK){
							isZan = 2;
							zanStatus = status.getResult();
							isFavorites = false;
							iv_favorites.setImageResource(R.drawable.test_uncollected);
							iv_favorites.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.favorites_anim));
						}else if(status.getStatus()==403){
							SharedPrefs.setUserId("",context);
							SharedPrefs.setToken("",context);
							Intent intent = new Intent(context,SigninActivity.class);
							startActivityForResult(intent, 1);
						}else{
							CommonUtils.showToast(getActivity(), "攻略取消赞失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Not-found result: closes the dialog and shows a failure toast.
			case AppConstants.CODE_NOT_FOUND:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				CommonUtils.showToast(context, "操作失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.generalreturn: // 点击返回按钮回顶部，不判断网络
			scrollview.smoothScrollTo(0, 0);
			break;
		case R.id.ll_favorites:
			zan();
			break;
		case R.id.ll_add_comments:
			// Opens the comment editor only when requireLogin returns true. Request code 2 makes a
			// result code of 2 reload comments in onActivityResult.
			if (CommonUtils.requireLogin(context)) {
				Intent intent = new Intent(context, AddCommentsActivity.class);
				intent.putExtra("commoditiesId", gongLueId);
				intent.putExtra("url", ApiUrls.topicsUrl);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.tv_loading_comments:
			// Expands to the full stored list and hides the "more" row. isClicked makes later
			// reloads keep the full list.
			if (commentItems != null && commentsAdapter != null) {
				isClicked = true;
				commentsAdapter.setComments(commentItems);
				commentsAdapter.notifyDataSetChanged();
				tv_loading_comments.setVisibility(View.GONE);
			}
			break;

		case R.id.iv_no_data_pinglun:
			if (CommonUtils.requireLogin(context)) {
				Intent intent = new Intent(context, AddCommentsActivity.class);
				intent.putExtra("commoditiesId", gongLueId);
				intent.putExtra("url", ApiUrls.topicsUrl);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.ll_share:
			// Sharing works only once the detail has loaded, because the title and thumbnail come
			// from it.
			if(gongLueDetailBean!=null && gongLueDetailBean.getItem()!=null){
				Intent intent = new Intent(context, ShareActivity.class);
				Bundle bundle = new Bundle();
				if (gongLueDetailBean != null
						&& gongLueDetailBean.getItem() != null
						&& gongLueDetailBean.getItem().getCover_original() != null) {
					bundle.putString("thumb_url", gongLueDetailBean.getItem().getCover_thumb());
				}
				// Logged-out users share the bare topic link; logged-in users get the user query
				// appended with their id.
				if (SharedPrefs.getUserId(context).equals("")) {
					bundle.putString("html", ApiUrls.topicsWebUrl + gongLueId);
				} else {
					bundle.putString("html", ApiUrls.topicsWebUrl + gongLueId
							+ ApiUrls.userQueryPath + SharedPrefs.getUserId(context));
				}
				bundle.putString("content", "来自乐购App - 电影动漫周边剁手神器");
				bundle.putString("title", gongLueDetailBean.getItem().getT());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		// Retry from the error image: re-checks the network, then shows the dialog and reloads
		// with flag 0 so the DATA path runs again.
		case R.id.image_no_data:

			if (!CommonUtils.isNetworkAvailable(context)) {
				ll_error.setVisibility(View.VISIBLE);
				ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
			} else {
				dialog.show();
				initGongLueDetail(0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles the favorite. requireLoginForResult uses request code 10, and onActivityResult
	 * answers a 10/10 result with a REFRESH_DATA load to sync the icon. The access token is sent
	 * in the post body, and isFavorites picks between the cancel and like endpoints.
	 */
	private void zan() {
		if (CommonUtils.requireLoginForResult(context,10)) {
			if (!CommonUtils.isNetworkAvailable(context)) {
				CommonUtils.showNetworkErrorToast(context);
			} else {
				if (isFavorites) {
					String url = ApiUrls.topicsUrl + gongLueId + ApiUrls.zansCancelPrefix;
					RequestParams params = new RequestParams(url);
					params.addBodyParameter(ApiUrls.accessTokenParam,
							SharedPrefs.getToken(context));
					RequestHelper.postRequest(handler, params, CANCEL_ZAN,2);
				} else {
					String url = ApiUrls.topicsUrl + gongLueId + ApiUrls.zansPath;
					RequestParams params = new RequestParams(url);
					params.addBodyParameter(ApiUrls.accessTokenParam,
							SharedPrefs.getToken(context));
					RequestHelper.postRequest(handler, params, ZAN,2);
				}
			}
		}
	}

	/**
	 * Flag 1 sends the reply as REFRESH_COMMENTS_DATA; any other value sends it as COMMENTS. A
	 * logged-in user, meaning a non-empty stored user id, also gets the token query. Every branch
	 * requests the comments path with "0" appended.
	 */
	private void initComments(int flag) {
		if (!StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
			if (flag == 1) {
				String url = ApiUrls.topicsUrl + gongLueId
						+ ApiUrls.commentsPath + "0"
						+ ApiUrls.accessTokenQuery
						+ SharedPrefs.getToken(context);
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params,
						REFRESH_COMMENTS_DATA, 3);
			} else {
				String url = ApiUrls.topicsUrl + gongLueId
						+ ApiUrls.commentsPath + "0"
						+ ApiUrls.accessTokenQuery
						+ SharedPrefs.getToken(context);
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params, COMMENTS, 1);
			}
		} else {
			if (flag == 1) {
				String url = ApiUrls.topicsUrl + gongLueId
						+ ApiUrls.commentsPath + "0";
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params,
						REFRESH_COMMENTS_DATA, 3);
			} else {
				String url = ApiUrls.topicsUrl + gongLueId
						+ ApiUrls.commentsPath + "0";
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params, COMMENTS, 1);
			}
		}
	}

	/**
	 * Flag 1 yields REFRESH_DATA only when a user id is stored; logged out, every call goes
	 * through DATA whatever the flag, without a token.
	 */
	private void initGongLueDetail(int flag) {
		if (!StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
			if (flag == 1) {
				String url = ApiUrls.topicsUrl + gongLueId
						+ ApiUrls.accessTokenQuery
						+ SharedPrefs.getToken(context);
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params, REFRESH_DATA,3);
			} else {
				String url = ApiUrls.topicsUrl + gongLueId
						+ ApiUrls.accessTokenQuery
						+ SharedPrefs.getToken(context);
				RequestParams params = new RequestParams(url);
				RequestHelper.getRequest(handler, params, DATA, 1);
			}
		} else {
			String url = ApiUrls.topicsUrl + gongLueId;
			RequestParams params = new RequestParams(url);
			RequestHelper.getRequest(handler, params, DATA, 1);
		}
	}

	/**
	 * Filters the parsed comments with removeInvalidComments, then fills the list. The adapter is
	 * created on first use and later only gets new data plus notifyDataSetChanged.
	 */
	private void initCommentsAdapter() {
		commentItems = CommonUtils.removeInvalidComments(commentsBean.getItems());
		if (CommonUtils.isNotEmpty(commentItems)) {
			ll_pinglun.setVisibility(View.VISIBLE);
			ll_pinglun_no.setVisibility(View.GONE);
			if (!isClicked) {
				// Until the user expands, at most five comments show. For example, with 8 valid
				// comments the adapter gets items 0 to 4 and the "more" row appears; tapping it
				// shows all 8. With exactly 5 comments, all show and the row stays hidden.
				if (commentItems.size() > 5) {
					tv_loading_comments.setVisibility(View.VISIBLE);
					List<CommentsItems> tmp = new ArrayList<CommentsItems>();
					for (int i = 0; i < 5; i++) {
						tmp.add(commentItems.get(i));
					}
					if (commentsAdapter == null) {
						commentsAdapter = new CommentsAdapter(
								context, tmp, gongLueId,
								ApiUrls.topicsUrl, handler);
						lv_commentList.setAdapter(commentsAdapter);
					} else {
						commentsAdapter.setComments(tmp);
						commentsAdapter.notifyDataSetChanged();
					}
				} else {
					tv_loading_comments.setVisibility(View.GONE);
					if (commentsAdapter == null) {
						commentsAdapter = new CommentsAdapter(
								context, commentItems, gongLueId,
								ApiUrls.topicsUrl, handler);
						lv_commentList.setAdapter(commentsAdapter);
					} else {
						commentsAdapter.setComments(commentItems);
						commentsAdapter.notifyDataSetChanged();
					}
				}
			} else {
				tv_loading_comments.setVisibility(View.GONE);
				if (commentsAdapter == null) {
					commentsAdapter = new CommentsAdapter(
							context, commentItems, gongLueId,
							ApiUrls.topicsUrl, handler);
					lv_commentList.setAdapter(commentsAdapter);
				} else {
					commentsAdapter.setComments(commentItems);
					commentsAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// No valid comments, including an empty result: the list area is hidden and the
			// add-first-comment placeholder is shown.
			ll_pinglun.setVisibility(View.GONE);
			ll_pinglun_no.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login started by zan() has finished, so the detail is reloaded with flag 1 to pick up
		// the favorite state.
		if (requestCode == 10 && resultCode == 10) {
			initGongLueDetail(1);
		}
		// A comment was posted from the editor opened with request code 2, so the comments are
		// reloaded.
		if (requestCode == 2 && resultCode == 2) {
			initComments(1);
		}
	}

	@JavascriptInterface
	public void resize(final float height) {
        if(isAdded()){
            ((Activity)context).runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("height111=======","+++++===="+ height);
                    android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) webView.getLayoutParams();
                    params.width = getResources().getDisplayMetrics().widthPixels;
                    params.height = (int) (height * getResources().getDisplayMetrics().density);
                    webView.setLayoutParams(params);
                }
            });
        }
	}

	/**
	 * Runs the same height measurement as onPageFinished; the delayed thread started there
	 * triggers it with an empty message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			webView.loadUrl("javascript:App.resize(document.getElementById('content-area').offsetHeight)");
		}
	};

	class GongLueWebViewClient extends WebViewClient{

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
			// Always resends form data without asking the user.
			resend.sendToTarget();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(!StringUtils.isEmpty(url)){
				if(url.equals("http://m.webshop.example/index.html")){
					Intent intent = new Intent(context,MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(url.startsWith("http://m.webshop.example/commodities")){
					Intent intent = new Intent(context, CommoditiesInfoActivity.class);
					String result = CommonUtils.getLastPathSegment(url);
					if(result.contains("#")){
						String[] str = result.split("#");
						intent.putExtra("commoditiesId", str[0]);
					}else{
						intent.putExtra("commoditiesId", result);
					}
					startActivity(intent);
				}else if(url.startsWith("http://m.webshop.example/topics")){
					Intent intent = new Intent(context, GongLueDetailActivity.class);
					String result = CommonUtils.getLastPathSegment(url);
					if(result.contains("#")){
						String[] str = result.split("#");
						intent.putExtra("gongLueId", str[0]);
					}else{
						intent.putExtra("gongLueId", result);
					}
					startActivity(intent);
				}else if(url.startsWith("http://m.webshop.example/activities")){
					Intent intent = new Intent(context, HuoDongDetailActivity.class);
					String result = CommonUtils.getLastPathSegment(url);
					if(result.contains("#")){
						String[] str = result.split("#");
						intent.putExtra("huodongId", str[0]);
					}else{
						intent.putExtra("huodongId", result);
					}
					startActivity(intent);
				} else{
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The page is measured at once and again after a delay, so height changes after the
			// first measure still resize the WebView.
			super.onPageFinished(view, url);
			// 3秒后再次测量网页高度
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
						mHandler.sendEmptyMessage(0);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			webView.loadUrl("javascript:App.resize(document.getElementById('content-area').offsetHeight)");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only defers to the default handling; no error view is shown for page load errors.
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

}
