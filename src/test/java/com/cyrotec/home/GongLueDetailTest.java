/*
 * Robolectric tests that start GongLueDetailActivity, or GongLueDetailFragment in a bare host,
 * against AppServer, whose store supplies the topic rows that assertions compare with. The open
 * helper builds the activity with a gongLueId extra and returns it once a comment panel or the
 * error panel is shown, so each test starts from a settled screen. Tests then read views, tap
 * them, and take the intents Robolectric records as started, in order, with
 * getNextStartedActivity. Sign-in and posting a comment go through SigninActivity and
 * AddCommentsActivity, and their result codes are handed back by hand with receiveResult.
 */
package com.cyrotec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.ShareActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.choiceness.AddCommentsActivity;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.huodong.HuoDongDetailActivity;
import com.cyrotec.utils.ApiUrls;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A topic's page (GongLueDetailActivity), opened with the extra the feed, banners and links give it. */
@RunWith(RobolectricTestRunner.class)
public class GongLueDetailTest {
	/**
	 * Touches AppServer once before any test in the class runs, ahead of the first screen that
	 * asks it for data.
	 */
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	private static GongLueDetailActivity open(String id) {
		Intent intent = new Intent().putExtra("gongLueId", id);
		GongLueDetailActivity detail = Robolectric.buildActivity(GongLueDetailActivity.class, intent).setup().get();
		// Any one of the three panels counts as loaded, so the same helper serves a topic with
		// comments, one without, and an unknown id that ends on the error panel.
		assertTrue(AppServer.idleUntil(() -> detail.findViewById(R.id.ll_pinglun).isShown()
				|| detail.findViewById(R.id.ll_pinglun_no).isShown() || detail.findViewById(R.id.ll_error).isShown()));
		return detail;
	}

