/*
 * Holds the server endpoints and path fragments the app joins into request URLs, plus an HTML page
 * wrapper and a cache folder name. Each full URL is built once, when the class loads, by joining
 * baseUrl with a fixed path. The short path fields are fragments that callers place between ids.
 * The fields are public, static and not final, so any code can reassign them. Reassigning baseUrl
 * later leaves the URLs already built from it unchanged.
 */
package com.cyrotec.utils;

public class ApiUrls 
{
	/**
	 * 站点URL
	 */
	public static String baseUrl = System.getProperty("cyrotec.server", "http://m.shopapp.example");
	public static String pathSeparator = "/";
	
	/**
	 * With no cyrotec.server system property, this is the default host followed by /api/home.
	 * Setting that property at JVM start changes the host part of this and every other
	 * baseUrl-based field.
	 */
	public static String homeUrl = baseUrl + "/api/home";	
	public static String tagFiltersUrl = baseUrl + "/api/tags/filters";	
	/**
	 * Resolves to the same string as homeUrl.
	 */
	public static String homeFeedUrl = baseUrl + "/api/home";	
	/**
	 * The trailing slash lets callers append an id directly, with no separator of their own.
	 */
	public static String adsUrl = baseUrl + "/api/ads/";	
	public static String regionUrlPrefix = baseUrl + "/api/regions/url/";	
	public static String aboutUsUrl = baseUrl + "/aboutus";	
	public static String agreementUrl = baseUrl + "/agreement";	
	public static String rulesUrl = baseUrl + "/rules";	
	public static String suggestsUrl = baseUrl + "/api/suggests";	
	public static String choiceCommoditiesPagesUrl = baseUrl + "/api/commodities/choice/pages/";	
	//评论
	public static String topicsUrl = baseUrl + "/api/topics/";	
	public static String topicsPagesUrl = baseUrl + "/api/topics/pages/";	
	/**
	 * Goes after a topic id. For example, topicsUrl + 7 + commentsPath gives
	 * /api/topics/7/comments/ on the server, ready for a further segment.
	 */
	public static String commentsPath = "/comments/";	
	public static String zansCancelPrefix = "/zans/cancel/";	
	public static String zanPath = "/zan";		
//--------------------------------------------------------------------------------------
	//注册登录
	public static String signupUrl = baseUrl + "/signup";	
	public static String signupCodeUrl = baseUrl + "/signup/code/";	
	public static String thirdSigninUrl = baseUrl + "/api/thirds/signin";	
	public static String thirdExistUrl = baseUrl + "/api/thirds/exist/";	
	public static String userExistUrl = baseUrl + "/api/users/exist/";	
	public static String signinUrl = baseUrl + "/api/signin";	
	public static String forgetCodeUrl = baseUrl + "/api/forget/code/";	
	public static String resetUrl = baseUrl + "/api/reset";	
	public static String logoutUrl = baseUrl + "/api/logout";	
	public static String refreshTokenUrl = baseUrl + "/refresh/token";
	//图片基本路径
	public static String devImagesBaseUrl = System.getProperty("cyrotec.server", "http://dev.images.shopapp.example") + "/";
	//更多
	public static String usersUrl = baseUrl + "/api/users/";	
	/**
	 * Goes after a user id. For example, usersUrl + 42 + favoritesPath gives
	 * /api/users/42/favorites/.
	 */
	public static String favoritesPath = "/favorites/";	
	public static String friendsPath = "/friends";
	public static String noticesPath = "/notices";
	public static String noticesUrl = baseUrl + "/api/notices/";	
	public static String infoPath = "/info";	
	//商品
	public static String favoritesUrl = baseUrl + "/api/favorites/";	
	public static String isOpenPath = "/is_open";	
	public static String newSortValue = "new";
	public static String commoditiesPath = "/commodities/";
	public static String commoditiesUrl = baseUrl + "/api/commodities/";	
	public static String commentsSegment = "/comments/";		
	public static String recommendsPagesPath = "/recommends/pages/";	
	public static String zansPath = "/zans";	
	public static String zansCancelPath = "/zans/cancel";	
	//搜索
	public static String searchPath = "/api/search/";	
	/**
	 * Depends on searchPath being declared above it. Static fields initialize in text order, so
	 * moving searchPath below would put the text null into this URL.
	 */
	public static String searchHotsUrl = baseUrl + searchPath + "hots/"; 
	public static String allCommoditiesPagesUrl = baseUrl + "/api/commodities/all/pages/";	
	public static String searchUrl = baseUrl + "/api/search/";	
	public static String keywordPath = "keyword/";	
	public static String activityPath = "activity/";	
	public static String tagPath = "tag/";	
	public static String accessTokenParam = "access_token";	
	/**
	 * Includes the leading ?, so it only suits a URL that has no query yet. accessTokenParam is
	 * the bare parameter name, without ? or =.
	 */
	public static String accessTokenQuery = "?access_token=";	
	//活动
	public static String hotActivitiesUrl = baseUrl + "/api/activities/hots/";	
	public static String activitiesUrl = baseUrl + "/api/activities/";	
	/**
	 * Depends on activitiesUrl being initialized first. It gives /api/activities/pages/, and a
	 * page number is appended after it.
	 */
	public static String activitiesPagesUrl = activitiesUrl + "pages/";	

	
//--------------------------------------------------------------------------------------
	//活动
	public static String activitiesWebUrl = baseUrl + "/activities/";		
	//商品
	public static String commoditiesWebUrl = baseUrl + "/commodities/";	
	//评论
	public static String topicsWebUrl = baseUrl + "/topics/";		
	/**
	 * Appended after a web URL and id, as in topicsWebUrl + 5 + userQueryPath, giving
	 * /topics/5/?user= with the user id following.
	 */
	public static String userQueryPath = "/?user=";	

