/*
 * Carries a cropped video's index, duration and file path as public fields filled in by its one
 * constructor.
 */
package com.aliyun.svideo.editor.msg.body;

public class CropVideoResultEvent {

    //index
    public int index;

    /**
     * 视频持续时间
     */
    public long duration;

    /**
     * 视频path
     */

    public String filePath;

    public CropVideoResultEvent(int index, long duration, String filePath) {
        this.index = index;
        this.duration = duration;
        this.filePath = filePath;

    }
}
