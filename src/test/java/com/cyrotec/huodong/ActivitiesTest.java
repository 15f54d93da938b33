/*
 * Robolectric tests of the ZiXunFragment tab in MainActivity and of HuoDongDetailActivity, checked
 * against the activities and activity_comments rows in AppServer's store. A step before each test
 * clears the saved user id and token, so tests start signed out and sign in through
 * AppServer.signIn or the SigninActivity form when they need a user. Screens are joined by hand:
 * the intent a tap starts is taken from Robolectric's queue, built into the next activity, and
 * that screen's result code is delivered back with receiveResult. The detail helper returns only
 * after the WebView has been given its HTML, so checks on content and taps run on a loaded page.
 */
package com.cyrotec.huodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.activity.ShareActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.choiceness.AddCommentsActivity;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.choiceness.TopicActivity;
import com.cyrotec.home.GongLueDetailActivity;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.server.Store;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.view.CyroTecSwipeRefreshLayout;
import com.cyrotec.view.NoNetView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The 资讯 tab (ZiXunFragment + ZiXunAdapter) and the activity detail screen (HuoDongDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
	/**
	 * Store handle shared by every test, set once in the class setup.
	 */
	private static Store store;

	@BeforeClass
	public static void server() {
		store = AppServer.get().store();
	}

	@Before
	public void signedOut() {
		// Clears the saved user id and token before every test so a sign-in from an earlier test
		// does not carry over.
		SharedPrefs.setUserId("", RuntimeEnvironment.getApplication());
		SharedPrefs.setToken("", RuntimeEnvironment.getApplication());
	}

	/** MainActivity with the 资讯 tab shown and its first page loaded; returns the tab's view. */
	private static View zixunTab(MainActivity main) {
		main.findViewById(R.id.tab_zixun).performClick();
		// The fragment exists only after the tab tap is handled, so it is looked up again on each
		// check.
		assertTrue(AppServer.idleUntil(() -> zixun(main) != null));
		ListView list = list(zixun(main));
		// Loaded means the adapter is set and more than one row is laid out.
		assertTrue(AppServer.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1));
		return zixun(main);
	}

	private static View zixun(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Returns the view of the first ZiXunFragment found, or null while none is attached.
			if (f instanceof ZiXunFragment) return f.getView();
		}
		return null;
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	private static ListView list(View tab) {
		// PullToRefreshListView wraps the actual ListView, which getRefreshableView returns.
		return ((PullToRefreshListView) tab.findViewById(R.id.listView)).getRefreshableView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps a row of the list and returns what it started for a result. */
	private static IntentForResult open(MainActivity main, View tab, int row) {
		// Taps the row's view, then takes the next activity started for a result from
		// Robolectric's queue.
		list(tab).getChildAt(row).performClick();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** The detail screen for the intent the app built, once its content has loaded. */
	private static HuoDongDetailActivity detail(Intent intent) {
		HuoDongDetailActivity detail = Robolectric.buildActivity(HuoDongDetailActivity.class, intent).setup().get();
		WebView web = detail.findViewById(R.id.webView);
		// The screen counts as loaded once HTML has been handed to its WebView.
		assertTrue(AppServer.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
		return detail;
	}

	private static Intent detailIntent(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), HuoDongDetailActivity.class).putExtra("huodongId", id);
	}

	private static ListView comments(Activity detail) {
		return detail.findViewById(R.id.lv_commentList);
	}

	private static int zans(String activityId) {
		// Counts one activity's zans array inside AppServer.read.
		return AppServer.read(() -> store.find("activities", activityId).getAsJsonArray("zans").size());
	}

	@Test
	public void listLoadsPagesRefreshesAndOpensItems() {
		MainActivity main = main();
		View tab = zixunTab(main);
		ListView list = list(tab);
		int total = store.list("activities").size();
		// The first page holds 10 items; pulling up at the end must bring the count to every
		// stored activity, and pulling down must go back to the first 10.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("周末绘本共读会", text(list.getChildAt(0), R.id.tv_title));
		assertEquals("和孩子一起读绘本，现场还有手工课", text(list.getChildAt(0), R.id.tv_content));
		// The time label is relative and ends with 前.
		assertTrue(text(list.getChildAt(0), R.id.tv_time).endsWith("前"));

		((PullToRefreshListView) tab.findViewById(R.id.listView)).setRefreshing();   // pull up at the end
		assertTrue(AppServer.idleUntil(() -> list.getAdapter().getCount() == total));
		((CyroTecSwipeRefreshLayout) tab.findViewById(R.id.swipeLayout)).autoRefresh();   // pull down
		assertTrue(AppServer.idleUntil(() -> list.getAdapter().getCount() == 10));

		IntentForResult detail = open(main, tab, 0);
		// Row 0 is activity 411 and opens the detail screen with request code 5; row 1 is an
		// is_out item and opens WebViewActivity with the same request code, its url, the 详情 title
		// and flag 1.
		assertEquals(5, detail.requestCode);
		assertEquals(HuoDongDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals("411", detail.intent.getStringExtra("huodongId"));
		IntentForResult web = open(main, tab, 1);   // an is_out item is a web page
		assertEquals(5, web.requestCode);
		assertEquals(WebViewActivity.class.getName(), web.intent.getComponent().getClassName());
		assertEquals("http://www.example.com/summer-fair", web.intent.getStringExtra("url"));
		assertEquals("详情", web.intent.getStringExtra("title"));
		assertEquals(1, web.intent.getIntExtra("flag", 0));
	}

	@Test
	public void detailShowsContentAndCommentsAndItsLikeComesBackToTheList() {
		JsonObject user = AppServer.signIn(new JsonObject());
		MainActivity main = main();
		View tab = zixunTab(main);
		IntentForResult opened = open(main, tab, 0);
		HuoDongDetailActivity detail = detail(opened.intent);
		// The HTML handed to the WebView must include the activity's text.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("本周六下午两点，绘本馆见！"));
		assertTrue(AppServer.idleUntil(() -> comments(detail).getAdapter() != null));
		assertEquals(2, comments(detail).getAdapter().getCount());
		// Comment row 1 is built straight from the adapter; its own nested lv_commentList must
		// hold one reply.
		View older = comments(detail).getAdapter().getView(1, null, comments(detail));
		assertEquals("周六一定带孩子去", text(older, R.id.tv_comments).trim());
		assertEquals(1, ((ListView) older.findViewById(R.id.lv_commentList)).getAdapter().getCount());   // its reply

		int before = zans("411");
		// Liking 411 must raise its zans count by one, add the user's id, and switch the icon to
		// test_collected.
		detail.findViewById(R.id.ll_favorites).performClick();
		ImageView icon = detail.findViewById(R.id.iv_favorites);
		assertTrue(AppServer.idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.test_collected));
		assertEquals(before + 1, zans("411"));
		assertTrue(AppServer.read(() -> store.find("activities", "411").getAsJsonArray("zans").contains(user.get("id"))));
		// Back finishes the screen with result code 20; once that code and the result intent reach
		// MainActivity, row 0's like count must read before + 1.
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(20, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(opened.intent, 20, shadowOf(detail).getResultIntent());
		assertTrue(AppServer.idleUntil(() -> text(list(tab).getChildAt(0), R.id.tv_zan_num).equals("" + (before + 1))));
	}

	@Test
	public void commentNeedsSigninAndThenShowsOnTheDetail() {
		HuoDongDetailActivity detail = detail(detailIntent("414"));
		detail.findViewById(R.id.ll_add_comments).performClick();
		IntentForResult signinRequest = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(SigninActivity.class.getName(), signinRequest.intent.getComponent().getClassName());
		// Signs in through the SigninActivity form with a seeded account, then passes the form's
		// own result code back to the detail screen.
		SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, signinRequest.intent).setup().get();
		((EditText) signin.findViewById(R.id.et_account)).setText("13800000001");
		((EditText) signin.findViewById(R.id.et_password)).setText("123456");
		signin.findViewById(R.id.bt_signin).performClick();
		assertTrue(AppServer.idleUntil(signin::isFinishing));
		shadowOf(detail).receiveResult(signinRequest.intent, shadowOf(signin).getResultCode(), null);

		detail.findViewById(R.id.ll_add_comments).performClick();
		IntentForResult write = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(AddCommentsActivity.class.getName(), write.intent.getComponent().getClassName());
		// The writer gets the activity id under the commoditiesId key together with
		// ApiUrls.activitiesUrl as url.
		assertEquals("414", write.intent.getStringExtra("commoditiesId"));
		assertEquals(ApiUrls.activitiesUrl, write.intent.getStringExtra("url"));
		AddCommentsActivity add = Robolectric.buildActivity(AddCommentsActivity.class, write.intent).setup().get();
		// Opens the topic picker from the writer; its hot list must fill with 10 entries.
		add.findViewById(R.id.tv_topic).performClick();   // the #topic# picker lists hot activities
		TopicActivity topics = Robolectric.buildActivity(TopicActivity.class, shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
		ListView hots = topics.findViewById(R.id.lv_topic);
		assertTrue(AppServer.idleUntil(() -> hots.getAdapter() != null && hots.getAdapter().getCount() == 10));
		String words = "纸盒城堡真好玩 " + System.nanoTime();
		((EditText) add.findViewById(R.id.et_comments)).setText(words);
		add.findViewById(R.id.tv_right_title).performClick();
		assertTrue(AppServer.idleUntil(add::isFinishing));
		// The stored comment must carry user id 1, the account signed in through the form.
		assertEquals("1", store.first("activity_comments", "c", words).get("user").getAsString());
		// Once the writer's result code reaches the detail screen, the new text must show in
		// comment row 0.
		shadowOf(detail).receiveResult(write.intent, shadowOf(add).getResultCode(), null);
		assertTrue(AppServer.idleUntil(() -> comments(detail).getAdapter() != null
				&& text(comments(detail).getAdapter().getView(0, null, comments(detail)), R.id.tv_comments).trim().equals(words)));
	}

	@Test
	public void shareAndLinksInsideThePage() {
		JsonObject user = AppServer.signIn(new JsonObject());
		HuoDongDetailActivity detail = detail(detailIntent("411"));
		detail.findViewById(R.id.ll_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share URL is activitiesWebUrl, the id 411, and a user query with the signed-in
		// user's id; title and thumbnail come from activity 411.
		assertEquals(ApiUrls.activitiesWebUrl + "411/?user=" + user.get("id").getAsString(), share.getStringExtra("html"));
		assertEquals("周末绘本共读会", share.getStringExtra("title"));
		assertTrue(share.getStringExtra("thumb_url").endsWith("/images/activities/411_thumb.png"));
		ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		shareScreen.findViewById(R.id.tv_sina).performClick();
		// Tapping tv_sina on the share screen must end with the 分享成功 toast.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		WebView web = detail.findViewById(R.id.webView);
		List<String> links = new ArrayList<>();
		Matcher href = Pattern.compile("<a href='([^']*)'").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		while (href.find()) links.add(href.group(1));
		// Every href of the loaded HTML plus one outside URL; the page itself must hold exactly
		// three links.
		links.add("http://www.example.com/elsewhere");
		String[][] expected = {
				{CommoditiesInfoActivity.class.getName(), "commoditiesId", "101"},
				{GongLueDetailActivity.class.getName(), "gongLueId", "601"},
				{HuoDongDetailActivity.class.getName(), "huodongId", "414"},
				{WebViewActivity.class.getName(), "url", "http://www.example.com/elsewhere"}};
		assertEquals(expected.length, links.size());
		for (int i = 0; i < expected.length; i++) {
			// shouldOverrideUrlLoading must return true for each link, so the WebView does not
			// load it itself; each starts the expected screen with the id, or for the outside link
			// the URL itself, as its extra.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(i)));
			Intent started = shadowOf(detail).getNextStartedActivity();
			assertEquals(expected[i][0], started.getComponent().getClassName());
			assertEquals(expected[i][2], started.getStringExtra(expected[i][1]));
		}
	}

	@Test
	public void aDeletedActivityShowsItsPictureAndSharesNothing() {
		// Built without the detail helper, since an unknown id never gets HTML.
		HuoDongDetailActivity detail = Robolectric.buildActivity(HuoDongDetailActivity.class, detailIntent("no-such-id")).setup().get();
		NoNetView error = detail.findViewById(R.id.ll_error);
		// Waits for the error view to be visible with the no_delete_zixun picture.
		assertTrue(AppServer.idleUntil(() -> error.getVisibility() == View.VISIBLE
				&& shadowOf(error.getImage_no_data().getDrawable()).getCreatedFromResId() == R.drawable.no_delete_zixun));
		detail.findViewById(R.id.ll_share).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aLikeWithARevokedTokenAsksToSignInAgain() {
		AppServer.signIn(new JsonObject());
		HuoDongDetailActivity detail = detail(detailIntent("415"));
		// Revoking the token on the server while the app still holds it must make the like tap
		// clear the saved user id and start SigninActivity with request code 1.
		store.revokeToken(SharedPrefs.getToken(detail));
		detail.findViewById(R.id.ll_favorites).performClick();
		assertTrue(AppServer.idleUntil(() -> SharedPrefs.getUserId(detail).isEmpty()));
		IntentForResult signin = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(SigninActivity.class.getName(), signin.intent.getComponent().getClassName());
		assertEquals(1, signin.requestCode);
	}
}
