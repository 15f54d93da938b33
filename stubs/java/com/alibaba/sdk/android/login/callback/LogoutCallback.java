// Stand-in for the Alibaba SDK's LogoutCallback.
package com.alibaba.sdk.android.login.callback;

public interface LogoutCallback {

    void onSuccess();

    void onFailure(int code, String message);
}
