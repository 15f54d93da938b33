/*
 * Wraps a list of Addresses as items; it stays null until filled.
 */
package com.cyrotec.bean;

import java.util.List;

public class AddressesManager {
    private List<Addresses> items;

    public List<Addresses> getItems() {
        return items;
    }
}
