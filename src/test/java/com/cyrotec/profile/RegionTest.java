/*
 * Tests the local city table that the region picker and the address screens read. GetCityActivity
 * or GetCityService fill the table through CyroTecDao from the regions in the server store, and
 * record a date in SharedPrefs when they succeed. Before each test the table is cleared and the
 * date reset, as on a fresh install. The tests cover a first pick that is later reopened from the
 * table, offline and failed downloads, and the background fill started from the profile page.
 */
package com.cyrotec.profile;

import static com.cyrotec.profile.Profiles.openSettings;
import static com.cyrotec.profile.Profiles.pickRegion;
import static com.cyrotec.profile.Profiles.signedInNewUser;
import static com.cyrotec.profile.Profiles.started;
import static com.cyrotec.profile.Profiles.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.GetCityActivity;
import com.cyrotec.db.CyroTecDao;
import com.cyrotec.db.DatabaseHelper;
import com.cyrotec.my.AddressManagerActivity;
import com.cyrotec.my.NewAddressActivity;
import com.cyrotec.my.SettingUserInfoActivity;
import com.cyrotec.service.GetCityService;
import com.cyrotec.utils.SharedPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The region file: downloaded and unzipped into the city table once, then province → city → district and streets. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {
	/**
	 * The Robolectric application, used as the context for the database, the preferences and the
	 * intents.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set again before each test, in noRegions.
	 */
	private DatabaseHelper db;

	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	/** A fresh install: no cities stored, no region file date. */
	@Before
	public void noRegions() {
		db = CyroTecDao.getDatabaseHelper(app);
		// An empty table and an empty date together stand for a region file that was never
		// fetched; the failed-download test expects both to stay that way.
		CyroTecDao.clearCities(db);
		SharedPrefs.setCityTime("", app);
	}

	@Test
	public void regionPickerDownloadsOnceThenDrillsToDistrictAndStreet() {
		signedInNewUser();
		// Opened directly with a type extra of 2 rather than through the address list.
		Intent intent = new Intent(app, NewAddressActivity.class).putExtra("type", 2);
		NewAddressActivity add = Robolectric.buildActivity(NewAddressActivity.class, intent).setup().get();
		add.findViewById(R.id.rl_region).performClick();
		pickRegion(add, "浙江省", "杭州市", "西湖区");
		// After the first pick, the table holds exactly one city per region in the store, and the
		// recorded date is eight characters long.
		assertEquals(store().list("regions").size(), CyroTecDao.countCities(db));
		assertEquals(8, SharedPrefs.getCityTime(app).length());
		assertEquals("浙江省杭州市西湖区", ((TextView) add.findViewById(R.id.tv_region)).getText().toString());

		add.findViewById(R.id.rl_street).performClick();
		Dialog streets = ShadowDialog.getLatestDialog();
		ListView list = streets.findViewById(R.id.lv_street);
		// 西湖区 has two streets; picking item 1 and confirming shows 西溪街道.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		streets.findViewById(R.id.tv_ok).performClick();
		assertEquals("西溪街道", ((TextView) add.findViewById(R.id.tv_street)).getText().toString());

		add.findViewById(R.id.rl_region).performClick();
		// Reopened with only create(), and the two provinces are already listed, so a second pick
		// is served from the filled table.
		GetCityActivity again = Robolectric.buildActivity(GetCityActivity.class, started(add, GetCityActivity.class)).create().get();
		ListView provinces = again.findViewById(R.id.list);
		assertEquals(2, provinces.getAdapter().getCount());
	}

	@Test
	public void offlinePickerDoesNotStayBusy() {
		// The active network is reported as a disconnected Wi-Fi connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		Robolectric.buildActivity(GetCityActivity.class).setup();
		// Offline, the picker must not leave its progress dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedRegionDownloadLeavesTheFullDataToAsk() {
		// The base URL is pointed at a missing path, and the finally block restores it so later
		// tests reach the server again. The lambdas return null only because read expects a value.
		String url = store().baseUrl();
		AppServer.read(() -> { store().setBaseUrl(url + "/gone"); return null; });
		try {
			Robolectric.buildActivity(GetCityActivity.class).setup();
			// The picker's dialog must close after the failed download, and the service must stop
			// itself after its own failed attempt.
			assertTrue(AppServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
			GetCityService service = Robolectric.buildService(GetCityService.class).create().get();
			assertTrue(AppServer.idleUntil(() -> shadowOf(service).isStoppedBySelf()));
		} finally {
			AppServer.read(() -> { store().setBaseUrl(url); return null; });
		}
		// A failed download records no date and stores no cities.
		assertEquals("", SharedPrefs.getCityTime(app));
		assertEquals(0, CyroTecDao.countCities(db));
	}

	@Test
	public void addressEntryFillsAnEmptyRegionTableInTheBackground() {
		SettingUserInfoActivity settings = openSettings(signedInNewUser());
		settings.findViewById(R.id.rl_location).performClick();
		// The location tap starts the region service and then the address list, in that order.
		Intent service = shadowOf(settings).getNextStartedService();
		assertEquals(GetCityService.class.getName(), service.getComponent().getClassName());
		assertEquals(AddressManagerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		GetCityService running = Robolectric.buildService(GetCityService.class, service).create().get();
		assertTrue(AppServer.idleUntil(() -> shadowOf(running).isStoppedBySelf()));
		assertEquals(store().list("regions").size(), CyroTecDao.countCities(db));
		// 310104, the district code the address test stores for 徐汇区, has two children in the
		// filled table.
		assertEquals(2, CyroTecDao.getCitiesByParent(db, "310104").size());
		assertEquals(8, SharedPrefs.getCityTime(app).length());
	}
}
