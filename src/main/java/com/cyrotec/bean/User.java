/*
 * A Serializable profile of one user: the strings id, nickname, icon, avatar_content, sex_to_s,
 * birthday, mobile, provider, city, province and at, plus an is_public flag. Most fields have a
 * setter next to the getter, so a held instance can be edited in place. birthday and is_public are
 * read-only. UserIMList shows the nickname and icon of its chat partner and uses the id in the
 * chat URL. IMList, SubComments and UserNoticesBean.Notice each carry a User.
 */
package com.cyrotec.bean;

import java.io.Serializable;

public class User implements Serializable {
    private String id;
    private String nickname;
    private String icon;
    private String sex_to_s;
    private String birthday;
    /**
     * Primitive, so it reads false when unset rather than null.
     */
    private boolean is_public;
    private String mobile;
    private String avatar_content;
    private String provider;
    private String city;
    private String province;
    private String at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSex_to_s() {
        return sex_to_s;
    }

    public void setSex_to_s(String sex_to_s) {
        this.sex_to_s = sex_to_s;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean is_public() {
        return is_public;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar_content() {
        return avatar_content;
    }

    public void setAvatar_content(String avatar_content) {
        this.avatar_content = avatar_content;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setAt(String at) {
        this.at = at;
    }
}
