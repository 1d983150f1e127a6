package com.welnelin.mishifeng.video;

/**
 * 视频模块配置常量
 */
final public class VideoConst {
    /**
     * 是否支持视频编辑
     */
    public static boolean enableVideoEdit = true;

    /**
     * 是否支持调用预览界面
     */
    public static boolean enableVideoPreview = true;
}
