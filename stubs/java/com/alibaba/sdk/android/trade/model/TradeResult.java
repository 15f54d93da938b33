// Stand-in for the Alibaba SDK's TradeResult. The stand-in trade never succeeds, so none is made;
// the type exists for TradeProcessCallback.onPaySuccess.
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
