package com.cyrotec.bean;

import java.util.ArrayList;

/**
 * Despite its name, the page of recommended commodities shown under a commodity.
 */
public class CommentsReplyBean {
    private ArrayList<Commodities> items;

    public ArrayList<Commodities> getItems() {
        return items;
    }
}
