/*
 * Serializable wrapper for a list of User entries named items.
 */
package com.cyrotec.bean;

import java.io.Serializable;
import java.util.List;

public class FriendInfo implements Serializable {
    private List<User> items;

    public List<User> getItems() {
        return items;
    }
}
