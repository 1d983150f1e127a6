/*
 * Lets a web page start a code scan. scanCode parks the callback under its own name and opens the
 * "/product/shopscan" route with the requested type. onNotifyEvent answers the parked callback
 * when an event of type -206 arrives. The constructor's EventBus registration must exist before a
 * scan finishes for the reply to reach this instance.
 */
package com.welnelin.android.browser.bridge.handler;

import android.os.Bundle;

import com.welnelin.android.browser.bridge.Callback;
import com.welnelin.android.browser.bridge.Message;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * h5和硬件交互的处理类
 */
public class HardwareHandler implements MethodHandler {
    public HardwareHandler() {
        EventBus.getDefault().register(this);
    }

    @Override
    public Result handleMessage(final Message message, Callback callback) {
        Result result = new Result();
        switch (message.getHandlerName()) {
            case "scanCode":
                // A missing data object or missing type passes an empty string to the scan route.
                String type = message.data != null ? message.data.optString("type", "") : "";
                result.handled = true;
                // Any earlier pending scan callback is dropped, so only the latest request is
                // answered.
                callbacks.remove(message.getHandlerName());
                callbacks.put(message.getHandlerName(), callback);
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                JumpService.navigate("/product/shopscan", bundle);
                break;
        }
        return result;
    }


    @Subscribe
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        switch (notifyEvent.getEventType()) {
            case -206:
                // Removing the callback first means each scan is answered once, and a later -206
                // with nothing pending is ignored.
                Callback scanCallback = callbacks.remove("scanCode");
                if (scanCallback != null) {
                    // The scan text is JSON-quoted, so a missing result gives {"resultStr":""}.
                    scanCallback.onCallback("success", String.format("{\"resultStr\":%s}", JSONObject.quote(String.valueOf(notifyEvent.getExtraString("result", "")))));
                }
                break;
        }
    }

}
