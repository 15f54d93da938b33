/*
 * Sets up process-wide state once, in onCreate. It keeps itself and its application context in
 * static fields for code that has no Context, initializes xUtils3 so x.http() calls work, and
 * gives Universal Image Loader its default configuration.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：初始化 xUtils3 与图片加载器，并保存打开中的 activity 栈。
 */
public class CyroTecApplication extends Application {
	public static Context context;
	private static CyroTecApplication instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	public static CyroTecApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		x.Ext.init(this);
		// Universal Image Loader refuses to load images until init has run, so this must come
		// before any screen loads a picture.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
