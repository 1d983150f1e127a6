/*
 * Plugin entry point for the video module; its init does nothing.
 */
package com.welnelin.mishifeng.video;

import org.cn.plugin.Plugin;

public class VideoPlugin implements Plugin {
    @Override
    public void init() {
    }
}
