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
