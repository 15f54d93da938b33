package com.cyrotec.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 注册接口 (WebView version): SMS code and phone sign-up, on the same server paths as
 * SignupActivity / SignupOkActivity.
 */
public class RegisterService {

	/**
	 * Asks the server to text a sign-up code to mobile. The handler always gets one message
	 * whose data holds "code" (the server's code, 0 = sent) and "msg" (the server's text).
	 */
	public static void sendCode(String mobile, Context context, final Handler handler) {
		RequestParams params = new RequestParams(ApiUrls.signupCodeUrl + mobile);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					send(String.valueOf(jo.optInt("code", -1)), jo.optString("msg", "获取验证码失败"));
				} catch (JSONException e) {
					e.printStackTrace();
					send("-1", "获取验证码失败");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				send("-1", "获取验证码失败");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

			private void send(String code, String msg) {
				Message message = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("code", code);
				data.putString("msg", msg);
				message.setData(data);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Signs up with phone, SMS code, nickname, password and avatar. The handler gets what 0 on
	 * success, 4 when the code is wrong, 5 when the nickname is taken and 1 for anything else.
	 */
	public static void localRegister(String nickname, String password, String mobile, String code,
			File avatar, Context context, final Handler handler) {
		RequestParams params = new RequestParams(ApiUrls.signupUrl);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("code", code);
		params.addBodyParameter("username", nickname);
		params.addBodyParameter("password", password);
		if (avatar != null && avatar.exists()) {
			params.setMultipart(true);
			params.addBodyParameter("avatar", avatar, "image/jpeg", avatar.getName());
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				int status = 0;
				try {
					status = new JSONObject(result).optInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (status == AppConstants.HTTP_OK) {
					handler.sendEmptyMessage(0);
				} else if (status == 403) {
					handler.sendEmptyMessage(4);
				} else if (status == 409) {
					handler.sendEmptyMessage(5);
				} else {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
