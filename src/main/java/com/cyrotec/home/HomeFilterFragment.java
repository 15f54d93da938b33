/*
 * Shows a search or category result list as a two-column staggered grid whose header holds a
 * banner pager, a tag cover with a follow button, a list of ad fragments and a multi-row filter.
 * Each network reply comes back through mHandler, keyed by the request codes DATA, REFRESH,
 * PULLUPTOREFRES, TOP_FILTER, TAGS_REFRESH and HOBBIES, and that handler builds or refreshes the
 * adapters. Filter groups are fetched first. Picking a chip serializes the choice into json, and
 * while json is non-empty, refresh and paging go through filterHttp instead of initJsonData. The
 * fields page, json, commodityInfos and searchResultBean are shared by the scroll, refresh and
 * filter listeners and the handler, and page is set back to 0 before each request that replaces
 * the list.
 */
package com.cyrotec.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cundong.recyclerview.ExStaggeredGridLayoutManager;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.HeaderSpanSizeLookup;
import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.Banner;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.FilterBean;
import com.cyrotec.bean.FilterJson;
import com.cyrotec.bean.HomeTab;
import com.cyrotec.bean.SearchResultBean;
import com.cyrotec.bean.Status;
import com.cyrotec.bean.UserTag;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.listener.EndlessRecyclerOnScrollListener;
import com.cyrotec.listener.OnPositionChangedListener;
import com.cyrotec.search.FilterAdapter;
import com.cyrotec.search.SearchAdapter;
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

public class HomeFilterFragment extends BaseFragment implements View.OnClickListener {
	private String TAG_NAME = "HomeFilterFragment";
	private NoScrollListView listView;
	private List<Banner> ads;
	private LinearLayout vp_layout;
	/**
	 * Number of banners from the first initBannerData call; updateTopDot uses it as the modulus
	 * that maps a pager position to a dot.
	 */
	private int bannerSize;
	private SearchResultBean searchResultBean;
	private Context context;
	private List<String> tags;
	private String currType;
	private String currKeyWord;
	private NoNetView ll_error;
	/**
	 * Serialized FilterJson for the current chip selection. Empty means no filter has been picked,
	 * so refresh and next-page loads use initJsonData; otherwise they use filterHttp with this
	 * string. onDestroyView clears it.
	 */
	private String json = "";
	private ArrayList<Commodities> commodityInfos;
	private OnPositionChangedListener filterListener;
	private ImageView image_touxiang;
	private NoScrollListView lv_list;
	private MyFilter myfilter;
	private MyFilter head_filter;
	private TextView text_des;
	private ImageView iv_guanzhu;
	private ImageView iv_no;
	private int width;
	private TopAdapter vpAdapter;
	/**
	 * Id of the tag shown in the header, set by setTopCommoditiesDes and used to build the follow
	 * and unfollow URLs in onClick.
	 */
	private String tagID;
	/**
	 * Follow state of the header tag. onClick flips it before its request returns, and
	 * TAGS_REFRESH reads the flipped value to decide whether to insert or delete the label
	 * locally.
	 */
	private boolean tagsData;
	private LinearLayout ll_conditions;
	private LinearLayout ll_top;
	private LinearLayout ll_head_filter;
	private TextView tv_conditions;
	private CyroTecSwipeRefreshLayout swipeLayout;
	private FilterBean filterBean;
	private RecyclerView recycler;
	private ExStaggeredGridLayoutManager manager;
	private HeaderAndFooterRecyclerViewAdapter headerAdapter;
	private View topView;
	private SearchAdapter adapter;
	/**
	 * Index of the next page to request: 0 before a list-replacing load, 1 after the first page
	 * arrives, then one more after each non-empty appended page.
	 */
	private int page;
	private ViewPager vp_home_top;
	/**
	 * Request codes passed as the "what" argument to RequestHelper; they come back as msg.what in
	 * mHandler and select how the reply is parsed.
	 */
	private final int DATA = 1;
	private final int REFRESH = 2;
	private final int PULLUPTOREFRES = 3;
	private final int TOP_FILTER = 4;
	private final int TAGS_REFRESH = 7;
	private final int HOBBIES = 8;
	private Gson gson;
	private AdsAdapter adsAdapter;
	private FilterAdapter filterAdapter;
	private FilterListAdapter listAdapter;
	private FilterJson filterJson;
	private int count = 0;

