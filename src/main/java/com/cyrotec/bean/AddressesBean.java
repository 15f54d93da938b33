/*
 * Wraps one Addresses as item, which stays null until setItem runs.
 */
package com.cyrotec.bean;

public class AddressesBean {
    private Addresses item;

    public Addresses getItem() {
        return item;
    }

    public void setItem(Addresses item) {
        this.item = item;
    }
}
