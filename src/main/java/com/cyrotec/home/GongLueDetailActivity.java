/*
 * Shows one guide item: its detail JSON is fetched using the "gongLueId" intent extra, its HTML
 * body goes into a WebView, and a cover image, a grid of linked commodities and, when the item
 * allows them, its comments are shown. Every request hands messageHandler and one of the MSG_*
 * codes to RequestHelper, and handleMessage switches on those codes, so all UI updates are made
 * there. Sign-in and add-comment screens return through onActivityResult, which reloads the detail
 * or the comments. The WebView is sized from JavaScript that calls resize through the "App"
 * interface. When the favorite state changed, leaving returns zanState and zanResult with result
 * code 50.
 */
package com.cyrotec.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.GongLueDetailBean;
import com.cyrotec.bean.Status;
import com.cyrotec.choiceness.AddCommentsActivity;
import com.cyrotec.choiceness.CommentsAdapter;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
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

/**
 * A single onClick serves every view registered in initLayout and picks its action by view id.
 */
public class GongLueDetailActivity extends BaseActivity implements View.OnClickListener{


    private LinearLayout addCommentsLayout;//添加评论的布局
    private MyGridView gridView;//商品列表
    private ArrayList<Commodities> commodities;
    private CommodityAdapter commoditiesAdapter;
    private NoScrollListView commentListView;//评论列表
    private LinearLayout loadingCommentsView;//查看更多评论
    private LinearLayout commentsLayout;
    private LinearLayout noCommentsLayout;
    private CommentsBean comments;
    private CommentsAdapter commentsAdapter;
    private List<CommentsItems> commentItems;//评论项目
    /**
     * Once set by "see more", later comment refreshes in showComments keep showing the full list
     * instead of only the first five.
     */
    private boolean commentsExpanded;//是否展开了所有评论

    private Dialog progressDialog;//进度框
    private Gson gson;
    private Context context;

    private String gongLueId;//攻略id
    private GeneralReturn generalReturn;


    private NoNetView noNetView;
    private FrameLayout commentsContainer;

    private WebView webView;//攻略内容
    private int screenWidth;

    private LinearLayout favoritesLayout;// 收藏布局
    private LinearLayout shareLayout;// 分享布局

    private ImageView coverImage;//封面图
    private ImageView addCommentsIcon;
    private ImageView favoritesIcon;
    private ImageView noCommentsIcon;//无评论页面加评论

    private String pageName = "GongLueDetailActivity";//友盟页面统计名称

    /**
     * Values of Message.what that messageHandler switches on. Each request method passes one of
     * them to RequestHelper.
     */
    private final int MSG_ERROR = 0;// 无网络
    private final int MSG_DETAIL = 1;//加载攻略详情
    private final int MSG_COMMENTS = 2;// 加载评论
    private final int MSG_COMMENTS_REFRESH = 3;//刷新评论
    private final int MSG_FAVORITE_ADD = 4; //添加收藏
    private final int MSG_FAVORITE_REMOVE = 5;//取消收藏
    private final int MSG_DETAIL_REFRESH = 6;//刷新攻略信息


    /**
     * Taken from Status.getResult() on a successful add or remove and returned to the caller as
     * the "zanStatus" extra.
     */
    private int zanResult;//点赞接口返回的结果

    /**
     * Set only on an HTTP_OK favorite response. Any value above 0 makes both back paths call
     * setResult(50, ...).
     */
    private int zanState = 0;//返回时传给上一个页面的点赞状态 1：点赞 2：取消赞

    /**
     * Stays null until a detail response parses, so the share action checks it first.
     */
    private GongLueDetailBean detail;//攻略内容bean

    /**
     * Chooses the endpoint in toggleFavorite. Detail responses can only set it to true; only a
     * successful remove sets it back to false.
     */
    private boolean favorited = false;//此攻略是否收藏

