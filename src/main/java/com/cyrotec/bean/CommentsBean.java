/*
 * Wraps a list of CommentsItems as items; null until set, returned without copying.
 */
package com.cyrotec.bean;

import java.util.List;

public class CommentsBean {
    private List<CommentsItems> items;

    public List<CommentsItems> getItems() {
        return items;
    }

    public void setItems(List<CommentsItems> items) {
        this.items = items;
    }

}
