/*
 * Runs the search tab: a search box with local suggestions, cached hot terms and history, and a
 * paged grid of all commodities below it. initData finds the views and wires swipe-down refresh
 * (page 0) and pull-up load-more (the current page). When online it then shows the wait dialog and
 * requests hot terms and the first page. Every network reply arrives on mHandler, keyed by
 * msg.what. The load codes fill or extend commodityInfos and move page, 4 caches hot terms in the
 * database, the error codes show the no-net view, and 8 closes the search overlay. All loaders
 * share page, so a load-more uses whatever number the last success left behind.
 */
package com.cyrotec.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrotec.R;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.HomeIndexDataBean;
import com.cyrotec.bean.HotSearch;
import com.cyrotec.bean.HotSearchBean;
import com.cyrotec.db.DatabaseHelper;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.HomeLinearLayout;
import com.cyrotec.view.CyroTecSwipeRefreshLayout;
import com.cyrotec.view.MyGridView;
import com.cyrotec.view.NoNetView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

/**
 * 搜索
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used both as the request type and as the Handler message what.
     */
    private final int DATA = 1;
    /**
     * Request type and Handler code for swipe-down refresh.
     */
    private final int REFRESH = 2;
    /**
     * Request type and Handler code for pull-up load-more.
     */
    private final int PULLUPTOREFRES = 3;
    private Context context;
    private LinearLayout rl_parent;
    private FrameLayout fl_1;
    private RelativeLayout rl_1;
    private PullToRefreshScrollView lv_search;
    private LinearLayout view_search;
    private LinearLayout ll_title;
    private ListView list_tishi;
    private EditText edit_search;
    private HomeLinearLayout tab;
    private MyGridView gridview;
    private TextView tv_search;
    private ImageView iv_delete;
    private RecyclerView recyclerView;
    private RecyclerView recyclerView2;
    private NoNetView ll_error;
    private SearchAdapter searchAdapter;
    /**
     * Up to 10 hot terms, taken from the database cache or the latest reply. It is either filled
     * with the first 10 entries or replaced by the source list itself when that list has 10 or
     * fewer.
     */
    private ArrayList<HotSearch> hotSearches;
    private SearchAdapter searchAdapter2;
    /**
     * Up to 10 history entries, filled the same way as hotSearches.
     */
    private ArrayList<HotSearch> historySearches;
    private CommodityAdapter adapter;
    private String TAG_NAME = "SearchFragment";
    /**
     * The list the grid shows. The adapter holds this same list, so a load-more appends to it in
     * place.
     */
    private ArrayList<Commodities> commodityInfos;
    /**
     * Suggestion adapter, created on the first non-empty match and reused after that.
     */
    private HotSearchAdapter2 adapter_tishi;
    private HomeIndexDataBean homeIndexDataBean;
    private CyroTecSwipeRefreshLayout swipeLayout;
    /**
     * Last keyword submitted, trimmed.
     */
    private String search_content;
    /**
     * Next page to request. It is 0 at start and on refresh, 1 after a first load or refresh
     * succeeds, and goes up by one after each load-more that returns items, for example 1 → 2.
     * Empty or failed replies leave it unchanged.
     */
    private  int page;
    private Gson gson;
    /**
     * Database behind the hot-term cache, the suggestions and the history.
     */
    private  DatabaseHelper helper;


    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so analytics records the time spent on this page.
        MobclickAgent.onPageStart(TAG_NAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG_NAME);
    }

    @Override
    public View initView() {
        // context is set here and read by initData and by every callback.
        context = getActivity();
        return View.inflate(getActivity(), R.layout.fragment_search, null);
    }

    @Override
    public void initData() {
        helper = CyroTecDao.getDatabaseHelper(context);
        hotSearches = new ArrayList<HotSearch>();
        historySearches = new ArrayList<HotSearch>();
        commodityInfos = new ArrayList<Commodities>();
        gson = new Gson();
        // These run first because they look up ll_error and the recycler views that later steps
        // and callbacks use.
        initSearchLan();
        initHorizontal();
        lv_search = (PullToRefreshScrollView) view.findViewById(R.id.lv_search);
        swipeLayout = (CyroTecSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
        tab = (HomeLinearLayout) view.findViewById(R.id.tab);
        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        rl_parent = (LinearLayout) view.findViewById(R.id.rl_parent);
        fl_1 = (FrameLayout) view.findViewById(R.id.fl_1);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
        // Title bar height is 100 units of a 720-wide design, scaled to this screen's width.
        layoutParams.height = CommonUtils.scaleTo720(100, CommonUtils.getScreenWidth(context));
        ll_title.setLayoutParams(layoutParams);
        CommonUtils.setupRefreshLayout(context, lv_search.getRefreshableView(), swipeLayout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, show a toast and stop the spinner at once, because no reply will
                // arrive to stop it.
                if (!CommonUtils.isNetworkAvailable(context)) {
                    CommonUtils.showNetworkErrorToast(context);
                    swipeLayout.setRefreshing(false);
                    return;
                }
                // Refresh restarts at page 0; the REFRESH reply replaces the list and sets page to
                // 1.
                page = 0;
                initJsonData(page, REFRESH);
                getHotData();
            }
        });
        gridview = (MyGridView) view.findViewById(R.id.gridview);
        // Only the bottom pull is enabled; swipeLayout handles pull-down, which is why
        // onPullDownToRefresh is empty.
        lv_search.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (!CommonUtils.isNetworkAvailable(context)) {
                    CommonUtils.showNetworkErrorToast(context);
                    lv_search.onRefreshComplete();
                    return;
                }
                // Requests the current page; the reply is appended and page is incremented.
                initJsonData(page, PULLUPTOREFRES);
                getHotData();
            }
        });
        //加载等待框
        ll_dialog = initDialogView(CommonUtils.getScreenWidth(context));
        // Offline at start: no request is made and only the no-net image shows; tapping it retries
        // through onClick.
        if (!CommonUtils.isNetworkAvailable(context)) {
            ll_error.setVisibility(View.VISIBLE);
            ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
        } else {
            addDialog();
            getHotData();
            // page is still 0 here, so the first load asks for page 0.
            initJsonData(page, DATA);
        }
    }

    private void initDialogView() {
        rl_parent = (LinearLayout) view.findViewById(R.id.rl_parent);
        ViewParent parent = rl_parent.getParent();
        if (parent instanceof FrameLayout) {
            frameLayout = (FrameLayout) parent;
            view_diaog = addDialogView(context, CommonUtils.getScreenWidth(context));
        }
    }

    private void initSearchLan() {
        view_search = (LinearLayout) view.findViewById(R.id.view_search);
        list_tishi = (ListView) view.findViewById(R.id.list_tishi);
        edit_search = (EditText) view.findViewById(R.id.edit_search);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        ll_error = (NoNetView) view.findViewById(R.id.ll_error);
        ll_error.getImage_no_data().setOnClickListener(this);
        view_search.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        // Touching the box shows the overlay and the search button. Returning false lets the
        // EditText still take the touch to place the cursor and open the keyboard.
        edit_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    edit_search.requestFocus();       //获取焦点
                    tv_search.setVisibility(View.VISIBLE);
                    view_search.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the same flow as the search button. A non-empty
                // trimmed query opens SearchResultActivity with request code 3, then hides the
                // overlay and the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search_content = edit_search.getText().toString().trim();
                    if (!StringUtils.isEmpty(search_content)) {
                        Intent intent = new Intent(context, SearchResultActivity.class);
                        intent.putExtra("keyword", search_content);
                        startActivityForResult(intent, 3);
                        view_search.setVisibility(View.GONE);
                        tv_search.setVisibility(View.GONE);
                        closeInput(edit_search);
                    }
                }
                return false;
            }
        });
        edit_search.addTextChangedListener(new TextWatcher() { //编辑中事件
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text hides both the delete icon and the suggestions.
                if (s.toString().equals("")) {
                    iv_delete.setVisibility(View.GONE);
                    list_tishi.setVisibility(View.GONE);
                } else {
                    try {
                        iv_delete.setVisibility(View.VISIBLE);
                        // Suggestions come from the local hot-search table, matched on the text
                        // with URL-unsafe characters stripped. If stripping leaves nothing, the
                        // suggestion list keeps its last state.
                        String keyword = CommonUtils.stripUrlUnsafeChars(s.toString());
                       if (!StringUtils.isEmpty(keyword)) {
                            ArrayList<HotSearch> tips = CyroTecDao.searchHotSearches(helper, keyword);
                            if (tips != null && tips.size() != 0) {
                                list_tishi.setVisibility(View.VISIBLE);
                                if (adapter_tishi == null) {
                                    adapter_tishi = new HotSearchAdapter2(context, tips, mHandler, 1);
                                    list_tishi.setAdapter(adapter_tishi);
                                } else {
                                    adapter_tishi.setHotSearches(tips);
                                    adapter_tishi.notifyDataSetChanged();
                                }
                            } else {
                                list_tishi.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initHorizontal() {
        recyclerView = (RecyclerView) view.findViewById(R.id.rl_search);
        recyclerView2 = (RecyclerView) view.findViewById(R.id.rl_search_history);
        recyclerView.setHasFixedSize(true);//固定recyclerview的尺寸属性不变
        recyclerView2.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());    //创建LinearLayoutManager对象
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);    //设置RecyclerView为水平状态
        recyclerView.setLayoutManager(linearLayoutManager);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());    //创建LinearLayoutManager对象
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);    //设置RecyclerView为水平状态
        recyclerView2.setLayoutManager(linearLayoutManager2);
    }

    /**
     * Receives every request result on the looper of the thread that creates the fragment. msg.obj
     * is cast to String before the switch, so every sender must pass a String or null.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            switch (msg.what) {
                case DATA: //首次加载商品
                    // A first load builds a fresh adapter around the returned list. An empty or
                    // unreadable reply only hides the dialog and leaves the grid and page as they
                    // were.
                    removeDialog();
                    try {
                        homeIndexDataBean = gson.fromJson(json, HomeIndexDataBean.class);
                        if (homeIndexDataBean != null) {
                            if (homeIndexDataBean.getList() != null && homeIndexDataBean.getList().size() > 0) {
                                ll_error.setVisibility(View.GONE);
                                commodityInfos = homeIndexDataBean.getList();
                                adapter = new CommodityAdapter(context, commodityInfos);
                                gridview.setAdapter(adapter);
                                page = 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4: //热门搜索
                    try {
                        // The whole reply replaces the database cache, and only the first 10 terms
                        // go to hotSearches. For example, 25 returned means 25 stored and 10 kept.
                        HotSearchBean hotSearchBean = gson.fromJson(json, HotSearchBean.class);
                        if (hotSearchBean != null) {
                            if (hotSearchBean.getHots() != null && hotSearchBean.getHots().size() > 0) {
                                CyroTecDao.clearHotSearches(helper);
                                CyroTecDao.insertHotSearches(helper, hotSearchBean.getHots());
                                hotSearches.clear();
                                //给插入列表前10个
                                if (hotSearchBean.getHots().size() > 10) {
                                    for (int i = 0; i < 10; i++) {
                                        hotSearches.add(hotSearchBean.getHots().get(i));
                                    }
                                } else {
                                    hotSearches = hotSearchBean.getHots();
                                }
                                // Then reloads the history list from the database.
                                setHotAndHistoryData();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESH: //下拉刷新
                    // The spinner and dialog are stopped before parsing, so they stop even when
                    // the reply is empty or fails to parse.
                    swipeLayout.setRefreshing(false);
                    removeDialog();
                    try {
                        homeIndexDataBean = gson.fromJson(json, HomeIndexDataBean.class);
                        if (homeIndexDataBean != null) {
                            if (homeIndexDataBean.getList() != null && homeIndexDataBean.getList().size() > 0) {
                                ll_error.setVisibility(View.GONE);
                                commodityInfos = homeIndexDataBean.getList();
                                // The existing adapter is reused when present; page goes back to 1
                                // because page 0 has just been reloaded.
                                if (adapter == null) {
                                    adapter = new CommodityAdapter(context, commodityInfos);
                                    gridview.setAdapter(adapter);
                                } else {
                                    adapter.setCommodities(commodityInfos);
                                    adapter.notifyDataSetChanged();
                                }
                                page = 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PULLUPTOREFRES: //上拉加载更多
                    // The footer is released before parsing for the same reason as on refresh.
                    lv_search.onRefreshComplete();
                    removeDialog();
                    try {
                        HomeIndexDataBean moreData = gson.fromJson(json, HomeIndexDataBean.class);
                        if (moreData != null) {
                            if (moreData.getList() != null && moreData.getList().size() > 0) {
                                // Appends to the list the adapter already holds (building the
                                // adapter if no earlier load brought items), then advances page;
                                // for example, page 1 loaded makes page 2.
                                commodityInfos.addAll(moreData.getList());
                                if (adapter == null) {
                                    adapter = new CommodityAdapter(context, commodityInfos);
                                    gridview.setAdapter(adapter);
                                } else {
                                    adapter.setCommodities(commodityInfos);
                                    adapter.notifyDataSetChanged();
                                }
                                page = page + 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Failure (what 0, or 500 for a refresh or pull-up) shows the no-net view and stops
                // the swipe spinner and the pull-up footer.
                case AppConstants.CODE_SERVER_ERROR:
                case AppConstants.CODE_EMPTY: //请求失败
                    removeDialog();
                    swipeLayout.setRefreshing(false);
                    ll_error.setVisibility(View.VISIBLE);
                    ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                    lv_search.onRefreshComplete();
                    break;
                case 8: //关闭搜索框
                    view_search.setVisibility(View.GONE);
                    tv_search.setVisibility(View.GONE);
                    closeInput(edit_search);
                    break;
            }
        }
    };

    private void getHotData() {
        // Hot terms come from the database whenever it holds any. The network is asked only when
        // the cache is empty and the device is online, and that reply comes back as message 4.
        // Once the cache is filled, refresh and load-more reuse the cached terms.
        ArrayList<HotSearch> cached = CyroTecDao.getHotSearches(helper);
        if (cached != null && cached.size() > 0) {
            hotSearches.clear();
            if (cached.size() > 10) {
                for (int i = 0; i < 10; i++) {
                    hotSearches.add(cached.get(i));
                }
            } else {
                hotSearches = cached;
            }
            setHotAndHistoryData();
        } else {
            if (CommonUtils.isNetworkAvailable(context)) {
                // Request type 4 matches the Handler case that stores hot terms.
                RequestParams params = new RequestParams(ApiUrls.searchHotsUrl + "50");
                RequestHelper.getRequest(mHandler, params, 4, 1);
            }
        }
    }


    private void initJsonData(int page, int what) {
        String url = "";
        // Logged-out users get the plain page URL. With a stored user id, the access token is
        // appended as a query, so page 2 gives allCommoditiesPagesUrl + "2" + accessTokenQuery +
        // token.
        if (StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
            url = ApiUrls.allCommoditiesPagesUrl + page;
        } else {
            url = ApiUrls.allCommoditiesPagesUrl + page + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context);
        }
        RequestParams params = new RequestParams(url);
        // what is also the Handler code the reply comes back with.
        if (what == DATA) {
            RequestHelper.getRequest(mHandler, params, what, 1);
        } else {
            RequestHelper.getRequest(mHandler, params, what, 3);
        }
    }

    //获取搜索历史
    private void setHotAndHistoryData() {
        // Reads the search history and keeps at most its first 10 entries. A null or empty result
        // leaves the previous history list untouched.
        ArrayList<HotSearch> history = CyroTecDao.getSearchHistory(helper, 1);
        if (history != null && history.size() > 0) {
            historySearches.clear();
            if (history.size() > 10) {
                for (int i = 0; i < 10; i++) {
                    historySearches.add(history.get(i));
                }
            } else {
                historySearches = history;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                search_content = edit_search.getText().toString().trim();
                if (!StringUtils.isEmpty(search_content)) {
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("keyword", search_content);
                    startActivityForResult(intent, 3);
                    view_search.setVisibility(View.GONE);
                    tv_search.setVisibility(View.GONE);
                    closeInput(edit_search);
                }
                break;
            case R.id.view_search:
                // Tapping the overlay dismisses it and the keyboard but keeps the typed text.
                view_search.setVisibility(View.GONE);
                tv_search.setVisibility(View.GONE);
                closeInput(edit_search);
                break;
            case R.id.iv_delete:
                // Setting empty text fires afterTextChanged, which hides the delete icon and the
                // suggestions.
                edit_search.setText("");
                break;
            case R.id.image_no_data:
                if (!CommonUtils.isNetworkAvailable(context)) {
                    ll_error.setVisibility(View.VISIBLE);
                    ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                } else {
                    getHotData();
                    addDialog();//等待框
                    // Retries page 0 with the first-load type, so the grid is rebuilt on success.
                    initJsonData(0, DATA);
                }
                break;
        }
    }

    private void closeInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // IMM为输入法管理器
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏软键盘
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Result code 10 from the search screen triggers a full reload: the spinner turns
                // on, page 0 is requested as REFRESH and hot terms are re-read. When offline,
                // nothing happens.
                if (resultCode == 10) {
                    if (!CommonUtils.isNetworkAvailable(context)) {
                        return;
                    }
                   swipeLayout.setRefreshing(true);
                    page = 0;
                    initJsonData(page, REFRESH);
                   getHotData();
                }
                break;
            default:
                break;
        }
    }
}
