/*
 * Holds a list of Report under the singular name item, not items.
 */
package com.cyrotec.bean;

import java.util.List;

public class ReportBean {
    private List<Report> item;

    public List<Report> getItem() {
        return item;
    }

    public void setItem(List<Report> item) {
        this.item = item;
    }
}
