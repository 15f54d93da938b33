/*
 * Drives sign-up from the sign-in screen. SignupActivity asks the server for an SMS code; the test
 * reads the code the store keeps for that mobile and types it, or a different one.
 * SignupOkActivity then submits a nickname and password. Also resets a forgotten password by code
 * and checks that only the new password works afterwards. Supplies random mobiles and
 * store-created users to the other account tests.
 */
package com.cyrotec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.ForgetPwdActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.activity.SignupActivity;
import com.cyrotec.activity.SignupOkActivity;
import com.cyrotec.server.Store;
import com.cyrotec.utils.SharedPrefs;
import com.google.gson.JsonObject;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-up by SMS code (SigninActivity → SignupActivity → SignupOkActivity) and the forgotten-password reset. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
	private static final Random RANDOM = new Random();

	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	static Store store() {
		return AppServer.get().store();
	}

	static String newMobile() {
		// Mobiles have eleven digits: 139 plus eight zero-padded digits, so nextInt giving 42
		// yields 13900000042.
		return "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
	}

	/** A user of this test's own: {nickname, mobile, password}. */
	static JsonObject newUser(String mobile, String password) {
		JsonObject user = new JsonObject();
		user.addProperty("nickname", "测试" + mobile);
		user.addProperty("mobile", mobile);
		// The password goes through the store's setPassword before the user is added; add answers
		// the stored user, whose id the callers read.
		store().setPassword(user, password);
		return store().add("users", user);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** From sign-in to SignupOkActivity: asks for a code for the mobile, types the given code and goes on. */
	private SignupActivity toSignupOk(SigninActivity signin, String mobile, boolean rightCode) {
		signin.findViewById(R.id.tv_sign_up).performClick();
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
				shadowOf(signin).getNextStartedActivityForResult().intent).setup().get();
		type(signup, R.id.et_phone, mobile);
		signup.findViewById(R.id.tv_code).performClick();
		assertTrue(SigninTest.toast("验证码已发送"));
		// After the toast, lastCode gives the code the server issued for this mobile.
		String code = store().lastCode(mobile);
		// A wrong code is the right one plus one, kept to six digits: 123456 becomes 123457, and
		// 999999 wraps to 000000.
		type(signup, R.id.et_check_code, rightCode ? code : String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
		signup.findViewById(R.id.bu_sign_up_next).performClick();
		return signup;
	}

	private SignupOkActivity finishSignup(SignupActivity signup, String nickname, String password) {
		// peek leaves the intent queued, so the caller can still pop it for receiveResult later.
		SignupOkActivity ok = Robolectric.buildActivity(SignupOkActivity.class,
				shadowOf(signup).peekNextStartedActivityForResult().intent).setup().get();
		type(ok, R.id.et_nickname, nickname);
		type(ok, R.id.et_password, password);
		ok.findViewById(R.id.bu_sign_up_ok).performClick();
		return ok;
	}

	@Test
	public void signsUpWithSmsCodeThenSignsIn() {
		String mobile = newMobile();
		SigninActivity signin = SigninTest.openSignin();
		SignupActivity signup = toSignupOk(signin, mobile, true);
		SignupOkActivity ok = finishSignup(signup, "新妈妈" + mobile.substring(5), "abc123");
		assertTrue(AppServer.idleUntil(ok::isFinishing));
		String id = AppServer.read(() -> store().first("users", "mobile", mobile).get("id").getAsString());
		SigninTest.assertSignedIn(ok, id);
		assertEquals("新妈妈" + mobile.substring(5), AppServer.read(() -> store().find("users", id).get("nickname").getAsString()));
		// Result 10 fed back must finish SignupActivity; SigninActivity, given 10 from
		// SignupActivity, must answer 10 as well.
		shadowOf(signup).receiveResult(shadowOf(signup).getNextStartedActivityForResult().intent, 10, null);
		assertTrue(signup.isFinishing());
		shadowOf(signin).receiveResult(new Intent(signin, SignupActivity.class), 10, null);
		assertEquals(10, shadowOf(signin).getResultCode());

		// With the user id cleared, requireLogin opens sign-in again, and the new mobile and
		// password must sign in as the same id.
		SharedPrefs.setUserId("", signin);
		SigninActivity again = SigninTest.openSignin();
		SigninTest.signin(again, mobile, "abc123");
		SigninTest.assertSignedIn(again, id);
	}

	@Test
	public void wrongSmsCodeCreatesNoAccount() {
		String mobile = newMobile();
		// A wrong code still reaches SignupOkActivity; it is refused only when the account is
		// submitted, which leaves the screen open and stores no user.
		SignupOkActivity ok = finishSignup(toSignupOk(SigninTest.openSignin(), mobile, false), "错码" + mobile.substring(5), "abc123");
		assertTrue(SigninTest.toast("验证码错误"));
		assertFalse(ok.isFinishing());
		assertNull(store().first("users", "mobile", mobile));
	}

	@Test
	public void resetsForgottenPasswordThenSignsIn() {
		String mobile = newMobile();
		String id = newUser(mobile, "old123").get("id").getAsString();
		SigninActivity signin = SigninTest.openSignin();
		signin.findViewById(R.id.tv_forget_pwd).performClick();
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
				shadowOf(signin).getNextStartedActivity()).setup().get();
		type(forget, R.id.et_phone, mobile);
		forget.findViewById(R.id.tv_code).performClick();
		assertTrue(SigninTest.toast("验证码已发送"));
		type(forget, R.id.et_check_code, store().lastCode(mobile));
		type(forget, R.id.et_password, "new456");
		forget.findViewById(R.id.btn_sure).performClick();
		assertTrue(SigninTest.toast("重置密码成功"));
		assertTrue(forget.isFinishing());

		// The old password must now fail, and the new one must sign in as the same user.
		SigninTest.signin(signin, mobile, "old123");
		assertTrue(SigninTest.toast("密码错误了"));
		SigninTest.signin(signin, mobile, "new456");
		SigninTest.assertSignedIn(signin, id);
	}
}
