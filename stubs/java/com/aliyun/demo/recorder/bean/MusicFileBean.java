/*
 * Stand-in for the music module of the Aliyun short-video demo, which no registry serves: only the
 * members the app calls. A piece of music picked for a recording.
 */
package com.aliyun.demo.recorder.bean;

public class MusicFileBean {
    private String path;

    public String getPath() {
        return path;
    }
}
