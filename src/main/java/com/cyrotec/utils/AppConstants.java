/*
 * Holds app-wide constants: the error codes RequestHelper sends to a Handler (CODE_EMPTY 0,
 * CODE_NOT_FOUND 404, CODE_SERVER_ERROR 500), the HTTP OK code, a page size of 50, Chinese user
 * messages, Bundle and search keys, sharing texts and links, and event name strings. Every value
 * is static final. Nothing is computed, so changing a value changes it everywhere it is read.
 */
package com.cyrotec.utils;

/**
 * 
 * 一些常量定义
 *
 */
public class AppConstants {

	/** 接口返回没有任何数据 */
    public static final  int CODE_EMPTY = 0;
    /** 接口返回404 */
    public static final  int CODE_NOT_FOUND = 404;
    /** 接口返回服务器错误 */
    public static final  int CODE_SERVER_ERROR = 500;
    /** 一页最多数据 */
    public static final  int PAGE_SIZE = 50;
    /** 接口HttpCode200 */
    public static final  int HTTP_OK = 200;
    /** 字符串“当前网络不给力呀” */
    public static final  String NETWORK_POOR_MESSAGE ="当前网络不给力呀";
    /** 字符串“获取数据失败” */
    public static final  String LOAD_FAILED_MESSAGE = "获取数据失败";
    /** 字符串“要先登录哟亲~” */
    public static final  String LOGIN_REQUIRED_MESSAGE = "要先登录哟亲~";
    /** 字符串“账号已删除” */
    public static final  String ACCOUNT_DELETED_MESSAGE = "您的用户已删除，请重新登录";
	/** 用于Bundle索引数据的key值 */
    public static final  String BUNDLE_KEY = "bundle";
	/** 临时token的key值 */
    public static final  String TEMPORARY_TOKEN_KEY = "temporaryToken";
	/** 用于搜索索引数据的key值 */
    public static final  String SEARCH_RESULT_KEY = "search_result";
    
	/**
	 * These are three consecutive mode values from 1 to 3. Code that compares against them depends
	 * on the numbers, so keep them distinct.
	 */
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2 ;
	public static final int MODE_THIRD = 3;
	
    public static final String SHARE_PACKAGE_NAME = "com.umeng.share";
    
    public static final String SHARE_TITLE = "来自示例App - 电影动漫周边剁手神器";
    public static final String QQ_SDK_USAGE_TIP = "请移步官方网站 http://wiki.connect.qq.com/android_sdk使用说明, 查看相关说明.";
    public static final String QQ_OPENAPI_PERMISSION_TIP = "请移步官方网站 http://wiki.connect.qq.com/openapi权限申请, 查看相关说明.";
    /**
     * This prefix and suffix hold the opening and closing wording that the two tip strings above
     * also contain inline.
     */
    private static final String OFFICIAL_SITE_PREFIX = "请移步官方网站 ";
    private static final String DETAIL_SUFFIX = ", 查看相关说明.";
    public static final String UMENG_SOCIAL_URL = "http://www.umeng.com/social";
    public static final String SHARE_DESCRIPTION = "友盟社会化组件帮助应用快速整合分享功能";
    public static final String SHARE_BANNER_URL = "http://www.umeng.com/images/pic/banner_module_social.png";
    public static final String SHARE_FULL_DESCRIPTION = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务：（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";
    
    /**
     * These are event names for tapping a banner or purchase link, opening a topic or item, and
     * searching. They are plain lowercase keys.
     */
    public static final String CLICK_BANNER_EVENT = "click_banner_link";
    public static final String CLICK_PURCHASE_EVENT = "click_purchase_link";
    public static final String VIEW_TOPIC_DETAILS_EVENT = "view_topic_details";
    public static final String VIEW_COMMODITY_DETAILS_EVENT = "view_commodity_details";
    public static final String SEARCH_EVENT = "search";

}
