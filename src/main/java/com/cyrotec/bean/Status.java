/*
 * Three int fields, status, result and collect_count, are each read-only and 0 when unset.
 */
package com.cyrotec.bean;

public class Status {
    private int status;
    private int result;
    private int collect_count;

    public int getStatus() {
        return status;
    }

    public int getResult() {
        return result;
    }

    public int getCollect_count() {
        return collect_count;
    }
}
