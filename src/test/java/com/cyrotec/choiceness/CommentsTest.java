/*
 * Exercises the comment list in the header of the commodity detail screen, opened through
 * Shop.openDetail, against the AppServer store. Helpers build new row views from the list adapter,
 * find a comment by its shown text, reach a row's nested reply list, and click link spans. The
 * tests cover: mention and topic links; liking a comment; the avatar reset when a row view is
 * reused; and writing a comment, with a topic picked in TopicActivity and a friend in AtActivity,
 * then replying to it. Each child screen is built from its captured intent, and its result is
 * delivered back by hand.
 */
package com.cyrotec.choiceness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.bean.User;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.my.UserActivity;
import com.cyrotec.search.SearchResultActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** Comments on the detail screen: the list, liking a comment, writing a comment or a reply with @friends and #topics#, and their links. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	/**
	 * AppServer.get() runs once before any test of the class.
	 */
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	/**
	 * The comment list is part of the detail's header view, not the activity's own layout, so it
	 * is found through Shop.header.
	 */
	private static ListView comments(CommoditiesInfoActivity detail) {
		return (ListView) Shop.header(detail).findViewById(R.id.lv_commentList);
	}

	/**
	 * Builds a new row with a null convertView on each call, so the text read reflects the
	 * adapter's current data rather than a recycled view.
	 */
	private static TextView text(ListView list, int position, int id) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/** The row of the comment with the given text. */
	private static int position(ListView list, String comment) {
		// Scans rows in order and returns the first whose comment text equals the argument
		// exactly. Callers include the two trailing spaces the rows show, as in "有头像  ".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list, i, R.id.tv_comments).getText().toString().equals(comment)) return i;
		}
		throw new AssertionError("no comment " + comment);
	}

	/** The replies under a comment. */
	private static ListView replies(ListView list, int position) {
		// The reply list sits inside a comment row and has the same id as the outer list, so it
		// must be looked up in the row view.
		return (ListView) list.getAdapter().getView(position, null, list).findViewById(R.id.lv_commentList);
	}

	/** Clicks the link span over the given words of a comment text. */
	private static void tapLink(TextView text, String words) {
		// Takes the first occurrence of the words and the first ClickableSpan covering their first
		// character.
		Spanned spanned = (Spanned) text.getText();
		int at = spanned.toString().indexOf(words);
		spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
	}

	/**
	 * Checks that the captured intent targets the expected screen before building it, so a wrong
	 * target fails on class names. Robolectric does not start the activity itself, so it is built
	 * and set up from the intent.
	 */
	private static <T extends Activity> T follow(Activity from, ShadowActivity.IntentForResult opened, Class<T> screen) {
		assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, opened.intent).setup().get();
	}

	@Test
	public void listLinksAndLikeAComment() {
		String me = AppServer.signIn(new JsonObject()).get("id").getAsString();
		// Commodity 101 is expected to hold a comment mentioning 阿杰爸爸, and a comment with the #周边#
		// topic that has a reply.
		CommoditiesInfoActivity detail = Shop.openDetail("101");
		ListView list = comments(detail);
		assertTrue(AppServer.idleUntil(() -> list.getAdapter() != null));
		int mention = position(list, "@阿杰爸爸 质量很好  ");
		int topic = position(list, "太可爱了 #周边# 想要  ");
		// A reply row reads: replier 回复 replied-to user：text, followed by two spaces.
		assertEquals("小雨妈妈 回复 阿杰爸爸：@阿杰爸爸 去买吧  ", text(replies(list, topic), 0, R.id.tv_content).getText().toString());

		tapLink(text(list, mention, R.id.tv_comments), "@阿杰爸爸");
		assertTrue(AppServer.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null));
		Intent user = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("2", user.getStringExtra("id"));
		tapLink(text(list, topic, R.id.tv_comments), "#周边#");
		Intent search = shadowOf(detail).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("周边", search.getStringExtra("keyword"));

		// Comment 203 is the stored mention comment. Its like count is read before the click, so
		// the row must then show one more.
		int likes = AppServer.read(() -> Shop.store().find("commodity_comments", "203").getAsJsonArray("zans").size());
		list.getAdapter().getView(mention, null, list).findViewById(R.id.ll_zan).performClick();
		assertTrue(AppServer.idleUntil(() -> text(list, mention, R.id.tv_zan_num).getText().toString().equals("" + (likes + 1))));
		assertTrue(Shop.holds("commodity_comments", "203", "zans", me));
	}

	@Test
	public void aReusedRowShowsTheDefaultAvatarForAUserWithoutOne() {
		String me = AppServer.signIn(new JsonObject()).get("id").getAsString();
		// Adds two comments on commodity 110, one by user 1 and one by the newly signed-in user.
		// The second user, signed in with an empty profile, has no avatar.
		JsonObject[] both = {comment("1", "有头像"), comment(me, "没头像")};
		try {
			ListView list = comments(Shop.openDetail("110"));
			assertTrue(AppServer.idleUntil(() -> list.getAdapter() != null));
			View reused = list.getAdapter().getView(position(list, "有头像  "), null, list);
			ImageView avatar = (ImageView) reused.findViewById(R.id.iv_user_head);
			// Waits for user 1's avatar to load, so the view about to be reused holds a
			// non-default picture.
			assertTrue(AppServer.idleUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_photo));
			// Rebinding that view to the other user's comment must reset the avatar to the default
			// rather than keep the earlier picture.
			list.getAdapter().getView(position(list, "没头像  "), reused, list);
			assertEquals(R.drawable.default_photo, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		} finally {
			// Because of &&, the second removal runs only if the first returns true.
			AppServer.read(() -> Shop.store().remove("commodity_comments", both[0]) && Shop.store().remove("commodity_comments", both[1]));
		}
	}

	/**
	 * Builds a comment on commodity 110 with an empty likes array and returns the object the
	 * store's add gives back, which the cleanup passes to remove.
	 */
	private static JsonObject comment(String user, String text) {
		JsonObject c = new JsonObject();
		c.addProperty("commodity", "110");
		c.addProperty("user", user);
		c.addProperty("c", text);
		c.add("zans", new JsonArray());
		return AppServer.read(() -> Shop.store().add("commodity_comments", c));
	}

	@Test
	public void writeACommentWithTopicAndFriendThenReply() {
		JsonObject me = AppServer.signIn(new JsonObject());
		User friend = new User();
		friend.setId("2");
		friend.setNickname("阿杰爸爸");
		CommoditiesInfoActivity detail = Shop.openDetail("107");
		// Saves 阿杰爸爸 in the app's local database as followed by the signed-in user, so AtActivity
		// lists them in its first row.
		CyroTecDao.insertAttentions(CyroTecDao.getDatabaseHelper(detail), Collections.singletonList(friend), me.get("id").getAsString(), 1);

		detail.findViewById(R.id.ll_add_comments).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(detail).getNextStartedActivityForResult();
		AddCommentsActivity add = follow(detail, opened, AddCommentsActivity.class);
		EditText input = (EditText) add.findViewById(R.id.et_comments);
		input.setText("好看 ");
		// Picking the first hot topic inserts it into the input. Its result, like the friend's
		// below, is handed back by hand because Robolectric does not deliver it.
		add.findViewById(R.id.tv_topic).performClick();
		ShadowActivity.IntentForResult topicOpened = shadowOf(add).getNextStartedActivityForResult();
		TopicActivity topics = follow(add, topicOpened, TopicActivity.class);
		ListView hots = (ListView) topics.findViewById(R.id.lv_topic);
		assertTrue(AppServer.idleUntil(() -> hots.getAdapter() != null));
		String hot = text(hots, 0, R.id.tv_item_at).getText().toString();
		hots.performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(topicOpened.intent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
		add.findViewById(R.id.tv_at).performClick();
		ShadowActivity.IntentForResult atOpened = shadowOf(add).getNextStartedActivityForResult();
		AtActivity at = follow(add, atOpened, AtActivity.class);
		ListView friends = (ListView) at.findViewById(R.id.lv_at);
		assertEquals("阿杰爸爸", text(friends, 0, R.id.tv_item_at).getText().toString());
		friends.performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(atOpened.intent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
		// The expected text is the typed words, then the topic inside # marks, then @name and a
		// space. With topic 周边 this is "好看 #周边#@阿杰爸爸 ".
		String written = "好看 #" + hot + "#@阿杰爸爸 ";
		assertEquals(written, input.getText().toString());
		// The top-right title posts the comment. The screen finishes once the post is done, and
		// this user's stored comment must carry the same text.
		add.findViewById(R.id.tv_right_title).performClick();
		assertTrue(AppServer.idleUntil(add::isFinishing));
		assertEquals(written, AppServer.read(() -> Shop.store().first("commodity_comments", "user", me.get("id").getAsString()).get("c").getAsString()));

		// Returning the result makes the detail reload its comments. The new comment is the only
		// one on commodity 107 here, so the wait checks for a count of 1.
		shadowOf(detail).receiveResult(opened.intent, shadowOf(add).getResultCode(), null);
		ListView list = comments(detail);
		assertTrue(AppServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		// Clicking the comment text opens the writer in reply mode. Its hint names the replied-to
		// user.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_comments).performClick();
		opened = shadowOf(detail).getNextStartedActivityForResult();
		add = follow(detail, opened, AddCommentsActivity.class);
		input = (EditText) add.findViewById(R.id.et_comments);
		assertEquals("[回复：" + me.get("nickname").getAsString() + "]", input.getHint().toString());
		input.setText("谢谢");
		add.findViewById(R.id.tv_right_title).performClick();
		assertTrue(AppServer.idleUntil(add::isFinishing));
		shadowOf(detail).receiveResult(opened.intent, shadowOf(add).getResultCode(), null);
		assertTrue(AppServer.idleUntil(() -> replies(list, 0).getAdapter() != null));
		// The user replied to their own comment, so both names are the same nickname: N 回复 N：谢谢,
		// followed by two spaces.
		assertEquals(me.get("nickname").getAsString() + " 回复 " + me.get("nickname").getAsString() + "：谢谢  ",
				text(replies(list, 0), 0, R.id.tv_content).getText().toString());
	}
}
