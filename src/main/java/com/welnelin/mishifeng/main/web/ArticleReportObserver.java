/*
 * Observes the LiveData of an article report request; it shows the error message as a toast on
 * failure and only logs on success.
 */
package com.welnelin.mishifeng.main.web;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.main.common.article.model.ArticleReport;

import timber.log.Timber;

class ArticleReportObserver implements Observer<Resource<Page<ArticleReport>>> {

    final LiveData liveData;
    ArticleReportObserver(ArticleToolbarHelper helper, LiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onChanged(Resource<Page<ArticleReport>> pageResource) {
        if (pageResource == null) {
            return;
        }
        // Stays attached through loading updates and removes itself on the first final status,
        // since it was registered with observeForever and nothing else detaches it.
        if (pageResource.status != Resource.Status.LOADING) {
            liveData.removeObserver(this);
        }
        switch (pageResource.status) {
            case SUCCESS:
                Timber.d("reportArticle resource : %s", pageResource);
                break;
            case ERROR:
                ToastUtils.showToast(pageResource.getMessage());
                break;

        }
    }
}
