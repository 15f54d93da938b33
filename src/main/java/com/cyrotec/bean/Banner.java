/*
 * Plain serializable holder made of strings such as link, ref, id and five cover variants, plus
 * the ints position, ref_type and type. Every setter stores its argument unchecked, so strings may
 * be null and ints read 0 when never set.
 */
package com.cyrotec.bean;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java serialization computes one from the class's members;
 * adding, removing or renaming a field or accessor makes Banners serialized before the change fail
 * to read back.
 */
public class Banner implements Serializable {

    private String link;
    private int position;
    private String ref;
    private String cover;
    private int ref_type;
    private String d;

    /**
     * The cover_ variants are independent strings; nothing here derives one from cover or from
     * each other, so each must be set on its own.
     */
    private String cover_waterfall;
    private String cover_thumb;
    private String cover_cover;

    private String cover_original;
    private String id;
    private int type;

    public int getRef_type() {
        return ref_type;
    }

    public void setRef_type(int ref_type) {
        this.ref_type = ref_type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCover_waterfall() {
        return cover_waterfall;
    }

    public void setCover_waterfall(String cover_waterfall) {
        this.cover_waterfall = cover_waterfall;
    }

    public String getCover_thumb() {
        return cover_thumb;
    }

    public void setCover_thumb(String cover_thumb) {
        this.cover_thumb = cover_thumb;
    }

    public String getCover_cover() {
        return cover_cover;
    }

    public void setCover_cover(String cover_cover) {
        this.cover_cover = cover_cover;
    }

    public String getCover_original() {
        return cover_original;
    }

    public void setCover_original(String cover_original) {
        this.cover_original = cover_original;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
