/*
 * Wraps a list of Banner entries as items; getItems may return null.
 */
package com.cyrotec.bean;

import java.util.List;

public class BannerBean {
    private List<Banner> items;

    public List<Banner> getItems() {
        return items;
    }
}
