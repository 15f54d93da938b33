/*
 * Drives the 精选 tab of MainActivity under Robolectric against the AppServer store. feed() opens
 * the tab and captures the feed ListView. Each test then reads rows through the adapter, clicks
 * views, and checks both the shown text and the stored JSON through Shop. The tests cover: the
 * first page size against the stored commodity count; paging and swipe refresh; toggling a like
 * from a row; the result returned by the detail screen; row reuse; and the link spans in an item's
 * text. feed() must run before row() or text(), because both read the list field it sets.
 */
package com.cyrotec.choiceness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.bean.Commodities;
import com.cyrotec.my.UserActivity;
import com.cyrotec.view.CyroTecSwipeRefreshLayout;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The 精选 tab: pages, pull to refresh, paging, likes from the feed, and counts brought back from the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceFeedTest {
	/**
	 * Set by feed(). Later steps read the intents started from it and deliver results back to it.
	 */
	private MainActivity main;
	/**
	 * The inner ListView of the pull-to-refresh view, also set by feed(). row() builds views
	 * through its adapter.
	 */
	private ListView list;

	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	/**
	 * Builds a new MainActivity and clicks the 精选 tab. It then finds the ChoicenessFragment among
	 * the support fragments and waits until the list has an adapter, which marks the first page as
	 * loaded. It returns the fragment's root view, and fails with an AssertionError if no such
	 * fragment is attached.
	 */
	private View feed() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_choiceness).performClick();
		// Idles the main looper so the fragment shown by the tab click is in the fragment manager
		// before the search below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChoicenessFragment) {
				list = ((PullToRefreshListView) f.getView().findViewById(R.id.lv_home)).getRefreshableView();
				assertTrue(AppServer.idleUntil(() -> list.getAdapter() != null));
				return f.getView();
			}
		}
		throw new AssertionError("no 精选 page");
	}

	/**
	 * Passes null as convertView, so the adapter inflates a new view each time. Reading a row
	 * again after a change therefore shows the adapter's current data.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesRefreshAndPaging() {
		View page = feed();
		int total = Shop.store().list("commodities").size();
		// The first page holds at most 10 items. With 7 stored commodities the count is 7; with 25
		// it is 10.
		assertEquals(Math.min(10, total), list.getAdapter().getCount());
		assertEquals("精选", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		((PullToRefreshListView) page.findViewById(R.id.lv_home)).setRefreshing();
		assertTrue(AppServer.idleUntil(() -> list.getAdapter().getCount() == Math.min(20, total)));
		CyroTecSwipeRefreshLayout swipe = (CyroTecSwipeRefreshLayout) page.findViewById(R.id.swipeLayout);
		// A swipe refresh reloads from the start, so the count must fall back to the first-page
		// size and the spinner must have stopped.
		swipe.autoRefresh();
		assertTrue(AppServer.idleUntil(() -> list.getAdapter().getCount() == Math.min(10, total) && !swipe.isRefreshing()));
	}

	@Test
	public void likeFromTheFeedAndCountsFromTheDetail() {
		// Signs in with an empty profile. The returned id is the user looked up in the stored zans
		// array.
		String me = AppServer.signIn(new JsonObject()).get("id").getAsString();
		feed();
		String id = ((Commodities) list.getAdapter().getItem(1)).getId();
		// Reads the stored like count before clicking, so the expectations are likes+1 and then
		// back to likes. With 3 stored likes, the row shows 4 and then 3.
		int likes = AppServer.read(() -> Shop.store().find("commodities", id).getAsJsonArray("zans").size());
		row(1).findViewById(R.id.ll_home_user_praise).performClick();
		assertTrue(AppServer.idleUntil(() -> text(row(1), R.id.tv_home_user_praise_number).equals("" + (likes + 1))));
		assertTrue(Shop.holds("commodities", id, "zans", me));
		row(1).findViewById(R.id.ll_home_user_praise).performClick();
		assertTrue(AppServer.idleUntil(() -> text(row(1), R.id.tv_home_user_praise_number).equals("" + likes)));
		assertFalse(Shop.holds("commodities", id, "zans", me));

		// Clicking the row must start the detail screen for a result with request code 4.
		// Robolectric does not launch it, so the test builds it from the captured intent.
		row(1).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4, opened.requestCode);
		CommoditiesInfoActivity detail = Shop.loaded(Robolectric.buildActivity(CommoditiesInfoActivity.class, opened.intent).setup().get());
		detail.findViewById(R.id.ll_zans).performClick();
		TextView counts = (TextView) Shop.header(detail).findViewById(R.id.tv_zan);
		assertTrue(AppServer.idleUntil(() -> counts.getText().toString().startsWith("总共有 " + (likes + 1) + " 个点赞")));
		assertTrue(Shop.holds("commodities", id, "zans", me));
		// Back must set result code 20. That result intent is handed to MainActivity by hand, and
		// row 1 must then show the like made on the detail screen.
		detail.findViewById(R.id.back).performClick();
		assertEquals(20, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(opened.intent, 20, shadowOf(detail).getResultIntent());
		assertEquals("" + (likes + 1), text(row(1), R.id.tv_home_user_praise_number));
	}

	@Test
	public void countsFromTheDetailAfterARefreshThatFoundNothing() {
		View page = feed();
		// Captured as text and parsed as an int later, so the row must show a plain number.
		String comments = text(row(1), R.id.tv_home_user_comment_number);
		// Empties the store so the swipe refresh gets no commodities. The finally block restores
		// them even if the wait fails, so later tests see the full shop.
		List<JsonObject> all = Shop.takeAll();
		CyroTecSwipeRefreshLayout swipe = (CyroTecSwipeRefreshLayout) page.findViewById(R.id.swipeLayout);
		try {
			swipe.autoRefresh();
			assertTrue(AppServer.idleUntil(() -> !swipe.isRefreshing()));
		} finally {
			Shop.putBack(all);
		}
		// The test expects the empty refresh to keep the earlier rows, so row 1 can still be
		// clicked and updated.
		row(1).performClick();
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		// Builds a result by hand with one more comment than shown; for example "5" becomes 6,
		// which the row must then show.
		shadowOf(main).receiveResult(opened, 20, new Intent().putExtra("comments", Integer.parseInt(comments) + 1));
		assertEquals("" + (Integer.parseInt(comments) + 1), text(row(1), R.id.tv_home_user_comment_number));
	}

	@Test
	public void aReusedRowShowsNoEarlierTextOrPhoto() {
		// Adds the newest commodity, with an empty description and no photos. The test expects it
		// at position 0, so row 1 is an older item with a photo.
		JsonObject bare = Shop.addBare();
		try {
			feed();
			View reused = row(1);
			ImageView photo = (ImageView) reused.findViewById(R.id.iv_home_user_content);
			// Waits until row 1's photo is no longer the default resource, so the view about to be
			// reused holds a real photo and text.
			assertTrue(AppServer.idleUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.default_commodity));
			// Rebinding the same view to position 0, the bare commodity, must return that view and
			// clear the earlier text and photo.
			assertEquals(reused, list.getAdapter().getView(0, reused, list));
			assertEquals("", text(reused, R.id.tv_home_user_content));
			assertEquals(R.drawable.default_commodity, shadowOf(photo.getDrawable()).getCreatedFromResId());
		} finally {
			// Removes the bare commodity so the extra newest item does not shift rows in other
			// tests.
			AppServer.read(() -> Shop.store().remove("commodities", bare));
		}
	}

	@Test
	public void linksInAFeedItemOpenTheUserAndTheTopicSearch() {
		feed();
		// Row 0's text is expected to hold both a mention and a topic. Each span is found at the
		// first character of its words and clicked directly.
		TextView content = (TextView) row(0).findViewById(R.id.tv_home_user_content);
		Spanned text = (Spanned) content.getText();
		int at = text.toString().indexOf("@阿杰爸爸");
		text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
		// Idles until an intent is recorded instead of reading it at once, since the user screen
		// may be started only after the looper runs.
		assertTrue(AppServer.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent user = shadowOf(main).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("2", user.getStringExtra("id"));
		at = text.toString().indexOf("#周边#");
		text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
		// The topic link's keyword is the text between the # marks.
		assertEquals("周边", shadowOf(main).getNextStartedActivity().getStringExtra("keyword"));
	}
}
