/*
 * Connects bridge messages from the web page to results that the UI observes. handleEvent answers
 * "invoke_" keys itself and passes every other key to EventHelper. The post methods wrap an id, an
 * action status and a payload in a Result and post it to one shared LiveData, so posts from any
 * thread reach observers on the main thread. Event names are turned into ids through
 * EventHelper.getEventValue, while callback ids are posted unchanged.
 */
package com.welnelin.android.browser.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.welnelin.android.browser.bridge.Message;
import com.welnelin.android.browser.helper.DynamicMenuHelper;
import com.welnelin.android.browser.helper.EventHelper;
import com.welnelin.android.browser.model.Result;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;

import java.util.ArrayList;

import timber.log.Timber;

public class BrowserViewModel extends AndroidViewModel {

    /**
     * Single stream for both event and callback results. postValue keeps only the latest value if
     * several posts arrive before the main thread delivers them.
     */
    private MutableLiveData<Result> resultLiveData;

    private DynamicMenuHelper dynamicMenuHelper;

    private EventHelper eventHelper;

    public BrowserViewModel(Application application) {
        super(application);
        resultLiveData = new MutableLiveData<>();
        dynamicMenuHelper = new DynamicMenuHelper();
        eventHelper = new EventHelper();
    }

    public void handleEvent(String key, Message message) {
        Timber.d("handle event: %s", key);
        // Example: key "invoke_share" gives name "share", because substring(7) drops the
        // seven-character prefix. It then posts status "success" with payload {"name":"share"}
        // under the id mapped for "share".
        if (key.startsWith("invoke_")) {
            String name = key.substring(7, key.length());
            String payload = String.format("{\"name\":\"%s\"}", name);
            postEventResult(name, "success", payload);
        } else {
            eventHelper.dispatchEvent(key, message);
        }
    }

    public MutableLiveData<Result> getResultLiveData() {
        return resultLiveData;
    }

    public void postEventResult(String event, String action, String message) {
        String eventId = eventHelper.getEventValue(event);
        Timber.d("eventId: %s, status: %s, payload: %s", eventId, action, message);
        resultLiveData.postValue(Result.of(eventId, action, message));
    }

    public String resolveEventId(String event) {
        return eventHelper.getEventValue(event);
    }

    public void postCallbackResult(String callbackId, String action, String message) {
        Timber.d("callbackId: %s, status: %s, payload: %s", callbackId, action, message);
        resultLiveData.postValue(Result.of(callbackId, action, message));
    }

    /**
     * Posts a Result whose payload is null.
     */
    public void postCallbackStatus(String callbackId, String action) {
        postCallbackResult(callbackId, action, null);
    }

    public ArrayList<SimpleToolbar.MenuEntity> buildMenuEntities(Message message, String status, int version) {
        return dynamicMenuHelper.parseMenuEntities(getApplication(), message, status, version);
    }

}
