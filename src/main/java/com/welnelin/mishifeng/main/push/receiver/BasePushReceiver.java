/*
 * Receives the push broadcasts sent through TransmitDataManager and routes each one by its action
 * string to a handler method that subclasses implement. The payload is read from the intent once.
 * It is cast to PushCommand for command results, or to PushMsg for the three notification and
 * message actions, and then passed on. An unknown action reaches no handler but is still logged.
 */
package com.welnelin.mishifeng.main.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.welnelin.mishifeng.main.push.core.IPushReceiver;
import com.welnelin.mishifeng.main.push.core.PushCode;
import com.welnelin.mishifeng.main.push.entity.PushCommand;
import com.welnelin.mishifeng.main.push.entity.PushMsg;

import timber.log.Timber;

/**
 * 该类的主要用途就是接收到Push消息后，根据不同的类型，分发处理
 * 如果想自己处理数据，那么你需要在子类中处理各个方法的实现体，完成相应的逻辑。
 */
public abstract class BasePushReceiver extends BroadcastReceiver implements IPushReceiver, PushCode{
    @Override
    public final void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        final Parcelable data = TransmitDataManager.extractData(intent);
        if ("com.welnelin.mishifeng.push.ACTION_RECEIVE_COMMAND_RESULT".equals(action)) {
            handleCommand(context, (PushCommand) data);
        }else if ("com.welnelin.mishifeng.push.ACTION_RECEIVE_NOTIFICATION".equals(action)){
            onNotificationReceived(context, (PushMsg) data);
        }else if ("com.welnelin.mishifeng.push.ACTION_RECEIVE_NOTIFICATION_CLICK".equals(action)){
            onNotificationClick(context, (PushMsg) data);
        }else if ("com.welnelin.mishifeng.push.ACTION_RECEIVE_MESSAGE".equals(action)){
            showNotification(context, (PushMsg) data);
        }
        Timber.i(String.format("%s--%s", action, String.valueOf(data)));
    }


    /**
     * Has an empty body, so the notification-received action does nothing unless a subclass
     * overrides this method.
     */
    @Deprecated
    public void onNotificationReceived(Context context, PushMsg pushMsg){
    }

}
