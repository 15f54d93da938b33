/*
 * initLayout reads url, title and flag from the Intent and enables JavaScript and DOM storage. It
 * loads the url only when it is non-empty; otherwise the page stays blank. The title bar's back
 * button and the hardware back key both call goBack. onDestroy destroys the WebView before the
 * activity's own teardown.
 */
package com.cyrotec.my;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrotec.R;
import com.cyrotec.activity.BaseActivity;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.view.GeneralReturn;

/**
 * Shows the page "url" under a title bar with "title". With "flag" 1 (outside links) the bar
 * follows the page's own title once it is known. Back goes back in the page history, then
 * closes.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private GeneralReturn rg_title;
	private WebView webview;
	private int flag;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initLayout() {
		setContentView(R.layout.activity_webview);
		rg_title = (GeneralReturn) findViewById(R.id.rg_title);
		webview = (WebView) findViewById(R.id.webview);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		flag = getIntent().getIntExtra("flag", 0);
		// A missing title shows an empty bar instead of the text "null".
		rg_title.getTv_title().setText(title == null ? "" : title);
		rg_title.getBack().setOnClickListener(this);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		// Links open inside this page.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// Any other flag, including the default 0, keeps the caller's title after the page
				// loads. An empty page title is ignored as well.
				if (flag == 1 && !StringUtils.isEmpty(pageTitle)) {
					rg_title.getTv_title().setText(pageTitle);
				}
			}
		});
		if (!StringUtils.isEmpty(url)) {
			webview.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the key, so the default handling does not close the activity
			// while page history remains.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		webview.destroy();
		super.onDestroy();
	}
}
