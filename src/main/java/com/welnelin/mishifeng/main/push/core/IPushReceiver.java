/*
 * Declares the three callbacks a push receiver implements: showing a notification for a message,
 * handling a command result, and reacting to a notification click.
 */
package com.welnelin.mishifeng.main.push.core;

import android.content.Context;

import com.welnelin.mishifeng.main.push.entity.PushCommand;
import com.welnelin.mishifeng.main.push.entity.PushMsg;

/**
 * 触发获取到的操作事件
 */
public interface IPushReceiver {

    void showNotification(Context context, PushMsg push);

    void handleCommand(Context context, PushCommand command);

    void onNotificationClick(Context context, PushMsg msg);
}
