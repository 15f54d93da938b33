/*
 * First step of phone registration. It validates a phone number, requests a verification code for
 * it, and then sends SignupOkActivity a User carrying the mobile number and the entered code. The
 * code request goes through RequestHelper to the handler, which parses a SignupCode reply. On code
 * 0 it starts a 60-second countdown that locks the resend button, then shows the server's message.
 * A result of 10 from SignupOkActivity is passed back to this activity's caller.
 */
package com.cyrotec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.SignupCode;
import com.cyrotec.bean.User;
import com.cyrotec.my.WebViewActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;
import com.umeng.analytics.MobclickAgent;

import org.xutils.http.RequestParams;

public class SignupActivity extends BaseActivity  implements View.OnClickListener{
	private Context  			context;
	private String 			    TAG_NAME		   	= "SignupActivity";
	private Button   			bu_sign_up_next;//      下一步
	private EditText 			et_phone,et_check_code;//电话号，验证号
	private TextView            tv_code,tv_privacy;// 获取验证码  文本
	/**
	 * Shared header view; its back button closes this screen.
	 */
	private GeneralReturn 		generalreturn;              		//统一的头部文件
	/**
	 * One timer instance is reused, so each successful code request restarts the same countdown.
	 */
	private TimeCount 			time;              					//倒计时
	/**
	 * Written by the INITCODE case and shown by case 1.
	 */
	private String				msgs;                      			//提示信息
	private final int			INITCODE           					= 2;			//获取验证码
	private User                userSignin;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG_NAME); //友盟统计页面
		MobclickAgent.onResume(context);
	}  
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG_NAME);
		MobclickAgent.onPause(context);
	}
	@Override
	public void initLayout() {
		context=this;
		setContentView(R.layout.activity_sign_up);
		userSignin            = new User();
		generalreturn         = (GeneralReturn)findViewById(R.id.generalreturn);
		bu_sign_up_next       = (Button)findViewById(R.id.bu_sign_up_next);     
		et_phone			  = (EditText)findViewById(R.id.et_phone);
		et_check_code         = (EditText)findViewById(R.id.et_check_code);
		tv_code               = (TextView)findViewById(R.id.tv_code);
		tv_privacy            = (TextView)findViewById(R.id.tv_privacy);
		generalreturn.getTv_title().setText("注册");
		// Sixty seconds in total, ticking once per second.
		time=new TimeCount(60000,1000);
		generalreturn.getBack().setOnClickListener(this);
		bu_sign_up_next.setOnClickListener(this);
		tv_privacy.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		// Shows the phone keypad for the number field.
		et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	//获取验证码的方法
	private void initcode() {
		//获取inputphone的text
		userSignin.setMobile(et_phone.getText().toString().trim()); 
		// Rejects the number before any request when isValidPhone fails.
		if(userSignin.getMobile()!=null&&CommonUtils.isValidPhone(userSignin.getMobile())){
			RequestParams params= new RequestParams(ApiUrls.signupCodeUrl + userSignin.getMobile());
			// The last two arguments are both 2, the value of INITCODE.
			RequestHelper.getRequest(handler, params, INITCODE, 2);
		}else{
			CommonUtils.showToast(this, "您的手机格式不正确，请重新填写");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.tv_code:
			initcode();                    //初始化验证码
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tv_privacy:
			if(!CommonUtils.isNetworkAvailable(this)){
				CommonUtils.showToast(this, "当前没有网络");
				return;
			}
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("url", ApiUrls.agreementUrl);
			intent.putExtra("title", "服务条款");
			startActivity(intent);
			break;
		case R.id.bu_sign_up_next:
			//传值
			userSignin.setAvatar_content(et_check_code.getText().toString().trim());//校验码
			userSignin.setMobile(et_phone.getText().toString().trim());
			if( userSignin!=null && !StringUtils.isEmpty(userSignin.getMobile())){
				// The number must be exactly 11 characters and also pass isValidPhone.
				if( userSignin.getMobile().length()==11 && CommonUtils.isValidPhone(userSignin.getMobile())){
					// Only the length is checked here, so "12345" is rejected while any six
					// characters pass.
					if( userSignin.getAvatar_content().length()==6 ){
						Intent intent_next_sign_up  = new Intent(SignupActivity.this,SignupOkActivity.class);
						intent_next_sign_up.putExtra("user", userSignin);
						// Request code 1 is matched in onActivityResult.
						this.startActivityForResult(intent_next_sign_up,1);
					}else{
						CommonUtils.showToast(context, "验证码必须为6位数字");
					}
				}else{
					CommonUtils.showToast(context, "您的手机格式不正确，请重新填写");
				}
			}else{
				Toast.makeText(SignupActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String str = (String)msg.obj;
			Gson gson  = new Gson();
			switch (msg.what) {
			case 1:
				Toast.makeText(SignupActivity.this,msgs, Toast.LENGTH_LONG).show();
				break;
			case INITCODE:
				try {
					SignupCode signupCode=gson.fromJson(str, SignupCode.class);
					msgs=signupCode.getMsg();
					// Only code 0 starts the countdown, but the server message is shown in either
					// case.
					if(signupCode.getCode()==0){
						time.start();
					}
					// The message is shown through a separate message code, so the toast appears
					// after this case returns.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Locks the code button while counting down and unlocks it at the end.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {// 倒计时完成
			tv_code.setText("重新验证");
			tv_code.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			tv_code.setClickable(false);//防止重复点击
			// Integer division floors the value, so 59999 ms remaining shows as 59 seconds.
			tv_code.setText(millisUntilFinished/1000+"秒"); 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing 10 back lets SigninActivity's request code 1 check close it too.
		if(requestCode==1&&resultCode==10){
			setResult(10);
			finish();
		}
	}

}
