/*
 * Receives push-service broadcasts and acts on the intent action. Most actions are only logged; a
 * tapped notification has its JSON extra parsed into a PushInfo and opens a detail screen.
 * onReceive logs every broadcast through printBundle. The tap branch asks isAppForeground whether
 * a task of the app package is running, then either starts the detail activity directly or
 * relaunches the app with a bundle that says what to show.
 */
package com.cyrotec.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.cyrotec.bean.PushInfo;
import com.cyrotec.choiceness.CommoditiesInfoActivity;
import com.cyrotec.home.GongLueDetailActivity;
import com.cyrotec.huodong.HuoDongDetailActivity;
import com.cyrotec.utils.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "JPush";

	/**
	 * Package compared against running tasks and used to look up the launch intent, so it must
	 * match the installed package for either step to succeed.
	 */
	private  String packageName = "com.cyrotec";


	/**
	 * Holds the parsed payload of a tapped notification; it is written only in the
	 * notification-opened branch and read right after in the same call.
	 */
	private PushInfo pushInfo;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// A null intent ends the call before any extras are read.
		if (null == intent){
			return;
		}
		Bundle bundle = intent.getExtras();
		// Every broadcast is logged with its extras flattened by printBundle before any action is
		// matched.
		Log.e(LOG_TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.e(LOG_TAG, "[MyReceiver] 接收Registration Id : " + regId);
			        
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
	
			Log.e(LOG_TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.e(LOG_TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
			Log.e(LOG_TAG, "[MyReceiver] 接收到推送下来的附加字段:" + bundle.getString(JPushInterface.EXTRA_EXTRA));
	        // The result is only logged here; a received notification starts nothing.
	        boolean flag=isAppForeground(context);
	        Log.e(LOG_TAG, "====flag===="+flag);

	        

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.e(LOG_TAG, "[MyReceiver] 用户点击打开了通知");
			

			// The extra is JSON that Gson maps onto PushInfo; a parse failure or any later
			// exception is caught below and only printed, so a bad payload opens nothing.
			String extra=bundle.getString(JPushInterface.EXTRA_EXTRA);
			
			try {
				Gson gson=new Gson();
				pushInfo=gson.fromJson(extra, PushInfo.class);

				if(pushInfo!=null){
					// If the app already has a running task, the detail screen is started
					// directly; otherwise the app is relaunched and told what to show.
					if(isAppForeground(context)){
						Intent detailIntent=new Intent();

						// Topics takes precedence over commodities, which takes precedence over
						// activities; e.g. empty topics and commodities "42" opens
						// CommoditiesInfoActivity with commoditiesId "42".
						if(!StringUtils.isEmpty(pushInfo.getTopics())){
							detailIntent.setClass(context, GongLueDetailActivity.class);
							detailIntent.putExtra("gongLueId",pushInfo.getTopics());
						}else if(!StringUtils.isEmpty(pushInfo.getCommodities())){
							detailIntent.setClass(context, CommoditiesInfoActivity.class);
							detailIntent.putExtra("commoditiesId",pushInfo.getCommodities());
						}else if(!StringUtils.isEmpty(pushInfo.getActivities())){
							detailIntent.setClass(context, HuoDongDetailActivity.class);
							detailIntent.putExtra("huodongId",pushInfo.getActivities());
						}
						// NEW_TASK is needed to start an activity from a receiver's non-activity
						// context; CLEAR_TOP finishes activities above an existing instance of the
						// target.
						detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(detailIntent);
					}else{
						// The launch intent reopens the app's entry activity, resetting its task
						// if needed, rather than opening a detail screen.
						Intent localIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
						localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						Bundle detailBundle=new Bundle();
						// Same precedence as above, but encoded as an id plus a type code 1, 2 or
						// 3 in a nested bundle under "bundle", which the launched activity reads.
						if(!StringUtils.isEmpty(pushInfo.getTopics())){
							detailBundle.putString("id",pushInfo.getTopics());
							detailBundle.putInt("type",1);
						}else if(!StringUtils.isEmpty(pushInfo.getCommodities())){
							detailBundle.putString("id",pushInfo.getCommodities());
							detailBundle.putInt("type",2);
						}else if(!StringUtils.isEmpty(pushInfo.getActivities())){
							detailBundle.putString("id",pushInfo.getActivities());
							detailBundle.putInt("type",3);
						}
						localIntent.putExtra("bundle",detailBundle);
						context.startActivity(localIntent);
					}
				}
			} catch (Exception e) {
				  e.printStackTrace();
			}
		
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.e(LOG_TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(LOG_TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.e(LOG_TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per extra and reads each known push key with its real type, so numbers
		// and booleans are shown rather than read as strings. The outer try means an exception
		// stops the listing but still returns what was gathered.
		StringBuilder sb = new StringBuilder();
		try {
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if(key.equals(JPushInterface.EXTRA_EXTRA)){
				// An empty extra adds no line, only an info log.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(LOG_TAG, "This message has no Extra data");
					continue;
				}
				
				try {
					// Each top-level JSON key becomes its own line under the extra's key; invalid
					// JSON is logged and that extra is skipped.
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();
		        
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + 
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "Get message extra JSON error!");
				}
			
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		} catch (Exception e){
			e.printStackTrace();
		}
		return sb.toString();
	}



	 /** 
     * 判断本应用是否在运行中的任务里
     * @param context Context 
     */  
	private boolean isAppForeground(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        // Checks up to 100 running tasks. A match on either the top or the base activity's package
        // counts, so a task begun by this app but now showing another app's activity still returns
        // true.
        for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
            if (task.topActivity.getPackageName().equals(packageName)|| task.baseActivity.getPackageName().equals(packageName)) {   
            	return true;
            }
        }
        return false;
	}
	
		
}
