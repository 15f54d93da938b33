/*
 * Serializable holder with strings for id, cover, url, t, c and at plus four cover_ variants, two
 * counts, a position, five boolean flags, and lists of UserTag and Commodities. Every accessor
 * reads or writes its field directly with no checks, so strings and lists may be null while
 * numbers and flags start at 0 and false.
 */
package com.cyrotec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing a GongLue also writes its tags and commodities, so it succeeds only when those lists
 * and their elements are serializable or null; with no serialVersionUID declared, changing the
 * class's fields or accessors makes copies serialized earlier fail to read back.
 */
public class GongLue implements Serializable {

    private String cover;
    private String url;
    private boolean is_out;
    private boolean zaned;//是否已赞
    private String t;
    private String at;
    private List<UserTag> tags;
    private List<Commodities> commodities;
    private String id;
    /**
     * comments_count and zans_count are plain ints kept apart from any list; nothing here updates
     * zans_count when zaned changes, so callers must keep the two in step.
     */
    private int comments_count;
    private String c;
    private int position;
    private int zans_count;
    private boolean force_top;
    private boolean is_publish;

    /**
     * The cover_ fields are stored independently of cover; setting one never changes the others.
     */
    private String cover_waterfall;
    private String cover_thumb;
    private String cover_content;

    private String cover_original;

    private boolean show_ext;

    public boolean isShow_ext() {
        return show_ext;
    }

    public void setShow_ext(boolean show_ext) {
        this.show_ext = show_ext;
    }

    public boolean isZaned() {
        return zaned;
    }

    public void setZaned(boolean zaned) {
        this.zaned = zaned;
    }

    public List<Commodities> getCommodities() {
        return commodities;
    }

    public void setCommodities(List<Commodities> commodities) {
        this.commodities = commodities;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * is_out() and is_publish() take the field's own name instead of a get or is prefix, while
     * their setters are setIs_out and setIs_publish, so renaming one side needs the pairing kept
     * in mind.
     */
    public boolean is_out() {
        return is_out;
    }

    public void setIs_out(boolean is_out) {
        this.is_out = is_out;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getZans_count() {
        return zans_count;
    }

    public void setZans_count(int zans_count) {
        this.zans_count = zans_count;
    }

    public List<UserTag> getTags() {
        return tags;
    }

    public void setTags(List<UserTag> tags) {
        this.tags = tags;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isForce_top() {
        return force_top;
    }

    public void setForce_top(boolean force_top) {
        this.force_top = force_top;
    }

    public boolean is_publish() {
        return is_publish;
    }

    public void setIs_publish(boolean is_publish) {
        this.is_publish = is_publish;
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

    public String getCover_content() {
        return cover_content;
    }

    public void setCover_content(String cover_content) {
        this.cover_content = cover_content;
    }

    public String getCover_original() {
        return cover_original;
    }

    public void setCover_original(String cover_original) {
        this.cover_original = cover_original;
    }
}
