/*
 * Holds a list of GongLue entries plus a separate int total, which is 0 until set.
 */
package com.cyrotec.bean;

import java.util.List;

public class GongLueBean {
    private List<GongLue> list;
    private int total;

    public List<GongLue> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
