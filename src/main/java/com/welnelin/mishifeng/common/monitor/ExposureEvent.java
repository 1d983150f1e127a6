/*
 * Records one exposure-tracking event: an event id, a map of parameters, and begin and end times
 * in milliseconds. Static factories build the parameter map for product lists, article lists,
 * search results and free-meal items; endTime() stamps the finish and returns the same object so
 * it can be chained.
 */
package com.welnelin.mishifeng.common.monitor;

import java.io.Serializable;
import java.util.HashMap;

public class ExposureEvent implements Serializable {
    public String eventId;
    public HashMap<String, Object> params;
    public long beginTime;
    public long endTime;

    public ExposureEvent() {
    }

    public static ExposureEvent newProductListEvent(
            String eventId, String tagId, int index, String goodId) {
        // index is stored as its decimal string, e.g. 3 becomes "3", so every value these
        // factories put in the map is a String even though the map is typed Object.
        HashMap<String, Object> params = new HashMap<>();
        params.put("goodId", goodId);
        params.put("index", String.valueOf(index));
        params.put("tagId", tagId);
        return new ExposureEvent(eventId, params);
    }

    public static ExposureEvent newArticleListEvent(
            String eventId, String tagId, int index, String articleId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("articleId", articleId);
        params.put("index", String.valueOf(index));
        params.put("tagId", tagId);
        return new ExposureEvent(eventId, params);
    }

    public static ExposureEvent newSearchArticleListEvent(
            String eventId, String tagId, int index, String articleId, String keyword) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("articleId", articleId);
        params.put("keyword", keyword);
        params.put("index", String.valueOf(index));
        params.put("tagId", tagId);
        return new ExposureEvent(eventId, params);
    }

    /**
     * Unlike the list factories, this one stores no index and no tagId.
     */
    public static ExposureEvent newExFreeMealEvent(
            String eventId, String freeMealId, String freeActivityStatus, String ifApplied) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("freeMealId", freeMealId);
        params.put("freeActivityStatus", freeActivityStatus);
        params.put("ifApplied", ifApplied);
        return new ExposureEvent(eventId, params);
    }

    /**
     * Overwrites any earlier endTime with the current wall-clock time; calling it twice keeps only
     * the second stamp.
     */
    public ExposureEvent endTime() {
        endTime = System.currentTimeMillis();
        return this;
    }

    /**
     * beginTime is left at 0 here; only the three-argument constructor sets it.
     */
    public ExposureEvent(String eventId, HashMap<String, Object> params) {
        this.eventId = eventId;
        this.params = params;
    }

    public ExposureEvent(String eventId, long beginTime, HashMap<String, Object> params) {
        this.eventId = eventId;
        this.beginTime = beginTime;
        this.params = params;
    }
}