    private MyScrollView scrollView;
    /**
     * Page and session timing start here and are closed by the matching calls in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName); //统计页面
        MobclickAgent.onResume(context);          //统计时长
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(context);
    }

    /**
     * Binds all views and stores the context. init reads generalReturn, coverImage and noNetView
     * from here, so this binding has to happen first.
     */
    @Override
    public void initLayout() {
        context = this;
        setContentView(R.layout.activity_gonglue_detail);
        MobclickAgent.onEvent(context, "view_topic_details");
        webView = (WebView) findViewById(R.id.webView);
        generalReturn = (GeneralReturn) findViewById(R.id.generalreturn);
        coverImage = (ImageView) findViewById(R.id.iv_commodities);
        scrollView = (MyScrollView) findViewById(R.id.scrollview);

        commentsContainer = (FrameLayout)findViewById(R.id.fl_comments);
        noNetView = (NoNetView) findViewById(R.id.ll_error);
        loadingCommentsView = (LinearLayout) findViewById(R.id.tv_loading_comments);
        addCommentsLayout = (LinearLayout) findViewById(R.id.ll_add_comments);
        commentListView = (NoScrollListView) findViewById(R.id.lv_commentList);
        commentsLayout = (LinearLayout) findViewById(R.id.ll_pinglun);
        noCommentsLayout = (LinearLayout) findViewById(R.id.ll_pinglun_no);
        noCommentsIcon = (ImageView) findViewById(R.id.iv_no_data_pinglun);
        favoritesLayout = (LinearLayout) findViewById(R.id.ll_favorites);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        favoritesIcon = (ImageView) findViewById(R.id.iv_favorites);
        addCommentsIcon = (ImageView) findViewById(R.id.iv_add_comments);

        gridView = (MyGridView) findViewById(R.id.gridview);
        generalReturn.setOnClickListener(this);
        addCommentsLayout.setOnClickListener(this);
        generalReturn.getBack().setOnClickListener(this);
        // The no-data image also acts as the retry button, handled by the R.id.image_no_data case
        // in onClick.
        noNetView.getImage_no_data().setOnClickListener(this);
        noCommentsIcon.setOnClickListener(this);
        loadingCommentsView.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        favoritesLayout.setOnClickListener(this);

        // 浏览器设置
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport combined with overview mode makes the page lay out to the WebView width,
        // with zoom disabled.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new GongLueDetailWebViewClient());
        // Exposes this activity's @JavascriptInterface method resize to page scripts as "App". The
        // javascript: URLs in resizeHandler and onPageFinished call App.resize.
        webView.addJavascriptInterface(this, "App");

    }

