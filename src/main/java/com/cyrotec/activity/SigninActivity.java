/*
 * Signs a user in with an account and password, or through Sina Weibo, WeChat or QQ authorization,
 * and on success returns result code 10 to the caller. In the password path, a click first checks
 * that the account exists. The IS_SIGNUP reply then posts the credentials, and the SIGNIN_OK reply
 * stores the id, nickname and token in SharedPrefs before posting USERTRUE. In the third-party
 * path, Umeng authorization and a profile fetch fill the shared user field. The provider/id
 * existence reply then either signs in or falls to USERFALSE, which opens SignupOkActivity with
 * that user. Every network reply goes through the one handler, keyed by message code, and a result
 * of 10 from a child started with request code 1 also closes this screen.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrotec.R;
import com.cyrotec.bean.Status;
import com.cyrotec.bean.User;
import com.cyrotec.bean.UserBean;
import com.cyrotec.bean.UserFolder;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.AppConstants;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.Map;

import org.xutils.http.RequestParams;

public class SigninActivity extends Activity implements View.OnClickListener{
	private Context    context;
	private String  			 TAG_NAME="SigninActivity";	
	/**
	 * Captured on the sign-in click and read later by userAccount, so they must be set before the
	 * IS_SIGNUP reply arrives.
	 */
	private String               account,password;                    			//获取登录帐号密码串
	/**
	 * These codes are the msg.what values that the handler switches on.
	 */
	private final int 			 USERTRUE     			 = 1;                 	//用户存在
	private final int 			 USERFALSE    			 = 2;                   //用户不存已在
	private final int			 SIGNIN_OK  			 = 3;                   //成功登录
	private final int			 THE_THIRD_PARTY 		 = 4;                   //第三方登录
	private final int			 IS_SIGNUP				 = 5;                   //是否存在注册
	private final int			 USER_REFRESH			 = 6;
