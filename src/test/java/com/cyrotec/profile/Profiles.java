package com.cyrotec.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.GetCityActivity;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.my.MyActivity;
import com.cyrotec.my.SettingUserInfoActivity;
import com.cyrotec.server.Store;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the profile, region and address tests. */
final class Profiles {
	private Profiles() {
	}

	static Store store() {
		return AppServer.get().store();
	}

	/** A new user of the server, signed in the way the app's sign-in leaves it; storage permission granted. */
	static JsonObject signedInNewUser() {
		JsonObject u = new JsonObject();
		u.addProperty("nickname", "新用户" + System.nanoTime());
		u.addProperty("sex", "f");
		u.addProperty("birthday", "2015-03-20T00:00:00.000Z");
		AppServer.signIn(u);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return u;
	}

	/** SettingUserInfoActivity as the app reaches it: 我的 tab, then the avatar on MyActivity once the profile has loaded. */
	static SettingUserInfoActivity openSettings(JsonObject user) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		MyActivity my = Robolectric.buildActivity(MyActivity.class, started(main, MyActivity.class)).setup().get();
		TextView name = my.findViewById(R.id.tv_name);
		assertTrue(AppServer.idleUntil(() -> name.getText().toString().equals(user.get("nickname").getAsString())));
		my.findViewById(R.id.iv_my_head).performClick();
		Intent intent = shadowOf(my).getNextStartedActivity();
		assertEquals(SettingUserInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingUserInfoActivity.class, intent).setup().get();
	}

	/** The activity the screen started for a result, checked to be of the given class. */
	static Intent started(Activity screen, Class<?> type) {
		Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Runs GetCityActivity from its intent, taps the named rows level by level and hands its result back. */
	static void pickRegion(Activity caller, String... names) {
		Intent intent = started(caller, GetCityActivity.class);
		GetCityActivity city = Robolectric.buildActivity(GetCityActivity.class, intent).setup().get();
		ListView list = city.findViewById(R.id.list);
		assertTrue(AppServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		for (String name : names) {
			row(list, name).performClick();
		}
		answer(caller, intent, city);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void answer(Activity caller, Intent request, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The row view a list's adapter makes for the item showing the given name. */
	static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
