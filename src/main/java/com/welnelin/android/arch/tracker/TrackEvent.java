/*
 * Carries one custom analytics event as an integer index plus a key-to-value map. A Builder fills
 * both before Tracker.trackEventObject sends the event, and the static helpers start a Builder
 * with an index or a first parameter.
 */
package com.welnelin.android.arch.tracker;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 通用埋点参数
 */
public class TrackEvent implements Serializable {

    public int index;
    public HashMap<String, Object> value;

    /**
     * Only this constructor guarantees a non-null map. The others keep whatever map is passed,
     * including null.
     */
    public TrackEvent() {
        value = new HashMap<>();
    }

    public TrackEvent(HashMap<String, Object> value) {
        this.value = value;
    }

    public TrackEvent(int index, HashMap<String, Object> value) {
        this.index = index;
        this.value = value;
    }

    @Deprecated
    public static Builder track() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 创建 Builder 并设置 Index
     */
    public static Builder index(int index) {
        Builder builder = newBuilder();
        builder.setIndex(index);
        return builder;
    }

    /**
     * 创建 Builder 并放入参数
     */
    public static Builder put(String seq, String param) {
        // A String argument picks this overload rather than put(String, Object), and both store
        // into the same map.
        Builder builder = newBuilder();
        builder.put(seq, param);
        return builder;
    }

    /**
     * 创建 Builder 并放入参数
     */
    public static Builder put(String seq, Object param) {
        Builder builder = newBuilder();
        builder.putObject(seq, param);
        return builder;
    }

    @Deprecated
    public static TrackEvent track(int index) {
        // Same result as index(index).build(), with an empty parameter map left null.
        Builder builder = newBuilder();
        builder.setIndex(index);
        return builder.build();
    }

    @Deprecated
    public static TrackEvent track(String seq, String value) {
        Builder builder = newBuilder();
        builder.put(seq, value);
        return builder.build();
    }

    @Deprecated
    public static TrackEvent track(int index, String seq, String value) {
        Builder builder = index(index);
        builder.put(seq, value);
        return builder.build();
    }

    public static class Builder {
        private int index;
        /**
         * Stays null until put or putObject runs, so build() without any put gives an event with a
         * null map.
         */
        private HashMap<String, Object> value;

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setValue(HashMap<String, Object> value) {
            // The given map is used as is, so later put calls add to the caller's map.
            this.value = value;
            return this;
        }

        public Builder put(String seq, String param) {
            // Creates the map on first put. A repeated seq replaces the earlier value.
            if (value == null) {
                value = new HashMap<>();
            }
            value.put(seq, param);
            return this;
        }

        public Builder putObject(String seq, Object param) {
            if (value == null) {
                value = new HashMap<>();
            }
            value.put(seq, param);
            return this;
        }

        public TrackEvent build() {
            // Each build passes the Builder's current map, so two events built from one Builder
            // share it, and later puts change both.
            return new TrackEvent(index, value);
        }
    }
}