	/**
	 * A page is built as htmlPageHeader + fragment + htmlBodyClose.
	 */
	public static String htmlBodyClose = "</body></html>";
	/**
	 * The stylesheet link is a fixed absolute address and does not follow baseUrl.
	 */
	public static String htmlPageHeader = "<html><head>"
										+ "<link href='http://statics.shopapp.example/stylesheets/application.css' rel='stylesheet'>"
										+ "<meta id='viewport' name='viewport' content='width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=yes'></head><body>"
										+ "<div id='content-area'>";
	//缓存
	public static String cacheDirName = "shopapp/cache";
	//更多社交中的路径
	public static String exhibitionPath = "/exhibition";
	/**
	 * Both follow and unfollow end in a slash so the target user's id can be appended.
	 */
	public static String unfollowPath = "/unfollow/";
	public static String followPath = "/follow/";
	public static String messagesFromPath = "/messages/from/";
	public static String chatUrl = baseUrl+"/api/chat/";
	public static String userSearchUrl = baseUrl+"/api/users/search/";
	public static String messagesToUrl = baseUrl+"/api/messages/to/";
	public static String newComplaintUrl = baseUrl+"/api/complaints/new";
	public static String complaintsUrl = baseUrl+"/api/complaints/";
	public static String unreadCountPath = "/unread/count";
	//注冊时验证用户昵称是否存在
	public static String userExistenceUrl = baseUrl+"/api/users/exist/";
	public static String addressesUrl = baseUrl + "/api/addresses/";
	public static String thirdBindUrl = baseUrl + "/api/thirds/bind";
	//注册时验证手机号码是否存在
	public static String userMobileExistUrl = baseUrl + "/api/users/exist/mobile/";
	//爱好标签路径
	public static String tagsPath = "/tags/";
	/**
	 * A complete URL with no id slot, unlike the user-specific hobbiesPath below.
	 */
	public static String userHobbiesUrl = baseUrl + "/api/tags/list/user_hobbies";
	public static String hobbiesPath = "/hobbies";
}
