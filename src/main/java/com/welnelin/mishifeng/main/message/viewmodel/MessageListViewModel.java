/*
 * Pages through the message list: refresh and loadNextPage each build a request map and set it on
 * params, and switchMap turns every new map into a fresh repository fetch that getResult exposes.
 * pageNum holds the last page requested. totalPage has to be set through setTotalPage before
 * loadNextPage can go past page 1, because while both are zero loadNextPage returns at once.
 */
package com.welnelin.mishifeng.main.message.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.main.message.model.MessageItemModel;
import com.welnelin.mishifeng.main.message.repository.MessageRepository;

import java.util.HashMap;

public class MessageListViewModel extends AndroidViewModel {

    private MutableLiveData<HashMap<String, Object>> params = new MutableLiveData<>();

    private MessageRepository repository = new MessageRepository();

    private int pageNum;

    private int totalPage;

    /**
     * switchMap drops the previous fetch when params changes, so only the latest request feeds
     * result; a null map is replaced by an empty one.
     */
    private final LiveData<Resource<Page<MessageItemModel>>> result = Transformations.switchMap(params, input -> {
        if (input == null) {
            input = new HashMap<>();
        }
        return repository.fetchMessageList(input);
    });

    public MessageListViewModel(@NonNull Application application) {
        super(application);
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * The number of pages the server has, from the last page that came; loadNextPage stops there.
     */
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public LiveData<Resource<Page<MessageItemModel>>> getResult() {
        return result;
    }

    public void loadNextPage() {
        // Example: pageNum 3 and totalPage 3 returns without a request, so the page count is never
        // pushed past the known total.
        if (pageNum >= totalPage) {
            return;
        }
        pageNum++;
        HashMap<String, Object> param = new HashMap<>();
        param.put("page_num", String.valueOf(pageNum));
        param.put("page_limit", 10);
        param.put("need_pagination", 1);
        param.put("front_type", 6);
        // setValue must run on the main thread, so both loaders have to be called from it.
        params.setValue(param);
    }

    public void refresh() {
        // Resets to page 1 whatever totalPage holds, so a refresh always issues a request.
        pageNum = 1;
        HashMap<String, Object> param = new HashMap<>();
        param.put("page_num", String.valueOf(pageNum));
        param.put("page_limit", 10);
        param.put("need_pagination", 1);
        param.put("front_type", 6);
        params.setValue(param);
    }
}
