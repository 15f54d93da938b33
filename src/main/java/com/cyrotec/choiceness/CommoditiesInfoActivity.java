/*
 * Shows one commodity's detail page: a header with photos, price, tags, like avatars and comments
 * sits above a two-column grid of recommended commodities that loads more pages as the user
 * scrolls. Every request goes through RequestHelper with messageHandler and a message code, and
 * the handler parses each JSON reply with Gson and updates the shared fields and views on the main
 * thread. From this page the user can like, add to a favorites folder, comment, report a price,
 * share, or open the purchase link in the Alibaba trade SDK or a web view. Counts changed here are
 * kept in fields and returned to the caller with result code 20 when the user leaves by back.
 */
package com.cyrotec.choiceness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.cundong.recyclerview.ExStaggeredGridLayoutManager;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.HeaderSpanSizeLookup;
import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.activity.ShareActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.bean.CommentsBean;
import com.cyrotec.bean.CommentsItems;
import com.cyrotec.bean.CommentsReplyBean;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.CommoditiesInfoBean;
import com.cyrotec.bean.Favorites;
import com.cyrotec.bean.Status;
import com.cyrotec.bean.User;
import com.cyrotec.bean.UserFavorites;
import com.cyrotec.listener.EndlessRecyclerOnScrollListener;
import com.cyrotec.my.UserActivity;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.search.SearchAdapter;
import com.cyrotec.tag.TagCloudLayout;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.LoadingFooter;
import com.cyrotec.utils.RecyclerFooterUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StatusBarHelper;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.GifView;
import com.cyrotec.view.NoNetView;
import com.cyrotec.view.NoScrollListView;
import com.cyrotec.view.SpacesItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 商品详情
 */
