/*
 * Observes the LiveData returned by an article delete request and reacts once the request
 * finishes: a success shows a toast and closes the article screen, and an error shows the server
 * message as a toast.
 */
package com.welnelin.mishifeng.main.web;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.main.common.article.model.ArticleDelete;

import timber.log.Timber;

class ArticleDeleteObserver implements Observer<Resource<ArticleDelete>> {

    final  ArticleToolbarHelper helper;
    final LiveData liveData;

    ArticleDeleteObserver(ArticleToolbarHelper helper, LiveData liveData) {
        this.helper = helper;
        this.liveData = liveData;
    }

    @Override
    public void onChanged(Resource<ArticleDelete> articleDeleteResource) {
        if (articleDeleteResource == null) {
            return;
        }
        // It was attached with observeForever, so it detaches itself after the first non-loading
        // status. Loading updates keep it attached so that the final result is still seen, and a
        // null value is ignored without detaching.
        if (articleDeleteResource.status != Resource.Status.LOADING) {
            liveData.removeObserver(this);
        }
        switch (articleDeleteResource.status) {
            case SUCCESS:
                Timber.d("deleteArticle resource : %s", articleDeleteResource);
                ToastUtils.showToast("删除成功");
                if (helper.fragment == null || helper.fragment.getActivity() == null) {
                    return;
                }
                helper.fragment.getActivity().finish();
                break;
            case ERROR:
                ToastUtils.showToast(articleDeleteResource.getMessage());
                break;

        }
    }
}
