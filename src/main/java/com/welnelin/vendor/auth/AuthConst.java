/*
 * Code that signs in reads the public static fields, not the constants, so the values can be
 * replaced at run time. Each field starts equal to its constant, except qqAppId, which has no
 * constant of its own.
 */
package com.welnelin.vendor.auth;

/**
 * The app's credentials at the sign-in platforms. The constants are placeholders for the values
 * each platform issues; the fields start from them and AuthHandler.setAppCredentials replaces the
 * WeChat ones.
 */
public class AuthConst {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String SINA_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String SINA_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
    public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String SINA_SCOPE = "all";

    public static String wxAppId = APP_ID;
    public static String wxAppSecret = APP_SECRET;
    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static String weiboAppKey = SINA_APP_KEY;
    public static String weiboAppSecret = SINA_APP_SECRET;
    public static String weiboRedirectUrl = SINA_REDIRECT_URL;
    public static String weiboScope = SINA_SCOPE;
}
