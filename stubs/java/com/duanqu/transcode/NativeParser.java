/*
 * Stand-in for the media parser of the Aliyun short-video SDK (com.duanqu.transcode), which no
 * registry serves: only the members the app calls. The parser is native and not here: it opens no
 * file, so it has no values (getValue answers null).
 */
package com.duanqu.transcode;

public class NativeParser {

    public int init(String path) {
        return -1;
    }

    /** The value of a key (3: duration in microseconds, 4: frame count) of the opened file. */
    public String getValue(int key) {
        return null;
    }
}
