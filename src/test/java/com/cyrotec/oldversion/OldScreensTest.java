/*
 * Robolectric tests for the older screens, started directly: LoginActivity's WeChat sign-in,
 * registration through GetCode_RegisterActivity and SureInfo_RegisterActivity, LogoutActivity, and
 * UpdataAppUtils.download. The helpers create users in AppServer's store, type into text views,
 * wait for a toast text and find views in the latest popup. The WeChat profile is passed through
 * the "cyrotec.oauth.wechat" system property, and answers from the web page are given by calling
 * its "stub" JavaScript interface on a separate thread. Static state (the property,
 * MainActivity.wb_show, LoginActivity.user) outlives a test, so the first two are reset after each
 * one and tests that read LoginActivity.user set it first.
 */
package com.cyrotec.oldversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.GetCode_RegisterActivity;
import com.cyrotec.activity.LoginActivity;
import com.cyrotec.activity.LogoutActivity;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.activity.SureInfo_RegisterActivity;
import com.cyrotec.activity.User;
import com.cyrotec.server.Store;
import com.cyrotec.util.MySwitch;
import com.cyrotec.util.PathUtil;
import com.cyrotec.util.UpdataAppUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The older version's screens, started directly (nothing in the app reaches them): their native halves against the
 * stand-in server. Their web-page halves (the page at PathUtil.mainpath) can't run under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
	/**
	 * One shared generator for the random mobiles, nicknames and openids, so that tests writing to
	 * the same store do not collide on unique values.
	 */
	private static final Random RANDOM = new Random();

	@BeforeClass
	public static void server() {
		// Gets the AppServer instance once, before any test adds users or files to its store.
		AppServer.get();
	}

	@After
	public void noProfile() {
		// Clears the WeChat profile and the static WebView so that neither carries over into the
		// next test.
		System.clearProperty("cyrotec.oauth.wechat");
		MainActivity.wb_show = null;
	}

	private static Store store() {
		return AppServer.get().store();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String newMobile() {
		// "139" plus eight zero-padded digits gives an 11-digit number; a draw of 4217 gives
		// "13900004217".
		return "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
	}

	/** A public user of this test's own, with a mobile or a WeChat account. */
	private static JsonObject newUser(String mobile, String wechatId) {
		JsonObject user = new JsonObject();
		user.addProperty("nickname", "旧版" + RANDOM.nextInt(100_000_000));
		user.addProperty("is_public", true);
		// A user has either a mobile or a "thirds" array with one "wechat" entry whose id is the
		// openid; the object that store().add returns supplies the "id" the tests read later.
		if (mobile != null) {
			user.addProperty("mobile", mobile);
		} else {
			JsonObject third = new JsonObject();
			third.addProperty("provider", "wechat");
			third.addProperty("id", wechatId);
			JsonArray thirds = new JsonArray();
			thirds.add(third);
			user.add("thirds", thirds);
		}
		return store().add("users", user);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static boolean toast(String text) {
		// True once the latest toast has exactly this text; idleUntil gives false if it never
		// appears.
		return AppServer.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static View popup(int id) {
		// Looks the view up in the application's most recent popup window, which is how the code
		// popup and the avatar menu are reached.
		return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	// ---- LoginActivity: third-party sign-in checks the account on the server ----

	/** LoginActivity's WeChat button, with the WeChat profile the run supplies. */
	private static LoginActivity wechatSignin(String openid) {
		// The profile JSON gives userId as the openid and a fixed userName; it must be set before
		// the WeChat button is clicked.
		System.setProperty("cyrotec.oauth.wechat", "{\"userId\":\"" + openid + "\",\"userName\":\"微信名\"}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.iv_wechatLogin).performClick();
		return login;
	}

	/** The page's answer through the "stub" bridge, called as the page calls it: off the main thread. */
	private static void answer(WebView page, String method, String json) throws Exception {
		// The object registered on the WebView under "stub"; setAccessible lets the reflective
		// call go through even if its class is not public.
		Object stub = shadowOf(page).getJavascriptInterface("stub");
		Method call = stub.getClass().getMethod(method, String.class);
		call.setAccessible(true);
		Throwable[] thrown = new Throwable[1];
		// The call runs on its own thread and is joined, and anything it throws is kept in the
		// one-slot array (a lambda can only write through an effectively final reference) and
		// rethrown here as an AssertionError, so it is not lost on the other thread.
		Thread bridge = new Thread(() -> {
			try {
				call.invoke(stub, json);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		bridge.start();
		bridge.join();
		if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
	}

	/** A known WeChat account's sign-in, up to the page being asked to sign it in. */
	private static WebView signinOnThePage(LoginActivity login) {
		WebView page = login.findViewById(R.id.wb_login);
		// Waits until the page has been pointed at PathUtil.mainpath, then reports the page as
		// finished by hand, since no page runs under Robolectric.
		assertTrue(AppServer.idleUntil(() -> PathUtil.mainpath.equals(shadowOf(page).getLastLoadedUrl())));
		shadowOf(page).getWebViewClient().onPageFinished(page, PathUtil.mainpath);
		return page;
	}

	@Test
	public void knownWechatAccountIsTakenFromTheServerAndSignedInOnThePage() throws Exception {
		String openid = "wx-" + RANDOM.nextInt(100_000_000);
		JsonObject user = newUser(null, openid);
		LoginActivity login = wechatSignin(openid);
		WebView page = signinOnThePage(login);
		// Before the page answers, LoginActivity.user already holds the server's id and nickname
		// for the openid, and no other screen has been started.
		assertEquals(user.get("id").getAsString(), LoginActivity.user.getUserid());
		assertEquals(user.get("nickname").getAsString(), LoginActivity.user.getName());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A status "200" answer with the user's "_id" makes the screen finish and save the
		// nickname in the "userinfo" preferences.
		answer(page, "login_location", "{\"status\":\"200\",\"user\":{\"_id\":\"" + user.get("id").getAsString() + "\"}}");
		assertTrue(AppServer.idleUntil(login::isFinishing));
		assertEquals(user.get("nickname").getAsString(), app().getSharedPreferences("userinfo", 0).getString("nickname", null));
	}

	@Test
	public void pageRefusingTheSigninAsksForThePasswordOrSaysSo() throws Exception {
		String openid = "wx-" + RANDOM.nextInt(100_000_000);
		newUser(null, openid);
		LoginActivity login = wechatSignin(openid);
		WebView page = signinOnThePage(login);
		// A "401" from login_location only brings up a dialog; the "401" from login_others that
		// follows ends in the "登陆失败" toast with the screen still open.
		answer(page, "login_location", "{\"status\":\"401\"}");
		assertTrue(AppServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		answer(page, "login_others", "{\"status\":\"401\"}");
		assertTrue(toast("登陆失败"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void unknownWechatAccountRegistersWithItsAvatar() {
		LoginActivity login = wechatSignin("wx-" + RANDOM.nextInt(100_000_000));
		// An openid no user has leads to SureInfo_RegisterActivity with "registerType" set to
		// "others".
		assertTrue(AppServer.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SureInfo_RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("others", next.getStringExtra("registerType"));
		String nickname = "微信" + RANDOM.nextInt(100_000_000);
		WebView page = register(next, nickname).findViewById(R.id.wb_login);
		assertTrue(AppServer.idleUntil(() -> PathUtil.mainpath.equals(shadowOf(page).getLastLoadedUrl())));
		// deepCopy takes the stored user out of AppServer.read so the checks below read it outside
		// that call.
		JsonObject user = AppServer.read(() -> store().first("users", "nickname", nickname).deepCopy());
		assertEquals(user.get("id").getAsString(), LoginActivity.user.getUserid());
		// "abc123" is the password register() types, and a non-empty icon file shows that the
		// camera picture was uploaded as the avatar.
		assertTrue(store().passwordMatches(user, "abc123"));
		assertTrue(store().file(user.get("icon").getAsString()).bytes().length > 0);
		shadowOf(page).getWebViewClient().onPageFinished(page, PathUtil.mainpath);
		// Once the page has finished, the app asks it to sign in with the new nickname and
		// password; JSONObject.quote writes the nickname as a quoted, escaped JavaScript string.
		assertEquals("javascript:login_location('android',{username:" + JSONObject.quote(nickname) + ",password:\"abc123\"})",
				shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void takenNicknameIsToldAndAddsNoAccount() {
		LoginActivity login = wechatSignin("wx-" + RANDOM.nextInt(100_000_000));
		assertTrue(AppServer.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
		// The nickname of an existing mobile user, so registration has to be refused and the count
		// of users with it stays 1.
		String nickname = newUser(newMobile(), null).get("nickname").getAsString();
		register(shadowOf(login).getNextStartedActivity(), nickname);
		assertTrue(toast("这个昵称已经被使用了"));
		assertEquals(1L, (long) AppServer.read(() -> store().list("users").stream()
				.filter(u -> nickname.equals(Store.str(u, "nickname"))).count()));
	}

	// ---- GetCode_RegisterActivity → SureInfo_RegisterActivity: registration by SMS code ----

	/** GetCode_RegisterActivity: types the mobile and asks for a code; returns once the popup shows the answer. */
	private static GetCode_RegisterActivity requestCode(String mobile) {
		GetCode_RegisterActivity screen = Robolectric.buildActivity(GetCode_RegisterActivity.class).setup().get();
		type(screen, R.id.et_username, mobile);
		screen.findViewById(R.id.btn_shortmessagetimer).performClick();
		// The shadow overlay becomes visible once the answer to the code request is shown in the
		// popup, so waiting for it waits for the server.
		assertTrue(AppServer.idleUntil(() -> screen.findViewById(R.id.rl_getcode_shadow).getVisibility() == View.VISIBLE));
		assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
		return screen;
	}

	@Test
	public void smsCodeIsRequestedAndThePopupShowsTheAnswer() {
		String mobile = newMobile();
		GetCode_RegisterActivity screen = requestCode(mobile);
		assertEquals("验证码已发出,请耐心等待", ((TextView) popup(R.id.tv_openpictures2)).getText().toString());
		assertEquals("下一步", ((TextView) screen.findViewById(R.id.iv_login)).getText().toString());
		// A code recorded for the mobile shows that the request reached the server.
		assertNotNull(store().lastCode(mobile));
		TextView timer = screen.findViewById(R.id.btn_shortmessagetimer);
		// The pattern [1-6]?[0-9] accepts "0" up to "69", so the button shows a countdown number
		// and cannot be clicked meanwhile.
		assertTrue(AppServer.idleUntil(() -> timer.getText().toString().matches("[1-6]?[0-9]")));
		assertFalse(timer.isClickable());
	}

	@Test
	public void linkToAnotherSiteOpensOutsideAndGetsNothingTyped() {
		GetCode_RegisterActivity screen = Robolectric.buildActivity(GetCode_RegisterActivity.class).setup().get();
		type(screen, R.id.et_username, newMobile());
		type(screen, R.id.et_pwd, "123456");
		// login() is called directly with a mobile and a code typed in, and loads the page in
		// wb_login.
		screen.login();
		WebView page = screen.findViewById(R.id.wb_login);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A link outside the app's page returns true, so the WebView does not load it, and it is
		// opened through a started activity with the link as its data.
		assertTrue(client.shouldOverrideUrlLoading(page, "https://help.example/faq"));
		assertEquals("https://help.example/faq", shadowOf(screen).getNextStartedActivity().getDataString());
		client.onPageFinished(page, "https://help.example/faq");
		// The last loaded URL is PathUtil.mainpath, so nothing was written into the outside page
		// when it finished.
		assertEquals(PathUtil.mainpath, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void takenNumberIsToldInThePopup() {
		String mobile = newMobile();
		newUser(mobile, null);
		GetCode_RegisterActivity screen = requestCode(mobile);
		assertEquals("号码已被使用，请更换号码", ((TextView) popup(R.id.tv_openpictures2)).getText().toString());
		// For a taken number the button does not switch to "下一步" and no code is recorded.
		assertFalse("下一步".equals(((TextView) screen.findViewById(R.id.iv_login)).getText().toString()));
		assertNull(store().lastCode(mobile));
	}

	/** From the code screen to SureInfo_RegisterActivity: types the given code, nickname, password, takes a photo, registers. */
	private static void register(GetCode_RegisterActivity getCode, String code, String nickname) {
		// On this screen the code goes into the et_pwd field before the button moves on to
		// SureInfo_RegisterActivity.
		type(getCode, R.id.et_pwd, code);
		getCode.findViewById(R.id.iv_login).performClick();
		register(shadowOf(getCode).getNextStartedActivity(), nickname);
	}

	/** SureInfo_RegisterActivity: types the nickname and password, taps the avatar first, takes a photo, registers. */
	private static SureInfo_RegisterActivity register(Intent intent, String nickname) {
		SureInfo_RegisterActivity sure = Robolectric.buildActivity(SureInfo_RegisterActivity.class, intent).setup().get();
		// Tapping the avatar opens the popup with the camera and gallery choices; the camera
		// result is a 120 by 90 bitmap under "data", as a camera returns it.
		sure.findViewById(R.id.iv_logo).performClick();
		type(sure, R.id.et_username, nickname);
		type(sure, R.id.et_pwd, "abc123");
		popup(R.id.tv_takephoto).performClick();
		Intent camera = shadowOf(sure).getNextStartedActivityForResult().intent;
		shadowOf(sure).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		sure.findViewById(R.id.iv_login).performClick();
		return sure;
	}

	@Test
	public void localRegistrationCreatesTheAccountWithItsAvatar() {
		String mobile = newMobile();
		// The nickname takes the mobile from index 5 on: "13900004217" gives "旧版004217".
		register(requestCode(mobile), store().lastCode(mobile), "旧版" + mobile.substring(5));
		assertTrue(toast("注册成功"));
		JsonObject user = AppServer.read(() -> store().first("users", "mobile", mobile).deepCopy());
		assertEquals("旧版" + mobile.substring(5), user.get("nickname").getAsString());
		assertTrue(store().passwordMatches(user, "abc123"));
		assertTrue(store().file(user.get("icon").getAsString()).bytes().length > 0);
	}

	@Test
	public void wrongSmsCodeIsToldAndCreatesNoAccount() {
		String mobile = newMobile();
		GetCode_RegisterActivity getCode = requestCode(mobile);
		// Picks a code sure to differ from the one issued: "000001" if the issued code is
		// "000000", otherwise "000000".
		register(getCode, store().lastCode(mobile).equals("000000") ? "000001" : "000000", "错码" + mobile.substring(5));
		assertTrue(toast("验证码错误"));
		assertNull(store().first("users", "mobile", mobile));
	}

	@Test
	public void galleryPictureBecomesTheAvatar() {
		String mobile = newMobile();
		GetCode_RegisterActivity getCode = requestCode(mobile);
		type(getCode, R.id.et_pwd, store().lastCode(mobile));
		getCode.findViewById(R.id.iv_login).performClick();
		SureInfo_RegisterActivity sure = Robolectric.buildActivity(SureInfo_RegisterActivity.class,
				shadowOf(getCode).getNextStartedActivity()).setup().get();
		sure.findViewById(R.id.iv_logo).performClick();
		popup(R.id.tv_openpictures).performClick();
		Intent gallery = shadowOf(sure).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The gallery picture is a 120 by 90 PNG served under a content URI through the content
		// resolver, so the screen can read it back as the avatar.
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(app().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(sure).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		type(sure, R.id.et_username, "相册" + mobile.substring(5));
		type(sure, R.id.et_pwd, "abc123");
		sure.findViewById(R.id.iv_login).performClick();
		assertTrue(toast("注册成功"));
		JsonObject user = AppServer.read(() -> store().first("users", "mobile", mobile).deepCopy());
		assertTrue(store().file(user.get("icon").getAsString()).bytes().length > 0);
	}

	@Test
	public void unwritableStorageFailsTheRegistrationAndSaysSo() throws Exception {
		String mobile = newMobile();
		GetCode_RegisterActivity getCode = requestCode(mobile);
		// External storage is set to an ordinary file, not a folder, so saving the avatar fails,
		// registration reports "注册失败" and no user is added.
		ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("not-a-folder", null).toPath());
		register(getCode, store().lastCode(mobile), "存储" + mobile.substring(5));
		assertTrue(toast("注册失败"));
		assertNull(store().first("users", "mobile", mobile));
	}

	// ---- LogoutActivity: the public-profile switch and the back key ----

	@Test
	public void publicProfileSwitchReadsAndWritesTheServer() {
		JsonObject user = newUser(newMobile(), null);
		String id = user.get("id").getAsString();
		// LogoutActivity reads the user id from the static LoginActivity.user, so it is set before
		// the screen is built.
		LoginActivity.user = new User();
		LoginActivity.user.setUserid(id);
		LogoutActivity screen = Robolectric.buildActivity(LogoutActivity.class).setup().get();
		MySwitch sw = screen.findViewById(R.id.sw_logout);
		// The user is public, so the switch turns on once the server answers, and the click then
		// sets "is_public" to false on the server.
		assertTrue(AppServer.idleUntil(sw::getStatus));
		sw.performClick();
		assertTrue(AppServer.idleUntil(() -> !store().find("users", id).get("is_public").getAsBoolean()));
	}

	@Test
	public void backKeyTakesTheMainPageToTheUserPage() {
		LoginActivity.user = new User();
		LoginActivity.user.setUserid(newUser(newMobile(), null).get("id").getAsString());
		// The back key reloads this static WebView at PathUtil.mainpath + "/user" before the
		// screen finishes.
		MainActivity.wb_show = new WebView(app());
		LogoutActivity screen = Robolectric.buildActivity(LogoutActivity.class).setup().get();
		screen.onBackPressed();
		assertEquals(PathUtil.mainpath + "/user", shadowOf(MainActivity.wb_show).getLastLoadedUrl());
		assertTrue(screen.isFinishing());
	}

	// ---- UpdataAppUtils.download ----

	/** Serves an update whose archive has the given signer, downloads it; returns the file it was saved to. */
	private static File download(Signature archiveSigner, byte[] bytes, Activity screen, ProgressDialog dialog) {
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The nanoTime name keeps each download's URL and folder apart; the update is served under
		// "/download/" with the package-archive type.
		String name = "cyrotec-" + System.nanoTime() + ".apk";
		store().putFile("/download/" + name, new Store.Blob("application/vnd.android.package-archive", bytes));
		File dir = new File(app().getCacheDir(), name);
		assertTrue(dir.mkdirs());
		File target = new File(dir, "moretaonew");
		// The installed package gets one signature, and the archive at the target path is reported
		// with the given signer, so the download is installed only when the two are equal.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.cyrotec").signatures =
				new Signature[] { new Signature("c0ffee01") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.cyrotec";
		archive.signatures = new Signature[] { archiveSigner };
		shadowOf(app().getPackageManager()).setPackageArchiveInfo(target.getPath(), archive);
		UpdataAppUtils.download(screen, AppServer.get().url() + "/download/" + name, dir.getPath(), dialog);
		return target;
	}

	@Test
	public void updateIsDownloadedToDiskAndHandedToTheInstaller() throws Exception {
		byte[] bytes = new byte[200_000];
		RANDOM.nextBytes(bytes);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog dialog = new ProgressDialog(screen);
		// The archive signer equals the installed signature set in download(), so the saved file
		// is handed to the installer.
		File target = download(new Signature("c0ffee01"), bytes, screen, dialog);
		assertTrue(AppServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(target), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
		// The progress ends at 200000, the byte count, so the dialog counts in bytes.
		assertEquals(bytes.length, dialog.getProgress());
	}

	@Test
	public void updateSignedByAnotherIsDeletedAndNotInstalled() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog dialog = new ProgressDialog(screen);
		// A signer different from the installed one, so the file has to be deleted and no install
		// started.
		File target = download(new Signature("badbad01"), new byte[50_000], screen, dialog);
		// once all bytes have come, the file (or its partial download) is there until the check deletes it
		assertTrue(AppServer.idleUntil(() -> dialog.getProgress() == 50_000 && target.getParentFile().list().length == 0));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void failedUpdateClosesTheProgressAndSaysSo() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog dialog = new ProgressDialog(screen);
		// The URL names a file never put in the store, so the download fails; the dialog has to be
		// closed and "更新失败" shown.
		dialog.show();   // as once the first bytes have come
		File dir = new File(app().getCacheDir(), "failed-" + System.nanoTime());
		assertTrue(dir.mkdirs());
		UpdataAppUtils.download(screen, AppServer.get().url() + "/download/" + dir.getName() + ".apk", dir.getPath(), dialog);
		assertTrue(toast("更新失败"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void missingUpdateIsNeitherSavedNorShown() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog dialog = new ProgressDialog(screen);
		File dir = new File(app().getCacheDir(), "missing-" + System.nanoTime());
		assertTrue(dir.mkdirs());
		UpdataAppUtils.download(screen, AppServer.get().url() + "/download/" + dir.getName() + ".apk", dir.getPath(), dialog);
		// The same unknown file with the dialog never shown: it stays hidden, the folder stays
		// empty and no installer is started.
		assertFalse(AppServer.idleUntil(dialog::isShowing));   // the failure path: nothing comes to show
		assertEquals(0, dir.list().length);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
