/*
 * Fetches the list of report reasons. requestReasons posts a map holding only the reason type to
 * reasonTrigger, and the switchMap turns it into a repository.getReportReasons call whose paged
 * result is read from reasonsLiveData.
 */
package com.welnelin.mishifeng.main.common.article.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.main.common.article.model.ReportReasonEntity;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;

import java.util.HashMap;

public class ReportReasonsViewModel extends AndroidViewModel {
    private MutableLiveData<HashMap<String, Object>> reasonTrigger = new MutableLiveData<>();

    private ArticleRepository repository;
    private final LiveData<Resource<Page<ReportReasonEntity>>> reasonsLiveData;

    public ReportReasonsViewModel(Application application) {
        super(application);
        repository = new ArticleRepository();
        // The repository is called only while reasonsLiveData is observed, and each new type
        // replaces the previous request source.
        reasonsLiveData = Transformations.switchMap(reasonTrigger, params -> {
            if (params == null) {
                params = new HashMap<>();
            }
            return repository.getReportReasons(params);
        });
    }

    public LiveData<Resource<Page<ReportReasonEntity>>> getReasonsLiveData() {
        return reasonsLiveData;
    }

    /**
     * Asking for the same type again still starts a new request, since setValue notifies on every
     * call.
     */
    public void requestReasons(int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        reasonTrigger.setValue(params);
    }
}
