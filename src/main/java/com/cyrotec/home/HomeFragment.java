/*
 * Shows a pageable list of GongLue items with pull-to-refresh and load-on-scroll, and applies zan
 * results to it. initJsonData requests the page number held in size; replies handled in mHandler
 * are parsed with Gson, build the adapter and its header/footer wrapper on the first non-empty
 * page, reuse them afterwards and cache the list in SharedPrefs. HomeAdapter sends zan replies to
 * the same mHandler under ZANS and CANCEL_ZANS, with the item position in arg1. onActivityResult
 * copies a returned zan state onto the item at the adapter's currentPosition.
 */
package com.cyrotec.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cundong.recyclerview.ExStaggeredGridLayoutManager;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.HeaderSpanSizeLookup;
import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.bean.GongLue;
import com.cyrotec.bean.GongLueBean;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.listener.EndlessRecyclerOnScrollListener;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Must equal HomeAdapter's private ZANS and CANCEL_ZANS, which tag the Messages it sends to
     * mHandler.
     */
    public static final int CANCEL_ZANS = 5;
    public static final int ZANS = 4;
    private String TAG_NAME = "HomeFragment";
    private RecyclerView recycler;
    private Context context;
    private HomeAdapter adapter;
    private NoNetView ll_error;

    /**
     * After the first page this is the same list object the adapter holds, so appending here and
     * then notifying the adapter shows the new rows.
     */
    private List<GongLue> gongLues;
    private GongLueBean gongLueBean;
    private CyroTecSwipeRefreshLayout swipeLayout;
    /**
     * Message codes handled in mHandler next to ZANS, CANCEL_ZANS and AppConstants.CODE_EMPTY:
     * DATA replaces the list, PULLUPTOREFRES appends a page.
     */
    private final int DATA = 1;
    private final int REFRESH = 2;

    private final int PULLUPTOREFRES = 3;
    /**
     * Next page number. It is reset to 0 before a refresh, set to 1 when the first page arrives
     * and raised by one per appended page, so a refresh asks for page 0, the first scroll to the
     * end for page 1 and the next for page 2.
     */
    private int size = 0;
    private Gson gson;
    private int width;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;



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
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter gone, the next DATA reply builds a fresh adapter and wrapper instead of
        // updating the old ones, and the list stays hidden until that reply makes it visible.
        adapter = null;
        recycler.setVisibility(View.GONE);
    }

    @Override
    public View initView() {

        context = getActivity();
        view = View.inflate(getActivity(), R.layout.fragment_home, null);

        return view;
    }


    @Override
    public void initData() {

        gongLues = new ArrayList<>();
        width = CommonUtils.getScreenWidth(context);

        gson = new Gson();





        recycler = (RecyclerView) view.findViewById(R.id.listView);

        swipeLayout = (CyroTecSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        ll_error = (NoNetView) view.findViewById(R.id.ll_error);


        ll_error.getImage_no_data().setOnClickListener(this);
        swipeLayout.autoRefresh();
        swipeLayout.setRefreshing(true);

        CommonUtils.setupRefreshLayout(context, recycler, swipeLayout);



        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Offline, the spinner is stopped after 1000 ms by a Runnable posted to mHandler;
                // a posted Runnable does not pass through the switch in handleMessage.
                if (!CommonUtils.isNetworkAvailable(context)) {
                    CommonUtils.showNetworkErrorToast(context);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(false);
                        }
                    }, 1000);
                } else {
                    // A refresh always restarts from page 0 and is handled as DATA, which replaces
                    // the list.
                    size = 0;
                    initJsonData(size, DATA);
                }

            }
        });




        EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener(context, mHandler) {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // The end is known only once a reply has set headerAdapter and gongLueBean.
                // Otherwise the page number held in size is requested.
                if (headerAdapter != null && gongLueBean != null && headerAdapter.getInnerAdapter().getItemCount() >= gongLueBean.getTotal() && headerAdapter.getInnerAdapter().getItemCount() > 10) {    //如果已从服务器拿过的数据等于列表数量，则说明没有
                    RecyclerFooterUtils.setFooterState(recycler, LoadingFooter.State.TheEnd);
                } else {
                    initJsonData(size, PULLUPTOREFRES);
                }
            }
        };

       recycler.addOnScrollListener(scrollListener);

        // Starting offline shows the error view with the no_net image; a tap on that image in
        // onClick retries.
        if (!CommonUtils.isNetworkAvailable(context)) {
            ll_error.setVisibility(View.VISIBLE);
            ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
        }
    }

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that constructs
     * the fragment. Each case reads msg.obj as the raw response string.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            switch (msg.what) {
                case DATA:
                    swipeLayout.setRefreshing(false);
                    removeDialog();
                    try {

                        gongLueBean = gson.fromJson(result, GongLueBean.class);

                        // Only a non-empty list changes anything; an empty or unparsable reply
                        // leaves the shown rows as they are, and any exception is printed and
                        // swallowed.
                        if (gongLueBean != null && gongLueBean.getList() != null && gongLueBean.getList().size() > 0) {

                            ll_error.setVisibility(View.GONE);
                            gongLues = gongLueBean.getList();
                            SharedPrefs.setCacheListData(gson.toJson(gongLues), context);
                            if (adapter == null) {
                                adapter = new HomeAdapter(context, gongLues, width,mHandler);
                                headerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
                                ExStaggeredGridLayoutManager manager = new ExStaggeredGridLayoutManager(1,ExStaggeredGridLayoutManager.VERTICAL);
                                manager.setSpanSizeLookup(new HeaderSpanSizeLookup(headerAdapter, manager.getSpanCount()));
                                recycler.setLayoutManager(manager);
                                recycler.setAdapter(headerAdapter);
                            } else {
                                // The existing adapter gets the new list reference with an
                                // insertion notified from 0, then the wrapper is refreshed in
                                // full.
                                adapter.insertGongLues(gongLues, 0);
                                //将 原来显示的同步
                                headerAdapter.notifyDataSetChanged();
                            }
                            // Page 0 is loaded, so the next scroll request asks for page 1.
                            size = 1;
                            recycler.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    break;
                case REFRESH:
                    swipeLayout.setRefreshing(false);
                    removeDialog();
                    try {

                        gongLueBean = gson.fromJson(result, GongLueBean.class);

                        if (gongLueBean != null && gongLueBean.getList() != null && gongLueBean.getList().size() > 0) {

                            ll_error.setVisibility(View.GONE);
                            gongLues = gongLueBean.getList();
                            SharedPrefs.setCacheListData(gson.toJson(gongLues), context);
                            // Unlike DATA, this branch sets the bare adapter on the RecyclerView,
                            // without the header/footer wrapper.
                            if (adapter == null) {
                                adapter = new HomeAdapter(context, gongLues, width,mHandler);
                                recycler.setAdapter(adapter);
                            } else {
                                adapter.setGongLues(gongLues);
                                adapter.notifyDataSetChanged();
                            }
                            size = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    break;
                case ZANS: {

                    try {
                        JSONObject json = new JSONObject(result);
                        // The cast needs a JSON integer; any other type throws and is swallowed
                        // the same way a parse error is.
                        int status = (Integer) json.get("status");
                        if (status == AppConstants.HTTP_OK) {
                            int position = msg.arg1;
                            // result carries the new zans count, so the local count is replaced,
                            // not incremented.
                            int zansCount = (Integer) json.get("result");
                            gongLues.get(position).setZans_count(zansCount);
                            gongLues.get(position).setZaned(true);
                            HashMap<Integer, LinearLayout> zanViews = adapter.getZanViews();
                            // The layout is found in zanViews under arg1; if there is no entry the
                            // call throws, the catch swallows it, and the row is not notified.
                            zanViews.get(position).setBackgroundResource(R.drawable.ischoiceness_background);

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.dianzan_anim);
                            zanViews.get(position).startAnimation(animation);
                            zanViews.get(position).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dianzan_anim));

                            headerAdapter.notifyItemChanged(position);


                        } else if (status == 403) {

                            // A 403 clears the stored user id and token, then opens sign-in with
                            // request code 2.
                            SharedPrefs.setUserId("", context);
                            SharedPrefs.setToken("", context);
                            Intent intent = new Intent(context, SigninActivity.class);
                            startActivityForResult(intent, 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
                break;
                // Mirrors ZANS but clears the flag; unlike ZANS, any status other than HTTP_OK or
                // 403 shows a failure toast.
                case CANCEL_ZANS: {

                    try {
                        JSONObject json = new JSONObject(result);
                        int status = (Integer) json.get("status");
                        if (status == AppConstants.HTTP_OK) {
                            int position = msg.arg1;
                            int zansCount = (Integer) json.get("result");
                            gongLues.get(position).setZans_count(zansCount);
                            gongLues.get(position).setZaned(false);
                            HashMap<Integer, LinearLayout> zanViews = adapter.getZanViews();

                            zanViews.get(position).setBackgroundResource(R.drawable.test_choiceness_background);

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.dianzan_anim);
                            zanViews.get(position).startAnimation(animation);
                            headerAdapter.notifyItemChanged(position);


                        } else if (status == 403) {

                            SharedPrefs.setUserId("", context);
                            SharedPrefs.setToken("", context);
                            Intent intent = new Intent(context, SigninActivity.class);
                            startActivityForResult(intent, 2);
                        } else {
                            CommonUtils.showToast(getActivity(), "商品取消赞失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
                break;

                // Stops the spinner and shows the error view with the no_net image.
                case AppConstants.CODE_EMPTY:

                    swipeLayout.setRefreshing(false);
                    removeDialog();
                    ll_error.setVisibility(View.VISIBLE);
                    ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                    break;

                // Appends a page; the spinner is left alone because load-on-scroll uses the
                // footer, and an empty page leaves the footer and page number unchanged.
                case PULLUPTOREFRES:
                    removeDialog();
                    try {
                        gongLueBean = gson.fromJson(result, GongLueBean.class);
                        if (gongLueBean != null && gongLueBean.getList() != null && gongLueBean.getList().size() > 0) {

                            // This local size hides the page field and records the row count
                            // before appending, which is where the insertion starts. For 10 rows
                            // and a page of 10, rows 10 to 19 are new and HomeFragment.this.size
                            // goes from 1 to 2.
                            int size = gongLues.size();
                            gongLues.addAll(gongLueBean.getList());
                            adapter.insertGongLues(gongLues, size);
                            RecyclerFooterUtils.setFooterState(recycler, LoadingFooter.State.Normal);
                            headerAdapter.notifyDataSetChanged();
                            HomeFragment.this.size++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    break;
            }

        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 is accepted with no action; only 50 carries a zan state back.
        if (requestCode == 2 && resultCode == 10) {

        } else if (requestCode == 2 && resultCode == 50) {

            // A value of -1 means the extra is absent and nothing changes; 1 sets the flag and any
            // other non-negative value clears it. zanStatus, default 0, becomes the zans count of
            // the item at the adapter's currentPosition, which the image tap set before launching.
            int isZan = data.getIntExtra("isZan", -1);
            if (isZan > -1 && gongLues != null) {
                if (isZan == 1) {
                    gongLues.get(adapter.getCurrentPosition()).setZaned(true);

                } else {
                    gongLues.get(adapter.getCurrentPosition()).setZaned(false);
                }
                int zanStatus = data.getIntExtra("zanStatus", 0);
                gongLues.get(adapter.getCurrentPosition()).setZans_count(zanStatus);
                adapter.setGongLues(gongLues);
                adapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Appends the page number to topicsPagesUrl, adds the token query when a user id is stored,
     * and passes the request to RequestHelper together with mHandler.
     */
    private void initJsonData(int size, int type) {

        String url = "";

         if (StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
            url = ApiUrls.topicsPagesUrl + size;
        } else {
            url = ApiUrls.topicsPagesUrl + size + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context);
        }

        RequestParams params = new RequestParams(url);
        // The last argument is DATA only for a DATA request; any other type, REFRESH included,
        // passes PULLUPTOREFRES.
        if (type == DATA) {
            RequestHelper.getRequest(mHandler, params, type, DATA);
        } else {
            RequestHelper.getRequest(mHandler, params, type, PULLUPTOREFRES);
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the error image while still offline keeps the no_net image; otherwise the
            // error view hides and page 0 is requested as DATA.
            case R.id.image_no_data:
                if (!CommonUtils.isNetworkAvailable(context)) {
                    ll_error.setVisibility(View.VISIBLE);
                    ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
                } else {
                    ll_error.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(true);
                    size = 0;
                    initJsonData(size, DATA);

                }

                break;

            default:
                break;
        }
    }
}
