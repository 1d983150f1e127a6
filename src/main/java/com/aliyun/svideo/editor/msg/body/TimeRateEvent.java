/*
 * Carries an index and a time-effect rate multiplier, stored in the field named duration.
 */
package com.aliyun.svideo.editor.msg.body;

public class TimeRateEvent {

    //index
    public int   index;

    /**
     * 时间效果变化的倍数
     */
    public float duration;

    public TimeRateEvent(int index, float duration) {
        this.index = index;
        this.duration = duration;

    }
}
