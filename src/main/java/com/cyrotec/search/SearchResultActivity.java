/*
 * Shows search results for a keyword, tag or topic passed in the starting intent, as a two-column
 * staggered grid under a scrolling header that holds an optional tag card, a banner pager, a
 * fragment list and a filter panel. Every network reply arrives in the single handler, and the
 * message code chosen at request time picks the branch that parses it. On start the filter groups
 * are fetched first; their reply selects each group's first chip and only then asks for page 0 of
 * results. Picking a chip turns the selection into filter JSON kept in filterJsonText, and while
 * that text is non-empty, refresh, load-more and typed searches use the filtered URL instead of
 * the plain one. pageIndex, commodities, resultBean and filterBean are shared between the
 * listeners and the handler branches.
 */
package com.cyrotec.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cundong.recyclerview.ExStaggeredGridLayoutManager;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.HeaderSpanSizeLookup;
import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.Banner;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.FilterBean;
import com.cyrotec.bean.FilterJson;
import com.cyrotec.bean.HomeTab;
import com.cyrotec.bean.HotSearch;
import com.cyrotec.bean.SearchResultBean;
import com.cyrotec.bean.Status;
import com.cyrotec.bean.UserTag;
import com.cyrotec.db.DatabaseHelper;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.home.AdsAdapter;
import com.cyrotec.home.TopAdapter;
import com.cyrotec.listener.EndlessRecyclerOnScrollListener;
import com.cyrotec.listener.OnPositionChangedListener;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.LoadingFooter;
import com.cyrotec.utils.RecyclerFooterUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CyroTecSwipeRefreshLayout;
import com.cyrotec.view.MyFilter;
import com.cyrotec.view.NoNetView;
import com.cyrotec.view.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 搜索结果页，包含了筛选功能，筛选结果页面展示
 */

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView noDataImage, avatarImage, followImage;
    private ViewPager bannerPager;
    private Context context;
    private View headerView;
    /**
     * Result items shown in the grid. The same list object is handed to SearchAdapter, and
     * load-more appends to it in place before calling setData with the size it had before.
     */
    private ArrayList<Commodities> commodities;
    /**
     * Reply of the last first-page load or refresh; load-more compares the grid's item count
     * against its total, and the follow reply reads its tag.
     */
    private SearchResultBean resultBean;
    private Gson gson;
    private SearchAdapter searchAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    /**
     * filterJsonText holds the Gson form of the current chip selection, and while it is non-empty
     * refresh, load-more and typed searches go through requestSearchResult. searchType is the path
     * segment placed between the search base URL and the encoded keyword, taken from the intent or
     * set to the keyword path.
     */
    private String filterJsonText, searchType;
    private List<Banner> banners;
    /**
     * Created together with the grid adapters on the first load or refresh reply; filterListener
     * uses it to jump back to the top after a chip tap.
     */
    private ExStaggeredGridLayoutManager layoutManager;
    /**
     * 分页的页数
     */
    private int pageIndex, bannerCount, screenWidth;
    private CyroTecSwipeRefreshLayout refreshLayout;
    /**
     * conditionsLayout is the bar shown once the in-header filter has scrolled out of view;
     * headFilterLayout is the overlay that shows the full filter list when that bar's text is
     * tapped.
     */
    private LinearLayout dotLayout, topLayout, searchLayout,
            headFilterLayout, conditionsLayout;
    private TextView descriptionText, headerTitle;
    private Dialog loadingDialog;
    private NoNetView noNetView;
    private TopAdapter topAdapter;
    /**
     * Created on the first non-empty tips lookup in the text watcher, then reused with new data.
     */
    private HotSearchAdapter2 tipsAdapter;

    private DatabaseHelper localDatabase;

    private FilterBean filterBean;
    /**
     * myFilter sits inside the scrolling header; headFilter belongs to the activity layout and is
     * filled only when the conditions text is tapped.
     */
    private MyFilter headFilter, myFilter;

    private FilterAdapter filterAdapter;
    /**
     * Shared by both filter lists: filterListener and the conditions click each replace it with a
     * fresh adapter on their own list, so setFilterData updates whichever list's adapter was set
     * last.
     */
    private FilterGroupAdapter filterListAdapter;
    private AdsAdapter fragmentAdapter;
    private NoScrollListView fragmentList, filterList;
    private RecyclerView recyclerView;
    private EditText searchEdit;
    private TextView searchButton, conditionsText;
    private ImageView deleteImage;
    /**
     * The raw, unencoded search word; each request encodes it again.
     */
    private String keyword;
    private List<String> tags;

    /**
     * Id of the tag last passed to showTag, set even when the tag card is hidden; the follow click
     * builds its users/.../tags/ URL from it.
     */
    private String tagId;

    private ListView tipsList;
    private FilterJson filterJson;

    /**
     * True when the shown tag is among the locally stored labels. The follow click flips it before
     * sending, and the follow reply reads the flipped value to choose between storing and deleting
     * the label.
     */
    private boolean following;

    private String pageTag = "SearchResultActivity";

    /**
     * These are handler message codes: each request passes one so its reply lands in the matching
     * case. Codes 5 and 500 (a failed request) are handled as literals below.
     */
    private final int messageLoad = 1, messageRefresh = 2, messageLoadMore = 3,
            messageFilter = 4, messageLog = 6, messageFollow = 7,
            messageTag = 8;

    /**
     * Page start and session resume are reported under pageTag; onPause reports the matching end,
     * so the two stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageTag); //统计页面
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTag);
        MobclickAgent.onPause(context);
    }

    /**
     * Inflates the header apart from the content view; its views become visible only after the
     * first load or refresh reply adds headerView to the grid adapter.
     */
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_search_result);
        context = this;
        // Kept for banner sizing in setBanners.
        screenWidth = CommonUtils.getScreenWidth(context);
        MobclickAgent.onEvent(context, "search_result");

        // 初始化头部
        headerView = View.inflate(context, R.layout.view_search_result, null);
        // These lookups search headerView, not the activity layout, because these views live only
        // in the inflated header.
        myFilter = (MyFilter) headerView.findViewById(R.id.myfilter);
        topLayout = (LinearLayout) headerView.findViewById(R.id.ll_top);
        avatarImage = (ImageView) headerView.findViewById(R.id.image_touxiang);
        followImage = (ImageView) headerView.findViewById(R.id.iv_guanzhu);
        descriptionText = (TextView) headerView.findViewById(R.id.text_des);
        fragmentList = (NoScrollListView) headerView.findViewById(R.id.lv_list);
        bannerPager = (ViewPager) headerView.findViewById(R.id.vp_home_top);
        dotLayout = (LinearLayout) headerView.findViewById(R.id.vp_layout);

        // The remaining views belong to the activity's own layout.
        refreshLayout = (CyroTecSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        searchLayout = (LinearLayout) findViewById(R.id.view_search);
        headFilterLayout = (LinearLayout) findViewById(R.id.ll_head_filter);
        tipsList = (ListView) findViewById(R.id.list_tishi);
        conditionsLayout = (LinearLayout) findViewById(R.id.ll_conditions);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        conditionsText = (TextView) findViewById(R.id.tv_conditions);
        deleteImage = (ImageView) findViewById(R.id.iv_delete);
        noDataImage = (ImageView) findViewById(R.id.iv_no);
        noNetView = (NoNetView) findViewById(R.id.ll_error);
        headFilter = (MyFilter) findViewById(R.id.head_filter);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Every clickable view routes to onClick, which switches on the view id; noNetView's image
        // doubles as the retry button.
        noNetView.getImage_no_data().setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        conditionsText.setOnClickListener(this);
        headFilterLayout.setOnClickListener(this);
        followImage.setOnClickListener(this);
    }

    /**
     * Wires every listener before reading the intent, so that putting the keyword into the box
     * later already runs the tips watcher, and ends by starting the filter request that leads to
     * the first page.
     */
    @Override
    public void init() {
        super.init();
        FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) avatarImage.getLayoutParams();
        // The cover height is computed by CommonUtils.scaleTo720 from 336 and the screen width.
        avatarParams.height = CommonUtils.scaleTo720(336, CommonUtils.getScreenWidth(this));
        avatarImage.setLayoutParams(avatarParams);

        // Toggles the sticky conditions bar as the header scrolls, based on how far the header's
        // top has moved above the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (headerAdapter != null) {
                    // The filter must be measured and have at least one group; the threshold below
                    // divides by the group count, so an empty list would divide by zero.
                    if (headerAdapter.getHeaderView() != null
                            && myFilter.getHeight() > 0
                            && myFilter.getListview().getCount() > 0) {
                        // The bar shows once the header has scrolled up past the filter's height
                        // minus one row and 20 px. Example: a 300 px filter with 3 groups gives
                        // 100 per row and a threshold of 300 - 120 = 180, so a header top of -200
                        // shows the bar and -150 hides it.
                        if (-headerAdapter.getHeaderView().getTop() > myFilter
                                .getHeight()
                                - (myFilter.getHeight() / myFilter.getListview()
                                .getCount() + 20)) {
                            // Visibility is only changed when it differs, since this runs on every
                            // scroll step.
                            if (conditionsLayout.getVisibility() == View.GONE) {
                                conditionsLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (conditionsLayout.getVisibility() == View.VISIBLE) {
                                conditionsLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });


        CommonUtils.setupRefreshLayout(context, recyclerView, refreshLayout);
        // 下拉刷新配置
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!CommonUtils.isNetworkAvailable(context)) {
                    CommonUtils.showNetworkErrorToast(context);
                    refreshLayout.setRefreshing(false);
                } else {
                    // A refresh always restarts at page 0; the reply sets pageIndex to 1, so the
                    // next load-more asks for page 1.
                    pageIndex = 0;
                    // A chosen filter stays in effect on refresh, so the filtered request is sent
                    // with the keyword encoded here.
                    if (!StringUtils.isEmpty(filterJsonText)) {
                        requestSearchResult(pageIndex, encodeKeyword(keyword), filterJsonText, messageRefresh);
                    } else {
                        requestSearchPage(pageIndex, messageRefresh);
                    }
                }
            }
        });

        // 上拉加载更多数据
        EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener(context, handler) {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Paging stops while the no-data image is shown.
                if (noDataImage.getVisibility() != View.VISIBLE) {
                    // The end footer is set only when the grid already holds at least the server's
                    // total and more than 10 items. Example: total 40 with 40 items ends paging,
                    // while total 8 with 8 items still requests another page.
                    if (headerAdapter.getInnerAdapter().getItemCount() >= resultBean.getTotal()
                            && headerAdapter.getInnerAdapter().getItemCount() > 10) {
                        RecyclerFooterUtils.setFooterState(recyclerView, LoadingFooter.State.TheEnd);
                    } else {
                        // pageIndex is the next page to fetch; the load-more reply advances it
                        // only when that page has items.
                        if (!StringUtils.isEmpty(filterJsonText)) {
                            requestSearchResult(pageIndex, encodeKeyword(keyword), filterJsonText, messageLoadMore);
                        } else {
                            requestSearchPage(pageIndex, messageLoadMore);
                        }
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(mOnScrollListener);

        searchEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Shows the search overlay when the finger lifts; returning false leaves the touch
                // to the EditText, so it still places the cursor and opens the keyboard.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchEdit.requestFocus();
                    searchLayout.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent event) {
                // Only the search action is handled; every path returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(searchEdit);
                    // Offline, the keyboard is hidden but the keyword and results stay as they
                    // were.
                    if (!CommonUtils.isNetworkAvailable(context)) {
                        CommonUtils.showNetworkErrorToast(context);
                        return false;
                    } else {
                        keyword = searchEdit.getText().toString().trim();
                    }
                    if (!StringUtils.isEmpty(keyword)) {
                        // History is checked with the URL-safe form of the word but stores the
                        // word as typed, so a row is added only when nothing matches the stripped
                        // form.
                        if (CyroTecDao.countSearchHistoryByName(localDatabase,
                                CommonUtils.stripUrlUnsafeChars(keyword)) == 0) {
                            CyroTecDao.insertSearchHistory(localDatabase, keyword, 1);
                        }
                        searchLayout.setVisibility(View.GONE);
                        // The messageRefresh reply turns this spinner off.
                        refreshLayout.setRefreshing(true);

                        pageIndex = 0;
                        // A typed search always becomes a keyword search, whatever type the page
                        // was opened with.
                        searchType = ApiUrls.keywordPath;
                        // A chosen filter stays on for the new keyword, as refresh and load-more
                        // send it.
                        if (!StringUtils.isEmpty(filterJsonText)) {
                            requestSearchResult(pageIndex, encodeKeyword(keyword), filterJsonText, messageRefresh);
                        } else {
                            requestSearchPage(pageIndex, messageRefresh);
                        }
                    }
                }
                return false;
            }
        });

        // Called from a FilterAdapter when a chip is tapped, with the group and chip positions. It
        // rebuilds the selection, the conditions label and filterJsonText, then reloads page 0
        // with the filter.
        filterListener = new OnPositionChangedListener() {

            @Override
            public void onPositionChanged(int parentPosition, int childPosition) {
                // Selection is single per group: every chip in the group is cleared before the
                // tapped one is set.
                for (HomeTab filter : filterBean.getItems().get(parentPosition)) {
                    filter.setSelected(false);
                }
                filterBean.getItems().get(parentPosition).get(childPosition)
                        .setSelected(true);
                // A new adapter is set on the header filter list so every row is redrawn with the
                // new selection.
                filterListAdapter = new FilterGroupAdapter(filterBean.getItems());
                myFilter.getListview().setAdapter(filterListAdapter);

                // The grid returns to the top because the results are about to be replaced.
                layoutManager.scrollToPositionWithOffset(0, 0);

                // With the grid back at the top, the sticky bar and overlay are hidden and the
                // conditions text restored for the next time the bar appears.
                if (conditionsLayout.getVisibility() == View.VISIBLE) {
                    conditionsLayout.setVisibility(View.GONE);
                    headFilterLayout.setVisibility(View.GONE);
                    conditionsText.setVisibility(View.VISIBLE);
                }
                tags = new ArrayList<String>();
                filterJson = new FilterJson();
                String conditions = "";
                // Groups are walked from last to first, so the label lists the sort choice first
                // and the category last. The last group gives the sort, the first the category,
                // and each middle group adds its selected chip's non-empty D to tags.
                for (int i = filterBean.getItems().size() - 1; i > -1; i--) {
                    for (int j = 0; j < filterBean.getItems().get(i).size(); j++) {
                        if (filterBean.getItems().get(i).get(j).isSelected()) {
                            // A first chip (j == 0) adds no title, except in the last group, where
                            // it starts the label with the fixed default text; since the last
                            // group is visited first, this never drops earlier text.
                            if (i == filterBean.getItems().size() - 1 && j == 0) {
                                conditions = "综合  ·  ";
                            }
                            if (j != 0) {
                                conditions += filterBean.getItems().get(i).get(j).getT() + "  ·  ";
                            }
                            if (i == filterBean.getItems().size() - 1) {
                                filterJson.setSort(filterBean.getItems().get(i).get(j).getD());
                            }
                            if (i == 0) {
                                filterJson.setCategory(filterBean.getItems().get(i).get(j).getD());
                            }
                            if (i != filterBean.getItems().size() - 1 && i != 0) {
                                if (!StringUtils.isEmpty(filterBean.getItems().get(i).get(j).getD())) {
                                    tags.add(filterBean.getItems().get(i).get(j).getD());
                                }
                            }
                        }
                    }
                }
                // Tags are set only when a middle group has a real choice, so a selection of only
                // first chips sends no tag list.
                if (CommonUtils.isNotEmpty(tags)) {
                    filterJson.setTags(tags);
                }

                // Drops the trailing five-character separator. Example: the default sort, a middle
                // chip titled X and the first category build the default text, then "  ·  X  ·  ";
                // trimming leaves the default text, "  ·  " and X. The label is never empty here,
                // because the last group always adds either the default text or a title.
                StringBuffer nameBuff = new StringBuffer(conditions);
                conditionsText.setText(nameBuff.delete(conditions.length() - ("  ·  ").length(),
                        conditions.length()));

                filterJsonText = gson.toJson(filterJson);

                // Only the keyword is encoded here; requestSearchResult encodes the JSON itself.
                String key = encodeKeyword(keyword);
                pageIndex = 0;
                requestSearchResult(pageIndex, key, filterJsonText,
                        messageRefresh);
            }
        };

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // An empty box hides both the delete icon and the tips list.
                if (editable.toString().equals("")) {
                    deleteImage.setVisibility(View.GONE);
                    tipsList.setVisibility(View.GONE);
                } else {
                    deleteImage.setVisibility(View.VISIBLE);
                    try {
                        // Tips are looked up only when something remains after stripping
                        // URL-unsafe characters, but the database is queried with the text as
                        // typed.
                        if(!StringUtils.isEmpty(CommonUtils.stripUrlUnsafeChars(editable.toString()))) {
                        ArrayList<HotSearch> tips = CyroTecDao.searchHotSearches(
                                localDatabase, editable.toString());
                        if (tips != null && tips.size() != 0) {
                            tipsList.setVisibility(View.VISIBLE);
                            if (tipsAdapter == null) {
                                // The adapter receives the handler so it can post messages back to
                                // this activity.
                                tipsAdapter = new HotSearchAdapter2(context, tips, handler, 2);
                                tipsList.setAdapter(tipsAdapter);
                            } else {
                                tipsAdapter.setHotSearches(tips);
                                tipsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            tipsList.setVisibility(View.GONE);
                        }
                        }
                    } catch (Exception e) {
                        // A failed lookup is printed and leaves the tips list as it was.
                        e.printStackTrace();
                    }
                }
            }
        });
        // Opened before the keyword is put into the box, because setText runs the tips watcher,
        // which queries this database.
        localDatabase = CyroTecDao.getDatabaseHelper(context);
        searchType = getIntent().getStringExtra("type");
        keyword = getIntent().getStringExtra("keyword");
        // An intent without a keyword closes the page.
        if (StringUtils.isEmpty(keyword)) {
            finish();
        } else if (StringUtils.isEmpty(searchType)) {
            searchType = ApiUrls.keywordPath;
            searchEdit.setText(keyword);
            if (CyroTecDao.countSearchHistoryByName(localDatabase, CommonUtils.stripUrlUnsafeChars(keyword)) == 0) {
                CyroTecDao.insertSearchHistory(localDatabase, keyword, 1);
            }
        }
        loadingDialog = CommonUtils.createLoadingDialog(context);
        commodities = new ArrayList<Commodities>();
        gson = new Gson();
        // Offline, only the no-net view is shown; tapping its image retries through onClick.
        if (!CommonUtils.isNetworkAvailable(context)) {
            noNetView.setVisibility(View.VISIBLE);
            noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
        } else {
            // Results are not requested here; the messageFilter reply asks for the first page with
            // messageLoad.
            requestFilterData();
            loadingDialog.show();
        }
    }

    /**
     * Set in init, before any filter reply can bind chips that call it.
     */
    private OnPositionChangedListener filterListener;

    // 根据搜索词获取搜索结果
    private void requestSearchResult(int page, String keyword, String json,
                                     int messageType) {
        // Filtered search URL: type, encoded keyword, page and the encoded filter JSON, separated by
        // "/". Unlike requestSearchPage, no access token is appended.
        String url = ApiUrls.searchUrl + searchType + keyword + "/" + page + "/" + encodeKeyword(json);
        RequestParams params = new RequestParams(url);
        RequestHelper.getRequest(handler, params, messageType, 3);
    }

    /**
     * Form-encodes as UTF-8, then turns the "+" that URLEncoder writes for spaces into %20 for use
     * as a path segment; a literal plus is already %2B, so only spaces change. Example: "red
     * shoes" gives "red%20shoes". Returns "" only if encoding throws, which UTF-8 does not.
     */
    private String encodeKeyword(String keyword) {
        String key = "";
        try {
            key = URLEncoder.encode(keyword, "UTF-8");
            key = key.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Binds the groups to the in-header filter list, creating the adapter on first use and
     * otherwise giving the existing adapter the new list and redrawing it.
     */
    private void setFilterData(List<List<HomeTab>> items) {
        filterList = myFilter.getListview();
        if (filterListAdapter == null) {
            filterListAdapter = new FilterGroupAdapter(items);
            filterList.setAdapter(filterListAdapter);
        } else {
            filterListAdapter.setItems(items);
            filterListAdapter.notifyDataSetChanged();
        }
    }

    // 渲染筛选器
    private void requestFilterData() {
        // The reply lands in messageFilter, which then requests the first page.
        RequestParams params = new RequestParams(ApiUrls.tagFiltersUrl);
        RequestHelper.getRequest(handler, params, messageFilter, 3);
    }

    // 根据搜索词获取搜索结果
    private void requestSearchPage(int page, int messageType) {
        String encodedKeyword = "";
        try {
            encodedKeyword = URLEncoder.encode(this.keyword, "UTF-8");
            encodedKeyword = encodedKeyword.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url;
        // A non-empty stored user id counts as logged in and appends the access token query.
        if (StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
            url = ApiUrls.searchUrl + searchType + encodedKeyword + ApiUrls.pathSeparator + page;
        } else {
            url = ApiUrls.searchUrl + searchType + encodedKeyword + ApiUrls.pathSeparator + page + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context);
        }
        RequestParams params = new RequestParams(url);
        // The first load is sent with RequestHelper mode 1 and every other message type with mode
        // 3.
        if (messageType == messageLoad) {
            RequestHelper.getRequest(handler, params, messageType, 1);
        } else {
            RequestHelper.getRequest(handler, params, messageType, 3);
        }
    }

    @SuppressWarnings("unused")
    private String[] getLabels() {
        String label = SharedPrefs.getString("label", SearchResultActivity.this);
        return label.split(",");
    }

    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Created as a field while the activity is built on the main thread, so its branches may touch
     * views. msg.obj is read as the reply body string in every branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            String result = (String) msg.obj;
            switch (msg.what) {
                // First-page reply after the filters or a new keyword: fills the header parts,
                // chooses the no-data image, builds the grid adapters on first use, and sets
                // pageIndex to 1 only when the reply had items.
                case messageLoad:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        resultBean = gson.fromJson(result, SearchResultBean.class);
                        // A reply without items leaves the grid, the header and pageIndex
                        // untouched and only stops the spinner.
                        if (resultBean != null && resultBean.getItems() != null) {
                            bannerPager.setVisibility(View.VISIBLE);
                            if (banners != null && banners.size() > 0) {
                                setBanners(banners);
                            } else {
                                bannerPager.setVisibility(View.GONE);
                            }
                            if (resultBean.getTag() != null) {
                                topLayout.setVisibility(View.VISIBLE);
                                showTag(resultBean.getTag());
                            } else {
                                topLayout.setVisibility(View.GONE);
                            }
                            if (resultBean.getFragments() != null
                                    && resultBean.getFragments().size() > 0) {
                                fragmentList.setVisibility(View.VISIBLE);
                                if (fragmentAdapter == null) {
                                    fragmentAdapter = new AdsAdapter(context, resultBean.getFragments());
                                    fragmentList.setAdapter(fragmentAdapter);
                                } else {
                                    fragmentAdapter.setFragmentBeans(resultBean.getFragments());
                                    fragmentAdapter.notifyDataSetChanged();
                                }
                            } else {
                                fragmentList.setVisibility(View.GONE);
                            }

                            commodities = resultBean.getItems();
                            // The no-data image shows only when there are no items, no banners, no
                            // tag and no fragments; any one of them keeps the grid visible.
                            if (!CommonUtils.isNotEmpty(commodities) && !CommonUtils.isNotEmpty(banners)
                                    && !CommonUtils.isNotEmpty(banners)
                                    && (resultBean.getTag() == null)
                                    && !CommonUtils.isNotEmpty(resultBean
                                    .getFragments())) {
                                noDataImage.setVisibility(View.VISIBLE);
                            } else {
                                noDataImage.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            // First results build the adapter chain: SearchAdapter wrapped in the
                            // header/footer adapter, headerView added as its header, and a
                            // two-column staggered grid whose span lookup is built from that
                            // wrapper. Later replies reuse the chain and only swap the data.
                            if (searchAdapter == null) {
                                searchAdapter = new SearchAdapter(context, commodities);

                                headerAdapter = new HeaderAndFooterRecyclerViewAdapter(searchAdapter);

                                if (recyclerView != null) {
                                    headerAdapter.addHeaderView(headerView);
                                    recyclerView.setAdapter(headerAdapter);

                                    layoutManager = new ExStaggeredGridLayoutManager(2,
                                            StaggeredGridLayoutManager.VERTICAL);
                                    layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(
                                            (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(),
                                            layoutManager.getSpanCount()));
                                    recyclerView.setLayoutManager(layoutManager);
                                }
                            } else {
                                // Passes 0 here, while load-more passes the list size before
                                // appending.
                                searchAdapter.setData(commodities, 0);
                                headerAdapter.notifyDataSetChanged();
                            }
                            // Page 0 is now shown, so the next load-more asks for page 1.
                            pageIndex = 1;
                        }
                        refreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("tag", "11");
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                // Reply to a pull refresh, a typed search or a chip tap. Unlike messageLoad, it
                // stops the spinner before parsing and redraws the grid even when the reply has no
                // items.
                case messageRefresh:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshLayout.setRefreshing(false);
                    try {
                        resultBean = gson.fromJson(result, SearchResultBean.class);
                        if (CommonUtils.isNotEmpty(resultBean.getItems())
                                || CommonUtils.isNotEmpty(banners)
                                || resultBean.getTag() != null
                                || CommonUtils.isNotEmpty(resultBean.getFragments())) {
                            noDataImage.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            noDataImage.setVisibility(View.VISIBLE);
                            pageIndex = 0;
                        }
                        if (banners != null && banners.size() > 0) {
                            setBanners(banners);
                        } else {
                            bannerPager.setVisibility(View.GONE);
                        }
                        if (resultBean.getTag() != null) {
                            topLayout.setVisibility(View.VISIBLE);
                            showTag(resultBean.getTag());
                        } else {
                            topLayout.setVisibility(View.GONE);
                        }
                        if (resultBean.getFragments() != null
                                && resultBean.getFragments().size() > 0) {
                            fragmentList.setVisibility(View.VISIBLE);
                            if (fragmentAdapter == null) {
                                fragmentAdapter = new AdsAdapter(context, resultBean.getFragments());
                                fragmentList.setAdapter(fragmentAdapter);
                            } else {
                                fragmentAdapter.setFragmentBeans(resultBean.getFragments());
                                fragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            fragmentList.setVisibility(View.GONE);
                        }
                        commodities = resultBean.getItems();
                        // Builds the same adapter chain as messageLoad when a refresh reply
                        // arrives first.
                        if (searchAdapter == null) {
                            searchAdapter = new SearchAdapter(context, commodities);

                            headerAdapter = new HeaderAndFooterRecyclerViewAdapter(
                                    searchAdapter);

                            if (recyclerView != null) {
                                headerAdapter.addHeaderView(headerView);
                                recyclerView.setAdapter(headerAdapter);

                                // The field is set here too, since filterListener scrolls it.
                                layoutManager = new ExStaggeredGridLayoutManager(
                                        2, StaggeredGridLayoutManager.VERTICAL);
                                layoutManager
                                        .setSpanSizeLookup(new HeaderSpanSizeLookup(
                                                (HeaderAndFooterRecyclerViewAdapter) recyclerView
                                                        .getAdapter(),
                                                layoutManager.getSpanCount()));
                                recyclerView.setLayoutManager(layoutManager);
                            }
                        } else {
                            searchAdapter.setData(commodities, 0);
                            headerAdapter.notifyDataSetChanged();
                        }
                        pageIndex = 1;
                        // Clears an end or error footer so paging can resume on the new results.
                        RecyclerFooterUtils.setFooterState(recyclerView,
                                LoadingFooter.State.Normal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Appends the next page to the shared list and tells the adapter the size before
                // appending. Example: 20 items shown and 20 more arrive, so setData gets 20 and
                // pageIndex goes from 1 to 2; an empty page leaves pageIndex for the next scroll
                // to ask again.
                case messageLoadMore:
                    try {
                        SearchResultBean tempBean = gson.fromJson(result, SearchResultBean.class);
                        if (tempBean != null && tempBean.getItems() != null
                                && tempBean.getItems().size() > 0) {
                            int originLength = commodities.size();
                            commodities.addAll(tempBean.getItems());
                            searchAdapter.setData(commodities, originLength);
                            RecyclerFooterUtils.setFooterState(recyclerView,
                                    LoadingFooter.State.Normal);
                            headerAdapter.notifyDataSetChanged();
                            pageIndex++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Marks the first chip of each group selected, shows the last group's first title
                // as the conditions text, binds the groups and only then asks for results with the
                // current pageIndex, which is 0 at start. A parse failure stops the start here.
                case messageFilter:
                    try {
                        filterBean = gson.fromJson(result, FilterBean.class);
                        if (filterBean != null && filterBean.getItems() != null) {
                            for (int i = 0; i < filterBean.getItems().size(); i++) {
                                filterBean.getItems().get(i).get(0)
                                        .setSelected(true);
                            }
                            conditionsText
                                    .setText(filterBean
                                            .getItems()
                                            .get(filterBean.getItems().size() - 1)
                                            .get(0).getT());
                            setFilterData(filterBean.getItems());
                            requestSearchPage(pageIndex,
                                    messageLoad);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A non-empty string here starts a new search for that keyword. Filters go back to
                // their defaults, the conditions bars hide, and the keyword is recorded in
                // history. filterJsonText is cleared so later refreshes use the unfiltered
                // request. Without filter data (its request failed) the filters are left out.
                case 5:
                    if (!StringUtils.isEmpty(result)) {
                        searchLayout.setVisibility(View.GONE);
                        hideKeyboard(searchEdit);
                        for (int i = 0; filterBean != null && i < filterBean.getItems().size(); i++) {
                            for (HomeTab filter : filterBean.getItems().get(i)) {
                                filter.setSelected(false);
                            }
                            filterBean.getItems().get(i).get(0)
                                    .setSelected(true);
                        }
                        headFilterLayout.setVisibility(View.GONE);
                        conditionsLayout.setVisibility(View.GONE);
                        if (filterBean != null) {
                            setFilterData(filterBean.getItems());
                        }

                        keyword = result;
                        // setText also runs the tips watcher for the new word.
                        searchEdit.setText(keyword);
                        if (CyroTecDao.countSearchHistoryByName(localDatabase, CommonUtils.stripUrlUnsafeChars(keyword)) == 0) {
                            CyroTecDao.insertSearchHistory(localDatabase, keyword, 1);
                        }

                        pageIndex = 0;
                        searchType = ApiUrls.keywordPath;
                        requestSearchPage(pageIndex, messageLoad);
                        // Cleared after the request is sent; requestSearchPage does not read this
                        // field.
                        filterJsonText = "";
                    }
                    break;
                case messageLog:
                    Log.e("tag", result);
                    break;
                // A failed refresh or load-more (what 500) stops the spinner and lets the next
                // scroll ask again.
                case AppConstants.CODE_SERVER_ERROR:
                    refreshLayout.setRefreshing(false);
                    RecyclerFooterUtils.setFooterState(recyclerView, LoadingFooter.State.NetWorkError);
                    break;
                // On a success status the stored labels follow the flag the click already flipped:
                // true stores the shown tag and shows the followed icon, false deletes it by id
                // and shows the follow icon. Any other status changes neither the icon nor the
                // stored labels.
                case messageFollow:
                    Status status = gson.fromJson(result, Status.class);
                    if (status.getStatus() == AppConstants.HTTP_OK) {
                        if (following) {
                            CyroTecDao.insertLabel(CyroTecDao.getDatabaseHelper(context),
                                    SharedPrefs.getUserId(context), resultBean.getTag());
                            followImage.setImageResource(R.drawable.friends);
                        } else {
                            followImage.setImageResource(R.drawable.guanzhu);
                            CyroTecDao.deleteLabel(CyroTecDao.getDatabaseHelper(context), SharedPrefs.getUserId(context), resultBean.getTag().getId());
                        }
                    }
                    break;
                // After login, page 0 is fetched only to redraw the tag card, so the follow icon
                // reflects the logged-in user's labels; the grid is left alone.
                case messageTag:
                    SearchResultBean searchResultBean = gson.fromJson(
                            result, SearchResultBean.class);
                    if (searchResultBean != null && searchResultBean.getItems() != null) {
                        showTag(searchResultBean.getTag());
                    }
                    break;
            }
        }
    };

    // 设置轮播图（分页显示）
    private void setBanners(List<Banner> banners) {
        // Only the first call builds the pager: its height is scaled from 325 to the screen width,
        // and its adapter, dots and page listener are set. Later calls only swap the data, so
        // bannerCount, the dots and the pager size stay as the first call left them.
        if (topAdapter == null) {
            topAdapter = new TopAdapter(context, 325, screenWidth, banners);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    screenWidth, CommonUtils.scaleTo720(325, screenWidth));
            bannerPager.setLayoutParams(param);
            bannerCount = banners.size();
            bannerPager.setAdapter(topAdapter);
            if (banners.size() == 1) {
                bannerPager.setCurrentItem(0);
            } else {
                // With several banners the pager starts at 100 times their count. Example: 3
                // banners start at position 300, and selectDot gives 300 % 3 = 0, the first dot.
                bannerPager.setCurrentItem(banners.size() * 100);
            }
            bindPagerTouch(bannerPager);
            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    selectDot(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Dots are drawn only for two or more banners; a single banner hides the dot row.
            if (banners.size() > 1) {
                dotLayout.setVisibility(View.VISIBLE);

                dotLayout.removeAllViews();
                for (int i = 0; i < banners.size(); i++) {
                    View view = new View(context);
                    LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                            CommonUtils.dp2px(context, 5.0F),
                            CommonUtils.dp2px(context, 5.0F));
                    // Margins are raw pixels, while the dot size is converted from 5 dp.
                    vlp.setMargins(8, 0, 8, 0);
                    view.setLayoutParams(vlp);
                    view.setBackgroundResource(R.drawable.selector_dot);
                    dotLayout.addView(view);
                }
                selectDot(bannerPager.getCurrentItem());
            } else {
                dotLayout.setVisibility(View.GONE);
            }

        } else {
            topAdapter.setData(banners);
            topAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a pager position to a dot with position % bannerCount and enables only that dot, which
     * the selector background draws as current. Example: 3 banners at position 301 give dot 1.
     */
    private void selectDot(int position) {
        int count = dotLayout.getChildCount();
        int dotIndex = position % bannerCount;
        for (int i = 0; i < count; i++) {
            View view = dotLayout.getChildAt(i);
            view.setEnabled(i == dotIndex);

        }
    }

    /**
     * 绑定事件，在拖拽viewpager的时候屏蔽refreshlayout的onTouch事件
     */
    private void bindPagerTouch(ViewPager pager) {
        // While the pager is dragged, pull-to-refresh is disabled so a sideways swipe does not
        // start a refresh; lifting or cancelling re-enables it. Returning false lets the pager
        // still handle the drag.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Fills the tag card from the tag. The card is hidden when there is no tag or its cover thumb
     * is empty, though the image loaded is the original cover. Follow state comes from the labels
     * stored locally, matched by id.
     */
    private void showTag(UserTag tag) {

        if (tag != null) {

            tagId = tag.getId();

        }

        if (tag == null) {
            topLayout.setVisibility(View.GONE);
        } else if (StringUtils.isEmpty(tag.getCover_thumb())) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                    tag.getCover_original(),
                    avatarImage,
                    CommonUtils.buildImageOptions(R.drawable.default_photo,
                            false));

            List<UserTag> followedTags = CyroTecDao.getLabels(CyroTecDao.getDatabaseHelper(this));
            // Reset before the scan, so a tag not found among the labels shows the follow icon.
            following = false;

            followImage.setImageResource(R.drawable.guanzhu);

            for (UserTag userTag : followedTags) {

                if (tag.getId().equals(userTag.getId())) {

                    following = true;

                    followImage.setImageResource(R.drawable.friends);
                }
            }

            // An empty description is cleared and hidden so old text from an earlier tag does not
            // remain.
            if (!StringUtils.isEmpty(tag.getD())) {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(tag.getD());
            } else {
                descriptionText.setText("");
                descriptionText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_search:
                searchLayout.setVisibility(View.GONE);
                hideKeyboard(searchEdit);
                break;
            case R.id.iv_delete:
                searchEdit.setText("");
                break;
            // Opens the overlay with its own fresh adapter over the same filterBean groups, so
            // chip taps there also run filterListener; the shared filterListAdapter field now
            // refers to this list's adapter.
            case R.id.tv_conditions:
                conditionsText.setVisibility(View.GONE);
                headFilterLayout.setVisibility(View.VISIBLE);
                filterListAdapter = new FilterGroupAdapter(filterBean.getItems());
                headFilter.getListview().setAdapter(filterListAdapter);
                break;
            // Tapping the overlay outside the list closes it and restores the conditions text.
            case R.id.ll_head_filter:
                headFilterLayout.setVisibility(View.GONE);
                conditionsText.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_search:
                // Returns result 10 to the caller and closes, the same as the back key.
                setResult(10);
                finish();
                break;
            case R.id.iv_guanzhu:
                // When requireLoginForResult returns false nothing is sent; a later result for
                // request code 11 with result 10 reloads the tag in onActivityResult.
                if (!CommonUtils.requireLoginForResult(context, 11)) {
                    return;
                }
                if (!CommonUtils.isNetworkAvailable(context)) {
                    CommonUtils.showNetworkErrorToast(context);
                } else {

                    // Both actions use the same user and tag URL: DELETE unfollows, POST follows.
                    // following is flipped now, before the reply, and the messageFollow branch
                    // reads the new value.
                    if (following) {

                        RequestParams params = new RequestParams(ApiUrls.usersUrl
                                + SharedPrefs.getUserId(this) + "/tags/"
                                + tagId);
                        RequestHelper.deleteRequest(handler, params, messageFollow, 2);

                        following = false;

                    } else {

                        following = true;

                        RequestParams params = new RequestParams(ApiUrls.usersUrl
                                + SharedPrefs.getUserId(this) + "/tags/"
                                + tagId);
                        RequestHelper.postRequest(handler, params, messageFollow, 2);
                    }
                }
                break;
            case R.id.image_no_data:
                if(!CommonUtils.isNetworkAvailable(context)) {
                    noNetView.setVisibility(View.VISIBLE);
                    noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                    return;
                }
                // A typed word is searched as a keyword; an empty box (a tag or topic page) keeps
                // the page's own keyword and type. As at start, the filters come first and their
                // reply asks for the first page.
                if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    keyword = searchEdit.getText().toString().trim();
                    if (CyroTecDao.countSearchHistoryByName(localDatabase, CommonUtils.stripUrlUnsafeChars(keyword)) == 0) {
                        CyroTecDao.insertSearchHistory(localDatabase, keyword, 1);
                    }
                    searchType = ApiUrls.keywordPath;
                }
                noNetView.setVisibility(View.GONE);
                loadingDialog.show();
                requestFilterData();
                break;
            default:
                break;
        }
    }

    /**
     * Only request 11 with result 10 is acted on; page 0 is fetched with messageTag so the follow
     * icon matches the user now logged in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 11:
                switch (resultCode) {
                    case 10:
                        // 登录完刷新
                        requestSearchPage(0, messageTag);
                        break;
                }
                break;
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given field.
     */
    private void hideKeyboard(EditText text) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    /**
     * 屏蔽掉了activity的按key事件的处理，按返回键直接销毁activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns result 10 to the caller. Returning true for
        // every key consumes all other keys as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(10);
            finish();
        }
        return true;
    }

    /**
     * One list row per filter group, each a horizontal RecyclerView of chips. Items carry no
     * object or id; each row's group position is passed to FilterAdapter along with
     * filterListener, whose callback takes a group and a chip position.
     */
    public class FilterGroupAdapter extends BaseAdapter {

        private List<List<HomeTab>> groups;

        public FilterGroupAdapter(List<List<HomeTab>> items) {
            this.groups = items;
        }

        /**
         * Only replaces the list; the caller must call notifyDataSetChanged to redraw.
         */
        public void setItems(List<List<HomeTab>> items) {
            this.groups = items;
        }

        @Override
        public int getCount() {
            return groups.size();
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.item_myfilter, null);
                holder.recyclerView = (RecyclerView) convertView.findViewById(
                        R.id.recycler);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(mLayoutManager);
            // 设置固定大小
            holder.recyclerView.setHasFixedSize(true);
            filterAdapter = new FilterAdapter(SearchResultActivity.this, groups.get(position), position, filterListener);
            holder.recyclerView.setAdapter(filterAdapter);
            return convertView;
        }

        class ViewHolder {
            private RecyclerView recyclerView;
        }
    }
}
