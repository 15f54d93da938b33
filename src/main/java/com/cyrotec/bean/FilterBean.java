/*
 * Holds HomeTab entries as a list of lists, so each outer element is itself a list.
 */
package com.cyrotec.bean;

import java.util.List;

public class FilterBean {
    private List<List<HomeTab>> items;

    public List<List<HomeTab>> getItems() {
        return items;
    }

    public void setItems(List<List<HomeTab>> items) {
        this.items = items;
    }
}
