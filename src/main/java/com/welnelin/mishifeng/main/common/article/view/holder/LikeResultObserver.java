/*
 * Watches one like request's LiveData for an ArticleListHolder. While the request is loading it
 * disables the favor area. On the first final status it removes itself and re-enables the area,
 * then either writes the server's favor state and count into the card or shows the error message
 * as a toast.
 */
package com.welnelin.mishifeng.main.common.article.view.holder;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.LikeBean;

class LikeResultObserver implements Observer<Resource<LikeBean>> {
    final ArticleListHolder holder;
    final LiveData liveData;

    LikeResultObserver(ArticleListHolder holder, LiveData liveData) {
        this.holder = holder;
        this.liveData = liveData;
    }

    @Override
    public void onChanged(Resource<LikeBean> resource) {
        // A null resource, or a holder without a favor area, is ignored and the observer stays
        // attached.
        if (resource == null || holder.favorLayout == null) {
            return;
        }
        // Removing itself on any final status ends the observeForever registration made in
        // observeLikeResult.
        if (resource.status != Resource.Status.LOADING) {
            liveData.removeObserver(this);
            holder.favorLayout.setEnabled(true);
        }
        switch (resource.status) {
            case LOADING:
                holder.favorLayout.setEnabled(false);
                break;
            case SUCCESS:
                LikeBean likeBean = resource.data;
                if (likeBean != null) {
                    holder.data.setFavorStatus(likeBean.isFavor());
                    holder.favorIconView.setImageResource(holder.data.isFavorStatus() ? R.drawable.ic_main_favor : R.drawable.ic_main_unfavor_gray);
                    // The server's count is shown as is, without the clamp used in the local
                    // update.
                    holder.favorCountView.setText(String.valueOf(likeBean.getFavor()));
                }
                break;
            case ERROR:
                ToastUtils.showToast(resource.getMessage());
                break;
        }
    }
}
