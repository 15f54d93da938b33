// Stand-in for xUtils 2's HttpUtils: real HTTP, handed on to xUtils 3 (x.http()). Answers reach the
// RequestCallBack on the main thread, as in xUtils 2; an exception thrown by the app's own callback
// is rethrown on the main thread rather than reported as a failed request.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.x;

import java.io.File;

public class HttpUtils {

    /** How long a GET answer may be served from the cache, in ms (xUtils 2's default is a minute). */
    private long cacheExpiry = 60 * 1000L;

    public void configDefaultHttpCacheExpiry(long expiry) {
        this.cacheExpiry = expiry;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        org.xutils.http.RequestParams request = params == null ? new org.xutils.http.RequestParams(url) : params.toXUtils3(url);
        request.setCacheMaxAge(cacheExpiry);
        HttpMethod xMethod = method == HttpRequest.HttpMethod.POST ? HttpMethod.POST : HttpMethod.GET;
        x.http().request(xMethod, request, new Bridge<String>(callBack) {
        });
    }

    /** Saves the answer of a GET of url to the file target; the callback gets that file. */
    public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        org.xutils.http.RequestParams request = new org.xutils.http.RequestParams(url);
        request.setSaveFilePath(target);
        request.setAutoResume(autoResume);
        request.setAutoRename(autoRename);
        x.http().get(request, new Bridge<File>(callBack) {
        });
    }

    /**
     * Passes xUtils 3's answers on to an xUtils 2 callback. Subclassed anonymously with a concrete
     * type, which is how xUtils 3 learns what to turn the response into.
     */
    private abstract static class Bridge<T> implements Callback.ProgressCallback<T> {

        private final RequestCallBack<T> callBack;

        Bridge(RequestCallBack<T> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            callBack.onStart();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            callBack.onLoading(total, current, !isDownloading);
        }

        @Override
        public void onSuccess(T result) {
            callBack.onSuccess(new ResponseInfo<T>(result));
        }

        @Override
        public void onError(final Throwable ex, boolean isOnCallback) {
            if (isOnCallback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
                    }
                });
                return;
            }
            String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            callBack.onFailure(new HttpException(msg, ex), msg);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            callBack.onFailure(new HttpException("cancelled", cex), "cancelled");
        }

        @Override
        public void onFinished() {
        }
    }
}
