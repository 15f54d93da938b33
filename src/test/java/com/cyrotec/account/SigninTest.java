/*
 * Covers sign-in with mobile and password, the toasts for a wrong password and an unknown account,
 * and third-party sign-in for a known wechat account and a new weibo account. Third-party profiles
 * are given as JSON in the cyrotec.oauth.weixin and cyrotec.oauth.sina system properties. They are
 * cleared after each test so no profile reaches the next one. The static helpers here are also
 * used by SignupTest and SettingsTest.
 */
package com.cyrotec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.activity.SignupOkActivity;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.SharedPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in with an account and password, and through a third-party platform (the UMeng stand-in reads cyrotec.oauth.*). */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	@After
	public void noProfile() {
		System.clearProperty("cyrotec.oauth.weixin");
		System.clearProperty("cyrotec.oauth.sina");
	}

	/** A screen that needs a signed-in user opens SigninActivity through requireLogin. */
	static SigninActivity openSignin() {
		// A blank activity is enough: with nobody signed in, requireLogin returns false and starts
		// SigninActivity for a result, and that intent is then used to build the real screen.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(CommonUtils.requireLogin(screen));
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
	}

	static void signin(SigninActivity signin, String account, String password) {
		((EditText) signin.findViewById(R.id.et_account)).setText(account);
		((EditText) signin.findViewById(R.id.et_password)).setText(password);
		signin.findViewById(R.id.bt_signin).performClick();
	}

	/** Waits for the screen to close with the app's "signed in" result and checks the stored user and token. */
	static void assertSignedIn(Activity screen, String userId) {
		assertTrue(AppServer.idleUntil(screen::isFinishing));
		assertEquals(10, shadowOf(screen).getResultCode());
		assertEquals(userId, SharedPrefs.getUserId(screen));
		// The token in the prefs must resolve on the server to the same user, so it must be a
		// token the server issued, not just any stored value.
		assertEquals(userId, AppServer.get().store().userByToken(SharedPrefs.getToken(screen)).get("id").getAsString());
	}

	static boolean toast(String text) {
		// Waits up to ten seconds until the latest toast has this text, so an earlier toast with
		// other text does not count.
		return AppServer.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signsInWithMobileAndPassword() {
		// The user is created directly in the store, and sign-in must find it by mobile.
		JsonObject user = SignupTest.newUser(SignupTest.newMobile(), "abc123");
		SigninActivity signin = openSignin();
		signin(signin, user.get("mobile").getAsString(), "abc123");
		assertSignedIn(signin, user.get("id").getAsString());
	}

	@Test
	public void wrongPasswordAndUnknownAccountSaySo() {
		SigninActivity signin = openSignin();
		// The same screen is used twice: a known mobile with a wrong password, then an account
		// name with a nanoTime suffix that matches no stored user.
		signin(signin, SignupTest.newUser(SignupTest.newMobile(), "abc123").get("mobile").getAsString(), "abc124");
		assertTrue(toast("密码错误了"));
		signin(signin, "没有这个人" + System.nanoTime(), "123456");
		assertTrue(toast("用户还没有注册哦╭(╯3╰)╮"));
		// Neither failure may close the screen or store a user id.
		assertFalse(signin.isFinishing());
		assertEquals("", SharedPrefs.getUserId(signin));
	}

	@Test
	public void knownWechatAccountSignsIn() {
		String openid = "wx-" + System.nanoTime();
		JsonObject user = SignupTest.newUser(SignupTest.newMobile(), "abc123");
		// The user is linked to a wechat id equal to the openid that the profile property reports,
		// so the sign-in finds this existing user.
		user.add("thirds", JsonParser.parseString("[{provider:'wechat', id:'" + openid + "'}]"));
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		SigninActivity signin = openSignin();
		// A package of that name is installed in the shadow package manager before the wechat
		// button is clicked.
		shadowOf(signin.getPackageManager()).installPackage(wechat);
		System.setProperty("cyrotec.oauth.weixin", "{openid:'" + openid + "', unionid:'u-" + openid + "', sex:'1',"
				+ " country:'中国', city:'杭州', headimgurl:'', nickname:'阿杰'}");
		signin.findViewById(R.id.iv_wechat).performClick();
		assertSignedIn(signin, user.get("id").getAsString());
	}

	@Test
	public void newWeiboAccountSignsUpOnSignupOk() {
		String uid = "wb-" + System.nanoTime();
		// In the new weibo profile, gender 0 must become sex f and location must become city, as
		// checked below; the screen name uses the uid's last six characters, so each run's name
		// differs.
		System.setProperty("cyrotec.oauth.sina", "{uid:'" + uid + "', gender:'0', location:'北京', profile_image_url:'',"
				+ " screen_name:'微博" + uid.substring(uid.length() - 6) + "'}");
		SigninActivity signin = openSignin();
		signin.findViewById(R.id.iv_sina).performClick();
		// An unknown weibo uid leads to SignupOkActivity rather than a direct sign-in, and that
		// screen starts only after the server answers, so the test waits for it.
		assertTrue(AppServer.idleUntil(() -> shadowOf(signin).peekNextStartedActivityForResult() != null));
		Intent next = shadowOf(signin).getNextStartedActivityForResult().intent;
		assertEquals(SignupOkActivity.class.getName(), next.getComponent().getClassName());
		SignupOkActivity ok = Robolectric.buildActivity(SignupOkActivity.class, next).setup().get();
		ok.findViewById(R.id.bu_sign_up_ok).performClick();
		assertTrue(AppServer.idleUntil(ok::isFinishing));
		JsonObject user = AppServer.read(() -> AppServer.get().store().userByThird("weibo", uid).deepCopy());
		assertEquals("微博" + uid.substring(uid.length() - 6), user.get("nickname").getAsString());
		assertEquals("f", user.get("sex").getAsString());
		assertEquals("北京", user.get("city").getAsString());
		assertSignedIn(ok, user.get("id").getAsString());
		// SignupOkActivity's result 10 is passed back by hand, and SigninActivity must then finish
		// with the same code.
		shadowOf(signin).receiveResult(next, 10, null);
		assertTrue(signin.isFinishing());
		assertEquals(10, shadowOf(signin).getResultCode());
	}
}
