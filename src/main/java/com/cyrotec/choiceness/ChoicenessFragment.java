/*
 * Shows a paged list of featured commodities: it loads the first page on start, replaces the list
 * on swipe-down refresh and appends pages on pull-up at the list end. Each request goes through
 * initJsonData and RequestHelper, and the reply returns to the handler tagged DATA, REFRESH or
 * PULLUPTOREFRES. The handler parses it with Gson, filters it with
 * CommonUtils.removeInvalidCommodities and feeds commodityInfos to HomeCommodityAdapter. Refresh
 * resets page to 0 before asking, and each non-empty page that arrives moves it on. A result with
 * request code 4 writes new counts into the item the adapter marks as selected.
 */
package com.cyrotec.choiceness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrotec.R;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.HomeIndexDataBean;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.cyrotec.view.HomeLinearLayout;
import com.cyrotec.view.CyroTecSwipeRefreshLayout;
import com.cyrotec.view.NoNetView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

/**
 * 首页界面
 */
public class ChoicenessFragment extends BaseFragment implements View.OnClickListener {

	private Context context;
	private GeneralReturn generalreturn;
	private PullToRefreshListView lvHome;
	private HomeIndexDataBean homeIndexDataBean;
	private HomeCommodityAdapter adapter;
	private NoNetView ll_error;
	private HomeLinearLayout tab;
	private LinearLayout rl_parent;
	private ArrayList<Commodities> commodityInfos;
	private String TAG_NAME = "ChoicenessFragment";
	private Gson gson;
	/**
	 * page is the page number for the next request: 0 for the first load and for refresh, set to 1
	 * after a first page arrives, then raised by 1 for each extra page.
	 */
	private int page = 0;
	private CyroTecSwipeRefreshLayout swipeLayout;
	private FrameLayout frameLayout;
	private final int DATA = 1;
	private final int ERROR = 0;
	private final int REFRESH = 2;
	private final int PULLUPTOREFRES = 3;

