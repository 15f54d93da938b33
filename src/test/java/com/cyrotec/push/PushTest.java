/*
 * Sends the broadcast JPush delivers for a tapped notification, and checks which screen the app's
 * receiver opens. When a task of the app is running, the receiver opens the detail screen straight
 * away. Otherwise it starts LoadingActivity, which passes the request to MainActivity, which then
 * opens the detail. The running tasks are faked through the ActivityManager shadow. Each case
 * pairs a JSON extra with the expected screen and the id extra that screen reads.
 */
package com.cyrotec.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyrotec.AppServer;
import com.cyrotec.activity.LoadingActivity;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.home.GongLueDetailActivity;
import com.cyrotec.huodong.HuoDongDetailActivity;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped JPush notification (MyReceiver, declared in the manifest) opens the topic, commodity or activity it names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** The notification's extra → the detail screen and the extra that screen reads. */
	private static final Object[][] CASES = {
			{ "{\"topics\":\"601\"}", GongLueDetailActivity.class, "gongLueId", "601" },
			{ "{\"commodities\":\"101\"}", CommoditiesInfoActivity.class, "commoditiesId", "101" },
			{ "{\"activities\":\"401\"}", HuoDongDetailActivity.class, "huodongId", "401" } };

	/**
	 * Runs once before the tests only for the side effect of getting the shared server; the
	 * returned instance is not kept.
	 */
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app is in a running task (or not): what MyReceiver asks ActivityManager. */
	private static void appRunning(boolean running) {
		// A single task with MainActivity as both base and top counts as running; an empty task
		// list counts as not running.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(app(), MainActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(running ? Collections.singletonList(task) : Collections.emptyList());
	}

	/** JPush's broadcast for a tapped notification, as the SDK sends it to the app; returns the activity it started. */
	private static Intent openNotification(String extra) {
		app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.cyrotec")
				.putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Idling the main looper lets the receiver handle the broadcast before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver starts activities from a non-activity context, so the intent is recorded on
		// the application's shadow.
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * c[1] is the expected screen, c[2] the name of the extra it reads, and c[3] the expected id.
	 */
	private static void assertOpens(Object[] c, Intent started) {
		assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
		assertEquals(c[3], started.getStringExtra((String) c[2]));
	}

	@Test
	public void whileTheAppRunsTheNotificationOpensItsDetail() {
		appRunning(true);
		for (Object[] c : CASES) {
			Intent started = openNotification((String) c[0]);
			assertOpens(c, started);
			// The flags must be exactly NEW_TASK and CLEAR_TOP, with nothing else set.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
		}
	}

	@Test
	public void withTheAppNotRunningTheLauncherPassesItOnAndMainActivityOpensTheDetail() {
		appRunning(false);
		for (Object[] c : CASES) {
			// With no running task, the intent goes to LoadingActivity first.
			Intent launch = openNotification((String) c[0]);
			assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
			Intent main = shadowOf(loading).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
			// The id survives both hops: MainActivity opens the same detail screen with the same
			// extra as the running case.
			assertOpens(c, shadowOf(mainActivity).getNextStartedActivity());
		}
	}
}
