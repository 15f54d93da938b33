/*
 * Robolectric tests for people screens: a user's page (UserActivity), the lists of people the user
 * follows (UserFriends), the user's fans (UserFans) and another user's fans (FriendsFansActivity).
 * Relations are seeded with follow() before sign-in, and most tests reach a screen by clicking
 * from the mine page and opening the intent it started. After each follow or unfollow the tests
 * check both the server (follows) and the app's local database (followedLocally). Unfollowing asks
 * for confirmation in a dialog, which confirm() accepts, while following does not.
 */
package com.cyrotec.my;

import static com.cyrotec.my.MineData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.utils.SharedPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A user's page (UserActivity) and follow/unfollow; my follows (UserFriends), my fans (UserFans), another user's fans. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
	@BeforeClass
	public static void server() {
		// Gets the AppServer instance once, before any test seeds users or relations.
		AppServer.get();
	}

	/** Signs in a new user with one fan and opens the fans list from the mine page. */
	static UserFans myFans(JsonObject u, JsonObject fan) {
		// The follow is seeded before u signs in, so the fans list opens with this fan as its only
		// row, row 0.
		follow(fan, u);
		AppServer.signIn(u);
		MyActivity my = openMine();
		my.findViewById(R.id.tv_fans).performClick();
		// next() gives the intent that the mine page started for UserFans, and open() builds the
		// screen from it.
		return open(UserFans.class, next(my, UserFans.class));
	}

	static void confirm() {
		// Accepts whichever dialog was shown last, so it must follow the click that opened the
		// unfollow dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	@Test
	public void followAndUnfollowOnAUsersPage() {
		JsonObject u = newUser(true);
		JsonObject fan = newUser(true);
		UserFans fans = myFans(u, fan);
		UserActivity page = userPage(fans, list(fans, R.id.lv_user_focuson), 0);
		TextView label = (TextView) page.findViewById(R.id.tv_follw);
		// Before u follows the fan the label reads R.string.un_follow; after the follow it reads
		// R.string.follow, and after the confirmed unfollow it reads R.string.un_follow again.
		assertEquals(page.getString(R.string.un_follow), label.getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_user_show).getVisibility());

		// The first click follows at once, with no dialog; the second click below opens one that
		// confirm() accepts.
		page.findViewById(R.id.ll_focuson).performClick();
		assertTrue(AppServer.idleUntil(() -> label.getText().toString().equals(page.getString(R.string.follow))));
		assertTrue(follows(u, fan));
		assertTrue(followedLocally(page, id(u), fan));

		page.findViewById(R.id.ll_focuson).performClick();
		confirm();
		assertTrue(AppServer.idleUntil(() -> label.getText().toString().equals(page.getString(R.string.un_follow))));
		assertFalse(follows(u, fan));
		assertFalse(followedLocally(page, id(u), fan));
	}

	@Test
	public void userPageOpenedOfflineLoadsWhenTheNetworkReturns() {
		JsonObject other = newUser(true);
		AppServer.signIn(newUser(true));
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// The page is set up while the network reads as disconnected, so its first load cannot
		// reach the server.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		ActivityController<UserActivity> page = Robolectric.buildActivity(UserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("id", id(other))).setup();
		// Restores the network info saved above; the pause and resume that follow make the page
		// load again, which the name check then waits for.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		page.pause().resume();
		TextView name = (TextView) page.get().findViewById(R.id.tv_name);
		assertTrue(AppServer.idleUntil(() -> name(other).equals(name.getText().toString())));
	}

	@Test
	public void privateProfileShowsAsPrivate() {
		// newUser(false) makes the fan private, so the page opened from row 0 shows the private
		// marker and hides the details block.
		UserFans fans = myFans(newUser(true), newUser(false));
		UserActivity page = userPage(fans, list(fans, R.id.lv_user_focuson), 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_user_show).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_user_show).getVisibility());
	}

	@Test
	public void myFollowsLabelsAndFriendsUnfollow() {
		JsonObject u = newUser(true);
		// Hobbies "12" and "13" become the two label rows counted below, in that order.
		u.getAsJsonArray("hobbies").add("12");
		u.getAsJsonArray("hobbies").add("13");
		JsonObject friend = newUser(true);
		JsonObject idol = newUser(true);
		follow(u, friend);
		follow(friend, u);
		follow(u, idol);
		AppServer.signIn(u);
		MyActivity my = openMine();
		my.findViewById(R.id.ll_focuson).performClick();
		UserFriends screen = open(UserFriends.class, next(my, UserFriends.class));

		ListView labels = list(fragment(screen, UserFriendsLabelFragment.class).getView(), R.id.lv_user_focuson);
		assertEquals(2, labels.getAdapter().getCount());
		// Row 0 is hobby "12": its removal is confirmed, and row 1 only has its dialog opened and
		// never accepted, so after the reply the count drops from 2 to 1 and "13" is the label
		// left in the local database.
		labels.getChildAt(0).findViewById(R.id.iv_friends).performClick();
		confirm();
		labels.getChildAt(1).findViewById(R.id.iv_friends).performClick();   // another tag's dialog, before the reply
		assertTrue(AppServer.idleUntil(() -> labels.getAdapter().getCount() == 1));
		assertFalse(AppServer.read(() -> u.getAsJsonArray("hobbies").contains(new JsonPrimitive("12"))));
		assertEquals("13", CyroTecDao.getLabels(CyroTecDao.getDatabaseHelper(screen)).get(0).getId());

		ListView friends = list(fragment(screen, UserFriendsFragment.class).getView(), R.id.lv_user_focuson);
		// Two rows: friend, who follows u back and so shows the mutual icon in row 0, and idol in
		// row 1.
		assertEquals(2, friends.getAdapter().getCount());
		ImageView mutual = (ImageView) friends.getChildAt(0).findViewById(R.id.iv_friends);
		assertEquals(R.drawable.huxiangguanzhu, shadowOf(mutual.getDrawable()).getCreatedFromResId());
		// Row 1 (idol) is unfollowed with confirmation; row 0's dialog is left open, so friend
		// must still be followed on the server and in the local database.
		friends.getChildAt(1).findViewById(R.id.iv_friends).performClick();
		confirm();
		friends.getChildAt(0).findViewById(R.id.iv_friends).performClick();   // another row's dialog, before the reply
		assertTrue(AppServer.idleUntil(() -> friends.getAdapter().getCount() == 1));
		assertFalse(follows(u, idol));
		assertTrue(follows(u, friend));
		assertTrue(followedLocally(screen, id(u), friend));
		assertFalse(followedLocally(screen, id(u), idol));
	}

	@Test
	public void myFansFollowBack() {
		JsonObject u = newUser(true);
		JsonObject fan = newUser(true);
		UserFans fans = myFans(u, fan);
		ImageView icon = (ImageView) list(fans, R.id.lv_user_focuson).getChildAt(0).findViewById(R.id.iv_friends);
		// R.drawable.guanzhu marks a fan that u does not follow back; after the click it turns
		// into R.drawable.friends.
		assertEquals(R.drawable.guanzhu, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertTrue(AppServer.idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.friends));
		assertTrue(follows(u, fan));
		assertTrue(followedLocally(fans, id(u), fan));
	}

	@Test
	public void anotherUsersFans() {
		JsonObject u = newUser(true);
		JsonObject fan = newUser(true);
		JsonObject hisFan = newUser(true);
		// fan ends with two fans: hisFan from this line and u from the next; myFans then makes fan
		// follow u, giving u's list its row 0.
		follow(hisFan, fan);
		follow(u, fan);
		UserFans fans = myFans(u, fan);
		UserActivity page = userPage(fans, list(fans, R.id.lv_user_focuson), 0);
		page.findViewById(R.id.tv_fans).performClick();
		Intent intent = next(page, FriendsFansActivity.class);
		assertEquals(id(fan), intent.getStringExtra("id"));
		ActivityController<FriendsFansActivity> controller = Robolectric.buildActivity(FriendsFansActivity.class, intent).setup();
		FriendsFansActivity his = controller.get();
		ListView list = (ListView) his.findViewById(R.id.lv_user_focuson);
		// The adapter is set only once the load returns, so the wait checks for null before
		// counting the 2 fans.
		assertTrue(AppServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		userPage(his, list(his, R.id.lv_user_focuson), 0);

		// Signed out elsewhere: the refresh brings no list, so the no-data image shows and the old rows go.
		store().revokeToken(SharedPrefs.getToken(his));
		// With the token revoked the refresh on resume is refused, so the error view shows and the
		// list ends with no rows.
		controller.pause().resume();
		assertTrue(AppServer.idleUntil(() -> his.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE));
		assertEquals(0, list(his, R.id.lv_user_focuson).getChildCount());
	}
}
