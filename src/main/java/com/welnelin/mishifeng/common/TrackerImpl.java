/*
 * Sends app analytics to four SDKs at once: a Matomo tracker, MobclickAgent, Bugtags and
 * SensorsDataAPI. createInstance builds the Matomo tracker, then the constructor stores it and an
 * application context in static fields, and initSensors starts the Sensors SDK and registers its
 * common properties. Page lifecycle callbacks record a Matomo screen view on resume and an
 * "end_page" event on pause, and mirror both to MobclickAgent and Bugtags. Every event goes
 * through onEventObject, which sends it to MobclickAgent and Matomo, and also to Sensors when its
 * id is in trackedEventNames. Most SDK calls are wrapped in catch blocks, so a failing tracker
 * never breaks the calling screen.
 */
package com.welnelin.mishifeng.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.bugtags.library.Bugtags;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.tracker.ITracker;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.TrackSPM;
import com.welnelin.android.common.utils.DeviceUtil;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ChannelUtils;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.CustomVariables;
import org.matomo.sdk.extra.TrackHelper;

import timber.log.Timber;

/**
 * Instances come only from createInstance, but the context, Matomo tracker and UTM map are static,
 * so a second instance replaces the values the first one uses.
 */
public class TrackerImpl implements ITracker {
    public static int version;
    /**
     * Holds the application context, not an Activity, so the tracker never keeps a screen alive;
     * onEventObject stops early once this is cleared.
     */
    private static WeakReference<Context> contextRef;
    /**
     * Filled by captureUtmParams and cleared on each call, so it only ever holds the most recent
     * link's values.
     */
    private static final HashMap<String, Object> utmParams = new HashMap<String, Object>();
    /**
     * Each report method returns without doing anything while this is null, so nothing is recorded
     * before createInstance has run.
     */
    private static Tracker matomoTracker;

    /**
     * Cached IMEI reported as custom variable 5; it is read from DeviceUtil on the first event and
     * reused after that.
     */
    private String statId;

    /**
     * A null context leaves every static field unset, so later reports are skipped. Any failure
     * during setup is swallowed, so construction always completes.
     */
    private TrackerImpl(Context context, Tracker tracker) {
        if (context == null) {
            return;
        }
        try {
            TrackerImpl.contextRef = new WeakReference<Context>(context.getApplicationContext());
            this.matomoTracker = tracker;
            // MobclickAgent pre-init runs with the app key and the install channel before any page
            // or event call reaches that SDK.
            UMConfigure.preInit(context, AppConst.appKey, ChannelUtils.getChannel());
            // Sends any hits the Matomo tracker has already queued, right after it is stored.
            dispatchTracker();

        } catch (Throwable e) {
        }
    }

    public static ITracker createInstance(Context context, String url) {
        // Builds the Matomo tracker from a fixed endpoint and site id; the url argument goes only
        // to the Sensors setup.
        TrackerBuilder trackerBuilder = TrackerBuilder.createDefault("https://tracker.example/piwik.php",14);
        trackerBuilder.setTrackerName("AndroidTracker");
        Tracker tracker = trackerBuilder.build(Matomo.getInstance(context));

        TrackerImpl trackerImpl = new TrackerImpl(context, tracker);
        // initSensors runs after the constructor, so the Sensors SDK is started only once the
        // Matomo tracker is in place.
        trackerImpl.initSensors(context, url);
        return trackerImpl;
    }

