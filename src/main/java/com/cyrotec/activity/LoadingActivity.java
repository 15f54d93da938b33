/*
 * Launch screen that tints the status bar, records the display size and at once starts
 * MainActivity, passing on any "bundle" extra from the intent that opened it. Two other routes
 * lead on from here. A message to StopHandler stops the loading WebView and opens the login
 * screen. A JavaScript callback on the inner bridge class opens the main or login screen from a
 * boolean. Each of these two routes finishes this activity.
 */
package com.cyrotec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cyrotec.R;
import com.cyrotec.utils.StatusBarHelper;

public class LoadingActivity extends Activity {
	int screenHeight;
	int screenWidth;
	WebView wb_loading;

	int xxxx=0;
	/**
	 * Any message, whatever its what value, stops the loading page, opens LoginActivity and
	 * finishes this screen so back does not return to it.
	 */
	Handler StopHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		wb_loading.stopLoading();
		startActivity(new Intent(LoadingActivity.this,LoginActivity.class));
		finish();
		};
	};
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Sets or clears only the translucent-status bit and keeps the other window flags, then writes
	 * the attributes back so the window applies them.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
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
		setContentView(R.layout.activity_loading);
		// The tint colours the status bar with R.color.hongse; setTranslucentStatus(false) runs
		// later and clears the translucent bit.
		StatusBarHelper tintManager = new StatusBarHelper(this);  
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.hongse);
		
		// initViews must come first, because reSizeView sizes everything from the screenHeight
		// stored there.
		initViews();
		reSizeView(2.5);
		setTranslucentStatus(false);
		
	}

	public void initViews(){
		// Pixel size of the default display, kept in fields for reSizeView.
		screenHeight=getWindowManager().getDefaultDisplay().getHeight();
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		
		// A notification opened while the app was not running (MyReceiver) names its detail in "bundle".
		startActivity(new Intent(LoadingActivity.this,MainActivity.class).putExtra("bundle", getIntent().getBundleExtra("bundle")));
	}

	/**
	 * Holds the last value page script passed to check_user_status.
	 */
	boolean token;

	final class webview {

		/**
		 * true opens MainActivity and false opens LoginActivity; either way this screen finishes.
		 */
		@JavascriptInterface
		public void check_user_status(boolean infos) {
			
			token = infos;
			if (token) {
				
				startActivity(new Intent(LoadingActivity.this,MainActivity.class));
				finish();
			}else {
				startActivity(new Intent(LoadingActivity.this,LoginActivity.class));
				finish();
			}
		}
	}
	/**
	 * The icon is a square whose side is iconHeight tenths of the screen height, with a top margin
	 * of a sixth of the height, and a second wrap-content block sits at height/1.3. For a height
	 * of 1920 and an iconHeight of 2.5, the icon is 480 px with a 320 px margin, and the second
	 * margin is 1476 px.
	 */
	public void reSizeView(double iconHeight){
		int iconHeightx=(int) (screenHeight*iconHeight/10);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(iconHeightx, iconHeightx);
		layout.setMargins(0, screenHeight/6, 0, 0 );
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout1.setMargins(0, (int) (screenHeight/1.3), 0, 0);
		layout1.addRule(RelativeLayout.CENTER_HORIZONTAL);
	}
}
