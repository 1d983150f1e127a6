/*
 * Handles GeTui SDK callbacks and sends their results on. A new client id is stored and broadcast
 * as a command result. Transmitted payloads are parsed from JSON into PushMsg: command messages
 * are decoded with PushCommand and acted on here, while all other messages go out through
 * OneRepeater. Going offline schedules a new GeTuiPushClient.initPush after a delay. The
 * notification, command-result and pid callbacks only log.
 */
package com.welnelin.mishifeng.main.push;

import android.content.Context;
import android.text.TextUtils;

import com.welnelin.mishifeng.common.laboratory.Laboratory;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.main.push.entity.PushMsg;
import com.welnelin.vendor.RpcEngine;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;

import timber.log.Timber;

public class GeTuiReceiverService extends GTIntentService {

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Timber.d("onNotificationMessageArrived() called with: " + "context = [" + context + "], gtNotificationMessage = [" + gtNotificationMessage.getContent() + "]");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Timber.d("onNotificationMessageClicked() called with: " + "context = [" + context + "], gtNotificationMessage = [" + gtNotificationMessage.getContent() + "]");
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Timber.d("onReceiveClientId() called with: " + "context = [" + context + "], clientId = [" + clientId + "]");
        AccountUtils.setPushClientId(clientId);
        // The store happens before the broadcast, so receivers of the broadcast can already read
        // the id from AccountUtils; 2021 and 200 are the type and code pair that
        // PushReceiver.handleCommand checks for.
        OneRepeater.broadcastCommandResult(context, 2021, 200, clientId, null, null);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Timber.d("onReceiveCommandResult() called with: " + "context = [" + context + "], cmdMessage = [" + cmdMessage + "]");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // The raw payload bytes are decoded as UTF-8 before JSON parsing.
        String data = new String(gtTransmitMessage.getPayload(), Charset.forName("utf-8"));
        Timber.d("onReceiveMessageData: %s", data);
        try {
            // Gson returns null for an empty string and throws on malformed JSON; the throw is
            // caught and printed below, and the message is dropped.
            PushMsg msg = new Gson().fromJson(data, PushMsg.class);
            // Command messages are consumed here and never reach broadcastMessage; the command
            // string sits in the data field.
            if (msg != null && PushCommand.MSG_TYPE_COMMAND.equals(msg.getType())) {
                String cmd = msg.getData();
                if (TextUtils.isEmpty(cmd)) {
                    return;
                }
                // Only the last six characters of the command count, for example "010201" gives
                // group "01", module "02", action "01".
                PushCommand command = PushCommand.from(cmd);
                Timber.d("==========%s", command.toString());
                // The user-cache module only logs its action and changes nothing.
                if (PushCommand.MODULE_USER_CACHE.equals(command.getModule())) {
                    Timber.d("===========%s", command.getAction());
                } else if (PushCommand.MODULE_NETWORK_PROXY.equals(command.getModule())) {
                    // The proxy flag is true only for action "01"; every other action, including
                    // "00", stores false.
                    Laboratory.putValue("key_net_proxy_enable", PushCommand.ACTION_OPEN.equals(command.getAction()));
                }
                return;
            }
            // A default title is set only when the title is empty; titles that are already present
            // are kept.
            if (msg != null && TextUtils.isEmpty(msg.getTitle())) {
                msg.setTitle("觅食蜂");
            }
            OneRepeater.broadcastMessage(context, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Timber.d("onReceiveOnlineState() called with: " + "online = [" + b + "], clientId = []");
        // Only the offline state does anything. Each offline callback posts another initPush 10000
        // ms (10 seconds) later on the main handler, and nothing cancels posts that are still
        // pending.
        if (!b) {
            try {
                RpcEngine.getMainHandler().postDelayed(GeTuiPushClient::initPush, 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Timber.d("onReceiveServicePid() called with: " + "context = [" + "]" + ", pid = [" + pid + "]");
    }
}
