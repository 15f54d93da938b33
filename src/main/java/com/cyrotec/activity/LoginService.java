/*
 * Asks the server whether a third-party account, given by platform and id, exists, and reports
 * back through the caller's Handler. Message 0 comes after the decoded user is stored in
 * LoginActivity.user, and message 1 covers every other answer. A failed request sends no message;
 * it shows a toast and writes to LoginActivity's status text.
 */
package com.cyrotec.activity;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrotec.util.PathUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {
	/**
	 * One client shared by every call.
	 */
	static private  HttpUtils utils=new HttpUtils();
	public static void checkIsExist(final String platpfrom,String id,final Context context, final Handler handler,final String unid, final String plat){
		Log.e("platpfrom", platpfrom);
		Log.e("id", id);
		utils.send(HttpRequest.HttpMethod.GET, PathUtil.servicepath+"/api/thirds/exist/"+platpfrom+"/"+id, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "检查用户状态失败", Toast.LENGTH_SHORT).show();
				LoginActivity.tv_check_status.setText("bbbbbb");
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			
				Log.e("arg0.result", responseInfo.result);
				JSONObject jsonObject=null;
				// -8 stays if the body is not JSON, and optInt gives 0 when "result" is missing,
				// so both end in message 1.
				int resu=-8;
				try {
					jsonObject=new JSONObject(responseInfo.result);
					resu=jsonObject.optInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resu==1) {
					String userjson=jsonObject.optString("user");
					// plat and unid, not the platpfrom and id used in the URL, go to
					// User.decodeUser.
					LoginActivity.user=User.decodeUser(userjson,plat,unid);
					handler.sendEmptyMessage(0);
				}else {
					handler.sendEmptyMessage(1);
					
				}
				
				
			}
		});
	}
}
