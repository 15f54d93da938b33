/*
 * Holds a list of Commodities with an int total. Unset fields read as null and 0.
 */
package com.cyrotec.bean;

import java.util.ArrayList;

public class HomeIndexDataBean {
    private ArrayList<Commodities> list;
    private int total;

    public ArrayList<Commodities> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
