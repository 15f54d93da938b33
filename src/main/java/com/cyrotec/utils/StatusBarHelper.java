/*
 * Colours the status bar area of one activity in one of two ways. The first adds a view as tall as
 * the status bar at the top of the window's decor view and sets its background. The second sets
 * the window's status bar colour directly. setDarkIcons switches the light-status-bar flag, which
 * gives dark icons.
 */
package com.cyrotec.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 状态栏着色：在窗口顶部放一个与状态栏等高的色块（沉浸式状态栏下可见），或直接设置状态栏颜色。
 */
public class StatusBarHelper {
	private final Activity activity;
	private View tintView;

	public StatusBarHelper(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		// The tint view is made on the first enable and then reused. Disabling before any enable
		// does nothing, and setStatusBarTintResource has no effect until then.
		if (enabled && tintView == null) {
			tintView = new View(activity);
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			decor.addView(tintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.getStatusBarHeight(activity)));
		}
		if (tintView != null) {
			tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintResource(int colorRes) {
		if (tintView != null) {
			tintView.setBackgroundResource(colorRes);
		}
	}

	public void setStatusBarColor(int colorRes) {
		Window window = activity.getWindow();
		// Window.setStatusBarColor is a platform call that exists only from API 21.
		window.setStatusBarColor(activity.getResources().getColor(colorRes));
	}

	public void setDarkIcons(boolean dark) {
		View decor = activity.getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		// Only the light-status-bar bit is set or cleared; the other system UI flags are kept.
		decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
