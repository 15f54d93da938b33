/*
 * Serializable folder record that embeds its commodity list, so passing a folder in an Intent also
 * carries every commodity in it.
 */
package com.cyrotec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A favorites folder. user is the owner's id.
 */
public class Favorites implements Serializable {
    private String id;
    private String t;
    private String user;
    /**
     * Read through is_open() rather than a bean-style getter, and set through setIs_open.
     */
    private boolean is_open;
    private List<Commodities> commodities;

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

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean is_open() {
        return is_open;
    }

    public void setIs_open(boolean is_open) {
        this.is_open = is_open;
    }

    public List<Commodities> getCommodities() {
        return commodities;
    }
}
