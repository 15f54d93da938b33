// Stand-in for xUtils 2's RequestCallBack: the answers of HttpUtils, delivered on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** The request starts. */
    public void onStart() {
    }

    /** Progress in bytes; isUploading tells a request body being sent from a response being read. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
