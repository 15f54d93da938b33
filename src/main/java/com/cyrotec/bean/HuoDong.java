/*
 * A Serializable record with the strings id, t, d, c, at and url, three cover strings, a
 * zans_count and three boolean flags. Only zans_count has a setter, so it is the one field that
 * can change after the object is built. Because the class is Serializable and every field is a
 * String or a primitive, an instance can be passed as a Serializable extra.
 */
package com.cyrotec.bean;

import java.io.Serializable;

public class HuoDong implements Serializable {
    private String id;
    private String t;
    private String d;
    private String c;
    private String at;
    private String url;
    private String cover_original;
    private String cover_thumb;
    private String cover_content;
    /**
     * Primitive, so it reads 0 when unset rather than null.
     */
    private int zans_count;
    private boolean is_out;
    /**
     * The three flags are primitive booleans and read false when unset.
     */
    private boolean show_ext;
    private boolean zaned;

    public String getId() {
        return id;
    }

    public String getT() {
        return t;
    }

    public String getD() {
        return d;
    }

    public String getC() {
        return c;
    }

    public String getAt() {
        return at;
    }

    public String getUrl() {
        return url;
    }

    public String getCover_original() {
        return cover_original;
    }

    public String getCover_thumb() {
        return cover_thumb;
    }

    public String getCover_content() {
        return cover_content;
    }

    public int getZans_count() {
        return zans_count;
    }

    /**
     * The class's only mutator. It changes the count in place, for example from 10 to 11, and
     * every other field keeps its built value.
     */
    public void setZans_count(int zans_count) {
        this.zans_count = zans_count;
    }

    public boolean is_out() {
        return is_out;
    }

    public boolean isShow_ext() {
        return show_ext;
    }

    public boolean isZaned() {
        return zaned;
    }
}
