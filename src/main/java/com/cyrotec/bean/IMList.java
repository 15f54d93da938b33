package com.cyrotec.bean;

/**
 * One chat message; original and waterfall are set for a picture message.
 */
public class IMList {
    private User from;
    private String msg;
    private String original;
    private String waterfall;

    public User getFrom() {
        return from;
    }

    public String getMsg() {
        return msg;
    }

    public String getOriginal() {
        return original;
    }

    public String getWaterfall() {
        return waterfall;
    }
}
