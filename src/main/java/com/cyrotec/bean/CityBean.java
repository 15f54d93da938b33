package com.cyrotec.bean;

/**
 * Where the region data file is and when it was last changed.
 */
public class CityBean {
    private String date;
    private String url;

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }
}
