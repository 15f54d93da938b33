/*
 * Drives the favorites-folder screens of the mine page under Robolectric and checks both the UI
 * and the server's store. Each test makes a fresh user and folders through MineData, signs in,
 * opens MyActivity and works its UserFolderFragment grid, where position 0 is the add cell and the
 * folders follow from position 1. Server replies arrive asynchronously, so each check of a later
 * UI or store state waits with AppServer.idleUntil.
 */
package com.cyrotec.my;

import static com.cyrotec.my.MineData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.bean.Favorites;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Folders on the mine page: create (names checked), open, public switch, rename, remove a commodity, delete. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
	/**
	 * Calls AppServer.get() once before any test, so the server behind MineData.store() exists
	 * before activities make requests.
	 */
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	/**
	 * Taps grid position 0, the add cell, then types the name into the latest dialog and confirms
	 * it. The caller checks the result through toasts, the grid or the store.
	 */
	static void newFolder(GridView grid, String name) {
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).setText(name);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	/**
	 * Counts the favorites in the store owned by u. The count is read inside AppServer.read, which
	 * holds the server's lock.
	 */
	static int folders(JsonObject u) {
		return AppServer.read(() -> (int) store().list("favorites").stream().filter(f -> id(u).equals(f.get("user").getAsString())).count());
	}

	@Test
	public void createFolderChecksTheName() {
		JsonObject u = newUser(true);
		folder(u, "默认");
		folder(u, "玩具");
		AppServer.signIn(u);
		MyActivity my = openMine();
		GridView grid = (GridView) fragment(my, UserFolderFragment.class).getView().findViewById(R.id.gr_collection);
		// This name is refused with the name prompt toast and adds no folder.
		newFolder(grid, "书");
		assertEquals("请输入文件夹名字", ShadowToast.getTextOfLatestToast());
		// Both names already exist, yet they give different toasts: favorites_only for the first,
		// favorites_true for the second. The count of 2 shows neither adds a folder.
		newFolder(grid, "默认");
		assertEquals(my.getString(R.string.favorites_only), ShadowToast.getTextOfLatestToast());
		newFolder(grid, "玩具");
		assertEquals(my.getString(R.string.favorites_true), ShadowToast.getTextOfLatestToast());
		assertEquals(2, folders(u));
		newFolder(grid, "旅行收藏");
		// The grid holds the add cell plus three folders, so it reaches 4 once the server's reply
		// has been applied.
		assertTrue(AppServer.idleUntil(() -> grid.getAdapter().getCount() == 4));
		assertEquals(3, folders(u));
	}

	@Test
	public void folderMadeJustBeforeLeavingTheMinePage() {
		JsonObject u = newUser(true);
		AppServer.signIn(u);
		// Builds MyActivity through a controller rather than MineData.openMine, so the test can
		// destroy it while the create request is still outstanding.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		ActivityController<MyActivity> mine = Robolectric.buildActivity(MyActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
		TextView name = (TextView) mine.get().findViewById(R.id.tv_name);
		assertTrue(AppServer.idleUntil(() -> name.getText().length() > 0));
		GridView grid = (GridView) fragment(mine.get(), UserFolderFragment.class).getView().findViewById(R.id.gr_collection);
		newFolder(grid, "旅行收藏");
		// The screen is torn down right after the create tap. The wait below shows the reply still
		// reaches the grid (add cell plus one folder), and the server keeps exactly one folder.
		mine.pause().stop().destroy();
		assertTrue(AppServer.idleUntil(() -> grid.getAdapter().getCount() == 2));
		assertEquals(1, folders(u));
	}

	@Test
	public void openSwitchRenameRemoveAndDelete() {
		JsonObject u = newUser(true);
		folder(u, "默认");
		JsonObject f = folder(u, "收藏A", "101", "102", "103");
		AppServer.signIn(u);
		MyActivity my = openMine();
		GridView grid = (GridView) fragment(my, UserFolderFragment.class).getView().findViewById(R.id.gr_collection);
		// Position 2 is 收藏A: position 0 is the add cell and 默认 sits at 1.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		Intent intent = next(my, UserFolderInfoActivity.class);
		assertEquals("收藏A", ((Favorites) intent.getSerializableExtra("folder")).getT());
		UserFolderInfoActivity info = open(UserFolderInfoActivity.class, intent);
		GridView items = (GridView) info.findViewById(R.id.gr_folder);
		assertEquals(3, items.getAdapter().getCount());

		// The folder was made with is_open true, so one tap on the switch must turn it false on
		// the server.
		info.findViewById(R.id.view_switch).performClick();
		assertTrue(AppServer.idleUntil(() -> !f.get("is_open").getAsBoolean()));

		// This first tap on tv_setting enters edit mode and shows the per-item delete buttons.
		// Idling the main looper lays them out before they are tapped.
		info.findViewById(R.id.tv_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Two taps before the first reply: each removes its own commodity.
		items.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		items.getChildAt(2).findViewById(R.id.iv_delete).performClick();
		// Removing 101 and 103 leaves only 102, both in the store and in the grid. The grid's
		// single row must show commodity 102's title.
		assertTrue(AppServer.idleUntil(() -> f.get("commodities").toString().equals("[\"102\"]")));
		assertTrue(AppServer.idleUntil(() -> items.getAdapter().getCount() == 1));
		TextView left = (TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.tv_title);
		assertEquals(AppServer.read(() -> store().find("commodities", "102").get("t").getAsString()), left.getText().toString());

		((EditText) info.findViewById(R.id.et_folder_name)).setText("收藏B");
		// In edit mode, a tap on tv_setting saves the typed name. The next tap reopens edit mode
		// for the rename back.
		info.findViewById(R.id.tv_setting).performClick();
		assertTrue(AppServer.idleUntil(() -> f.get("t").getAsString().equals("收藏B")));
		info.findViewById(R.id.tv_setting).performClick();
		((EditText) info.findViewById(R.id.et_folder_name)).setText("收藏A");
		info.findViewById(R.id.tv_setting).performClick();
		assertTrue(AppServer.idleUntil(() -> f.get("t").getAsString().equals("收藏A")));

		// Entering edit mode again shows the folder delete icon. Tapping it deletes the folder on
		// the server and finishes the screen.
		info.findViewById(R.id.tv_setting).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.iv_user_folder_info_delete).getVisibility());
		info.findViewById(R.id.iv_user_folder_info_delete).performClick();
		assertTrue(AppServer.idleUntil(info::isFinishing));
		assertNull(store().find("favorites", id(f)));
	}
}