    /**
     * Reads the guide id, sizes the cover image from the screen width, and starts the first detail
     * load with the progress dialog shown.
     */
    @Override
    public void init() {
        super.init();
        progressDialog = CommonUtils.createLoadingDialog(context);
        screenWidth = CommonUtils.getScreenWidth(this);
        gson = new Gson();
        gongLueId = getIntent().getStringExtra("gongLueId");
        generalReturn.getTv_title().setText("详情");
        gson = new Gson();
        coverImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, CommonUtils.scaleTo720(330, screenWidth)));
        // Without a network, nothing is requested. The retry image repeats this same check later.
        if(!CommonUtils.isNetworkAvailable(context)){
            noNetView.setVisibility(View.VISIBLE);
            noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
        }else{
            progressDialog.show();
            loadDetail(0);
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.generalreturn:
                // Tapping the title bar scrolls the page back to the top.
                scrollView.smoothScrollTo(0,0);
                break;
            case R.id.ll_favorites:
                toggleFavorite();
                break;
            case R.id.ll_add_comments:
                // requireLogin gates the comment screen. Request code 2 matches onActivityResult,
                // which refreshes the comments when that screen returns result code 2.
                if(CommonUtils.requireLogin(this)){
                    intent = new Intent(this, AddCommentsActivity.class);
                    intent.putExtra("commoditiesId", gongLueId);
                    intent.putExtra("url", ApiUrls.topicsUrl);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.tv_loading_comments:
                // Both must exist because "see more" can be tapped before any comments have
                // loaded. After this, the full list is shown and the button is hidden.
                if (commentItems != null && commentsAdapter != null) {
                    commentsExpanded = true;
                    commentsAdapter.setComments(commentItems);
                    commentsAdapter.notifyDataSetChanged();
                    loadingCommentsView.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_no_data_pinglun:
                if(CommonUtils.requireLogin(this)){
                    intent = new Intent(this, AddCommentsActivity.class);
                    intent.putExtra("commoditiesId", gongLueId);
                    intent.putExtra("url", ApiUrls.topicsUrl);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.ll_share:
                // Sharing waits until a detail has been parsed. The title comes from getT() of the
                // item.
                if (detail != null && detail.getItem() != null) {
                    intent = new Intent(context, ShareActivity.class);
                    Bundle bundle = new Bundle();
                    if (detail != null && detail.getItem() != null && detail.getItem().getCover_original() != null) {
                        bundle.putString("thumb_url", detail.getItem().getCover_thumb());
                    }
                    // An empty stored user id means signed out. Then the plain guide link is
                    // shared; otherwise the user query and id are appended.
                    if (SharedPrefs.getUserId(context).equals("")) {
                        bundle.putString("html", ApiUrls.topicsWebUrl + gongLueId);
                    } else {
                        bundle.putString("html", ApiUrls.topicsWebUrl + gongLueId + ApiUrls.userQueryPath + SharedPrefs.getUserId(context));
                    }
                    bundle.putString("content", "来自示例App - 电影动漫周边剁手神器");
                    bundle.putString("title", detail.getItem().getT());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.back:
                // Same result hand-off as onKeyDown. The caller gets result code 50 only when a
                // favorite add or remove succeeded here.
                if (zanState > 0) {//返回给上一个页面结果
                    intent = getIntent();
                    intent.putExtra("isZan", zanState);
                    intent.putExtra("zanStatus", zanResult);
                    setResult(50, intent);
                }
                finish();
                break;
            case R.id.image_no_data:
                if(!CommonUtils.isNetworkAvailable(context)){
                    noNetView.setVisibility(View.VISIBLE);
                    noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                }else{
                    progressDialog.show();
                    loadDetail(0);
                }
                break;
        }
    }

    /**
     * 收藏或取消收藏攻略
     */
    private void toggleFavorite() {
        String url;
        RequestParams params;
        if (CommonUtils.requireLogin(this)) {
            if (!CommonUtils.isNetworkAvailable(context)) {
                CommonUtils.showNetworkErrorToast(context);
            } else {
                if (favorited) {// 如果已经收藏过，就取消收藏
                    url = ApiUrls.topicsUrl + gongLueId + ApiUrls.zansCancelPrefix;
                    params = new RequestParams(url);
                    params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
                    RequestHelper.postRequest(messageHandler, params, MSG_FAVORITE_REMOVE, 2);
                } else {
                    url = ApiUrls.topicsUrl + gongLueId + ApiUrls.zansPath;
                    params = new RequestParams(url);
                    params.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
                    RequestHelper.postRequest(messageHandler, params, MSG_FAVORITE_ADD, 2);
                }
            }
        }
    }

    /**
     * type 1 is used after a comment was added and routes the reply to MSG_COMMENTS_REFRESH, which
     * leaves the progress dialog and no-net view alone. Any other type goes to MSG_COMMENTS. When
     * a user id is stored, the access token is added as a query, and the URL is otherwise the same
     * in both modes.
     */
    private void loadComments(int type) {
        String url;
        RequestParams params;
        if (!StringUtils.isEmpty(SharedPrefs.getUserId(this))) {
            if (type == 1) {//刷新评论
                url = ApiUrls.topicsUrl + gongLueId + ApiUrls.commentsPath + 0 + ApiUrls.accessTokenQuery + SharedPrefs.getToken(this);
                params = new RequestParams(url);
                RequestHelper.getRequest(messageHandler, params, MSG_COMMENTS_REFRESH, 3);
            } else {
                url = ApiUrls.topicsUrl + gongLueId + ApiUrls.commentsPath + 0 + ApiUrls.accessTokenQuery + SharedPrefs.getToken(this);
                params = new RequestParams(url);
                RequestHelper.getRequest(messageHandler, params, MSG_COMMENTS, 1);
            }
        } else {
            if (type == 1) {//刷新评论
                url = ApiUrls.topicsUrl + gongLueId + ApiUrls.commentsPath + 0;
                params = new RequestParams(url);
                RequestHelper.getRequest(messageHandler, params, MSG_COMMENTS_REFRESH, 3);
            } else {
                url = ApiUrls.topicsUrl + gongLueId + ApiUrls.commentsPath + 0;
                params = new RequestParams(url);
                RequestHelper.getRequest(messageHandler, params, MSG_COMMENTS, 1);
            }
        }

    }

    /**
     * 加载攻略详情
     *
     * @param type 1：登录后刷新攻略信息
     */
    private void loadDetail(int type) {
        String url;
        RequestParams params;
        if (!StringUtils.isEmpty(SharedPrefs.getUserId(this))) {
            if (type == 1) {
                url = ApiUrls.topicsUrl + gongLueId + ApiUrls.accessTokenQuery + SharedPrefs.getToken(this);
                params = new RequestParams(url);
                RequestHelper.getRequest(messageHandler, params, MSG_DETAIL_REFRESH, 3);
            } else {
                url = ApiUrls.topicsUrl + gongLueId + ApiUrls.accessTokenQuery + SharedPrefs.getToken(this);
                params = new RequestParams(url);
                RequestHelper.getRequest(messageHandler, params, MSG_DETAIL, 1);

            }
        } else {
            url = ApiUrls.topicsUrl + gongLueId;
            params = new RequestParams(url);
            RequestHelper.getRequest(messageHandler, params, MSG_DETAIL, 1);

        }

    }

    @SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String responseString = (String) msg.obj;
            switch (msg.what) {
                case MSG_ERROR://请求错误
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A failed request replaces the content with the no-network image. Tapping
                    // that image retries the detail load.
                    noNetView.setVisibility(View.VISIBLE);
                    noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                    break;
                case MSG_DETAIL:
                    try{
                        gson = new Gson();
                        // If parsing yields null, getItem throws inside the try, and only the
                        // dialog is closed.
                        detail = gson.fromJson(responseString, GongLueDetailBean.class);
                        // A response without an item shows the deleted-guide image instead of
                        // content.
                        if (detail.getItem() != null) {
                            noNetView.setVisibility(View.GONE);
                            // With comments disabled, the comments request is skipped, so the
                            // dialog is closed here, and adding a comment is turned off.
                            if (!detail.getItem().isShow_ext()) {//如果禁止评论
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                commentsContainer.setVisibility(View.GONE);
                                addCommentsLayout.setClickable(false);
                                addCommentsIcon.setImageResource(R.drawable.commend_false);
                            } else {
                                loadComments(0);
                            }
                            // The item body is wrapped between htmlPageHeader and htmlBodyClose
                            // and loaded with an empty base URL. Its links then pass through
                            // GongLueDetailWebViewClient.
                            webView.loadDataWithBaseURL("", ApiUrls.htmlPageHeader + detail.getItem().getC() + ApiUrls.htmlBodyClose, "text/html","UTF-8", null);
                            if(!StringUtils.isEmpty(detail.getItem().getCover_original())){
                                // Only a non-empty cover URL is loaded, so the layout's default
                                // image stays otherwise.
                                ImageLoader.getInstance().displayImage(detail.getItem().getCover_original(), coverImage,CommonUtils.buildRoundedImageOptions(R.drawable.test_default, 0));
                            }
                            if (CommonUtils.isNotEmpty(detail.getItem().getCommodities())) {
                                // The grid is filled only when the item lists commodities.
                                // Otherwise it keeps no adapter.
                                commoditiesAdapter = new CommodityAdapter(GongLueDetailActivity.this, detail.getItem().getCommodities(), false);
                                gridView.setAdapter(commoditiesAdapter);
                            }
                            // Only turns the favorite state on. A false value leaves favorited as
                            // it was.
                            if (detail.getItem().isZaned()) {
                                favoritesIcon.setImageResource(R.drawable.test_collected);
                                favorited = true;
                            }
                        }else{
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            noNetView.setVisibility(View.VISIBLE);
                            noNetView.getImage_no_data().setImageResource(R.drawable.no_delete_gonglue);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                case MSG_COMMENTS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try{
                        noNetView.setVisibility(View.GONE);
                        // Parses with the shared gson, which the MSG_DETAIL case assigned before
                        // it requested the comments.
                        comments = gson.fromJson(responseString, CommentsBean.class);
                        showComments();
                    }catch (Exception e){
                        e.printStackTrace();

                    }
                    break;
                case MSG_COMMENTS_REFRESH:
                    try {
                        // A refresh comes from onActivityResult without a dialog or an error view,
                        // so it only re-parses and redraws.
                        comments = gson.fromJson(responseString, CommentsBean.class);
                        showComments();
                    } catch (Exception e) {
                      e.printStackTrace();
                    }

                    break;
                case MSG_FAVORITE_ADD:
                    try {
                        // Status 403 is treated as an expired login. The stored user id and token
                        // are cleared and SigninActivity is opened with request code 1. Result
                        // code 10 from it reloads the detail through loadDetail(1).
                        Status s = gson.fromJson(responseString, Status.class);
                        if (s != null) {
                            if (s.getStatus() == AppConstants.HTTP_OK) {
                                // 标记是否有攻略被收藏，以适时刷新收藏功能
                                zanResult = s.getResult();
                                zanState = 1;
                                favorited = true;
                                favoritesIcon.setImageResource(R.drawable.test_collected);
                                favoritesIcon.startAnimation(AnimationUtils.loadAnimation(GongLueDetailActivity.this, R.anim.favorites_anim));
                            } else if (s.getStatus() == 403) {
                                SharedPrefs.setUserId("", context);
                                SharedPrefs.setToken("", context);
                                Intent intent = new Intent(context, SigninActivity.class);
                                startActivityForResult(intent, 1);
                            } else {
                                CommonUtils.showToast(GongLueDetailActivity.this, "攻略点赞失败");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_FAVORITE_REMOVE:
                    try {
                        Status s = gson.fromJson(responseString, Status.class);
                        if (s != null) {
                            if (s.getStatus() == AppConstants.HTTP_OK) {
                                // 标记是否有攻略被收藏，以适时刷新收藏功能
                                zanState = 2;
                                zanResult = s.getResult();
                                favorited = false;
                                favoritesIcon.setImageResource(R.drawable.test_uncollected);
                                favoritesIcon.startAnimation(AnimationUtils.loadAnimation(GongLueDetailActivity.this,R.anim.favorites_anim));
                            } else if (s.getStatus() == 403) {
                                SharedPrefs.setUserId("", context);
                                SharedPrefs.setToken("", context);
                                Intent intent = new Intent(context, SigninActivity.class);
                                startActivityForResult(intent, 1);
                            } else {
                                CommonUtils.showToast(GongLueDetailActivity.this, "攻略取消赞失败");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DETAIL_REFRESH:
                    try {
                        // Only the favorite state is taken from this reply. The page content and
                        // comments are left unchanged.
                        detail = gson.fromJson(responseString, GongLueDetailBean.class);
                        if (detail.getItem().isZaned()) {
                            favoritesIcon.setImageResource(R.drawable.test_collected);
                            favorited = true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();

                    }
                    break;
                // The handler is also passed to CommentsAdapter, so messages with this code from
                // there land here as well.
                case AppConstants.CODE_NOT_FOUND:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    CommonUtils.showToast(context, "操作失败");
                    break;
            }
        }
    };

    /**
     * Drops entries via removeInvalidComments. In the collapsed state, more than five comments
     * shows the first five plus "see more": 8 comments show 5, and tapping shows all 8. The
     * adapter is created once, and later calls swap its list and notify it. An empty list shows
     * the no-comments layout, whose icon opens the add-comment screen.
     */
    private void showComments() {
        commentItems = CommonUtils.removeInvalidComments(comments.getItems());
        if (CommonUtils.isNotEmpty(commentItems)) {
            commentsLayout.setVisibility(View.VISIBLE);
            noCommentsLayout.setVisibility(View.GONE);

            if (!commentsExpanded) {//没有展开所有评论
                if (commentItems.size() > 5) {
                    loadingCommentsView.setVisibility(View.VISIBLE);
                    List<CommentsItems> items = new ArrayList<CommentsItems>();
                    // Copies the first five into a new list, so commentItems keeps every comment
                    // for when the list is expanded.
                    for (int i = 0; i < 5; i++) {
                        items.add(commentItems.get(i));
                    }
                    if (commentsAdapter == null) {
                        commentsAdapter = new CommentsAdapter(GongLueDetailActivity.this, items, gongLueId, ApiUrls.topicsUrl, messageHandler);
                        commentListView.setAdapter(commentsAdapter);
                    } else {
                        commentsAdapter.setComments(items);
                        commentsAdapter.notifyDataSetChanged();

                    }

                } else {
                    loadingCommentsView.setVisibility(View.GONE);
                    if (commentsAdapter == null) {
                        commentsAdapter = new CommentsAdapter(GongLueDetailActivity.this, commentItems, gongLueId, ApiUrls.topicsUrl, messageHandler);
                        commentListView.setAdapter(commentsAdapter);
                    } else {
                        commentsAdapter.setComments(commentItems);
                        commentsAdapter.notifyDataSetChanged();
                    }

                }
            } else {
                loadingCommentsView.setVisibility(View.GONE);
                if (commentsAdapter == null) {
                    commentsAdapter = new CommentsAdapter(GongLueDetailActivity.this, commentItems, gongLueId, ApiUrls.topicsUrl, messageHandler);
                    commentListView.setAdapter(commentsAdapter);
                } else {
                    commentsAdapter.setComments(commentItems);
                    commentsAdapter.notifyDataSetChanged();
                }
            }

        } else {
            commentsLayout.setVisibility(View.GONE);
            noCommentsLayout.setVisibility(View.VISIBLE);
        }
    }







    /**
     * Request code 1 is sign-in, started after a 403, and result code 10 refreshes the favorite
     * state. Request code 2 is add-comment, and result code 2 refreshes the comments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 10) {//由于需要登录返回后刷新攻略详情
            loadDetail(1);
        }
        if (requestCode == 2 && resultCode == 2) {//添加评论返回后刷新评论
            loadComments(1);
        }
    }

    /**
     * Receives the delayed resize request from onPageFinished's worker thread, so the WebView is
     * touched on the thread that created this handler.
     */
    private Handler resizeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Asks the page for the offsetHeight of the 'content-area' element and passes it to
            // App.resize.
            webView.loadUrl("javascript:App.resize(document.getElementById('content-area').offsetHeight)");
        }
    };

    /**
     * Called by page JavaScript off the UI thread, so the layout change is posted with
     * runOnUiThread. The CSS height is converted to pixels with the screen density: 600 at density
     * 3.0 gives 1800 px. The cast assumes the WebView's parent is a LinearLayout.
     */
    @JavascriptInterface
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("height111=======", "+++++====" + height);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        webView.getLayoutParams();
                params.width = getResources().getDisplayMetrics().widthPixels;
                params.height = (int) (height * getResources()
                        .getDisplayMetrics().density);
                webView.setLayoutParams(params);
            }
        });
    }

    /**
     * Back does the same hand-off as the back button and returns false after finish. All other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (zanState > 0) {//返回给上一个页面结果
                Intent intent = getIntent();
                intent.putExtra("isZan", zanState);
                intent.putExtra("zanStatus", zanResult);
                setResult(50, intent);
            }
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Keeps navigation inside the app: links from the guide body open native screens, or a
     * separate web screen, instead of loading in this WebView.
     */
    class GongLueDetailWebViewClient extends WebViewClient {

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // Resends form data without asking the user.
            resend.sendToTarget();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent;
            if (!StringUtils.isEmpty(url)) {
                if (url.equals("http://m.shop.example/index.html")) {
                    intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (url.startsWith("http://m.shop.example/commodities")) {
                    intent = new Intent(getApplicationContext(), CommoditiesInfoActivity.class);
                    String commoditiesId = CommonUtils.getLastPathSegment(url);
                    // Drops a fragment from the id: "123#top" becomes "123".
                    if (commoditiesId.contains("#")) {
                        commoditiesId = commoditiesId.split("#")[0];
                    }
                    intent.putExtra("commoditiesId", commoditiesId);
                    startActivity(intent);
                } else if (url.startsWith("http://m.shop.example/topics")) {
                    intent = new Intent(getApplicationContext(), GongLueDetailActivity.class);
                    String gonglueId = CommonUtils.getLastPathSegment(url);
                    if (gonglueId.contains("#")) {
                        gonglueId = gonglueId.split("#")[0];
                    }
                    intent.putExtra("gongLueId", gonglueId);
                    startActivity(intent);
                } else if (url.startsWith("http://m.shop.example/activities")) {
                    intent = new Intent(getApplicationContext(), HuoDongDetailActivity.class);
                    String huodongId = CommonUtils.getLastPathSegment(url);
                    if (huodongId.contains("#")) {
                        huodongId = huodongId.split("#")[0];
                    }
                    intent.putExtra("huodongId", huodongId);
                    startActivity(intent);
                } else {
                    intent = new Intent(getApplicationContext(),
                            WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            new Thread(new Runnable() {
                public void run() {

                    // 等待页面渲染后再次调整网页高度
                    try {
                        Thread.sleep(3000);

                        resizeHandler.sendEmptyMessage(0);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            webView.loadUrl("javascript:App.resize(document.getElementById('content-area').offsetHeight)");
        }

        /**
         * Only defers to the default handling. Load errors get no screen of their own here.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


    }
}
