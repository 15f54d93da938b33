/*
 * Pairs an int status with one IMList message item, both read-only.
 */
package com.cyrotec.bean;

public class SendTxtBean {
    private int status;
    private IMList item;

    public int getStatus() {
        return status;
    }

    public IMList getItem() {
        return item;
    }
}