//Views
	private ImageView            shutdown;                               //取消
	private TextView             tv_forget_pwd;                          //忘记密码
	private ImageView		     tv_sign_up;                             //注册
	private EditText             et_account,et_password;                 //编辑账号密码框
	private ImageView            iv_sina,iv_qq,iv_wechat;                //第三方平台 
	private Button               bt_signin;                              //登录按钮
	private LinearLayout		 ll_edit_bg;
	private Gson  				 gson;
    /**
     * Shared state: filled by a third-party profile callback or by the SIGNIN_OK reply, and handed
     * to SignupOkActivity by openSigninup.
     */
    private User				 user;
    /**
     * Read from the "flag" extra, defaulting to 0; a value of 1 makes finish play the bottom
     * slide-out animation.
     */
    private int flag;
    private ProgressDialog     dialog;
    /**
     * Must also receive onActivityResult, or the authorization callbacks below never fire.
     */
    private UMShareAPI mShareAPI;
    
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because the toasts and the analytics calls in onResume and onPause use it.
		context=this;
		setContentView(R.layout.activity_sign_in);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		flag=getIntent().getIntExtra("flag", 0);
	    tv_sign_up 				= (ImageView) findViewById(R.id.tv_sign_up);
		tv_forget_pwd 			= (TextView) findViewById(R.id.tv_forget_pwd);
		bt_signin 				= (Button)   findViewById(R.id.bt_signin);
		ll_edit_bg 				= (LinearLayout) findViewById(R.id.ll_edit_bg);
		et_account 				= (EditText) findViewById(R.id.et_account);
		et_password 			= (EditText) findViewById(R.id.et_password);
		iv_sina 			    = (ImageView) findViewById(R.id.iv_sina);
		shutdown 			    = (ImageView) findViewById(R.id.shutdown);
		iv_qq 			   		= (ImageView) findViewById(R.id.iv_qq);
		iv_wechat 			   	= (ImageView) findViewById(R.id.iv_wechat);
        initShare();
        tv_forget_pwd.setOnClickListener(this);
        shutdown.setOnClickListener(this);
        tv_sign_up.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
		bt_signin.setOnClickListener(this);
		// The handler parses every reply with this instance, so it must exist before any request
		// is sent.
		gson = new Gson();
	}
	
	private void initShare(){
		mShareAPI=UMShareAPI.get(this);
	}
	//用户登录
	private void userAccount() {
		// Only called from the IS_SIGNUP case, after the server confirms the account exists.
		RequestParams params=new RequestParams(ApiUrls.signinUrl);
		params.addBodyParameter("username",account);
		params.addBodyParameter("password",password);
		// On success the handler's SIGNIN_OK case parses the reply; USERFALSE is passed as the
		// other code and opens registration.
		RequestHelper.postRequest(handler, params, SIGNIN_OK, USERFALSE);
	}
	
	//新浪微博登录
	private void sinaSignin() {
		// Two steps: doOauthVerify authorizes, and only when it returns non-null data does the
		// nested getPlatformInfo fetch the profile.
		final SHARE_MEDIA  platform=SHARE_MEDIA.SINA;
		mShareAPI.doOauthVerify(SigninActivity.this, platform, new UMAuthListener() {
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Toast.makeText( context, "授权失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
				if(data!=null){
					mShareAPI.getPlatformInfo(SigninActivity.this, platform, new UMAuthListener() {
						@Override
						public void onError(SHARE_MEDIA platform, int action, Throwable t) {
						}
						@Override
						public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
							Log.e("--333---","===="+data);
							if(data!=null){
								user = new User();
								// A gender of "1" becomes "m"; any other value, for example "2",
								// becomes "f".
								if(data.get("gender").toString().equals("1")){
									user.setSex_to_s("m");
								}else{
									user.setSex_to_s("f");
								}
								user.setId(data.get("uid").toString());
								user.setCity(data.get("location").toString());
								user.setIcon(data.get("profile_image_url").toString());
								user.setNickname(data.get("screen_name").toString());
								// The provider string becomes a path segment of the existence URL
								// in startSigninuUp.
								user.setProvider("weibo");
								startSigninuUp(user);
							}
						}
						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
						}
					});  
				}
			}
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Toast.makeText(context, "取消授权", Toast.LENGTH_SHORT).show();
			}
		});	
	}
	//微信登录
	private void wechatSignin() {
		// Same two-step shape as the Weibo flow, reading WeChat's own profile keys.
		final SHARE_MEDIA  platform=SHARE_MEDIA.WEIXIN;
		mShareAPI.doOauthVerify(SigninActivity.this, platform, new UMAuthListener() {
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Toast.makeText( context, "授权失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
				if(data!=null){
					mShareAPI.getPlatformInfo(SigninActivity.this, platform, new UMAuthListener() {
						@Override
						public void onError(SHARE_MEDIA platform, int action, Throwable t) {
						}
						@Override
						public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
							Log.e("--333---","===="+data);
							if(data!=null){
								user = new User();
								// A sex of "1" maps to "m"; anything else maps to "f".
								if(data.get("sex").toString().equals("1")){
									user.setSex_to_s("m");
								}else{
									user.setSex_to_s("f");
								}
								user.setId(data.get("openid").toString());
								// The unionid is kept in the at field, and country is stored as
								// the province.
								user.setAt(data.get("unionid").toString());
								user.setProvince(data.get("country").toString());
								user.setCity(data.get("city").toString());
								user.setIcon(data.get("headimgurl").toString());
								user.setNickname(data.get("nickname").toString());
								user.setProvider("wechat");
								startSigninuUp(user);
							}
						}
						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
						}
					});  
				}
			}
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Toast.makeText( context, "取消授权", Toast.LENGTH_SHORT).show();
			}
		});	
	}
	//Qq登录
	private void qqSignin(){
		// Same authorize-then-fetch shape; here gender is compared with the Chinese word for male
		// rather than a digit.
		final SHARE_MEDIA  platform=SHARE_MEDIA.QQ;
		mShareAPI.doOauthVerify(SigninActivity.this, platform, new UMAuthListener() {
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Toast.makeText( context, "授权失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
				if(data!=null){
					mShareAPI.getPlatformInfo(SigninActivity.this, platform, new UMAuthListener() {
						
						@Override
						public void onError(SHARE_MEDIA platform, int action, Throwable t) {
							
						}
						
						@Override
						public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
							if(data!=null){
								user = new User();
								user.setId(data.get("openid").toString());
								if(data.get("gender").equals("男")){
									user.setSex_to_s("m");
								}else{
									user.setSex_to_s("f");
								}
								// The QQ province value is stored as the user's city.
								user.setCity(data.get("province").toString());
								user.setIcon(data.get("profile_image_url").toString());
								user.setNickname(data.get("screen_name").toString());
								user.setProvider("qq");
								startSigninuUp(user);
							}
						}
						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
						}
					});  
				}
			}
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Toast.makeText( context, "取消授权", Toast.LENGTH_SHORT).show();
			}
		});	
	}
	//第三方登录的请求
	private void startSigninuUp(User user) {
		// A profile without a nickname is treated as a failed fetch and only shows a toast.
		if(user!=null&&user.getNickname()!=null){
			// The URL is thirdExistUrl + provider + pathSeparator + id; for example, provider "qq"
			// and id "abc" give thirdExistUrl + "qq" + pathSeparator + "abc".
			RequestParams params=new RequestParams(
					ApiUrls.thirdExistUrl 
					+user.getProvider()
					+ApiUrls.pathSeparator + user.getId());
			RequestHelper.getRequest(handler, params, THE_THIRD_PARTY, USERFALSE);
		}else{
			Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_SHORT).show();	
		}
	}
	//打开第三方注册
	private void openSigninup() {
		// Passes whatever the user field holds now, so it depends on a preceding third-party fetch
		// or sign-in.
		Intent intent=new Intent(this,SignupOkActivity.class);
		intent.putExtra("user",user);
		// Request code 1 lets onActivityResult close this screen when registration returns 10.
		startActivityForResult(intent, 1);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//取消登录
		case R.id.shutdown:
			finish();
			break;
		case R.id.bt_signin:
			// Both fields are trimmed, so input made only of spaces counts as empty.
			account  = et_account.getText().toString().trim();
			password = et_password.getText().toString().trim();
			if(!StringUtils.isEmpty(account)&&!StringUtils.isEmpty(password)){
				RequestParams params =null;
				// Phone numbers are checked under the "mobile/" path; any other account goes
				// straight after the base URL.
				if(CommonUtils.isValidPhone(account)){
					params = new RequestParams(ApiUrls.userExistenceUrl + "mobile/" + account);
				}else{
					try {
						// The account is URL-encoded so characters such as spaces or @ survive as
						// a path segment.
						String encode = URLEncoder.encode(account, "UTF-8");
						params = new RequestParams(ApiUrls.userExistenceUrl +encode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The reply lands in IS_SIGNUP, which decides whether to post the password.
				RequestHelper.getRequest(handler, params, IS_SIGNUP, USERFALSE);
			}else{
				Toast.makeText(this, "请输入账号或密码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		case R.id.tv_sign_up:
			// Request code 1 means a registration that signs in and returns 10 also closes this
			// screen.
			startActivityForResult(new Intent(this, SignupActivity.class),1);
			break;
		case R.id.iv_wechat:
			try {
				// Checks that the WeChat app is installed before starting authorization.
				if(mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)){
					wechatSignin();
				}else{
					CommonUtils.showToast(context, "您还未安装微信客户端");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_qq:
			if(mShareAPI.isInstall(this, SHARE_MEDIA.QQ)){
				qqSignin();
			}else{
				CommonUtils.showToast(context, "您还未安装QQ客户端");
			}
			break;
		case R.id.iv_sina:
			try {
				sinaSignin();
			} catch (Exception e) {
				e.printStackTrace();
			}	
			break;
		case R.id.tv_right_title:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * A single handler receives every reply; msg.obj carries the response body as a String.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String str = (String)msg.obj;
			switch (msg.what) {
			// Common end of every successful sign-in path.
			case USERTRUE:
				CommonUtils.setJpushAlias(context);
				// Result code 10 tells the caller the user is now signed in.
				setResult(10);
				finish();
				break;
			case USERFALSE:
				// Registration uses the user field as it stands, so the form is prefilled after a
				// third-party fetch.
				openSigninup();
				break;
			case SIGNIN_OK:
				try {
					UserBean userBean=gson.fromJson(str, UserBean.class);
				    // Any status other than HTTP_OK is reported as a wrong password.
				    if(userBean.getStatus()==AppConstants.HTTP_OK){
				    	if(userBean.getUser()!=null){
				    		user=userBean.getUser();	
				    		// The id, nickname and token are each stored only when non-empty, so
				    		// an empty field leaves the earlier saved value in place.
				    		if(!StringUtils.isEmpty(user.getId())){
				    			SharedPrefs.setUserId(user.getId(),context);
				    		}
				    		if(!StringUtils.isEmpty(user.getNickname())){
				      			SharedPrefs.setNickname(user.getNickname(),context);
				      		}
				    	}
				    	if(!StringUtils.isEmpty(userBean.getToken())){
			    			SharedPrefs.setToken(userBean.getToken(),context);
			    		}
				    	// Success is posted as a new message, so the USERTRUE steps run on a later
				    	// pass of the message loop.
				    	handler.sendEmptyMessage(USERTRUE);
				    }else{
				    	CommonUtils.showToast(context, "密码错误了");
				    }
				} catch (Exception e) {
						e.printStackTrace();
				}
			break;
			case THE_THIRD_PARTY:
				try {
					UserBean userBean=gson.fromJson(str, UserBean.class);
					// A result of "1" means the third-party account already exists; any other
					// value, including null, sends USERFALSE and leads to registration.
					if(userBean!=null&&userBean.getResult()!=null&&userBean.getResult().equals("1")){
						if(userBean.getUser()!=null){
				    		if(!StringUtils.isEmpty(userBean.getUser().getId())){
				    			SharedPrefs.setUserId(userBean.getUser().getId(),context);
				    		}
				    		if(!StringUtils.isEmpty(userBean.getUser().getNickname())){
				      			SharedPrefs.setNickname(userBean.getUser().getNickname(),context);
				      		}
				    	}
				    	if(!StringUtils.isEmpty(userBean.getToken())){
			    			SharedPrefs.setToken(userBean.getToken(),context);
			    		}
				    	handler.sendEmptyMessage(USERTRUE);
					}else{
						handler.sendEmptyMessage(USERFALSE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case IS_SIGNUP:
				try {
					Status status = gson.fromJson(str, Status.class);
					// A result of 0 means no such account; any other value goes on to post the
					// password.
					if(status.getResult()==0){
						CommonUtils.showToast(SigninActivity.this, "用户还没有注册哦╭(╯3╰)╮");
					}else{
						userAccount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case USER_REFRESH:
				try {
					UserFolder UserFolder = gson.fromJson(str,UserFolder.class);
					UserFolder.getHobbies().size();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// The finally block posts USERTRUE whether or not parsing succeeded.
					handler.sendEmptyMessage(USERTRUE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Forwarding the result to Umeng completes the authorization callbacks.
			mShareAPI.onActivityResult(requestCode, resultCode, data);
			// Either child started with request code 1 returns 10 once the user is signed in.
			if(requestCode==1&&resultCode==10){
				CommonUtils.setJpushAlias(context);
				setResult(10);
				finish();
			}
	}

	@Override
	public void finish() {
		// Applies to every path that closes this screen, including the handler's USERTRUE case.
		super.finish();
		if(flag==1){
			// Enter animation 0 means none; only the exit slides out.
			overridePendingTransition(0,R.anim.push_bottom_out);
		}
	}
}
