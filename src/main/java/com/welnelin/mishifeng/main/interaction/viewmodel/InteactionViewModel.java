/*
 * Drives two paged lists, topics and discussions, by putting a query map into one of two
 * MutableLiveData inputs. Transformations.switchMap maps each input to a repository call, and the
 * UI observes the result through getTopicPage or getDiscussPage. Each load method first resets or
 * advances paging through the inherited resetPaging or nextPage, and only then builds the query,
 * so the map carries the new page. Both load methods call those same inherited paging methods on
 * this one view model. A share mode is stored apart from the lists so it can be read back later.
 */
package com.welnelin.mishifeng.main.interaction.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.InteractionShareMode;
import com.welnelin.mishifeng.common.model.SharePage;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.viewmodel.PageViewModel;
import com.welnelin.mishifeng.main.home.repository.MainRepository;
import com.welnelin.mishifeng.main.interaction.mode.DiscussMode;
import com.welnelin.mishifeng.main.interaction.mode.TopicMode;

import java.util.HashMap;

public class InteactionViewModel extends PageViewModel {
    /**
     * Input for topicPage: each setValue makes switchMap start a new topic request.
     */
    private MutableLiveData<HashMap<String, Object>> topicParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> discussParams = new MutableLiveData<>();

    private MainRepository repository = new MainRepository();
    private InteractionShareMode shareMode;

    public InteactionViewModel(@NonNull Application application) {
            super(application);
    }

    //话题列表数据
    private final LiveData<Resource<SharePage<TopicMode>>> topicPage = Transformations.switchMap(topicParams, map -> {
        // When a new map arrives, switchMap stops forwarding the previous repository LiveData, so
        // observers see only the latest query's result. A null input becomes an empty query map
        // instead of reaching the repository.
        if (map == null){
            map = new HashMap<>();
        }
        return repository.getTopics(map);
    });

    //微讨论列表数据
    private final LiveData<Resource<SharePage<DiscussMode>>> discussPage = Transformations.switchMap(discussParams, map -> {
        if (map == null){
            map = new HashMap<>();
        }
        return repository.getDiscussions(map);
    });

    public void setShareMode(InteractionShareMode shareMode) {
        this.shareMode = shareMode;
    }

    //分享时用的参数
    public InteractionShareMode getShareMode() {
        return shareMode;
    }

    /**
     * true restarts paging and false advances one page, both before the query is built. setValue
     * is LiveData's main-thread setter, so this must run on the main thread.
     */
    public void loadTopic(boolean resetPage) {
        if (resetPage) {
            resetPaging();
        } else {
            nextPage();
        }
        HashMap<String, Object> query = buildQueryParams();
        topicParams.setValue(query);
    }

    public LiveData<Resource<SharePage<TopicMode>>> getTopicPage() {
        return topicPage;
    }

    /**
     * Same sequence as loadTopic, but the query goes to discussParams and so reaches
     * getDiscussions.
     */
    public void loadDiscuss(boolean resetPage) {
        if (resetPage) {
            resetPaging();
        } else {
            nextPage();
        }
        HashMap<String, Object> query = buildQueryParams();
        discussParams.setValue(query);
    }

    public LiveData<Resource<SharePage<DiscussMode>>> getDiscussPage() {
        return discussPage;
    }

}
