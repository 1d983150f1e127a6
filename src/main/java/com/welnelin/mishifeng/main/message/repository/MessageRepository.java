/*
 * Turns the main API's message calls into live data of Resource for the message screens. Every
 * public method starts one request through the shared service and returns a fresh mediator. That
 * mediator first posts loading, then forwards the first reply as success or error and stops
 * listening. Four methods share the generic wrap. The notice list is wrapped by hand so the
 * request params and raw JSON travel with its result.
 */
package com.welnelin.mishifeng.main.message.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.main.api.MainApiService;
import com.welnelin.mishifeng.main.home.model.MessageIndex;
import com.welnelin.mishifeng.main.message.model.Count;
import com.welnelin.mishifeng.main.message.model.MessageItemModel;
import com.welnelin.mishifeng.main.message.model.Result;

import java.util.HashMap;

/**
 * The messages of the signed-in user: unread count, what the messages tab shows, the notices of a
 * kind, and the push client id report. Each call gives a new live data: loading, then one
 * success or error.
 */
public class MessageRepository {
    /**
     * One service is built with the repository, and every call made through this repository uses
     * it.
     */
    private final MainApiService apiService = HttpUtils.createService(MainApiService.class);

    public LiveData<Resource<Count>> fetchCount() {
        return wrap(apiService.getUnreadCount());
    }

    public LiveData<Resource<MessageIndex>> fetchIndex() {
        return wrap(apiService.getMessageIndex(new HashMap<>()));
    }

    /**
     * One page of notices; the params (page_num, front_type, ...) go back with the result.
     */
    public LiveData<Resource<Page<MessageItemModel>>> fetchMessageList(HashMap<String, Object> params) {
        MediatorLiveData<Resource<Page<MessageItemModel>>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));
        // Kept in a local so the observer can detach this exact source.
        LiveData<BaseResult<Page<MessageItemModel>>> source = apiService.getMessageList(params);
        result.addSource(source, r -> {
            // Detaching on the first reply means only one result is ever forwarded, and the
            // mediator no longer holds the source.
            result.removeSource(source);
            if (r.isSuccess()) {
                // Unlike wrap, the params go with the result, so the screen can read page_num back
                // and tell a first page from a later one.
                result.postValue(Resource.createSuccess(r.statusCode, r.message, r.payload, params, r.dataJson));
            } else {
                result.postValue(Resource.createError(r.statusCode, r.message, r.payload, params));
            }
        });
        return result;
    }

    /**
     * Reports the device's push client id (type 1 for the device, 2 for a user).
     */
    public LiveData<Resource<Result>> fetchResult(HashMap<String, Object> params) {
        return wrap(apiService.logPushDevice(params));
    }

    private static <T> LiveData<Resource<T>> wrap(LiveData<BaseResult<T>> source) {
        MediatorLiveData<Resource<T>> result = new MediatorLiveData<>();
        result.postValue(Resource.createLoading(null));
        result.addSource(source, r -> {
            result.removeSource(source);
            if (r.isSuccess()) {
                result.postValue(Resource.createSuccessCoded(r.statusCode, r.message, r.payload));
            } else {
                result.postValue(Resource.createErrorSimple(r.statusCode, r.message, r.payload));
            }
        });
        return result;
    }
}
