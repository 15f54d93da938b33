/*
 * Shows a short "points earned" overlay by adding an inflated view straight to the WindowManager
 * as a toast-type window. show adds the view once and schedules its removal on a Timer thread
 * after 1000 ms. dismiss removes it early. The showing flag stops the view from being added or
 * removed twice.
 */
package com.cyrotec.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrotec.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 积分Toast
 * 
 * 
 */
public class PointsToast {

	private View toastView;
	private WindowManager.LayoutParams params;
	private boolean autoDismiss;
	private boolean showing;
	private WindowManager windowManager ;
	private Timer timer;
	/**
	 * These give readable names for the autoDismiss argument of create.
	 */
	public static final boolean FLAG_TRUE = true;
    public static final boolean FLAG_FALSE = false;


	private PointsToast(Context context, String text, boolean autoDismiss){
		this.autoDismiss = autoDismiss;
		showing = false;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		toastView = View.inflate(context, R.layout.toas, null);
		TextView tv = (TextView) toastView.findViewById(R.id.tv_1);
		tv.setText("恭喜你获得 " + text + " 积分");
		timer = new Timer();
		setupLayoutParams();
	}

	private void setupLayoutParams(){
		params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = R.style.anim_view;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		// The window is neither focusable nor touchable, so keys and touches reach the window
		// beneath. The screen stays on while it shows.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.gravity = Gravity.CENTER_HORIZONTAL;
	}

	
	public static PointsToast create(Context context, String message, boolean isAutoDismiss){
		return new PointsToast(context, message, isAutoDismiss);
	
	}
	
	
	public void show(){
		if (!showing) {
			showing = true;
			windowManager.addView(toastView, params);
			timer.schedule(new TimerTask(){ 
	            @Override
	            public void run() { 
	            	windowManager.removeView(toastView);
	            	showing = false;
	            } 
	         }, autoDismiss? 1000 : 1000); 
			
		}
	}
	
	
	public void dismiss(){
		if (showing) {
			windowManager.removeView(toastView);
			timer.cancel();
			// A cancelled Timer cannot take new tasks, so a fresh one is made for the next show.
			timer = new Timer();
		}
		showing = false;
	}

}
