/*
 * Holds one element of CommentsBean's list: an id, a User, the strings c, commodity and at, a list
 * of SubComments, and a list of ZanUserInfo with a separate count. Accessors read and write fields
 * directly with no checks.
 */
package com.cyrotec.bean;

import java.util.List;

public class CommentsItems {
    private String id;
    private User user;
    private String c;
    private String commodity;
    private String at;
    /**
     * sub_comments and zans stay null until set, so callers must check before iterating.
     */
    private List<SubComments> sub_comments;
    /**
     * zans_count is its own int, not derived from zans; it can differ from zans.size() and reads 0
     * when never set.
     */
    private int zans_count;
    private List<ZanUserInfo> zans;

    public List<ZanUserInfo> getZans() {
        return zans;
    }

    public void setZans(List<ZanUserInfo> zans) {
        this.zans = zans;
    }

    public int getZans_count() {
        return zans_count;
    }

    public void setZans_count(int zans_count) {
        this.zans_count = zans_count;
    }

    public List<SubComments> getSub_comments() {
        return sub_comments;
    }

    public void setSub_comments(List<SubComments> sub_comments) {
        this.sub_comments = sub_comments;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getCommodity() {
        return commodity;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
