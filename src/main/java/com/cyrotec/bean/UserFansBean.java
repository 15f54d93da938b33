/*
 * Wraps one FriendInfo under fans; Fans holds the same type as item.
 */
package com.cyrotec.bean;

public class UserFansBean {
    private FriendInfo fans;

    public FriendInfo getFans() {
        return fans;
    }

    public void setFans(FriendInfo fans) {
        this.fans = fans;
    }
}
