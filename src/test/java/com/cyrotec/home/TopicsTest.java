/*
 * Robolectric tests of the topics feed in MainActivity, reached by tapping tab_gonglue and finding
 * the HomeFragment view, plus direct checks of HomeAdapter and WebViewFragment. AppServer's store
 * supplies the expected order, the like lists (zans) and links, and reads from it go through
 * AppServer.read. The row and text helpers scroll a position into view before reading it, since
 * RecyclerView holds views only for laid-out rows. A like made on the detail screen reaches the
 * feed only through the result the test delivers to MainActivity with receiveResult.
 */
package com.cyrotec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.bean.GongLue;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.LoadingFooter;
import com.cyrotec.utils.RecyclerFooterUtils;
import com.cyrotec.utils.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;

/** The topics feed (攻略, MainActivity's second tab): days, pages, likes and opening a topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	/** The feed as the app shows it: MainActivity's 攻略 tab with its first page loaded. */
	private static RecyclerView feed(MainActivity main) {
		// The tab tap adds the fragment; its view is then found by type among the manager's
		// fragments, and page stays null if no HomeFragment is there.
		main.findViewById(R.id.tab_gonglue).performClick();
		AppServer.idleUntil(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
		View page = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				page = f.getView();
			}
		}
		RecyclerView list = (RecyclerView) page.findViewById(R.id.listView);
		// Loaded means the adapter is set and at least one row is laid out.
		assertTrue(AppServer.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
		return list;
	}

	private static View row(RecyclerView list, int position) {
		// Scrolls first because findViewByPosition gives null for rows that are not laid out.
		list.scrollToPosition(position);
		AppServer.idleUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
		return list.getLayoutManager().findViewByPosition(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The seeded topics, newest first, as the feed lists them. */
	private static List<JsonObject> topics() {
		return AppServer.read(() -> {
			List<JsonObject> all = AppServer.get().store().list("topics");
			// Sorts by the at field as a string, in descending order, the order the feed is
			// expected to show.
			all.sort(Comparator.comparing((JsonObject t) -> t.get("at").getAsString()).reversed());
			return all;
		});
	}

	private static boolean liked(JsonObject topic, JsonObject user) {
		// True when the topic's zans array holds the user's id as a JSON string.
		return AppServer.read(() -> topic.getAsJsonArray("zans").contains(new JsonPrimitive(user.get("id").getAsString())));
	}

	@Test
	public void feedShowsTopicsByDayPageByPage() {
		RecyclerView list = feed(ShouYeTest.main());
		List<JsonObject> topics = topics();
		assertEquals(topics.get(0).get("t").getAsString(), text(row(list, 0), R.id.tv_content));
		// a day header over the first topic of each day only
		assertEquals("2016-05-20 星期五", text(row(list, 0), R.id.tv_date));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_date).getVisibility());
		assertEquals("2016-05-19 星期四", text(row(list, 2), R.id.tv_date));
		ShouYeTest.scrollToEnd(list);
		// Once the second page is in, the list holds every topic plus the footer, and a further
		// scroll leaves the footer at TheEnd.
		assertEquals(topics.size() + 1, list.getAdapter().getItemCount());
		ShouYeTest.scrollToEnd(list);
		assertEquals(LoadingFooter.State.TheEnd, RecyclerFooterUtils.getFooterState(list));
	}

	@Test
	public void likeAndUnlikeFromTheFeedNeedSignIn() {
		MainActivity main = ShouYeTest.main();
		RecyclerView list = feed(main);
		JsonObject topic = topics().get(0);
		int count = AppServer.read(() -> topic.getAsJsonArray("zans").size());
		// Signed out, the like tap starts SigninActivity for a result; delivering code 10 after
		// signing in lets the next tap like the topic.
		row(list, 0).findViewById(R.id.ll_zans).performClick();
		ShadowActivity.IntentForResult signin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SigninActivity.class.getName(), signin.intent.getComponent().getClassName());
		JsonObject user = AppServer.signIn(new JsonObject());
		shadowOf(main).receiveResult(signin.intent, 10, null);
		row(list, 0).findViewById(R.id.ll_zans).performClick();
		// The row's number must rise by one and the store must list the user; a second tap must
		// undo both.
		assertTrue(AppServer.idleUntil(() -> text(row(list, 0), R.id.tv_number).equals("" + (count + 1))));
		assertTrue(liked(topic, user));
		row(list, 0).findViewById(R.id.ll_zans).performClick();
		assertTrue(AppServer.idleUntil(() -> text(row(list, 0), R.id.tv_number).equals("" + count)));
		assertTrue(!liked(topic, user));
	}

	@Test
	public void topicLikedOnItsPageComesBackLikedToTheFeed() {
		JsonObject user = AppServer.signIn(new JsonObject());
		MainActivity main = ShouYeTest.main();
		RecyclerView list = feed(main);
		JsonObject topic = topics().get(1);
		int count = AppServer.read(() -> topic.getAsJsonArray("zans").size());
		// Tapping row 1's picture opens the topic for a result, with its id as gongLueId.
		row(list, 1).findViewById(R.id.iv_image).performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(topic.get("id").getAsString(), open.intent.getStringExtra("gongLueId"));
		GongLueDetailActivity detail = Robolectric.buildActivity(GongLueDetailActivity.class, open.intent).setup().get();
		assertTrue(AppServer.idleUntil(() -> shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null));
		detail.findViewById(R.id.ll_favorites).performClick();
		ImageView icon = (ImageView) detail.findViewById(R.id.iv_favorites);
		// The favourites icon turning to test_collected shows the like took effect, and the store
		// must then list the user.
		assertTrue(AppServer.idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.test_collected));
		assertTrue(liked(topic, user));
		detail.findViewById(R.id.back).performClick();
		// Back sets result code 50; that code and the result intent go to MainActivity, after
		// which row 1 must show one more like.
		assertEquals(50, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(open.intent, 50, shadowOf(detail).getResultIntent());
		assertTrue(AppServer.idleUntil(() -> text(row(list, 1), R.id.tv_number).equals("" + (count + 1))));
	}

	@Test
	public void topicThatIsALinkOpensAsAWebPageWithItsUrlAndTitle() {
		MainActivity main = ShouYeTest.main();
		RecyclerView list = feed(main);
		List<JsonObject> topics = topics();
		int out = 0;
		// Index of the first topic whose is_out is true; such a topic opens as a web page rather
		// than the detail screen.
		while (!topics.get(out).get("is_out").getAsBoolean()) {
			out++;
		}
		row(list, out).findViewById(R.id.iv_image).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("详情", text(page.findViewById(R.id.rg_title), R.id.tv_title));
		// The web screen must load the topic's url field by URL and show the 详情 title.
		assertEquals(topics.get(out).get("url").getAsString(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aTopicWithoutCoverDropsThePictureOfTheRowItReuses() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Two topics parsed from JSON: the first has a cover_original served by AppServer, the
		// second has none.
		List<GongLue> two = new Gson().fromJson("[{\"id\":\"1\",\"cover_original\":\"" + AppServer.get().url()
				+ "/images/topics/601.png\"},{\"id\":\"2\"}]", new TypeToken<List<GongLue>>() {}.getType());
		HomeAdapter adapter = new HomeAdapter(host, two, 720, new Handler());
		HomeAdapter.HomeViewHolder row = adapter.createItemHolder(null, 0);
		// Topic 2 is bound into the holder just used for topic 1; ImageLoader must then hold no
		// loading URI for that image view.
		adapter.bindItem(row, 0);
		adapter.bindItem(row, 1);
		assertNull(ImageLoader.getInstance().getLoadingUriForView(row.iv_image));
	}

	/** WebViewFragment as a bare host shows it (nothing in the app hosts this other-version page yet). */
	private static WebView webPage(String url) {
		// Adds WebViewFragment with a url argument to a bare host; commitNow makes its view
		// available before this returns.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WebViewFragment page = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		page.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		return (WebView) page.getView().findViewById(R.id.webView);
	}

	@Test
	public void webViewFragmentLoadsItsUrl() {
		WebView web = webPage("https://www.example.com/summer");
		assertEquals("https://www.example.com/summer", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void webViewFragmentHandsTheSignInOnlyToTheAppsOwnPages() {
		AppServer.signIn(new JsonObject());
		String token = SharedPrefs.getToken(RuntimeEnvironment.getApplication());
		// For each URL the test fires onPageFinished; the last evaluated script must hold the
		// stored token for a URL under ApiUrls.baseUrl and must not for the outside page.
		for (String url : new String[] {"https://www.example.com/summer", ApiUrls.baseUrl + "/rules"}) {
			WebView web = webPage(url);
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
			assertEquals(url.startsWith(ApiUrls.baseUrl), shadowOf(web).getLastEvaluatedJavascript().contains(token));
		}
	}

	@Test
	public void webViewFragmentShareWithNoPayloadOpensNothing() throws Exception {
		WebView web = webPage("https://www.example.com/summer");
		// Calls send on the object registered as WVJBInterface, by reflection as page script
		// would, with a shareWebView message that has no data.
		Object bridge = shadowOf(web).getJavascriptInterface("WVJBInterface");
		Method send = bridge.getClass().getDeclaredMethod("send", String.class);
		send.setAccessible(true);
		send.invoke(bridge, "{\"handlerName\":\"shareWebView\"}");
		// Handling may be posted to the main thread, so the looper is idled before checking that
		// nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf((Activity) web.getContext()).getNextStartedActivity());
	}
}
