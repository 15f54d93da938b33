/*
 * Bundles an ArrayList of Commodities, a UserTag, a FragmentBean list and an int total. It has
 * getters only, so unset fields read as null or 0.
 */
package com.cyrotec.bean;

import java.util.ArrayList;
import java.util.List;

public class SearchResultBean {
    private ArrayList<Commodities> items;
    private UserTag tag;
    private List<FragmentBean> fragments;
    private int total;

    public ArrayList<Commodities> getItems() {
        return items;
    }

    public UserTag getTag() {
        return tag;
    }

    public List<FragmentBean> getFragments() {
        return fragments;
    }

    public int getTotal() {
        return total;
    }
}
