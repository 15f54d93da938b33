/*
 * Pairs one Commodities, held as item, with a list of ZanUserInfo; the two are set independently
 * and either may be null.
 */
package com.cyrotec.bean;

import java.util.List;

public class CommoditiesInfoBean {
    private Commodities item;
    private List<ZanUserInfo> zans;

    public List<ZanUserInfo> getZans() {
        return zans;
    }

    public void setZans(List<ZanUserInfo> zans) {
        this.zans = zans;
    }

    public Commodities getItem() {
        return item;
    }

    public void setItem(Commodities item) {
        this.item = item;
    }
}
