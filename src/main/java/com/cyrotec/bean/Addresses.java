/*
 * Serializable, so one address can travel in an Intent extra or a Bundle. Apart from street and
 * is_default, every field has only a getter.
 */
package com.cyrotec.bean;

import java.io.Serializable;

/**
 * One delivery address. province, city, district and street hold region codes; desc is the display text.
 */
public class Addresses implements Serializable {
    private String id;
    private String to;
    private String phone;
    private String desc;
    private String addr;
    private String zip;
    private String province;
    private String city;
    private String district;
    private String street;
    /**
     * is_default defaults to false, so an address that lacks the value is treated as not the
     * default one.
     */
    private boolean is_default;

    public String getId() {
        return id;
    }

    public String getTo() {
        return to;
    }

    public String getPhone() {
        return phone;
    }

    public String getDesc() {
        return desc;
    }

    public String getAddr() {
        return addr;
    }

    public String getZip() {
        return zip;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public boolean getIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }
}
