// Stand-in for the Alibaba SDK's TradeService (got from AlibabaSDK.getService).
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;

import java.util.Map;

public interface TradeService {

    void show(ItemDetailPage page, TaokeParams taokeParams, Activity activity, Map<String, String> exParams,
            TradeProcessCallback callback);
}
