/*
 * Wraps one FriendInfo as item; UserFansBean holds the same type under fans.
 */
package com.cyrotec.bean;

public class Fans {
    private FriendInfo item;

    public FriendInfo getItem() {
        return item;
    }

    public void setItem(FriendInfo item) {
        this.item = item;
    }
}
