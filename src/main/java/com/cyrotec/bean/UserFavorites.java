/*
 * Wraps a list of Favorites as items; null until set, returned without copying.
 */
package com.cyrotec.bean;

import java.util.List;

public class UserFavorites {
    private List<Favorites> items;

    public List<Favorites> getItems() {
        return items;
    }

    public void setItems(List<Favorites> items) {
        this.items = items;
    }
}