	/**
	 * Each branch closes the loading dialog. ERROR shows the no-network view and stops the pull-up
	 * spinner; the data branches leave the view and page unchanged when the reply is empty or
	 * fails to parse.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case ERROR:
				removeDialog();
				ll_error.setVisibility(View.VISIBLE); // 无网络视图可见
				ll_error.getImage_no_data().setImageResource(R.drawable.no_net); // 替换无网络的图片
				lvHome.onRefreshComplete();
				break;
			case DATA:
				removeDialog();
				try {
					// Its list, filtered in place, is the one the adapter shows and that
					// onActivityResult writes counts back into.
					homeIndexDataBean = gson.fromJson(result, HomeIndexDataBean.class);
					if (homeIndexDataBean != null) {
						// An empty first reply leaves page at 0, so a later pull-up asks for page
						// 0 again.
						if (homeIndexDataBean.getList() != null && homeIndexDataBean.getList().size() > 0) {
							ll_error.setVisibility(View.GONE);
							// commodityInfos now refers to the filtered list of this reply, in
							// place of the empty list made in initData.
							commodityInfos = CommonUtils.removeInvalidCommodities(homeIndexDataBean.getList());
							adapter = new HomeCommodityAdapter(getActivity(), commodityInfos);
							lvHome.setAdapter(adapter);
							page = 1;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH:
				swipeLayout.setRefreshing(false);
				removeDialog();
				try {
					homeIndexDataBean = gson.fromJson(result, HomeIndexDataBean.class);
					if (homeIndexDataBean != null) {
						if (homeIndexDataBean.getList() != null && homeIndexDataBean.getList().size() > 0) {
							ll_error.setVisibility(View.GONE);
							commodityInfos = CommonUtils.removeInvalidCommodities(homeIndexDataBean.getList());
							// A refresh before any first page has arrived finds no adapter, so one
							// is made; otherwise the existing adapter receives the new list.
							if (adapter == null) {
								adapter = new HomeCommodityAdapter(getActivity(), commodityInfos);
								lvHome.setAdapter(adapter);
							} else {
								adapter.updateData(commodityInfos);
							}
							page = 1;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PULLUPTOREFRES:
				lvHome.onRefreshComplete();
				removeDialog();
				try {
					// A separate object is used here; its items are appended to commodityInfos.
					HomeIndexDataBean homeIndexDataBeanTemp = gson.fromJson(result, HomeIndexDataBean.class);

					if (homeIndexDataBeanTemp != null) {
						if (homeIndexDataBeanTemp.getList() != null && homeIndexDataBeanTemp.getList().size() > 0) {
							// Filtered new items go on the end of the shown list; for example, a
							// first page of 10 valid items plus 10 more gives 20 rows.
							commodityInfos.addAll(CommonUtils.removeInvalidCommodities(homeIndexDataBeanTemp.getList()));
							adapter.updateData(commodityInfos);
							// page moves on only when a non-empty page arrives, so a pull-up after
							// an empty page asks for the same page again.
							page = page + 1;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	public View initView() {
		context = getActivity();
		View view = View.inflate(getActivity(), R.layout.fragment_choiceness, null);
		return view;
	}

	@Override
	public void initData() {
		commodityInfos = new ArrayList<Commodities>();
		ll_error = (NoNetView) view.findViewById(R.id.ll_error);
		lvHome = (PullToRefreshListView) view.findViewById(R.id.lv_home);
		tab = (HomeLinearLayout) view.findViewById(R.id.tab);
		rl_parent = (LinearLayout) view.findViewById(R.id.rl_parent);
		frameLayout = (FrameLayout) view.findViewById(R.id.fl_1);
		generalreturn = (GeneralReturn) view.findViewById(R.id.generalreturn);
		generalreturn.getBack().setVisibility(View.GONE);
		generalreturn.getTv_title().setText("精选");
		// Only pull-up from the end is enabled on this list; pull-down refresh comes from
		// swipeLayout, which is why onPullDownToRefresh is empty.
		lvHome.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		swipeLayout = (CyroTecSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		ll_error.getImage_no_data().setOnClickListener(this);
		generalreturn.setOnClickListener(this);
		gson = new Gson();
		CommonUtils.setupRefreshLayout(context, lvHome.getRefreshableView(), swipeLayout);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Offline, no request is sent and the spinner is stopped after 1000 ms instead of
				// being left running.
				if (!CommonUtils.isNetworkAvailable(context)) {
					CommonUtils.showNetworkErrorToast(context);

					lvHome.postDelayed(new Runnable() {

						@Override
						public void run() {
							swipeLayout.setRefreshing(false);
						}
					}, 1000);
				} else {
					// Resetting page to 0 makes the refresh ask for the first page; the REFRESH
					// reply then sets page to 1.
					page = 0;
					initJsonData(page, REFRESH);
				}
			}
		});

		// Images keep loading during scroll and fling, because both pause flags are false.
		lvHome.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		lvHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (!CommonUtils.isNetworkAvailable(context)) {
					CommonUtils.showNetworkErrorToast(context);

					lvHome.postDelayed(new Runnable() {

						@Override
						public void run() {
							lvHome.onRefreshComplete();
						}
					}, 1000);
				} else {
					// Pull-up asks for the current page, which is already the next one to fetch;
					// for example, it asks for 1 right after the first page.
					initJsonData(page, PULLUPTOREFRES);
				}
			}
		});

		ll_dialog = initDialogView(CommonUtils.getScreenWidth(context));

		// With no network at start, only the no-network view shows and nothing is requested;
		// tapping its image retries through onClick.
		if (!CommonUtils.isNetworkAvailable(context)) {
			ll_error.setVisibility(View.VISIBLE); // 无网络视图可见
			ll_error.getImage_no_data().setImageResource(R.drawable.no_net); // 替换无网络的图片
		} else {
			addDialog();
			initJsonData(page, DATA);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.generalreturn:
			// Tapping the title bar scrolls the list back to the top.
			CommonUtils.scrollToTop(lvHome.getRefreshableView());
			break;
		case R.id.image_no_data:
			// The retry uses DATA, so a success builds a fresh adapter, and it sends the current
			// page, which is 0 unless a page has loaded.
			if (!CommonUtils.isNetworkAvailable(context)) {
				ll_error.setVisibility(View.VISIBLE); // 无网络视图可见
				ll_error.getImage_no_data().setImageResource(R.drawable.no_net); // 替换无网络的图片
			} else {
				addDialog();
				initJsonData(page, DATA);
			}
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and end are paired in onResume and onPause under TAG_NAME.
		MobclickAgent.onPageStart(TAG_NAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG_NAME);
	}

	/**
	 * 初始化加载数据
	 */
	private void initJsonData(int page, int what) {
		// A stored user id adds the access token to the query. For example, page 1 while signed in
		// requests choiceCommoditiesPagesUrl + "1" + accessTokenQuery + token; signed out, the
		// token part is dropped.
		if (!StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
			getJsonData(ApiUrls.choiceCommoditiesPagesUrl + page + ApiUrls.accessTokenQuery + SharedPrefs.getToken(context),what);
		} else {
			getJsonData(ApiUrls.choiceCommoditiesPagesUrl + page,what);
		}

	}
	
	/**
	 * 请求Json
	 */
	private void getJsonData(String url,int what) {
		RequestParams params = new RequestParams(url);
		// The last argument is DATA only for the first load; refresh and pull-up both pass
		// REFRESH, while what still keeps their handler branches apart.
		if (what == DATA) {
			RequestHelper.getRequest(handler, params, what, DATA);
		} else {
			RequestHelper.getRequest(handler, params, what, REFRESH);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 with result code 20 brings back new counts for the item at the adapter's
		// selected position in the list it shows; an extra that is missing reads as -1 and leaves
		// that count unchanged.
		if (requestCode == 4 && resultCode == 20) {
			if (data.getIntExtra("zan", -1) > -1) {
				commodityInfos.get(adapter.getSelectedPosition()).setZans_count(data.getIntExtra("zan", -1));
				commodityInfos.get(adapter.getSelectedPosition()).setZaned(data.getBooleanExtra("zans", false));
			}
			if (data.getIntExtra("comments", -1) > -1) {
				commodityInfos.get(adapter.getSelectedPosition()).setComments_count(data.getIntExtra("comments", -1));
			}
			if (data.getIntExtra("collect", -1) > -1) {
				commodityInfos.get(adapter.getSelectedPosition()).setCollect_count(data.getIntExtra("collect", -1));
			}
			// The redraw reads the same list that the counts were just written into.
			adapter.notifyDataSetChanged();
		}
	}
}
