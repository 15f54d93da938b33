/*
 * Robolectric tests of the home page inside MainActivity, reached along the launcher path from
 * LoadingActivity, with AppServer's JSON endpoints and store as the reference for counts and
 * titles. home waits until the RecyclerView holds the header row plus commodities; scrollToEnd and
 * pull drive paging and pull-to-refresh and are reused by TopicsTest. Taps are checked with
 * assertOpened, which takes the next started intent from Robolectric's queue, so taps and checks
 * must come in the same order. Two tests build AdsAdapter and ShouYeAdapter directly on a bare
 * Activity to check row reuse and row layout.
 */
package com.cyrotec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.LoadingActivity;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.bean.Banner;
import com.cyrotec.bean.Commodities;
import com.cyrotec.bean.FragmentBean;
import com.cyrotec.bean.HomeTopBean;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.huodong.HuoDongDetailActivity;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.search.SearchResultActivity;
import com.cyrotec.utils.LoadingFooter;
import com.cyrotec.utils.RecyclerFooterUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home page (首页, MainActivity's first tab): header, commodity waterfall, paging, refresh and taps. */
@RunWith(RobolectricTestRunner.class)
public class ShouYeTest {
	@BeforeClass
	public static void server() {
		// Touches AppServer before any test in the class runs.
		AppServer.get();
	}

	/** The app's start: the launcher starts MainActivity, which shows its first tab. */
	static MainActivity main() {
		// The launcher intent comes from the package manager, so LoadingActivity starts as it
		// would from the launcher; the intent it starts next, with any extras it set, is used to
		// build MainActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cyrotec");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		return Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
	}

	/** MainActivity with the home page loaded: header plus a first page of commodities. */
	private static MainActivity home() {
		MainActivity main = main();
		RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recycler);
		// A count above 1 means the header row plus at least one commodity, since the header alone
		// counts as one item.
		assertTrue(AppServer.idleUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 1));
		return main;
	}

	/** Scrolls the list to its end and lets the app load what it asks for. */
	static void scrollToEnd(RecyclerView recycler) {
		// smoothScrollToPosition only starts an animation; idling the main looper for two seconds
		// of virtual time lets it run so the footer can ask for the next page.
		recycler.smoothScrollToPosition(recycler.getAdapter().getItemCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Done once scrolling has stopped and the footer is out of the Loading state; the result
		// is not asserted, so the caller's own checks decide.
		AppServer.idleUntil(() -> recycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
				&& RecyclerFooterUtils.getFooterState(recycler) != LoadingFooter.State.Loading);
	}

	/**
	 * A finger pulling the list down from its top. Robolectric runs the spinner's animation but does not call
	 * View.onAnimationEnd, where SwipeRefreshLayout's spinner tells the refresh listener: that call is made here.
	 */
	static void pull(ViewGroup swipeLayout) throws Exception {
		// Every event shares down time t, and event time grows with y: a drag from y 20 to 400 in
		// 40-pixel steps, then a release at 420 ms.
		long t = SystemClock.uptimeMillis();
		swipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 400; y += 40) {
			swipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
		// One second of virtual time lets the spinner's animation run before its end is delivered
		// by hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// onAnimationEnd is protected on View, so it is reached by reflection with setAccessible.
		Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		for (int i = 0; i < swipeLayout.getChildCount(); i++) {
			// The spinner child is picked by simple class name, without referring to its type.
			if (swipeLayout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
				animationEnd.invoke(swipeLayout.getChildAt(i));
			}
		}
	}

	private static JsonObject json(String path) throws Exception {
		// Fetches a path from the running AppServer over HTTP and parses the body as one UTF-8
		// JSON object; try-with-resources closes the stream even if parsing throws.
		URL url = new URL(AppServer.get().url() + path);
		try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	private static JsonObject commodityPage(int page) throws Exception {
		// Pages are numbered from 0, and each body carries a total and a list.
		return json("/api/commodities/choice/pages/" + page);
	}

	@Test
	public void homePageLoadsHeaderAndCommoditiesPagesToTheEndAndRefreshes() throws Exception {
		MainActivity main = home();
		// header: one dot per banner, the funcs grid, the ad block
		assertEquals(AppServer.get().store().list("banners").size(), ((ViewGroup) main.findViewById(R.id.vp_layout)).getChildCount());
		assertTrue(((ViewPager) main.findViewById(R.id.vp_home_top)).getChildCount() > 0);
		GridView funcs = (GridView) ((ViewPager) main.findViewById(R.id.vp_tag)).getChildAt(0).findViewById(R.id.gridview);
		assertEquals(AppServer.get().store().list("funcs").size(), funcs.getAdapter().getCount());
		// The ad block is a single list row.
		assertEquals(1, ((ListView) main.findViewById(R.id.lv_list)).getAdapter().getCount());
		// waterfall: the server's first page, then the next one, then the end
		RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recycler);
		JsonObject first = commodityPage(0);
		int total = first.get("total").getAsInt();
		// The counts below assume pages of 10 and a total from 11 to 20, so there are two pages:
		// with a total of 14, the first page gives 1 + 10 items, the second 1 + 14 + 1 (header,
		// every commodity, footer), and a third scroll adds nothing.
		assertTrue("needs more than one page of commodities", total > 10 && total <= 20);
		assertEquals(1 + 10, recycler.getAdapter().getItemCount());
		recycler.scrollToPosition(1);
		AppServer.idleUntil(() -> recycler.getChildCount() > 1);
		String title = first.getAsJsonArray("list").get(0).getAsJsonObject().get("t").getAsString();
		// Position 1 is the first commodity, right after the header, and must show the first title
		// of page 0.
		assertEquals(title, ((TextView) recycler.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_title)).getText().toString());
		scrollToEnd(recycler);
		assertEquals(1 + total + 1, recycler.getAdapter().getItemCount());
		scrollToEnd(recycler);
		assertEquals(LoadingFooter.State.TheEnd, RecyclerFooterUtils.getFooterState(recycler));
		assertEquals(1 + total + 1, recycler.getAdapter().getItemCount());
		// pull to refresh starts again from the first page
		recycler.scrollToPosition(0);
		// Refresh can only start with the list at its top, where it can no longer scroll up.
		AppServer.idleUntil(() -> !recycler.canScrollVertically(-1));
		pull((ViewGroup) main.findViewById(R.id.swipeLayout));
		// After refresh only page 0 is back, and the footer stays: header, 10 items, footer.
		assertTrue(AppServer.idleUntil(() -> recycler.getAdapter().getItemCount() == 1 + 10 + 1));
	}

	@Test
	public void bannerFuncAndAdTapsOpenWhatTheirRefTypeNames() {
		MainActivity main = home();
		ViewPager banners = (ViewPager) main.findViewById(R.id.vp_home_top);
		for (int i = 0; i < banners.getChildCount(); i++) {
			// ViewPager keeps neighbouring pages as children too; the one on screen is the child
			// whose left edge equals the pager's scroll offset.
			if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
				banners.getChildAt(i).performClick();
			}
		}
		assertOpened(main, GongLueDetailActivity.class, "gongLueId", "601");
		GridView funcs = (GridView) ((ViewPager) main.findViewById(R.id.vp_tag)).getChildAt(0).findViewById(R.id.gridview);
		funcs.getChildAt(0).performClick();
		// The first func searches for 11, the second for 龙猫 公仔 with type keyword/, and that search
		// is then opened for real and must list at least one result.
		assertOpened(main, SearchResultActivity.class, "keyword", "11");
		funcs.getChildAt(1).performClick();
		Intent search = assertOpened(main, SearchResultActivity.class, "keyword", "龙猫 公仔");
		assertEquals("keyword/", search.getStringExtra("type"));
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		RecyclerView found = result.findViewById(R.id.recycler);
		assertTrue(AppServer.idleUntil(() -> found.getAdapter() != null
				&& ((HeaderAndFooterRecyclerViewAdapter) found.getAdapter()).getInnerAdapter().getItemCount() > 0));
		funcs.getChildAt(2).performClick();
		assertOpened(main, HuoDongDetailActivity.class, "huodongId", "401");
		// The single ad row: image1 leads to commodity 103 and image4 to a web page with flag 1.
		View ads = ((ListView) main.findViewById(R.id.lv_list)).getChildAt(0);
		ads.findViewById(R.id.image1).performClick();
		assertOpened(main, CommoditiesInfoActivity.class, "commoditiesId", "103");
		ads.findViewById(R.id.image4).performClick();
		Intent web = assertOpened(main, WebViewActivity.class, "url", "https://www.example.com/ads/724");
		assertEquals(1, web.getIntExtra("flag", 0));
	}

	@Test
	public void bannerPagesSwipedAwayLeaveThePager() {
		ViewPager banners = (ViewPager) home().findViewById(R.id.vp_home_top);
		for (int i = 0; i < 5; i++) {
			// Five jumps without smooth scrolling; with one page kept on each side, at most three
			// children may remain, so pages left behind must be removed.
			banners.setCurrentItem(banners.getCurrentItem() + 1, false);
		}
		assertTrue(banners.getChildCount() <= 3);
	}

	@Test
	public void adsRowWithFewerAdsKeepsNoTapOfTheRowItReuses() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Appends a row built from ads 2 and 3 of the first row, so row 1 has two ads where row 0
		// has more.
		JsonArray rows = json("/api/home").getAsJsonArray("fragments");
		JsonArray ads = rows.get(0).getAsJsonObject().getAsJsonArray("ads");
		JsonObject two = new JsonObject();
		two.add("ads", new JsonArray());
		two.getAsJsonArray("ads").add(ads.get(2));
		two.getAsJsonArray("ads").add(ads.get(3));
		rows.add(two);
		AdsAdapter adapter = new AdsAdapter(host, new Gson().fromJson(rows, new TypeToken<List<FragmentBean>>() {}.getType()));
		View row = adapter.getView(0, null, new ListView(host));
		// Row 1 is bound into the view first made for row 0; its third image slot then has no ad,
		// and its tap must start nothing.
		adapter.getView(1, row, new ListView(host));
		row.findViewById(R.id.image3).performClick();
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/** ShouYeAdapter (the home page does not use it yet) over the server's header, no banners, and a commodity page. */
	@Test
	public void shouYeAdapterShowsTheHeaderRowsThenEachCommodity() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		HomeTopBean top = new Gson().fromJson(json("/api/home"), HomeTopBean.class);
		List<Commodities> data = new Gson().fromJson(commodityPage(0).get("list"), new TypeToken<List<Commodities>>() {}.getType());
		int funcs = top.getFuncs().size();
		// No banners are passed; the expected count 3 + data.size() + 1 counts three rows before
		// the commodities and one after them.
		ShouYeAdapter adapter = new ShouYeAdapter(host, new ArrayList<Banner>(), top.getFuncs(), top.getFragments(), data);
		RecyclerView recycler = new RecyclerView(host);
		recycler.setLayoutManager(new LinearLayoutManager(host));
		recycler.setAdapter(adapter);
		host.setContentView(recycler);
		// Putting the RecyclerView in the content view lets layout create holders; position 1 is
		// the funcs row.
		assertTrue(AppServer.idleUntil(() -> recycler.findViewHolderForAdapterPosition(1) != null));
		assertEquals(3 + data.size() + 1, adapter.getItemCount());
		RecyclerView.ViewHolder tags = recycler.findViewHolderForAdapterPosition(1);
		// Binding position 1 again must still give the funcs pager one page and must leave the
		// funcs list passed in unchanged.
		adapter.bindViewHolder(tags, 1);
		assertEquals(1, ((ViewPager) tags.itemView.findViewById(R.id.vp_tag)).getAdapter().getCount());
		assertEquals(funcs, top.getFuncs().size());
		// Checks the first commodity at position 3 and the last at 2 + data.size(), each showing
		// item p - 3; with 10 items, positions 3 and 12 show items 0 and 9.
		for (int p : new int[] {3, 2 + data.size()}) {
			recycler.scrollToPosition(p);
			assertTrue(AppServer.idleUntil(() -> recycler.findViewHolderForAdapterPosition(p) != null));
			TextView title = recycler.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.tv_title);
			assertEquals(data.get(p - 3).getT(), title.getText().toString());
		}
	}

	private static Intent assertOpened(MainActivity main, Class<?> screen, String extra, String value) {
		// Takes the next started intent from the queue and returns it so callers can check more
		// extras.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(extra));
		return next;
	}
}
