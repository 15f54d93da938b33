/*
 * Shows the home screen: a pull-to-refresh RecyclerView whose header holds a banner pager with
 * dots, a paged grid of function tags and a list of ads, followed by a two-column staggered grid
 * of commodities. A refresh resets page to 0 and calls httpTopData. The TOP_DATA reply fills the
 * header and then requests commodity page `page` as DATA. The DATA reply builds or refills the
 * list and sets page to 1, and scrolling to the end requests further pages as PULLUPTOREFRES,
 * which are appended. Every request replies through the shared handler with a JSON string in
 * msg.obj, and page, commodityInfos and homeIndexDataBean carry state between these steps.
 */
package com.cyrotec.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cundong.recyclerview.ExStaggeredGridLayoutManager;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.HeaderSpanSizeLookup;
import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.Banner;
import com.cyrotec.bean.BannerBean;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.HomeIndexDataBean;
import com.cyrotec.bean.HomeTopBean;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.listener.EndlessRecyclerOnScrollListener;
import com.cyrotec.search.SearchAdapter;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.LoadingFooter;
import com.cyrotec.utils.RecyclerFooterUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.CyroTecSwipeRefreshLayout;
import com.cyrotec.view.MyGridView;
import com.cyrotec.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 首页
 * 
 */
public class ShouYeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Header view inflated from view_shouye that holds both pagers, the dot row and the ad list;
	 * it becomes the recycler's header on the first non-empty DATA reply.
	 */
	private View topView;
	private RecyclerView recycler;
	private ViewPager vp_home_top, vp_tag;
	private NoScrollListView lv_list;
	private LinearLayout vp_layout;

	/**
	 * One inflated grid page per group of up to 8 function entries, rebuilt by initTagData and
	 * handed to TagAdapter.
	 */
	private List<View> viewList;
	private CyroTecSwipeRefreshLayout swipeLayout;
	private Gson gson;
	/**
	 * Wraps SearchAdapter so topView scrolls as the first row; it is null until the first DATA
	 * reply with a non-empty list.
	 */
	private HeaderAndFooterRecyclerViewAdapter headerAdapter;
	/** 第一次加载 */
	private final int DATA = 1;
	/** 刷新 */
	private final int REFRESH = 2;
	/** 上拉加载 */
	private final int PULLUPTOREFRES = 3;
	/** 请求网络成功 额头部数据 */
	private final int TOP_DATA = 5;
	/**
	 * 轮播对话框
	 */
	private final int DIALOG_BANNER = 6;
	/**
	 * Index of the next commodity page to request: 0 after a refresh, 1 once page 0 is shown, then
	 * one more after each appended page.
	 */
	private int page;
	private BannerGridAdapter tagGridAdapter;
	private Context context;

	private SearchAdapter adapter;
	private AdsAdapter adsAdapter;
	private HomeIndexDataBean homeIndexDataBean;
	/**
	 * The same list is passed to SearchAdapter and to setData, and load-more appends to it in
	 * place.
	 */
	private List<Commodities> commodityInfos;

	private TopAdapter vpAdapter;

	/**
	 * Screen width, used to size both pagers and the banner images.
	 */
	private int width;

	@Override
	public View initView() {
		context = getActivity();
		view = View.inflate(getActivity(), R.layout.fragment_shouye, null);
		return view;
	}

	@Override
	public void initData() {
		// Relies on initView having set context and view first.
		width = CommonUtils.getScreenWidth(context);
		viewList = new ArrayList<View>();
		gson = new Gson();
		recycler = (RecyclerView) view.findViewById(R.id.recycler);
		swipeLayout = (CyroTecSwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		// The header is inflated once here, so TOP_DATA can fill its pagers even before the
		// recycler has an adapter.
		topView = View.inflate(context, R.layout.view_shouye, null);
		vp_home_top = (ViewPager) topView.findViewById(R.id.vp_home_top);
		vp_layout = (LinearLayout) topView.findViewById(R.id.vp_layout);
		vp_tag = (ViewPager) topView.findViewById(R.id.vp_tag);
		lv_list = (NoScrollListView) topView.findViewById(R.id.lv_list);
		swipeLayout.autoRefresh();
		swipeLayout.setRefreshing(true);
		CommonUtils.setupRefreshLayout(context, recycler, swipeLayout);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// With no network the request is skipped, and the spinner is stopped 1000 ms
				// later.
				if (!CommonUtils.isNetworkAvailable(context)) {// 无网络
					CommonUtils.showNetworkErrorToast(context);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeLayout.setRefreshing(false);
						}
					}, 1000);
				} else {
					// Resetting to 0 makes the TOP_DATA branch request the first commodity page;
					// the list request is chained after the header reply, not sent alongside it.
					page = 0;
					httpTopData();
				}
			}
		});

		EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener(
				context, handler) {
			@Override
			public void onLoadNextPage(View view) {
				super.onLoadNextPage(view);
				// Shows the end footer once the loaded count reaches the total from the last
				// reply, but only when more than 10 items are shown: 30 loaded of 25 ends, while 8
				// of 8 still requests again.
				if (headerAdapter.getInnerAdapter().getItemCount() >= homeIndexDataBean.getTotal()
						&& headerAdapter.getInnerAdapter().getItemCount() > 10) {
					RecyclerFooterUtils.setFooterState(recycler,
							LoadingFooter.State.TheEnd);
				} else {
					// Requests the current page; the PULLUPTOREFRES branch appends it and advances
					// page.
					httpChoicessData(page, PULLUPTOREFRES);
				}
			}
		};
		recycler.addOnScrollListener(scrollListener);
	}

	/**
	 * Dispatches on msg.what. A parse exception is only printed, and the refresh indicator is
	 * cleared only when a DATA reply holds a non-empty list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
			case DATA:
				removeDialog();
				try {
					homeIndexDataBean = gson.fromJson(json, HomeIndexDataBean.class);
					if (homeIndexDataBean != null) {
						if (homeIndexDataBean.getList() != null
								&& homeIndexDataBean.getList().size() > 0) {
							// CommonUtils.removeInvalidCommodities filters the raw list before it
							// is shown.
							commodityInfos = CommonUtils.removeInvalidCommodities(homeIndexDataBean.getList());
							// The first non-empty reply builds the adapter chain and a two-column
							// layout manager; later refreshes reuse them and replace the data from
							// index 0.
							if (adapter == null) {
								adapter = new SearchAdapter(context, commodityInfos);
								headerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
								headerAdapter.addHeaderView(topView);
								ExStaggeredGridLayoutManager manager = new ExStaggeredGridLayoutManager(
										2, ExStaggeredGridLayoutManager.VERTICAL);
								// HeaderSpanSizeLookup gets the span count so header and footer
								// rows can span both columns.
								manager.setSpanSizeLookup(new HeaderSpanSizeLookup(headerAdapter, manager
												.getSpanCount()));
								recycler.setLayoutManager(manager);
								recycler.setAdapter(headerAdapter);
							} else {
								adapter.setData(commodityInfos, 0);
								headerAdapter.
								notifyDataSetChanged();
							}
							// Page 0 is now shown, so the next load-more asks for page 1.
							page = 1;
							swipeLayout.setRefreshing(false);
							recycler.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PULLUPTOREFRES:
				try {
					homeIndexDataBean = gson.fromJson(json, HomeIndexDataBean.class);
					if (homeIndexDataBean != null) {
						if (homeIndexDataBean.getList() != null
								&& homeIndexDataBean.getList().size() > 0) {
							// The old size marks where new items start: with 20 loaded and 10 more
							// arriving, index is 20 and the list grows to 30.
							int index = commodityInfos.size();
							commodityInfos.addAll(CommonUtils.removeInvalidCommodities(homeIndexDataBean.getList()));
							adapter.setData(commodityInfos, index);
							RecyclerFooterUtils.setFooterState(recycler,
									LoadingFooter.State.Normal);
							headerAdapter.notifyDataSetChanged();
							// Page advances only on a non-empty reply, so after an empty or failed
							// one the next scroll asks for the same page again.
							page++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DIALOG_BANNER:
				try {
					BannerBean bannerBean = gson.fromJson(json, BannerBean.class);
					if (bannerBean != null) {
						bannerBean.getItems().size();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Fills the header first, then requests the commodity list; if the reply parses to
			// null, no list request is made.
			case TOP_DATA:
				try {
					HomeTopBean homeTopBean = gson.fromJson(json,
							HomeTopBean.class);
					if (homeTopBean != null) {
						if (homeTopBean.getBanners() != null
								&& homeTopBean.getBanners().size() > 0) {
							vp_home_top.setVisibility(View.VISIBLE);
							initBannerData(homeTopBean.getBanners());
						} else {
							vp_home_top.setVisibility(View.GONE);
						}
						if (homeTopBean.getFuncs() != null
								&& homeTopBean.getFuncs().size() > 0) {
							initTagData(homeTopBean.getFuncs());
						}
						if (homeTopBean.getFragments() != null
								&& homeTopBean.getFragments().size() > 0) {
							lv_list.setVisibility(View.VISIBLE);
							// A new AdsAdapter is built on every reply rather than updating the
							// old one.
							adsAdapter = new AdsAdapter(context,
									homeTopBean.getFragments());
							lv_list.setAdapter(adsAdapter);
						} else {
							lv_list.setVisibility(View.GONE);
						}
						// 请求列表数据
						httpChoicessData(page, DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取顶部数据
	 */
	private void httpTopData() {
		// The reply comes back to handler as TOP_DATA.
		RequestParams params = new RequestParams(ApiUrls.homeFeedUrl);
		RequestHelper.getRequest(handler, params, TOP_DATA, 3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the adapters makes a rebuilt view create new ones in initBannerData and the DATA
		// branch instead of updating old ones.
		vpAdapter = null;
		adapter = null;
		recycler.setVisibility(View.GONE);
	}

	/**
	 * Banner count from the first initBannerData call; updateTopDot uses it as the modulus, and
	 * the setData branch does not change it.
	 */
	private int bannerSize;
	/**
	 * 顶部轮播adapter
	 * @param banners
	 */
	private void initBannerData(final List<Banner> banners) {
		// Only the first call builds the pager, listener and dots; later calls only swap the
		// banner list.
		if (vpAdapter == null) {
			vpAdapter = new TopAdapter(context, 325, width, banners);
			vp_home_top.setLayoutParams(new RelativeLayout.LayoutParams(
					width, CommonUtils.scaleTo720(325, width)));
			bannerSize = banners.size();
			vp_home_top.setAdapter(vpAdapter);
			if (banners.size() == 1) {
				vp_home_top.setCurrentItem(0);
			} else {
				// TopAdapter reports Integer.MAX_VALUE pages for more than one banner; starting at
				// size*100 leaves room to swipe both ways and still lands on banner 0, e.g. 3
				// banners start at 300, and 300 % 3 = 0.
				vp_home_top.setCurrentItem(banners.size() * 100);
			}
			setOnTouch(vp_home_top);
			vp_home_top
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageSelected(int position) {
							updateTopDot(position);
						}

						@Override
						public void onPageScrollStateChanged(int state) {

						}
					});
			// Dots are drawn only when there is more than one banner.
			if (banners.size() > 1) {
				vp_layout.setVisibility(View.VISIBLE);
				vp_layout.removeAllViews();
				for (int i = 0; i < banners.size(); i++) {
					View view = new View(context);// 使用View对象
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							CommonUtils.dp2px(context, 5.0F),
							CommonUtils.dp2px(context, 5.0F));// 给小圆点设置大小
					// The margins are raw pixels, while the dot size is converted from dp.
					params.setMargins(8, 0, 8, 0);
					params.gravity = Gravity.CENTER;
					view.setLayoutParams(params);
					view.setBackgroundResource(R.drawable.selector_dot);
					vp_layout.addView(view);
				}
				// Highlights the dot for the starting item, since onPageSelected is not called for
				// it.
				updateTopDot(vp_home_top.getCurrentItem());
			} else {
				vp_layout.setVisibility(View.GONE);
			}
		} else {
			vpAdapter.setData(banners);
			vpAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 滑动ViewPager时禁用下拉刷新
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setOnTouch(ViewPager vp) {
		// Returns false so the pager still receives every event; the listener only toggles the
		// refresh layout.
		vp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// While a finger moves on the pager, pull-to-refresh is off so a horizontal
					// swipe is not read as a pull; UP or CANCEL turns it back on.
					swipeLayout.setEnabled(false);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					swipeLayout.setEnabled(true);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 轮播点特效
	 * @param currentPos
	 */
	private void updateTopDot(int currentPos) {
		// Maps the virtual pager position to a banner index, e.g. 301 with 3 banners gives 1, so
		// only the second dot is enabled.
		currentPos = currentPos % bannerSize;
		for (int i = 0; i < vp_layout.getChildCount(); i++) {
			vp_layout.getChildAt(i).setEnabled(i == currentPos);
		}

	}

	/** 数据分页 */
	private void initTagData(List<Banner> funcs) {
		//清除脏数据
		viewList.clear();
		// Up to 8 entries per page, with pageCount rounded up: 19 funcs give 19 / 8 = 2 with
		// remainder 3, so 3 pages of 8, 8 and 3.
		int length = 8;
		int size = funcs.size();
		int pageCount;
		if (size % length == 0) {
			pageCount = size / length;
		} else {
			pageCount = size / length + 1;
		}
		for (int i = 0; i < pageCount; i++) {
			int startIndex = i * length;
			int endIndex = startIndex + length;
			// Clamps the last page's end to the list size.
			endIndex = endIndex > funcs.size() ? funcs.size() : endIndex;
			List<Banner> subitems = new ArrayList<Banner>();
			for (int j = startIndex; j < endIndex; j++) {
				subitems.add(funcs.get(j));
			}

			View page = LayoutInflater.from(context).inflate(
					R.layout.item_shouye_tag, null);
			MyGridView gridView = (MyGridView) page.findViewById(R.id.gridview);
			// After the loop this field holds only the last page's adapter.
			tagGridAdapter = null;
			tagGridAdapter = new BannerGridAdapter(context, subitems);
			gridView.setAdapter(tagGridAdapter);
			viewList.add(page);
		}
		// A new TagAdapter is set on each call, with its count fixed at the number of pages just
		// built.
		TagAdapter tagAdapter = new TagAdapter(viewList.size(), viewList);
		vp_tag.setAdapter(tagAdapter);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) vp_tag
				.getLayoutParams();
		// The cast requires vp_tag to sit in a LinearLayout; its height comes from scaleTo720(370,
		// width).
		params.height=CommonUtils.scaleTo720(370, width);
		vp_tag.setLayoutParams(params);
		setOnTouch(vp_tag);
	}

	/**
	 * 商品分页请求
	 */
	private void httpChoicessData(int idx, int what) {
		String url;
		// A logged-out user gets the page index appended to the URL; a logged-in user also gets
		// accessTokenQuery and the token.
		if (StringUtils.isEmpty(SharedPrefs.getUserId(context))) {
			url = ApiUrls.choiceCommoditiesPagesUrl + idx;
		} else {
			url = ApiUrls.choiceCommoditiesPagesUrl + idx + ApiUrls.accessTokenQuery
					+ SharedPrefs.getToken(context);
		}
		RequestParams params = new RequestParams(url);
		if (what == DATA) {
			RequestHelper.getRequest(handler, params, what, 1);
		} else {
			RequestHelper.getRequest(handler, params, what, 2);
		}
	}

	@Override
	public void onClick(View v) {

	}
}
