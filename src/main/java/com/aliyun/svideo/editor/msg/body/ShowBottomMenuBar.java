package com.aliyun.svideo.editor.msg.body;

/**
 * 描述：显示底部Menu TAB栏
 */
public class ShowBottomMenuBar {
}
