/*
 * Runs as a Robolectric test that resolves the package's launcher intent and builds each activity
 * it leads to, at most five screens. After each screen it lets the main looper run for three
 * seconds. It then prints the visible text and list sizes of the last screen. The base URL is
 * printed first, so the output shows which server the app talked to.
 */
package com.cyrotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start (README): builds the manifest's launcher activity, follows the activities it starts
 * and prints what the screen shown last holds. Point it at a running server with -Dcyrotec.server=URL.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cyrotec");
		System.out.println("Server: " + com.cyrotec.utils.ApiUrls.baseUrl);
		Activity shown = null;
		// The loop ends when a screen starts no activity, or after five screens; a null launcher
		// intent leaves shown null.
		for (int i = 0; intent != null && i < 5; i++) {
			Class<? extends Activity> type = activityClass(intent);
			System.out.println("Screen: " + type.getName());
			shown = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			// getNextStartedActivity pops the first intent the screen started, so only that one is
			// followed.
			intent = shadowOf(shown).getNextStartedActivity();
		}
		print(shown.getWindow().getDecorView(), "  ");
	}

	/** Lets the app's requests to the server answer: runs the main looper for three seconds. */
	private static void settle() {
		// The wait is fixed wall-clock time, not a condition, so answers arriving later are not in
		// the printout.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// An unknown class name becomes an IllegalStateException that fails the test.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view, String indent) {
		// Returning here skips the whole subtree of a hidden view, because children are visited
		// only below.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty text views print; lists print their adapter's count, getItemCount for
		// RecyclerView and getCount for AdapterView. Other views print nothing but are still
		// descended into.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
			System.out.println(indent + "list: " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			System.out.println(indent + "list: " + ((AdapterView<?>) view).getAdapter().getCount() + " items");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children keep the same indent, so the output is flat rather than nested.
				print(group.getChildAt(i), indent);
			}
		}
	}
}
