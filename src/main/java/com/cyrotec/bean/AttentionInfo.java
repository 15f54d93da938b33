package com.cyrotec.bean;

/**
 * A row of the local attention table (a followed user or a fan), not a Gson bean.
 */
public class AttentionInfo {
    private String userId;
    private String heUserId;
    private String name;
    private String image;
    private int type;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeUserId() {
        return heUserId;
    }

    public void setHeUserId(String heUserId) {
        this.heUserId = heUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(int type) {
        this.type = type;
    }
}
