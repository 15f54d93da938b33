/*
 * Hosts a ProgressWebView that loads the "url" argument through a WVJB bridge client. The bridge
 * opens sign-in for unnamed messages and starts ShareActivity for "shareWebView". Once, when the
 * client is built, it sends the user id and token, but only if the user is logged in and the start
 * URL is on the app's own server. Links to the mall's home, commodity, topic and activity pages
 * open native screens instead. Back steps through web history until the start page is reached.
 */
package com.cyrotec.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.cyrotec.R;
import com.cyrotec.activity.MainActivity;
import com.cyrotec.activity.ShareActivity;
import com.cyrotec.activity.SigninActivity;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.fragment.BaseFragment;
import com.cyrotec.huodong.HuoDongDetailActivity;
import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.ProgressWebView;
import com.cyrotec.view.WVJBWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * webview通用fragment
 */
public class WebViewFragment extends BaseFragment {

	private AlertDialog alertDialog;
	private String url;
	private Context context;
	private ProgressWebView webView;
	private WVJBWebViewClient webViewClient;
	/**
	 * JSON holding userid and mt_token, or null; it is sent to the page once, when the bridge
	 * client is built.
	 */
	private String callString;
	private String title;

	@Override
	public View initView() {
		context = getActivity();
		return View.inflate(context, R.layout.fragment_webview, null);
	}

	@Override
	public void initData() {
		webView = (ProgressWebView) view.findViewById(R.id.webView);
		Bundle arguments = getArguments();
		// The arguments bundle must be set and should carry "url"; it is also read later by the
		// back key listener and by the bridge client.
		url = arguments.getString("url");
		setWeb(url);
	}

	/***
	 * 加载网页
	 * */
	private void setWeb(String url) {
		String userAgentString = webView.getSettings().getUserAgentString();
		// Pages receive the default user agent with " app/mall" appended.
		webView.getSettings().setUserAgentString(userAgentString + " app/mall");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		// The client's constructor registers the handlers and sends callString, so it is built
		// before loadUrl.
		webViewClient = new BridgeWebViewClient(webView);
		webView.setWebViewClient(webViewClient);
		// Focus in touch mode lets the key listener receive the Back key.
		webView.setFocusableInTouchMode(true);
		webView.setOnKeyListener(backlistener);
		webView.loadUrl(url);
	}

	/** Whether the page is on the app's own server (ApiUrls.baseUrl): same scheme, host and port. */
	private static boolean isOwnPage(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(ApiUrls.baseUrl);
		Uri target = Uri.parse(url);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	//返回上一个网页
	private View.OnKeyListener backlistener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
				String currentUrl = webView.getUrl();
				// Goes back in web history unless the current page is the start URL, with or
				// without a trailing slash; returning false then lets Back go on to the fragment's
				// host.
				if (!url.equals(currentUrl) && !(url + "/").equals(currentUrl)) {
					webView.goBack();
					return true;
				} else {
					return false;
				}
			}else{
				return false;
			}
		}
	};


	class BridgeWebViewClient extends WVJBWebViewClient {

		public BridgeWebViewClient(WebView webView) {
			// The handler passed to the superclass opens SigninActivity with flag 1 for result
			// code 1, sliding in from the bottom.
			super(webView, new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback jsCallback) {
					Intent intent = new Intent(context, SigninActivity.class);
					intent.putExtra("flag", 1);
					startActivityForResult(intent, 1);
					((Activity) context).overridePendingTransition(
							R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			});
			
			// getString throws if any of the four keys is missing, so all four are needed; sharing
			// starts only with a non-empty shareUrl, and thumb_url only with a non-empty shareImg.
			registerHandler("shareWebView", new WVJBWebViewClient.WVJBHandler() {
				@Override
				public void request(Object data,
						WVJBWebViewClient.WVJBResponseCallback responseCallback) {
					Log.e("===shareWebView==", "-----" + data);
					if (data != null) {
						try {
							JSONObject object = new JSONObject(data.toString());
							String shareImg = object.getString("shareImg");
							String shareUrl = object.getString("shareUrl");
							String shareTitle = object.getString("shareTitle");
							String shareDesc = object.getString("shareDesc");
							Log.e("===shareImg==", "-----" + shareImg);
							Log.e("===shareUrl==", "-----" + shareUrl);
							Log.e("===shareTitle==", "-----" + shareTitle);
							Log.e("===shareDesc==", "-----" + shareDesc);
							if(!StringUtils.isEmpty(shareUrl)){
								Intent intent = new Intent(context,
										ShareActivity.class);
								Bundle mBundle = new Bundle();
								if(!StringUtils.isEmpty(shareImg)){
									mBundle.putString("thumb_url", shareImg);
								}
								mBundle.putString("html", shareUrl);
								mBundle.putString("content",
										shareDesc);
								mBundle.putString("title",
										shareTitle);
								intent.putExtras(mBundle);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			// The user id and token go only to a page of the app's own server.
			if (StringUtils.isEmpty(SharedPrefs.getUserId(context)) || !isOwnPage(url)) {
				// url here is the fragment's start URL set in initData, so it must be assigned
				// before this client is built.
				callString = null;
			} else {
				JSONObject callJson = new JSONObject();
				try {
					callJson.put("userid",
							SharedPrefs.getUserId(context));
					callJson.put("mt_token",
							SharedPrefs.getToken(context));
					callString = callJson.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Sends callString, which may be null, once; the page's reply is ignored.
			send(callString, new WVJBResponseCallback() {

				@Override
				public void callback(Object data) {
				}
			});
		}

		// 重复提交表单
		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			// Resubmits the form without asking the user.
			resend.sendToTarget();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For the matched mall links the id is the last path segment, cut at '#', so "123#top"
			// becomes "123"; each match starts a native screen and returns true.
			if (!StringUtils.isEmpty(url)) {
				if (url.equals("http://m.mall.example/index.html")) {
					Intent intent = new Intent(context, MainActivity.class);
					// CLEAR_TOP brings back an existing MainActivity and closes the screens above
					// it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				} else if (url.startsWith("http://m.mall.example/commodities")) {
					Intent intent = new Intent(context,
							CommoditiesInfoActivity.class);
					String id = CommonUtils.getLastPathSegment(url);
					if (id.contains("#")) {
						String[] split = id.split("#");
						id = split[0];
					}
					intent.putExtra("commoditiesId", id);
					startActivity(intent);
					return true;
				} else if (url.startsWith("http://m.mall.example/topics")) {
					Intent intent = new Intent(context,
							GongLueDetailActivity.class);
					String id = CommonUtils.getLastPathSegment(url);
					if (id.contains("#")) {
						String[] split = id.split("#");
						id = split[0];
					}
					intent.putExtra("gongLueId", id);
					startActivity(intent);
					return true;
				} else if (url.startsWith("http://m.mall.example/activities")) {
					Intent intent = new Intent(context,
							HuoDongDetailActivity.class);
					String id = CommonUtils.getLastPathSegment(url);
					if (id.contains("#")) {
						String[] split = id.split("#");
						id = split[0];
					}
					intent.putExtra("huodongId", id);
					startActivity(intent);
					return true;
				}
			}
			// Any other URL is left to the bridge client's own handling.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(webView, errorCode, description, failingUrl);
		}
	}
}
