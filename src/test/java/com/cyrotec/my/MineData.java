package com.cyrotec.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.bean.AttentionInfo;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

/** Data the mine tests make on the stand-in server (fresh users each time), and the way into the mine page. */
final class MineData {
	private MineData() {
	}

	static Store store() {
		return AppServer.get().store();
	}

	static JsonObject newUser(boolean isPublic) {
		JsonObject u = new JsonObject();
		u.addProperty("nickname", "用户" + System.nanoTime());
		u.addProperty("sex", "f");
		u.addProperty("icon", "/images/avatars/x.png");
		u.addProperty("is_public", isPublic);
		u.add("hobbies", new JsonArray());
		return store().add("users", u);
	}

	static String id(JsonObject o) {
		return o.get("id").getAsString();
	}

	static String name(JsonObject u) {
		return u.get("nickname").getAsString();
	}

	static JsonObject folder(JsonObject u, String t, String... commodities) {
		JsonObject f = new JsonObject();
		f.addProperty("t", t);
		f.addProperty("user", id(u));
		f.addProperty("is_open", true);
		JsonArray c = new JsonArray();
		for (String s : commodities) c.add(s);
		f.add("commodities", c);
		return store().add("favorites", f);
	}

	static void follow(JsonObject from, JsonObject to) {
		JsonObject f = new JsonObject();
		f.addProperty("from", id(from));
		f.addProperty("to", id(to));
		store().add("follows", f);
	}

	static boolean follows(JsonObject from, JsonObject to) {
		for (JsonObject f : store().list("follows")) {
			if (id(from).equals(f.get("from").getAsString()) && id(to).equals(f.get("to").getAsString())) return true;
		}
		return false;
	}

	/** A notice to {@code to} from {@code from}; key/value name what it is about (or null). */
	static void notice(JsonObject to, JsonObject from, String type, String key, String value, String at) {
		JsonObject n = new JsonObject();
		n.addProperty("user", id(to));
		n.addProperty("partner", id(from));
		n.addProperty("type", type);
		JsonObject data = new JsonObject();
		if (key != null) data.addProperty(key, value);
		n.add("data", data);
		n.addProperty("at", at);
		n.addProperty("read", false);
		store().add("notices", n);
	}

	static JsonObject message(String from, String to, String msg) {
		JsonObject m = new JsonObject();
		m.addProperty("from", from);
		m.addProperty("to", to);
		m.addProperty("msg", msg);
		m.addProperty("read", false);
		return store().add("messages", m);
	}

	static MyActivity openMine() {
		return openMine(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/** MainActivity's 我的 tab, for a signed-in user: the MyActivity it starts, once its profile has loaded. */
	static MyActivity openMine(MainActivity main) {
		main.findViewById(R.id.tab_my).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MyActivity.class.getName(), intent.getComponent().getClassName());
		MyActivity my = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
		TextView name = (TextView) my.findViewById(R.id.tv_name);
		assertTrue(AppServer.idleUntil(() -> name.getText().length() > 0));
		return my;
	}

	/** The next screen the activity started, checked to be of the given class. */
	static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <A extends Activity> A open(Class<A> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** A list screen's ListView with its rows laid out. */
	static ListView list(View root, int id) {
		ListView list = (ListView) root.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	static ListView list(Activity screen, int id) {
		return list(screen.getWindow().getDecorView(), id);
	}

	/** Taps a row that opens a user's page (UserActivity) and returns that page once its profile has loaded. */
	static UserActivity userPage(Activity from, ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, 0);
		UserActivity page = open(UserActivity.class, next(from, UserActivity.class));
		TextView name = (TextView) page.findViewById(R.id.tv_name);
		assertTrue(AppServer.idleUntil(() -> name.getText().length() > 0));
		return page;
	}

	/** Whether the app's local follow table (type 1) of user {@code me} holds {@code he}. */
	static boolean followedLocally(Context c, String me, JsonObject he) {
		for (AttentionInfo a : CyroTecDao.getAttentions(CyroTecDao.getDatabaseHelper(c), me, 1)) {
			if (a.getHeUserId().equals(id(he))) return true;
		}
		return false;
	}
}
