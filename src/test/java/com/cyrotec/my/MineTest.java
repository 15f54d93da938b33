/*
 * Robolectric tests for the signed-in user's own page, both as MyActivity opened from
 * MainActivity's tab and as MyFragment hosted in a bare FragmentActivity. Each test seeds users,
 * folders, likes, notices and messages in AppServer's store through the MineData helpers, signs a
 * user in, then clicks views and checks what they show. Work that finishes later is awaited with
 * AppServer.idleUntil rather than checked at once. Results from MyActivity and SigninActivity are
 * fed back to MainActivity by hand, because Robolectric does not pass activity results between
 * activities by itself.
 */
package com.cyrotec.my;

import static com.cyrotec.my.MineData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.ExitActivity;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.utils.SharedPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mine page (MyActivity) from MainActivity's 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	@BeforeClass
	public static void server() {
		// Gets the AppServer instance once, before any test in the class seeds or reads its store.
		AppServer.get();
	}

	@Test
	public void minePageShowsProfileTabsAndBadges() {
		JsonObject u = newUser(true);
		AppServer.signIn(u);
		// Gives u one folder, "默认", holding two entries; with the fixed "new folder" cell it makes
		// the grid count of 2 checked below.
		folder(u, "默认", "101", "103");
		// Appends u's id to the "zans" array of topic "612", inside AppServer.read like the other
		// store access here; this is the only topic tied to u in this test.
		AppServer.read(() -> store().find("topics", "612").getAsJsonArray("zans").asList().add(new JsonPrimitive(id(u))));
		JsonObject other = newUser(true);
		// One follow notice from other to u; with the message on the next line it makes the badge
		// "2" checked at the end (1 notice + 1 message).
		notice(u, other, "follow", null, null, "2016-06-01T10:00:00.000Z");
		message("901", id(u), "你好");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyActivity my = openMine(main);

		assertEquals(name(u), ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
		// The notice prompt comes from the follow notice above, and the info prompt on the next
		// line from message "901".
		assertEquals(View.VISIBLE, my.findViewById(R.id.iv_my_notice_prompt).getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.iv_my_info_prompt).getVisibility());
		GridView folders = (GridView) fragment(my, UserFolderFragment.class).getView().findViewById(R.id.gr_collection);
		assertEquals(2, folders.getAdapter().getCount());   // the "new folder" cell and 默认
		my.findViewById(R.id.iv_setting).performClick();
		// newUser(true) made u public, so the settings button hands ExitActivity "is_public" as
		// true.
		assertTrue(next(my, ExitActivity.class).getBooleanExtra("is_public", false));
		my.findViewById(R.id.tv_focuson).performClick();
		GridView topics = (GridView) fragment(my, UserFocusonFragment.class).getView().findViewById(R.id.gr_collection);
		assertEquals(1, topics.getAdapter().getCount());

		// Leaving hands the notice + message count back to MainActivity's badge.
		my.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(my.isFinishing());
		// Result code 4 is the code MainActivity is given back on the next line, together with
		// MyActivity's result intent.
		assertEquals(4, shadowOf(my).getResultCode());
		shadowOf(main).receiveResult(new Intent(main, MyActivity.class), 4, shadowOf(my).getResultIntent());
		TextView badge = (TextView) main.findViewById(R.id.tv_my_badge);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void mineFragmentShowsTheProfileWithItsBadges() {
		JsonObject u = newUser(true);
		AppServer.signIn(u);
		message("901", id(u), "你好");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MyFragment mine = new MyFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
		TextView name = (TextView) mine.getView().findViewById(R.id.tv_name);
		// MyFragment fills in the name only after its load returns, so the test waits for the text
		// instead of reading it at once.
		assertTrue(AppServer.idleUntil(() -> name(u).equals(name.getText().toString())));
		assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.iv_my_info_prompt).getVisibility());
		// Picks the UserFolderFragment out of MyFragment's child fragments; get() throws if none
		// was added.
		GridView grid = (GridView) mine.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof UserFolderFragment)
				.findFirst().get().getView().findViewById(R.id.gr_collection);
		FolderTest.newFolder(grid, "旅行收藏");
		// The grid starts with the "new folder" cell only, so a count of 2 shows that "旅行收藏" came
		// back from the server and was added.
		assertTrue(AppServer.idleUntil(() -> grid.getAdapter().getCount() == 2));
	}

	@Test
	public void deletedAccountIsShownAndSignedOut() {
		// A nanoTime suffix gives an id that no user in the store has, so the profile load fails
		// as for a deleted account.
		SharedPrefs.setUserId("deleted" + System.nanoTime(), RuntimeEnvironment.getApplication());
		SharedPrefs.setToken("old-token", RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		// With a user id in the preferences the tab starts MyActivity for a result instead of
		// SigninActivity.
		MyActivity my = open(MyActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
		// Sign-out happens after the failed load, so the test waits for the stored user id to be
		// emptied and then checks that the token was cleared too.
		assertTrue(AppServer.idleUntil(() -> SharedPrefs.getUserId(my).isEmpty()));
		assertEquals("", SharedPrefs.getToken(my));
		assertEquals(View.VISIBLE, my.findViewById(R.id.ll_error).getVisibility());
		ImageView image = (ImageView) my.findViewById(R.id.image_no_data);
		assertEquals(R.drawable.no_delete_user, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void signedOutTabSignsInFirst() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		// No user id is stored here, so the tab first starts SigninActivity for a result.
		Intent signin = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
		AppServer.signIn(newUser(true));
		// The user is signed in before result code 10 is delivered, so MainActivity then goes on
		// to start MyActivity.
		shadowOf(main).receiveResult(signin, 10, null);
		assertEquals(MyActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
