/*
 * Collects the server endpoints as static strings. Absolute ones start from url, while short ones
 * beginning with a slash are fragments that callers join after a base and an id. The searchType_
 * values name search modes. All of them are computed once when the class loads, in declaration
 * order.
 */
package com.cyrotec.utils;

public class CyroTecUrl {
    /**
     * Read once from the cyrotec.server system property, falling back to the default host;
     * reassigning url later does not change the strings already built from it.
     */
    public static String url = System.getProperty("cyrotec.server", "http://m.app-host.example");
    public static String LINE = "/";

    public static String banner = url + "/api/ads/";
    public static String about = url + "/aboutus";
    public static String rules = url + "/rules";
    public static String suggests = url + "/api/suggests";

    public static String homeIndexData = url + "/api/commodities/choice/pages/";

    public static String topics = url + "/api/topics/";

    // 精选首页
    public static String choicenessIndexData = url + "/api/topics/pages/";
    /**
     * Fragments joined after topics and a topic id, e.g. topics + "12" + choicenessComments gives
     * url + "/api/topics/12/comments/".
     */
    public static String choicenessComments = "/comments/";
    public static String choicenessCancel = "/zans/cancel/";
    public static String zan = "/zan";

    public static String localUsers = url + "/signup";
    public static String localUsersCode = url + "/signup/code/";
    public static String qqUsers = url + "/api/thirds/signin";
    public static String isUsers = url + "/api/thirds/exist/";
    public static String nameIsExists = url + "/api/users/exist/";
    public static String usersAccount = url + "/api/signin";

    public static String forgetPwdCode = url + "/api/forget/code/";
    public static String setPassword = url + "/api/reset";
    public static String logOut = url + "/api/logout";
    public static String loginValidate = url + "/refresh/token";
    // 用户中心
    public static String cyroTecIcon = "http://dev.images.app-host.example/";
    public static String userInfo = url + "/api/users/";
    public static String userFavorites = "/favorites/";
    public static String userFriends = "/friends";
    public static String userNotices = "/notices";
    public static String userNoticesReadall = url + "/api/notices/";
    public static String settingUserInfo = "/info";

    // 藏品柜
    public static String favorites = url + "/api/favorites/";

    public static String is_open = "/is_open";
    public static String favoritesNew = "new";
    public static String deleteFavoritesCommodities = "/commodities/";

    public static String commodities = url + "/api/commodities/";
    public static String commoditiesComments = "/comments/";
    public static String commoditiesRecommends = "/recommends/pages/";
    public static String commoditiesZans = "/zans";
    public static String commoditiesCancelZans = "/zans/cancel";
    // search
    public static String search = "/api/search/";
    /**
     * search has no host and works only when joined to url, as here; searchHot becomes url +
     * "/api/search/hots/".
     */
    public static String searchHot = url + search + "hots/";
    public static String searchCommodities = url + "/api/commodities/all/pages/";
    public static String searchCommoditiesByKeyWord = url + "/api/search/";
    /**
     * Search mode segments; TagBaseAdapter passes searchType_tag as the "type" extra, with a tag
     * id as the keyword.
     */
    public static String searchType_keyword = "keyword/";
    public static String searchType_activity = "activity/";
    public static String searchType_tag = "tag/";

    public static String accessToken = "access_token";
    /**
     * Query prefix for the token: appending a token t gives "?access_token=t". accessToken is the
     * bare parameter name.
     */
    public static String getHttpAccessToken = "?access_token=";

    public static String topic = url + "/api/activities/hots/";
    public static String url_activities = url + "/api/activities/";
    /**
     * Built from url_activities, so it must stay declared below it; a simple-name forward
     * reference in a static initializer does not compile.
     */
    public static String activities_page = url_activities + "pages/";

    public static String share_activities = url + "/activities/";
    public static String share_commodities = url + "/commodities/";
    public static String share_gonglue = url + "/topics/";

    public static String HTML_FOOT = "</body></html>";
    /**
     * Page wrapper: a fragment placed between HTML_HEAD and HTML_FOOT gets the site stylesheet and
     * a device-width viewport.
     */
    public static String HTML_HEAD = "<html><head><link href='http://statics.app-host.example/stylesheets/application.css' rel='stylesheet'><meta id='viewport' name='viewport' content='width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=yes'></head><body><div id='content-area'>";

    public static String cachePath = "cyrotec/cache";
    // 公开/非公开
    public static String is_public = "/exhibition";
    // 关注/取关
    public static String unFollow = "/unfollow/";
    public static String follow = "/follow/";
    /** IM 信息列表 */
    public static String messages = "/messages/from/魔淘";

    // IM
    public static String iMList = url + "/api/chat/";
    public static String getUserID = url + "/api/users/search/";
    public static String setMessages = url + "/api/messages/to/";
    // 举报
    public static String report = url + "/api/complaints/new";

}
