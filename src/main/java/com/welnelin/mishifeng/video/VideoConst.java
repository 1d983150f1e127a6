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

    /**
     * 是否正在视频列表页：VideoListActivity 创建时置为 true，销毁时复位
     */
    public static boolean isInVideoList = false;
}
