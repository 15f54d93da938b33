/*
 * Process-wide holder for share content. Every field and accessor is static, so all callers read
 * and write one shared set of values and the last setter call wins. Fields start as empty strings
 * rather than null.
 */
package com.cyrotec.util;

/**
 * 分享信息
 */
public class ShareInfo {
    /**
     * Getters return these fields directly, so code that reads them before any setter runs sees
     * empty strings.
     */
    public static String title = "";
    public static String titleUrl = "";
    public static String text = "";
    public static String url = "";
    public static String comment = "";
    public static String site = "";
    public static String siteUrl = "";
    public static String imageurl = "";

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        ShareInfo.title = title;
    }

    public static String getTitleUrl() {
        return titleUrl;
    }

    public static void setTitleUrl(String titleUrl) {
        ShareInfo.titleUrl = titleUrl;
    }

    public static String getText() {
        return text;
    }

    public static void setText(String text) {
        ShareInfo.text = text;
    }

    public static String getUrl() {
        return url;
    }

    public static void setUrl(String url) {
        ShareInfo.url = url;
    }

    public static String getComment() {
        return comment;
    }

    public static void setComment(String comment) {
        ShareInfo.comment = comment;
    }

    public static String getSite() {
        return site;
    }

    public static void setSite(String site) {
        ShareInfo.site = site;
    }

    public static String getSiteUrl() {
        return siteUrl;
    }

    public static void setSiteUrl(String siteUrl) {
        ShareInfo.siteUrl = siteUrl;
    }

    public static String getImageurl() {
        return imageurl;
    }

    public static void setImageurl(String imageurl) {
        ShareInfo.imageurl = imageurl;
    }

}
