/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.sdk), which no registry serves: only
 * the members the app calls. How a picture fills the frame: FILL crops to fill it, SCALE fits it.
 */
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoDisplayMode {
    SCALE, FILL
}
