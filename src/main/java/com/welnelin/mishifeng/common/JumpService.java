package com.welnelin.mishifeng.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.router.Scheme;
import com.welnelin.mishifeng.common.util.AccountUtils;

import java.util.List;

/**
 * Navigation between the app's screens: ARouter routes ("/group/name"), the app's own links
 * ("mishifeng://native/&lt;page&gt;?..." or a site path "/&lt;page&gt;?..." as RouteMapped builds
 * them), and web pages, which open in the app's browser.
 */
public class JumpService {
    public static final String NATIVE_SCHEME = "mishifeng";
    public static final String LOGIN_PATH = "/user/login";
    public static final String HOME_PATH = "/main/home";
    public static final String BROWSER_PATH = "/browser/view";

    /**
     * Set once the home screen is up: a link then opens at once instead of waiting in lastScheme.
     */
    public static boolean debugMode = false;
    /**
     * A link that came in before the home screen was up; the home screen opens it.
     */
    public static String lastScheme;

    /**
     * Prefers the activity on top, so the new screen joins its task; the application context
     * covers the case of no current activity.
     */
    private static Context context() {
        Activity activity = BaseApplication.getInstance().getCurrentActivity();
        return activity != null ? activity : BaseApplication.getInstance();
    }

    /**
     * A copy, so a shared bundle such as Bundle.EMPTY is never written to.
     */
    private static Bundle copy(Bundle bundle) {
        return bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public static void navigate(String path, Bundle bundle) {
        ARouter.getInstance().build(path).with(copy(bundle)).navigation(context());
    }

    public static void navigateWithFlags(String path, Bundle bundle, int flags) {
        ARouter.getInstance().build(path).with(copy(bundle)).withFlags(flags).navigation(context());
    }

    /**
     * The jump that waited for a login: the target path with the link's own parameters and the
     * bundle; flags -1 means none.
     */
    public static void navigate(String path, int flags, Scheme scheme, Bundle bundle) {
        // The link's parameters go in first, and the bundle's values overwrite any with the same
        // key.
        Bundle extras = scheme != null ? scheme.toExtraBundle() : new Bundle();
        if (bundle != null) {
            extras.putAll(bundle);
        }
        Postcard postcard = ARouter.getInstance().build(path).with(extras);
        // -1 is the marker loginBundle stores for no flags.
        if (flags != -1) {
            postcard.withFlags(flags);
        }
        postcard.navigation(context());
    }

    public static void navigateForResult(Activity activity, int requestCode, String path, Bundle bundle) {
        // The result comes back to the activity's onActivityResult under requestCode.
        ARouter.getInstance().build(path).with(copy(bundle)).navigation(activity, requestCode);
    }

    public static void navigateFrom(Activity activity, String path, Bundle bundle, boolean loginRequired) {
        if (loginRequired && !AccountUtils.isLoggedIn()) {
            // The login screen starts from context(), not from activity; target and URI are both
            // the plain path.
            startLogin(loginBundle(path, path, bundle));
            return;
        }
        ARouter.getInstance().build(path).with(copy(bundle)).navigation(activity);
    }

    /**
     * Opens path, or with loginRequired and no login, the login screen, which opens path after
     * the login.
     */
    public static void navigateLoginRequired(String path, Bundle bundle, boolean loginRequired) {
        if (loginRequired && !AccountUtils.isLoggedIn()) {
            startLogin(loginBundle(path, path, bundle));
        } else {
            navigate(path, bundle);
        }
    }

    private static Bundle loginBundle(String path, String uri, Bundle bundle) {
        Bundle extras = copy(bundle);
        // These are the keys for the login screen: isNeedLogin, the route under scheme, flags -1,
        // and the full URI.
        extras.putBoolean("isNeedLogin", true);
        extras.putString("scheme", path);
        extras.putInt("flags", -1);
        extras.putString("uri", uri);
        return extras;
    }

    public static void startLogin(Bundle bundle) {
        navigate(LOGIN_PATH, bundle);
    }

    /**
     * The home screen on one of its tabs: index, product, publish, message or profile.
     */
    public static void openHomeTarget(String target) {
        Bundle bundle = new Bundle();
        bundle.putString("target", target);
        // CLEAR_TOP with SINGLE_TOP reuses a running home screen, closing the screens above it,
        // and hands it the new target through onNewIntent instead of making a second copy.
        navigateWithFlags(HOME_PATH, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static void openHome() {
        openHomeTarget("index");
    }

    public static void openCustomerService() {
        openScheme(RouteMapped.buildUrl("/service"));
    }

    /**
     * Opens a link: a web page in the browser; an app page by its name through RouteMapped, with
     * the link's parameters as extras, after a login first when it says is_need_login=true; a
     * site path the app has no page for as a web page of the site; an app page this version
     * doesn't know as the home screen.
     *
     * @return false for an empty link
     */
    public static boolean openScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Trimmed before parsing so stray spaces don't hide the scheme; the browser still gets the
        // untrimmed url below.
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String route;
        String page = null;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            route = BROWSER_PATH;
        } else {
            List<String> segments = uri.getPathSegments();
            page = segments.isEmpty() ? "index" : segments.get(0);
            route = RouteMapped.resolvePath(page, null);
            if (route == null) {
                // With no route for the page, a scheme-less site path that buildUrl turns into an
                // http URL opens in the browser through a second call. That call cannot recurse
                // again, because the URL now has a scheme. Anything else falls back to home on its
                // index tab.
                String webUrl = RouteMapped.buildUrl(url);
                if (scheme == null && webUrl.startsWith("http")) {
                    return openScheme(webUrl);
                }
                route = HOME_PATH;
                page = "index";
            }
        }
        Bundle extras = Scheme.from(uri).toExtraBundle();
        if (BROWSER_PATH.equals(route)) {
            // The browser gets the link as it was passed in, untrimmed.
            extras.putString("url", url);
        }
        if (HOME_PATH.equals(route)) {
            // A page that resolves to the home route becomes its tab, for example "index" after
            // the fallback.
            extras.putString("target", page);
        }
        Uri target = new Uri.Builder().scheme(NATIVE_SCHEME).authority("native").path(route)
                .encodedQuery(uri.getEncodedQuery()).build();
        // Only the exact string "true" asks for a login; with a login already present, the page
        // opens directly.
        if ("true".equals(uri.getQueryParameter("is_need_login")) && !AccountUtils.isLoggedIn()) {
            Bundle login = loginBundle(route, target.toString(), extras);
            try {
                // A missing user_identity reaches parseInt as null, which also throws
                // NumberFormatException, so the key is simply left out.
                login.putInt("userIdentity", Integer.parseInt(uri.getQueryParameter("user_identity")));
            } catch (NumberFormatException e) {
                // no identity asked for
            }
            startLogin(login);
            return true;
        }
        Postcard postcard = ARouter.getInstance().build(target).with(extras);
        if (HOME_PATH.equals(route)) {
            postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        postcard.navigation(context());
        // True means the jump was handed to ARouter, not that a screen opened.
        return true;
    }
}
