/*
 * Wraps one HuoDong as item, null until setItem is called.
 */
package com.cyrotec.bean;

public class HuoDongDetailBean {
    private HuoDong item;

    public HuoDong getItem() {
        return item;
    }

    public void setItem(HuoDong item) {
        this.item = item;
    }
}