	private static String firstComment(GongLueDetailActivity detail) {
		// Row 0 is built straight from the adapter with no recycled view, so this works even when
		// the list has laid out no children; the text is trimmed before it is compared.
		ListView comments = (ListView) detail.findViewById(R.id.lv_commentList);
		return ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_comments)).getText().toString().trim();
	}

	@Test
	public void showsContentCommoditiesAndComments() {
		// deepCopy inside AppServer.read gives a snapshot of the stored topic, taken before the
		// screen loads it.
		JsonObject topic = AppServer.read(() -> AppServer.get().store().find("topics", "601").deepCopy());
		GongLueDetailActivity detail = open("601");
		assertEquals("详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		// The page is handed to the WebView as HTML data with a base URL rather than by URL, so
		// the check reads that HTML and expects the topic's c field in it.
		String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(topic.get("c").getAsString()));
		// One grid cell per entry of the topic's commodities array.
		assertEquals(topic.getAsJsonArray("commodities").size(), ((GridView) detail.findViewById(R.id.gridview)).getAdapter().getCount());
		// Topic 601 is expected to have two comments, with 收藏了 in the first row.
		assertEquals(2, ((ListView) detail.findViewById(R.id.lv_commentList)).getAdapter().getCount());
		assertEquals("收藏了", firstComment(detail));
	}

	@Test
	public void unknownTopicShowsItIsGoneAndSharesNothing() {
		GongLueDetailActivity detail = open("no-such-topic");
		// getCreatedFromResId names the drawable resource the ImageView was given, here
		// no_delete_gonglue for a topic the server does not have.
		assertEquals(R.drawable.no_delete_gonglue, shadowOf(((ImageView) detail.findViewById(R.id.image_no_data)).getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.ll_share).performClick();
		// With no topic loaded, tapping share must start nothing.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** The fragment twin in a bare host (nothing in the app hosts it yet), with the argument it reads. */
	private static FragmentActivity openFragment(String id) {
		// The fragment reads its topic from an id argument, not from the activity's gongLueId
		// extra.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GongLueDetailFragment page = new GongLueDetailFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		page.setArguments(args);
		// commitNow attaches the fragment synchronously, so its views can be found through the
		// host as soon as this returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		return host;
	}

	@Test
	public void fragmentOfAnUnknownTopicSharesNothing() {
		FragmentActivity host = openFragment("no-such-topic");
		assertTrue(AppServer.idleUntil(() -> host.findViewById(R.id.ll_error).isShown()));
		host.findViewById(R.id.ll_share).performClick();
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void fragmentOpensALinkedTopicOnItsScreen() {
		FragmentActivity host = openFragment("601");
		WebView web = (WebView) host.findViewById(R.id.webView);
		// Calls the fragment's WebViewClient directly, as a tapped link would; the last path
		// segment, 602, must arrive as gongLueId on a new GongLueDetailActivity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.webshop.example/topics/602");
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(GongLueDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("602", next.getStringExtra("gongLueId"));
	}

	@Test
	public void commentNeedsSignInThenShowsFirst() {
		GongLueDetailActivity detail = open("602");
		// The first tap on the add-comment bar must start SigninActivity for a result.
		detail.findViewById(R.id.ll_add_comments).performClick();
		ShadowActivity.IntentForResult signin = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(SigninActivity.class.getName(), signin.intent.getComponent().getClassName());
		// Signs in on the server side, then delivers result code 10 as the reply to that request;
		// after it the same tap must open AddCommentsActivity.
		AppServer.signIn(new JsonObject());
		shadowOf(detail).receiveResult(signin.intent, 10, null);
		detail.findViewById(R.id.ll_add_comments).performClick();
		ShadowActivity.IntentForResult add = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(AddCommentsActivity.class.getName(), add.intent.getComponent().getClassName());
		AddCommentsActivity writer = Robolectric.buildActivity(AddCommentsActivity.class, add.intent).setup().get();
		// System.nanoTime keeps the text distinct from comments posted in earlier runs, so
		// store.first finds this one.
		String text = "搭了一座城堡 " + System.nanoTime();
		((EditText) writer.findViewById(R.id.et_comments)).setText(text);
		writer.findViewById(R.id.tv_right_title).performClick();
		assertTrue(AppServer.idleUntil(writer::isFinishing));
		assertEquals(2, shadowOf(writer).getResultCode());
		// Posting must finish the writer with result code 2; once that code reaches the detail
		// screen, the new text must be the first comment shown and a topic_comments row must hold
		// it.
		shadowOf(detail).receiveResult(add.intent, 2, null);
		assertTrue(AppServer.idleUntil(() -> detail.findViewById(R.id.ll_pinglun).isShown() && firstComment(detail).equals(text)));
		assertEquals(text, AppServer.read(() -> AppServer.get().store().first("topic_comments", "c", text).get("c").getAsString()));
	}

	@Test
	public void sharesAndFollowsLinksInThePage() {
		// Signs in first because the share URL ends with userQueryPath followed by this user's id.
		String user = AppServer.signIn(new JsonObject()).get("id").getAsString();
		GongLueDetailActivity detail = open("601");
		detail.findViewById(R.id.ll_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(ApiUrls.topicsWebUrl + "601" + ApiUrls.userQueryPath + user, share.getStringExtra("html"));
		assertEquals(AppServer.read(() -> AppServer.get().store().find("topics", "601").get("t").getAsString()), share.getStringExtra("title"));
		WebView web = (WebView) detail.findViewById(R.id.webView);
		// Collects single-quoted hrefs from the loaded HTML in order; topic 601 must hold at least
		// three, leading in turn to a commodity, a topic and an activity screen.
		Matcher links = Pattern.compile("<a href='([^']*)'").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		Class<?>[] screens = {CommoditiesInfoActivity.class, GongLueDetailActivity.class, HuoDongDetailActivity.class};
		String[] extras = {"commoditiesId", "gongLueId", "huodongId"};
		for (int i = 0; i < screens.length; i++) {
			assertTrue(links.find());
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.group(1));
			Intent next = shadowOf(detail).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The extra holds the text after the link's last slash; for example a link ending in
			// topics/602 gives gongLueId 602.
			assertEquals(links.group(1).substring(links.group(1).lastIndexOf('/') + 1), next.getStringExtra(extras[i]));
		}
	}
}
