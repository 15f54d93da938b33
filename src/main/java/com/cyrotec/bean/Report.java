/*
 * Holds one reason string, read through its only getter.
 */
package com.cyrotec.bean;

public class Report {
    private String reason;

    public String getReason() {
        return reason;
    }
}
