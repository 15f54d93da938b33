package com.cyrotec.bean;

/**
 * The extras of a push message: the id of the topic, commodity or activity it points to.
 */
public class PushInfo {
    private String topics;
    private String commodities;
    private String activities;

    public String getTopics() {
        return topics;
    }

    public String getCommodities() {
        return commodities;
    }

    public String getActivities() {
        return activities;
    }
}
