/*
 * Drives the first step of registration. The user types a phone number, asks for an SMS code,
 * types the code and moves on to the next registration screen; the number and code are kept in
 * static fields. A send-code click checks the number, calls RegisterService.sendCode with
 * sendCodehandler and starts a background countdown that disables the button for 60 seconds. The
 * handler's reply shows a popup and, unless the number is reported as taken, relabels the main
 * button so its click can go on. A WebView login path also lives here: login() or a ShareSDK
 * authorization sets the json field and loads the main page, onPageFinished injects the typed
 * values or that JSON into page JavaScript, and the page calls back through the "stub" bridge to
 * open MainActivity.
 */
package com.cyrotec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.UIHandler;
import com.cyrotec.R;
import com.cyrotec.utils.StatusBarHelper;
import com.cyrotec.util.PathUtil;
import com.cyrotec.util.mProgressDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements PlatformActionListener for ShareSDK authorization results and Handler.Callback so
 * those results reach handleMessage through UIHandler. It implements OnTouchListener to swap the
 * bottom logo when either input field is touched.
 */
public class GetCode_RegisterActivity extends Activity implements PlatformActionListener, Handler.Callback,
		OnTouchListener {
	// 屏幕高度
	public static int screenHeight;
	// 屏幕宽度
	public static int screenWidth;
	Platform qq;
	Platform sina;
	Platform wechat;
	Dialog progressdialog;

	RelativeLayout rl_allpar;
	RelativeLayout rl_getcode_shadow;
	RelativeLayout rl_top_navigation;
	WebView wb_login;
	TextView iv_login_text;
	ImageView iv_qqLogin_icon;
	ImageView iv_sinaLogin_icon;
	ImageView iv_wechatLogin_icon;
	ImageView iv_goback_icon;

	ImageView iv_logo;
	EditText et_username, et_pwd;
	Button iv_login;
	Button btn_shortmessagetimer;
	RelativeLayout iv_logo_parent, et_username_parent;
	LinearLayout et_pwd_parent;
	LinearLayout ll_userotherlogin_info;
	RelativeLayout rl_bot, rl_bot_login;
	RelativeLayout iv_qqLogin, iv_sinaLogin, iv_wechatLogin;
	RelativeLayout iv_goback;
	TextView tv_forget_pwd, tv_reg_account;
	/**
	 * Stored as msg.what on each relayed SDK result, but handleMessage branches only on arg1 (1
	 * complete, 2 error, 3 cancel).
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;

	Timer timer = new Timer();
	/**
	 * Seconds left in the send-code countdown. It is set on the UI thread when a send starts and
	 * decremented by the countdown thread.
	 */
	int time;
	/**
	 * Holds either the marker "password" set by login() or the platform JSON built in onComplete.
	 * onPageFinished picks its script by checking whether this contains "password".
	 */
	String json;
	/**
	 * The number that passed isPhoneNumber and was sent for a code. It is static, so it outlives
	 * this instance.
	 */
	public static String mobile;
	/**
	 * The code typed into et_pwd. It is stored only when the main button reads "下一步" and the field
	 * is non-empty.
	 */
	public static String code;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on the window's attributes and applies them again.
	 * onCreate passes false, so flags & ~bits drops only that bit and keeps every other flag.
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
		// Registers this screen in LoginActivity.loginlist; the back arrow removes it again before
		// finishing.
		LoginActivity.loginlist.add(this);
		setContentView(R.layout.activity_register);
		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.hongse);
		// Shown when a code is sent and dismissed in both branches of sendCodehandler.
		progressdialog = mProgressDialog.getDialog(this);
		progressdialog.setCancelable(true);
		progressdialog.setCanceledOnTouchOutside(false);
		initViews();
		// Each factor is in tenths of the screen height for one band of the layout; see reSetSize
		// for the arithmetic.
		reSetSize(0.75, 1.9, 0.8, 0.8, 0.7, 0.7, 1);
		setTranslucentStatus(false);
	}

	/**
	 * Empty override, so system Back does nothing here. The only way out is the back arrow, which
	 * also removes this screen from loginlist.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from the next screen resets the label. The "下一步" check in iv_login's click
		// then fails until a new code is requested and the handler sets the label again.
		iv_login.setText("获取验证码短信");
	}

	private void initViews() {
		rl_allpar = (RelativeLayout) findViewById(R.id.rl_allpar);
		rl_getcode_shadow = (RelativeLayout) findViewById(R.id.rl_getcode_shadow);
		btn_shortmessagetimer = (Button) findViewById(R.id.btn_shortmessagetimer);
		btn_shortmessagetimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
				imm.hideSoftInputFromWindow(btn_shortmessagetimer.getWindowToken(), 0);
				// The check runs the full-string regex in isPhoneNumber; an empty field fails it
				// and falls through to the toast.
				if (isPhoneNumber(et_username.getText().toString())) {
					mobile = et_username.getText().toString();
					RegisterService.sendCode(mobile, GetCode_RegisterActivity.this, sendCodehandler);
					// Disabled before the request so a second tap cannot send again. Only the
					// countdown thread re-enables it, once time reaches 0.
					btn_shortmessagetimer.setClickable(false);
					progressdialog.show();
					// A 60 second countdown on the button; it can ask for a new code once it ends.
					time = 60;
					// Runs on its own thread because it sleeps. Each label update is posted back
					// with runOnUiThread, since views may only be touched on the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							while (time != 0) {
								// Copied into a final local because the posted Runnable runs
								// later, after time may already have been decremented.
								final String seconds = String.valueOf(time);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										btn_shortmessagetimer.setText(seconds);
									}
								});
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								time--;
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									btn_shortmessagetimer.setText("获取");
									btn_shortmessagetimer.setClickable(true);
								}
							});
						}
					}).start();
				} else {
					Toast.makeText(GetCode_RegisterActivity.this, "手机号为空或格式不正确", Toast.LENGTH_SHORT).show();
				}

			}
		});

		iv_goback_icon = (ImageView) findViewById(R.id.iv_goback_icon);
		iv_goback = (RelativeLayout) findViewById(R.id.iv_goback);
		iv_goback.setVisibility(View.VISIBLE);
		iv_goback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removed here because this button is the only exit from the screen.
				LoginActivity.loginlist.remove(GetCode_RegisterActivity.this);
				finish();
			}
		});

		rl_top_navigation = (RelativeLayout) findViewById(R.id.rl_top_navigation);
		ll_userotherlogin_info = (LinearLayout) findViewById(R.id.ll_userotherlogin_info);
		iv_login_text = (TextView) findViewById(R.id.iv_login_text);
		wb_login = (WebView) findViewById(R.id.wb_login);
		wb_login.getSettings().setDomStorageEnabled(true);
		// JavaScript must be on because onPageFinished drives the page through javascript: URLs
		// and the page calls back through the "stub" object.
		wb_login.getSettings().setJavaScriptEnabled(true);
		wb_login.getSettings().setSavePassword(false);
		wb_login.getSettings().setSaveFormData(false);
		wb_login.getSettings().setSupportZoom(false);
		// Exposes webviewutil to page scripts under the name stub; only its @JavascriptInterface
		// methods can be called from the page.
		wb_login.addJavascriptInterface(new webviewutil(), "stub");
		wb_login.setWebViewClient(new WebViewClient() {
			// Keeps followed links to the app's own site inside this WebView; others open outside it.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (LoginActivity.isOwnPage(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Returning true in every case means the WebView never follows a link by itself;
				// own-site links are reloaded explicitly above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only pages of the app's own site get the typed values or the platform JSON.
				if (!LoginActivity.isOwnPage(url)) {
					return;
				}
				// The marker from login() takes the first branch. The platform JSON from
				// onComplete has no "password" key, so it takes the else branch.
				if (json.contains("password")) {
					String username = String.valueOf(et_username.getText());
					String password = String.valueOf(et_pwd.getText());
					// The values go through escapeJs because they are spliced into single-quoted
					// JS literals. For example, a password it's becomes it\'s, so the string stays
					// closed.
					wb_login.loadUrl("javascript:login_location('android',{username:'" + escapeJs(username)
							+ "',password:'" + escapeJs(password) + "'})");
				} else {
					Log.e("vvvvvvvvvvv", "vvvvvvvvvvvv");
					wb_login.loadUrl("javascript:login_others('android','" + escapeJs(json) + "')");
				}
			}
		});
		iv_qqLogin_icon = (ImageView) findViewById(R.id.iv_qqLogin_icon);
		iv_wechatLogin_icon = (ImageView) findViewById(R.id.iv_wechatLogin_icon);
		iv_sinaLogin_icon = (ImageView) findViewById(R.id.iv_sinaLogin_icon);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		et_username = (EditText) findViewById(R.id.et_username);
		// Sets the phone keypad only; isPhoneNumber still does the real check.
		et_username.setInputType(InputType.TYPE_CLASS_PHONE);
		// Both fields share onTouch, which swaps the logo image and size.
		et_username.setOnTouchListener(this);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd.setOnTouchListener(this);
		iv_login = (Button) findViewById(R.id.iv_login);
		iv_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label works as the state flag. sendCodehandler sets "下一步" after a send and
				// onRestart resets it, so the text tells whether a code was requested.
				if (iv_login.getText().toString().equals("下一步")) {
					code = et_pwd.getText().toString();
					if (!TextUtils.isEmpty(code)) {
						Intent intent = new Intent(GetCode_RegisterActivity.this, SureInfo_RegisterActivity.class);
						// "local" marks phone registration. The number and code travel in the
						// static mobile and code fields, not in the intent.
						intent.putExtra("registerType", "local");
						startActivity(intent);
					} else {
						Toast.makeText(GetCode_RegisterActivity.this, "请输入验证码!️", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(GetCode_RegisterActivity.this, "请先获取验证码️", Toast.LENGTH_SHORT).show();
				}
			}
		});
		rl_bot = (RelativeLayout) findViewById(R.id.rl_bot);
		rl_bot_login = (RelativeLayout) findViewById(R.id.rl_bot_login);

		iv_qqLogin = (RelativeLayout) findViewById(R.id.iv_qqLogin);
		iv_qqLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		iv_sinaLogin = (RelativeLayout) findViewById(R.id.iv_sinaLogin);
		iv_sinaLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		iv_wechatLogin = (RelativeLayout) findViewById(R.id.iv_wechatLogin);
		iv_wechatLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		iv_logo_parent = (RelativeLayout) findViewById(R.id.iv_logo_parent);
		et_pwd_parent = (LinearLayout) findViewById(R.id.et_pwd_parent);
		et_username_parent = (RelativeLayout) findViewById(R.id.et_username_parent);

	}

	// 转义后再拼入javascript单引号字符串
	private static String escapeJs(String s) {
		// Backslashes are doubled first so the backslash added before each quote is not doubled in
		// turn. For example, a'b\ becomes a\'b\\.
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Sets json to the marker that makes onPageFinished inject the typed username and password,
	 * then loads PathUtil.mainpath. The injection happens only once that page finishes loading.
	 */
	public void login() {
		json = "password";
		wb_login.loadUrl(PathUtil.mainpath);
	}

	/**
	 * 
	 * @param objrl_logoheight
	 *            标题栏高度
	 * @param objiv_logoheight
	 *            LOGO高度
	 * @param objiv_usernameheight
	 *            用户名高度
	 * @param objiv_pwdheight
	 *            密码高度
	 * @param objiv_loginheight
	 *            登录按钮高度
	 * @param objrl_botheight
	 *            注册和忘记密码高度
	 * @param objiv_otherloginheight
	 *            第三方登录高度
	 */
	public void reSetSize(double objrl_logoheight, double objiv_logoheight, double objiv_usernameheight,
			double objiv_pwdheight, double objiv_loginheight, double objrl_botheight, double objiv_otherloginheight) {
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// Each height is screenHeight × factor / 10. With a 1920 px screen, 0.75 gives 144 px and
		// 1.9 gives 364.8, which the int cast cuts to 364.
		double rl_logoheight = (screenHeight) * objrl_logoheight / 10;
		double iv_logoheight = (screenHeight) * objiv_logoheight / 10;
		double iv_usernameheight = (screenHeight) * objiv_usernameheight / 10;
		double iv_pwdheight = (screenHeight) * objiv_pwdheight / 10;
		double iv_loginheight = (screenHeight) * objiv_loginheight / 10;
		double rl_botheight = (screenHeight) * objrl_botheight / 10;
		double rl_bot_loginheight = (screenHeight) * objiv_otherloginheight / 10;
		LayoutParams params = new LayoutParams(screenWidth, (int) rl_logoheight);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl_top_navigation.setLayoutParams(params);
		LayoutParams params1 = new LayoutParams(screenWidth, (int) iv_logoheight);
		params1.addRule(RelativeLayout.BELOW, R.id.rl_top_navigation);
		iv_logo_parent.setLayoutParams(params1);
		// Built here but applied only at the end, to iv_goback_icon.
		LayoutParams iv_goback_icon_params = new LayoutParams((int) (screenWidth * 0.03), (int) (screenHeight * 0.03));
		iv_goback_icon_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		LayoutParams params2 = new LayoutParams(screenWidth, (int) iv_usernameheight);
		params2.addRule(RelativeLayout.BELOW, R.id.iv_logo_parent);
		params2.setMargins(0, 0, 0, 0);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		et_username_parent.setLayoutParams(params2);
		LayoutParams params3 = new LayoutParams(screenWidth, (int) iv_pwdheight);
		params3.addRule(RelativeLayout.BELOW, R.id.et_username_parent);
		params3.setMargins(0, 2, 0, 0);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		et_pwd_parent.setLayoutParams(params3);
		LayoutParams params4 = new LayoutParams(screenWidth, 1);
		params4.addRule(RelativeLayout.BELOW, R.id.et_pwd_parent);
		LayoutParams params5 = new LayoutParams((int) (screenWidth * 0.9), (int) iv_loginheight);
		params5.addRule(RelativeLayout.BELOW, R.id.et_pwd_parent);
		params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params5.setMargins(0, 60, 0, 0);
		iv_login.setLayoutParams(params5);
		LayoutParams params6 = new LayoutParams((int) (screenWidth * 0.9), (int) rl_botheight);
		params6.addRule(RelativeLayout.BELOW, R.id.iv_login);
		params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params6.setMargins(0, 5, 0, 0);
		rl_bot.setLayoutParams(params6);
		LayoutParams params7 = new LayoutParams((int) (screenWidth * 0.9), (int) rl_bot_loginheight);
		// Anchored below ll_userotherlogin_info, so the third-party row follows that label rather
		// than rl_bot.
		params7.addRule(RelativeLayout.BELOW, R.id.ll_userotherlogin_info);
		params7.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params7.setMargins(0, 20, 0, 0);
		rl_bot_login.setLayoutParams(params7);
		LayoutParams params8 = new LayoutParams((int) (screenWidth * 0.38), (int) (screenHeight * 0.132));
		params8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Width 38% with a left margin of screenWidth / 2.7. On a 1080 px screen that is 410 px
		// wide with a 400 px margin; onTouch reuses these values for et_username.
		params8.setMargins((int) (screenWidth / 2.7), 0, 0, 0);
		iv_logo.setLayoutParams(params8);
		LayoutParams llpar = new LayoutParams((int) (screenWidth * 0.16), (int) (screenHeight * 0.09));
		llpar.addRule(RelativeLayout.CENTER_IN_PARENT);
		// One LayoutParams instance is shared by all three icons, so each gets the same size and
		// is centred in its own container.
		iv_sinaLogin_icon.setLayoutParams(llpar);
		iv_wechatLogin_icon.setLayoutParams(llpar);
		iv_qqLogin_icon.setLayoutParams(llpar);
		iv_goback_icon.setLayoutParams(iv_goback_icon_params);
	}

	/**
	 * 第三方登陆功能
	 * 
	 * @param nicknameNum
	 *            手机或者QQ、sina、wechat
	 */
	public void otherLogin(Platform plat, String nicknameNum) {
		// Looks the platform up by the name in nicknameNum. authorize() returns at once, and the
		// outcome arrives later in onComplete, onError or onCancel.
		ShareSDK.initSDK(this);
		Platform platform = ShareSDK.getPlatform(this, nicknameNum);
		platform.setPlatformActionListener(this);
		platform.authorize();

	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Relays the cancel to handleMessage through UIHandler, with arg1 = 3 and the action in
		// arg2.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		// The success toast is queued first; the login then carries on below.
		UIHandler.sendMessage(msg, this);

		// 获得授权的平台的名字
		String name = platform.getDb().getUserName();
		String imageUrl = platform.getDb().getUserIcon();
		String userid = platform.getDb().getUserId();
		String token = platform.getDb().getToken();
		String platformname = platform.getDb().getPlatformNname();
		long expirestime = platform.getDb().getExpiresTime();
		long expiresin = platform.getDb().getExpiresIn();
		int platformversion = platform.getDb().getPlatformVersion();
		String tokensecret = platform.getDb().getTokenSecret();
		String usergender = platform.getDb().getUserGender();
		// Built by plain concatenation, with every value, numbers included, written as a quoted
		// string. onPageFinished escapes the whole text before passing it to login_others.
		json = "{\"name\":\"" + name + "\",\"imageUrl\":\"" + imageUrl + "\",\"userid\":\"" + userid + "\",\"token\":\""
				+ token + "\",\"platformname\":\"" + platformname + "\",\"expirestime\":\"" + expirestime
				+ "\",\"expiresin\":\"" + expiresin + "\",\"platformversion\":\"" + platformversion
				+ "\",\"tokensecret\":\"" + tokensecret + "\",\"usergender\":\"" + usergender + "\"}";
		// post queues the load on the WebView's UI thread, where WebView calls must run.
		wb_login.post(new Runnable() {

			@Override
			public void run() {
				wb_login.loadUrl(PathUtil.mainpath);
			}
		});

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other two callbacks, obj carries the Throwable rather than the platform.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		ShareSDK.logDemoEvent(4, platform);

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Branches on arg1 as set by onComplete (1), onError (2) and onCancel (3); any other value
		// falls to default.
		switch (msg.arg1) {
		case 1: {

			// 登陆成功
			Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();
		}
			break;
		case 2: {
			// 失败
			Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();
		}
			break;
		case 3: {
			// 取消
			Toast.makeText(this, "取消登陆", Toast.LENGTH_SHORT).show();
		}
			break;
		default:
			break;
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_username:

			LayoutParams params = new LayoutParams((int) (screenWidth * 0.38), (int) (screenHeight * 0.132));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins((int) (screenWidth / 2.7), 0, 0, 0);
			iv_logo.setLayoutParams(params);
			// Touching the number field shows the phone image, using the same size and margin that
			// reSetSize gave the logo.
			iv_logo.setBackground(getResources().getDrawable(R.drawable.icon_cyrotec_phone));
			iv_logo.postInvalidate();
			break;
		case R.id.et_pwd:
			// The code field uses a narrower 35% width and centres the logo horizontally instead
			// of using the left margin.
			LayoutParams paramss = new LayoutParams((int) (screenWidth * 0.35), (int) (screenHeight * 0.132));
			paramss.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramss.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iv_logo.setLayoutParams(paramss);
			iv_logo.setBackground(getResources().getDrawable(R.drawable.logohide));
			iv_logo.postInvalidate();
			break;
		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so the EditText still gains focus and opens
		// the keyboard.
		return false;
	}

	/**
	 * Bridge object reached from page scripts as stub. Both of its methods open MainActivity and
	 * finish this screen, whichever login path the page reports.
	 */
	final class webviewutil {

		public webviewutil() {
		}

		@JavascriptInterface
		public void login_others(String info) {
			Log.e("第三方登陆回调信息", info + "loginother");
			startActivity(new Intent(GetCode_RegisterActivity.this, MainActivity.class));
			GetCode_RegisterActivity.this.finish();
		}

		@JavascriptInterface
		public void login_location(String info) {
			Log.e("本地登陆回调信息", info + "login_location");
			startActivity(new Intent(GetCode_RegisterActivity.this, MainActivity.class));
			GetCode_RegisterActivity.this.finish();
		}

	}

	public boolean isPhoneNumber(String num) {
		// Matches the whole string against two alternatives. The first is "1" plus exactly 10
		// digits, e.g. 12345678901. The second is an optional part made of a "+" and 2–4 digits,
		// bracketed digits and a hyphen, followed by 7–8 digits, e.g. (010)-1234567 or 1234567.
		String regex = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity.
	 * handleMessage runs there, where it may touch views.
	 */
	Handler sendCodehandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Reads "code" and "msg" from the message bundle. This local code is separate from the
			// static code field, which the handler does not change.
			String code = msg.getData().getString("code");
			String message = msg.getData().getString("msg");
			// A new popup is built on every reply and kept in sendCodePop so the close button's
			// listener can dismiss it.
			sendCodePop = new PopupWindow(GetCode_RegisterActivity.this);
			sendCodePop.setHeight((int) (screenHeight / 4.5));
			sendCodePop.setWidth((int) (screenWidth / 1.5));
			View contentView = LayoutInflater.from(GetCode_RegisterActivity.this).inflate(R.layout.item_sendcodemessage, null);
			LinearLayout tv_openpictures_par = (LinearLayout) contentView.findViewById(R.id.tv_openpictures_par);
			tv_openpictures_par.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth / 1.5),
					(int) (screenHeight / 4.5)));
			TextView tv_openpictures = (TextView) contentView.findViewById(R.id.tv_openpictures);
			TextView tv_openpictures2 = (TextView) contentView.findViewById(R.id.tv_openpictures2);
			tv_openpictures.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth / 1.5), screenHeight / 16));
			tv_openpictures2.setText("验证码已发出,请耐心等待");
			tv_openpictures2.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth / 1.5), screenHeight / 12));
			tv_openpictures.setText("(>_<)");
			TextView button = (TextView) contentView.findViewById(R.id.tv_cancle);
			button.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth / 1.5), screenHeight / 12));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendCodePop.dismiss();
					rl_getcode_shadow.setVisibility(View.GONE);
				}
			});
			sendCodePop.setContentView(contentView);
			Log.e("code", code + "/" + message);
			// Only this exact server text counts as "number taken". Any other message takes the
			// else branch, which sets "下一步" and lets the user continue.
			if (message.equals("这个号码已经被使用了，请更换一个号码")) {
				progressdialog.dismiss();
				tv_openpictures2.setText("号码已被使用，请更换号码");
				sendCodePop.showAtLocation(rl_allpar, Gravity.CENTER, 0, 0);
				// The shadow overlay stays visible until the popup's close text is tapped, which
				// hides it again.
				rl_getcode_shadow.setVisibility(View.VISIBLE);
			} else {
				progressdialog.dismiss();
				iv_login.setText("下一步");
				tv_openpictures2.setText("验证码已发出,请耐心等待");
				sendCodePop.showAtLocation(rl_allpar, Gravity.CENTER, 0, 0);
				rl_getcode_shadow.setVisibility(View.VISIBLE);

			}

		}
	};
	PopupWindow sendCodePop;
	TextView tv_openpictures2;
}
