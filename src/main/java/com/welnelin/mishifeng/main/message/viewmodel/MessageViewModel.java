/*
 * Holds three request triggers (count, index and messages), and switchMap maps each of them to a
 * repository fetch. The constructor runs autoRefreshRunnable once. When the user is logged in, it
 * triggers the count and index fetches, and it then reposts itself on the handler every five
 * minutes until onCleared removes it. Message loads need a push client id, and loadMessages also
 * needs a login. autoRefresh is only stored and read here.
 */
package com.welnelin.mishifeng.main.message.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.main.home.model.MessageIndex;
import com.welnelin.mishifeng.main.message.model.Count;
import com.welnelin.mishifeng.main.message.model.Result;
import com.welnelin.mishifeng.main.message.repository.MessageRepository;

import java.util.HashMap;

public class MessageViewModel extends AndroidViewModel {

    private boolean autoRefresh = true;

    private MutableLiveData<HashMap<String, String>> countParams = new MutableLiveData<>();

    private MutableLiveData<HashMap<String, String>> indexParams = new MutableLiveData<>();

    /**
     * The no-argument Handler binds to the looper of the thread that creates the ViewModel, so the
     * refresh loop runs there.
     */
    private Handler handler = new Handler();

    private MutableLiveData<HashMap<String, Object>> messageParams = new MutableLiveData<>();

    private MessageRepository repository = new MessageRepository();

    /**
     * The count and index fetches ignore the posted map, so any posted value, null included, only
     * serves to start a new fetch.
     */
    private final LiveData<Resource<Count>> countResult = Transformations.switchMap(countParams, map -> repository.fetchCount());

    private final LiveData<Resource<Result>> messageResult = Transformations.switchMap(messageParams, map -> repository.fetchResult(map));

    private final LiveData<Resource<MessageIndex>> indexResult = Transformations.switchMap(indexParams, map -> repository.fetchIndex());

    private Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (AccountUtils.isLoggedIn()) {
                refreshCount();
                refreshIndex();
            }
            // 1000 * 60 * 5 is 300000 ms, which is five minutes. The runnable reschedules even
            // when the user is logged out, so the login check repeats.
            handler.postDelayed(this, 1000 * 60 * 5);
        }
    };

    public MessageViewModel(@NonNull Application application) {
        super(application);
        // The first check runs straight away in the constructor, which also starts the repeating
        // loop.
        autoRefreshRunnable.run();
    }

    public LiveData<Resource<Result>> getMessageResult() {
        return messageResult;
    }

    public LiveData<Resource<Count>> getCountResult() {
        return countResult;
    }

    public boolean getAutoRefresh() {
        return autoRefresh;
    }

    public void refreshCount() {
        // postValue can be called from any thread; the null value only acts as a trigger.
        countParams.postValue(null);
    }

    public void refreshIndex() {
        indexParams.postValue(null);
    }

    public void loadMessages() {
        if (!AccountUtils.isLoggedIn()) {
            return;
        }
        // Without a push client id no request is made; login is checked before this.
        if (TextUtils.isEmpty(AccountUtils.getPushClientId())) {
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", 1);
        param.put("client_id", AccountUtils.getPushClientId());
        messageParams.postValue(param);
    }

    public LiveData<Resource<MessageIndex>> getIndexResult() {
        return indexResult;
    }

    public void loadUserMessages(String userId) {
        // Unlike loadMessages, this does not check login. It sends type 2 together with user_id,
        // where loadMessages sends type 1.
        if (TextUtils.isEmpty(AccountUtils.getPushClientId()) || TextUtils.isEmpty(userId)) {
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("type", 2);
        param.put("client_id", AccountUtils.getPushClientId());
        messageParams.postValue(param);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    protected void onCleared() {
        // Removes the pending repost so the five-minute loop, and the runnable holding this
        // ViewModel, stop once it is cleared.
        handler.removeCallbacks(autoRefreshRunnable);
        super.onCleared();
    }
}
