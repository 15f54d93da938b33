/*
 * Waits for a connectivity change and, once a network is available, sends a logout request for the
 * token saved under temporaryToken, clears that saved token and stops itself. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it listens only while the service
 * exists.
 */
package com.cyrotec.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.cyrotec.utils.ApiUrls;
import com.cyrotec.utils.RequestHelper;
import com.cyrotec.utils.SharedPrefs;
import com.cyrotec.utils.StringUtils;

import org.xutils.http.RequestParams;

public class ListenNetStateService extends Service {

	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter stateFilter = new IntentFilter();
		stateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netStateReceiver, stateFilter);
	}

	
	private BroadcastReceiver netStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When no token is saved the service does not stop and keeps listening for the next
			// change.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					
					if(!StringUtils.isEmpty(SharedPrefs.getString("temporaryToken", context))) {
						RequestParams params = new RequestParams(ApiUrls.logoutUrl + ApiUrls.accessTokenQuery + SharedPrefs.getString("temporaryToken", context));
						// The reply goes to a new Handler with no handleMessage override, so the
						// result is not acted on here; the token is cleared right after sending,
						// without waiting for the reply.
						RequestHelper.getRequest(new Handler(), params, 10, 2);
						SharedPrefs.putString("temporaryToken","",context);
						stopSelf();
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(netStateReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
}
