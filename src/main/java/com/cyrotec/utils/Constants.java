/*
 * Holds fixed user-facing message texts, an event key, and the default title, text, link and image
 * for the social share SDK's sample content.
 */
package com.cyrotec.utils;

public class Constants {
    /**
     * Split into two literals that the compiler joins into one constant.
     */
    public static final String TENCENT_OPEN_URL = "请移步官方网站 http://wiki.connect.qq.com/android"
            + "_sdk使用说明, 查看相关说明.";

    public static final String NO_NETWORK = "当前网络不给力呀";

    public static final String NO_LOGIN = "要先登录哟亲~";

    public static final String DELETE_USER = "您的用户已删除，请重新登录";

    public static final String GET_DATA_FAILED = "获取数据失败";

    /** 点击产品购买连接 */
    public static final String CLICK_PURCHASE_LINK = "click_purchase_link";

    /**
     * 请移步官方网站http://wiki.connect.qq.com/openapi权限申请,查看相关说明.
     */
    public static final String PERMISSION_URL = "请移步官方网站 http://wiki.connect.qq.com/openapi"
            + "权限申请, 查看相关说明.";

    /**
     * These two are private, and they hold the same opening and closing text that the two help
     * messages above spell out in full.
     */
    private static final String TIPS = "请移步官方网站 ";

    private static final String END_TIPS = ", 查看相关说明.";

    /** SDK_Social基本配置内容 */
    public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";

    public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务："
            + "（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（"
            + "三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";

    /**
     * SOCIAL_CONTENT repeats this link inside its own text, so changing one leaves the other as it
     * was.
     */
    public static final String SOCIAL_LINK = "http://www.umeng.com/social";

    public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";

    /** SDK_Social配置结束 */
    public static final String DESCRIPTOR = "com.umeng.share"; // 请勿修改
}
