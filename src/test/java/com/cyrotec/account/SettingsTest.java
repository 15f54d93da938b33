/*
 * Each test signs a fresh user in through AppServer, builds the screens with Robolectric and
 * drives them with clicks. It then checks views, started intents or the server's data. Server data
 * is read through AppServer.read or waited for with idleUntil, because requests are answered on
 * the server's own thread and their callbacks run on the main looper.
 */
package com.cyrotec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.BabyinfoActivity;
import com.cyrotec.activity.ExitActivity;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.activity.ShareActivity;
import com.cyrotec.activity.SuggestsActivity;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.service.ListenNetStateService;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.FileUtils;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.view.SettingTime;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Baby-info onboarding, the settings screen (ExitActivity, as my/MyActivity opens it) and log out online and offline. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The user object as the store holds it, so fields the server writes later, such as hobbies or
	 * is_public, appear on it.
	 */
	private JsonObject user;
	/**
	 * Kept here because log out clears the token from the prefs while the server check still needs
	 * it.
	 */
	private String token;

	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	/** Signs a new user of this test in as the app's sign-in does (prefs userId, nickname, token). */
	private void signIn() {
		user = AppServer.signIn(SignupTest.newUser(SignupTest.newMobile(), "abc123"));
		token = SharedPrefs.getToken(app);
	}

	private ExitActivity openSettings() {
		// The intent carries is_public true; the switch test expects a single click to store
		// is_public false.
		return Robolectric.buildActivity(ExitActivity.class, new Intent(app, ExitActivity.class).putExtra("is_public", true)).setup().get();
	}

	private Intent clickRow(ExitActivity exit, int position) {
		((ListView) exit.findViewById(R.id.lv_exit)).performItemClick(null, position, 0);
		return shadowOf(exit).getNextStartedActivity();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void babyInfoSavesSexBirthdayAndHobbies() {
		signIn();
		BabyinfoActivity baby = Robolectric.buildActivity(BabyinfoActivity.class).setup().get();
		GridView grid = (GridView) baby.findViewById(R.id.gv_1);
		// Expected hobbies are the server's tags whose lists array contains user_hobbies, in store
		// order; the grid must show exactly that many cells.
		List<JsonObject> hobbyTags = AppServer.read(() -> SignupTest.store().list("tags").stream()
				.filter(t -> t.has("lists") && t.getAsJsonArray("lists").contains(new JsonPrimitive("user_hobbies"))).toList());
		assertTrue(AppServer.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == hobbyTags.size()));
		baby.findViewById(R.id.iv_baby_nan).performClick();
		baby.findViewById(R.id.ll_time).performClick();
		// The date screen is started for a result, so its answer is handed back by hand with
		// receiveResult.
		Intent toTime = shadowOf(baby).getNextStartedActivityForResult().intent;
		SettingTime time = Robolectric.buildActivity(SettingTime.class, toTime).setup().get();
		((DatePicker) time.findViewById(R.id.dp_setting_time)).updateDate(2016, 4, 1);
		time.findViewById(R.id.tv_right_title).performClick();
		shadowOf(baby).receiveResult(toTime, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
		assertEquals("2016年05月01日", text(baby, R.id.tv_time));
		// Ticking the first cell must save an array holding only the first hobby tag's id.
		grid.getChildAt(0).findViewById(R.id.circleimage).performClick();
		baby.findViewById(R.id.bu_sign_up_ok).performClick();
		// The screen finishes on the click, before the save is answered, so the saved fields are
		// waited for.
		assertTrue(baby.isFinishing());
		assertTrue(AppServer.idleUntil(() -> user.has("hobbies")));
		// A deep copy taken under the lock gives the assertions a stable snapshot.
		JsonObject saved = AppServer.read(user::deepCopy);
		assertEquals("[" + hobbyTags.get(0).get("id") + "]", saved.get("hobbies").toString());
		assertEquals("m", saved.get("sex").getAsString());
		assertEquals("2016-05-01T00:00:00.000Z", saved.get("birthday").getAsString());
	}

	@Test
	public void recycledHobbyCellShowsItsOwnTick() {
		signIn();
		BabyinfoActivity baby = Robolectric.buildActivity(BabyinfoActivity.class).setup().get();
		GridView grid = (GridView) baby.findViewById(R.id.gv_1);
		assertTrue(AppServer.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 1));
		View cell = grid.getChildAt(0);
		// Ticks the first hobby, then calls getView directly with that cell as convertView, as a
		// scrolling grid would; bound to position 1, its tick must be hidden.
		cell.findViewById(R.id.circleimage).performClick();
		// scrolled: the first item's cell is reused for the second
		assertEquals(View.GONE, grid.getAdapter().getView(1, cell, grid).findViewById(R.id.image).getVisibility());
		// Binding the same cell back to position 0 must show the tick again, so selection follows
		// the position, not the view.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, cell, grid).findViewById(R.id.image).getVisibility());
	}

	@Test
	public void settingsRowsOpenAboutFeedbackTermsAndShare() {
		signIn();
		ExitActivity exit = openSettings();
		// Row positions are 0 about, 1 feedback, 2 terms and 3 share, as the clicks below check.
		Intent about = clickRow(exit, 0);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();
		assertEquals(ApiUrls.aboutUsUrl, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("关于", text(page, R.id.tv_title));
		assertEquals(ApiUrls.rulesUrl, clickRow(exit, 2).getStringExtra("url"));
		Intent share = clickRow(exit, 3);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The shared link must end with the user query path followed by this user's id.
		assertTrue(share.getStringExtra("html").endsWith(ApiUrls.userQueryPath + user.get("id").getAsString()));
		assertEquals("来自" + user.get("nickname").getAsString() + "的分享", share.getStringExtra("content"));

		SuggestsActivity suggests = Robolectric.buildActivity(SuggestsActivity.class, clickRow(exit, 1)).setup().get();
		// The nanoTime suffix lets the content lookup below find only this test's feedback.
		String content = "希望多些绘本 " + System.nanoTime();
		((TextView) suggests.findViewById(R.id.et_suggest)).setText(content);
		suggests.findViewById(R.id.bu_submit).performClick();
		assertTrue(SigninTest.toast("感谢您的反馈"));
		JsonObject saved = AppServer.read(() -> SignupTest.store().first("suggests", "content", content).deepCopy());
		// The stored feedback must carry the signed-in user's id.
		assertEquals(user.get("id"), saved.get("user"));
	}

	@Test
	public void publicSwitchAndCacheClearing() throws IOException {
		signIn();
		// 2,500,000 bytes in the cache directory must read 2.50MB, so sizes are counted in units
		// of 1,000,000 bytes with two decimals; an empty cache reads 0MB.
		File cached = new File(new FileUtils().getCachePath(), "page.cache");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2_500_000]);
		}
		ExitActivity exit = openSettings();
		assertEquals("2.50MB", text(exit, R.id.tv_cache));
		exit.findViewById(R.id.view_switch).performClick();
		assertTrue(AppServer.idleUntil(() -> user.has("is_public") && !user.get("is_public").getAsBoolean()));
		exit.findViewById(R.id.rl_cache).performClick();
		// Clearing asks for confirmation first; the ok button of the latest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals("0MB", text(exit, R.id.tv_cache));
		assertFalse(cached.exists());
	}

	@Test
	public void logOutDropsTheToken() {
		signIn();
		ExitActivity exit = openSettings();
		exit.findViewById(R.id.bu_exit).performClick();
		// The prefs are cleared at once, before any request is answered; the token is dropped on
		// the server only after the log-out request, which idleUntil waits for.
		assertEquals("", SharedPrefs.getUserId(app));
		assertEquals("", SharedPrefs.getToken(app));
		assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppServer.idleUntil(() -> SignupTest.store().userByToken(token) == null));
	}

	@Test
	public void offlineLogOutDropsTheTokenWhenTheNetworkReturns() {
		signIn();
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// The live network info is saved so it can be restored later to bring the network back.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With a disconnected network, log out clears the prefs at once, leaves the token valid on
		// the server and starts ListenNetStateService to finish later.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		ExitActivity exit = openSettings();
		exit.findViewById(R.id.bu_exit).performClick();
		assertEquals("", SharedPrefs.getUserId(app));
		Intent start = shadowOf(exit).getNextStartedService();
		assertEquals(ListenNetStateService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records the started service, so the test creates and starts it by hand;
		// the broadcast sent while still offline must leave the token valid.
		ServiceController<ListenNetStateService> service = Robolectric.buildService(ListenNetStateService.class, start).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(SignupTest.store().userByToken(token));

		// Once the network is restored and announced again, the service must drop the token on the
		// server and then stop itself.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppServer.idleUntil(() -> SignupTest.store().userByToken(token) == null));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
