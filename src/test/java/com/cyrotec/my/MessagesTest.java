/*
 * Covers the notice list and private chat reached from the mine page, checking what each screen
 * shows, which screen a tap starts and what the server's store holds afterwards. Tests seed
 * notices and messages through MineData, sign in, build screens with Robolectric and wait for
 * asynchronous replies with AppServer.idleUntil. Network loss is faked by swapping the
 * ConnectivityManager's active NetworkInfo, then restoring the one captured beforehand. Some steps
 * run inside AppServer.read, which holds the server's lock, to hold replies back until a chosen
 * point: before a chat partner loads, or after a screen is destroyed.
 */
package com.cyrotec.my;

import static com.cyrotec.my.MineData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.XuanZeTuPianActivity;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.home.GongLueDetailActivity;
import com.cyrotec.huodong.HuoDongDetailActivity;
import com.cyrotec.view.GeneralReturn;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Notices (UserNoticesList) and chat (UserIMList, UserIM with 魔淘) from the mine page. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Calls AppServer.get() once before any test, so the server behind MineData.store() exists
	 * before screens make requests.
	 */
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	@Test
	public void noticesShowTheirKindReadAllAndOpenTheirTarget() {
		JsonObject u = newUser(true);
		JsonObject v = newUser(true);
		// Notices are stamped one hour apart, from 01:00 for unfollow to 05:00 for follow, so the
		// list order newest first is the reverse of this seeding order.
		notice(u, v, "unfollow", null, null, "2016-06-01T01:00:00.000Z");
		notice(u, v, "activity_comment", "activity", "401", "2016-06-01T02:00:00.000Z");
		notice(u, v, "topic_comment_reply", "topic", "601", "2016-06-01T03:00:00.000Z");
		notice(u, v, "commodity_zan", "commodity", "101", "2016-06-01T04:00:00.000Z");
		notice(u, v, "follow", null, null, "2016-06-01T05:00:00.000Z");
		AppServer.signIn(u);
		MyActivity my = openMine();
		my.findViewById(R.id.iv_my_notice).performClick();
		UserNoticesList screen = open(UserNoticesList.class, next(my, UserNoticesList.class));
		assertTrue(AppServer.idleUntil(() -> ((ListView) screen.findViewById(R.id.lv_userim)).getAdapter() != null));
		// By the time the adapter is set, every notice addressed to u is marked read on the
		// server. Notices of other users may stay unread.
		assertTrue(AppServer.read(() -> store().list("notices").stream()
				.allMatch(n -> !id(u).equals(n.get("user").getAsString()) || n.get("read").getAsBoolean())));
		ListView list = list(screen, R.id.lv_userim);
		// Rows run newest first: follow, commodity_zan, topic_comment_reply, activity_comment,
		// unfollow. Each row names the sender v.
		String[] texts = {"关注了你哦!", "赞了你分享的宝贝哦!", "你的评论有新回复了!", "你关注的活动有新评论了!", "有人离开你了!"};
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_notices)).getText().toString());
			assertEquals(name(v), ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		// Rows 0 to 3 start the user, commodity, topic and activity pages with the id their notice
		// carried. For example, row 1 (commodity_zan) passes 101 under commoditiesId.
		Object[][] targets = {{UserActivity.class, "id", id(v)}, {CommoditiesInfoActivity.class, "commoditiesId", "101"},
				{GongLueDetailActivity.class, "gongLueId", "601"}, {HuoDongDetailActivity.class, "huodongId", "401"}};
		for (int i = 0; i < targets.length; i++) {
			list.performItemClick(list.getChildAt(i), i, 0);
			assertEquals(targets[i][2], next(screen, (Class<?>) targets[i][0]).getStringExtra((String) targets[i][1]));
		}
		// Clearing the queue first means the null check sees only what the unfollow row (row 4)
		// starts, which must be nothing.
		shadowOf(screen).clearNextStartedActivities();
		list.performItemClick(list.getChildAt(4), 4, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * Sets the active network to online, or to a newly made disconnected Wi-Fi NetworkInfo. Pass
	 * the info captured by online() before going offline, so the connection can be restored.
	 */
	static void network(boolean on, NetworkInfo online) {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(on ? online : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Returns the active network as it is now. Call it before network(false, …) to keep the
	 * connected info for later.
	 */
	static NetworkInfo online() {
		return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
	}

	@Test
	public void noticesOpenedOfflineWorkOnRetry() {
		JsonObject u = newUser(true);
		JsonObject v = newUser(true);
		notice(u, v, "follow", null, null, "2016-06-01T05:00:00.000Z");
		AppServer.signIn(u);
		NetworkInfo online = online();
		network(false, online);
		// The screen is created while offline, so it relies on the no-data image being tapped as a
		// retry once the network is back.
		UserNoticesList screen = open(UserNoticesList.class, new Intent(RuntimeEnvironment.getApplication(), UserNoticesList.class));
		network(true, online);
		screen.findViewById(R.id.image_no_data).performClick();
		assertTrue(AppServer.idleUntil(() -> ((ListView) screen.findViewById(R.id.lv_userim)).getAdapter() != null));
		ListView list = list(screen, R.id.lv_userim);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(id(v), next(screen, UserActivity.class).getStringExtra("id"));
		// This waits for marking read, since it may finish after the list is shown.
		assertTrue(AppServer.idleUntil(() -> store().list("notices").stream()
				.allMatch(n -> !id(u).equals(n.get("user").getAsString()) || n.get("read").getAsBoolean())));
	}

	@Test
	public void noticesComingLaterShowAndNamelessPartnersShowNoName() {
		JsonObject u = newUser(true);
		JsonObject v = newUser(true);
		JsonObject nameless = newUser(true);
		nameless.addProperty("nickname", "");
		AppServer.signIn(u);
		ActivityController<UserNoticesList> controller = Robolectric.buildActivity(UserNoticesList.class,
				new Intent(RuntimeEnvironment.getApplication(), UserNoticesList.class)).setup();
		UserNoticesList screen = controller.get();
		// With no notices yet, the screen shows its iv_foider view. Notices added afterwards show
		// once pause and resume reload the list.
		assertTrue(AppServer.idleUntil(() -> screen.findViewById(R.id.iv_foider).getVisibility() == View.VISIBLE));
		notice(u, v, "follow", null, null, "2016-06-01T05:00:00.000Z");
		notice(u, nameless, "follow", null, null, "2016-06-01T04:00:00.000Z");
		controller.pause().resume();
		ListView list = (ListView) screen.findViewById(R.id.lv_userim);
		assertTrue(AppServer.idleUntil(() -> list.getAdapter() != null));
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name(v), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// Row 1 is built by reusing row 0's view, so an empty nickname must clear v's name rather
		// than leave it in place.
		assertEquals("", ((TextView) list.getAdapter().getView(1, row, list).findViewById(R.id.tv_name)).getText().toString());
	}

	/** The chat with 魔淘 as UserIMList opens it. */
	static ActivityController<UserIM> chat(JsonObject u) {
		// Seeds one message from 901 to u, so the chat opens with a single row.
		message("901", id(u), "欢迎光临");
		AppServer.signIn(u);
		return Robolectric.buildActivity(UserIM.class, new Intent(RuntimeEnvironment.getApplication(), UserIM.class)).setup();
	}

	@Test
	public void chatBeforeItsPartnerHasLoadedWaitsForIt() {
		JsonObject u = newUser(true);
		// Holding the server's lock, the server answers only after this block: text and a photo come before the partner.
		UserIM chat = AppServer.read(() -> {
			UserIM screen = chat(u).get();
			((EditText) screen.findViewById(R.id.et_sendmessage)).setText("在吗");
			screen.findViewById(R.id.iv_send).performClick();
			screen.findViewById(R.id.iv_camera).performClick();
			// The picker returns result code 10 with a path to a file that doesn't exist. Neither
			// this photo nor the text adds a row: the count of 1 waited for below is only the
			// welcome message.
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 10, new Intent().putExtra("imagePath", "none.jpg"));
			return screen;
		});
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		// The text sent before the partner loaded stays in the input. Tapping send again once the
		// welcome message shows sends it and brings the count to 2.
		assertEquals("在吗", input.getText().toString());
		ListView talk = (ListView) chat.findViewById(R.id.listview);
		assertTrue(AppServer.idleUntil(() -> talk.getAdapter() != null && talk.getAdapter().getCount() == 1));
		chat.findViewById(R.id.iv_send).performClick();
		assertTrue(AppServer.idleUntil(() -> talk.getAdapter().getCount() == 2));
	}

	@Test
	public void chatPollsOnAfterAnOfflineTickAndStopsWhenClosed() {
		JsonObject u = newUser(true);
		ActivityController<UserIM> controller = chat(u);
		UserIM chat = controller.get();
		ListView talk = (ListView) chat.findViewById(R.id.listview);
		assertTrue(AppServer.idleUntil(() -> talk.getAdapter() != null && talk.getAdapter().getCount() == 1));
		NetworkInfo online = online();
		network(false, online);
		// 15 seconds of main-looper time while offline covers a poll that cannot reach the server.
		// The next 15 seconds online must still poll and fetch the new message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		network(true, online);
		message("901", id(u), "新品到了");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(AppServer.idleUntil(() -> talk.getAdapter().getCount() == 2));

		message("901", id(u), "还有优惠");
		AppServer.read(() -> {   // holding the server's lock: the poll's reply comes after the screen is closed
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			controller.pause().stop().destroy();
			return null;
		});
		// The reply to the poll made before destroy still adds the third message. No pollRunnable
		// stays queued on the handler, so polling ends with the screen.
		assertTrue(AppServer.idleUntil(() -> talk.getAdapter().getCount() == 3));
		assertFalse(chat.handler.hasCallbacks(chat.pollRunnable));
	}

	/**
	 * Collects deep copies of u's sent messages under the server's lock, so the caller reads a
	 * snapshot rather than objects the server may change. Each call builds a new list.
	 */
	static List<JsonObject> sent(JsonObject u) {
		List<JsonObject> out = new ArrayList<>();
		return AppServer.read(() -> {
			for (JsonObject m : store().list("messages")) if (id(u).equals(m.get("from").getAsString())) out.add(m.deepCopy());
			return out;
		});
	}

	@Test
	public void chatListConversationTextPhotoAndNewMessages() throws Exception {
		JsonObject u = newUser(true);
		JsonObject welcome = message("901", id(u), "欢迎光临");
		AppServer.signIn(u);
		MyActivity my = openMine();
		my.findViewById(R.id.iv_my_info).performClick();
		UserIMList chats = open(UserIMList.class, next(my, UserIMList.class));
		// With one message seeded, the title shows the count 1.
		assertEquals("私信(1)", ((GeneralReturn) chats.findViewById(R.id.rg_title)).getTv_title().getText().toString());
		assertTrue(AppServer.idleUntil(() -> ((ListView) chats.findViewById(R.id.lv_userim_list)).getAdapter().getCount() == 1));
		ListView rows = list(chats, R.id.lv_userim_list);
		// Messages from 901 are listed under the name 魔淘, with the text of that message.
		assertEquals("魔淘", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("欢迎光临", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_msg)).getText().toString());

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		UserIM chat = open(UserIM.class, next(chats, UserIM.class));
		ListView talk = (ListView) chat.findViewById(R.id.listview);
		assertTrue(AppServer.idleUntil(() -> talk.getAdapter() != null && talk.getAdapter().getCount() == 1));
		// Opening the conversation marks the welcome message read on the server.
		assertTrue(AppServer.read(() -> welcome.get("read").getAsBoolean()));

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("有新品吗");
		chat.findViewById(R.id.iv_send).performClick();
		assertTrue(AppServer.idleUntil(() -> talk.getAdapter().getCount() == 2));
		// The first message u sent is this text, addressed to 901. The photo below becomes the
		// second.
		assertEquals("有新品吗", sent(u).get(0).get("msg").getAsString());
		assertEquals("901", sent(u).get(0).get("to").getAsString());

		chat.findViewById(R.id.iv_camera).performClick();
		Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(XuanZeTuPianActivity.class.getName(), picker.getComponent().getClassName());
		// Writes a real 40×30 JPEG into the cache so the upload has bytes. The server stores it,
		// and the second sent message's original field names that stored file.
		File photo = new File(chat.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chat).receiveResult(picker, 10, new Intent().putExtra("imagePath", photo.getPath()));
		assertTrue(AppServer.idleUntil(() -> talk.getAdapter().getCount() == 3));
		assertTrue(store().file(sent(u).get(1).get("original").getAsString()).bytes().length > 0);

		message("901", id(u), "有的，明天上新");
		// Advancing the looper 15 seconds lets the poll pick up the reply from 901 as the fourth
		// row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(AppServer.idleUntil(() -> talk.getAdapter().getCount() == 4));
	}
}
