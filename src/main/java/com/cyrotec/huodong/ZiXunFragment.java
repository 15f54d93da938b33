/*
 * Shows a paged news list in a fragment. initView inflates the layout and must run before
 * initData, which wires the title bar, the error view, a swipe layout for reloading from the top
 * and a pull-up list for loading further pages, then issues the first request. Requests built by
 * initJsonData go through RequestHelper, and replies come back to the handler as JSON strings
 * whose message code says whether they are a first load, a reload or the next page. The size field
 * is the page number shared by these paths, and huoDongs is the list the adapter displays. Like
 * counts changed on a detail screen are copied back in onActivityResult.
 */
package com.cyrotec.huodong;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrotec.R;
import com.cyrotec.bean.HuoDong;
import com.cyrotec.bean.HuoDongBean;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.HomeLinearLayout;
import com.cyrotec.view.CyroTecSwipeRefreshLayout;
import com.cyrotec.view.NoNetView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class ZiXunFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private String TAG_NAME = "ZiXunFragment";
    private NoNetView ll_error;
    private FrameLayout fl_1;

    private CyroTecSwipeRefreshLayout swipeLayout;
    private PullToRefreshListView listView;
    private ZiXunAdapter adapter;
    private HomeLinearLayout tab;
    private LinearLayout rl_parent;

    private Gson gson;
    private GeneralReturn generalreturn;
    /**
     * Next page number to request. It is 0 before anything loads, set to 1 after a first load or
     * reload succeeds, and raised by one after each page is appended.
     */
    private int size;

    private List<HuoDong> huoDongs;

    /**
     * Message codes sent with each request and returned in msg.what, telling the handler which
     * load path a reply belongs to.
     */
    private final int DATA = 1;
    private final int REFRESH = 2;
    private final int PULLUPTOREFRES = 3;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json = (String) msg.obj;
            switch (msg.what) {
                // A reply with no content shows the no-network image in the error view, which the
                // user can tap to retry.
                case AppConstants.CODE_EMPTY:
                    removeDialog();
                    ll_error.setVisibility(View.VISIBLE);
                    ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                    break;
                case DATA:
                    //去掉加载提示框
                    removeDialog();
                    // A non-empty first page replaces the list and builds a fresh adapter, which
                    // also resets the selected row to -1. An empty or unparsable reply leaves the
                    // list, the error view and size as they were.
                    try {
                        HuoDongBean huoDongBean = gson.fromJson(json, HuoDongBean.class);
                        if (huoDongBean != null && huoDongBean.getList() != null && huoDongBean.getList().size() > 0) {
                            ll_error.setVisibility(View.GONE);
                            huoDongs = huoDongBean.getList();
                            adapter = new ZiXunAdapter(context, huoDongs);
                            listView.setAdapter(adapter);
                            size = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESH:
                    // The spinner is stopped before parsing, so it ends even when the reply is
                    // empty or malformed; the page path does the same with onRefreshComplete.
                    swipeLayout.setRefreshing(false);
                    removeDialog();
                    try {
                        HuoDongBean huoDongBean = gson.fromJson(json, HuoDongBean.class);
                        if (huoDongBean != null && huoDongBean.getList() != null && huoDongBean.getList().size() > 0) {
                            ll_error.setVisibility(View.GONE);
                            huoDongs = huoDongBean.getList();
                            // A reload reuses the existing adapter when there is one and only
                            // swaps its data before redrawing.
                            if (adapter == null) {
                                adapter = new ZiXunAdapter(context, huoDongs);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.setHuoDongs(huoDongs);
                                adapter.notifyDataSetChanged();
                            }
                            size = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PULLUPTOREFRES:
                    listView.onRefreshComplete();
                    removeDialog();
                    try {
                        HuoDongBean huoDongBean = gson.fromJson(json, HuoDongBean.class);
                        if (huoDongBean != null && huoDongBean.getList() != null && huoDongBean.getList().size() > 0) {
                            // New items are appended to the same list the adapter holds. Because
                            // size only rises on success, an empty page leaves it unchanged and
                            // the next pull-up asks for that page again. For example, after the
                            // first load size is 1; a pull-up fetches page 1 and, if it has items,
                            // size becomes 2.
                            huoDongs.addAll(huoDongBean.getList());
                            adapter.setHuoDongs(huoDongs);
                            adapter.notifyDataSetChanged();
                            size++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }

    };


    /**
     * Page start and end are reported under the same TAG_NAME, so the pair in onResume and onPause
     * must keep matching names.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG_NAME);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG_NAME);
    }

    @Override
    public View initView() {
        // Both fields must be set here: initData looks up every child through view, and the
        // adapter is built with context.
        context = getActivity();
        view = View.inflate(getActivity(), R.layout.fragment_zixun, null);
        return view;
    }

    @Override
    public void initData() {
        huoDongs = new ArrayList<HuoDong>();
        gson = new Gson();
        rl_parent = (LinearLayout) view.findViewById(R.id.rl_parent);
        ll_error = (NoNetView) view.findViewById(R.id.ll_error);
        fl_1 = (FrameLayout) view.findViewById(R.id.fl_1);
        tab = (HomeLinearLayout) view.findViewById(R.id.tab);
        swipeLayout = (CyroTecSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        generalreturn = (GeneralReturn) view.findViewById(R.id.generalreturn);
        // The back button is hidden, and a tap on the title bar instead scrolls the list to the
        // top through onClick.
        generalreturn.getBack().setVisibility(View.GONE);
        generalreturn.getTv_title().setText("资讯");
        generalreturn.setOnClickListener(this);
        ll_error.getImage_no_data().setOnClickListener(this);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // The pull list only reacts to pulling at the bottom, which loads the next page. Pulling
        // at the top is left to swipeLayout, which is why onPullDownToRefresh is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        CommonUtils.setupRefreshLayout(context, listView.getRefreshableView(), swipeLayout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CommonUtils.isNetworkAvailable(context)) {
                    // A reload restarts paging at page 0.
                    size = 0;
                    initJsonData(size, REFRESH);
                } else {
                    CommonUtils.showNetworkErrorToast(context);
                    // Without a network, the spinner is stopped after one second, so the indicator
                    // is seen briefly alongside the error toast.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(false);
                        }
                    }, 1000);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (CommonUtils.isNetworkAvailable(context)) {
                    // Asks for the page held in size, which is already one past the last page
                    // loaded.
                    initJsonData(size, PULLUPTOREFRES);
                } else {
                    CommonUtils.showNetworkErrorToast(context);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                }
            }
        });

        initDialogView(CommonUtils.getScreenWidth(context));
        // The first request only runs when a network is available. Otherwise the no-network image
        // is shown, and tapping it retries through onClick.
        if (!CommonUtils.isNetworkAvailable(context)) {
            ll_error.setVisibility(View.VISIBLE);
            ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
        } else {
            addDialog();
            initJsonData(size, DATA);
        }
    }

    /**
     * The loading view is attached only when rl_parent sits inside a FrameLayout; otherwise
     * frameLayout and view_diaog are not assigned here.
     */
    private void initDialogView() {
        ViewParent parent = rl_parent.getParent();
        if (parent instanceof FrameLayout) {
            frameLayout = (FrameLayout) parent;
            view_diaog = addDialogView(context, CommonUtils.getScreenWidth(context));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 matches the launch in ZiXunAdapter, and result code 20 marks a returned
        // like count. A missing zan extra defaults to -1 and is ignored, as is the case where no
        // row was selected.
        if (requestCode == 5 && resultCode == 20) {
            if (adapter.getSelectedPosition() > -1) {
                int zan = data.getIntExtra("zan", -1);
                if (zan > -1) {
                    huoDongs.get(adapter.getSelectedPosition()).setZans_count(zan);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void initJsonData(int size, int type) {
        RequestParams params = null;
        String url = "";
        // Signed-out users request the page by number alone; signed-in users also send their
        // token. For example, page 2 becomes activitiesPagesUrl followed by 2, then
        // accessTokenQuery and the token.
        if (StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
            url = ApiUrls.activitiesPagesUrl + size;
        } else {
            url = ApiUrls.activitiesPagesUrl + size + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context);
        }
        params = new RequestParams(url);
        // The first load passes 1 as the last argument, while reloads and page loads pass 3. The
        // type is passed along so the reply reaches the matching handler case.
        if (type == DATA) {
            RequestHelper.getRequest(handler, params, type, 1);
        } else {
            RequestHelper.getRequest(handler, params, type, 3);

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.generalreturn:
                CommonUtils.scrollToTop(listView.getRefreshableView());
                break;
            // Retrying from the error image repeats the first-load path with the current size,
            // which is still 0 if nothing has loaded yet.
            case R.id.image_no_data:
                if (!CommonUtils.isNetworkAvailable(context)) {
                    ll_error.setVisibility(View.VISIBLE);
                    ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                } else {
                    addDialog();
                    initJsonData(size, DATA);
                }
                break;
        }
    }
}
