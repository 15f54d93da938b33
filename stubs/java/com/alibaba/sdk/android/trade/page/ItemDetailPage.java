// Stand-in for the Alibaba SDK's ItemDetailPage: the Taobao item a trade page shows.
package com.alibaba.sdk.android.trade.page;

import java.util.Map;

public class ItemDetailPage {

    private final String itemId;
    private final Map<String, String> exParams;

    public ItemDetailPage(String itemId, Map<String, String> exParams) {
        this.itemId = itemId;
        this.exParams = exParams;
    }

    @Override
    public String toString() {
        return "item " + itemId + " " + exParams;
    }
}
