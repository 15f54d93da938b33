/*
 * Wraps a list of UserTag as items, returned as stored without copying.
 */
package com.cyrotec.bean;

import java.util.List;

public class BabyInfoBean {
    private List<UserTag> items;

    public List<UserTag> getItems() {
        return items;
    }

    public void setItems(List<UserTag> items) {
        this.items = items;
    }
}
