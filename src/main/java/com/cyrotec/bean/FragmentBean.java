/*
 * Wraps a list of Banner entries named ads, read through getAds.
 */
package com.cyrotec.bean;

import java.util.List;

public class FragmentBean {
    private List<Banner> ads;

    public List<Banner> getAds() {
        return ads;
    }
}
