/*
 * Serializable aggregate built around one User held as item, alongside lists of Favorites,
 * GongLue, Commodities, HuoDong and UserTag, two FriendInfo objects and three int counts. Each
 * accessor reads or writes its field directly, so lists and objects stay null and counts stay 0
 * until set.
 */
package com.cyrotec.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializing it walks every non-null field, so it succeeds only when the User, the FriendInfo
 * objects, the lists and their elements are serializable too.
 */
public class UserFolder implements Serializable {
    private User item;

    private List<Favorites> favorites;
    private List<GongLue> topics;
    /**
     * commodities is declared as ArrayList while the other lists are List, so setCommodities
     * accepts only an ArrayList.
     */
    private ArrayList<Commodities> commodities;
    private int notices;
    private FriendInfo followers;
    private FriendInfo fans;
    private int messages;
    private List<HuoDong> activities;
    private List<UserTag> hobbies;
    /**
     * open_favorites_count is its own int and is not computed from favorites, so the two can
     * disagree.
     */
    private int open_favorites_count;

    public List<UserTag> getHobbies() {
        return hobbies;
    }

    public void setHobbies(List<UserTag> hobbies) {
        this.hobbies = hobbies;
    }

    public List<HuoDong> getActivities() {
        return activities;
    }

    public void setActivities(List<HuoDong> activities) {
        this.activities = activities;
    }

    public User getItem() {
        return item;
    }

    public void setItem(User item) {
        this.item = item;
    }

    public List<Favorites> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<Favorites> favorites) {
        this.favorites = favorites;
    }

    public List<GongLue> getTopics() {
        return topics;
    }

    public void setTopics(List<GongLue> topics) {
        this.topics = topics;
    }

    public ArrayList<Commodities> getCommodities() {
        return commodities;
    }

    public void setCommodities(ArrayList<Commodities> commodities) {
        this.commodities = commodities;
    }

    public int getNotices() {
        return notices;
    }

    public void setNotices(int notices) {
        this.notices = notices;
    }

    public FriendInfo getFollowers() {
        return followers;
    }

    public void setFollowers(FriendInfo followers) {
        this.followers = followers;
    }

    public FriendInfo getFans() {
        return fans;
    }

    public void setFans(FriendInfo fans) {
        this.fans = fans;
    }

    public int getMessages() {
        return messages;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public int getOpen_favorites_count() {
        return open_favorites_count;
    }

    public void setOpen_favorites_count(int open_favorites_count) {
        this.open_favorites_count = open_favorites_count;
    }
}
