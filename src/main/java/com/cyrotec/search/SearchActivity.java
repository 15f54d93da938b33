/*
 * Shows a search screen: a two-column grid of commodities paged from the server, topped by a
 * header of hot-search and search-history tags, and a search box that suggests tips from the
 * cached hot searches and opens SearchResultActivity. Every network call goes through
 * RequestHelper with this class's handler, and the response comes back as a message whose what is
 * the mode that was sent. Data flows from loadPage and loadHotSearch through the handler into
 * commodities, hotList and historyList, and from there into the adapters. initLayout must run
 * before init, because init and the handler use the views it finds, and a retry calls
 * bindListeners only if init did not.
 */
package com.cyrotec.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cundong.recyclerview.ExStaggeredGridLayoutManager;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.HeaderSpanSizeLookup;
import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.HomeIndexDataBean;
import com.cyrotec.bean.HotSearch;
import com.cyrotec.bean.HotSearchBean;
import com.cyrotec.db.DatabaseHelper;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.listener.EndlessRecyclerOnScrollListener;
import com.cyrotec.tag.TagCloudLayout;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.LoadingFooter;
import com.cyrotec.utils.RecyclerFooterUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CyroTecSwipeRefreshLayout;
import com.cyrotec.view.NoNetView;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values go to RequestHelper.getRequest and come back as msg.what. They must stay
     * distinct from each other and from 0, 8 and 500, which the handler also uses.
     */
    private final int modeRefresh = 0x01;
    /**
     * Reload runs only after returning from the search results screen. Unlike refresh, it leaves
     * the pull spinner and the no-network view untouched.
     */
    private final int modeReload = 0x02;
    /**
     * Load-more responses are appended to the list. The two other page modes replace it.
     */
    private final int modeLoadMore = 0x03;
    /**
     * Hot-search responses replace the locally cached hot searches as well as the hot tags.
     */
    private final int modeHotSearch = 0x04;
    private CyroTecSwipeRefreshLayout refreshLayout;
    private Context context;
    private Dialog loadingDialog;
    private LinearLayout titleLayout, searchLayout;
    private EditText searchEdit;
    private TextView searchButton;
    private TagCloudLayout hotTagLayout, historyTagLayout;
    private TextView clearHistoryView;
    private HotSearchAdapter hotTagAdapter, historyTagAdapter;
    private ListView tipListView;
    private HotSearchAdapter2 tipAdapter;
    private ImageView deleteButton;
    private NoNetView noNetView;
    /**
     * Each list holds at most 10 tags. It can be swapped for the list returned by the database or
     * the server instead of being filled, so the adapters are handed the current object again
     * after every change.
     */
    private ArrayList<HotSearch> hotList, historyList;
    private RecyclerView recyclerView;
    private SearchAdapter searchAdapter = null;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter = null;
    private HomeIndexDataBean indexData;
    /**
     * After the first page, this is the same list object the SearchAdapter holds, so addAll in
     * load-more also grows the adapter's data.
     */
    private ArrayList<Commodities> commodities;
    private Gson gson;
    /**
     * Index of the next page to ask for. It is 0 until a page-0 response with items arrives, then
     * 1, and it goes up by one for each non-empty load-more.
     */
    private int currentPage;
    private DatabaseHelper searchDb;
    /**
     * The tag views live here rather than in the activity layout. They scroll with the grid, and
     * they appear only once the first non-empty page has built the adapter and added this header.
     */
    private View headerView;
    /**
     * The trimmed text last submitted with the keyboard's search action.
     */
    private String keyword;
    /**
     * Set by bindListeners so that a retry does not add a second TextWatcher.
     * addTextChangedListener adds to the existing watchers, while the other setters replace
     * theirs.
     */
    private boolean listenersBound;

    /**
     * It is created on the activity's thread, so responses and the delayed spinner stop are
     * handled there. For the mode cases, msg.obj is the response body as a String.
     */
    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            switch (msg.what) {
                case modeRefresh:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        refreshLayout.setRefreshing(false);
                        // The spinner is stopped before parsing, so it stops even when the body is
                        // not valid JSON and the exception is only printed.
                        indexData = gson.fromJson(response, HomeIndexDataBean.class);

                        if (indexData != null && indexData.getList() != null && indexData.getList().size() > 0) {
                            noNetView.setVisibility(View.GONE);
                            commodities = indexData.getList();
                            // The adapters and the grid are built only the first time a non-empty
                            // page arrives. Later pages hand the new list to the existing adapter
                            // instead.
                            if (searchAdapter == null) {
                                searchAdapter = new SearchAdapter (context, commodities);
                                headerAdapter = new HeaderAndFooterRecyclerViewAdapter(searchAdapter);

                                if (recyclerView != null) {
                                    headerAdapter.addHeaderView(headerView);
                                    recyclerView.setAdapter(headerAdapter);
                                    ExStaggeredGridLayoutManager staggeredGridLayoutManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                                    // The span lookup gets the wrapping adapter and the span count
                                    // of 2, so the header position can be laid out apart from the
                                    // commodity cells.
                                    staggeredGridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup
                                            ((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(),
                                                    staggeredGridLayoutManager.getSpanCount()));
                                    recyclerView.setLayoutManager(staggeredGridLayoutManager);
                                }
                            } else {
                                // An old size of 0 reports every item of the new list as inserted.
                                // The full notify on the wrapper then redraws the header and the
                                // cells.
                                searchAdapter.setData(commodities,0);
                                headerAdapter.notifyDataSetChanged();
                            }
                            // Page 0 has arrived, so the next load-more asks for page 1. An empty
                            // or failed page leaves currentPage as it was.
                            currentPage = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case modeReload:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        // Same path as refresh, without touching the spinner or the no-network
                        // view, which a reload from onActivityResult never showed.
                        indexData = gson.fromJson(response,HomeIndexDataBean.class);
                        if (indexData != null && indexData.getList() != null && indexData.getList().size() > 0) {
                            commodities = indexData.getList();
                            if (searchAdapter == null) {
                                searchAdapter = new SearchAdapter(context, commodities);
                                headerAdapter = new HeaderAndFooterRecyclerViewAdapter(searchAdapter);
                                if (recyclerView != null) {
                                    headerAdapter.addHeaderView(headerView);
                                    recyclerView.setAdapter(headerAdapter);
                                    ExStaggeredGridLayoutManager staggeredGridLayoutManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                                    staggeredGridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup
                                            ((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(),
                                                    staggeredGridLayoutManager.getSpanCount()));
                                    recyclerView.setLayoutManager(staggeredGridLayoutManager);
                                }
                            } else {
                                searchAdapter.setData(commodities,0);
                                headerAdapter.notifyDataSetChanged();
                            }
                            currentPage = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case modeLoadMore:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        HomeIndexDataBean bean = gson.fromJson(response, HomeIndexDataBean.class);
                        if (bean != null && bean.getList() != null
                                && bean.getList().size() > 0) {
                            // For example, with 20 items held and 20 more received, rows 20 to 39
                            // are reported as inserted and currentPage moves from 1 to 2.
                            int oldSize = commodities.size();
                            commodities.addAll(bean.getList());
                            searchAdapter.setData(commodities,oldSize);
                            // The footer goes back to Normal only when items arrived. An empty
                            // page leaves the footer and currentPage unchanged.
                            RecyclerFooterUtils.setFooterState(recyclerView, LoadingFooter.State.Normal);
                            headerAdapter.notifyDataSetChanged();
                            currentPage++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case modeHotSearch:
                    try {
                        HotSearchBean bean = gson.fromJson(response, HotSearchBean.class);
                        if (bean != null && bean.getHots() != null
                                && bean.getHots().size() > 0) {
                            // The cache is cleared before the insert, so the database then holds
                            // exactly the hots from this response. With 50 asked for, all returned
                            // entries feed the typing tips, while only the first 10 become tags.
                            CyroTecDao.clearHotSearches(searchDb);
                            CyroTecDao.insertHotSearches(searchDb, bean.getHots());
                            hotList.clear();
                            if(bean.getHots().size() > 10){
                                for(int i=0;i<10;i++){
                                    hotList.add(bean.getHots().get(i));
                                }
                            }
                            else{
                                // With 10 or fewer hots, the response list itself becomes hotList,
                                // and the cleared old list is dropped.
                                hotList = bean.getHots();
                            }
                            // This also rereads the history from the database, so both tag rows
                            // are refreshed together.
                            refreshTagViews();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    // hide the search panel and the keyboard
                    searchLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    hideKeyboard(searchEdit);
                    break;
                // what == 0 shows the no-network image and closes the loading dialog and the
                // pull-to-refresh spinner.
                case AppConstants.CODE_EMPTY:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshLayout.setRefreshing(false);
                    noNetView.setVisibility(View.VISIBLE);
                    noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                    break;
                // A failed reload or load-more (what 500) lets the next scroll ask again.
                case AppConstants.CODE_SERVER_ERROR:
                    RecyclerFooterUtils.setFooterState(recyclerView, LoadingFooter.State.NetWorkError);
                    break;
            }
        };
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initLayout() {
        // The header view is inflated on its own and its tag views are looked up in it. The other
        // views come from the activity layout.
        setContentView(R.layout.activity_search);
        context = this;
        headerView = View.inflate(context, R.layout.view_search_activity, null);
        hotTagLayout = (TagCloudLayout) headerView.findViewById(R.id.rl_search);
        historyTagLayout = (TagCloudLayout) headerView.findViewById(R.id.rl_search_history);
        clearHistoryView = (TextView) headerView.findViewById(R.id.tv_clear_history);
        searchLayout = (LinearLayout) findViewById(R.id.view_search);
        tipListView = (ListView) findViewById(R.id.list_tishi);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        noNetView = (NoNetView) findViewById(R.id.ll_error);
        refreshLayout = (CyroTecSwipeRefreshLayout) findViewById(R.id.swipeLayout);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        noNetView.getImage_no_data().setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);

        // This touch listener stays in effect only while init has found no network and no retry
        // has run. Otherwise bindListeners replaces it. Returning false lets the EditText still
        // handle the touch.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    public void init() {
        super.init();
        gson = new Gson();
        // The spinner is started before any request is sent. It is stopped by a refresh response,
        // by a CODE_EMPTY message, or after one second when a pull finds no network.
        refreshLayout.autoRefresh();
        refreshLayout.setRefreshing(true);
        CommonUtils.setupRefreshLayout(context, recyclerView, refreshLayout);

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // Offline pulls only show a toast and stop the spinner after 1000 ms, posted on
                // the same handler, leaving the grid and currentPage as they were.
                if (!CommonUtils.isNetworkAvailable(context)) {
                    CommonUtils.showNetworkErrorToast(context);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                } else {
                    // A pull always restarts from page 0; currentPage moves only when that page
                    // arrives. It also asks the server for hot searches directly, skipping the local
                    // cache that loadHotSearch reads first.
                    loadPage(0,modeRefresh);
                    RequestParams params = new RequestParams(ApiUrls.searchHotsUrl + "50");
                    RequestHelper.getRequest(handler, params,modeHotSearch, 1);
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout
                .getLayoutParams();
        // The title bar height is CommonUtils.scaleTo720 of 100 against the screen width, so it
        // follows the screen size.
        layoutParams.height = CommonUtils.scaleTo720(100, CommonUtils.getScreenWidth(context));
        titleLayout.setLayoutParams(layoutParams);

        // The database helper and the lists must exist before any request is sent, because the
        // handler and loadHotSearch write into them.
        searchDb = CyroTecDao.getDatabaseHelper(context);
        loadingDialog = CommonUtils.createLoadingDialog(context);

        hotList = new ArrayList<>();
        historyList = new ArrayList<>();
        commodities  = new ArrayList<>();

        EndlessRecyclerOnScrollListener onScrollListener = new EndlessRecyclerOnScrollListener(context,handler) {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // currentPage is read when the scroll asks for more, not when the listener is
                // built, so it follows the value set by the latest response.
                loadPage(currentPage, modeLoadMore);
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);

        // Offline at start: only the no-network view is shown. No data is loaded and bindListeners
        // is not called until tapping the image retries the loading.
        if (!CommonUtils.isNetworkAvailable(context)) {
            noNetView.setVisibility(View.VISIBLE);
            noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
        } else {
            // Order matters here. The dialog is shown first, cached hot tags may be filled at
            // once, the search box is bound, and page 0 is requested, since currentPage still has
            // its default of 0.
            loadingDialog.show();
            loadHotSearch();
            bindListeners();
            loadPage(currentPage,modeRefresh);
        }
    }

    private void bindListeners() {
        listenersBound = true;
        // This replaces the keyboard-hiding touch listener set in initLayout. Lifting a finger on
        // the box now opens the search panel and its button.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchEdit.requestFocus();
                    searchButton.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                }
                return false;
            }

        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Whitespace-only input trims to empty and starts nothing. The keyword is
                    // passed under the "keyword" extra with request code 3, which onActivityResult
                    // checks.
                    keyword = searchEdit.getText().toString().trim();
                    if (!StringUtils.isEmpty(keyword)) {
                        Intent intent = new Intent(context, SearchResultActivity.class);
                        intent.putExtra("keyword", keyword);
                        startActivityForResult(intent, 3);
                        searchLayout.setVisibility(View.GONE);
                        searchButton.setVisibility(View.GONE);
                        hideKeyboard(searchEdit);
                    }
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box, whether by typing or with the delete button, hides both the
                // delete button and the tip list.
                if (s.toString().equals("")) {
                    deleteButton.setVisibility(View.GONE);
                    tipListView.setVisibility(View.GONE);
                } else {
                    try {
                        deleteButton.setVisibility(View.VISIBLE);
                        // Tips come only from the locally cached hot searches, not from the
                        // server. If stripping leaves nothing, the tip list keeps whatever it
                        // showed before.
                        String param = CommonUtils.stripUrlUnsafeChars(s.toString());
                        if (!StringUtils.isEmpty(param)) {
                            ArrayList<HotSearch> tips = CyroTecDao
                                    .searchHotSearches(searchDb, param);
                            if (tips != null && tips.size() != 0) {
                                tipListView.setVisibility(View.VISIBLE);
                                // The tip adapter is created once and then only given new lists.
                                if (tipAdapter == null) {
                                    tipAdapter = new HotSearchAdapter2(context, tips, handler, 1);
                                    tipListView.setAdapter(tipAdapter);
                                } else {
                                    tipAdapter.setHotSearches(tips);
                                    tipAdapter.notifyDataSetChanged();
                                }
                            } else {
                                tipListView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void loadHotSearch() {
        ArrayList<HotSearch> searchList = CyroTecDao.getHotSearches(searchDb);
        // A non-empty cache is used as it is, with no request. The server is asked for 50 only
        // when the cache is empty, and nothing happens when that happens offline.
        if (null != searchList && searchList.size() > 0) {
            hotList.clear();
            // For example, 50 cached entries give the first 10 as tags, and 7 cached entries make
            // that list itself the hot list.
            if (searchList.size()>10) {
                for (int i=0; i<10; i++) {
                    hotList.add(searchList.get(i));
                }
            }
            else{
                hotList = searchList;
            }
            refreshTagViews();
        } else {
            if (CommonUtils.isNetworkAvailable(context)) {
                RequestParams params = new RequestParams(ApiUrls.searchHotsUrl + "50");
                RequestHelper.getRequest(handler, params,modeHotSearch, 1);
            }
        }
    }

    private void loadPage(int page,int mode) {
        String url;
        // Without a stored user id the bare page URL is used. Otherwise the access token query and
        // the stored token are appended after the page number.
        if (StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
            url = ApiUrls.allCommoditiesPagesUrl + page;
        } else {
            url = ApiUrls.allCommoditiesPagesUrl + page + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context);
        }
        RequestParams params = new RequestParams(url);
        // Refresh is sent with a last argument of 1, while reload and load-more are sent with 3.
        if (mode == modeRefresh) {
            RequestHelper.getRequest(handler, params,mode,1);
        }
        else{
            RequestHelper.getRequest(handler, params,mode,3);
        }
    }


    /**
     * Up to 10 entries of history type 1 are read from the database. The history row is shown when
     * non-empty but never hidden here; only the clear-history click hides it.
     */
    private void refreshTagViews() {
        ArrayList<HotSearch> storedHistory = CyroTecDao.getSearchHistory(searchDb, 1);
        // An empty stored history leaves historyList as it was, so a cleared list stays empty.
        if(null != storedHistory && storedHistory.size()>0){
            historyList.clear();
            if (storedHistory.size()>10) {
                for (int i=0; i<10; i++) {
                    historyList.add(storedHistory.get(i));
                }
            }
            else{
                historyList = storedHistory;
            }
        }
        if (historyList.size() > 0) {
            historyTagLayout.setVisibility(View.VISIBLE);
            if (historyTagAdapter == null) {
                historyTagAdapter = new HotSearchAdapter(context, historyList, handler);
                historyTagLayout.setAdapter(historyTagAdapter);
            }
            else{
                historyTagAdapter.setSearchList(historyList);
                historyTagAdapter.notifyDataSetChanged();
            }
        }

        // The hot adapter is created once and then handed hotList again, because hotList may now
        // be a different object.
        if (hotTagAdapter == null) {
            hotTagAdapter = new HotSearchAdapter(context, hotList, handler);
            hotTagLayout.setAdapter(hotTagAdapter);
        }
        else{
            hotTagAdapter.setSearchList(hotList);
            hotTagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                // Setting empty text fires afterTextChanged, which hides the delete button and the
                // tips.
                searchEdit.setText("");
                break;
            case R.id.tv_search:
                // This button closes the screen rather than running a search. Searches start from
                // the keyboard's search action.
                SearchActivity.this.finish();
                break;
            case R.id.view_search:
                // Tapping the panel's background closes the panel and the keyboard, and leaves the
                // typed text in place.
                searchLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                hideKeyboard(searchEdit);
                break;
            // Retry reloads from page 0, and binds the search field if an offline start left it
            // unbound.
            case R.id.image_no_data:
                if (!CommonUtils.isNetworkAvailable(context)) {
                    noNetView.setVisibility(View.VISIBLE);
                    noNetView.getImage_no_data().setImageResource(R.drawable.no_net);
                } else {
                    if (!listenersBound) {
                        bindListeners();
                    }
                    loadHotSearch();
                    addDialog();
                    loadPage(0, modeRefresh);
                }
                break;
            case R.id.tv_clear_history:
                // Rows of history type 1 are deleted, then the in-memory list and the tag view are
                // emptied. The view is hidden only if the history adapter was ever created.
                CyroTecDao.deleteSearchHistoryByType(searchDb, 1);
                historyList.clear();
                if(historyTagAdapter!=null && historyList != null){
                    historyTagAdapter.setSearchList(historyList);
                    historyTagAdapter.notifyDataSetChanged();
                    historyTagLayout.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * Uses the given field's window token, so the keyboard is hidden for the window that field is
     * in.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the request code 3 started by the search action, with result code 10,
        // reloads page 0 and the hot tags. Offline, nothing is reloaded.
        if (requestCode == 3 && resultCode == 10) {
            if (CommonUtils.isNetworkAvailable(context)) {
                loadPage(0, modeReload);
                loadHotSearch();
            }
        }
    }
}