public class CommoditiesInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause, so the
     * two calls pair up under the same name.
     */
    private String logTag = "CommoditiesInfoActivity";
    private LinearLayout favoritesLayout,zansLayout,sourceLayout;
    private TagCloudLayout tagCloud;
    private RecyclerView zansRecycler;
    private ImageView zanIcon,sourceIcon;
    private NoScrollListView commentList;
    private RecyclerView  recyclerView;
    private LinearLayout pageIndicator;
    /**
     * Read from the launching intent's "commoditiesId" extra; every commodity, comment, like,
     * favorite and recommendation URL on this page is built from it, and an empty value means init
     * sends no request at all.
     */
    private String commoditiesId;
    private TextView contentText,priceText,infoText,cancelText,zanText,okText;
    private Context context;
    private LinearLayout zanLayout,noCommentsLayout,commentsLayout,loadingCommentsLayout;
    private FrameLayout commentsFrame;
    private LinearLayout dialogLayout;
    /**
     * Becomes true once the user taps the load-more row and never goes back, so every later
     * showComments call lists all comments instead of cutting them to five.
     */
    private boolean commentsExpanded;
    /**
     * Filled from isCollected in each commodity reply and set to true after a successful add to a
     * folder.
     */
    private boolean collected;
    private CommentsBean commentsBean;
    private Dialog favoritesDialog;
    private Dialog newFolderDialog;
    private EditText folderNameEdit;
    /**
     * Mirrors isZaned from the commodity reply and flips on each successful like or unlike;
     * toggleZan reads it to choose between the like and the cancel endpoint.
     */
    private boolean zaned;
    /**
     * Set by successful favorite, like, unlike and comment-refresh replies; only when it is true
     * do the back handlers attach extras and set result code 20.
     */
    private boolean dataChanged;
    private boolean zanChanged;
    private ImageView favoritesIcon,addCommentsIcon,noCommentsIcon;
    /**
     * These three use -1 to mean nothing to report; the back handlers put each extra only when its
     * value is above -1, so a like, comment or favorite must succeed before its count goes back to
     * the caller.
     */
    private int zanResult = -1;
    private int commentsTotal = -1;
    private int collectCount = -1;
    /**
     * Measured in init before initLoadingView runs, because that method and bindZans size views
     * from it.
     */
    private int screenWidth;
    private ListView  favoritesList;
    private LinearLayout addCommentsLayout;
    /**
     * Folder list from the msgFavorites reply. msgCreateFolder appends to its items, and the
     * folder dialog maps list position p to items[p - 1].
     */
    private UserFavorites userFavorites;
    private FavoritesAdapter favoritesAdapter;
    private Gson gson;
    private CommoditiesInfoBean  commodityInfo;
    private CommentsReplyBean recommendBean;
    /**
     * Comment list after CommonUtils.removeInvalidComments, set in showComments; the load-more
     * click gives this whole list to the adapter.
     */
    private List<CommentsItems> comments;
    private NoNetView noNetView;
    private GeneralReturn titleBar;
    private CommentsAdapter commentAdapter;
    private    CommoditiesInfoPager  photoPager ;
    private NumberAdapter zanAdapter;
    private SearchAdapter  recommendAdapter ;
    /**
     * Holds all recommendation pages loaded so far. msgRecommendList replaces it and
     * msgMoreRecommends appends to it.
     */
    private ArrayList<Commodities> recommendItems;
    /**
     * Message codes carried in Message.what; each request passes one to RequestHelper and the
     * reply comes back to messageHandler under the same code, so every code must be unique.
     */
    private final int msgNoNet = 0;
    private final int msgRefresh = 1;
    private final int msgComments = 2;
    private final int msgRecommends = 3;
    private final int msgMoreRecommends = 4;
    private final int msgRecommendList = 5;
    private final int msgFavorites = 6;
    private final int msgFavoritesRefresh = 15;
    private final int msgDismiss = 8;
    private final int msgCreateFolder = 9;
    private final int msgAddFavorite = 10;
    private final int msgZan = 11;
    private final int msgCancelZan = 12;
    private final int msgCommodityRefresh = 13;
    private final int msgCommentsRefresh = 14;
    private final int msgUser = 16;
    private final int msgPriceReport = 17;
    /**
     * Wraps recommendAdapter and holds headerView as its header. It stays null until the first
     * recommendation page is handled, and msgMoreRecommends calls notifyDataSetChanged on it.
     */
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private View headerView;
    private ViewPager contentPager;
    /**
     * Next recommendation page to request. It is 0 before the first page and set to 1 after it.
     */
    private int pageIndex = 0;
    /**
     * Comment number shown in the like summary. msgCommodityRefresh sets it to the server's
     * comments_count and showComments to the filtered list size, so whichever ran last wins; it is
     * 0 until one of them runs.
     */
    private int commentsCount;


    @Override
    public void initLayout() {
        // init and the handler use context, so initLayout has to run before init.
        context = this;
        // Status bar styling runs only on API 19 and above: a white bar with dark icons, followed
        // by the reflective vendor call that asks for dark icons as well.
        if (android.os.Build.VERSION.SDK_INT >= 19) {//android4.4以上
            StatusBarHelper statusBarHelper = new StatusBarHelper((Activity) context);
            statusBarHelper.setDarkIcons(true);
            //设置statusbar主题颜色
            statusBarHelper.setStatusBarColor(R.color.white);

            setDarkStatusBar(true, this);
        }
        // The layout must be set before the findViewById calls on the activity below; headerView
        // lookups search their own inflated tree instead.
        setContentView(R.layout.activity_commoditties_info);
        MobclickAgent.onEvent(context, "view_commodity_details");
        // Inflated without a parent because it is handed to the header adapter in msgRecommendList
        // rather than added to the layout directly.
        headerView = View.inflate(context, R.layout.view_commoditties_info, null);
        contentPager = ((ViewPager) headerView.findViewById(R.id.vp_content));
        pageIndicator = (LinearLayout) headerView.findViewById(R.id.vp_layout);
        contentText = (TextView) headerView.findViewById(R.id.tv_home_user_content);
        priceText = (TextView) headerView.findViewById(R.id.tv_money);
        tagCloud = (TagCloudLayout) headerView.findViewById(R.id.tl_home_user_tag);
        infoText = (TextView) headerView.findViewById(R.id.tv_info);
        commentsFrame = (FrameLayout) headerView.findViewById(R.id.fl_comments);
        zanLayout = (LinearLayout) headerView.findViewById(R.id.ll_zan);
        zanText = (TextView) headerView.findViewById(R.id.tv_zan);
        zansRecycler = (RecyclerView) headerView.findViewById(R.id.rl_search);
        commentsLayout = (LinearLayout) headerView.findViewById(R.id.ll_pinglun);
        commentList = (NoScrollListView) headerView.findViewById(R.id.lv_commentList);
        loadingCommentsLayout = (LinearLayout) headerView.findViewById(R.id.tv_loading_comments);
        noCommentsLayout = (LinearLayout) headerView.findViewById(R.id.ll_pinglun_no);
        noCommentsIcon = (ImageView) headerView.findViewById(R.id.iv_no_data_pinglun);
        // From here on the views come from the activity layout, not from the header.
        zansLayout = (LinearLayout) findViewById(R.id.ll_zans);
        parentLayout = (LinearLayout)findViewById(R.id.ll_parent);
        titleBar = (GeneralReturn) findViewById(R.id.generalreturn);
        titleBar.getTv_right_image().setVisibility(View.VISIBLE);
        titleBar.getTv_title().setText("商品详情");
        titleBar.getTv_title().setTextColor(Color.BLACK);
        titleBar.getTv_right_image().setImageResource(R.drawable.gengduo);
        titleBar.getBack().setImageResource(R.drawable.fanhui);
        titleBar.getTv_right_image().setVisibility(View.VISIBLE);
        titleBar.getTag_btn().setBackgroundColor(Color.WHITE);
        noNetView = (NoNetView) findViewById(R.id.ll_error);
        sourceLayout = (LinearLayout) findViewById(R.id.ll_source);
        addCommentsLayout = (LinearLayout) findViewById(R.id.ll_add_comments);
        favoritesLayout = (LinearLayout) findViewById(R.id.ll_favorites);
        recyclerView = (RecyclerView) findViewById(R.id.gridview);
        favoritesIcon = (ImageView) findViewById(R.id.iv_favorites);
        zanIcon = (ImageView) findViewById(R.id.iv_zans);
        addCommentsIcon = (ImageView) findViewById(R.id.iv_add_comments);
        sourceIcon = (ImageView) findViewById(R.id.iv_source);

        // Every listener is this activity, so each of these view ids needs a matching case in
        // onClick or its taps do nothing.
        titleBar.setOnClickListener(this);
        titleBar.getBack().setOnClickListener(this);
        noCommentsIcon.setOnClickListener(this);
        addCommentsLayout.setOnClickListener(this);
        titleBar.getTv_right_image().setOnClickListener(this);
        noNetView.getImage_no_data().setOnClickListener(this);
        loadingCommentsLayout.setOnClickListener(this);
        zansLayout.setOnClickListener(this);
        favoritesLayout.setOnClickListener(this);
        sourceLayout.setOnClickListener(this);

    }
    @Override
    public void init() {
        // BaseActivity's init runs first, then this page reads its intent.
        super.init();
        Intent intent = getIntent();
        // Must precede initLoadingView, which sizes the loading gif from screenWidth; if the order
        // is reversed the gif is scaled against 0.
        screenWidth = CommonUtils.getScreenWidth(context);
        gson = new Gson();
        commoditiesId = intent.getStringExtra("commoditiesId");
        initLoadingView();
        if(!StringUtils.isEmpty(commoditiesId)){
            // Without network the no-net image is shown and init returns here, so the scroll
            // listener below is not attached on this path; the retry tap in onClick only reloads
            // the commodity.
            if(!CommonUtils.isNetworkAvailable(context)){
                noNetView.setVisibility(View.VISIBLE);
                noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                return;
            }
            // The loading overlay stays up until the comments reply, a deleted-commodity reply, a
            // parse failure or msgNoNet hides it.
            dialogLayout.setVisibility(View.VISIBLE);
            loadCommodity(msgRefresh);
        }
        // The listener gets the context and the handler; it calls onLoadNextPage when it wants
        // another recommendation page, and the reply arrives as msgMoreRecommends.
        EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener(context,messageHandler) {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Post-increment sends the current pageIndex and then advances it. After
                // msgRecommendList sets it to 1, the first scroll loads page 1, the next 2, and
                // so on.
                loadRecommendPage(pageIndex ++,msgMoreRecommends);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and session timing start here and end in onPause under the same logTag.
        MobclickAgent.onPageStart(logTag);   //统计页面
        MobclickAgent.onResume(context);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag); //统计页面
        MobclickAgent.onPause(context);
    }
    /**
     * 通过反射设置小米状态栏深色模式
     */
    public void setDarkStatusBar(boolean darkStatusBar, Activity activity) {
        // Uses reflection so the code compiles and runs on any device: the vendor class and field
        // are looked up by name, and the window's setExtraFlags is called only if both exist.
        Class clazz = activity.getWindow().getClass();
        try
        {
            int darkModeFlag = 0;
            // On devices without this class Class.forName throws, the catch below prints the
            // trace, and the method has no effect.
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class,int.class);
            // The flag read above is always the second argument; the first is that flag when
            // darkStatusBar is true and 0 when it is false.
            extraFlagField.invoke(activity.getWindow(),darkStatusBar ? darkModeFlag : 0, darkModeFlag);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 初始化和弹出等待dialog
     */
    private void initLoadingView() {
        // Sizes the loading gif from design values 217 by 184 through scaleTo720 and the screen
        // width, so screenWidth must already be set.
        dialogLayout = (LinearLayout) findViewById(R.id.ll_dialog);
        GifView gifView = (GifView) findViewById(R.id.gifView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gifView.getLayoutParams();
        params.width = CommonUtils.scaleTo720(217,screenWidth);
        params.height = CommonUtils.scaleTo720(184,screenWidth);
        gifView.setLayoutParams(params);
        gifView.setMovieResource(R.raw.load_dialog);
    }
    /**
     * The what argument only picks the reply code: msgCommentsRefresh stays as is and any other
     * value becomes msgComments. A logged-in user's token is added as a query so the reply can
     * carry per-user state.
     */
    private void loadComments(int what) {
        if(!StringUtils.isEmpty(SharedPrefs.getUserId(this))){
            if(what == msgCommentsRefresh)
                sendGetRequest(msgCommentsRefresh,ApiUrls.commoditiesUrl + commoditiesId + ApiUrls.commentsSegment + "0" + ApiUrls.accessTokenQuery +SharedPrefs.getToken(this));
            else
                sendGetRequest(msgComments,ApiUrls.commoditiesUrl + commoditiesId + ApiUrls.commentsSegment + "0" + ApiUrls.accessTokenQuery +SharedPrefs.getToken(this));
        }else {
            if(what == msgCommentsRefresh)
                sendGetRequest(msgCommentsRefresh,ApiUrls.commoditiesUrl + commoditiesId + ApiUrls.commentsSegment + "0");
            else
                sendGetRequest(msgComments,ApiUrls.commoditiesUrl + commoditiesId + ApiUrls.commentsSegment + "0");
        }
    }
    /**
     * With a login the reply comes back as msgCommodityRefresh or msgRefresh as asked. Without a
     * login it is always msgRefresh, so a logged-out refresh runs the full first-load handler.
     */
    private void loadCommodity(int what) {
        if(!StringUtils.isEmpty(SharedPrefs.getUserId(this))){
            if(what == msgCommodityRefresh)
                sendGetRequest(msgCommodityRefresh,ApiUrls.commoditiesUrl+commoditiesId+ApiUrls.accessTokenQuery + SharedPrefs.getToken(this));
            else
                sendGetRequest(msgRefresh,ApiUrls.commoditiesUrl+commoditiesId+ApiUrls.accessTokenQuery + SharedPrefs.getToken(this));

        }else {
            sendGetRequest(msgRefresh,ApiUrls.commoditiesUrl+commoditiesId);
        }
    }
    /**
     * Enables only the dot at current % total; for example current 5 and total 3 give position 2.
     * total must be above 0 because of the modulo.
     */
    private void selectPageDot(int current, int total){
        int pos = current % total;
        for (int i = 0; i < pageIndicator.getChildCount(); i++) {
            View dot = pageIndicator.getChildAt(i);
            dot.setEnabled(i == pos);
        }
    }
    private void bindCommodity(){
        // Reads the width again into a local that shadows the field, and uses it for a square
        // pager as wide as the screen.
        int screenWidth = CommonUtils.getScreenWidth(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        contentPager.setLayoutParams(params);
       if(commodityInfo.getItem().getPhotos()!= null && commodityInfo.getItem().getPhotos().size() >0){
           photoPager = new CommoditiesInfoPager(this,commodityInfo.getItem().getPhotos() );
           contentPager.setAdapter(photoPager);
           pageIndicator.setVisibility(View.VISIBLE);
           // Adds one dot per photo, each 5 dp square with a 10 px right margin, styled by the dot
           // selector drawable.
           for (int i = 0; i < commodityInfo.getItem().getPhotos().size(); i++) {
               View dot = new View(context);
               LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(CommonUtils.dp2px(context,5), CommonUtils.dp2px(context, 5));
               dotParams.setMargins(0, 0, 10, 0);
               dot.setLayoutParams(dotParams);
               dot.setBackgroundResource(R.drawable.selector_dot);
               pageIndicator.addView(dot);
               // Runs after each dot is added, so after the last one the dot for the pager's
               // current item is the only enabled one; on a fresh pager that is dot 0.
               selectPageDot(contentPager.getCurrentItem(), commodityInfo.getItem().getPhotos().size());
           }

       }else {
           pageIndicator.setVisibility(View.GONE);
       }
        // Keeps the dots in step with swipes; the photo count is read from commodityInfo each time
        // a page is selected.
        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                selectPageDot(i, commodityInfo.getItem().getPhotos().size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The getT and getD values fill the two text views, and the price text is the currency
        // symbol from getCurrencySymbol followed by getP.
        contentText.setText(commodityInfo.getItem().getT());
        infoText.setText(commodityInfo.getItem().getD());
        String currency = CommonUtils.getCurrencySymbol(commodityInfo.getItem().getCurrency());
        priceText.setText(currency + commodityInfo.getItem().getP());
    }
    /**
     * The first call builds the horizontal avatar strip and its adapter; later calls only swap
     * data and recount, so the layout manager, touch listener and spacing decoration are set once.
     */
    private void bindZans(){
        if(zanAdapter == null){
            zansRecycler.setHasFixedSize(true);
            //设置布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            int itemWidth = CommonUtils.scaleTo720(70, screenWidth);
            // Counts how many avatars fit, minus one. For example, if itemWidth comes out as 105
            // px on a 1080 px screen, 1080 / 105 = 10 by integer division, so count is 9. With 3
            // likes itemCount is 3; with 20 it is capped at 9.
            int count = (screenWidth / itemWidth) -1;
            zansRecycler.setLayoutManager(layoutManager);
            int itemCount = count > commodityInfo.getZans().size() ? commodityInfo.getZans().size() : count;
            zanAdapter = new NumberAdapter(
                    this,itemCount,
                    commodityInfo.getZans());
            zansRecycler.setAdapter(zanAdapter);
            // Returning true consumes every touch, so the avatar strip can't be scrolled and only
            // the first itemCount avatars are ever visible.
            zansRecycler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return  true;
                }
            });
            int spacingInPixels = CommonUtils.scaleTo720(8,screenWidth);
            // Added only on the first build; adding it in the else branch too would stack another
            // spacing on every refresh.
            zansRecycler.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        }else {
            int itemWidth = CommonUtils.scaleTo720(70, screenWidth);
            int count = (screenWidth / itemWidth) -1;
            int itemCount = count > commodityInfo.getZans().size() ? commodityInfo.getZans().size() : count;
            zanAdapter.setData(commodityInfo.getZans(),itemCount);
            zanAdapter.notifyDataSetChanged();
        }
        // The summary uses the server's like count and the current commentsCount, and
        // Html.fromHtml turns the font tags into red numbers.
        zanText.setText(Html.fromHtml(buildZanCountText(commodityInfo.getItem().getZans_count()+"",commentsCount+"")));
        // The strip is hidden whenever the server's like count is 0, while the summary text above
        // still shows.
        if(commodityInfo.getItem().getZans_count() == 0){
            zansRecycler.setVisibility(View.GONE);
        }else
            zansRecycler.setVisibility(View.VISIBLE);
    }
    /**
     * Wraps both numbers in font tags, so the caller must pass the result through Html.fromHtml
     * for the colors to show.
     */
    private String buildZanCountText(String zans,String comments){
        return "总共有 <font color='red'>"+zans+"</font> 个点赞, <font color='red'>"+comments+"</font> 条评论";
    }
    private void showShareDialog(){

        // Small menu with share, report and price-report rows, anchored at the top right below the
        // title bar.
        final Dialog dialog = new Dialog(this ,R.style.loading_dialog);
        dialog.setContentView(R.layout.dialog_search);
        LinearLayout shareLayout = (LinearLayout) dialog.findViewById(R.id.ll_share_dian);
        LinearLayout reportLayout = (LinearLayout) dialog.findViewById(R.id.ll_report);
        LinearLayout priceLayout = (LinearLayout) dialog.findViewById(R.id.ll_price);
        reportLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The report screen opens only when requireLogin returns true; otherwise the menu
                // stays open.
                if(CommonUtils.requireLogin(CommoditiesInfoActivity.this)){
                    Intent intent = new Intent(CommoditiesInfoActivity.this,ReportActivity.class);
                    intent.putExtra("commodity",commoditiesId);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Does nothing until the commodity has loaded, nor for a deleted one.
                if(commodityInfo != null && commodityInfo.getItem() != null){
                    Intent intent = new Intent(context, ShareActivity.class);
                    Bundle bundle = new Bundle();
                    // The thumbnail is the first photo's thumb and is left out when there are no
                    // photos.
                    if(commodityInfo!= null
                            && commodityInfo.getItem()!= null
                            && commodityInfo.getItem().getPhotos() != null
                            && commodityInfo.getItem().getPhotos().size() > 0 ){
                        bundle.putString("thumb_url",commodityInfo.getItem().getPhotos().get(0).getThumb());
                    }
                    // A logged-out user shares the bare commodity page URL; a logged-in user's id
                    // is added through userQueryPath.
                    if(SharedPrefs.getUserId(context).equals("")){
                        bundle.putString("html", ApiUrls.commoditiesWebUrl +commoditiesId);
                    }else
                        bundle.putString("html", ApiUrls.commoditiesWebUrl +commoditiesId + ApiUrls.userQueryPath + SharedPrefs.getUserId(context));
                    bundle.putString("content", "来自优选App - "+"电影动漫周边剁手神器");
                    bundle.putString("title", commodityInfo.getItem().getT());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    dialog.dismiss();
                }

            }
        });
        priceLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The menu closes right after the report is sent, whether or not network or login
                // allowed it.
                reportPriceError();
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Offsets of 19 and 90 design units go through scaleTo720 with the screen width, measured
        // from the top-right corner, and the screen behind is dimmed to 0.3.
        dialog.getWindow().setGravity(Gravity.TOP
                | Gravity.RIGHT);
        lp.x = CommonUtils.scaleTo720(19,CommonUtils.getScreenWidth(this));
        lp.y = CommonUtils.scaleTo720(90,CommonUtils.getScreenWidth(this)); // 新位置Y坐标
        lp.dimAmount=0.3f; //设置黑暗度
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);   // 设置黑暗度
        dialog.show();
    }
    /**
     * Needs network and a login. The result arrives as msgPriceReport.
     */
    private void reportPriceError(){
        // Shows the network toast and stops before the login check, so no login prompt appears
        // while offline.
        if(!CommonUtils.isNetworkAvailable(context)){
            CommonUtils.showNetworkErrorToast(context);
            return;
        }
        if(CommonUtils.requireLogin(this)){
            RequestParams params = new RequestParams(ApiUrls.newComplaintUrl);
            params.addBodyParameter(ApiUrls.accessTokenParam,SharedPrefs.getToken(context));
            params.addBodyParameter("uid",SharedPrefs.getUserId(context));
            params.addBodyParameter("commodity",commoditiesId);
            params.addBodyParameter("reason","价格不符");
            // Sent as a form POST with the token, user id, commodity id and a fixed reason text.
            RequestHelper.postRequest(messageHandler,params,msgPriceReport,2);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the title bar scrolls the grid back to the header.
            case R.id.generalreturn:
                   recyclerView.smoothScrollToPosition(0);
                    recyclerView.scrollBy(0, 0);
                break;
            // Retry from the no-net image: checks network again and, if it is back, shows the
            // overlay and starts the commodity load chain again.
            case R.id.image_no_data:
                if(!CommonUtils.isNetworkAvailable(context)){
                    noNetView.setVisibility(View.VISIBLE);
                    noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                    return;
                }
                dialogLayout.setVisibility(View.VISIBLE);
                loadCommodity(msgRefresh);
                break;
            case R.id.ll_favorites:
                // Opening the folder list needs both network and login; offline only a toast
                // appears.
                if(CommonUtils.isNetworkAvailable(context)){
                    if (CommonUtils.requireLogin(context)) {
                        showFavoritesDialog();
                    }
                }else {
                    CommonUtils.showToast(context,"当前网络不给力呀");
                }
                break;
            case R.id.ll_zans:
                toggleZan();
                break;
            case R.id.ll_add_comments:
                // Started for result with request code 2; onActivityResult reloads comments and
                // counts when the screen returns result 2.
                if(CommonUtils.requireLogin(this)){
                        Intent intent = new Intent(this,AddCommentsActivity.class);
                        intent.putExtra("commoditiesId",commoditiesId);
                        intent.putExtra("url",ApiUrls.commoditiesUrl);
                        startActivityForResult(intent,2);
                }
                break;
            case R.id.ll_source:
                // The purchase-link tap is recorded in analytics before any check, even when
                // nothing opens.
                MobclickAgent.onEvent(context, "click_purchase_link");
                if(commodityInfo != null && commodityInfo.getItem() != null){
                    if(!StringUtils.isEmpty(commodityInfo.getItem().getSource())){
                        // Sources "taobao" and "tmall" with a sid open in the trade SDK; any other
                        // source, or a missing sid, falls back to a web view of getUrl with flag
                        // 1. With no URL either, nothing opens.
                        if (commodityInfo.getItem().getSource().equals("taobao") || commodityInfo.getItem().getSource().equals("tmall")){
                            if(!StringUtils.isEmpty(commodityInfo.getItem().getSid())){
                                Log.e("---sid--","===="+commodityInfo.getItem().getSid());
                                if(!StringUtils.isEmpty(commodityInfo.getItem().getUrl())
                                        && commodityInfo.getItem().getUrl().contains("redirect.simba.taobao.com")) {
                                    // Takes the text after the last "&p=" as the pid; for example
                                    // "...redirect.simba.taobao.com/x?a=1&p=mm_1" yields "mm_1".
                                    String[] temp = commodityInfo.getItem().getUrl().split("&p=");
                                    String tempPid = temp[temp.length - 1];
                                    Log.e("---pid--", "====" + tempPid);
                                    openTaobaoItem(commodityInfo.getItem().getSid(), tempPid);
                                }else {
                                    openTaobaoItem(commodityInfo.getItem().getSid(), null);
                                }
                            }else {
                                if(!StringUtils.isEmpty(commodityInfo.getItem().getUrl())){
                                    Intent intent = new Intent(this, WebViewActivity.class);
                                    intent.putExtra("url", commodityInfo.getItem().getUrl());
                                    intent.putExtra("flag", 1);
                                    startActivity(intent);
                                }
                            }
                        }else {
                            if(!StringUtils.isEmpty(commodityInfo.getItem().getUrl())){
                                Intent intent = new Intent(this, WebViewActivity.class);
                                intent.putExtra("url", commodityInfo.getItem().getUrl());
                                intent.putExtra("flag",1);
                                startActivity(intent);
                            }
                        }
                    }else {
                        if(!StringUtils.isEmpty(commodityInfo.getItem().getUrl())){
                            Intent intent = new Intent(this, WebViewActivity.class);
                            intent.putExtra("url", commodityInfo.getItem().getUrl());
                            intent.putExtra("flag",1);
                            startActivity(intent);
                        }
                    }
                }

                break;
            case R.id.tv_loading_comments:
                // Shows every comment, hides the load-more row and keeps the list expanded for
                // later refreshes; before the first comments reply it does nothing.
                if(comments != null && commentAdapter!= null){
                    commentsExpanded = true;
                    commentAdapter.setComments(comments);
                    commentAdapter.notifyDataSetChanged();
                    loadingCommentsLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.iv_no_data_pinglun:
                // The empty-comments icon starts the same add-comment screen as the bottom bar,
                // with the same request code 2.
                if(CommonUtils.requireLogin(this)){
                    Intent intent = new Intent(this,AddCommentsActivity.class);
                    intent.putExtra("commoditiesId",commoditiesId);
                    intent.putExtra("url",ApiUrls.commoditiesUrl);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.tv_right_image:
                showShareDialog();
                break;
            case R.id.back:
                // Sends back the activity's own launching intent, so the caller gets its original
                // extras plus the changed counts; the like count and like state are always put
                // together.
                if(dataChanged){
                    Intent data = getIntent();
                    if(zanResult > -1){
                        data.putExtra("zan", zanResult);
                        data.putExtra("zans",zaned);
                    }
                    if(commentsTotal> -1){
                        data.putExtra("comments",commentsTotal);
                    }
                    if(collectCount > -1){
                        data.putExtra("collect",collectCount);
                    }
                    setResult(20, data);
                }
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Opens the item in the trade SDK's item page with the H5 view type; the pid, when there is
     * one, goes in as taoke params so the purchase is attributed to it.
     */
    public void openTaobaoItem(String sid ,String pid){
        // 获取TradeService
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);
        Map<String, String> exParams = new HashMap<String, String>();
        exParams.put("itemDetailViewType","taobaoH5");
        ItemDetailPage itemDetailPage = new ItemDetailPage(sid,exParams);
        TaokeParams taokeParams = null;
        // An empty or null pid leaves taokeParams null, and the page opens without attribution.
        if(!StringUtils.isEmpty(pid)){
            taokeParams = new TaokeParams();
            taokeParams.pid = pid;
        }
        // onFailure only compares the code and takes no action; a completed payment shows a short
        // toast.
        tradeService.show(itemDetailPage, taokeParams,this , null, new TradeProcessCallback() {
            @Override
            public void onFailure(int code, String msg) {
                if(code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code){
                }
            }
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the sign-in screen opened after a 403 reply; result 10 reloads
        // the commodity so like and favorite state match the new login.
        if(requestCode == 1 && resultCode == 10){
            loadCommodity(msgCommodityRefresh);
        }
        // Result 2 from the add-comment screen reloads the comment list and then the commodity,
        // which updates the comment count and the like area.
        if(requestCode == 2 && resultCode == 2){
            loadComments(msgCommentsRefresh);
            loadCommodity(msgCommodityRefresh);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press and not key repeats, and applies the same result logic
        // as the back icon; other keys go to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if(dataChanged){
                Intent data = getIntent();
                if(zanResult > -1){
                    data.putExtra("zan", zanResult);
                    data.putExtra("zans",zaned);
                }
                if(commentsTotal> -1){
                    data.putExtra("comments",commentsTotal);
                }
                if(collectCount > -1){
                    data.putExtra("collect",collectCount);
                }
                setResult(20, data);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
    private void toggleZan(){
        // Works only for a logged-in user; the zaned flag decides whether the like or the cancel
        // endpoint gets the token.
        if(CommonUtils.requireLogin(this)){
            RequestParams params = null;
            String token = SharedPrefs.getToken(this);
            if(zaned){
                 params = new RequestParams(ApiUrls.commoditiesUrl + commoditiesId + ApiUrls.zansCancelPath);
                params.addBodyParameter(ApiUrls.accessTokenParam, token);
                sendPostRequest(msgCancelZan, params);
            }else {
                params = new RequestParams(ApiUrls.commoditiesUrl + commoditiesId + ApiUrls.zansPath);
                params.addBodyParameter(ApiUrls.accessTokenParam,token);
                sendPostRequest(msgZan,params);
            }

        }
    }
    /**
     * Every GET on this page goes through here with the shared handler, so the reply's code is
     * what routes it in handleMessage.
     */
    private void sendGetRequest(int what,String url){
        RequestParams params = new RequestParams(url);
        RequestHelper.getRequest(messageHandler,params,what,1);
    }
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity; every
     * reply is handled there, which lets the cases touch views and fields directly.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 is read only by case 50, as a comment row position; obj holds the raw response
            // text that each case parses.
            int pos = msg.arg1;
            String result = (String) msg.obj;
            switch (msg.what) {
                case msgRefresh:
                    try {
                        commodityInfo = gson.fromJson(result, CommoditiesInfoBean.class);
                        // A reply with no item means the commodity is gone: the overlay is hidden,
                        // the deleted-commodity image is shown and nothing else is bound, so no
                        // comments or recommendations are requested.
                        if(commodityInfo.getItem() ==null){
                            dialogLayout.setVisibility(View.GONE);
                            noNetView.setVisibility(View.VISIBLE);
                            noNetView.getImage_no_data().setImageResource(R.drawable.no_delete_commodity);
                            return;
                        }
                        // When show_ext is false the whole comments block is hidden and the
                        // add-comment button is disabled with a greyed icon.
                        if(!commodityInfo.getItem().isShow_ext()){
                            commentsFrame.setVisibility(View.GONE);
                            addCommentsLayout.setClickable(false);
                            addCommentsIcon.setImageResource(R.drawable.commend_false);
                        }
                        // commentsCount is still 0 here on the first load, so the summary shows
                        // zero comments until showComments recounts.
                        if(commodityInfo.getZans().size() > 0){
                            bindZans();
                            zanLayout.setVisibility(View.VISIBLE);
                        }
                        if(CommonUtils.isNotEmpty(commodityInfo.getItem().getTags())){
                            ServiceTagAdapter serviceTagAdapter =  new ServiceTagAdapter(context,commodityInfo.getItem().getTags());
                            tagCloud.setAdapter(serviceTagAdapter);
                        }
                        noNetView.setVisibility(View.GONE);
                        // Comments are requested only after the commodity has been parsed, because
                        // showComments reads commodityInfo.getZans(). The load chain is commodity,
                        // then comments, then recommendation page 0. Any earlier start would leave
                        // commodityInfo null.
                        loadComments(msgComments);
                        // These flags only switch the icons to their filled form; the outline
                        // icons from the layout stay when a flag is false.
                        collected = commodityInfo.getItem().isCollected();
                        zaned = commodityInfo.getItem().isZaned();
                        if(zaned){
                            zanIcon.setImageResource(R.drawable.commoditity_zan_yi);
                        }
                        if(collected){
                            favoritesIcon.setImageResource(R.drawable.test_collected);
                        }
                        bindCommodity();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogLayout.setVisibility(View.GONE);
                    }
                    break;
                case msgComments:
                    // The overlay is hidden before the reply is parsed, so a bad comment reply
                    // still clears the loading state.
                    dialogLayout.setVisibility(View.GONE);
                    try {
                        noNetView.setVisibility(View.GONE);
                        commentsBean = gson.fromJson(result, CommentsBean.class);
                        showComments();
                        // The first recommendation page uses pageIndex, still 0 at this point.
                        loadRecommendPage(pageIndex,msgRecommendList);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
                case msgRecommends:
                    try {
                        // Replaces the recommendation list only when the reply has at least one
                        // item; an empty reply keeps what is shown.
                        recommendBean = gson.fromJson(result, CommentsReplyBean.class);
                        if(recommendBean != null && recommendBean.getItems() != null && recommendBean.getItems().size()>0){
                            recommendItems = recommendBean.getItems();
                            recommendAdapter.setData(recommendItems);
                            recommendAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgMoreRecommends:
                    try {
                        CommentsReplyBean tempRecommendBean = gson.fromJson(result, CommentsReplyBean.class);
                        if(tempRecommendBean != null && tempRecommendBean.getItems() != null && tempRecommendBean.getItems().size()>0){
                            // Appends from the old size; for example, 20 loaded items plus a page
                            // of 20 give startPos 20 and a list of 40.
                            int startPos = recommendItems.size();
                            recommendItems.addAll(tempRecommendBean.getItems());
                            recommendAdapter.setData(recommendItems, startPos);
                            // The footer is set back to Normal only when the page had items; an
                            // empty or failed page leaves its state unchanged.
                            RecyclerFooterUtils.setFooterState(recyclerView, LoadingFooter.State.Normal);
                            headerAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // First recommendation page. It builds or refreshes the grid below the header.
                case msgRecommendList:
                    try {
                        recommendBean = gson.fromJson(result, CommentsReplyBean.class);
                        // If items is null nothing is built, the header stays detached and
                        // pageIndex stays 0.
                        if(recommendBean != null && recommendBean.getItems() != null){
                            recommendItems = recommendBean.getItems();

                           // The adapter, the header and the two-column staggered grid are built
                           // on the first page, empty or not. Until then headerView, which
                           // holds the photos, price and comments, is not attached to the
                           // recycler. Later pages only swap data.
                           if(recommendAdapter == null) {
                               recommendAdapter = new SearchAdapter(context, recommendItems);
                               headerAdapter = new HeaderAndFooterRecyclerViewAdapter(recommendAdapter);
                               if(recyclerView != null){
                                   headerAdapter.addHeaderView(headerView);
                                   recyclerView.setAdapter(headerAdapter);
                                   //设置布局管理器
                                   ExStaggeredGridLayoutManager staggeredGridLayoutManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                                   staggeredGridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(), staggeredGridLayoutManager.getSpanCount()));
                                   recyclerView.setLayoutManager(staggeredGridLayoutManager);
                               }
                           }else {
                               // On a repeat first page the new list replaces the old from
                               // position 0.
                               recommendAdapter.setData(recommendItems,0);
                               headerAdapter.notifyDataSetChanged();
                           }
                            // Page 0 has been consumed, so the next endless-scroll load asks for
                            // page 1.
                            pageIndex = 1;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgFavorites:
                    try {
                        // A new adapter is made on every reply, so each time the folder dialog
                        // opens it lists the current server folders.
                        userFavorites = gson.fromJson(result, UserFavorites.class);
                        if(userFavorites != null && userFavorites.getItems() != null){
                          favoritesAdapter = new FavoritesAdapter(CommoditiesInfoActivity.this,userFavorites.getItems());
                            favoritesList.setAdapter(favoritesAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgFavoritesRefresh:
                    // Redraws the folder list from userFavorites after a local change, so
                    // favoritesAdapter must already exist from a msgFavorites reply.
                    if(CommonUtils.isNotEmpty(userFavorites.getItems())){
                        favoritesAdapter.setFavorites(userFavorites.getItems());
                        favoritesAdapter.notifyDataSetChanged();
                    }
                    break;

                case msgAddFavorite:
                    try {
                        Status status = gson.fromJson(result, Status.class);
                        if(status != null){
                            // Only an HTTP_OK status counts as success; the server's collect_count
                            // is stored for the caller and the favorites icon turns filled.
                            if(status.getStatus() == AppConstants.HTTP_OK) {
                                dataChanged = true;
                                collectCount = status.getCollect_count();
                                CommonUtils.showToast(CommoditiesInfoActivity.this, getResources().getString(R.string.add_favorites));
                                collected = true;
                                favoritesIcon.setImageResource(R.drawable.test_collected);
                            }else {
                                CommonUtils.showToast(CommoditiesInfoActivity.this, "商品添加失败");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgCreateFolder:
                    try {
                        // Parsed with JSONObject instead of Gson; the cast to Integer throws if
                        // status is not an integer, and the catch then skips the update.
                        JSONObject jsonObject = new JSONObject(result);
                        int status = (Integer) jsonObject.get("status");
                        if(status == AppConstants.HTTP_OK) {
                            Favorites favorites = new Favorites();
                            JSONObject item = (JSONObject) jsonObject.get("item");
                            favorites.setIs_open(item.getBoolean("is_open"));
                            favorites.setId(item.getString("id"));
                            favorites.setT(item.getString("t"));
                            favorites.setUser(item.getString("user"));
                            // The new folder is built from the reply and added to the local list,
                            // so it shows without fetching the folders again.
                            userFavorites.getItems().add(favorites);
                            messageHandler.sendEmptyMessage(msgFavoritesRefresh);
                        }else {
                            CommonUtils.showToast(CommoditiesInfoActivity.this, "新建用户收藏夹失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgDismiss:
                    // Arrives 300 ms after a folder is picked, so the check mark is seen before
                    // the folder dialog closes.
                    favoritesDialog.dismiss();
                    break;
                case msgZan:
                    // Network is checked when the reply is handled, and only the like reply has
                    // this check.
                    if(CommonUtils.isNetworkAvailable(context)){
                        try {
                            Status status = gson.fromJson(result, Status.class);
                            if(status != null){
                                if(status.getStatus()== AppConstants.HTTP_OK){
                                    dataChanged = true;
                                    zanChanged = true;
                                    zaned = true;
                                    // getResult is kept as the like count sent back to the caller,
                                    // then the commodity is reloaded to update the avatars and the
                                    // summary.
                                    zanResult = status.getResult();
                                    zanIcon.setImageResource(R.drawable.commoditity_zan_yi);
                                    zanIcon.startAnimation(AnimationUtils.loadAnimation(CommoditiesInfoActivity.this, R.anim.favorites_anim));
                                    loadCommodity(msgCommodityRefresh);
                                }else if(status.getStatus()== 403){
                                    SharedPrefs.setUserId("", context);
                                    SharedPrefs.setToken("",context);
                                    Intent intent = new Intent(context, SigninActivity.class);
                                    startActivityForResult(intent, 1);
                                }else {
                                    CommonUtils.showToast(CommoditiesInfoActivity.this, "商品点赞失败");
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        CommonUtils.showToast(CommoditiesInfoActivity.this, "当前网络不给力呀");
                    }

                    break;
                case msgCancelZan:
                    try {
                        Status status = gson.fromJson(result, Status.class);
                        if(status != null){
                            // Same flow as a like, but it clears zaned and restores the outline
                            // icon, which is the only place that icon is put back.
                            if(status.getStatus() == AppConstants.HTTP_OK){
                                dataChanged = true;
                                zanResult = status.getResult();
                                zanChanged = true;
                                zaned = false;
                                zanIcon.setImageResource(R.drawable.commoditity_zan_no);
                                zanIcon.startAnimation(AnimationUtils.loadAnimation(CommoditiesInfoActivity.this, R.anim.favorites_anim));
                                loadCommodity(msgCommodityRefresh);
                            }else if(status.getStatus() == 403){
                                SharedPrefs.setUserId("", context);
                                SharedPrefs.setToken("",context);
                                Intent intent = new Intent(context, SigninActivity.class);
                                startActivityForResult(intent, 1);
                            }else {
                                CommonUtils.showToast(CommoditiesInfoActivity.this, "商品取消赞失败");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgCommodityRefresh:
                    try {
                        // Updates only the like and favorite state and the like area; photos, text
                        // and price keep their first-load values.
                        commodityInfo = gson.fromJson(result, CommoditiesInfoBean.class);
                        collected = commodityInfo.getItem().isCollected();
                        zaned = commodityInfo.getItem().isZaned();
                        if(zaned){
                            zanIcon.setImageResource(R.drawable.commoditity_zan_yi);
                        }
                        if(collected){
                            favoritesIcon.setImageResource(R.drawable.test_collected);
                        }
                        commentsCount = commodityInfo.getItem().getComments_count();
                        // The like area stays visible when there are likes or comments, so the
                        // comment count still shows with no likes.
                        if(commodityInfo.getZans().size() > 0 || commodityInfo.getItem().getComments_count() > 0){
                            bindZans();
                            zanLayout.setVisibility(View.VISIBLE);
                        }else {
                            zanLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case msgCommentsRefresh:
                    try {
                        commentsBean = gson.fromJson(result, CommentsBean.class);
                        dataChanged = true;
                        // commentsTotal is the raw item count before showComments filters out
                        // invalid comments, so it can differ from the number on screen.
                        commentsTotal = commentsBean.getItems().size();
                        showComments();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgUser:
                    try {
                        // A user reply with an id opens that user's page; an empty or missing id
                        // only shows a toast.
                        User user = new Gson().fromJson(result, User.class);
                        if(user != null && !StringUtils.isEmpty(user.getId())){
                            Intent intent = new Intent(context, UserActivity.class);
                            intent.putExtra("id", user.getId());
                            context.startActivity(intent);
                        }else {
                            CommonUtils.showToast(context, "木有这个人哟~");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgPriceReport:
                    try {
                        Status status = gson.fromJson(result, Status.class);
                        if(status != null){
                            // Only the toast differs between success and failure; nothing on the
                            // page changes.
                            if(status.getStatus() == AppConstants.HTTP_OK) {
                                CommonUtils.showToast(context, "感谢您！小编一会就改好~");
                            }else {
                                CommonUtils.showToast(CommoditiesInfoActivity.this, "操作失败");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case msgNoNet:
                    // Same no-net state as in init, with the loading overlay hidden as well.
                    dialogLayout.setVisibility(View.GONE);
                    noNetView.setVisibility(View.VISIBLE);
                    noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                    break;
                // CODE_NOT_FOUND (404) and the raw code 50 share this switch with the msg
                // constants, so no msg constant may take either value.
                case AppConstants.CODE_NOT_FOUND:
                    CommonUtils.showToast(CommoditiesInfoActivity.this,"操作失败");
                    break;
                case 50:
                    try {
                        // Reply to a like on a single comment: pos from arg1 keys the adapter's
                        // map of like icons, and on success that icon is filled and animated
                        // before the comments are reloaded.
                        Status status = gson.fromJson(result, Status.class);
                        if(status != null){
                            if( status.getStatus() == AppConstants.HTTP_OK){
                                HashMap<Integer, ImageView> imageViews = commentAdapter.getZanImageViews();
                                imageViews.get(pos).setImageResource(R.drawable.zan_yi);
                                imageViews.get(pos).startAnimation(AnimationUtils.loadAnimation(CommoditiesInfoActivity.this, R.anim.favorites_anim));
                                loadComments(msgCommentsRefresh);
                            }
                            else if(status.getStatus() == 403){
                                // Same 403 handling as the commodity like: credentials are cleared
                                // and sign-in starts with request code 1.
                                SharedPrefs.setUserId("", context);
                                SharedPrefs.setToken("",context);
                                Intent intent = new Intent(context, SigninActivity.class);
                                startActivityForResult(intent, 1);
                            }
                            else {
                                CommonUtils.showToast(CommoditiesInfoActivity.this, "商品评论点赞失败");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    private void showComments(){
        // Filters the raw reply items first, and every later check uses the filtered list.
        comments = CommonUtils.removeInvalidComments(commentsBean.getItems());

        if(CommonUtils.isNotEmpty(comments)){
            commentsLayout.setVisibility(View.VISIBLE);
            noCommentsLayout.setVisibility(View.GONE);
            if(!commentsExpanded){
                // When collapsed and there are more than five comments, only the first five are
                // shown along with the load-more row; for example 8 comments show 5, and tapping
                // the row shows all 8.
                if(comments.size()> 5){
                    loadingCommentsLayout.setVisibility(View.VISIBLE);
                    List<CommentsItems> tempList = new ArrayList<>();
                    for (int i = 0; i < 5; i++) {

                        tempList.add(comments.get(i));
                    }
                    // The adapter is made once with the handler, so replies to per-comment actions
                    // come back through messageHandler; later calls only swap its list.
                    if(commentAdapter == null){
                        commentAdapter = new CommentsAdapter(this, tempList,commoditiesId,ApiUrls.commoditiesUrl, messageHandler);
                        commentList.setAdapter(commentAdapter);
                    }else {
                        commentAdapter.setComments(tempList);
                        commentAdapter.notifyDataSetChanged();
                    }

                }else {
                    loadingCommentsLayout.setVisibility(View.GONE);
                    if(commentAdapter == null){
                        commentAdapter = new CommentsAdapter(this, comments,commoditiesId,ApiUrls.commoditiesUrl, messageHandler);
                        commentList.setAdapter(commentAdapter);
                    }else {
                        commentAdapter.setComments(comments);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }else {
                loadingCommentsLayout.setVisibility(View.GONE);

                if(commentAdapter == null){
                    commentAdapter = new CommentsAdapter(this, comments,commoditiesId,ApiUrls.commoditiesUrl, messageHandler);
                    commentList.setAdapter(commentAdapter);
                }else {
                    commentAdapter.setComments(comments);
                    commentAdapter.notifyDataSetChanged();
                }
            }

        }else {
            commentsLayout.setVisibility(View.GONE);
            noCommentsLayout.setVisibility(View.VISIBLE);
        }
        // When there are likes or comments, commentsCount becomes the filtered count and bindZans
        // redraws the summary with it.
        if(commodityInfo.getZans().size() > 0 || comments.size()> 0){
            commentsCount = comments.size();
            bindZans();
            zanLayout.setVisibility(View.VISIBLE);
        }else {
            zanLayout.setVisibility(View.GONE);
        }
    }
    /**
     * The pageIndex parameter shadows the field, so the caller's value is the page requested; a
     * logged-in user's token is added to the query.
     */
    private void loadRecommendPage(int pageIndex, int what) {
        if(StringUtils.isEmpty(SharedPrefs.getUserId(context))){
            sendRecommendPageRequest(ApiUrls.commoditiesUrl +commoditiesId + ApiUrls.recommendsPagesPath + pageIndex,what);
        }else {
            sendRecommendPageRequest(ApiUrls.commoditiesUrl+commoditiesId+ApiUrls.recommendsPagesPath + pageIndex + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context),what);
        }
    }
    /**
     * Shared by the first page and the endless-scroll pages; the what code tells the handler
     * whether to replace or append.
     */
    private void sendRecommendPageRequest(String path, int what){
        RequestParams params = new RequestParams(path);
        RequestHelper.getRequest(messageHandler,params,what,2);
    }
    /**
     * 新建收藏夹dialog
     */
    private void showNewFolderDialog() {
        // Opened from row 0 of the folder list, so userFavorites is already loaded from the
        // msgFavorites reply.
        newFolderDialog = new Dialog(this, R.style.dialog);
        newFolderDialog.setContentView(R.layout.dialog_newfolder);
        okText = (TextView) newFolderDialog.findViewById(R.id.tv_ok);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a folder with the default name already exists, entering that name again
                // closes the dialog with a toast and creates nothing.
                for (int i = 0; i < userFavorites.getItems().size(); i++) {
                    if(userFavorites.getItems().get(i).getT().equals("默认")){
                        if(folderNameEdit.getText().toString().trim().equals("默认")){
                            newFolderDialog.dismiss();
                            CommonUtils.showToast(CommoditiesInfoActivity.this,"默认收藏夹只能有一个");
                            return;
                        }
                    }
                }
                // A name needs at least two characters after trimming; anything shorter only shows
                // a toast.
                if(folderNameEdit.getText().toString().trim() != null
                        && folderNameEdit.getText().toString().trim().length() >1){
                    createFavoritesFolder();
                }else {
                    CommonUtils.showToast(CommoditiesInfoActivity.this,"请输入文件夹名字");
                }
                // The dialog closes after every outcome, and the create result arrives later as
                // msgCreateFolder.
                newFolderDialog.dismiss();
            }
        });
        folderNameEdit = (EditText) newFolderDialog.findViewById(R.id.et_name);
        cancelText = (TextView) newFolderDialog.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              newFolderDialog.dismiss();
                                          }
                                      }

        );
        // With no folders yet, the name field is prefilled with the default folder name.
        if(userFavorites.getItems().size() ==0){
            folderNameEdit.setText("默认");
        }
        favoritesDialog.setCanceledOnTouchOutside(true);
        newFolderDialog.show();

    }
    /**
     * 显示收藏夹列表dialog
     */
    private void showFavoritesDialog() {
       // The request goes out before the dialog is built; because the handler runs on this same
       // thread, the reply can't be handled until this method returns, so favoritesList is set by
       // then.
       sendGetRequest(msgFavorites,ApiUrls.usersUrl+SharedPrefs.getUserId(this)+ApiUrls.favoritesPath);
        favoritesDialog = new Dialog(this, R.style.dialog);
        favoritesDialog.setContentView(R.layout.dialog_show_favorites);
        cancelText = (TextView) favoritesDialog.findViewById(R.id.tv_cancel);
        favoritesList = (ListView) favoritesDialog.findViewById(R.id.lv_favorites);
        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the new-folder row, so folder rows are offset by one and position p
                // maps to items[p - 1].
                if (position == 0) {
                    showNewFolderDialog();
                } else {
                    ImageView selectIcon = (ImageView) view.findViewById(R.id.iv_selected);
                    selectIcon.setVisibility(View.VISIBLE);
                    addToFavorites(userFavorites.getItems().get(position -1).getId(), commoditiesId);
                    messageHandler.sendEmptyMessageDelayed(msgDismiss, 300);
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              favoritesDialog.dismiss();
                                          }
                                      }

        );
        Window dialogWindow = favoritesDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width and half the screen height, anchored at the bottom with a slide
        // animation style.
        lp.width = CommonUtils.getScreenWidth(this);
        lp.height = CommonUtils.getScreenHeight(this)/2;
        favoritesDialog.setCanceledOnTouchOutside(true);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mystyle);  //添加动画
        favoritesDialog.show();

    }
    /**
     * 创建文件夹
     */
    private void createFavoritesFolder() {
        // Sends the trimmed folder name and user id; the reply is handled as msgCreateFolder.
        RequestParams createFolderParams = new RequestParams(ApiUrls.favoritesUrl + ApiUrls.newSortValue);
        createFolderParams.addBodyParameter("t", folderNameEdit.getText().toString().trim());
        createFolderParams.addBodyParameter("uid", SharedPrefs.getUserId(this));
        sendPostRequest(msgCreateFolder, createFolderParams);
    }

    /**
     * 添加商品到收藏夹
     *
     * @param folderId
     */
    private void addToFavorites(String folderId, String commodityId) {
        // Both the folder id and the commodity id go in the path and the token in the body; the
        // reply arrives as msgAddFavorite.
        RequestParams addFavoriteParams = new RequestParams(ApiUrls.favoritesUrl + folderId + ApiUrls.commoditiesPath + commodityId);
        addFavoriteParams.addBodyParameter(ApiUrls.accessTokenParam, SharedPrefs.getToken(this));
        sendPostRequest(msgAddFavorite, addFavoriteParams);
    }
    private LinearLayout parentLayout;
    private void showMaskGuide(){
        // The first-time flag is cleared before the overlay is shown, so the guide appears once
        // even if the screen is left before it is tapped away.
        if(SharedPrefs.isFirstComdetail(context)){
            SharedPrefs.setFirstComdetail(false,context);
            ViewParent parent = parentLayout.getParent();
            if(parent instanceof FrameLayout){
                final FrameLayout frameLayout =  (FrameLayout)parent;
                final GifView maskView = new GifView(context);
                // A full-size gif overlay on a translucent dark background is added over the page,
                // and a tap on it removes it from its FrameLayout parent.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
                maskView.setLayoutParams(lp);
                maskView.setBackgroundColor(0xb3000000);
                maskView.setMovieResource(R.raw.mengban_commodity_detail);
                maskView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        frameLayout.removeView(maskView);
                    }
                });
                frameLayout.addView(maskView);
            }
        }
    }
    /**
     * 发送POST请求
     *
     * @param params
     */
    private void sendPostRequest(int what,RequestParams params) {
        // Every POST on this page except the price report goes through here with the shared
        // handler, so its what code routes the reply.
        RequestHelper.postRequest(messageHandler,params,what,2);

    }
}
