/*
 * Holds HotSearch entries in hots, typed as ArrayList, so setHots accepts no other List.
 */
package com.cyrotec.bean;

import java.util.ArrayList;

public class HotSearchBean {
    private ArrayList<HotSearch> hots;

    public ArrayList<HotSearch> getHots() {
        return hots;
    }

    public void setHots(ArrayList<HotSearch> hots) {
        this.hots = hots;
    }
}
