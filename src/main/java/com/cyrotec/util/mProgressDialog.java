/*
 * Builds a loading dialog entirely in code: a vertical, centred, padded layout on a translucent
 * black background, holding a spinner and a white "请稍候..." line. It is set into a dialog with no
 * title and a transparent window.
 */
package com.cyrotec.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class mProgressDialog {

	/**
	 * A dialog with a spinner and "请稍候..."; the caller shows it and sets whether it can be
	 * cancelled.
	 */
	public static Dialog getDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// This must come before setContentView, because a dialog window rejects feature requests
		// once its content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("请稍候...");
		text.setTextColor(Color.WHITE);
		text.setPadding(0, padding / 2, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		// A transparent window background means only the dark padded layout shows, without the
		// default dialog frame around it.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
}
