/*
 * Resets a forgotten password in two steps: a code request for the entered phone number, then a
 * POST of phone, code and new password. Both requests hand their replies to the shared handler.
 * Its case 1 reads the code reply and shows its message. Its case 2 closes the progress dialog and
 * closes the screen when the status is HTTP_OK. A 60-second TimeCount keeps the code link locked
 * between requests, and init relies on the context that initLayout sets.
 */
package com.cyrotec.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.UserBean;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;

import org.xutils.http.RequestParams;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * Created in init, so onClick and onDestroy expect init to have run first.
	 */
	private TimeCount time;
	private GeneralReturn generalreturn;
	private EditText et_phone;
	private EditText et_check_code;
	private EditText et_password;
	private TextView tv_code;
	private Button btn_sure;
	private ProgressDialog dialog;
	/**
	 * These hold the trimmed input captured when confirm is tapped; updatePwdHttp sends these
	 * fields rather than reading the EditTexts again.
	 */
	private String tel = "";
	private String yanzhengma = "";
	private String pass = "";

	private Gson gson;

	@Override
	public void initLayout() {
		context = this;
		setContentView(R.layout.activity_forget_pwd);
		generalreturn = (GeneralReturn) this.findViewById(R.id.generalreturn);
		generalreturn.getTv_title().setText("忘记密码");
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_check_code = (EditText) findViewById(R.id.et_check_code);
		tv_code = (TextView) findViewById(R.id.tv_code);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		et_phone.setInputType(InputType.TYPE_CLASS_PHONE);

		generalreturn.getBack().setOnClickListener(this);
		tv_code.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

	}

	@Override
	public void init() {
		super.init();
		// The timer runs 60000 ms in total and ticks every 1000 ms, so the label counts down in
		// whole seconds.
		time = new TimeCount(60000, 1000);
		dialog = CommonUtils.createProgressDialog(context);
		gson = new Gson();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_code:// 验证码
			initcode(et_phone.getText().toString().trim());
			break;
		case R.id.btn_sure:// 确定

			tel = et_phone.getText().toString().trim();
			yanzhengma = et_check_code.getText().toString().trim();
			pass = et_password.getText().toString().trim();

			if (isAllNull()) {
				// Confirm needs exactly 11 characters and isValidPhone; the code request checks
				// only isValidPhone.
				if (tel.length() == 11 && CommonUtils.isValidPhone(tel)) {
					if (!CommonUtils.isNetworkAvailable(context)) {
						CommonUtils.showNetworkErrorToast(context);
						return;
					}
					// The dialog is dismissed at the start of handler case 2.
					dialog.show();
					updatePwdHttp();
				} else {
					CommonUtils.showToast(context, "您的手机格式不正确，请重新填写");
				}
			}

			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// This restores the label and makes it tappable again; the handler and onDestroy also
			// call it directly to reset the link before cancel.
			tv_code.setText("获取");
			tv_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_code.setClickable(false);
			// Integer division drops the remainder, e.g. 45300 ms left shows "45秒".
			tv_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	// 发送验证码
	private void initcode(String tel) {
		if (tel == null || !CommonUtils.isValidPhone(tel)) {
			CommonUtils.showToast(context, "请输入正确手机号");

		} else {
			if (!CommonUtils.isNetworkAvailable(context)) {
				CommonUtils.showNetworkErrorToast(context);
				return;
			}
			// The timer starts before the request is sent, so the link stays locked even if the
			// request later fails; only a null bean in case 1 or onDestroy resets it early.
			time.start();
			RequestParams params = new RequestParams(ApiUrls.forgetCodeUrl
					+ tel);
			RequestHelper.getRequest(handler, params, 1,
					2);
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String str = (String) msg.obj;
			switch (msg.what) {

			case 1:
				try {

					UserBean bean = gson.fromJson(str, UserBean.class);
					// A null bean, for example from an empty reply string, ends the countdown at
					// once so the user can ask again.
					if (bean == null) {// 获取验证码失败
						time.onFinish();
						time.cancel();
						break;
					} else {
						int status = bean.getStatus();
						if (status == AppConstants.HTTP_OK) {
						}

						// The server message is shown whatever the status is.
						String message = bean.getMsg();
						if (!StringUtils.isEmpty(message)) {
							CommonUtils.showToast(context, message);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					Gson gson = new Gson();
					UserBean logoin_bean = gson.fromJson(str, UserBean.class);
					// A null reply makes getStatus throw, and the catch swallows it; the dialog
					// has already been dismissed above.
					int status = logoin_bean.getStatus();
					if (status == AppConstants.HTTP_OK) {
						finish();
						CommonUtils.showToast(context, "重置密码成功");
					} else {
						// Failures show the error field, not the msg field that case 1 uses.
						String error = logoin_bean.getError(); // 错误信息

						if (!StringUtils.isEmpty(error)) {
							CommonUtils.showToast(context, error);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 忘记密码
	private void updatePwdHttp() {

		RequestParams params = new RequestParams(ApiUrls.resetUrl);
		params.addBodyParameter("mobile", tel);
		params.addBodyParameter("code", yanzhengma);
		params.addBodyParameter("password", pass);

		RequestHelper.postRequest(handler, params, 2, 2);
	}

	// 判断输入栏不能有空
	private boolean isAllNull() {
		// Returns true only when all three inputs are non-empty; it checks phone, code and
		// password in that order and shows a toast for the first one that is empty.
		boolean bool = false;
			if (tel.equals("")) {
				CommonUtils.showToast(context, "请输入手机号");
			} else if (yanzhengma.equals("")) {
				CommonUtils.showToast(context, "请输入验证码");
			} else if (pass.equals("")) {
				CommonUtils.showToast(context, "请输入密码");
			} else {
				bool = true;
			}
		return bool;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onFinish resets the label and cancel stops further ticks once the screen is gone.
		time.onFinish();
		time.cancel();
	}
}
