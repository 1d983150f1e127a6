/*
 * Bridges a web page's "slideVerify" request to a native captcha flow. handleMessage stores the
 * page's callback under that name, then requestSlideVerify fetches captcha setup data and observes
 * it on the main thread until a non-loading result arrives. That result either opens the returned
 * URL or shows the error message as a toast. When a sticky NotifyEvent of type -292 arrives on the
 * main thread, the stored callback is removed from the callbacks map and answered with "success".
 */
package com.welnelin.android.browser.bridge.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.browser.bridge.Callback;
import com.welnelin.android.browser.bridge.Message;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.repository.CaptchaRepository;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlideVerifyHandler implements MethodHandler {

    private CaptchaRepository captchaRepository = CaptchaRepository.getInstance();

    /**
     * Registering at construction means a matching sticky event posted earlier is delivered to
     * onNotifyEvent right away.
     */
    public SlideVerifyHandler() {
        EventBus.getDefault().register(this);
    }

    @Override
    public Result handleMessage(final Message message, final Callback callback) {
        Result result = new Result();
        switch (message.getHandlerName()) {
            case "slideVerify":
                // Replacing the entry means only the latest "slideVerify" callback gets answered;
                // an earlier pending one is dropped.
                callbacks.remove(message.getHandlerName());
                callbacks.put(message.getHandlerName(), callback);
                final Activity activity = BaseApplication.getInstance().getCurrentActivity();
                // Without a usable activity the callback stays stored, but no fetch starts and
                // result.handled stays false.
                if (activity == null || activity.isFinishing()) {
                    break;
                }
                requestSlideVerify();
                result.handled = true;
                break;
        }
        return result;
    }

    public void requestSlideVerify() {
        HashMap<String, Object> param = new HashMap<>();
        LiveData<Resource<CaptchaInitEntity>> liveData = captchaRepository.fetchCaptcha(param);
        // observeForever must be called on the main thread, so attaching the observer is posted to
        // the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            observeCaptchaInit(liveData);
        });
    }

    private void observeCaptchaInit(final LiveData<Resource<CaptchaInitEntity>> liveData) {
        liveData.observeForever(new Observer<Resource<CaptchaInitEntity>>() {
            @Override
            public void onChanged(Resource<CaptchaInitEntity> resource) {
                if (resource == null) {
                    return;
                }
                // The observer stays attached through LOADING updates and detaches on the first
                // ERROR or SUCCESS, so each request reacts once.
                if (resource.status != Resource.Status.LOADING) {
                    liveData.removeObserver(this);
                }
                switch (resource.status) {
                    case ERROR:
                        ToastUtils.showToast(resource.message);
                        break;
                    case SUCCESS:
                        if (resource.data != null) {
                            JumpService.openScheme(resource.data.getUrl());
                        }
                        break;
                }
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        switch (notifyEvent.getEventType()) {
            // Other event types are ignored and stay sticky.
            case -292:
                // Removing rather than reading the callback ensures it is answered at most once.
                Callback scanCallback = callbacks.remove("slideVerify");
                if (scanCallback != null) {
                    if (notifyEvent.getExtras() != null) {
                        Map<String, Object> map = new HashMap<>();
                        // Extras E are sent as the JSON object {"captchaData": E}.
                        map.put("captchaData", notifyEvent.getExtras());
                        scanCallback.onCallback("success", new Gson().toJson(map));
                    } else {
                        scanCallback.onCallback("success", null);
                    }
                }
                // Clearing the sticky event stops it from being redelivered to a later registered
                // subscriber.
                EventBus.getDefault().removeStickyEvent(notifyEvent);
                break;
        }
    }

}
