/*
 * Checks the launch path: the launcher intent names LoadingActivity, which during setup starts
 * MainActivity, and MainActivity shows its tab bar with the home tab selected. The server is
 * started once for the class before any test.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotec.activity.LoadingActivity;
import com.cyrotec.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	@Test
	public void launcherReachesMainActivityWithItsTabBar() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cyrotec");
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		// LoadingActivity must start MainActivity during setup, without the main looper being run.
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.ll_tabs).isShown());
		assertTrue(main.findViewById(R.id.tab_shouye).isSelected());
	}
}
