/*
 * Holds home screen data as LiveData driven by request parameters. Setting homeParams or
 * noticeParams makes switchMap call MainRepository and expose the result as homeData or
 * noticeData. refresh and loadNotices are the triggers, and results flow only while the returned
 * LiveData is observed. The tab list is a plain field that callers set and read.
 */
package com.welnelin.mishifeng.main.home.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.main.common.article.model.NoticeBean;
import com.welnelin.mishifeng.main.home.model.HomeData;
import com.welnelin.mishifeng.main.home.model.TabItem;
import com.welnelin.mishifeng.main.home.repository.MainRepository;

import java.util.ArrayList;
import java.util.HashMap;

public class MainViewModel extends AndroidViewModel {
    private MainRepository repository;
    private MutableLiveData<HashMap<String, String>> homeParams;
    private MutableLiveData<HashMap<String, Object>> noticeParams;

    private final LiveData<Resource<HomeData>> homeData;
    private final LiveData<Resource<Page<NoticeBean>>> noticeData;

    private ArrayList<TabItem> tabs;

    public MainViewModel(Application application) {
        super(application);
        this.homeParams = new MutableLiveData<>();
        this.noticeParams = new MutableLiveData<>();
        this.repository = new MainRepository();
        // Each new params value switches to a fresh repository LiveData; a null value becomes an
        // empty map, so the repository always receives a map.
        homeData = Transformations.switchMap(homeParams, input -> {
            if (input == null) {
                input = new HashMap<>();
            }
            return repository.getHomeData(input);
        });
        noticeData = Transformations.switchMap(noticeParams, input -> {
            if (input == null) {
                input = new HashMap<>();
            }
            return repository.getNotices(input);
        });
    }

    public LiveData<Resource<Page<NoticeBean>>> getNoticeData() {
        return noticeData;
    }

    public MainRepository getRepository() {
        return repository;
    }


    /**
     * Null until setTabs is called, and returned as stored, not copied.
     */
    public ArrayList<TabItem> getTabs() {
        return tabs;
    }


    public LiveData<Resource<HomeData>> getHomeData() {
        return homeData;
    }

    /**
     * Setting the current value again re-emits it, which reruns switchMap and fetches again with
     * the same params; the first call starts with an empty map. setValue must run on the main
     * thread.
     */
    public void refresh() {
        if (homeParams.getValue() != null) {
            homeParams.setValue(homeParams.getValue());
        } else {
            homeParams.setValue(new HashMap<>(1));
        }
    }

    public void loadNotices() {
        // postValue lets this be called off the main thread; each call sends a new empty map and
        // so starts a new fetch.
        noticeParams.postValue(new HashMap<>(1));
    }

    public void setTabs(ArrayList<TabItem> tabs) {
        this.tabs = tabs;
    }

}
