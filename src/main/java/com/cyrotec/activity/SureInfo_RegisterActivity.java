/*
 * Runs the last step of registration. The user picks an avatar from the gallery or camera and
 * enters a nickname and password. The activity then saves the avatar as a JPEG and passes it to
 * RegisterService.localRegister or to an UpYunUtilClass upload, chosen by the "registerType"
 * intent extra. Each result handler loads PathUtil.mainpath into the WebView, whose onPageFinished
 * calls the page's login_location script function with the credentials and finishes the activity.
 * Page script can call back into webviewutil, registered as "stub", which starts MainActivity and
 * finishes every activity in LoginActivity.loginlist. The WebView, dialog, text fields and context
 * are static so the static otherRegisterHandler can reach them, which ties them to the most
 * recently created instance.
 */
package com.cyrotec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.BitmapUtils;
import com.mob.tools.utils.UIHandler;
import com.cyrotec.R;
import com.cyrotec.utils.StatusBarHelper;
import com.cyrotec.util.ImageUtil;
import com.cyrotec.util.PathUtil;
import com.cyrotec.util.TakePhotoPop;
import com.cyrotec.util.mProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import upyun.UpYunUtilClass;

/**
 * 注册(完善用户信息)
 * 
 */
public class SureInfo_RegisterActivity extends Activity implements
		PlatformActionListener, Handler.Callback {
	Platform qq, wechat, sina;
	/**
	 * The what value on every ShareSDK callback message; handleMessage ignores it and switches on
	 * arg1 instead.
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;
	/**
	 * Static so the static otherRegisterHandler can load pages; each initViews call overwrites it
	 * with the newest instance's view.
	 */
	public static WebView wb_login;
	/**
	 * Read from the "registerType" extra in onCreate; "local" selects the phone registration path
	 * and any other value selects the upload path. It must be non-null, since initViews and
	 * onPageFinished call equals on it.
	 */
	String registerType;
	private final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private File mCurrentPhotoFile;
	BitmapUtils bitmapUtils;
	TakePhotoPop pop;
	/**
	 * Static and written by reSetSize in pixels, so the last created instance sets both.
	 */
	public static int screenWidth;// 屏幕宽
	public static int screenHeight;// 屏幕高
	View v_linetwo;
	String json;
	/**
	 * Shown when a registration request starts, and dismissed by the failure branches of both
	 * handlers and by the early failure in the register click.
	 */
	static Dialog progressdialog;
	public static String mCurrentName;
	/**
	 * Set to the typed password when registration starts.
	 */
	public static String mPwd;
	/**
	 * Static so otherRegisterHandler can show toasts; set in onCreate.
	 */
	public static Context context;
	/**
	 * et_pwd and et_username are static so otherRegisterHandler can read the typed nickname and
	 * password.
	 */
	static EditText et_pwd;
	static EditText et_username;
	RelativeLayout et_pwd_parent;
	RelativeLayout et_username_parent;
	RelativeLayout iv_goback;
	ImageView iv_goback_icon;
	Button iv_login;
	TextView iv_login_text;
	ImageView iv_logo;
	RelativeLayout iv_logo_parent;
	RelativeLayout iv_qqLogin;
	ImageView iv_qqLogin_icon;
	RelativeLayout iv_sinaLogin;
	ImageView iv_sinaLogin_icon;
	RelativeLayout iv_wechatLogin;
	ImageView iv_wechatLogin_icon;
	LinearLayout ll_userotherlogin_info;
	RelativeLayout rl_bot;
	RelativeLayout rl_bot_login;
	FrameLayout rl_reg_par;
	RelativeLayout rl_top_navigation;
	TextView tv_forget_pwd;
	TextView tv_reg_account;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were, then writes the attributes back; the flag needs API 19.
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

	// 裁剪图片
	private Intent getCropImageIntent(Uri photoUri) {
		// Builds a request for the system crop action: a 1:1 crop scaled to 84 by 84 pixels, with
		// "return-data" asking for the bitmap in the result extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 84);
		intent.putExtra("outputY", 84);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither branch checks resultCode; a null data intent stops early. The decoded bitmap
		// goes through ImageUtil.cut with iv_logo, the same view the register button later reads
		// back.
		switch (requestCode) {
		// 11 is the gallery pick, which returns the picture's address, and 200 the camera capture,
		// which returns the bitmap in the "data" extra.
		case 11:
			if (null == data || "".equals(data)) {
				return;

			}
			Bitmap camera = null;
			try {
				// The gallery's content URI is decoded into a full bitmap; an IOException is only
				// printed.
				camera = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			} catch (IOException e) {
				e.printStackTrace();
			}

			ImageUtil.cut(camera, iv_logo);

			break;
		case 200:
			if (null == data || "".equals(data)) {
				return;

			}
			// The capture request set no output location, so the camera returns its picture as the
			// "data" extra.
			Bitmap photo = (Bitmap) data.getParcelableExtra("data");

			ImageUtil.cut(photo, iv_logo);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sureinfo);
		// Registering in LoginActivity.loginlist lets the webviewutil callbacks finish this
		// activity along with the other login screens; the back button removes it again.
		LoginActivity.loginlist.add(this);
		context = this;
		progressdialog = mProgressDialog.getDialog(this);
		// The dialog can be cancelled with the back key but not by touches outside it.
		progressdialog.setCancelable(true);
		progressdialog.setCanceledOnTouchOutside(false);

		TakePhotoPop.initpop(this);
		// The three listeners serve the gallery, camera and cancel choices, in that order. Each
		// dismisses the popup first, and request codes 11 and 200 are the ones onActivityResult
		// switches on.
		pop = new TakePhotoPop(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, 11);
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				Intent intt = new Intent(
						"android.media.action.IMAGE_CAPTURE", null);
				startActivityForResult(intt, 200);
			}
		}, new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		}) {

		};

		bitmapUtils = new BitmapUtils(this);
		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.hongse);
		// getStringExtra gives null when the extra is missing, and the later equals calls need a
		// value.
		registerType = getIntent().getStringExtra("registerType");
		// initViews must run before reSetSize, which sets layout parameters on the views initViews
		// looks up.
		initViews();

		// Each argument is a height in tenths of the screen height, in this order: navigation bar,
		// logo, name field, password field, register button, bottom row, other-login row.
		reSetSize(0.75, 1.9, 0.8, 0.8, 0.7, 0.7, 1d);

	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	private void initViews() {

		rl_reg_par = (FrameLayout) findViewById(R.id.rl_reg_par);
		iv_goback_icon = (ImageView) findViewById(R.id.iv_goback_icon);
		iv_goback = (RelativeLayout) findViewById(R.id.iv_goback);
		iv_goback.setVisibility(View.VISIBLE);
		iv_goback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Undoes the loginlist registration made in onCreate before finishing.
				LoginActivity.loginlist.remove(SureInfo_RegisterActivity.this);
				finish();

			}
		});
		bitmapUtils = new BitmapUtils(this);
		rl_top_navigation = (RelativeLayout) findViewById(R.id.rl_top_navigation);
		ll_userotherlogin_info = (LinearLayout) findViewById(R.id.ll_userotherlogin_info);
		ll_userotherlogin_info.setVisibility(View.GONE);

		iv_login_text = (TextView) findViewById(R.id.iv_login_text);

		iv_login_text.setText("注 册");
		wb_login = (WebView) findViewById(R.id.wb_login);

		/*
		 * 初始化WebView
		 */

		wb_login.getSettings().setDomStorageEnabled(true);
		// JavaScript must be on for the login_location calls made through loadUrl and for the page
		// to reach the stub interface.
		wb_login.getSettings().setJavaScriptEnabled(true);
		wb_login.getSettings().setSavePassword(false);
		wb_login.getSettings().setSaveFormData(false);

		/* 设置是否有下面的“放大”“缩小”按钮 */
		wb_login.getSettings().setSupportZoom(false);

		// Exposes webviewutil's @JavascriptInterface methods to page script under the global name
		// "stub".
		wb_login.addJavascriptInterface(new webviewutil(), "stub");
		wb_login.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用当前WebView处理跳转
				return true;// true表示此事件在此处被处理，不需要再广播
			}

			// 改写web装载完毕方法
			public void onPageFinished(WebView view, String url) {
				// Any finished page whose scheme, host or port differs from PathUtil.mainpath
				// closes the activity before credentials are injected; see isMainPathOrigin.
				if (!isMainPathOrigin(url)) {
					finish();
					return;
				}
				// Credentials go into a javascript: URL that calls login_location with 'android'
				// and an object literal. JSONObject.quote wraps each value in double quotes and
				// escapes quotes and backslashes, so typed text stays inside its string literal;
				// for the name ab"c the script reads username:"ab\"c".
				if (registerType.equals("local")) {
					// 获取用户填写的数据
					String nickname = String.valueOf(et_username.getText());
					String password = String.valueOf(et_pwd.getText());
					// 本地登陆，自己构造json
					wb_login.loadUrl("javascript:" + "login_location" + "('"
							+ "android" + "',{username:"
							+ JSONObject.quote(nickname) + ",password:"
							+ JSONObject.quote(password) + "})");
				} else {
					// 第三方登陆，自己通过结构体构造json
					json = "{\"name\":\"" + LoginActivity.user.getName()
							+ "\",\"icon\":\""
							+ LoginActivity.user.getIcon() + "\",\"userid\":\""
							+ LoginActivity.user.getUserid()
							+ "\",\"platformname\":\""
							+ LoginActivity.user.getPlatformname()
							+ "\",\",\"sex\":\""
							+ LoginActivity.user.getSex()
							+ "\",\"unionid\":\""
							+ LoginActivity.user.getUnionid()
							+ "\",\"city\":\"" + LoginActivity.user.getCity()
							+ "\",\"province\":\""
							+ LoginActivity.user.getProvince()
							+ "\",\"password\":\""
							+ LoginActivity.user.getPassword() + "}";

					// This branch takes the name from LoginActivity.user and the password from the
					// field, quoted the same way as the local branch.
					wb_login.loadUrl("javascript:" + "login_location" + "('"
							+ "android" + "',{username:"
							+ JSONObject.quote(LoginActivity.user.getName())
							+ ",password:"
							+ JSONObject.quote(et_pwd.getText().toString())
							+ "})");
				}
				// The activity finishes after every same-origin page load, straight after the
				// script call is queued.
				finish();

			}
		});

		iv_qqLogin_icon = (ImageView) findViewById(R.id.iv_qqLogin_icon);
		iv_wechatLogin_icon = (ImageView) findViewById(R.id.iv_wechatLogin_icon);
		iv_sinaLogin_icon = (ImageView) findViewById(R.id.iv_sinaLogin_icon);

		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.show(rl_reg_par);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(
						v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Gives ImageUtil its static BitmapUtils before the first ImageUtil.cut call.
		ImageUtil.bitmapUtils = new BitmapUtils(this);
		// A throwaway ImageView is used only to turn R.drawable.cyrotec_image into a
		// BitmapDrawable, whose bitmap becomes the starting avatar.
		ImageView defaultAvatar = new ImageView(this);
		defaultAvatar.setBackground(getResources().getDrawable(R.drawable.cyrotec_image));
		ImageUtil.cut(((BitmapDrawable) defaultAvatar.getBackground()).getBitmap(),
				iv_logo);
		// 如果已经登陆，加载头像
		if (registerType.equals("loacl") && LoginActivity.user != null
				&& !TextUtils.isEmpty(LoginActivity.user.getIcon())) {
			bitmapUtils.display(iv_logo, LoginActivity.user.getIcon());
		}

		et_username = (EditText) findViewById(R.id.et_username);
		et_username.setHint("昵称");
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd.setHint("密码");
		// A password variation needs the text class beside it; together they mask what is typed.
		et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		v_linetwo = findViewById(R.id.v_linetwo);
		iv_login = (Button) findViewById(R.id.iv_login);
		iv_login.setText("注 册");
		// 注册
		iv_login.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_username.getText())) {
					Toast.makeText(SureInfo_RegisterActivity.this, "用户名不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(et_pwd.getText())) {
					Toast.makeText(SureInfo_RegisterActivity.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				ImageView defaultAvatar = new ImageView(SureInfo_RegisterActivity.this);
				defaultAvatar.setBackground(getResources().getDrawable(
						R.drawable.cyrotec_image));
				// The avatar check fails when iv_logo has no background, or when its bitmap is the
				// very object ImageUtil.cut returns for the default image. The comparison is by
				// reference, not by pixels, and the background must be a BitmapDrawable or the
				// cast throws.
				if (iv_logo.getBackground() == null
						|| ((BitmapDrawable) iv_logo.getBackground())
								.getBitmap() == ImageUtil
								.cut(((BitmapDrawable) defaultAvatar.getBackground())
										.getBitmap())) {

					Toast.makeText(SureInfo_RegisterActivity.this, "请上传用户头像",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog stays up until a handler reports; the only earlier dismissal is when
				// the avatar file can't be written.
				progressdialog.show();
				mPwd = et_pwd.getText().toString();
				Drawable bit = iv_logo.getBackground();
				// Writes the current avatar to external storage, since both registration paths
				// send this file.
				File avatarFile = imageToBase64(bit);
				if (avatarFile == null) {
					progressdialog.dismiss();
					Toast.makeText(SureInfo_RegisterActivity.this, "注册失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				final String nickname = String.valueOf(et_username.getText());
				final String password = String.valueOf(et_pwd.getText());

				// Phone registration passes the mobile number and code held as statics by
				// GetCode_RegisterActivity, and reports through localRegisterHandler.
				if (registerType.equals("local")) {
					// 调用手机注册接口
					RegisterService.localRegister(nickname, password,
							GetCode_RegisterActivity.mobile,
							GetCode_RegisterActivity.code, avatarFile,
							SureInfo_RegisterActivity.this,
							localRegisterHandler);

				} else {// 如果为其它，执行第三方注册的接口 传递头像

					// UpYunUtilClass takes its settings from static fields, so they are set before
					// the task is built. The local path rebuilds where imageToBase64 wrote the
					// file, and the remote path is /user/avatar/ plus the same name; a file
					// 1042.jpg goes to /user/avatar/1042.jpg.
					UpYunUtilClass.isregister = true;
					UpYunUtilClass.localFilePath = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + avatarFile.getName();
					UpYunUtilClass.savePath = "/user/avatar/"+avatarFile.getName();
					// The task's result reaches the static otherRegisterHandler.
					new UpYunUtilClass(nickname, password, avatarFile.getName(),
							SureInfo_RegisterActivity.this,
							otherRegisterHandler).execute();
				}
			}
		});

		rl_bot = (RelativeLayout) findViewById(R.id.rl_bot);
		// The bottom rows stay hidden, though reSetSize still sizes them.
		rl_bot.setVisibility(View.GONE);
		rl_bot_login = (RelativeLayout) findViewById(R.id.rl_bot_login);
		rl_bot_login.setVisibility(View.GONE);

		// 其它登陆选项暂不响应点击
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
		et_pwd_parent = (RelativeLayout) findViewById(R.id.et_pwd_parent);
		et_username_parent = (RelativeLayout) findViewById(R.id.et_username_parent);
	}

	/**
	 * 重新加载控件宽高
	 */
	public void reSetSize(double tvnavigationtop, double logo,
			double usernameEt, double pwdEt, double registerbtn,
			double forgetpwdAndregister, double othow) {
		// 获取屏高和屏宽
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// 分别计算各自宽度和高度

		double tvNavigationTap_height = (screenHeight * tvnavigationtop) / 10;
		double iv_logo_height = (screenHeight * logo) / 10;
		double usernameEt_height = (screenHeight * usernameEt) / 10;
		double pwdEt_height = (screenHeight * pwdEt) / 10;
		double registerbtn_height = (screenHeight * registerbtn) / 10;
		double forgetpwdAndregister_height = (screenHeight * forgetpwdAndregister) / 10;
		double rl_bot_height = (screenHeight * othow) / 10;

		// 重新设置布局参数
		RelativeLayout.LayoutParams para_rl_tvnavigation = new RelativeLayout.LayoutParams(
				screenWidth, (int) tvNavigationTap_height);
		para_rl_tvnavigation.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl_top_navigation.setLayoutParams(para_rl_tvnavigation);

		// 设置logo的布局 宽0.3全屏宽，高为任意。
		RelativeLayout.LayoutParams para_iv_logo_parent = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.3), (int) (iv_logo_height));
		para_iv_logo_parent.addRule(RelativeLayout.BELOW,
				R.id.rl_top_navigation);
		para_iv_logo_parent.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv_logo_parent.setLayoutParams(para_iv_logo_parent);
		iv_logo_parent.setClickable(true);

		RelativeLayout.LayoutParams para_iv_logo = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.03), (int) (screenHeight * 0.03));
		para_iv_logo.addRule(RelativeLayout.CENTER_IN_PARENT);

		// 设置username的布局 宽占全屏，高为任意。
		RelativeLayout.LayoutParams para_username_parent = new RelativeLayout.LayoutParams(
				screenWidth, (int) (usernameEt_height));
		para_username_parent.addRule(RelativeLayout.BELOW,
				R.id.iv_logo_parent);
		para_username_parent.addRule(RelativeLayout.CENTER_HORIZONTAL);
		et_username_parent.setLayoutParams(para_username_parent);
		// 设置pwd
		RelativeLayout.LayoutParams para_pwd_parent = new RelativeLayout.LayoutParams(
				screenWidth, (int) (pwdEt_height));
		para_pwd_parent.addRule(RelativeLayout.BELOW,
				R.id.et_username_parent);
		// Margins here and below are raw pixels, not density-scaled: 2 above the password row, 60
		// above the button, 5 above the bottom row and 20 above the other-login row.
		para_pwd_parent.setMargins(0, 2, 0, 0);
		para_pwd_parent.addRule(RelativeLayout.CENTER_HORIZONTAL);
		et_pwd_parent.setLayoutParams(para_pwd_parent);

		// 设置v_linetwo 宽占全屏，高 1
		RelativeLayout.LayoutParams para_v_linetwo = new RelativeLayout.LayoutParams(
				screenWidth, 1);
		para_v_linetwo.addRule(RelativeLayout.BELOW,
				R.id.et_pwd_parent);
		v_linetwo.setLayoutParams(para_v_linetwo);

		// 设置登陆 宽占全屏*0.9，高为任意。并且位置在v_linetwo的下边，水平居中。
		RelativeLayout.LayoutParams para_iv_login = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.9), (int) (registerbtn_height));
		para_iv_login.addRule(RelativeLayout.BELOW, R.id.v_linetwo);
		para_iv_login.addRule(RelativeLayout.CENTER_HORIZONTAL);
		para_iv_login.setMargins(0, 60, 0, 0);
		iv_login.setLayoutParams(para_iv_login);

		// 设置rl_bot 宽占全屏*0.9，高为任意。并且位置在iv_login的下边，水平居中。
		RelativeLayout.LayoutParams para_rl_reg_forget = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.9), (int) (forgetpwdAndregister_height));
		para_rl_reg_forget.addRule(RelativeLayout.BELOW, R.id.iv_login);
		para_rl_reg_forget.addRule(RelativeLayout.CENTER_HORIZONTAL);
		para_rl_reg_forget.setMargins(0, 5, 0, 0);
		rl_bot.setLayoutParams(para_rl_reg_forget);

		// 其它登陆方式的布局
		RelativeLayout.LayoutParams paras_rl_bot_login = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.9), (int) (rl_bot_height));
		// This row sits below ll_userotherlogin_info, which initViews hides.
		paras_rl_bot_login.addRule(RelativeLayout.BELOW,
				R.id.ll_userotherlogin_info);
		paras_rl_bot_login.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paras_rl_bot_login.setMargins(0, 20, 0, 0);
		rl_bot_login.setLayoutParams(paras_rl_bot_login);

		// 头像布局 高和宽均居中
		RelativeLayout.LayoutParams para_math_parent = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.25), (int) (screenHeight * 0.132));
		para_math_parent.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv_logo.setLayoutParams(para_math_parent);

		// 登陆方式logo的布局

		RelativeLayout.LayoutParams para_iv_wechatLogin_icon = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.16), (int) (screenHeight * 0.09));
		para_iv_wechatLogin_icon.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv_sinaLogin_icon.setLayoutParams(para_iv_wechatLogin_icon);
		iv_wechatLogin_icon.setLayoutParams(para_iv_wechatLogin_icon);
		iv_qqLogin_icon.setLayoutParams(para_iv_wechatLogin_icon);

		RelativeLayout.LayoutParams bottomParax = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.03), (int) (screenHeight * 0.03));
		bottomParax.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv_goback_icon.setLayoutParams(bottomParax);
	}

	Handler localRegisterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Success (0) loads PathUtil.mainpath, and onPageFinished then hands the credentials
			// to the page. Codes 1, 4 and 5 dismiss the dialog and toast general failure, wrong
			// verification code and taken nickname; any other value is ignored.
			if (msg.what == 0) {
				Toast.makeText(SureInfo_RegisterActivity.this, "注册成功",
						Toast.LENGTH_SHORT).show();
				wb_login.post(new Runnable() {
					@Override
					public void run() {
						wb_login.loadUrl(PathUtil.mainpath);
					}
				});

			} else if (msg.what == 1) {
				progressdialog.dismiss();
				Toast.makeText(SureInfo_RegisterActivity.this, "注册失败",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				progressdialog.dismiss();
				Toast.makeText(SureInfo_RegisterActivity.this, "验证码错误",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 5) {
				progressdialog.dismiss();
				Toast.makeText(SureInfo_RegisterActivity.this, "用户昵称已经存在",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Static, so it reaches the static et_username, et_pwd, wb_login, progressdialog and context.
	 * These belong to the most recently created instance. Expects the bundle keys "status", "msg"
	 * and, on "200", "user".
	 */
	public static Handler otherRegisterHandler = new Handler() {
		public void handleMessage(Message msg) {
			String message = msg.getData().getString("msg");
			// Any status other than "200" counts as failure, and its "msg" is logged and shown as
			// a toast.
			if (msg.getData().getString("status").equals("200")) {
				// 保存user
				String userjson = msg.getData().getString("user");

				// decodeUser reads the platform name and user id from the LoginActivity.user that
				// was already set.
				LoginActivity.user = User.decodeUser(userjson,
						LoginActivity.user.getPlatformname(),
						LoginActivity.user.getUserid());
				try {
					JSONObject jo = new JSONObject(userjson);
					String nickname = String
							.valueOf(et_username.getText());
					String password = String.valueOf(et_pwd.getText());
					// The server's "_id" is stored with the typed nickname and password.
					// getUserPwd's JSON is then read back to build a fresh LoginActivity.user from
					// its nickname, password and id keys, which replaces the decoded user.
					LoginActivity.saveOrUpdateUserPwd(nickname,
							password, jo.optString("_id"));
					String infojson = LoginActivity.getUserPwd();

					LoginActivity.user = new User();
					LoginActivity.user.setName(new JSONObject(
							infojson).optString("nickname"));
					LoginActivity.user.setPassword(new JSONObject(
							infojson).optString("password"));
					LoginActivity.user.setUserid(new JSONObject(
							infojson).optString("id"));

					// Loading mainpath starts the onPageFinished step that passes the name and
					// password to the page.
					wb_login.post(new Runnable() {
						@Override
						public void run() {
							wb_login.loadUrl(PathUtil.mainpath);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				progressdialog.dismiss();
				Log.e("message", message);
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		};
	};

	public void otherLogin(Platform qq, String pre) {
		// Initializes ShareSDK, fetches the platform named by pre and starts authorization with
		// this activity as listener, so the outcome arrives in onComplete, onError or onCancel.
		ShareSDK.initSDK(this);
		Platform platform = ShareSDK.getPlatform(this, pre);

		platform.setPlatformActionListener(this);// 设置回调
		platform.authorize();

	}

	// 第三方登录：取消回调
	@Override
	public void onCancel(Platform platform, int action) {
		// Each callback tags its outcome in arg1 (1 complete, 2 error, 3 cancel) and hands the
		// message to UIHandler with this activity as callback, so handleMessage shows the toast.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	// 第三方登录：成功回调
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);

		// Reads the authorized account from the platform database and concatenates it into the
		// json field, then loads mainpath, which leads on to onPageFinished.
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

		json = "{\"name\":\"" + name + "\",\"imageUrl\":\"" + imageUrl
				+ "\",\"userid\":\"" + userid + "\",\"token\":\""
				+ token + "\",\"platformname\":\"" + platformname
				+ "\",\"expirestime\":\"" + expirestime + "\",\"expiresin\":\""
				+ expiresin + "\",\"platformversion\":\"" + platformversion
				+ "\",\"tokensecret\":\"" + tokensecret
				+ "\",\"usergender\":\"" + usergender + "\"}";
		wb_login.post(new Runnable() {
			@Override
			public void run() {
				wb_login.loadUrl(PathUtil.mainpath);
			}
		});

	}

	// 第三方登录授权出现错误回调
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// For errors the Throwable, not the platform, travels in obj.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		ShareSDK.logDemoEvent(4, platform);
	}

	// 第三方登录到这里，处理
	public boolean handleMessage(Message msg) {
		// Only arg1 picks the toast, and unknown codes show nothing; returning false marks the
		// message as not consumed by this callback.
		switch (msg.arg1) {
		case 1: {
			Toast.makeText(this, "登陆成功", Toast.LENGTH_SHORT).show();

			break;
		}
		case 2: {
			Toast.makeText(this, "登陆失败", Toast.LENGTH_SHORT).show();

			break;
		}
		case 3: {
			Toast.makeText(this, "取消登陆", Toast.LENGTH_SHORT).show();
			break;
		}

		}
		return false;
	}

	private static boolean isMainPathOrigin(String url) {
		// Same origin means equal scheme and host, each compared ignoring case, and an equal port;
		// path and query are ignored. A null url or mainpath, or a mainpath without a scheme or
		// host, gives false. Ports compare as parsed, so a url with explicit port 8443 fails
		// against a mainpath with none (-1).
		if (url == null || PathUtil.mainpath == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri main = Uri.parse(PathUtil.mainpath);
		return main.getScheme() != null
				&& main.getScheme().equalsIgnoreCase(target.getScheme())
				&& main.getHost() != null
				&& main.getHost().equalsIgnoreCase(target.getHost())
				&& main.getPort() == target.getPort();
	}

	private static String getPhotoFileName() {

		// The millisecond time and a random value below 100000 are added as numbers before ".jpg"
		// is appended, because long plus int is evaluated first; 1000 ms and 42 give "1042.jpg".
		return System.currentTimeMillis() + (int) (Math.random() * 100000)
				+ ".jpg";
	}

	/**
	 * 保存头像到本地
	 * 
	 * @param b
	 * @return
	 */
	public static File imageToBase64(Drawable b) {
		// Writes the drawable as a quality-100 JPEG under a generated name in the external storage
		// root and returns that File. The drawable must be a BitmapDrawable. When the file can't be
		// opened for writing it returns null.
		BufferedOutputStream bufferedOutputStream = null;

		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ getPhotoFileName());

		// A leftover file of the same name is deleted first. createNewFile failures are only
		// printed, and the FileOutputStream below creates the file anyway when it can.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Bitmap bitmap = ((BitmapDrawable) b).getBitmap();

		try {
			bufferedOutputStream = new BufferedOutputStream(
					new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// Bitmap.CompressFormat.JPEG 为输出的图片格式， 100为输出的图片质量
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
		if (bufferedOutputStream != null) {
			try {
				bufferedOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	/**
	 * Page script reaches these methods through the "stub" name; WebView calls them on a
	 * background thread, not the UI thread.
	 */
	final class webviewutil {
		public webviewutil() {
		}

		@JavascriptInterface
		public void login_others(String info) {
			Log.e("第三方登陆回调信息", info + "loginother");
			// MainActivity is started before the sweep. The loop then finishes every activity
			// recorded in loginlist, this one included, and clears the list.
			startActivity(new Intent(SureInfo_RegisterActivity.this,
					MainActivity.class));
			for (int i = 0; i < LoginActivity.loginlist.size(); i++) {
				LoginActivity.loginlist.get(i).finish();
			}
			LoginActivity.loginlist.clear();
			finish();

		}

		@JavascriptInterface
		public void login_location(String info) {
			// Same sweep as login_others; only the log tag differs.
			Log.e("本地登陆回调信息", info + "login_location");

			startActivity(new Intent(SureInfo_RegisterActivity.this,
					MainActivity.class));
			for (int i = 0; i < LoginActivity.loginlist.size(); i++) {
				LoginActivity.loginlist.get(i).finish();
			}
			LoginActivity.loginlist.clear();
			finish();
		}

	}
}
