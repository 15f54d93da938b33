package com.cyrotec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrotec.server.StubServer;

/**
 * Starts the stand-in server once for the test JVM and points the app's base URLs at it (before ApiUrls loads);
 * waits for the app's HTTP callbacks on the main looper.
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

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean idleUntil(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.yield();
		}
		return false;
	}
}
