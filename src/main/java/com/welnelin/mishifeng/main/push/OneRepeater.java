/*
 * Wraps push results and messages as Parcelables and hands them to TransmitDataManager, each under
 * its own fixed action string. Command results are packed into the entity PushCommand from module,
 * code, data and two extras. Push messages go out as the PushMsg itself. Both public methods go
 * through one private helper.
 */
package com.welnelin.mishifeng.main.push;

import android.content.Context;
import android.os.Parcelable;

import com.welnelin.mishifeng.main.push.entity.PushMsg;
import com.welnelin.mishifeng.main.push.receiver.TransmitDataManager;

public class OneRepeater {

    /**
     * 推送结果广播
     *
     * @param code
     * @param data
     */
    public static void broadcastCommandResult(Context context, int module, int code, String data, String extra, String extraTwo) {
        // The module argument fills the first constructor slot, which PushReceiver.handleCommand
        // reads back through getType.
        broadcast(context, "com.welnelin.mishifeng.push.ACTION_RECEIVE_COMMAND_RESULT",
                new com.welnelin.mishifeng.main.push.entity.PushCommand(module, code, data, extra, extraTwo));
    }

    /**
     * 推送消息:准备广播出来
     *
     * @param context
     * @param msg
     */
    public static void broadcastMessage(Context context, PushMsg msg) {
        broadcast(context, "com.welnelin.mishifeng.push.ACTION_RECEIVE_MESSAGE", msg);
    }

    /**
     * Single point where both kinds of broadcast reach TransmitDataManager.
     */
    private static void broadcast(Context context, String action, Parcelable parcelable) {
        TransmitDataManager.sendBroadcastData(context, action, parcelable);
    }
}