	@Override
	public View initView() {
		return View.inflate(getActivity(), R.layout.fragment_home_filter,
				null);
	}

	/**
	 * Reads the ads, type and keyword arguments, binds the views and the separately inflated
	 * header, and installs the refresh, scroll and filter listeners. It then starts the filter
	 * request, or shows the no-network view when offline.
	 */
	@Override
	public void initData() {
		ads = new ArrayList<Banner>();
		// The previous list is replaced by the argument, so ads can be null when no "ads" argument
		// was given; later uses check for null or emptiness first.
		ads = (List<Banner>) getArguments().getSerializable("ads");
		currType = getArguments().getString("type");
		currKeyWord = getArguments().getString("currKeyWord");
		context = getActivity();
		width = CommonUtils.getScreenWidth(context);
		commodityInfos = new ArrayList<Commodities>();
		gson = new Gson();
		// 统计搜索结果页面
		MobclickAgent.onEvent(context, "search_result");
		swipeLayout = (CyroTecSwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		iv_no = (ImageView) view.findViewById(R.id.iv_no);
		recycler = (RecyclerView) view.findViewById(R.id.recycler);
		ll_conditions = (LinearLayout) view.findViewById(R.id.ll_conditions);
		tv_conditions = (TextView) view.findViewById(R.id.tv_conditions);
		ll_head_filter = (LinearLayout) view
				.findViewById(R.id.ll_head_filter);
		head_filter = (MyFilter) view
				.findViewById(R.id.head_filter);
		ll_error = (NoNetView) view
				.findViewById(R.id.ll_error);
		ll_error.getImage_no_data().setOnClickListener(this);

		// topView is not attached here; the handler adds it as the RecyclerView header when the
		// first page of results creates the adapters.
		topView = View.inflate(context, R.layout.view_homefilter, null);
		vp_home_top = (ViewPager) topView.findViewById(R.id.vp_home_top);
		ll_top = (LinearLayout) topView.findViewById(R.id.ll_top);
		lv_list = (NoScrollListView) topView.findViewById(R.id.lv_list);
		text_des = (TextView) topView.findViewById(R.id.text_des);
		iv_guanzhu = (ImageView) topView.findViewById(R.id.iv_guanzhu);
		myfilter = (MyFilter) topView.findViewById(R.id.myfilter);
		image_touxiang = (ImageView) topView.findViewById(R.id.image_touxiang);
		vp_layout = (LinearLayout) topView.findViewById(R.id.vp_layout);
		ll_head_filter.setOnClickListener(this);
		iv_guanzhu.setOnClickListener(this);
		tv_conditions.setOnClickListener(this);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image_touxiang
				.getLayoutParams();
		// The cover height comes from CommonUtils.scaleTo720 with a base of 336 and the screen
		// width, so it follows the device width.
		lp.height = CommonUtils.scaleTo720(336,
				CommonUtils.getScreenWidth(context));
		image_touxiang.setLayoutParams(lp);
		swipeLayout.autoRefresh();
		swipeLayout.setRefreshing(true);
		CommonUtils.setupRefreshLayout(context, recycler, swipeLayout);
		// 设置下拉刷新
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Offline: the spinner is stopped at once and nothing is requested.
				if (!CommonUtils.isNetworkAvailable(context)) {
					CommonUtils.showNetworkErrorToast(context);
					swipeLayout.setRefreshing(false);
					return;
				}
				page = 0;
				// With a filter chosen, page 0 is re-requested with that filter. Without one, only
				// the very first load (no adapter yet) requests anything; an already loaded
				// unfiltered list just stops the spinner.
				if (!StringUtils.isEmpty(json)) {
					String encode = getEncode(currKeyWord);
					filterHttp(page, encode, json, REFRESH);
				} else {
					if (adapter == null) {
						initJsonData(page, DATA);
					} else {
						swipeLayout.setRefreshing(false);
					}
				}
			}
		});
		// Shows the pinned ll_conditions bar once the header has scrolled past all but roughly the
		// last filter row. The guards require a header, a measured filter and at least one row,
		// which keeps the division by the row count away from zero.
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (headerAdapter != null && headerAdapter.getHeaderView() != null
						&& myfilter.getHeight() > 0 && myfilter.getListview().getCount() > 0) {
					// The header's top goes negative as it scrolls up, so negating it gives the
					// pixels scrolled. For example, a 300 px filter with 3 rows gives a threshold
					// of 300 - (100 + 20) = 180, and the bar appears after 180 px.
					int scrolled = -headerAdapter.getHeaderView().getTop();
					if (scrolled > (myfilter.getHeight() - (myfilter.getHeight() / myfilter
							.getListview().getCount() + 20))) {
						if (ll_conditions.getVisibility() == View.GONE) {
							ll_conditions.setVisibility(View.VISIBLE);
						}
					} else {
						if (ll_conditions.getVisibility() == View.VISIBLE) {
							ll_conditions.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		// Paging listener. Nothing loads while the empty-state image is shown. Once the item count
		// reaches the total from the last reply and exceeds 10, the footer is set to the end
		// state; otherwise page "page" is requested with or without the filter.
		EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener(
				context, mHandler) {
			@Override
			public void onLoadNextPage(View view) {
				super.onLoadNextPage(view);
				if (iv_no.getVisibility() != View.VISIBLE) {
					if (headerAdapter.getInnerAdapter().getItemCount() >= searchResultBean
							.getTotal() && headerAdapter.getInnerAdapter().getItemCount() > 10) {
						// 设置footer为已经全部加载
						RecyclerFooterUtils.setFooterState(recycler,
								LoadingFooter.State.TheEnd);
					} else {
						if (!StringUtils.isEmpty(json)) {
							String encode = getEncode(currKeyWord);
							filterHttp(page, encode, json, PULLUPTOREFRES);
						} else {
							initJsonData(page, PULLUPTOREFRES);
						}
					}
				}
			}
		};
		recycler.addOnScrollListener(scrollListener);
		// Called by FilterAdapter with the group and chip tapped. It makes that chip the only
		// selected one in its group and rebuilds the filter list. It scrolls to the top and
		// collapses the pinned panel, then rebuilds FilterJson and the summary text and requests
		// page 0 as REFRESH.
		filterListener = new OnPositionChangedListener() {
			@Override
			public void onPositionChanged(int groupPosition, int childPosition) {
				for(HomeTab tab : filterBean.getItems().get(groupPosition)){
					tab.setSelected(false);
				}
				filterBean.getItems().get(groupPosition).get(childPosition)
						.setSelected(true);
				listAdapter = new FilterListAdapter(filterBean.getItems());
				myfilter.getListview().setAdapter(listAdapter);
				manager.scrollToPositionWithOffset(0, 0);		
				if(ll_conditions.getVisibility()==View.VISIBLE){
					ll_conditions.setVisibility(View.GONE);
					ll_head_filter.setVisibility(View.GONE);
					tv_conditions.setVisibility(View.VISIBLE);
				}
				tags = new ArrayList<String>();
				filterJson = new FilterJson();
				String str ="";
				// Groups are read from last to first. The last group supplies the sort and the
				// first supplies the category; any group in between adds its chip value to tags
				// when that value is non-empty.
				for (int i = filterBean.getItems().size()-1; i > -1; i--) {
					for (int j = 0; j < filterBean.getItems().get(i).size(); j++) {
						if (filterBean.getItems().get(i).get(j).isSelected()) {
							// Example with groups [category, color, sort], the first sort chip,
							// the first color chip and category chip 2 titled "A": sort adds "综合
							// ·  ", color adds nothing and category appends "A  ·  ", so the text
							// becomes "综合  ·  A  ·  ".
							if(i==(filterBean.getItems().size()-1)&&j==0){
								str="综合  ·  ";
							}
							if (j != 0) {
								str = str
										+ filterBean.getItems().get(i).get(j).getT()
										+ "  ·  ";
							}
							if (i == (filterBean.getItems().size()-1)) {
								filterJson.setSort(filterBean.getItems().get(i).get(j).getD());
							}
							if (i == 0) {
								filterJson.setCategory(filterBean.getItems().get(i).get(j).getD());
							}	
							if(!(i == (filterBean.getItems().size()-1))&&!(i == 0))
							{
								if(!StringUtils.isEmpty(filterBean.getItems().get(i).get(j).getD())){
								tags.add(filterBean.getItems().get(i).get(j).getD());
								}
							}
						}
					}
				}
				// tags is set on filterJson only when at least one middle-group chip carried a
				// value.
				if(CommonUtils.isNotEmpty(tags)){
					filterJson.setTags(tags);
				}
				StringBuffer sb = new StringBuffer(str);
				// Removes the trailing five-character separator "  ·  ", so the example text
				// becomes "综合  ·  A".
				tv_conditions.setText(sb.delete(str.length() - 5, str.length()));
				json = gson.toJson(filterJson);
				String encode = getEncode(currKeyWord);
				page = 0;
				filterHttp(page, encode, json, REFRESH);
			}
		};
		// When offline, the filter request is skipped; the retry tap on the error image in onClick
		// requests filters and the first page again.
		if (!CommonUtils.isNetworkAvailable(context)) {
			CommonUtils.showToast(context, getResources().getString(R.string.wifi_no));
			// 没有网络,加载暂无网络界面
			ll_error.setVisibility(View.VISIBLE);
			ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
		} else {
			httpFilter();
		}
	}
	
	/**
	 * Fills the tag header from a reply. A null tag or one with no cover thumbnail hides the
	 * header. Otherwise it loads the original cover, sets the follow icon by finding the tag id
	 * among the labels stored in the local database, and shows the tag's description or blank
	 * text.
	 */
	private void setTopCommoditiesDes(UserTag userTag) {
		if (userTag != null) {
			tagID = userTag.getId();
		}
		if (userTag == null) {
			ll_top.setVisibility(View.GONE);
			return;
		} else if (StringUtils.isEmpty(userTag.getCover_thumb())) {
			ll_top.setVisibility(View.GONE);
			return;
		} else {
			ll_top.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					userTag.getCover_original(), image_touxiang,
					CommonUtils.buildImageOptions(R.drawable.default_photo,
							false));
			int countLabels = CyroTecDao
					.countLabels(CyroTecDao.getDatabaseHelper(context));
			// Reset before the database scan so a tag followed earlier does not leave the followed
			// state on a different tag.
			tagsData = false;
			iv_guanzhu
					.setImageResource(R.drawable.guanzhu);
			if (countLabels > 0) {
				List<UserTag> labels = CyroTecDao.getLabels(CyroTecDao
						.getDatabaseHelper(context));
				for (UserTag label : labels) {
					if (userTag.getId().equals(label.getId())) {
						tagsData = true;
						// 已关注标签
						iv_guanzhu.setImageResource(R.drawable.friends);
					}
				}
			}
			if (!StringUtils.isEmpty(userTag.getD())) {
				text_des.setText(userTag.getD());
			} else {
				text_des.setText("");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计搜索结果页面
		MobclickAgent.onPageStart(TAG_NAME);
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计搜索结果页面
		MobclickAgent.onPageEnd(TAG_NAME);
		MobclickAgent.onPause(context);
	}

	/**
	 * Dropping the adapters makes the next reply take the "adapter == null" branches and build new
	 * ones; clearing json makes the next refresh unfiltered.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.listAdapter = null;
		this.adapter = null;
		this.adsAdapter = null;
		this.vpAdapter = null;
		json = "";
		recycler.setVisibility(View.GONE);
	}

	private void filterHttp(int page, String encode, String json,
			int what) {
		// URL layout: searchUrl + type + encoded keyword + "/" + page + "/" + filter JSON. The
		// reply is delivered to mHandler under the given code.
		RequestParams params = new RequestParams(ApiUrls.searchUrl + currType + encode + "/"
						+ page + "/" + json);

		RequestHelper.getRequest(mHandler, params, what, 1);
	}

	private String getEncode(String keyWord) {
		return CommonUtils.urlEncode(keyWord);
	}

	/**
	 * Requests the filter groups; the reply arrives as TOP_FILTER and fills the filter list.
	 */
	private void httpFilter() {
		RequestParams params = new RequestParams(ApiUrls.tagFiltersUrl);

		RequestHelper.getRequest(mHandler, params, TOP_FILTER, 3);
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds the fragment. Each case reads msg.obj as a JSON string.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			// Message codes are the request ids given to RequestHelper. Case 0
			// is treated as the no-network signal.
			switch (msg.what) {
			// First page: fills the banners, tag header and ad fragments, then replaces
			// commodityInfos. It builds the adapters and the two-column grid on the first call, or
			// swaps the data in later, and sets page to 1. The spinner stops even when parsing
			// fails.
			case DATA:
				Log.e("获取到json", currKeyWord + json);
				try {
					searchResultBean = gson.fromJson(json,
							SearchResultBean.class);
					if (searchResultBean != null) {
						if (searchResultBean.getItems() != null) {							
							if (ads != null && ads.size() > 0) {
								initBannerData(ads);
							}
							if (searchResultBean.getTag() != null) {
								setTopCommoditiesDes(searchResultBean.getTag());
							}
							if(searchResultBean.getFragments()!=null&&searchResultBean.getFragments().size()>0){
								if (adsAdapter == null) {
									adsAdapter = new AdsAdapter(
											context, searchResultBean.getFragments());
									lv_list.setAdapter(adsAdapter);
								} else {
									adsAdapter.setFragmentBeans(searchResultBean.getFragments());
									adsAdapter.notifyDataSetChanged();
								}
							}
							commodityInfos = searchResultBean.getItems();
							// The empty-state image appears only when there are no items, no ads
							// and no fragments and a tag is present.
							if (!CommonUtils.isNotEmpty(commodityInfos)&&!CommonUtils.isNotEmpty(ads)&&!CommonUtils.isNotEmpty(ads)&&searchResultBean.getTag()!=null&&!CommonUtils.isNotEmpty(searchResultBean.getFragments())) {
								iv_no.setVisibility(View.VISIBLE);
							}else{
								iv_no.setVisibility(View.GONE);
							}
							if (adapter == null) {
								adapter = new SearchAdapter(context,
										commodityInfos);
								headerAdapter = new HeaderAndFooterRecyclerViewAdapter(
										adapter);
								if (recycler != null) {
									headerAdapter.addHeaderView(topView);
									recycler.setAdapter(headerAdapter);
									// Stored in the field because filterListener and
									// scrollPastFilter scroll through it. HeaderSpanSizeLookup
									// sizes the header by the span count of 2.
									manager = new ExStaggeredGridLayoutManager(
											2, StaggeredGridLayoutManager.VERTICAL);
									manager.setSpanSizeLookup(new HeaderSpanSizeLookup(
											(HeaderAndFooterRecyclerViewAdapter) recycler
													.getAdapter(), manager.getSpanCount()));
									recycler.setLayoutManager(manager);
								}
							} else {
								adapter.setData(commodityInfos, 0);
								headerAdapter.notifyDataSetChanged();
							}
							page = 1;
						}
					}
					recycler.setVisibility(View.VISIBLE);
					swipeLayout.setRefreshing(false);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("解析失败", currKeyWord);
					swipeLayout.setRefreshing(false);
				}
				break;
			// Replaces the list with page 0 after a pull-down or a filter change. Setting the
			// footer back to Normal lets paging resume after an end state.
			case REFRESH:
				swipeLayout.setRefreshing(false);
				try {
					searchResultBean = gson.fromJson(json,
							SearchResultBean.class);
					if (!CommonUtils.isNotEmpty(searchResultBean.getItems())&&!CommonUtils.isNotEmpty(ads)&&searchResultBean.getTag()!=null&&!CommonUtils.isNotEmpty(searchResultBean.getFragments())) {
						iv_no.setVisibility(View.VISIBLE);
						page = 0;
					} else {
						iv_no.setVisibility(View.GONE);
						recycler.setVisibility(View.VISIBLE);
					}
					if (searchResultBean.getTag() != null) {
						setTopCommoditiesDes(searchResultBean.getTag());
					}
					commodityInfos = searchResultBean.getItems();
					if (adapter == null) {
						adapter = new SearchAdapter(context,
								commodityInfos);
						headerAdapter = new HeaderAndFooterRecyclerViewAdapter(
								adapter);
						if (recycler != null) {
							headerAdapter.addHeaderView(topView);
							recycler.setAdapter(headerAdapter);
							// This is a local manager; the manager field is assigned only in the
							// DATA case.
							ExStaggeredGridLayoutManager manager = new ExStaggeredGridLayoutManager(
									2, StaggeredGridLayoutManager.VERTICAL);
							manager.setSpanSizeLookup(new HeaderSpanSizeLookup(
									(HeaderAndFooterRecyclerViewAdapter) recycler
											.getAdapter(), manager.getSpanCount()));
							recycler.setLayoutManager(manager);
						}
					} else {
						adapter.setData(commodityInfos, 0);
						headerAdapter.notifyDataSetChanged();
					}
					page = 1;
					RecyclerFooterUtils.setFooterState(recycler,
							LoadingFooter.State.Normal);
					recycler.setVisibility(View.VISIBLE);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Appends a further page. The old size is passed to setData as the start offset of the
			// new items. page advances only when the page had items, so an empty reply asks for
			// the same page again next time.
			case PULLUPTOREFRES:
				try {
					SearchResultBean pageResult = gson.fromJson(json,
							SearchResultBean.class);
					if (pageResult != null) {
						if (pageResult.getItems() != null
								&& pageResult.getItems().size() > 0) {
							int curcount = commodityInfos.size();
							commodityInfos.addAll(pageResult.getItems());
							adapter.setData(commodityInfos, curcount);
							RecyclerFooterUtils.setFooterState(recycler,
									LoadingFooter.State.Normal);
							headerAdapter.notifyDataSetChanged();
							page++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Marks the first chip of each group as the default and shows the title of the last
			// group's first chip as the summary, then hands the groups to initFilterData.
			case TOP_FILTER:
				try {
					filterBean = gson.fromJson(json,
							FilterBean.class);
					if (filterBean != null) {
						if (filterBean.getItems() != null) {
							for (int i = 0; i < filterBean.getItems().size(); i++) {
								filterBean.getItems().get(i).get(0)
										.setSelected(true);
							}
							tv_conditions.setText(
									filterBean.getItems().get(filterBean.getItems().size()-1).get(0).getT());
							initFilterData(filterBean.getItems());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// On HTTP_OK, writes the follow state already flipped in onClick to the local label
			// table and the icon, using the tag from the last parsed result.
			case TAGS_REFRESH:
				Status status = gson.fromJson(json,
						Status.class);
				if(status.getStatus() == AppConstants.HTTP_OK){
					if (tagsData) {
						CyroTecDao.insertLabel(
								CyroTecDao.getDatabaseHelper(context),
								SharedPrefs.getUserId(context),
								searchResultBean.getTag());
						iv_guanzhu
								.setImageResource(R.drawable.friends);
					} else {
						iv_guanzhu
								.setImageResource(R.drawable.guanzhu);
						CyroTecDao.deleteLabel(
								CyroTecDao.getDatabaseHelper(context),
								SharedPrefs.getUserId(context),
								searchResultBean.getTag().getId());
					}
				}
				break;
			// After the login started from the follow button, page 0 is reloaded only to refresh
			// the tag header and its follow state; the list is left as it is.
			case HOBBIES:
				SearchResultBean resultBean = gson.fromJson(json, SearchResultBean.class);
				if (resultBean != null) {
					if (resultBean.getItems() != null) {
						setTopCommoditiesDes(resultBean.getTag());
					}
				}
				break;
				
			case AppConstants.CODE_EMPTY:
				swipeLayout.setRefreshing(false);
				// 没有网络,加载暂无网络界面
				ll_error.setVisibility(View.VISIBLE);
				ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * For type "category/" with a keyword exactly 24 characters long, the first group is dropped;
	 * filterListener then reads the new group at index 0 as the category. The filter list adapter
	 * is created once and gets its data swapped afterwards.
	 */
	private void initFilterData(List<List<HomeTab>> items) {
		if(currType.equals("category/")&&currKeyWord.length()==24){
			items.remove(0);
		}
		listView = myfilter.getListview();
		if (listAdapter == null) {
			listAdapter = new FilterListAdapter(items);
			listView.setAdapter(listAdapter);
		} else {
			listAdapter.setData(items);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The first call sizes the pager from scaleTo720(325, width), stores bannerSize, and builds
	 * one 5 dp dot per banner when there are two or more. Later calls only swap the adapter data;
	 * bannerSize and the dots are not rebuilt.
	 */
	private void initBannerData(List<Banner> banner) {
		if (vpAdapter == null) {
			vpAdapter = new TopAdapter(context, 325, width, banner);
			vp_home_top.setLayoutParams(new RelativeLayout.LayoutParams(width,
					CommonUtils.scaleTo720(325, width)));
			bannerSize = banner.size();
			vp_home_top.setAdapter(vpAdapter);
			if (banner.size() == 1) {
				vp_home_top.setCurrentItem(0);
			} else {
				// 第一次加载设置成居中
				vp_home_top.setCurrentItem((banner.size()) * 100);
			}
			setOnTouch(vp_home_top);
			vp_home_top.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					updateTopDot(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			if (banner.size() > 1) {
				vp_layout.setVisibility(View.VISIBLE);
				vp_layout.removeAllViews();
				for (int i = 0; i < banner.size(); i++) {
					View point = new View(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dp2px(
							context, 5.0F), CommonUtils.dp2px(context, 5.0F));
					params.setMargins(8, 0, 8, 0);
					point.setLayoutParams(params);
					point.setBackgroundResource(R.drawable.selector_dot);
					vp_layout.addView(point);
				}
				updateTopDot(vp_home_top.getCurrentItem());
			} else {
				vp_layout.setVisibility(View.GONE);
			}
		} else {
			vpAdapter.setData(banner);
			vpAdapter.notifyDataSetChanged();
		}
	}

	// 实现点的亮灭切换
	private void updateTopDot(int position) {
		// bannerSize is non-zero here because initBannerData runs only with a non-empty list.
		// Example: with 4 banners, position 402 lights dot 2.
		int index = position % bannerSize;
		for (int i = 0; i < vp_layout.getChildCount(); i++) {
			vp_layout.getChildAt(i).setEnabled(i == index);
		}
	}

	/**
	 * Returning false leaves the event to the pager, so swiping still works while pull-to-refresh
	 * is switched off for the drag.
	 */
	private void setOnTouch(ViewPager pager) {
		pager.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// 手指离开屏幕，下拉刷新功能恢复
					swipeLayout.setEnabled(true);
					break;
				case MotionEvent.ACTION_MOVE:
					// 用户正在触摸屏幕,禁用下拉刷新
					swipeLayout.setEnabled(false);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Unfiltered request for one page. URLEncoder uses form encoding, which writes spaces as "+",
	 * so they are rewritten as "%20": "red shoe" becomes "red%20shoe". The access token is
	 * appended only when a user id is stored.
	 */
	private void initJsonData(int page, int what) {
		String currKey = "";
		try {
			currKey = URLEncoder.encode(currKeyWord, "UTF-8");
			currKey = currKey.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = ApiUrls.searchUrl + currType + currKey + ApiUrls.pathSeparator + page;
		if(!StringUtils.isEmpty(SharedPrefs.getUserId(context))){
			url += ApiUrls.accessTokenQuery + SharedPrefs.getToken(context);
		}
		RequestParams params = new RequestParams(url);
		if (what == DATA) {
			RequestHelper.getRequest(mHandler, params, what, 1);
		} else {
			RequestHelper.getRequest(mHandler, params, what, 3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Expands the pinned copy of the filter, using a new adapter over the same groups and the
		// same filterListener, so a chip tapped there triggers the same filtered request.
		case R.id.tv_conditions:
			tv_conditions.setVisibility(View.GONE);
			ll_head_filter.setVisibility(View.VISIBLE);
			listAdapter = new FilterListAdapter(
					filterBean.getItems());
			head_filter.getListview().setAdapter(listAdapter);
			break;
		case R.id.ll_head_filter:
			ll_head_filter.setVisibility(View.GONE);
			tv_conditions.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_guanzhu:
			// Request code 11 ties a login screen's result to onActivityResult. tagsData is
			// flipped before the request, so DELETE is sent when the tag was followed and POST
			// when it was not.
			if (CommonUtils.requireLoginForResult(context, 11)) {
				if (!CommonUtils.isNetworkAvailable(context)) {
					CommonUtils.showNetworkErrorToast(context);
					return;
				}
				if (tagsData) {
					RequestParams params = new RequestParams(
							ApiUrls.usersUrl + SharedPrefs.getUserId(context) + "/tags/"+tagID);

					RequestHelper.deleteRequest(mHandler, params, TAGS_REFRESH, 2);
					tagsData = false;

				} else {
					tagsData = true;
					RequestParams params = new RequestParams(
							ApiUrls.usersUrl + SharedPrefs.getUserId(context) + "/tags/"+tagID);

					RequestHelper.postRequest(mHandler, params, TAGS_REFRESH, 2);
				}
			}
			break;
		// Retry from the error image: requests the filters and the first unfiltered page again.
		case R.id.image_no_data:
			if (!CommonUtils.isNetworkAvailable(context)) {// 没有网络,加载暂无网络界面
				ll_error.setVisibility(View.VISIBLE);
				ll_error.getImage_no_data().setImageResource(R.drawable.no_net);
			} else {
				ll_error.setVisibility(View.GONE);
				swipeLayout.setRefreshing(true);
				page = 0;
				httpFilter();
				initJsonData(page, DATA);
			}
			break;
		default:
			break;
		}
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11:
			// Only result code 10 for request 11 triggers the HOBBIES reload.
			if (resultCode == 10) {
				initJsonData(0, HOBBIES);
			}
			break;
		}
	}

	/**
	 * Measures the filter with unspecified specs and scrolls the grid to position 0 with an
	 * offset. For example, a 300 px filter with 3 rows gives 300 - (100 + 19) = 181. It needs
	 * manager to be set.
	 */
	private Runnable scrollPastFilter = new Runnable() {

		@Override
		public void run() {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			myfilter.measure(w, h);
			final int wh = myfilter.getMeasuredHeight();
			myfilter.getMeasuredWidth();
			if(wh>0&&myfilter.getListview().getCount()>0){
				int y= (wh-(wh/myfilter.getListview().getCount()+19));
				manager.scrollToPositionWithOffset(0, y);
			}
		}
	};
	
	/**
	 * One list row per filter group. Each row is a horizontal RecyclerView with a FilterAdapter
	 * for that group, given the row position and filterListener so that a tap reports both the
	 * group and the chip.
	 */
	public class FilterListAdapter extends BaseAdapter {
		private List<List<HomeTab>> items;

		public FilterListAdapter(List<List<HomeTab>> items) {
			this.items = items;
		}

		public void setData(List<List<HomeTab>> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_myfilter,
						null);
				viewHolder.recycler = (RecyclerView) convertView
						.findViewById(R.id.recycler);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A new layout manager and FilterAdapter are made on every bind, so a recycled row
			// always shows the group at its current position; filterAdapter ends up holding the
			// adapter of the row bound last.
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			viewHolder.recycler.setLayoutManager(layoutManager);
			viewHolder.recycler.setHasFixedSize(true);
			filterAdapter = new FilterAdapter(context, items.get(position),
					position, filterListener);
			viewHolder.recycler.setAdapter(filterAdapter);
			com.zhy.autolayout.utils.AutoUtils.autoSize(convertView);
			return convertView;
		}

		class ViewHolder {
			private RecyclerView recycler;
		}
	}
}
