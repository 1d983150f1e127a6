/*
 * Generic event identified by an integer type, with an optional map of named extras whose readers
 * fall back to a caller-supplied default.
 */
package com.welnelin.mishifeng.common.event;

import java.util.HashMap;

public class NotifyEvent {
    private int eventType;
    private HashMap<String, Object> extras;

    public NotifyEvent(int eventType) {
        this.eventType = eventType;
    }

    public NotifyEvent(int eventType, String key, Object value) {
        // A fresh single-entry map is built from the given pair.
        HashMap<String, Object> extras = new HashMap<>();
        extras.put(key, value);
        this.eventType = eventType;
        this.extras = extras;
    }

    public NotifyEvent(int eventType, HashMap<String, Object> extras) {
        this.eventType = eventType;
        // The caller's map is stored, not copied, so later changes to it show in getExtras.
        this.extras = extras;
    }

    public int getEventType() {
        return eventType;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "EventType=" + eventType + ", Extra=" + extras;
    }

    public Object getExtra(String key, Object defValue) {
        if (extras == null) {
            return defValue;
        }
        Object value = extras.get(key);
        // A key mapped to null counts as missing and yields defValue.
        return value != null ? value : defValue;
    }

    public String getExtraString(String key, String defValue) {
        if (extras == null) {
            return defValue;
        }
        Object value = extras.get(key);
        // Non-string values become text, e.g. Integer 5 gives "5".
        return value != null ? String.valueOf(value) : defValue;
    }
}
