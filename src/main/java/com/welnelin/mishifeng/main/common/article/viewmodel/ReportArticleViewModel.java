/*
 * Submits a report about a piece of content. submitReport packs the related id and type, the link,
 * the reason id, the remark and the picture list into one map and posts it to submitTrigger. The
 * switchMap sends that map through repository.getShareUrl and exposes the String result as
 * reportResultLiveData.
 */
package com.welnelin.mishifeng.main.common.article.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;

import java.util.HashMap;

import timber.log.Timber;

public class ReportArticleViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, Object>> submitTrigger = new MutableLiveData<>();

    private ArticleRepository repository;
    private LiveData<Resource<String>> reportResultLiveData;

    public ReportArticleViewModel(Application application) {
        super(application);
        repository = new ArticleRepository();
        reportResultLiveData = Transformations.switchMap(submitTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            // Logs the outgoing parameter map at error level every time the switchMap runs.
            Timber.e("请求参数是->%s", params);
            return repository.getShareUrl(params);
        });
    }

    public LiveData<Resource<String>> getReportResultLiveData() {
        return reportResultLiveData;
    }

    /**
     * imagePaths is sent as a single string under pic_list; setValue requires the main thread.
     */
    public void submitReport(String relatedId, String relatedType, String url, String reason, String extra, String imagePaths) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("related_id", relatedId);
        params.put("related_type", relatedType);
        params.put("original_link", url);
        params.put("report_rule_id", reason);
        params.put("report_remark", extra);
        params.put("pic_list", imagePaths);

        submitTrigger.setValue(params);
    }

}
