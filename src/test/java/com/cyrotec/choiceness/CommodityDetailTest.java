/*
 * Checks CommoditiesInfoActivity under Robolectric against the AppServer store. The screen is
 * opened through Shop.openDetail; its header is reached through the grid's header adapter and its
 * dot menu through the latest dialog. The tests cover: header content and like toggling; a shop
 * holding one commodity; favourites folders and their sign-in gate; reports and price complaints
 * read back from the complaints collection; buying on Taobao and other shops; sharing and the
 * full-screen photo viewer; an expired sign-in; and a missing commodity. Tests that change shared
 * stored data restore it in finally blocks.
 */
package com.cyrotec.choiceness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.ShareActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.tag.TagCloudLayout;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.SharedPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The commodity detail screen: what it shows, likes, favourites folders, complaints, buying, sharing and photos. */
@RunWith(RobolectricTestRunner.class)
public class CommodityDetailTest {
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps an item of the dot menu (share, report, wrong price). */
	private static void menu(CommoditiesInfoActivity detail, int item) {
		detail.findViewById(R.id.tv_right_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	/**
	 * Passes a newly built row as the clicked view, so the list's item click listener gets a real
	 * view for that position. The id argument is 0.
	 */
	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void showsPhotosPriceTagsRecommendationsAndLikes() {
		String me = AppServer.signIn(new JsonObject()).get("id").getAsString();
		// Reads the stored like count first, so the header must later read 总共有 likes+1 个点赞.
		int likes = AppServer.read(() -> Shop.store().find("commodities", "103").getAsJsonArray("zans").size());
		CommoditiesInfoActivity detail = Shop.openDetail("103");
		View header = Shop.header(detail);
		assertEquals("初音未来手办", text(header, R.id.tv_home_user_content));
		// The currency sign comes before the number; for commodity 103 the sign is 円.
		assertEquals("円12800", text(header, R.id.tv_money));
		assertEquals(3, ((ViewPager) header.findViewById(R.id.vp_content)).getAdapter().getCount());
		assertEquals(2, ((TagCloudLayout) header.findViewById(R.id.tl_home_user_tag)).getChildCount());
		// The grid holds the header plus up to 10 other commodities. With 7 stored commodities
		// that is 1+6 = 7 items; with 30 it is 1+10 = 11.
		int others = Shop.store().list("commodities").size() - 1;
		assertEquals(1 + Math.min(10, others), ((RecyclerView) detail.findViewById(R.id.gridview)).getAdapter().getItemCount());

		detail.findViewById(R.id.ll_zans).performClick();
		assertTrue(AppServer.idleUntil(() -> text(header, R.id.tv_zan).startsWith("总共有 " + (likes + 1) + " 个点赞")));
		assertTrue(Shop.holds("commodities", "103", "zans", me));
		detail.findViewById(R.id.ll_zans).performClick();
		// The second click removes the like. The wait checks the store rather than the header.
		assertTrue(AppServer.idleUntil(() -> !Shop.holds("commodities", "103", "zans", me)));
	}

	@Test
	public void theOnlyCommodityOfTheShopStillShowsItsHeader() {
		// Copies commodity 101 and drops its id. The id used to open the copy is read from the
		// object after the store has added it.
		JsonObject alone = AppServer.read(() -> Shop.store().find("commodities", "101").deepCopy());
		alone.remove("id");
		alone.addProperty("t", "独此一件");
		List<JsonObject> all = Shop.takeAll();
		AppServer.read(() -> Shop.store().add("commodities", alone));
		try {
			CommoditiesInfoActivity detail = Shop.openDetail(alone.get("id").getAsString());
			assertEquals("独此一件", text(Shop.header(detail), R.id.tv_home_user_content));
			// With no other commodity, the grid holds only the header.
			assertEquals(1, ((RecyclerView) detail.findViewById(R.id.gridview)).getAdapter().getItemCount());
		} finally {
			// Removes the copy before putBack, so the restored shop matches the one taken out.
			AppServer.read(() -> Shop.store().remove("commodities", alone));
			Shop.putBack(all);
		}
	}

	@Test
	public void aFolderWhoseLastCommodityHasNoPhotoStillShows() {
		String me = AppServer.signIn(new JsonObject()).get("id").getAsString();
		JsonObject bare = Shop.addBare();
		JsonObject folder = new JsonObject();
		folder.addProperty("t", "无图");
		folder.addProperty("user", me);
		folder.add("commodities", new JsonArray());
		folder.getAsJsonArray("commodities").add(bare.get("id"));
		// The folder belongs to the signed-in user and holds only the bare commodity. Its missing
		// photo must fall back to the default folder picture.
		AppServer.read(() -> Shop.store().add("favorites", folder));
		try {
			CommoditiesInfoActivity detail = Shop.openDetail("104");
			detail.findViewById(R.id.ll_favorites).performClick();
			ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_favorites);
			assertTrue(AppServer.idleUntil(() -> folders.getAdapter() != null));
			// Row 0 of the folder dialog is the create-folder entry, as the next test shows with a
			// count of 1 when the user has no folders; so the new folder is row 1.
			View row = folders.getAdapter().getView(1, null, folders);
			assertEquals("无图", text(row, R.id.tv_name));
			assertEquals(R.drawable.default_fav, shadowOf(((ImageView) row.findViewById(R.id.iv_favorites)).getDrawable()).getCreatedFromResId());
		} finally {
			AppServer.read(() -> Shop.store().remove("commodities", bare));
		}
	}

	@Test
	public void createAFolderAndCollectNeedsSignIn() {
		// Before sign-in, tapping favourites must start SigninActivity for a result instead of
		// showing folders.
		CommoditiesInfoActivity detail = Shop.openDetail("104");
		detail.findViewById(R.id.ll_favorites).performClick();
		assertEquals(SigninActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
		String me = AppServer.signIn(new JsonObject()).get("id").getAsString();
		detail.findViewById(R.id.ll_favorites).performClick();
		ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_favorites);
		assertTrue(AppServer.idleUntil(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1));
		tapRow(folders, 0);
		Dialog newFolder = ShadowDialog.getLatestDialog();
		// The new-folder dialog prefills 默认. The test replaces it with 手办 and expects the list to
		// grow to two rows.
		assertEquals("默认", ((EditText) newFolder.findViewById(R.id.et_name)).getText().toString());
		((EditText) newFolder.findViewById(R.id.et_name)).setText("手办");
		newFolder.findViewById(R.id.tv_ok).performClick();
		assertTrue(AppServer.idleUntil(() -> folders.getAdapter().getCount() == 2));
		// deepCopy inside read gives a snapshot of the stored folder to check outside the read.
		JsonObject folder = AppServer.read(() -> Shop.store().first("favorites", "user", me).deepCopy());
		assertEquals("手办", folder.get("t").getAsString());
		tapRow(folders, 1);
		assertTrue(AppServer.idleUntil(() -> detail.getString(R.string.add_favorites).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Shop.holds("favorites", folder.get("id").getAsString(), "commodities", "104"));
	}

	@Test
	public void reportAndWrongPrice() {
		String me = AppServer.signIn(new JsonObject()).get("id").getAsString();
		CommoditiesInfoActivity detail = Shop.openDetail("105");
		menu(detail, R.id.ll_report);
		Intent opened = shadowOf(detail).getNextStartedActivity();
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, opened).setup().get();
		ListView reasons = (ListView) report.findViewById(R.id.list);
		// Six reasons are expected. Row 3 is clicked through its own view and must be 垃圾营销, as the
		// stored complaint then shows.
		assertTrue(AppServer.idleUntil(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 6));
		reasons.getAdapter().getView(3, null, reasons).performClick();
		report.findViewById(R.id.bu_repor).performClick();
		assertTrue(report.isFinishing());
		assertTrue(AppServer.idleUntil(() -> complaints(me, "105").contains("垃圾营销")));
		// Opening the report screen again for the same commodity must show the pending label and
		// the reason picked before.
		report = Robolectric.buildActivity(ReportActivity.class, opened).setup().get();
		TextView button = (TextView) report.findViewById(R.id.bu_repor);
		assertTrue(AppServer.idleUntil(() -> button.getText().toString().equals("举报受理中")));
		assertEquals("垃圾营销", text(report.getWindow().getDecorView(), R.id.section));

		// Wrong price stores a complaint with reason 价格不符 and confirms with a toast, without
		// opening a screen.
		menu(detail, R.id.ll_price);
		assertTrue(AppServer.idleUntil(() -> "感谢您！小编一会就改好~".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(complaints(me, "105").contains("价格不符"));
	}

	/**
	 * Joins, with spaces, the reasons of every stored complaint by this user on this commodity, so
	 * callers test with contains. An empty string means there are none. The builder is filled
	 * inside the lambda, and read returns its text.
	 */
	private static String complaints(String user, String commodity) {
		StringBuilder reasons = new StringBuilder();
		return AppServer.read(() -> {
			for (JsonObject c : Shop.store().list("complaints")) {
				if (c.get("user").getAsString().equals(user) && c.get("commodity").getAsString().equals(commodity)) {
					reasons.append(c.get("reason").getAsString()).append(' ');
				}
			}
			return reasons.toString();
		});
	}

	@Test
	public void buyOnTaobaoIsUnpaidAndOtherShopsOpenTheirPage() {
		CommoditiesInfoActivity detail = Shop.openDetail("101");
		detail.findViewById(R.id.ll_source).performClick();
		// A Taobao item goes through the AlibabaSDK log instead of a screen or a toast. The first
		// log line must name item 520000000101 and pid mm_1_2_3, and end with "not paid".
		assertTrue(ShadowLog.getLogsForTag("AlibabaSDK").get(0).msg.matches(".*520000000101.*pid mm_1_2_3: not paid"));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		detail = Shop.openDetail("102");
		detail.findViewById(R.id.ll_source).performClick();
		// Other shops open WebViewActivity with the source url and flag 1.
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.amazon.example/dp/B0102", web.getStringExtra("url"));
		assertEquals(1, web.getIntExtra("flag", 0));
	}

	@Test
	public void shareAndPhotosFullScreen() {
		String me = AppServer.signIn(new JsonObject()).get("id").getAsString();
		CommoditiesInfoActivity detail = Shop.openDetail("106");
		menu(detail, R.id.ll_share_dian);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share link is the commodity web url plus the signed-in user as a query parameter.
		// For user 5 it is commoditiesWebUrl + "106/?user=5".
		assertEquals(ApiUrls.commoditiesWebUrl + "106/?user=" + me, share.getStringExtra("html"));
		assertEquals("蝙蝠侠车模", share.getStringExtra("title"));
		assertTrue(share.getStringExtra("thumb_url").endsWith("/images/commodities/106_1_thumb.png"));
		assertEquals("分享到", text(Robolectric.buildActivity(ShareActivity.class, share).setup().get().getWindow().getDecorView(), R.id.tv_share_title));

		ViewPager photos = (ViewPager) Shop.header(detail).findViewById(R.id.vp_content);
		// Builds the page for the second photo (index 1). Clicking it must open the viewer at that
		// same index.
		View page = (View) photos.getAdapter().instantiateItem(photos, 1);
		page.performClick();
		Intent full = shadowOf(detail).getNextStartedActivity();
		assertEquals(1, full.getIntExtra("flag", 0));
		ScanImagesActivity scan = Robolectric.buildActivity(ScanImagesActivity.class, full).setup().get();
		ViewPager pager = (ViewPager) scan.findViewById(R.id.my_pager);
		assertEquals(1, pager.getCurrentItem());
		assertFalse(scan.isFinishing());
	}

	@Test
	public void anExpiredSignInIsClearedAndSignInOpens() {
		JsonObject me = AppServer.signIn(new JsonObject());
		CommoditiesInfoActivity detail = Shop.openDetail("108");
		// Revokes the user's tokens after the screen has loaded, so the next like call is refused.
		// The app must then clear the saved user id and start SigninActivity for a result with
		// request code 1, and no like may be stored.
		Shop.store().revokeTokens(me.get("id").getAsString());
		detail.findViewById(R.id.ll_zans).performClick();
		assertTrue(AppServer.idleUntil(() -> SharedPrefs.getUserId(detail).isEmpty()));
		ShadowActivity.IntentForResult signin = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(SigninActivity.class.getName(), signin.intent.getComponent().getClassName());
		assertEquals(1, signin.requestCode);
		assertFalse(Shop.holds("commodities", "108", "zans", me.get("id").getAsString()));
	}

	@Test
	public void aMissingCommodityShowsAsDeleted() {
		// This id is not in the store. The screen must show its error layout with the
		// deleted-commodity image, and sharing from the menu must start nothing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommoditiesInfoActivity.class).putExtra("commoditiesId", "no-such");
		CommoditiesInfoActivity detail = Robolectric.buildActivity(CommoditiesInfoActivity.class, intent).setup().get();
		assertTrue(AppServer.idleUntil(() -> detail.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE));
		ImageView image = (ImageView) detail.findViewById(R.id.image_no_data);
		assertEquals(R.drawable.no_delete_commodity, shadowOf(image.getDrawable()).getCreatedFromResId());
		menu(detail, R.id.ll_share_dian);
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
