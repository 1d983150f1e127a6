/*
 * Copies the cookies that OkCookieProvider holds for one URL into the web view's CookieManager,
 * deleting the token cookie there when no account is signed in, and then flushes the web view's
 * store.
 */
package com.welnelin.android.browser.helper;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.welnelin.android.arch.cookie.OkCookieProvider;
import com.welnelin.mishifeng.common.util.AccountUtils;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Hands the app's HTTP cookies (the login token among them) to the web view, so a page of the
 * app's site is signed in as the app is.
 */
public class WebCookieManager {

    /**
     * Copies the cookies that the app's cookie store holds for url into the web view's store.
     * While nobody is signed in, the token cookie is removed from the web view instead. Does
     * nothing without a context or for a URL that is not http(s).
     */
    public static void syncCookies(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // HttpUrl.parse returns null for anything but http or https, e.g. a file: URL.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // getAccount loads a stored sign-in that isLoggedIn alone would not see yet.
        boolean loggedIn = AccountUtils.getAccount() != null && AccountUtils.isLoggedIn();
        OkCookieProvider provider = OkCookieProvider.getInstance();
        // Before OkCookieProvider.init, nothing is copied and the web view keeps the cookies it
        // has.
        if (provider != null) {
            for (Cookie cookie : provider.loadForRequest(httpUrl)) {
                if (loggedIn || !OkCookieProvider.TOKEN_COOKIE.equals(cookie.name())) {
                    // toString gives a Set-Cookie value with the expiry, path, flags and, for a
                    // domain cookie, its domain, so the web view stores it under the same key.
                    cookieManager.setCookie(url, cookie.toString());
                } else {
                    // An expired cookie of the same name, domain and path deletes the web view's
                    // copy.
                    cookieManager.setCookie(url, cookie.name() + "=; Max-Age=0"
                            + (cookie.hostOnly() ? "" : "; domain=" + cookie.domain())
                            + "; path=" + cookie.path());
                }
            }
        }
        // flush writes the web view's cookies to disk at once.
        cookieManager.flush();
    }
}
