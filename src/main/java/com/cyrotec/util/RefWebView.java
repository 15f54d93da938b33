/*
 * Compound view that inflates a layout holding a web view, a text area and a scroll view around
 * them, and hands each part to callers through getters. Sizes come from static screen dimensions
 * shared by every instance. setWidthAndHeight must run before any instance is inflated, or both
 * sizes are 0.
 */
package com.cyrotec.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrotec.R;

public class RefWebView extends LinearLayout {
	private WebView webview;
	private RelativeLayout wbpar;
	private RelativeLayout refpar;
	private TextView ref;
	private Context context;
	private static int screenWidth, screenHeight;
	private ScrollView scrollView;

	public RefWebView(Context context, AttributeSet attrset) {
		super(context, attrset);
		this.context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.wb_refwebview, this);
		webview = (WebView) v.findViewById(R.id.wb);
		wbpar = (RelativeLayout) v.findViewById(R.id.rl_wbparent);
		ref = (TextView) v.findViewById(R.id.tx_ref);
		refpar = (RelativeLayout) v.findViewById(R.id.rl_ref);
		scrollView = (ScrollView) findViewById(R.id.sc_all);
		setSize(screenWidth, screenHeight);
	}

	public ScrollView getAllParent() {
		return scrollView;
	}

	public WebView getWebView() {
		return webview;
	}

	public RelativeLayout getWebParent() {
		return wbpar;
	}

	public RelativeLayout getRefParent() {
		return refpar;
	}

	public TextView getRefText() {
		return ref;
	}

	/**
	 * Gives the web area the full width and height and the ref area a fifth of the height, so 1080
	 * by 1920 yields a ref area of 1080 by 384. It then scrolls down by the ref area's current
	 * height.
	 */
	public void setSize(int width, int height) {
		LayoutParams webParams = new LayoutParams(width, height);
		wbpar.setLayoutParams(webParams);
		LayoutParams refParams = new LayoutParams(width, height / 5);
		refpar.setLayoutParams(refParams);
		scrollView.scrollTo(0, refpar.getHeight());
	}

	public static void setWidthAndHeight(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}
}
