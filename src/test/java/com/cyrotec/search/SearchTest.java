/*
 * Robolectric tests drive the search screen, the result screen, the older search page and the
 * hot-search service against the in-process server reached through AppServer, whose Store the
 * tests read and sometimes change. Helpers open each next screen from the intent the previous one
 * started, wait with AppServer.idleUntil for its first answer, then read the grid's inner adapter
 * and its cells. Tests that change the server's commodities, a tag or the network do so around one
 * step and undo it in a finally block, so later tests meet the same data. Paging is checked as 10
 * commodities a page and at most two pages, hence min(20, total).
 */
package com.cyrotec.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.bean.HotSearch;
import com.cyrotec.bean.UserTag;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.db.DatabaseHelper;
import com.cyrotec.server.Store;
import com.cyrotec.service.HotSearchService;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.LoadingFooter;
import com.cyrotec.utils.RecyclerFooterUtils;
import com.cyrotec.view.CyroTecSwipeRefreshLayout;
import com.cyrotec.view.MyFilter;
import com.cyrotec.view.NoNetView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Search: hot searches, history, suggestions, results with paging, tags, filters, all commodities, the hot-search service. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@BeforeClass
	public static void server() {
		// Reached once before any test, so that whatever AppServer.get() sets up is in place
		// before the first screen is built.
		AppServer.get();
	}

	private static Store store() {
		return AppServer.get().store();
	}

	/** The served commodities whose title or description holds the text (the seed's all hold "#周边#"). */
	private static List<JsonObject> holding(String text) {
		// Title and description are joined so a match in either counts; copies are taken inside
		// AppServer.read so later changes to the stored objects don't reach the caller's list.
		return AppServer.read(() -> store().list("commodities").stream()
				.filter(c -> (c.get("t").getAsString() + c.get("d").getAsString()).contains(text)).map(JsonObject::deepCopy).toList());
	}

	private static String unique(String prefix) {
		// The nanoTime suffix makes each word new, so history left by earlier searches or a
		// previously matching word can't affect the test.
		return prefix + System.nanoTime();
	}

	private static SearchActivity openSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The search screen is expected to be started by the main screen's search tab, not built
		// directly.
		main.findViewById(R.id.tab_search).performClick();
		SearchActivity search = start(main, SearchActivity.class);
		// A set adapter means the first page of commodities has arrived.
		assertTrue(AppServer.idleUntil(() -> grid(search).getAdapter() != null));
		return search;
	}

	/** Builds the activity the given one started last, and waits for a result screen's first answer. */
	private static <T extends Activity> T start(Activity from, Class<T> type) {
		// Robolectric hands each started intent out once, so every call checks the next screen in
		// order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T next = Robolectric.buildActivity(type, intent).setup().get();
		if (next instanceof SearchResultActivity) {
			// Either a grid adapter or the empty-result image ends the wait, so both a hit and a
			// miss are covered.
			assertTrue(AppServer.idleUntil(() -> grid(next).getAdapter() != null || next.findViewById(R.id.iv_no).isShown()));
		}
		return next;
	}

	private static void typeAndSearch(Activity screen, String word) {
		EditText edit = screen.findViewById(R.id.edit_search);
		edit.setText(word);
		// Sends the keyboard's search action, as pressing its search key would.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Searches from the search screen, leaves the results with the back key and hands their result back. */
	private static void searchAndGoBack(SearchActivity search, String word) {
		typeAndSearch(search, word);
		SearchResultActivity result = start(search, SearchResultActivity.class);
		// The back key, not finish(), so the screen's own back handling sets result code 10.
		result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(10, shadowOf(result).getResultCode());
		// Delivers that result to the search screen's onActivityResult, which must refresh its
		// history cloud before the wait below succeeds.
		shadowOf(search).receiveResult(result.getIntent(), 10, null);
		assertTrue(AppServer.idleUntil(() -> texts(search.findViewById(R.id.rl_search_history)).contains(word)));
	}

	private static RecyclerView grid(Activity a) {
		return a.findViewById(R.id.recycler);
	}

	private static int items(Activity a) {
		// Counts the inner adapter only, so the header and the loading footer are left out.
		return ((HeaderAndFooterRecyclerViewAdapter) grid(a).getAdapter()).getInnerAdapter().getItemCount();
	}

	/** The title of the n-th commodity of the grid (0 = first, after the header). */
	private static String title(Activity a, int n) {
		// Position 0 of the wrapping adapter is the header, so commodity n sits at n + 1 (n = 0
		// gives 1); scrolling there and idling lets the holder be laid out before it is read.
		grid(a).scrollToPosition(n + 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View cell = grid(a).findViewHolderForAdapterPosition(n + 1).itemView;
		return ((TextView) cell.findViewById(R.id.tv_title)).getText().toString();
	}

	/** Flings the grid to its end and waits until it holds the expected number of commodities. */
	private static void scrollToEnd(Activity a, int expected) {
		// A long fling reaches the footer and asks for the next page; up to 50 rounds of idling
		// let it answer, and the final assert also fails on too many rows.
		grid(a).fling(0, 20000);
		for (int i = 0; i < 50 && items(a) < expected; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			AppServer.idleUntil(() -> items(a) >= expected);
		}
		assertEquals(expected, items(a));
	}

	private static List<String> texts(ViewGroup cloud) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			// Each child of a word cloud holds its word in tv_search.
			out.add(((TextView) cloud.getChildAt(i).findViewById(R.id.tv_search)).getText().toString());
		}
		return out;
	}

	private static DatabaseHelper db() {
		// The same database the app's DAO writes to, so the test sees what the screens stored.
		return CyroTecDao.getDatabaseHelper(RuntimeEnvironment.getApplication());
	}

	@Test
	public void hotSearchesShowAsCloudAndTapSearches() {
		SearchActivity search = openSearch();
		ViewGroup hot = search.findViewById(R.id.rl_search);
		List<String> shown = texts(hot);
		// The shown list is the failure message, to see which words the cloud did hold.
		assertTrue(shown.toString(), shown.contains("龙猫"));
		JsonObject longmao = store().first("hot_searches", "t", "龙猫");
		// The tap must raise the server's count for the word by one, so the count is read before
		// it.
		int before = AppServer.read(() -> longmao.get("count").getAsInt());
		hot.getChildAt(shown.indexOf("龙猫")).findViewById(R.id.tv_search).performClick();
		SearchResultActivity result = start(search, SearchResultActivity.class);
		assertEquals("龙猫", ((TextView) result.findViewById(R.id.edit_search)).getText().toString());
		// The first result's title holds the tapped word.
		assertTrue(title(result, 0).contains("龙猫"));
		assertEquals(before + 1, (int) AppServer.read(() -> longmao.get("count").getAsInt()));
	}

	@Test
	public void historyIsKeptNewestFirstOnceEachAndCleared() {
		// Two fresh words, searched a, b, a, test ordering and duplicates.
		String a = unique("甲"), b = unique("乙");
		SearchActivity search = openSearch();
		searchAndGoBack(search, a);
		searchAndGoBack(search, b);
		searchAndGoBack(search, a);
		ViewGroup history = search.findViewById(R.id.rl_search_history);
		assertTrue(history.isShown());
		// After the three searches the first two cloud entries are b then a.
		assertEquals(List.of(b, a), texts(history).subList(0, 2));
		// First and last index agree, so a appears only once despite being searched twice.
		assertEquals(texts(history).indexOf(a), texts(history).lastIndexOf(a));

		search.findViewById(R.id.tv_clear_history).performClick();
		assertFalse(history.isShown());
		// Clearing empties the stored history as well as hiding the cloud.
		assertTrue(CyroTecDao.getSearchHistory(db(), 1).isEmpty());
	}

	@Test
	public void suggestionsFromHotSearchesWhileTyping() {
		SearchActivity search = openSearch();
		EditText edit = search.findViewById(R.id.edit_search);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP touch on the field, as a tap ends, before any text is typed.
		edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		edit.setText("龙");
		ListView tips = search.findViewById(R.id.list_tishi);
		assertTrue(tips.isShown());
		// Typing one character already lists a matching hot search.
		assertTrue(tip(tips, "龙猫") != null);
		// Clearing the text hides the list again.
		edit.setText("");
		assertFalse(tips.isShown());

		// 猫 is the end of 龙猫, so a suggestion matches a word anywhere in the hot search, not only
		// its start.
		edit.setText("猫");
		tip(tips, "龙猫").performClick();
		SearchResultActivity result = start(search, SearchResultActivity.class);
		assertEquals("龙猫", ((TextView) result.findViewById(R.id.edit_search)).getText().toString());
		// Picking a suggestion also closes the search panel on the search screen.
		assertFalse(search.findViewById(R.id.view_search).isShown());
	}

	/** The row of the tips list showing the word, or null. */
	private static View tip(ListView tips, String word) {
		// Idles the main looper so the list lays out its rows; only laid-out rows are compared.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		for (int i = 0; i < tips.getChildCount(); i++) {
			if (((TextView) tips.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(word)) {
				return tips.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void keywordResultsArePagedAndAnEmptyResultSaysSo() {
		int found = holding("周边").size();
		// The word must match more than 10 commodities so a second page exists.
		assertTrue("needs more than a page", found > 10);
		SearchActivity search = openSearch();
		typeAndSearch(search, "周边");
		SearchResultActivity result = start(search, SearchResultActivity.class);
		// The first page holds 10, and the scroll then loads the second one (found 15 gives 15,
		// found 30 gives 20).
		assertEquals(10, items(result));
		scrollToEnd(result, Math.min(20, found));

		// A new word matches nothing: the empty-result image shows and the grid is emptied.
		typeAndSearch(result, unique("没有"));
		assertTrue(AppServer.idleUntil(() -> result.findViewById(R.id.iv_no).isShown()));
		assertEquals(0, items(result));
	}

	@Test
	public void tagResultsShowTheTagAndFollowingNeedsSignIn() {
		String tagId = "12";
		JsonObject tag = store().find("tags", tagId);
		String description = AppServer.read(() -> tag.get("d").getAsString());
		// JsonArray.contains compares by equals, so a tag stored as the string "12" matches the
		// primitive built here.
		int tagged = AppServer.read(() -> (int) store().list("commodities").stream()
				.filter(c -> c.has("tags") && c.getAsJsonArray("tags").contains(new JsonPrimitive(tagId))).count());
		// as tag.TagAdapter starts it from a commodity's tag cloud
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("keyword", tagId).putExtra("type", ApiUrls.tagPath);
		SearchResultActivity result = open(SearchResultActivity.class, intent);
		// The first page holds at most 10 of the tagged commodities.
		assertEquals(Math.min(10, tagged), items(result));
		// A tag page shows its header with the tag's description from the server.
		assertTrue(result.findViewById(R.id.ll_top).isShown());
		TextView shown = result.findViewById(R.id.text_des);
		assertEquals(description, shown.getText().toString());

		ImageView follow = result.findViewById(R.id.iv_guanzhu);
		follow.performClick();
		// Following while signed out asks for sign-in with startActivityForResult.
		Intent signin = shadowOf(result).getNextStartedActivityForResult().intent;
		assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
		JsonObject user = AppServer.signIn(new JsonObject());
		// signed in, the header is asked for again: seen by a description changed meanwhile
		try {
			// Changing the description on the server before the result arrives proves the header
			// is fetched again rather than kept.
			AppServer.read(() -> { tag.addProperty("d", "登录后看到的说明"); return tag; });
			shadowOf(result).receiveResult(signin, 10, null);
			assertTrue(AppServer.idleUntil(() -> shown.getText().toString().equals("登录后看到的说明")));
		} finally {
			// Restored even if the wait fails, so later tests see the seed description.
			AppServer.read(() -> { tag.addProperty("d", description); return tag; });
		}

		follow.performClick();
		// Following stores the tag locally, adds it to the user's hobbies on the server and swaps
		// the icon.
		assertTrue(AppServer.idleUntil(() -> labelled(tagId)));
		assertTrue(AppServer.read(() -> user.getAsJsonArray("hobbies").contains(new JsonPrimitive(tagId))));
		assertEquals(R.drawable.friends, shadowOf(follow.getDrawable()).getCreatedFromResId());

		// A second tap undoes all three.
		follow.performClick();
		assertTrue(AppServer.idleUntil(() -> !labelled(tagId)));
		assertFalse(AppServer.read(() -> user.getAsJsonArray("hobbies").contains(new JsonPrimitive(tagId))));
		assertEquals(R.drawable.guanzhu, shadowOf(follow.getDrawable()).getCreatedFromResId());
	}

	private static boolean labelled(String tagId) {
		// Scans the locally stored labels for the tag's id.
		for (UserTag label : CyroTecDao.getLabels(db())) {
			if (tagId.equals(label.getId())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void topicResultsShowTheCommoditiesOfTheTopic() {
		// A topic page searches by the word without its # marks; the count is of commodities
		// holding the full #topic#.
		int found = holding("#周边#").size();
		// as choiceness.CommentsAdapter starts it from a #topic# in a comment
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("keyword", "周边").putExtra("type", ApiUrls.activityPath);
		SearchResultActivity result = open(SearchResultActivity.class, intent);
		assertEquals(Math.min(10, found), items(result));
		// Topic results show no tag header.
		assertFalse(result.findViewById(R.id.ll_top).isShown());
	}

	@Test
	public void filtersNarrowAndSortTheResults() {
		List<JsonObject> figures = new ArrayList<>();
		for (JsonObject c : holding("周边")) {
			// A commodity without a category counts as having an empty one.
			if ("figures".equals(c.has("category") ? c.get("category").getAsString() : "")) {
				figures.add(c);
			}
		}
		// At least two figures so sorting can change the order, and at most 10 so all fit the
		// first page.
		assertTrue(figures.size() > 1 && figures.size() <= 10);
		SearchActivity search = openSearch();
		typeAndSearch(search, "周边");
		SearchResultActivity result = start(search, SearchResultActivity.class);

		// Group 0 holds the categories.
		pickFilter(result, 0, "手办模型");
		assertTrue(AppServer.idleUntil(() -> items(result) == figures.size()));
		assertEquals("综合  ·  手办模型", ((TextView) result.findViewById(R.id.tv_conditions)).getText().toString());
		// With only the category chosen, the first figure is the first in server order.
		assertEquals(figures.get(0).get("t").getAsString(), title(result, 0));

		// Sorted by price read as a number, so "9" comes before "10"; List.sort is stable, so
		// equal prices keep their order.
		figures.sort(Comparator.comparingDouble(c -> Double.parseDouble(c.get("p").getAsString())));
		String cheapest = figures.get(0).get("t").getAsString();
		// Group 2 holds the sort orders; the category picked before stays chosen.
		pickFilter(result, 2, "价格最低");
		assertTrue(AppServer.idleUntil(() -> title(result, 0).equals(cheapest)));
		assertEquals("价格最低  ·  手办模型", ((TextView) result.findViewById(R.id.tv_conditions)).getText().toString());
	}

	/** Taps the filter entry with the given label in the given group of the header's filter panel. */
	private static void pickFilter(Activity a, int group, String label) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The filter panel lives in the grid's header, so it is looked up through the grid.
		ListView groups = ((com.cyrotec.view.MyFilter) grid(a).findViewById(R.id.myfilter)).getListview();
		// Each row of the group list holds its entries in a horizontal recycler.
		RecyclerView row = groups.getChildAt(group).findViewById(R.id.recycler);
		for (int i = 0; i < row.getChildCount(); i++) {
			TextView entry = row.getChildAt(i).findViewById(R.id.tv_filter);
			if (entry.getText().toString().equals(label)) {
				entry.performClick();
				return;
			}
		}
		// Only laid-out entries are searched, so a label out of view also ends here.
		throw new AssertionError("no filter " + label + " in group " + group);
	}

	@Test
	public void allCommoditiesArePagedOnTheSearchScreenAndOneOpens() {
		int total = store().list("commodities").size();
		SearchActivity search = openSearch();
		// The search screen itself lists all commodities, 10 to a page.
		assertEquals(10, items(search));
		scrollToEnd(search, Math.min(20, total));

		String title = title(search, 0);
		// Position 1 is the first commodity after the header, the same cell whose title was just
		// read.
		grid(search).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.relativelayout).performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(CommoditiesInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the id of the commodity with that title.
		assertEquals(AppServer.read(() -> store().first("commodities", "t", title).get("id").getAsString()), detail.getStringExtra("commoditiesId"));
	}

	@Test
	public void hotSearchServiceIsDeclaredAndRefreshesTheTable() throws Exception {
		// Throws PackageManager.NameNotFoundException when the service isn't in the manifest,
		// failing the test.
		RuntimeEnvironment.getApplication().getPackageManager()
				.getServiceInfo(new ComponentName(RuntimeEnvironment.getApplication(), HotSearchService.class), 0);
		HotSearch stale = new HotSearch();
		stale.setId("0");
		stale.setT("过期热词");
		// A row the server doesn't serve must be gone after the refresh.
		CyroTecDao.insertHotSearches(db(), new ArrayList<>(List.of(stale)));
		// The table is expected to hold at most 50 served hot searches.
		int served = Math.min(50, store().list("hot_searches").size());

		// create() runs onCreate; the service is expected to fetch, store and then stop itself.
		ServiceController<HotSearchService> service = Robolectric.buildService(HotSearchService.class).create();
		assertTrue(AppServer.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf()));
		List<String> titles = new ArrayList<>();
		for (HotSearch h : CyroTecDao.getHotSearches(db())) {
			titles.add(h.getT());
		}
		assertEquals(served, titles.size());
		assertFalse(titles.contains("过期热词"));
		assertTrue(titles.contains("龙猫"));
	}

	/** Runs the step while the server holds a commodity of tag 12 it can't show, newest or oldest: the page with it fails. */
	private static void whileAPageFails(boolean newest, Runnable step) {
		JsonObject bad = new JsonObject();
		// The at value puts the commodity first or last, so the failing page is the first or the
		// last one.
		bad.addProperty("at", newest ? "9999" : "0000");
		JsonArray zans = new JsonArray();
		zans.add(new JsonObject());
		bad.add("zans", zans);
		JsonArray tags = new JsonArray();
		tags.add("12");
		bad.add("tags", tags);
		// The commodity carries tag 12, so tag pages of 12 also hit it.
		whileTheServerHolds(bad, step);
	}

	/** Runs the step while the server also holds a newest commodity without photos. */
	private static void withAPhotolessCommodity(Runnable step) {
		JsonObject bare = new JsonObject();
		bare.addProperty("t", "无图商品");
		bare.addProperty("p", "1");
		// The largest at value puts it first, on the first page and in the first cell.
		bare.addProperty("at", "9999");
		whileTheServerHolds(bare, step);
	}

	private static void whileTheServerHolds(JsonObject commodity, Runnable step) {
		AppServer.read(() -> store().add("commodities", commodity));
		try {
			step.run();
		} finally {
			// Removed even if the step fails, so the store is as before for later tests.
			AppServer.read(() -> store().remove("commodities", commodity));
		}
	}

	/** Runs the step while the server holds no commodities, then puts them back as they were. */
	private static void withoutCommodities(Runnable step) {
		// Kept to be put back after the step.
		List<JsonObject> all = store().list("commodities");
		AppServer.read(() -> all.stream().allMatch(c -> store().remove("commodities", c)));
		try {
			step.run();
		} finally {
			AppServer.read(() -> all.stream().allMatch(c -> {
				String id = c.get("id").getAsString();
				// The stored object's id is set back to the value read before, so ids held
				// elsewhere, such as in the seed's comments or tags, still match.
				store().add("commodities", c).addProperty("id", id);
				return true;
			}));
		}
	}

	private static void offline(Runnable step) {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// No active network makes the app take its offline path.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		try {
			step.run();
		} finally {
			// Restores the previous network even if the step fails.
			shadowOf(connectivity).setActiveNetworkInfo(online);
		}
	}

	private static int total() {
		// The most two pages of 10 can hold.
		return Math.min(20, store().list("commodities").size());
	}

	/** Whether the picture shows a loaded photo, not a drawable of the app's own. */
	private static boolean photoShown(View cell) {
		ImageView image = cell.findViewById(R.id.image);
		// A drawable from the app's resources has a positive resource id; a loaded photo has none.
		return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() <= 0;
	}

	private static int pictureRes(View cell) {
		return shadowOf(((ImageView) cell.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aFailedPullStopsTheSpinnerAndKeepsThePageToLoadNext() {
		SearchActivity search = openSearch();
		// The custom pull layout whose spinner must stop after a failure.
		CyroTecSwipeRefreshLayout pull = search.findViewById(R.id.swipeLayout);
		NoNetView noNet = search.findViewById(R.id.ll_error);
		// The failure's image stays set even if the start's second page request answers later and hides the view.
		whileAPageFails(true, () -> {
			pull.autoRefresh();
			assertTrue(AppServer.idleUntil(() -> noNet.getImage_no_data().getDrawable() != null));
		});
		// The spinner must stop even though the refresh failed.
		assertFalse(pull.isRefreshing());
		// After the failing commodity is gone, scrolling still loads to two pages, so the page
		// counter wasn't moved past the failed page.
		scrollToEnd(search, total());
	}

	@Test
	public void aFailedLoadMoreIsAskedAgainOnTheNextScroll() {
		SearchActivity search = openSearch();
		// The oldest commodity is on the last page, so the second page fails; each wait round
		// flings again until the footer shows the network error.
		whileAPageFails(false, () -> assertTrue(AppServer.idleUntil(() -> grid(search).fling(0, 20000)
				&& RecyclerFooterUtils.getFooterState(grid(search)) == LoadingFooter.State.NetWorkError)));
		// The next scroll asks for the same page again and now succeeds.
		scrollToEnd(search, total());
	}

	@Test
	public void loadMoreReportsOnlyTheNewRowsAsInserted() {
		SearchActivity search = openSearch();
		List<Integer> inserted = new ArrayList<>();
		((HeaderAndFooterRecyclerViewAdapter) grid(search).getAdapter()).getInnerAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int start, int count) {
				// Inserts at 0 belong to a first page or refresh and are ignored.
				if (start > 0) {
					inserted.addAll(List.of(start, count));
				}
			}
		});
		scrollToEnd(search, total());
		// One insertion starting after the first 10 rows with only the new ones, e.g. total 20
		// gives [10, 10].
		assertEquals(List.of(10, total() - 10), inserted);
	}

	@Test
	public void anOfflineStartBindsTheSearchFieldOnRetry() {
		SearchActivity[] search = new SearchActivity[1];
		// The array lets the lambda hand the built screen out.
		offline(() -> search[0] = Robolectric.buildActivity(SearchActivity.class).setup().get());
		((NoNetView) search[0].findViewById(R.id.ll_error)).getImage_no_data().performClick();
		assertTrue(AppServer.idleUntil(() -> grid(search[0]).getAdapter() != null));
		long now = SystemClock.uptimeMillis();
		search[0].findViewById(R.id.edit_search).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		// The field's tap must open the search panel, so its listener was set up by the retried
		// start.
		assertTrue(search[0].findViewById(R.id.view_search).isShown());
	}

	@Test
	public void aRecycledCellOfACommodityWithoutPhotosShowsTheDefaultPicture() {
		SearchActivity search = openSearch();
		// Child 0 is the header, so child 1 is the first commodity cell, which must first show a
		// real photo.
		assertTrue(AppServer.idleUntil(() -> photoShown(grid(search).getChildAt(1))));
		withAPhotolessCommodity(() -> {
			((CyroTecSwipeRefreshLayout) search.findViewById(R.id.swipeLayout)).autoRefresh();
			// The photoless commodity is now first, reusing the cell that showed a photo.
			assertTrue(AppServer.idleUntil(() -> title(search, 0).equals("无图商品")));
			// The recycled cell must drop the old photo for the default picture.
			assertEquals(R.drawable.default_zixun, pictureRes(grid(search).findViewHolderForAdapterPosition(1).itemView));
		});
	}

	/** The older search page, as a page of the main screen. */
	private static View searchPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SearchFragment page = new SearchFragment();
		// commitNow builds the fragment's view before getView is read.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		return page.getView();
	}

	@Test
	public void searchPageCellOfACommodityWithoutPhotosShowsTheDefaultPicture() {
		View page = searchPage();
		GridView cells = page.findViewById(R.id.gridview);
		// The first cell must show a photo before the refresh puts the photoless commodity in it.
		assertTrue(AppServer.idleUntil(() -> cells.getChildCount() > 0 && photoShown(cells.getChildAt(0))));
		withAPhotolessCommodity(() -> {
			((CyroTecSwipeRefreshLayout) page.findViewById(R.id.swipeLayout)).autoRefresh();
			assertTrue(AppServer.idleUntil(() -> ((TextView) cells.getChildAt(0).findViewById(R.id.tv_title)).getText().toString().equals("无图商品")));
			// This page's default picture differs from the search screen's.
			assertEquals(R.drawable.test_default, pictureRes(cells.getChildAt(0)));
		});
	}

	@Test
	public void searchPageFailedRefreshStopsTheSpinnerAndTheNextOneHidesTheError() {
		View page = searchPage();
		assertTrue(AppServer.idleUntil(() -> ((GridView) page.findViewById(R.id.gridview)).getAdapter() != null));
		CyroTecSwipeRefreshLayout pull = page.findViewById(R.id.swipeLayout);
		whileAPageFails(true, () -> {
			pull.autoRefresh();
			// The spinner must stop although the refresh failed.
			assertTrue(AppServer.idleUntil(() -> !pull.isRefreshing()));
		});
		// The failure leaves the error view up.
		assertTrue(page.findViewById(R.id.ll_error).isShown());
		pull.autoRefresh();
		assertTrue(AppServer.idleUntil(() -> !pull.isRefreshing()));
		// A successful refresh hides it again.
		assertFalse(page.findViewById(R.id.ll_error).isShown());
	}

	@Test
	public void searchPagePullUpAfterAnEmptyFirstPageShowsItsItems() {
		View[] page = new View[1];
		withoutCommodities(() -> {
			page[0] = searchPage();
			// With no commodities the first page is empty; waiting for the loading dialog to close
			// ensures it was answered before the commodities return.
			assertTrue(AppServer.idleUntil(() -> !page[0].findViewById(R.id.ll_dialog).isShown()));
		});
		((PullToRefreshScrollView) page[0].findViewById(R.id.lv_search)).setRefreshing();
		GridView cells = page[0].findViewById(R.id.gridview);
		// The page that follows an empty first one must still show its 10 items.
		assertTrue(AppServer.idleUntil(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 10));
	}

	private static List<JsonObject> figures() {
		List<JsonObject> figures = new ArrayList<>();
		for (JsonObject c : holding("周边")) {
			// The same category check as in filtersNarrowAndSortTheResults.
			if ("figures".equals(c.has("category") ? c.get("category").getAsString() : "")) {
				figures.add(c);
			}
		}
		return figures;
	}

	@Test
	public void aKeywordSearchAfterAFilterPageAndRefreshAlike() {
		SearchActivity search = openSearch();
		typeAndSearch(search, "周边");
		SearchResultActivity result = start(search, SearchResultActivity.class);
		pickFilter(result, 0, "手办模型");
		assertTrue(AppServer.idleUntil(() -> items(result) == figures().size()));
		CyroTecSwipeRefreshLayout pull = result.findViewById(R.id.swipeLayout);
		// Searching again after a filter starts a new search whose count is kept.
		typeAndSearch(result, "周边");
		assertTrue(AppServer.idleUntil(() -> !pull.isRefreshing()));
		int searched = items(result);
		pull.autoRefresh();
		assertTrue(AppServer.idleUntil(() -> !pull.isRefreshing()));
		// A refresh must load the same results as the search, not the filtered ones.
		assertEquals(searched, items(result));
	}

	@Test
	public void aFailedPullOnTheResultsStopsTheSpinner() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("keyword", "12").putExtra("type", ApiUrls.tagPath);
		SearchResultActivity result = open(SearchResultActivity.class, intent);
		CyroTecSwipeRefreshLayout pull = result.findViewById(R.id.swipeLayout);
		whileAPageFails(true, () -> {
			pull.autoRefresh();
			assertTrue(AppServer.idleUntil(() -> !pull.isRefreshing()));
		});
	}

	/** A page of a tag that is gone gets no first list; a keyword search then builds it. */
	@Test
	public void aResultListFirstBuiltByAKeywordSearchCanBeFiltered() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("keyword", "999999").putExtra("type", ApiUrls.tagPath);
		// Built without open(), since for a gone tag neither a grid adapter nor the empty image
		// may come.
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		// The condition text being set shows the screen has finished starting.
		assertTrue(AppServer.idleUntil(() -> ((TextView) result.findViewById(R.id.tv_conditions)).getText().length() > 0));
		typeAndSearch(result, "周边");
		assertTrue(AppServer.idleUntil(() -> grid(result).getAdapter() != null));
		pickFilter(result, 0, "手办模型");
		// Filtering must work on a list whose first build came from the keyword search.
		assertTrue(AppServer.idleUntil(() -> items(result) == figures().size()));
	}

	@Test
	public void anOfflineTagPageLoadsOnRetry() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("keyword", "12").putExtra("type", ApiUrls.tagPath);
		SearchResultActivity[] result = new SearchResultActivity[1];
		// Started offline, so nothing is loaded and the error view shows.
		offline(() -> result[0] = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get());
		NoNetView noNet = result[0].findViewById(R.id.ll_error);
		noNet.getImage_no_data().performClick();
		assertTrue(AppServer.idleUntil(() -> grid(result[0]).getAdapter() != null));
		// The retry hides the error, shows the tag header and loads the filter groups.
		assertFalse(noNet.isShown());
		assertTrue(result[0].findViewById(R.id.ll_top).isShown());
		assertTrue(((MyFilter) grid(result[0]).findViewById(R.id.myfilter)).getListview().getCount() > 0);
	}

	@Test
	public void aSuggestionTappedWithoutFilterDataSearches() {
		HotSearch longmao = new HotSearch();
		longmao.setId("0");
		longmao.setT("龙猫");
		// Suggestions come from the local table, so one is stored for the offline start.
		CyroTecDao.insertHotSearches(db(), new ArrayList<>(List.of(longmao)));
		// No type extra, so the screen searches by keyword.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "周边");
		SearchResultActivity[] result = new SearchResultActivity[1];
		// Built offline, so its filter data never loads; the network is back before the tap.
		offline(() -> result[0] = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get());
		EditText edit = result[0].findViewById(R.id.edit_search);
		long now = SystemClock.uptimeMillis();
		edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		edit.setText("龙");
		tip(result[0].findViewById(R.id.list_tishi), "龙猫").performClick();
		assertTrue(AppServer.idleUntil(() -> grid(result[0]).getAdapter() != null));
		// The tapped suggestion is searched, so its word is in the first result.
		assertTrue(title(result[0], 0).contains("龙猫"));
	}
}
