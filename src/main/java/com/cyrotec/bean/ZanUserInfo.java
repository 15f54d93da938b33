/*
 * Wraps one User, read through its only getter.
 */
package com.cyrotec.bean;

public class ZanUserInfo {
    private User user;

    public User getUser() {
        return user;
    }
}
