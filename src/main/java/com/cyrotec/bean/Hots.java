/*
 * Wraps one string field, t, which is read through its only getter.
 */
package com.cyrotec.bean;

public class Hots {
    private String t;

    public String getT() {
        return t;
    }
}
