/*
 * Confirms and saves one picture. onCreate reads the url extra and wires three views: tv_save
 * starts the save, while rl_sava and tv_cancel close the screen. save loads the picture through
 * ImageLoader and writes the bitmap with FileUtils.saveBitmap under a name built from the current
 * time in milliseconds. The saving flag blocks a second load while one runs. Only a cancelled load
 * clears it, because success and failure both finish the activity.
 */
package com.cyrotec.choiceness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cyrotec.R;
import com.cyrotec.utils.CommonUtils;
import com.cyrotec.utils.FileUtils;
import com.cyrotec.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * 保存图片: asks whether to save the picture at "url" to the phone; saves it into the photo
 * folder and adds it to the gallery.
 */
public class SavaImageActivity extends Activity implements View.OnClickListener {
	private Context context;
	private String url;
	private boolean saving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_sava_image);
		url = getIntent().getStringExtra("url");
		findViewById(R.id.rl_sava).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			save();
			break;
		case R.id.rl_sava:
		case R.id.tv_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void save() {
		// Guards against repeated taps on tv_save, each of which would otherwise start another
		// load and another file.
		if (saving) {
			return;
		}
		if (StringUtils.isEmpty(url)) {
			CommonUtils.showToast(context, "保存失败");
			finish();
			return;
		}
		saving = true;
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					// The millisecond timestamp keeps names distinct between saves. Two saves a
					// second apart get names that differ by about 1000.
					File file = new FileUtils().saveBitmap(System.currentTimeMillis() + ".jpg", loadedImage);
					// Lets the gallery pick the new picture up.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					CommonUtils.showToast(context, "图片已保存到" + file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(context, "保存失败");
				}
				// Runs after both the success path and the catch path, so the screen closes
				// whether or not the write worked.
				finish();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				CommonUtils.showToast(context, "保存失败");
				finish();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load leaves the screen open, so the flag is reset to let the user
				// tap save again.
				saving = false;
			}
		});
	}
}
