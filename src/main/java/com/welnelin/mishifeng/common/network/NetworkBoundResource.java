/*
 * Drives a cache-then-network load and publishes every stage as a Resource through one
 * MediatorLiveData. It first emits LOADING, reads the local source, and asks shouldFetch whether
 * to call the network; if not, database values are wrapped as SUCCESS. Otherwise database values
 * are republished as LOADING while the call runs, a successful body is saved on the disk executor
 * and a fresh database read is emitted as SUCCESS with the server's code and message, and a
 * failure emits ERROR carrying the cached data.
 */
package com.welnelin.mishifeng.common.network;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.android.arch.platform.executor.TaskExecutors;

public abstract class NetworkBoundResource<ResultType, RequestType> {

    protected abstract LiveData<ResultType> loadFromDb();

    /**
     * Returns the payload of the server result; a subclass can override it to pick a different
     * part of the result to save.
     */
    protected RequestType getResponseBody(BaseResult<RequestType> result){
        return result.payload;
    }

    protected abstract boolean shouldFetch(ResultType data);

    protected abstract LiveData<BaseResult<RequestType>> createNetworkCall();

    protected abstract void saveCallResult(RequestType item);

    protected void onFetchFailed(){
        // Called when the fetch fails. The child class may want to reset components
        // like rate limiter.
    }

    private final MediatorLiveData<com.welnelin.mishifeng.common.network.Resource<ResultType>> result = new MediatorLiveData<>();
    private final TaskExecutors executor;

    /**
     * Calls setValue and the abstract loadFromDb directly, so it must run on the main thread, and
     * a subclass's loadFromDb runs before that subclass's own constructor body.
     */
    public NetworkBoundResource(TaskExecutors executors) {
        this.executor = executors;
        result.setValue(com.welnelin.mishifeng.common.network.Resource.createLoading(null));
        final LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, data -> {
            // Detached after its first value so the shouldFetch decision is made only once.
            result.removeSource(dbSource);
            if (shouldFetch(data)) {
                observeNetwork(dbSource);
            } else {
                result.addSource(dbSource,
                        newData -> setResult(com.welnelin.mishifeng.common.network.Resource.wrapSuccess(newData)));
            }
        });
    }

    private void setResult(com.welnelin.mishifeng.common.network.Resource<ResultType> newResult) {
        result.setValue(newResult);
    }

    private void observeNetwork(final LiveData<ResultType> dbSource) {
        final LiveData<BaseResult<RequestType>> apiResponse = createNetworkCall();
        // we re-attach dbSource as a new source, it will dispatch its latest value quickly
        result.addSource(dbSource,
                newData -> setResult(com.welnelin.mishifeng.common.network.Resource.createLoading(newData)));
        result.addSource(apiResponse, response -> {
            // Both sources are dropped before handling the response, so later database changes
            // stop producing LOADING values.
            result.removeSource(apiResponse);
            result.removeSource(dbSource);
            if (response.isSuccess()) {
                executor.getDiskExecutor().execute(() -> {
                    saveCallResult(getResponseBody(response));
                    executor.getMainThreadExecutor().execute(() ->
                            // we specially request a new live data,
                            // otherwise we will get immediately last cached value,
                            // which may not be updated with latest results received from network.
                            result.addSource(loadFromDb(),
                                    newData -> setResult(com.welnelin.mishifeng.common.network.Resource.createSuccessCoded(response.statusCode,response.message,newData))));
                });
            } else {
                onFetchFailed();
                result.addSource(dbSource,
                        newData -> setResult(com.welnelin.mishifeng.common.network.Resource.createErrorSimple(response.statusCode,response.message,newData)));
            }
        });
    }

    public LiveData<com.welnelin.mishifeng.common.network.Resource<ResultType>> getAsLiveData() {
        return result;
    }
}
