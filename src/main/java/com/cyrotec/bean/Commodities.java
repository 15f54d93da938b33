/*
 * Serializable record of one commodity: its poster, text and price fields, photos, tags, external
 * source fields, and the viewer's like and collect state with its counts. Tags, the two flags and
 * the three counts have setters, so a screen can update them in place after the user acts, without
 * reloading. Every other field has only a getter.
 */
package com.cyrotec.bean;

import java.io.Serializable;
import java.util.List;

public class Commodities implements Serializable {
    private String id;
    /**
     * Resolves to com.cyrotec.bean.User, the User in this same package, because no import names
     * another User.
     */
    private User user;
    private String t;
    private String d;
    private String p;
    private String currency;
    private String at;
    private List<Photos> photos;
    private List<UserTag> tags;
    /**
     * The booleans default to false and the counts to 0, so a record without these values reads as
     * not liked, not collected and with zero counts.
     */
    private boolean zaned;
    private boolean collected;
    private int zans_count;
    private int comments_count;
    private int collect_count;
    private String source;
    private String url;
    private String sid;
    private boolean show_ext;

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getT() {
        return t;
    }

    public String getD() {
        return d;
    }

    public String getP() {
        return p;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAt() {
        return at;
    }

    public List<Photos> getPhotos() {
        return photos;
    }

    public List<UserTag> getTags() {
        return tags;
    }

    public void setTags(List<UserTag> tags) {
        this.tags = tags;
    }

    public boolean isZaned() {
        return zaned;
    }

    public void setZaned(boolean zaned) {
        this.zaned = zaned;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public int getZans_count() {
        return zans_count;
    }

    public void setZans_count(int zans_count) {
        this.zans_count = zans_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getSid() {
        return sid;
    }

    public boolean isShow_ext() {
        return show_ext;
    }
}
