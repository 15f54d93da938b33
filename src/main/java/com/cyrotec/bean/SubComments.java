package com.cyrotec.bean;

/**
 * A reply to a comment: user wrote it, main is the user replied to.
 */
public class SubComments {
    private User user;
    private User main;
    private String c;

    public User getUser() {
        return user;
    }

    public User getMain() {
        return main;
    }

    public String getC() {
        return c;
    }
}
