/*
 * Drives the delivery-address screens end to end under Robolectric against the in-process
 * AppServer. Each test signs in a fresh user, reaches AddressManagerActivity through the profile
 * page, and checks both the rows the list renders and the address records held in the server
 * store. Robolectric only records the intent of a started screen, so the helpers build each screen
 * by hand from the intent its caller recorded. Server replies arrive asynchronously, so checks
 * poll with AppServer.idleUntil, and store reads are wrapped in AppServer.read. Records added
 * straight into the store appear only after the manager is paused and resumed, which makes it load
 * the list again.
 */
package com.cyrotec.profile;

import static com.cyrotec.profile.Profiles.openSettings;
import static com.cyrotec.profile.Profiles.pickRegion;
import static com.cyrotec.profile.Profiles.signedInNewUser;
import static com.cyrotec.profile.Profiles.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.GetCityActivity;
import com.cyrotec.my.AddressManagerActivity;
import com.cyrotec.my.NewAddressActivity;
import com.cyrotec.my.SettingUserInfoActivity;
import com.cyrotec.service.GetCityService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses: list, add (required fields), set default, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	/**
	 * Runs once before the tests only for the side effect of getting the shared server; the
	 * returned instance is not kept.
	 */
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	/** The address list as the profile page opens it (running the region service it starts when the table is empty). */
	static ActivityController<AddressManagerActivity> openAddresses(JsonObject user) {
		SettingUserInfoActivity settings = openSettings(user);
		// The tap on the location row may record a GetCityService start as well as the
		// AddressManagerActivity start, so the service is read first and the activity after it.
		settings.findViewById(R.id.rl_location).performClick();
		Intent service = shadowOf(settings).getNextStartedService();
		// A null service means the app started no region download, and the step is skipped.
		if (service != null) {
			GetCityService running = Robolectric.buildService(GetCityService.class, service).create().get();
			// Waits until the service stops itself, so the address screens later read a filled
			// region table; if the wait gives up, the test fails here instead of racing on.
			assertTrue(AppServer.idleUntil(() -> shadowOf(running).isStoppedBySelf()));
		}
		// setup() takes the manager through create, start and resume, so its first load of the
		// list is already requested when this returns.
		return Robolectric.buildActivity(AddressManagerActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
	}

	/**
	 * Returns the list only once its adapter exists and holds exactly count rows. The rows come
	 * from an asynchronous reply, so a list still showing an older count keeps the wait going
	 * until idleUntil gives up.
	 */
	static ListView rows(AddressManagerActivity manager, int count) {
		ListView list = manager.findViewById(R.id.lv_manager);
		assertTrue(AppServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
		return list;
	}

	/**
	 * Passes a null convertView, so the adapter inflates a fresh row from its current data rather
	 * than reusing a view already on screen.
	 */
	static String name(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	/**
	 * The same helper serves the add button and a row's edit control; either click records a
	 * NewAddressActivity intent on the manager's shadow, and the screen is built and set up from
	 * it.
	 */
	static NewAddressActivity open(AddressManagerActivity manager, View button) {
		button.performClick();
		return Robolectric.buildActivity(NewAddressActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
	}

	/**
	 * setText fires the field's text watchers just as typing would.
	 */
	static void type(NewAddressActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static List<JsonObject> addresses(JsonObject user) {
		// Keeps only the records whose user id string equals the signed-in user's id.
		return AppServer.read(() -> store().list("addresses").stream().filter(a -> a.get("user").getAsString().equals(user.get("id").getAsString())).toList());
	}

	static boolean toast(String text) {
		// Looks only at the latest toast, and returns false rather than throwing, so callers wrap
		// it in assertTrue.
		return AppServer.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addsWithRequiredFieldsListsAndSetsTheDefault() {
		JsonObject user = signedInNewUser();
		ActivityController<AddressManagerActivity> controller = openAddresses(user);
		AddressManagerActivity manager = controller.get();
		// A new user has no addresses, so the empty-list image must become visible once the load
		// completes.
		assertTrue(AppServer.idleUntil(() -> manager.findViewById(R.id.iv_address_no).getVisibility() == View.VISIBLE));

		NewAddressActivity add = open(manager, manager.findViewById(R.id.bu_manager));
		type(add, R.id.et_name, "收件人甲");
		type(add, R.id.et_phone, "13900000001");
		type(add, R.id.et_address, "衡山路1号");
		type(add, R.id.et_zip, "200031");
		// Name, phone, street address and zip are filled, but with no region picked yet the OK
		// button must stay unclickable; picking the region on the next lines is what enables it.
		assertFalse(add.findViewById(R.id.bu_ok).isClickable());
		add.findViewById(R.id.rl_region).performClick();
		pickRegion(add, "上海市", "上海市", "徐汇区");
		assertTrue(add.findViewById(R.id.bu_ok).isClickable());
		add.findViewById(R.id.bu_ok).performClick();
		assertTrue(toast("新地址已添加"));
		assertTrue(add.isFinishing());
		// The first address a user adds becomes the default without being asked; the picked
		// district is stored as its code, here 310104 for 徐汇区.
		JsonObject first = addresses(user).get(0);
		assertEquals("310104", AppServer.read(() -> first.get("district").getAsString()));
		assertTrue(AppServer.read(() -> first.get("is_default").getAsBoolean()));

		// The copy is made inside AppServer.read, and its id is dropped so the store gives it one
		// of its own. It gets another recipient and is_default false.
		JsonObject second = AppServer.read(first::deepCopy);
		second.remove("id");
		second.addProperty("to", "收件人乙");
		second.addProperty("is_default", false);
		store().add("addresses", second);
		// Pausing and resuming makes the manager load the list again, which is how the record
		// added behind its back appears.
		controller.pause().resume();
		ListView list = rows(manager, 2);
		// The default address is listed first, so row 0 is 甲 while 甲 is the default.
		assertEquals("收件人甲", name(list, 0));
		// Tapping the default control of row 1 moves 乙 to the top once the server answers. The
		// final check reads first and second again, so it expects both objects to reflect the swap
		// of default.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_default).performClick();
		assertTrue(AppServer.idleUntil(() -> "收件人乙".equals(name(list, 0))));
		assertTrue(AppServer.read(() -> second.get("is_default").getAsBoolean() && !first.get("is_default").getAsBoolean()));
	}

	@Test
	public void aRefusedDefaultKeepsTheListAndLaterTapsWork() {
		JsonObject user = signedInNewUser();
		// Three records that differ only in recipient, none of them default.
		for (String to : new String[] {"收件人甲", "收件人乙", "收件人丙"}) {
			JsonObject a = JsonParser.parseString("{phone: '13900000003', province: '330000', city: '330100', district: '330106',"
					+ " street: '330106001', zip: '310007', addr: '曙光路88号', is_default: false}").getAsJsonObject();
			a.addProperty("to", to);
			a.addProperty("user", user.get("id").getAsString());
			store().add("addresses", a);
		}
		AddressManagerActivity manager = openAddresses(user).get();
		ListView list = rows(manager, 3);
		// The middle record is deleted from the store after the list has loaded, so row 1 still
		// shows a record the server no longer has.
		store().remove("addresses", addresses(user).get(1));   // removed on another phone
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_default).performClick();
		// Making the vanished record the default fails with a toast, and the list keeps all three
		// rows.
		assertTrue(toast("操作失败"));
		assertEquals(3, list.getAdapter().getCount());
		// A later tap on row 2 must still work, so the failure cannot leave the screen stuck.
		list.getAdapter().getView(2, null, list).findViewById(R.id.ll_default).performClick();
		assertTrue(AppServer.idleUntil(() -> "收件人丙".equals(name(list, 0))));
	}

	@Test
	public void aRegionWithoutDistrictsOffersNoStreetsOfTheLastOne() {
		JsonObject user = signedInNewUser();
		AddressManagerActivity manager = openAddresses(user).get();
		NewAddressActivity add = open(manager, manager.findViewById(R.id.bu_manager));
		add.findViewById(R.id.rl_region).performClick();
		pickRegion(add, "上海市", "上海市", "徐汇区");
		add.findViewById(R.id.rl_street).performClick();
		// After 徐汇区 is picked, the street dialog lists its two streets.
		assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_street)).getAdapter().getCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		add.findViewById(R.id.rl_region).performClick();
		// Instead of running GetCityActivity, the picker's result is handed back directly with
		// result code 10. It carries only a city name with province and city codes and no
		// district, as a pick that stops at the city level would.
		shadowOf(add).receiveResult(Profiles.started(add, GetCityActivity.class), 10, new Intent().putExtra("cityName", "浙江省宁波市")
				.putExtra("provinceCode", "330000").putExtra("cityCode", "330200"));
		add.findViewById(R.id.rl_street).performClick();
		// With no district picked, opening streets shows a no-street toast and does not offer the
		// streets of the district picked before.
		assertTrue(toast("暂无街道信息"));
	}

	@Test
	public void editsThenDeletesAnAddress() {
		JsonObject user = signedInNewUser();
		// A complete stored record, street code included, already marked as the default.
		JsonObject address = JsonParser.parseString("{to: '收件人丙', phone: '13900000003', province: '330000', city: '330100',"
				+ " district: '330106', street: '330106001', zip: '310007', addr: '曙光路88号', is_default: true}").getAsJsonObject();
		address.addProperty("user", user.get("id").getAsString());
		store().add("addresses", address);
		ActivityController<AddressManagerActivity> controller = openAddresses(user);
		AddressManagerActivity manager = controller.get();
		ListView list = rows(manager, 1);
		// The row resolves the stored codes into province, city, district and street names and
		// appends addr.
		assertEquals("浙江省杭州市西湖区北山街道曙光路88号",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_address)).getText().toString());

		NewAddressActivity edit = open(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_editor));
		// The edit screen opens with the region and street names resolved from the same codes.
		assertEquals("浙江省杭州市西湖区", ((TextView) edit.findViewById(R.id.tv_region)).getText().toString());
		assertEquals("北山街道", ((TextView) edit.findViewById(R.id.tv_street)).getText().toString());
		type(edit, R.id.et_phone, "13900000009");
		// Only the phone changes before saving.
		edit.findViewById(R.id.bu_ok).performClick();
		assertTrue(toast("已修改"));
		assertEquals("13900000009", AppServer.read(() -> address.get("phone").getAsString()));

		// Resuming loads the list again, so row 0 shows the new phone once the reply is in.
		controller.pause().resume();
		assertTrue(AppServer.idleUntil(() -> "13900000009".equals(
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_phone)).getText().toString())));
		NewAddressActivity again = open(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_editor));
		// The right-hand title action on the edit screen deletes the address, then finishes the
		// screen.
		again.findViewById(R.id.tv_right_title).performClick();
		assertTrue(toast("地址已删除"));
		assertTrue(again.isFinishing());
		// After deletion the store no longer finds the record by the id it gave it when it was
		// added.
		assertNull(store().find("addresses", address.get("id").getAsString()));
	}
}
