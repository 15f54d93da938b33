/*
 * A Serializable tag record made of the strings id, t, d, currency, label, cover_thumb and
 * cover_original. Setters exist only for id, t, currency and cover_original, so d, label and
 * cover_thumb keep their built values. SearchResultBean carries one of these as its tag.
 */
package com.cyrotec.bean;

import java.io.Serializable;

public class UserTag implements Serializable {
    private String id;
    private String t;
    private String d;
    private String currency;
    private String label;
    private String cover_thumb;
    private String cover_original;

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

    public String getD() {
        return d;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLabel() {
        return label;
    }

    public String getCover_thumb() {
        return cover_thumb;
    }

    public String getCover_original() {
        return cover_original;
    }

    public void setCover_original(String cover_original) {
        this.cover_original = cover_original;
    }
}
