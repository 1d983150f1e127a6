/*
 * Sends analytics events for user actions. Each public method puts its arguments under fixed
 * property keys in a new HashMap, passes that map to applyCommonProperties, wraps it with
 * TrackEvent.track().setValue(...).build(), and hands it to Tracker.trackEventObject under a fixed
 * event name. Some keys are added only when an argument is non-null, non-zero, not -1 or not
 * negative, so the receiver sees the key missing rather than a placeholder value. The two exposure
 * methods also call the SensorsDataAPI flush after sending. The class has no fields, so nothing is
 * kept between calls.
 */
package com.welnelin.mishifeng.common;

import android.os.Build;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class TrackManager {
    /**
     * Sends branch_collection_click with page_name and collection_status exactly as passed; like
     * most methods here, a null argument is put into the HashMap as a null value rather than
     * skipped.
     */
    public static void trackBranchCollection(String pageName, String collectionStatus){
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);
        values.put("collection_status", collectionStatus);
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("branch_collection_click", builder.build());
    }

    /**
     * Sends search_detail_click with the four strings unchanged, nulls included.
     */
    public static void trackSearchDetail(String search, String searchType, String pageName, String pageSource){
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);
        values.put("search", search);
        values.put("search_type", searchType);
        values.put("page_source", pageSource);
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("search_detail_click", builder.build());
    }

    public static void trackShare(String pageName, String optionType, String shareId, String channelName){
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);
        values.put("option_type", optionType);
        // share_id is added only for a non-null, non-empty id.
        if (shareId != null && !shareId.equals("")){
            values.put("share_id", shareId);
        }
        // The event name depends on channelName alone: any non-null value, even an empty one,
        // sends share_channel_click with channel_name, while null sends share_click without it.
        // E.g. ("p", "o", null, "wx") sends share_channel_click with page_name, option_type and
        // channel_name, and no share_id.
        if (channelName != null){
            values.put("channel_name", channelName);
            TrackEvent.Builder builder = TrackEvent.track();
            builder.setValue(values);
            Tracker.trackEventObject("share_channel_click", builder.build());
        }else {
            TrackEvent.Builder builder = TrackEvent.track();
            builder.setValue(values);
            Tracker.trackEventObject("share_click", builder.build());
        }
        // Runs after the event is sent; because applyCommonProperties adds nothing, the sent map
        // is the same either way.
        applyCommonProperties(values);
    }

    public static void trackMenuClick(String optionType){
        HashMap<String, Object> values = new HashMap<>();
        // The page name is a fixed literal rather than a parameter, so every menu_click reports
        // the same page.
        values.put("page_name", "探店页");
        values.put("option_type", optionType);
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("menu_click", builder.build());
    }

    public static void trackSearchClick(String pageName){
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("search_click", builder.build());
    }

    public static void trackBusinessDistrict(String result){
        HashMap<String, Object> values = new HashMap<>();
        // As in trackCityOption, the page name is fixed here, and only the caller's result string
        // varies between events.
        values.put("page_name", "商圈选择页面");
        values.put("result", result);
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("business_district", builder.build());
    }

    public static void trackCityOption(String result){
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", "城市选择页");
        values.put("result", result);
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("city_option", builder.build());
    }

    public static void trackInviteClick(String pageName){
        HashMap<String, Object> values = new HashMap<>();
        // Only page_name is sent; no other key is put into the map.
        values.put("page_name", pageName);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("invite_click", builder.build());
        applyCommonProperties(values);
    }

    public static void trackClassificationBar(String classificationName, int index, String pageName){
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);
        values.put("classification_name", classificationName);
        // index goes in as a boxed Integer, not as text.
        values.put("index", index);
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("classification_bar", builder.build());
    }

    /**
     * 埋点：话题专区
     * @param topicId       话题Id
     * @param secondaryName 话题名称
     * @param topicClassificationNames 话题分类
     * @param topicStatus   状态进行中/已结束
     * @param articleAmount 话题下 内容总数量
     * @param index         话题在列表中的位置
     */
    public static void trackTopicClick(String topicId, String secondaryName, String topicClassificationNames, String topicStatus, String articleAmount, int index){
        // The event carries a fixed page_name plus topic_id, topic_status, article_amount and
        // index; the amount stays a string exactly as passed.
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", "话题专区");
        values.put("topic_id", topicId);
        values.put("topic_status", topicStatus);
        values.put("article_amount", articleAmount);
        values.put("index", index);
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("topic_click", builder.build());
    }

    public static void trackDiscussionClick(String discussionId, String secondaryName, String topicClassificationNames, String discussionStatus, String comments, int index){
        // Mirrors trackTopicClick for discussions: a fixed page_name, then discussion_id,
        // discussion_status, comments as a string, and index as an Integer.
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", "讨论广场");
        values.put("discussion_id", discussionId);
        values.put("discussion_status", discussionStatus);
        values.put("comments", comments);
        values.put("index", index);
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("discussion_click", builder.build());
    }

    public static void trackAuthorDetail(String articleAmount, String topicIds, String topicId, String authorId, String authorName, String collectionAmount, String followers, String likeAmount){
        // page_name is a fixed literal here. The counts are sent as the strings passed, alongside
        // author_id.
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", "");
        values.put("article_amount", articleAmount);
        values.put("author_id", authorId);
        values.put("collection_amount", collectionAmount);
        values.put("followers", followers);
        values.put("like_amount", likeAmount);
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("author_detail", builder.build());
    }

    public static void trackArticleClick(String classificationName, int index, String pageName, String topicId, String articleId, String likeAmount, String collectionAmount, String commentAmount){
        HashMap<String, Object> values = new HashMap<>();
        // Only these seven keys are sent, with index as an Integer and the three amounts as
        // strings.
        values.put("classification_name", classificationName);
        values.put("index", index);//内容在列表中的位置
        values.put("page_name", pageName);//页面名称
        values.put("article_id", articleId);//内容id
        values.put("like_amount", likeAmount);//点赞数
        values.put("collection_amount", collectionAmount);//收藏数
        values.put("comment_amount", commentAmount);//评论数
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("article_click", builder.build());
    }

    public static void trackArticleDetail(List<String> labelNames, String articleId, String recommondRank, String topicId, String comment, String like, String collection, String pageSource, String pageName, String authorId, String authorName){
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);//页面名称
        values.put("article_id", articleId);// 内容id
        values.put("recommond_rank", recommondRank);//推荐等级
        // label_names holds the List object itself rather than a joined string, so how it is
        // serialised is left to Tracker.
        values.put("label_names", labelNames);//标签名
        values.put("comment", comment);// 评论数
        values.put("like", like);//点赞数
        values.put("collection", collection);//收藏数
        values.put("page_source", pageSource);// 来源页面
        values.put("author_id", authorId);//作者ID
        values.put("author_name", authorName);//作者名字
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("article_detail", builder.build());
    }

    public static void trackBranchClick(String pageName, String branchId, String articleAmount, Boolean collectionStatus, int branchDistance){
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);
        values.put("branch_id", branchId);
        values.put("article_amount", articleAmount);
        // collection_status is a Boolean object: null leaves the key out, while true or false are
        // sent as booleans.
        if (collectionStatus != null) {
            values.put("collection_status", collectionStatus);
        }
        // A distance of 0 is left out. Any other value, negative ones included, is sent as text,
        // e.g. 350 becomes "350".
        if (branchDistance != 0) {
            values.put("branch_distance", String.valueOf(branchDistance));
        }
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("branch_click", builder.build());
    }

    public static void trackActivityClick(String pageName, int index, String positionName, String activityId, String activityName, String branchId, int currentPrice, int marketPrice, int expectedPrice, String theme, String moduleName){
        HashMap<String, Object> values = new HashMap<>();
        values.put("index", index);
        values.put("activity_id", activityId);
        // branch_id and module_name are added only when non-null; the prices always go in as
        // Integers.
        if (branchId != null) {
            values.put("branch_id", branchId);
        }
        values.put("current_price", currentPrice);
        values.put("market_price", marketPrice);
        if (moduleName != null) {
            values.put("module_name", moduleName);
        }
        // -1 means there is no expected price and leaves the key out; every other value, 0
        // included, is sent.
        if (expectedPrice != -1) {
            values.put("expected_price", expectedPrice);
        }
        values.put("page_name", pageName);
        applyCommonProperties(values);
        // Logs the event name at error level through Timber before sending.
        Timber.e("事件名称是%s", "activity_click");
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("activity_click", builder.build());
    }

    public static void trackArticleExposure(String pageName, int index, long startTime, long endTime, long articleId, String likeAmount){
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);// 页面名称
        values.put("index", index);// 在列表中的位置
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        values.put("article_id", articleId);// 内容id
        values.put("like_amount", likeAmount);// 点赞数
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("article_exposure", builder.build());
        // Flushes right after tracking so this exposure event, with its start and end times, is
        // sent at once instead of waiting in the SDK's queue; flushing before the track call would
        // leave it queued.
        SensorsDataAPI.sharedInstance().flush();
    }

    public static void trackActivityExposure(String pageName, int index, long startTime, long endTime, String articleId, String activityName, String activityId, String activityStartTime, String activityEndTime, String branchId, int branchDistance, int currentPrice, int marketPrice){
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);// 页面名称
        values.put("index", index);// 商品在列表中的位置
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        values.put("article_id", articleId);//article id
        values.put("activity_id", activityId);
        values.put("branch_id", branchId);// 所属门店id
        values.put("current_price", currentPrice);//现行价
        values.put("market_price", marketPrice);//市面价
        // Only a positive distance is sent, as an Integer: 0 or -1 are left out and 120 is sent as
        // 120. This differs from trackBranchClick, which also sends negatives and sends the
        // distance as text.
        if (branchDistance > 0) {
            values.put("branch_distance", branchDistance);
        }
        applyCommonProperties(values);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("activity_exposure", builder.build());
        SensorsDataAPI.sharedInstance().flush();
    }
    /**
     * Takes the caller's map so shared keys could be added in place; the body adds nothing, so
     * each event carries only the keys its method put.
     */
    public static void applyCommonProperties(HashMap<String, Object> source) {
        // 当前不添加公共属性
    }

    /**
     * Sends assisted_activity_click with the page and the three activity strings.
     */
    public static void trackAssistedActivityClick(String assistedActivityId, String assistedActivityName, String assistedActivityType, String pageName) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);//页面名称
        values.put("assisted_activity_id", assistedActivityId);// 助力活动id
        values.put("assisted_activity_name", assistedActivityName);// 助力活动名称
        values.put("assisted_activity_type", assistedActivityType);//助力活动类型
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("assisted_activity_click", builder.build());
        applyCommonProperties(values);
    }

    public static void trackContinueAssistedActivityClick(String assistedActivityId, String assistedActivityName, String assistedActivityType, String pageName, int index) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);//页面名称
        values.put("assisted_activity_id", assistedActivityId);// 助力活动id
        values.put("assisted_activity_name", assistedActivityName);// 助力活动名称
        values.put("assisted_activity_type", assistedActivityType);//助力活动类型
        // index is sent only when it is 0 or more; a negative value such as -1 leaves the key out.
        if (index >= 0) {
            values.put("index", index);// 在列表中的位置
        }
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("continue_assisted_activity_click", builder.build());
        applyCommonProperties(values);
    }

    /**
     * Sends category_click with index as an Integer and the page name, link and category name as
     * passed.
     */
    public static void trackCategoryClick(int index, String pageName, String pageLink, String categoryName) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("page_name", pageName);
        values.put("index", index);
        values.put("page_link", pageLink);
        values.put("category_name", categoryName);
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("category_click", builder.build());
        applyCommonProperties(values);
    }

    public static void trackAssistedActivityDetail(String assistedActivityId, String assistedActivityName, String assistedActivityType,
                                                   String couponId, String couponCode, String itemId, String pageId,
                                                   int marketPrice, int assistedPrice, String pageSource,
                                                   boolean assistedStatus, String assistedOutcomes, int inviterNumber,
                                                   int inviteeNumber) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("assisted_activity_id", assistedActivityId);// 助力活动id
        values.put("assisted_activity_name", assistedActivityName);// 助力活动名称
        values.put("assisted_activity_type", assistedActivityType);//助力活动类型
        // coupon_id and item_id are added only when non-null; couponCode and pageId do not go into
        // the map.
        if (couponId != null) {
            values.put("coupon_id", couponId);// 券id
        }
        if (itemId != null) {
            values.put("item_id", itemId);
        }
        values.put("market_price", marketPrice);// 市面价
        values.put("assisted_price", assistedPrice);// 助力价
        values.put("page_source", pageSource);// 来源页面
        // assisted_status goes in as a boolean, and the prices and the two head counts as
        // Integers.
        values.put("assisted_status", assistedStatus);// 助力状态
        values.put("assisted_outcomes", assistedOutcomes);// 助力结果
        values.put("inviter_number", inviterNumber);// 邀请人数
        values.put("invitee_number", inviteeNumber);// 助力人数
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("assisted_activity_detail", builder.build());
        applyCommonProperties(values);
    }

    public static void trackUserRegistration(String registrationStatus, String registrationOption,
                                             String registrationChannel, long registrationDate) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("registration_status", registrationStatus);// 注册状态
        values.put("registration_option", registrationOption);// 注册方式
        values.put("registration_channel", registrationChannel);// 注册渠道
        // The device model is read from Build.MODEL at call time instead of being taken from the
        // caller; registration_date is whatever long the caller supplies.
        values.put("registration_device", Build.MODEL);// 注册设备
        values.put("registration_date", registrationDate);// 注册时间
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(values);
        Tracker.trackEventObject("user_registration", builder.build());
        applyCommonProperties(values);
    }
}
