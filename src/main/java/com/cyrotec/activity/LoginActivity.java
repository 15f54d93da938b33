/*
 * Shows a login screen and signs in by loading the site's main page (PathUtil.mainpath) in a
 * hidden WebView, then calling the page's JavaScript login_location with credentials once the page
 * finishes. The page answers through the "stub" interface, whose callbacks store nickname,
 * password and id in the "userinfo" preferences, rebuild the static user and finish the activity.
 * Third-party login runs through ShareSDK authorize, then LoginService.checkIsExist, whose reply
 * on checkotherhandler reloads the page or opens registration. The flags loginType, islocallogin,
 * retryLogin, regisdone and isforget steer onPageFinished. The static context and wb_login are set
 * in initViews, so the static helpers and other_han need onCreate first.
 */
package com.cyrotec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.cyrotec.R;
import com.cyrotec.utils.StatusBarHelper;
import com.cyrotec.util.PathUtil;
import com.cyrotec.util.ToolsClass;
import com.cyrotec.util.mProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener for ShareSDK authorization results, Callback so UIHandler can
 * deliver those results back as Messages, and OnTouchListener to swap the logo when a text field
 * is touched.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LoginActivity extends Activity implements PlatformActionListener,Callback,OnTouchListener{

	/**
	 * Public and static so other classes can reach it; it is looked up in onCreate after initViews
	 * has run.
	 */
	public static TextView tv_check_status;
	EditText et_username;
	EditText et_pwd;

	RelativeLayout rl_top_navigation;
	RelativeLayout et_pwd_parent;
	RelativeLayout et_username_parent;
	TextView tv_reg_account;
	TextView tv_forget_pwd;
	RelativeLayout iv_qqLogin;
	RelativeLayout iv_wechatLogin;
	RelativeLayout iv_sinaLogin;
	RelativeLayout rl_bot;
	RelativeLayout rl_bot_login;
	View v_linetwo;
	Button iv_login;
	ImageView iv_logo;
	ImageView iv_qqLogin_icon;
	ImageView iv_wechatLogin_icon;
	ImageView iv_sinaLogin_icon;
	RelativeLayout iv_logo_parent;

	RelativeLayout iv_goback;
	ImageView iv_goback_icon;
	TextView iv_login_text;

	/**
	 * Filled by reSetSize from the default display; the forget-password branch of onPageFinished
	 * also uses screenHeight to size the WebView.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Holds the "_id" taken from the last successful login reply; it is written just before
	 * saveOrUpdateUserPwd stores it.
	 */
	public static String id;
	
	AlertDialog alertDialog;
	/**
	 * When this is 1 and loginType is not "local", onPageFinished signs in with user's name and
	 * SureInfo_RegisterActivity.mPwd.
	 */
	public static int regisdone = 0;
	/**
	 * Static so the static other_han handler can reload it; it points at the WebView of the most
	 * recently created instance.
	 */
	static WebView wb_login;

	/**
	 * Tag on every message sent to UIHandler; handleMessage does not check it and switches on arg1
	 * instead (1 success, 2 failure, 3 cancel).
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;
	Platform qq;
	Platform sina ;
	Platform wechat;
	/**
	 * Set in initViews and used by the static preference helpers, which fail if called before any
	 * instance has been created.
	 */
	static Context context;
	/**
	 * Shared login state; it is replaced with a new User in onCreate, in onComplete and after each
	 * successful login callback.
	 */
	public static User user = new User();

	/**
	 * Empty at start, "local" after login(), "others" after a third-party onComplete;
	 * onPageFinished reads it to choose which credentials to send.
	 */
	String loginType = "";
	/**
	 * Shown on the login and third-party buttons; the back key can cancel it but a touch outside
	 * cannot.
	 */
	Dialog progressdialog;
	/**
	 * Built in onComplete and checkotherhandler from the user fields; onPageFinished logs it on
	 * the third-party path.
	 */
	String json;
	String usn;
	String pad;
	/**
	 * 0 sends the typed password; 1, set by the retry dialog, sends user's password instead.
	 */
	int retryLogin = 0;
	/**
	 * Every created LoginActivity adds itself in onCreate so the back button can finish the whole
	 * stack.
	 */
	public static List<Activity> loginlist = new ArrayList<Activity>();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Sets or clears the translucent-status bit without touching other window flags; with on
	 * false, flags AND ~bits drops only that bit.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before reSetSize, which resizes the views it finds, and before
		// getUserPwd, which needs the context it sets.
		setContentView(R.layout.activity_login);
		loginlist.add(this);
		user = new User();
		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.hongse);//通知栏所需颜色   
		initViews();
		tv_check_status = (TextView)findViewById(R.id.asdsadasdasdasdsa);
		// Each factor is in tenths of the screen height, e.g. navigation 0.75 on a 1920 px screen
		// gives 1920*0.75/10 = 144 px.
		reSetSize(0.75, 1.9, 0.8, 0.8, 0.7, 0.7, 1);
		//设置4.4系统的状态栏看起来的显示
		setTranslucentStatus(false);
		// With nothing stored yet each field comes back as the default "000", so user starts with
		// that name, password and id.
		String infojson = getUserPwd();
		user = new User();
		// Each setter parses infojson anew; a JSONException is only printed, leaving the remaining
		// fields unset.
		try {
			user.setName(new JSONObject(infojson).optString("nickname"));
			user.setPassword(new JSONObject(infojson).optString("password"));
			user.setUserid(new JSONObject(infojson).optString("id"));
			Log.e("new JSONObject(infojson).optString()", new JSONObject(infojson).optString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}//onCreate
	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews()
	{
		// Assigned first so the static preference helpers have a Context.
		context = this;
		iv_goback_icon = (ImageView) findViewById(R.id.iv_goback_icon);
		// Uses MainActivity's screen size, not this class's, which reSetSize fills later; the back
		// icon gets 3% of width and height.
		RelativeLayout.LayoutParams bottomParax = new RelativeLayout.LayoutParams( (int) (MainActivity.screenWidth * .03) , (int) (MainActivity.screenHeight * .03));
		bottomParax.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv_goback_icon.setLayoutParams(bottomParax);
		progressdialog = mProgressDialog.getDialog(this);
		progressdialog.setCancelable(true);
		progressdialog.setCanceledOnTouchOutside(false);
		iv_goback = (RelativeLayout)findViewById(R.id.iv_goback);
		iv_goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes every LoginActivity on the stack, including this one.
				for (int i = 0; i < loginlist.size(); i++) {
					loginlist.get(i).finish();
				}
				loginlist.remove(this);
				finish();
			}
		});
		
		// JavaScript is enabled because login works by calling page functions; saving passwords
		// and form data is turned off, and webviewutil is exposed to the page as "stub".
		wb_login = (WebView)findViewById(R.id.wb_login);
		wb_login.getSettings().setDomStorageEnabled(true); 
		wb_login.getSettings().setJavaScriptEnabled(true);
		wb_login.getSettings().setSavePassword(false);
		wb_login.getSettings().setSaveFormData(false);
		wb_login.getSettings().setSupportZoom(false);
		wb_login.addJavascriptInterface(new webviewutil(), "stub");

		wb_login.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isOwnPage(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("url", url);
				// Finishing the sign-in page hides the WebView and restores the "登录" title.
				if (url.equals("http://m.shopapp.example/signin")) {//登陆界面
					wb_login.setVisibility(View.GONE);
					iv_login_text.setText("登录");
				}
				// isforget 0 is the login flow; only pages on the own site trigger the JavaScript
				// call, so external redirects send no credentials.
				if (isforget == 0) {
					if (!isOwnPage(url)) {
						return;
					}
					// Three cases: local login sends the typed name with the typed password (or,
					// on retry, user's password); regisdone 1 sends the new account; any other
					// case is the third-party path.
					if (loginType.equals("local")) {
						String username = String.valueOf(et_username.getText());
						String password = String.valueOf(et_pwd.getText());
						Log.e("pppppp", "ppp");
						if (retryLogin == 0) {
							// Values are escaped because they sit inside single-quoted JavaScript
							// literals; a name O'Neil is sent as O\'Neil.
							wb_login.loadUrl("javascript:login_location('android',{username:'"+jsEscape(username)+"',password:'"+jsEscape(password)+"'})");
						}else
						{
							wb_login.loadUrl("javascript:login_location('android',{username:'"+jsEscape(username)+"',password:'"+jsEscape(user.getPassword())+"'})");
						}
					}else if (regisdone == 1) {
						Log.e("pppppp", "asdsadasda");
						Log.e("pppppp", user.getName());
						wb_login.loadUrl("javascript:login_location('android',{username:'"+jsEscape(user.getName())+"',password:'"+jsEscape(SureInfo_RegisterActivity.mPwd)+"'})");
					}else {
						Log.e("otherloginjson", json);
						// Makes login_location treat the reply as an account login, with a retry
						// dialog on failure.
						islocallogin = 1;
						wb_login.loadUrl("javascript:login_location('android',{username:'"+jsEscape(user.getName())+"',password:'"+jsEscape(user.getPassword())+"'})");
					}
				}else
				{
					iv_login_text.setText("忘记密码");
					// Fills the space under the navigation bar, e.g. 1920 - (144 + 75 px status
					// bar) = 1701 px.
					int setheight = screenHeight-(rl_top_navigation.getHeight()+getStatusBarHeight());
					Log.e("setheightsetheightsetheightsetheight", setheight+",");
					RelativeLayout.LayoutParams wbHeight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, setheight);
					wbHeight.addRule(RelativeLayout.BELOW,R.id.rl_top_navigation);
					wb_login.setLayoutParams(wbHeight);
					wb_login.postInvalidate();
					// Reset so the next page load runs the login flow again.
					isforget = 0;
					// The first back press only hides the forget page and restores the title, then
					// installs a listener that finishes the activity on the next press.
					iv_goback.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							wb_login.setVisibility(View.GONE);
							iv_login_text.setText("登录");
							iv_goback.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
						}
					});
				}
			}//onPageFinished
		});//设置Web视图
		

		iv_login_text = (TextView)findViewById(R.id.iv_login_text);
		iv_qqLogin_icon = (ImageView)findViewById(R.id.iv_qqLogin_icon);
		iv_wechatLogin_icon =(ImageView)findViewById(R.id.iv_wechatLogin_icon);
		iv_sinaLogin_icon = (ImageView)findViewById(R.id.iv_sinaLogin_icon);
		iv_logo = (ImageView)findViewById(R.id.iv_logo);
		et_username = (EditText)findViewById(R.id.et_username);
		// Touching either field swaps the logo image through onTouch.
		et_username.setOnTouchListener(this);
		et_pwd = (EditText)findViewById(R.id.et_pwd);
		et_pwd.setOnTouchListener(this);
		v_linetwo = findViewById(R.id.v_linetwo);
		iv_login = (Button)findViewById(R.id.iv_login);
		iv_login.setOnClickListener(new OnClickListener() {//登陆动作
			@Override
			public void onClick(View v) {
				// A button login always handles the reply as typed credentials.
				islocallogin = 0;
				// The username is checked before the password, so with both empty only the
				// username toast shows.
				if (!TextUtils.isEmpty(et_username.getText().toString())) {
					if (!TextUtils.isEmpty(et_pwd.getText().toString())) {
						progressdialog.show();
						// login() only loads the page; the credentials are sent from
						// onPageFinished once it finishes.
						login();
					}else
					{
						Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		rl_bot = (RelativeLayout)findViewById(R.id.rl_bot);
		rl_top_navigation = (RelativeLayout)findViewById(R.id.rl_top_navigation);
		tv_reg_account = (TextView)findViewById(R.id.tv_reg_account);
		tv_reg_account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {//注册动作
				startActivity(new Intent(LoginActivity.this, GetCode_RegisterActivity.class));
			}
		});
		tv_forget_pwd = (TextView)findViewById(R.id.tv_forget_pwd);
		tv_forget_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {//忘记密码动作
				// Setting isforget to 1 makes onPageFinished run the forget-password branch for
				// the page loaded here.
				wb_login.setVisibility(View.VISIBLE);
				wb_login.loadUrl(PathUtil.mainpath+"/forget");
				isforget = 1;
			}
		});
		rl_bot = (RelativeLayout)findViewById(R.id.rl_bot);
		rl_bot_login = (RelativeLayout)findViewById(R.id.rl_bot_login);
		iv_qqLogin = (RelativeLayout)findViewById(R.id.iv_qqLogin);
		iv_qqLogin.setOnClickListener(new OnClickListener() {//qq登陆动作
			@Override
			public void onClick(View v) {
				// The dialog stays up until onCancel or the page's login reply dismisses it.
				progressdialog.show();
				otherLogin(qq, QQ.NAME);
			}
		});
		iv_sinaLogin = (RelativeLayout)findViewById(R.id.iv_sinaLogin);
		iv_sinaLogin.setOnClickListener(new OnClickListener() {//sina登陆动作
			@Override
			public void onClick(View v) {
				progressdialog.show();
				otherLogin(sina, SinaWeibo.NAME);
			}
		});
		iv_wechatLogin =(RelativeLayout)findViewById(R.id.iv_wechatLogin);
		iv_wechatLogin.setOnClickListener(new OnClickListener() {//微信登陆动作
			@Override
			public void onClick(View v) {
				progressdialog.show();
				otherLogin(wechat, Wechat.NAME);
			}
		});
		iv_logo_parent = (RelativeLayout)findViewById(R.id.iv_logo_parent);
		et_pwd_parent = (RelativeLayout)findViewById(R.id.et_pwd_parent);
		et_username_parent = (RelativeLayout)findViewById(R.id.et_username_parent);
	}
	/**
	 * 本地登陆方法
	 */
	public void login() {
		// Marks the flow as local, hides the keyboard, then loads the main page whose
		// onPageFinished sends the typed credentials.
		loginType = "local";
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		wb_login.loadUrl(PathUtil.mainpath);
	}
	//判断页面是否属于本站
	static boolean isOwnPage(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(PathUtil.mainpath);
		Uri target = Uri.parse(url);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}
	//转义JS字符串中的特殊字符
	private static String jsEscape(String s) {
		if (s == null) {
			return "null";
		}
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	/**
	 * Reads the platform's status_bar_height dimension and returns it in pixels.
	 */
	private int getStatusBarHeight() {
		Resources resources = this.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		int height = resources.getDimensionPixelSize(resourceId);
		Log.v("dbw", "Status height:" + height);
		return height;
	}

	/**
	 * Heights are screenHeight*factor/10, truncated to int when applied, e.g. logo 1.9 on 1920 px
	 * gives 364.8, then 364 px; widths are the full screen or 90% of it.
	 */
	public void reSetSize(double navigation,double logo,double username,double password,double login,double forget,double otherLogin)
	{
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		double rlDouble = screenHeight*navigation/10;
		double logoDouble = screenHeight*logo/10;
		double usernameDouble = screenHeight*username/10;
		double passwordDouble = screenHeight*password/10;
		double loginButton = screenHeight*login/10;
		double forgetDouble = screenHeight*forget/10;
		double rl_bot_login = screenHeight*otherLogin/10;

		//顶部导航
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,(int) rlDouble);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl_top_navigation.setLayoutParams(params);
		//logo区域
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(screenWidth,(int)logoDouble);
		params1.addRule(RelativeLayout.BELOW,R.id.rl_top_navigation);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv_logo_parent.setLayoutParams(params1);
		RelativeLayout.LayoutParams bottomParax = new RelativeLayout.LayoutParams( (int) (screenWidth * .03) , (int) (screenHeight * .03));
		bottomParax.addRule(RelativeLayout.CENTER_IN_PARENT);
		//用户名区域
		RelativeLayout.LayoutParams face = new RelativeLayout.LayoutParams(screenWidth,(int) usernameDouble);
		face.addRule(RelativeLayout.BELOW,R.id.iv_logo_parent);
		// A negative top margin pulls the username row 10 px up into the logo area.
		face.setMargins(0,-10,0,0);
		face.addRule(RelativeLayout.CENTER_HORIZONTAL);
		et_username_parent.setLayoutParams(face);
		//密码区域
		RelativeLayout.LayoutParams face1 = new RelativeLayout.LayoutParams(screenWidth,(int) passwordDouble);
		face1.addRule(RelativeLayout.BELOW,R.id.et_username_parent);
		face1.setMargins(0,2,0,0);
		face1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		et_pwd_parent.setLayoutParams(face1);
		//中间线区域
		RelativeLayout.LayoutParams face2 = new RelativeLayout.LayoutParams(screenWidth,1);
		face2.addRule(RelativeLayout.BELOW,R.id.et_pwd_parent);
		v_linetwo.setLayoutParams(face2);
		//登陆按钮
		RelativeLayout.LayoutParams face3 = new RelativeLayout.LayoutParams((int)(screenWidth*0.9),(int)loginButton);
		face3.addRule(RelativeLayout.BELOW,R.id.v_linetwo);
		face3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		face3.setMargins(0, 60, 0, 0);
		iv_login.setLayoutParams(face3);
		//忘记密码区域
		RelativeLayout.LayoutParams face4 = new RelativeLayout.LayoutParams((int)(screenWidth*0.9),(int)forgetDouble);
		face4.addRule(RelativeLayout.BELOW,R.id.iv_login);
		face4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		face4.setMargins(0, 5, 0, 0);
		rl_bot.setLayoutParams(face4);
		RelativeLayout.LayoutParams face5 = new RelativeLayout.LayoutParams((int)(screenWidth*0.9),(int)rl_bot_login);
		face5.addRule(RelativeLayout.BELOW,R.id.ll_userotherlogin_info);
		face5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		face5.setMargins(0, 20, 0, 0);
		this.rl_bot_login.setLayoutParams(face5);
		// The logo takes 32% of the width and 13.2% of the height, pinned to its parent's bottom.
		RelativeLayout.LayoutParams bottomParams1 = new RelativeLayout.LayoutParams((int)(screenWidth*0.32), (int)(screenHeight*0.132));
		bottomParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv_logo.setLayoutParams(bottomParams1);
		// One LayoutParams object is applied to all three platform icons, giving each 16% by 9% of
		// the screen.
		RelativeLayout.LayoutParams llpar = new RelativeLayout.LayoutParams((int)(screenWidth*0.16), (int)(screenHeight*0.09));
		llpar.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv_sinaLogin_icon.setLayoutParams(llpar);
		iv_wechatLogin_icon.setLayoutParams(llpar);
		iv_qqLogin_icon.setLayoutParams(llpar);
		RelativeLayout.LayoutParams bottomParax1 = new RelativeLayout.LayoutParams( (int) (screenWidth * .03) , (int) (screenHeight * .03));
		bottomParax1.addRule(RelativeLayout.CENTER_IN_PARENT);

	}//reSetSize
	/**
	 * Initializes ShareSDK, looks the platform up by nameString, registers this activity as
	 * listener and starts authorization; the result arrives in onComplete, onError or onCancel.
	 */
	public void otherLogin(Platform platform,String nameString) {
		ShareSDK.initSDK(this);
		Platform other =  ShareSDK.getPlatform(this,nameString);
		other.setPlatformActionListener(LoginActivity.this); // 设置授权回调
		other.authorize();
	}
	@Override
	public void onCancel(Platform platform, int action) {
		// Posts arg1 3 through UIHandler so handleMessage shows the cancel toast.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);	
		progressdialog.dismiss();
	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (!platform.equals(user.getPlatformname())) {
			// Switches the flow to third-party, posts arg1 1 for the success toast, and rebuilds
			// user from the platform's stored name, icon, id, platform name and gender.
			loginType = "others";
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
			user= new User();
			user.setName(platform.getDb().getUserName());
			user.setIcon(platform.getDb().getUserIcon());
			user.setUserid(platform.getDb().getUserId());
			user.setPlatformname(platform.getDb().getPlatformNname());
			user.setSex(platform.getDb().getUserGender());
			json = "{\"name\":\""+user.getName()+"\",\"icon\":\""+user.getIcon()+"\",\"userid\":\""+user.getUserid()+"\",\"platformname\":\""+user.getPlatformname().toLowerCase()+"\",\",\"sex\":\""+user.getSex()+
					"\",\"unionid\":\""+user.getUnionid()+"\",\"city\":\""+user.getCity()+"\",\"province\":\""+user.getProvince()+"\",\"password\":\""+user.getPassword()+"}";
		}		
		// Asks whether this platform account already exists, passing the lower-cased platform name
		// and user id; the answer comes back on checkotherhandler.
		LoginService.checkIsExist(user.getPlatformname().toLowerCase(), user.getUserid(), LoginActivity.this, checkotherhandler, user.getUserid(), user.getPlatformname());
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Posts arg1 2 with the Throwable as obj, so handleMessage shows the failure toast.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		ShareSDK.logDemoEvent(4, platform);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1:
			//成功
		{
			Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();
		}break;
		case 2:
			//失败
		{
			Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
		}break;
		case 3:
			//取消
		{
			Toast.makeText(this, "取消登陆", Toast.LENGTH_SHORT).show();
		}
		break;
		}
		return false;
	}
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		switch (id) {
		case R.id.et_username:
			iv_logo.setBackground(getResources().getDrawable(R.drawable.logonormal));
			iv_logo.postInvalidate();
			break;
		case R.id.et_pwd:
			iv_logo.setBackground(getResources().getDrawable(R.drawable.logohide));
			iv_logo.postInvalidate();
			break;
		}
		return false;
	}

	/**
	 * Writes nickname, password and id under the "userinfo" preferences; commit writes
	 * synchronously, and context must already be set.
	 */
	public static void saveOrUpdateUserPwd(String nickname,String password,String id){
		SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("password", password);  
		editor.putString("nickname", nickname); 
		editor.putString("id", id); 
		Log.e("cun", id);
		editor.commit();
	}//保存用户信息
	/**
	 * Assembles the three stored values into a JSON string by concatenation; a missing key gives
	 * "000".
	 */
	public static String getUserPwd(){
		SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String nickname = preferences.getString("nickname", "000");
		String password = preferences.getString("password", "000");
		String id = preferences.getString("id", "000");
		Log.e("qu", id);
		return "{\"nickname\":\""+nickname+"\",\"password\":\""+password+"\",\"id\":\""+id+"\"}";
	}//取用户信息
	/**
	 * Exposed to the page as "stub"; its methods are called on the WebView's bridge thread, so
	 * each hands its work to the UI thread.
	 */
	final class webviewutil {
		public webviewutil() {
			super();
		}
		@JavascriptInterface
		public void login_others(final String s)//第三方登陆
		{
			runOnUiThread(new Runnable() {//页面回调在JavaBridge线程，界面操作回到主线程
				@Override
				public void run() {
					String statusString = null;
					try {
						JSONObject jsonObject = new JSONObject(s);
						 statusString = jsonObject.optString("status");
						 if (jsonObject.optJSONObject("user") != null) {//失败的回复不带user
							 id = jsonObject.optJSONObject("user").optString("_id");
							 jsonObject.optJSONObject("user").optString("nickname");
						 }
						 Log.e("LoginActivity.user.getUserid()", "nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.e("第三方登陆回调信息", s+"loginother");
					if (!statusString.contains("200")) {
						Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
					}else {
						saveOrUpdateUserPwd(user.getName(), user.getPassword(), id);//第三方登陆用的是user的用户名和密码
						String infojson = getUserPwd();
						user = new User();
						try {
							user.setName(new JSONObject(infojson).optString("nickname"));
							user.setPassword(new JSONObject(infojson).optString("password"));
							user.setUserid(new JSONObject(infojson).optString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						finish();//结束当前界面
					}
				}
			});
		}
		@JavascriptInterface
		public void login_location(final String s)//本地登陆
		{
			runOnUiThread(new Runnable() {//页面回调在JavaBridge线程，界面操作回到主线程
				@Override
				public void run() {
					JSONObject jsonObject = null;
					String st = null;
					Log.e("info", s+"....");
					try {
						jsonObject = new JSONObject(s);
						st = jsonObject.optString("status");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					progressdialog.dismiss();
					Log.e("本地登陆回调信息", s+"login_location");
					if (islocallogin == 0) {
						if (!st.contains("200")) {
							Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
						}else
						{
							id = jsonObject.optJSONObject("user").optString("_id");
							Log.e("cun", id);
							// Stores what was typed, not what the server returned, together with
							// the new id.
							saveOrUpdateUserPwd(et_username.getText().toString(), et_pwd.getText().toString(), id);
							String infojson = getUserPwd();
							user = new User();
							try {
								user.setName(new JSONObject(infojson).optString("nickname"));
								user.setPassword(new JSONObject(infojson).optString("password"));
								user.setUserid(new JSONObject(infojson).optString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.e("guanbi", "guanbi guanbi");
							finish();//结束当前界面
						}
					}else
					{
						if (!st.contains("200")) {
							// The confirm button hides the keyboard, takes the password typed into
							// the dialog, sets retryLogin to 1 and reloads the main page so
							// onPageFinished resends; cancel resets both flags.
							ToolsClass.DialogCancelOrder(LoginActivity.this, new OnClickListener() {//dialog确定动作，重新登陆
								@Override
								public void onClick(View v) {
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									ToolsClass.dialog.dismiss();
									user.setPassword(ToolsClass.texts.getText().toString());
									retryLogin = 1;
									wb_login.post(new Runnable() {
										@Override
										public void run() {
											wb_login.loadUrl(PathUtil.mainpath);
										}
									});
								}
							}, new OnClickListener() {//取消动作
								@Override
								public void onClick(View v) {
									islocallogin = 0;
									retryLogin = 0;
									ToolsClass.dialog.dismiss();
								}
							});
						}else
						{
							id = jsonObject.optJSONObject("user").optString("_id");
							Log.e("cun", id);
							// Saves user's credentials, then rebuilds user from preferences as the
							// other success paths do.
							saveOrUpdateUserPwd(user.getName(), user.getPassword(), id);//第三方登陆用的是user的用户名和密码
							String infojson = getUserPwd();
							user = new User();
							try {
								user.setName(new JSONObject(infojson).optString("nickname"));
								user.setPassword(new JSONObject(infojson).optString("password"));
								user.setUserid(new JSONObject(infojson).optString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							finish();//结束当前界面
						}
					}
				}
			});
		}
	}
	/**
	 * 0 for a typed-credentials login, 1 for an account login started from onPageFinished's
	 * third-party path.
	 */
	int islocallogin = 0;
	/**
	 * what 0 means the account exists: pad becomes the password, json is rebuilt, and the main
	 * page reloads so onPageFinished sends user's name and password. Any other value opens
	 * SureInfo_RegisterActivity with registerType "others".
	 */
	Handler checkotherhandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				user.setPassword(pad);
				json = "{\"name\":\""+user.getName()+"\",\"icon\":\""+user.getIcon()+"\",\"userid\":\""+user.getUserid()+"\",\"platformname\":\""+user.getPlatformname().toLowerCase()+"\",\",\"sex\":\""+user.getSex()+
						"\",\"unionid\":\""+user.getUnionid()+"\",\"city\":\""+user.getCity()+"\",\"province\":\""+user.getProvince()+"\",\"password\":\""+user.getPassword()+"}";
				wb_login.loadUrl(PathUtil.mainpath);
			}else {
				Intent inti = new Intent(LoginActivity.this,SureInfo_RegisterActivity.class);
				inti.putExtra("registerType", "others");
				startActivity(inti);
			}
		};
	};
	/**
	 * Set to 1 by the forget-password link and back to 0 once that page has finished loading.
	 */
	int isforget = 0;
	/**
	 * Any message reloads the main page in the static WebView, which restarts onPageFinished's
	 * login flow; initViews must have run so wb_login is set.
	 */
	public static Handler other_han = new Handler(){
		public void handleMessage(Message msg) {
			wb_login.loadUrl(PathUtil.mainpath);
		};
	};
}
