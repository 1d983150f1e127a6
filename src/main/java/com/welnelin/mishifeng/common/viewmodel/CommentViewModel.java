/*
 * Loads paged comment lists and submits new comments, each through its own parameter LiveData and
 * switchMap. Paging state comes from the parent PageViewModel: loadComments moves the page
 * counter, builds the shared page query and adds the item id before publishing it. Submitting does
 * not depend on paging and sends whatever map setSubmitParams receives.
 */
package com.welnelin.mishifeng.common.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.Comment;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.SubmitCommentResponse;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.repository.CommentRepository;

import java.util.HashMap;

public class CommentViewModel extends PageViewModel {

    private LiveData<Resource<Page<Comment>>> commentList;
    private LiveData<Resource<SubmitCommentResponse>> submitResult;
    private MutableLiveData<HashMap<String, Object>> listParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> submitParams = new MutableLiveData<>();
    private CommentRepository repository = new CommentRepository();

    public CommentViewModel(Application application) {
        super(application);
        commentList = Transformations.switchMap(listParams, (params) -> {
            if (params == null)
                params = new HashMap<>();
            return repository.getComments(params);
        });

        submitResult = Transformations.switchMap(submitParams, (params) -> {
            if (params == null)
                params = new HashMap<>();
            return repository.submitComment(params);
        });
    }

    public void setSubmitParams(HashMap<String, Object> params) {
        submitParams.setValue(params);
    }

    public LiveData<Resource<Page<Comment>>> getCommentList() {
        return commentList;
    }

    public LiveData<Resource<SubmitCommentResponse>> getSubmitResult() {
        return submitResult;
    }

    /**
     * A refresh restarts at page 1. Otherwise the page advances by one, so a first call without a
     * refresh also requests page 1, because the page starts at 0. For example, after a refresh,
     * two more calls request pages 2 and 3.
     */
    public void loadComments(boolean isRefresh, String keyId) {
        if (isRefresh) {
            resetPaging();
        } else {
            nextPage();
        }
        HashMap<String, Object> params = buildQueryParams();
        if (keyId != null) {
            params.put("id", keyId);
        }
        listParams.setValue(params);
    }
}
