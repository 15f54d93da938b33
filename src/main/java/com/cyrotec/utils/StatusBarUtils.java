/*
 * Makes an activity's status bar translucent and passes its tinting to StatusBarHelper with the
 * top_bg_color resource, only on API 19 and above.
 */
package com.cyrotec.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.cyrotec.R;

/**
 * 状态栏工具类
 */
public class StatusBarUtils {
	public static void setupStatusBar(Context context) {
		// 版本测试-4.4及以上版本设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTranslucentFlag(true,context);
            // Because of this cast, the Context passed to setupStatusBar must be an Activity; any
            // other Context throws a ClassCastException.
            StatusBarHelper statusBarHelper = new StatusBarHelper((Activity)context);
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setStatusBarTintResource(R.color.top_bg_color);
    	}
	}
	
	/**
     * Set Status is translucent 沉浸式样式处理
     */
    private static void setTranslucentFlag(boolean flag,Context context) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (flag) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Changes to the copied attributes take effect only once they are set back on the window.
        window.setAttributes(layoutParams);
    }

}
