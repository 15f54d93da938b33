/*
 * Wraps one GongLue as item, null until setItem is called.
 */
package com.cyrotec.bean;

public class GongLueDetailBean {
    private GongLue item;

    public GongLue getItem() {
        return item;
    }

    public void setItem(GongLue item) {
        this.item = item;
    }
}
