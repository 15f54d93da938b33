package com.cyrotec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyrotec.server.StubServer;
import com.cyrotec.utils.SharedPrefs;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in server once for the test JVM and points the app's base URLs at it (before ApiUrls loads);
 * signs users in; waits for the app's HTTP callbacks on the main looper.
 */
public final class AppServer {
	private static StubServer server;

	private AppServer() {
	}

	public static synchronized StubServer get() {
		if (server == null) {
			server = StubServer.start(0, "stubs/server/data.json");
			System.setProperty("cyrotec.server", server.url());
		}
		return server;
	}

	/**
	 * Signs the user in as the app's sign-in leaves it: prefs userId, nickname and a token the server issued. A user
	 * without an id is first added to the server, with a nickname of its own if it has none. Answers the user.
	 */
	public static JsonObject signIn(JsonObject user) {
		if (!user.has("id")) {
			if (!user.has("nickname")) user.addProperty("nickname", "用户" + System.nanoTime());
			get().store().add("users", user);
		}
		Context app = RuntimeEnvironment.getApplication();
		SharedPrefs.setUserId(user.get("id").getAsString(), app);
		SharedPrefs.setNickname(user.get("nickname").getAsString(), app);
		SharedPrefs.setToken(get().store().issueToken(user), app);
		return user;
	}

	/**
	 * Reads (or changes) the server's live data holding the lock its handlers hold, so that no test sees an object
	 * that a handler on the server's thread is still writing.
	 */
	public static <T> T read(java.util.function.Supplier<T> read) {
		synchronized (get().store()) {
			return read.get();
		}
	}

	/** Runs the main looper until the condition, read under the server's lock, holds, for at most ten seconds. */
	public static boolean idleUntil(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (read(condition::getAsBoolean)) {
				return true;
			}
			Thread.yield();
		}
		return false;
	}
}
