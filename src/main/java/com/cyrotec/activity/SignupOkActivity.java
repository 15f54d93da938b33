/*
 * Collects the nickname, plus a password for a phone sign-up, and posts the final sign-up through
 * RequestHelper, whose reply comes back to handler. initLayout decides the mode once: a non-empty
 * provider on the passed user means a third-party sign-up, which hides the password row and fills
 * in the nickname. signup checks the input and the network, then posts to thirdSigninUrl with the
 * platform fields or to signupUrl with mobile, code and password, and disables the button until
 * the handler runs. On an HTTP_OK reply, the handler stores the user id, nickname and token in
 * SharedPrefs, then finishes with result 10.
 */
package com.cyrotec.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.User;
import com.cyrotec.bean.UserBean;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;

import org.xutils.http.RequestParams;

/**
 * 完成注册: the last sign-up step. The "user" extra is either a phone sign-up from
 * SignupActivity (mobile, SMS code in avatar_content) or a third-party user from SigninActivity
 * (provider, id, nickname, icon, sex). On success the new user is signed in and the result is 10.
 */
public class SignupOkActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The message what passed to RequestHelper.postRequest for this request, and matched by
	 * handler.
	 */
	private final int SIGNUP_OK = 1;
	private Context context;
	private GeneralReturn generalreturn;
	private EditText et_nickname, et_password;
	private View ll_password;
	private Button bu_sign_up_ok;
	private User user;
	private boolean isThird;

	@Override
	public void initLayout() {
		context = this;
		setContentView(R.layout.activity_sign_up_ok);
		user = (User) getIntent().getSerializableExtra("user");
		// Without the extra, a blank User is used, so isThird is false and the screen acts as a
		// phone sign-up with a null mobile and code.
		if (user == null) {
			user = new User();
		}
		isThird = !StringUtils.isEmpty(user.getProvider());
		generalreturn = (GeneralReturn) findViewById(R.id.generalreturn);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_password = (EditText) findViewById(R.id.et_password);
		ll_password = findViewById(R.id.ll_password);
		bu_sign_up_ok = (Button) findViewById(R.id.bu_sign_up_ok);
		generalreturn.getTv_title().setText("完善信息");
		generalreturn.getBack().setOnClickListener(this);
		bu_sign_up_ok.setOnClickListener(this);
		et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		if (isThird) {
			// A third-party user signs in through the platform, so no password is asked.
			ll_password.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(user.getNickname())) {
				et_nickname.setText(user.getNickname());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bu_sign_up_ok:
			signup();
			break;
		default:
			break;
		}
	}

	private void signup() {
		String nickname = et_nickname.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (StringUtils.isEmpty(nickname)) {
			CommonUtils.showToast(context, "请输入昵称");
			return;
		}
		// Only phone sign-ups need a password, counted after trimming: "12345" is refused,
		// "123456" passes.
		if (!isThird && password.length() < 6) {
			CommonUtils.showToast(context, "密码至少6位");
			return;
		}
		if (!CommonUtils.isNetworkAvailable(context)) {
			CommonUtils.showToast(context, "当前没有网络");
			return;
		}
		RequestParams params;
		if (isThird) {
			params = new RequestParams(ApiUrls.thirdSigninUrl);
			params.addBodyParameter("provider", user.getProvider());
			params.addBodyParameter("id", user.getId());
			params.addBodyParameter("nickname", nickname);
			// Optional platform fields are added only when non-empty, so no blank value is posted
			// for them.
			addIfPresent(params, "icon", user.getIcon());
			addIfPresent(params, "sex", user.getSex_to_s());
			addIfPresent(params, "city", user.getCity());
			addIfPresent(params, "province", user.getProvince());
		} else {
			params = new RequestParams(ApiUrls.signupUrl);
			params.addBodyParameter("mobile", user.getMobile());
			// The SMS code from SignupActivity travels in the passed User's avatar_content field.
			params.addBodyParameter("code", user.getAvatar_content());
			params.addBodyParameter("username", nickname);
			params.addBodyParameter("password", password);
		}
		// Disabled so a second tap cannot post the sign-up twice while the first is running.
		bu_sign_up_ok.setEnabled(false);
		RequestHelper.postRequest(handler, params, SIGNUP_OK, 2);
	}

	private void addIfPresent(RequestParams params, String name, String value) {
		if (!StringUtils.isEmpty(value)) {
			params.addBodyParameter(name, value);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Re-enabled for every message, success or failure, so the user can retry after an
			// error.
			bu_sign_up_ok.setEnabled(true);
			switch (msg.what) {
			case SIGNUP_OK:
				try {
					UserBean userBean = new Gson().fromJson((String) msg.obj, UserBean.class);
					// Each value is stored only when present in the reply, so a missing field
					// leaves the earlier stored value in place.
					if (userBean.getStatus() == AppConstants.HTTP_OK) {
						if (userBean.getUser() != null) {
							if (!StringUtils.isEmpty(userBean.getUser().getId())) {
								SharedPrefs.setUserId(userBean.getUser().getId(), context);
							}
							if (!StringUtils.isEmpty(userBean.getUser().getNickname())) {
								SharedPrefs.setNickname(userBean.getUser().getNickname(), context);
							}
						}
						if (!StringUtils.isEmpty(userBean.getToken())) {
							SharedPrefs.setToken(userBean.getToken(), context);
						}
						CommonUtils.showToast(context, "注册成功");
						// Result 10 tells the opening screen the sign-up finished and the user is
						// now stored as signed in.
						setResult(10);
						finish();
					} else if (!StringUtils.isEmpty(userBean.getError())) {
						CommonUtils.showToast(context, userBean.getError());
					} else {
						CommonUtils.showToast(context, "注册失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(context, "注册失败");
				}
				break;
			case AppConstants.CODE_NOT_FOUND:
				CommonUtils.showToast(context, "注册失败，请检查网络");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