    public static void dispatchTracker() {
        try {
            if (matomoTracker != null) {
                matomoTracker.dispatch();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Reports an install to Sensors under the event name "AppInstall", with the download channel
     * as its only property.
     */
    public static void trackInstallation2(){
        try{
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", ChannelUtils.getChannel());
            SensorsDataAPI.sharedInstance(
            ).trackInstallation("AppInstall", properties);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the current city's coordinates to Sensors as the GPS location, then registers
     * longitude, latitude and city name as super properties attached to later events. Each
     * property has its own try block, so one failing put does not stop the others.
     */
    public static void reportLocation(){
        try{
            City city=LocateUtils.getCurrentCity();
            if (city != null) {
                SensorsDataAPI.sharedInstance().setGPSLocation(city.getLatitude(),city.getLongitude());

                 //经度公共属性
                    try{
                            JSONObject longitude = new JSONObject();
                            // Degrees are scaled by one million, so 116.397 is sent as
                            // 116397000.0; a coordinate of exactly 0 is replaced by the constant
                            // -200000000.
                            if(city.getLongitude()!=0){
                                longitude.put("longitude", city.getLongitude()*1000000);
                            }else{
                                longitude.put("longitude",(-200000000));
                            }

                        SensorsDataAPI.sharedInstance().registerSuperProperties(longitude);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    //纬度公共属性
                    try{
                            JSONObject latitude = new JSONObject();
                            if(city.getLatitude()!=0){
                                latitude.put("latitude", city.getLatitude()*1000000);
                            }else{
                                latitude.put("latitude",(-200000000));
                            }

                        SensorsDataAPI.sharedInstance().registerSuperProperties(latitude);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }



                    //城市名公共属性
                    try{
                        JSONObject city_name = new JSONObject();
                        city_name.put("city_name", city.getName());
                        Timber.e("城市名是->%s",city.getName());
                        SensorsDataAPI.sharedInstance().registerSuperProperties(city_name);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }


            }
        }catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    @Override
    public void onFragmentPause(Fragment fragment, HashMap<String, String> pageParams) {
        // The page path combines the class name with the query string, so "com.x.HomeFragment"
        // with {tab=1} is sent as "com.x.HomeFragment?tab=1".
        if (fragment == null || matomoTracker == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("end_page", fragment.getClass().getName() + buildQueryString(pageParams));
        // Goes through onEventMap, so the end of a page is reported like any other event,
        // including its Sensors check against trackedEventNames.
        onEventMap("end_page", map);
        MobclickAgent.onPageEnd(fragment.getClass().getSimpleName());
        Bugtags.onPause(fragment);
    }

    @Override
    public void onFragmentResume(Fragment fragment, HashMap<String, String> pageParams) {
        try {
            if (fragment == null || matomoTracker == null) {
                return;
            }

            // Only a fragment the user can see records a screen view, so hidden tabs in a pager
            // produce no views.
            if (!fragment.getUserVisibleHint() || fragment.isHidden()) {
                return;
            }

            TrackHelper.Screen screen = TrackHelper.track().screen(fragment.getClass().getName() + buildQueryString(pageParams));
            screen.title(fragment.getClass().getSimpleName());

            String userId = AccountUtils.getUserId();

            // Slots 1 to 5 are Matomo screen-scope custom variables: channel, previous SPM,
            // current SPM (keyed by getSpmKey), user id and device UDID.
            screen.variable(1, "chennel", ChannelUtils.getChannel());
            screen.variable(2, "pre_spm", TrackSPM.getPreviousSpm());
            screen.variable(3, getSpmKey(), getPageName());

            // A logged-out user is sent as an empty string rather than null.
            String uid = userId != null ? userId : "";
            screen.variable(4, "user_id", uid);
            screen.variable(5, "udid", AccountUtils.getDeviceUdid());

            // Nothing is sent until with() is called; everything set before this only configures
            // the hit.
            screen.with(matomoTracker);
            MobclickAgent.onPageStart(fragment.getClass().getSimpleName());
            Bugtags.onResume(fragment);
        } catch (Throwable e) { }
    }

    @Override
    public void onFragmentUserVisibleHint(Fragment fragment, boolean isVisibleToUser, HashMap<String, String> pageParams) {
        // While the fragment is not resumed, the resume and pause callbacks report it, so the
        // visibility change is skipped here to avoid a second report.
        if (!fragment.isResumed()) {
            return;
        }

        if (!isVisibleToUser) {
            onFragmentPause(fragment, pageParams);
        } else {
            onFragmentResume(fragment, pageParams);
        }
    }

    @Override
    public void onFragmentCreate(Fragment fragment, HashMap<String, String> pageParams) {
    }

    @Override
    public void onFragmentDestroy(Fragment fragment, HashMap<String, String> pageParams) {
    }

    @Override
    public void onFragmentStart(Fragment fragment, HashMap<String, String> pageParams) {
    }

    @Override
    public void onFragmentStop(Fragment fragment, HashMap<String, String> pageParams) {
    }

    @Override
    public boolean onTouchEvent(Activity activity, MotionEvent ev) {
        try {
            Bugtags.onDispatchTouchEvent(activity, ev);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        // Returns false so the touch is only observed and never consumed.
        return false;
    }

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean hidden, HashMap<String, String> pageParams) {
        if (hidden) {
            onFragmentPause(fragment, pageParams);
        } else {
            onFragmentResume(fragment, pageParams);
        }
    }

    @Override
    public void onActivityPause(Activity activity, HashMap<String, String> pageParams) {
        // Same end_page path as the fragment version, plus MobclickAgent session pause for the
        // whole activity.
        if (activity == null || matomoTracker == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("end_page", activity.getClass().getName() + buildQueryString(pageParams));
        onEventMap("end_page", map);
        MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
        MobclickAgent.onPause(activity);
        Bugtags.onPause(activity);
    }

    @Override
    public void onActivityResume(Activity activity, HashMap<String, String> pageParams) {
        try {
            if (activity == null || matomoTracker == null) {
                return;
            }

            // Unlike the fragment case there is no visibility check; every resumed activity
            // records a screen view.
            TrackHelper.Screen screen = TrackHelper.track().screen(activity.getClass().getName() + buildQueryString(pageParams));
            screen.title(activity.getClass().getSimpleName());

            String userId = AccountUtils.getUserId();

            screen.variable(1, "chennel", ChannelUtils.getChannel());
            screen.variable(2, "pre_spm", TrackSPM.getPreviousSpm());
            screen.variable(3, getSpmKey(), getPageName());

            String uid = userId != null ? userId : "";
            screen.variable(4, "user_id", uid);
            screen.variable(5, "udid", AccountUtils.getDeviceUdid());

            screen.with(matomoTracker);
            MobclickAgent.onPageStart(activity.getClass().getSimpleName());
            MobclickAgent.onResume(activity);
            Bugtags.onResume(activity);
        } catch (Throwable e) { }
    }

    /**
     * Builds visit-scope variables for events: current SPM in slot 1, previous SPM in 3, user id
     * in 4 and statId in 5.
     */
    private CustomVariables buildCustomVariables() {
        CustomVariables customVariables = new CustomVariables();
        customVariables.put(1, getSpmKey(), getPageName());
        customVariables.put(3, "pre_spm", TrackSPM.getPreviousSpm());

        String userId = AccountUtils.getUserId();
        customVariables.put(4, "userId", userId != null ? userId : "");

        // Reading the IMEI is deferred until the first event and then cached in statId.
        if (statId == null) {
            statId = DeviceUtil.getImei(BaseApplication.getInstance());
        }
        customVariables.put(5, "statId", statId);
        return customVariables;
    }

    @Override
    public void onActivityStart(Activity activity, HashMap<String, String> pageParams) {
    }

    @Override
    public void onActivityStop(Activity activity, HashMap<String, String> pageParams) {
    }

    @Override
    public void onActivityDestroy(Activity activity, HashMap<String, String> pageParams) {
    }

    @Override
    public void onActivityCreate(Activity activity, HashMap<String, String> pageParams) {
    }

    @Override
    public void onEventObject(String eventId, TrackEvent event) {
        try {
            // contextRef is set only by a constructor that got a non-null context; any exception
            // this throws is caught by the block below, which leaves the Sensors part to run.
            Context context = contextRef.get();
            if (context == null || matomoTracker == null) {
                return;
            }
            // A non-empty value map becomes the MobclickAgent label through String.valueOf, so the
            // whole map is sent as one string.
            if (event != null && event.value != null && !event.value.isEmpty()) {
                MobclickAgent.onEvent(context, eventId, String.valueOf(event.value));
            } else {
                MobclickAgent.onEvent(context, eventId);
            }

            // Matomo event category is fixed to "msf_android" and the action is the event id.
            CustomVariables customVariables = buildCustomVariables();
            TrackHelper.EventBuilder eventBuilder = TrackHelper.track().visitVariables(customVariables).event("msf_android", eventId);

            // The name is empty when there is no value; otherwise it is the Gson JSON of the whole
            // TrackEvent.
            eventBuilder.name("");
            if (event != null && event.value != null && !event.value.isEmpty()) {
                eventBuilder.name(new Gson().toJson(event));
            }
            eventBuilder.with(matomoTracker);
        } catch (Throwable e) { }


        // Runs in its own try block, so Sensors still gets the event when the MobclickAgent or
        // Matomo part above fails.
        try{
             if(event!=null&&event.value!=null&&!event.value.isEmpty()){
                //将map转换
                HashMap<String, Object> dataMap = new HashMap<>();

                dataMap.putAll(event.value);
                //只有列表中的事件才上报神策
                for(String item:this.trackedEventNames){

                    // Only ids listed in trackedEventNames go to Sensors, and only when the event
                    // carries a non-empty value map; an event without values is never sent there.
                    if(item.equals(eventId)){

                        org.json.JSONObject jsonObject=new org.json.JSONObject(dataMap);
                        //默认的统计方法
                        SensorsDataAPI.sharedInstance().track(eventId,jsonObject);
                    }
                }

           }

        }catch (Throwable throwable){
             throwable.printStackTrace();
        }
    }

    //同时上报神策的事件
    private String[] trackedEventNames={
            "banner_click",
            "tab_click",
            "bargain_click",
            "activity_detail",
            "commit_detail",
            "order_confirm",
            "pay_result",
            "application_click",
            "freemeal_rule",
            "freemeal_detail",
            "my_freemeal",
            "branch_click",
            "AppOpenNotification",
            "classification_bar",
            "article_click",
            "article_detail",
            "discussion_click",
            "topic_click",
            "city_option",
            "menu_click",
            "business_district",
            "search_click",
            "search_detail_click",
            "branch_collection_click",
            "my_price_alter",
            "activity_click",
            "author_detail",
            "article_exposure",
            "share_click",
            "share_channel_click",
            "assisted_activity_click",
            "category_click",
            "continue_assisted_activity_click",
            "assisted_activity_detail",
            "mission_click",
            "activity_exposure",
            "invite_click",
            "user_registration",

    };

    @Override
    public void onEventMap(String eventId, HashMap<String, Object> value) {
        try {
            // Events whose id starts with "ex_" are dropped unless AppConfig exists and has track
            // display turned on; every other id always passes.
            if (eventId.startsWith("ex_") && (AppConfig.getInstance() == null || !AppConfig.getInstance().isTrackDisplay())) {
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Wraps the map as the TrackEvent value, which onEventObject checks before attaching it.
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(value);
        onEventObject(eventId, builder.build());
    }

    @Override
    public void onEventValue(String eventId, String items) {
        if (!TextUtils.isEmpty(items)) {
            // A non-empty label becomes {"label": items}; an empty one sends the event with no
            // value, which also keeps it out of Sensors.
            TrackEvent.Builder builder = TrackEvent.index(0);
            builder.put("label", items);
            onEventObject(eventId, builder.build());
        } else {
            onEventObject(eventId, TrackEvent.track().build());
        }
    }

    @Override
    public String getSpmRoot() {
        return "msf_app_android";
    }

    @Override
    public String getSpmKey() {
        return "spm";
    }

    @Override
    public String getPageName() {
        return TrackSPM.getCurrentSpm();
    }

    /**
     * Turns page params into a query string, e.g. {id=5, q="a b"} gives "?id=5&q=a%20b". The order
     * follows HashMap iteration, and no params give just "?".
     */
    private String buildQueryString(HashMap<String, String> pageParams) {
        // The closing step trims only the trailing "&"; a lone "?" has length 1 and is kept.
        StringBuilder sb = new StringBuilder("?");
        if (pageParams != null && !pageParams.isEmpty()) {
            Set<Map.Entry<String, String>> entries = pageParams.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(Uri.encode(entry.getValue()));
                sb.append("&");
            }
        }
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    private void initSensors(Context context,String url){

       try{

        // Sensors is started with the given server url before any other SensorsDataAPI call below,
        // since those all use the shared instance.
        SAConfigOptions configOptions = new SAConfigOptions(url);
        configOptions.setAutoTrackEventType(15).enableJavaScriptBridge(false).enableVisualizedAutoTrack(true).enableLog(false);
        SensorsDataAPI.startWithConfigOptions(context.getApplicationContext(), configOptions);
        // Binds Sensors events to the current user id read at startup.
        SensorsDataAPI.sharedInstance().login(AccountUtils.getUserId());
         Timber.d("SensorsDataAPI==%suserid",AccountUtils.getUserId());

        // The dynamic properties are computed again for each tracked event, so login state and
        // level are always current; the level is sent as a string and is "0" when no level info is
        // loaded.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {
                    JSONObject properties = new JSONObject();
                    boolean userId = AccountUtils.isLoggedIn();
                    int levelId = AccountUtils.getUserConfig() != null && AccountUtils.getUserConfig().getUserLevelInfoBean() != null ?
                            AccountUtils.getUserConfig().getUserLevelInfoBean().getLevelId() : 0;
                    properties.put("is_login", userId);
                    properties.put("user_level", String.valueOf(levelId));
                    return properties;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });


           //APP名称公共属性
           try{
               JSONObject AppName = new JSONObject();
               AppName.put("AppName", "示例应用-Android");
               SensorsDataAPI.sharedInstance().registerSuperProperties(AppName);
           }catch(Exception e){
               e.printStackTrace();
           }



        //经度公共属性
        try{
            JSONObject longitude = new JSONObject();
            // Uses the located city, while reportLocation uses the current city; the same scaling
            // by one million and the same -200000000 fallback apply.
            if(LocateUtils.getLocatedCity()!=null){
                longitude.put("longitude", LocateUtils.getLocatedCity().getLongitude()*1000000);
            }else{
                longitude.put("longitude",(-200000000));
            }
            SensorsDataAPI.sharedInstance().registerSuperProperties(longitude);
        }catch (Exception e) {
            e.printStackTrace();
        }


        //纬度公共属性
        try{
            JSONObject latitude = new JSONObject();
            if(LocateUtils.getLocatedCity()!=null){
                latitude.put("latitude", LocateUtils.getLocatedCity().getLatitude()*1000000);
            }else{
                latitude.put("latitude",(-200000000));
            }
            SensorsDataAPI.sharedInstance().registerSuperProperties(latitude);
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject userLevel = new JSONObject();
            if (AccountUtils.getUserConfig() != null && AccountUtils.getUserConfig().getUserLevelInfoBean() != null) {
                userLevel.put("user_level", String.valueOf(AccountUtils.getUserConfig().getUserLevelInfoBean().getLevelId()));
            }
            // When no level info is loaded, an empty object is sent, so the user profile is left
            // unchanged.
            SensorsDataAPI.sharedInstance().profileSet(userLevel);
        }catch(Throwable throwable){
                throwable.printStackTrace();
        }

         // Turns on Sensors automatic view-screen tracking for fragments as well as activities.
         SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();

        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    /**
     * Reads $-prefixed UTM query parameters from a launch link.
     */
    public static void captureUtmParams(Uri uri) {
        if (uri == null) {
            return;
        }
        // Cleared before parsing, so a link without UTM data wipes any values from an earlier
        // link.
        utmParams.clear();
        String utm_campaign = uri.getQueryParameter("$utm_campaign");
        String utm_source = uri.getQueryParameter("$utm_source");
        String utm_medium = uri.getQueryParameter("$utm_medium");
        String utm_term = uri.getQueryParameter("$utm_term");
        String utm_content = uri.getQueryParameter("$utm_content");
        // Stored only when campaign and source are both present; medium, term and content are then
        // stored even if they are null.
        if (!TextUtils.isEmpty(utm_campaign) && !TextUtils.isEmpty(utm_source)) {
            utmParams.put("$utm_campaign", utm_campaign);
            utmParams.put("$utm_source", utm_source);
            utmParams.put("$utm_medium", utm_medium);
            utmParams.put("$utm_term", utm_term);
            utmParams.put("$utm_content", utm_content);
        }
    }
}
