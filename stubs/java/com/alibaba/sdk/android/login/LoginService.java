// Stand-in for the Alibaba SDK's LoginService (got from AlibabaSDK.getService).
package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.login.callback.LogoutCallback;

public interface LoginService {

    void logout(Activity activity, LogoutCallback callback);
}
