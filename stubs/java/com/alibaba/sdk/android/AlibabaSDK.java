// Stand-in for the Alibaba (Baichuan) SDK entry point. Its services do no network work: a trade
// page is never paid (the failure callback gets ResultCode USER_CANCEL), and logout succeeds, as
// there is no Taobao session here. Answers come on the caller's thread.
package com.alibaba.sdk.android;

import android.app.Activity;
import android.util.Log;

import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;

import java.util.Map;

public class AlibabaSDK {

    private AlibabaSDK() {
    }

    /** Answers null for a service the stand-in does not have, as the SDK does for unknown ones. */
    public static <T> T getService(Class<T> type) {
        if (type == TradeService.class) {
            return type.cast(new Trade());
        } else if (type == LoginService.class) {
            return type.cast(new Login());
        }
        return null;
    }

    private static final class Trade implements TradeService {
        @Override
        public void show(ItemDetailPage page, TaokeParams taokeParams, Activity activity,
                Map<String, String> exParams, TradeProcessCallback callback) {
            Log.i("AlibabaSDK", page + (taokeParams == null ? "" : " pid " + taokeParams.pid) + ": not paid");
            if (callback != null) {
                callback.onFailure(ResultCode.USER_CANCEL.code, ResultCode.USER_CANCEL.message);
            }
        }
    }

    private static final class Login implements LoginService {
        @Override
        public void logout(Activity activity, LogoutCallback callback) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }
}
