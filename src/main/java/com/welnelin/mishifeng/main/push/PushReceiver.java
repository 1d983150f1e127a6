/*
 * Acts on push events delivered through BasePushReceiver. It builds notifications whose click
 * comes back as a broadcast, opens http URLs from clicked messages, and reacts to SDK command
 * results. A URL is handed over either right away or through a sticky EventBus event, depending on
 * whether activities exist and whether the user is logged in. A type 2021 result either restarts
 * GeTui or posts a NotifyEvent.
 */
package com.welnelin.mishifeng.main.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.main.message.model.PushDataEven;
import com.welnelin.mishifeng.main.push.entity.PushMsg;
import com.welnelin.mishifeng.main.push.receiver.BasePushReceiver;
import com.welnelin.mishifeng.main.push.receiver.TransmitDataManager;
import com.welnelin.mishifeng.main.push.utils.NotificationUtils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class PushReceiver extends BasePushReceiver {

    private void openUrl(Context context, String url) {
        // A positive activity count means the app UI is alive. In that case a logged-out user is
        // sent to one-key login and the URL waits in a sticky event, while a logged-in user gets
        // the scheme opened at once.
        if (BaseApplication.getInstance().getActivityCount() > 0) {
            if (!AccountUtils.isLoggedIn()) {
                JumpService.navigateWithFlags("/user/onekeylogin", Bundle.EMPTY, Intent.FLAG_ACTIVITY_NEW_TASK);
                // The sticky post keeps the URL available for a subscriber that registers after
                // login opens.
                EventBus.getDefault().postSticky(new PushDataEven(url));
            } else {
                JumpService.openScheme(url);
            }
        } else {
            try {
                // With no activities running, the splash activity class comes from the "app"
                // plugin. A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start
                // it. Any failure, such as a failed cast, is caught and the URL is dropped.
                Class klass = (Class) PluginUtils.invokePlugin("app", "getSplashActivityClass");
                Intent intent = new Intent(context, klass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // This event carries true as its second argument, unlike the one sent from the
                // login path.
                EventBus.getDefault().postSticky(new PushDataEven(url, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationClick(Context context, PushMsg pushMsg) {
        try {
            if (PushCommand.MSG_TYPE_URL.equals(pushMsg.getType())) {
                String url = pushMsg.getUrl();
                // The "http" prefix check also accepts https, while other schemes and empty URLs
                // are ignored.
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    openUrl(context, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e("onReceiveNotificationClick %s", e.getMessage());
        }
    }

    @Override
    @Deprecated
    public void onNotificationReceived(Context context, PushMsg pushMsg) {
        // Only passes the call to the base implementation.
        super.onNotificationReceived(context, pushMsg);
    }

    @Override
    public void showNotification(Context context, PushMsg pushMsg) {
        if (pushMsg != null) {
            // Clicking the notification fires this broadcast intent, which carries pushMsg and
            // comes back as a click event.
            Intent intent = TransmitDataManager.createIntent(context, "com.welnelin.mishifeng.push.ACTION_RECEIVE_NOTIFICATION_CLICK", pushMsg);
            // PendingIntents with equal request codes and intents are treated as one, so
            // FLAG_UPDATE_CURRENT would replace their extras; the request code from
            // generateNotificationId is what keeps them apart.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NotificationUtils.generateNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationUtils.showNotification(context, pendingIntent, pushMsg);
        }
    }

    @Override
    public void handleCommand(Context context, com.welnelin.mishifeng.main.push.entity.PushCommand command) {
        // For type 2021, code 400 reinitializes GeTui and code 200 posts NotifyEvent(-213). Every
        // other type or code is ignored.
        if (command.getType() == 2021 && command.getCode() == 400) {
            GeTuiPushClient.initPush();
        } else if (command.getType() == 2021 && command.getCode() == 200) {
            Timber.d("EventBus SEND NOTIFY_PUSH_SDK_SUCCESS ....");
            EventBus.getDefault().post(new NotifyEvent(-213));
        }
    }
}
