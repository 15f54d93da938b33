/*
 * Serializable wrapper for one Favorites; serializing it works only when item is null or
 * serializable.
 */
package com.cyrotec.bean;

import java.io.Serializable;

public class Folder implements Serializable {

    private Favorites item;

    public Favorites getItem() {
        return item;
    }

    public void setItem(Favorites item) {
        this.item = item;
    }
}
