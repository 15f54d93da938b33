/*
 * Settings screen whose rows each do one job. Some open a page of the site in an embedded WebView
 * (rules, about, feedback, logout), one shares the app through ShareSDK, and a switch sets whether
 * the user's profile is public on the server. Opening a page hides the list and swaps the first
 * back button for a second one that returns to the list, while the title follows the loaded URL.
 * Leaving through the first back button or a finished logout reloads MainActivity's WebView at
 * /user, but only if it exists; the back key does that reload when it can and always finishes.
 * LoginActivity.user and MainActivity's static screen size must be set before this screen opens.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrotec.R;
import com.cyrotec.util.MySwitch;
import com.cyrotec.util.PathUtil;
import com.cyrotec.util.ShareInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutActivity extends Activity {
	Button ib_logout;
	public static int mmmmm = 0;
	View lineOne, lineTwo, lineThree, lineFive;
	TextView tv_title_text;
	LinearLayout ll_setting_par;
	int screenHeight;
	int screenWidth;
	public static Activity mainactivy;
	RelativeLayout rl_about_xx, rl_yijian, rl_tofriend, rl_logout_guifan, iv_logout_goback, iv_logout_goback2,
			rl_logout_mine, rl_top_navigation;
	MySwitch sw_logout;
	ImageView iv_logout_goback_icon2, iv_logout_goback_icon;
	WebView webview;
	/**
	 * Set to 1 by the logout button; from then on every page finish in the embedded WebView tries
	 * to leave this screen.
	 */
	int tuichu = 0;
	/**
	 * One client for both the profile-visibility read and the writes.
	 */
	HttpUtils httpUtils = new HttpUtils();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * onCreate passes false, so only the translucent-status bit is cleared and other flags stay.
	 */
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
		setContentView(R.layout.activity_logout);

		// initViews finds every view and registers every listener, and must run after
		// setContentView.
		initViews();
		setTranslucentStatus(false);
	}

	public void initViews() {
		iv_logout_goback_icon = (ImageView) findViewById(R.id.iv_logout_goback_icon);
		iv_logout_goback_icon2 = (ImageView) findViewById(R.id.iv_logout_goback_icon2);
		// Both back icons share one params object sized at 3% of MainActivity's stored width and
		// height, giving 32 by 57 px on a 1080 by 1920 screen.
		RelativeLayout.LayoutParams bottomParax = new RelativeLayout.LayoutParams((int) (MainActivity.screenWidth * 0.03),
				(int) (MainActivity.screenHeight * 0.03));
		bottomParax.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		iv_logout_goback_icon.setLayoutParams(bottomParax);
		iv_logout_goback_icon2.setLayoutParams(bottomParax);
		iv_logout_goback2 = (RelativeLayout) findViewById(R.id.iv_logout_goback2);
		// The listener uses webview, ll_setting_par and iv_logout_goback, which are found further
		// down; that works because clicks can only arrive after initViews has returned. It undoes
		// what the page rows set up.
		iv_logout_goback2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.goBack();
				iv_logout_goback2.setVisibility(View.GONE);
				iv_logout_goback.setVisibility(View.VISIBLE);
				ll_setting_par.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
			}
		});
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		ll_setting_par = (LinearLayout) findViewById(R.id.ll_setting_par);
		sw_logout = (MySwitch) findViewById(R.id.sw_logout);
		webview = (WebView) findViewById(R.id.wb_logout);
		// The site's pages get DOM storage and JavaScript, with password and form saving turned
		// off and zoom disabled.
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSavePassword(false);
		webview.getSettings().setSaveFormData(false);
		webview.getSettings().setSupportZoom(false);
		webview.setWebViewClient(new WebViewClient() {
			// Each link loads inside this WebView instead of going to another app; returning true
			// tells the WebView the load is handled here.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After logout, the main WebView is sent to /user and this screen closes; if that
				// WebView is null the screen stays open.
				if (tuichu == 1) {

					if (MainActivity.wb_show != null) {
						MainActivity.wb_show.loadUrl(PathUtil.mainpath + "/user");
						LogoutActivity.this.finish();

					}

				}
				// The title comes from a substring of the URL, tested in this order, so a URL
				// holding both "aboutus" and "feedback" gets 关于. Any other URL, /logout included,
				// gives 设置.
				if (url.contains("aboutus")) {
					tv_title_text.setText("关于");
				} else if (url.contains("feedback")) {
					tv_title_text.setText("意见反馈");
				} else if(url.contains("rules")){
					tv_title_text.setText("社区规则");
				}else{
					tv_title_text.setText("设置");
				}
				
				
			}
		});
		rl_top_navigation = (RelativeLayout) findViewById(R.id.rl_top_navigation);
		// Reads the public flag when the screen opens. Only the string "false" turns the switch
		// off, and any other value, including a missing key (optString gives ""), turns it on. A
		// failure or a bad body only logs and leaves the switch as it was.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				PathUtil.servicepath + "/api/users/" + LoginActivity.user.getUserid() + "/info/public",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("bbbb", msg + "bbbbbssssss");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("bbbb", responseInfo.result + "bbbbbbbbb");
						try {
							if ("false".equals(new JSONObject(responseInfo.result).optString("public"))) {
								sw_logout.setStatus(false);
							}else{
								sw_logout.setStatus(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// Status 0 posts is_public=true and any other status posts false. The reply is ignored and
		// a failure is only logged, so the switch is not set back.
		sw_logout.setOnSwitchChangedListener(new MySwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(MySwitch obj, int status) {
				String  isPublic="";
				if (status==0) {
					isPublic="true";
				}else{
					isPublic="false";
					
				}
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("is_public", isPublic);
				httpUtils.send(HttpRequest.HttpMethod.POST,
						PathUtil.servicepath + "/api/users/" + LoginActivity.user.getUserid() + "/exhibition",
						requestParams,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								Log.e("bbbb", msg);

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

							}
						});
			}
		});
		rl_logout_guifan = (RelativeLayout) findViewById(R.id.rl_logout_guifan);
		// Shows the second back button, hides the list, loads /rules and sizes the WebView to the
		// space under the top bar. The about and feedback rows repeat these steps with their own
		// paths.
		rl_logout_guifan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_logout_goback.setVisibility(View.GONE);
				iv_logout_goback2.setVisibility(View.VISIBLE);
				ll_setting_par.setVisibility(View.GONE);
				webview.loadUrl(PathUtil.mainpath + "/rules");
				// The height is the screen height minus the top bar and the status bar, for
				// example 1920 - (144 + 72) = 1704 px; the top bar has a height here only once it
				// has been laid out.
				int setheight = MainActivity.screenHeight
						- (rl_top_navigation.getHeight() + getStatusBarHeight());
				LinearLayout.LayoutParams wbHeight = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, setheight);
				webview.setLayoutParams(wbHeight);
				webview.setVisibility(View.VISIBLE);
			}
		});
		iv_logout_goback = (RelativeLayout) findViewById(R.id.iv_logout_goback);
		rl_about_xx = (RelativeLayout) findViewById(R.id.rl_about);
		// Same steps as the rules row but with /aboutus; onPageFinished then sets the title to 关于.
		rl_about_xx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_logout_goback.setVisibility(View.GONE);
				iv_logout_goback2.setVisibility(View.VISIBLE);
				ll_setting_par.setVisibility(View.GONE);
				webview.loadUrl(PathUtil.mainpath + "/aboutus");
				int setheight = MainActivity.screenHeight
						- (rl_top_navigation.getHeight() + getStatusBarHeight());
				LinearLayout.LayoutParams wbHeight = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, setheight);
				webview.setLayoutParams(wbHeight);
				webview.setVisibility(View.VISIBLE);
			}
		});
		rl_yijian = (RelativeLayout) findViewById(R.id.rl_yijian);
		// Same steps as the rules row but with /feedback, which gives the 意见反馈 title.
		rl_yijian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_logout_goback.setVisibility(View.GONE);
				iv_logout_goback2.setVisibility(View.VISIBLE);
				ll_setting_par.setVisibility(View.GONE);
				webview.loadUrl(PathUtil.mainpath + "/feedback");
				int setheight = MainActivity.screenHeight
						- (rl_top_navigation.getHeight() + getStatusBarHeight());
				LinearLayout.LayoutParams wbHeight = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, setheight);
				webview.setLayoutParams(wbHeight);
				webview.setVisibility(View.VISIBLE);
			}
		});
		rl_tofriend = (RelativeLayout) findViewById(R.id.rl_tofriend);
		rl_tofriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The SDK is set up on each click before the share is built, and every share field
				// comes from static ShareInfo values.
				ShareSDK.initSDK(LogoutActivity.this);
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();

				oks.setTitle(ShareInfo.title);
				oks.setTitleUrl(ShareInfo.titleUrl);
				oks.setText(ShareInfo.text);
				oks.setImageUrl(ShareInfo.imageurl);
				oks.setUrl(ShareInfo.url);
				oks.setComment(ShareInfo.comment);
				oks.setSite(ShareInfo.site);
				oks.setSiteUrl(ShareInfo.siteUrl);

				// 启动分享GUI
				oks.show(LogoutActivity.this);

			}
		});

		ib_logout = (Button) findViewById(R.id.ib_logout);
		ib_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before the load so that the /logout page finishing closes the
				// screen.
				tuichu = 1;
				webview.loadUrl(PathUtil.mainpath + "/logout");
			}
		});
		lineOne = findViewById(R.id.v_lineone);
		lineTwo = findViewById(R.id.v_linetwo);
		lineThree = findViewById(R.id.v_linethree);
		lineFive = findViewById(R.id.v_linefive);
		// Reloads /user and finishes only when the main WebView exists; otherwise the click does
		// nothing.
		iv_logout_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.wb_show != null) {
					MainActivity.wb_show.loadUrl(PathUtil.mainpath + "/user");
					LogoutActivity.this.finish();

				}
			}
		});
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name and returns it in pixels; if the
	 * name resolves to 0, getDimensionPixelSize throws Resources.NotFoundException.
	 */
	private int getStatusBarHeight() {
		Resources resources = this.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		int height = resources.getDimensionPixelSize(resourceId);
		Log.v("dbw", "Status height:" + height);
		return height;

	}

	/**
	 * Unlike the first back button, this finishes even when the main WebView is absent, and it
	 * never steps back inside the embedded page.
	 */
	@Override
	public void onBackPressed() {

		// The back key sends the main WebView to /user, as the back icon and logout do.
		if (MainActivity.wb_show != null) {
			MainActivity.wb_show.loadUrl(PathUtil.mainpath + "/user");
		}
		finish();
	}
}
