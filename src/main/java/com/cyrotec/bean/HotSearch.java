/*
 * Pairs an id with a string t. Both fields have a getter and a setter and nothing else.
 */
package com.cyrotec.bean;

public class HotSearch {
    private String id;
    private String t;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
