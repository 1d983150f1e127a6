/*
 * The WeChat and Weibo fields stay null until set. qqAppId is copied from AuthConst once, when
 * this class loads, so a later change there does not reach it.
 */
package com.welnelin.vendor.share;

import com.welnelin.vendor.auth.AuthConst;

/**
 * The share platforms' settings; ShareHandler's setters replace the WeChat and Weibo ones.
 */
public class ShareConst {
    /**
     * Marks the app's share requests to WeChat.
     */
    public static final String transaction = "action.share.wx";

    public static String weixinAppId;
    public static String weixinAppSecret;
    public static String qqAppId = AuthConst.qqAppId;
    public static String weiboAppKey;
    public static String weiboAppSecret;
    public static String weiboRedirectUrl;
}
