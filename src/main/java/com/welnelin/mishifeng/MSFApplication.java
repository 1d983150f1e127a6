/*
 * Runs once at process start, in a fixed order: build values into AppConst, then logging, lab
 * switches and settings, then the HTTP client and tracker built on the base URL, then ARouter and
 * the plug-ins. The base URL comes from the system property api.base.url when it is set, else from
 * the api_base_url string. Route tables are registered by reflection before ARouter.init, and a
 * failure there throws and stops the start.
 */
package com.welnelin.mishifeng;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.welnelin.android.arch.http.RetrofitService;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.browser.BrowserPlugin;
import com.welnelin.android.common.utils.AppUtil;
import com.welnelin.android.common.utils.Screen;
import com.welnelin.android.webview.WebViewConst;
import com.welnelin.mishifeng.city.CityPlugin;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackerImpl;
import com.welnelin.mishifeng.common.laboratory.Laboratory;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.provider.SettingsImpl;
import com.welnelin.mishifeng.common.util.CheckFraudUtils;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.logger.FileLogWriter;
import com.welnelin.mishifeng.logger.LogWorkTree;
import com.welnelin.mishifeng.main.MainPlugin;
import com.welnelin.mishifeng.main.PopupPlugin;
import com.welnelin.mishifeng.product.ProductPlugin;
import com.welnelin.mishifeng.user.UserPlugin;
import com.welnelin.mishifeng.publish.PublishPlugin;
import com.welnelin.mishifeng.video.VideoPlugin;

import java.io.File;
import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * The app: sets up the HTTP client for the API server, settings, logging, analytics, routing,
 * images and the modules' plug-ins before the first screen opens.
 */
public class MSFApplication extends BaseApplication {
    /**
     * The modules whose ARouter tables (ARouter$$Root$$&lt;module&gt;, ARouter$$Providers$$&lt;module&gt;)
     * are in the app.
     */
    static final String[] ROUTE_MODULES = {"arouterapi", "common", "city", "browser", "maincommon", "map", "user", "product", "publish", "video", "search", "main"};

    @Override
    public void onCreate() {
        super.onCreate();
        String baseUrl = System.getProperty("api.base.url", getString(R.string.api_base_url));
        // Both debug flags follow the manifest's debuggable flag.
        AppConst.DEBUG = AppConst.isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppConst.versionName = AppConst.APP_VERSION = AppUtil.getVersionName(this);
        AppConst.ENV = AppConst.DEBUG ? "debug" : "release";
        AppConst.buildTag = baseUrl;
        // Trailing slashes are stripped for the web host only, so a base URL ending in "api//"
        // gives one ending in "api"; buildTag keeps them.
        RouteMapped.webHost = baseUrl.replaceAll("/+$", "");

        // The log tree and its file writer go in first, so every later setup step already logs
        // through them.
        Timber.plant(new LogWorkTree());
        LogWorkTree.addWriter(new FileLogWriter(new File(getFilesDir(), "logs"), "plain", "error"));
        Laboratory.init(this);
        WebViewConst.debugEnabled = Laboratory.isWebViewDebugEnabled();
        Settings.setProvider(new SettingsImpl(getSharedPreferences("settings", Context.MODE_PRIVATE)));
        Screen.init(this);

        // The check is case-sensitive: only a lowercase "https:" prefix picks HTTPS.
        RetrofitService.scheme = baseUrl.startsWith("https:") ? RetrofitService.Scheme.HTTPS : RetrofitService.Scheme.HTTP;
        HttpUtils.initClient(baseUrl, AppConst.versionName, false);
        // The tracker's endpoint is the base URL plus "sa", which relies on the base URL's
        // trailing slash.
        Tracker.setTracker(TrackerImpl.createInstance(this, baseUrl + "sa"));

        // The tables must be in place before ARouter.init, since init starts the interceptor
        // service found through them.
        loadRouteTables();
        ARouter.init(this);
        Fresco.initialize(this);
        // Each plug-in is installed under the name that other modules look it up by.
        PluginUtils.installPlugin("app", new AppPlugin());
        PluginUtils.installPlugin("city", new CityPlugin());
        PluginUtils.installPlugin("browser", new BrowserPlugin());
        PluginUtils.installPlugin("user", new UserPlugin());
        PluginUtils.installPlugin("product", new ProductPlugin());
        PluginUtils.installPlugin("publish", new PublishPlugin());
        PluginUtils.installPlugin("video", new VideoPlugin());
        PluginUtils.installPlugin("main", new MainPlugin());
        PluginUtils.installPlugin("popup", new PopupPlugin());
        CheckFraudUtils.getInstance().initFraudAgent(this);
    }

    /**
     * ARouter finds its tables by scanning the APK's dex files, or through calls that its Gradle
     * plug-in writes at build time; neither exists here, so the tables are registered by name,
     * before init, which starts ARouter's own interceptor service through its table.
     */
    private static void loadRouteTables() {
        try {
            // register is a private static method of LogisticsCenter, so it is looked up by name
            // and opened with setAccessible; a missing method ends in the catch as
            // NoSuchMethodException.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String module : ROUTE_MODULES) {
                // The method is static, so it is invoked with a null receiver; each module needs
                // both its Root and its Providers table.
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$" + module);
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$" + module);
            }
        } catch (ReflectiveOperationException e) {
            // Start fails outright instead of running with routes missing.
            throw new IllegalStateException("ARouter tables can't be registered", e);
        }
    }
}
