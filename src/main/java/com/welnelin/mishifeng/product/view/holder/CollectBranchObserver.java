/*
 * A one-shot observer of a collect or uncollect request for the branch shown in an
 * ArticleProductHolder. While the request loads it disables the holder's goView. On the first
 * final status it detaches from the LiveData it was given and re-enables the button. On success it
 * also shows a toast, flips the branch's collected flag on holder.data and calls
 * updateCollectState to redraw.
 */
package com.welnelin.mishifeng.product.view.holder;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;

class CollectBranchObserver implements Observer<Resource<String>>
{
    /**
     * This must be the LiveData the observer is registered on; otherwise removeObserver leaves the
     * observer attached after the request ends.
     */
    final LiveData liveData;
    final ArticleProductHolder holder;
    
    /**
     * Holds the holder whose collect button it updates and the LiveData it detaches from.
     */
    CollectBranchObserver(final ArticleProductHolder holder, final LiveData liveData) {
        this.holder = holder;
        this.liveData = liveData;
    }
    
    @Override
    public void onChanged(final Resource<String> resource) {
        // A null resource or a null itemView is ignored, and the button keeps whatever state it
        // had.
        if (resource != null && this.holder.itemView != null) {
            // Results arriving after the Activity is destroyed are dropped.
            if (this.holder.itemView.getContext() instanceof Activity && ((Activity)this.holder.itemView.getContext()).isDestroyed()) {
                return;
            }
            // Any final status stops observing and re-enables the button; an error leaves the
            // collected flag unchanged.
            if (resource.status != Resource.Status.LOADING) {
                this.liveData.removeObserver(this);
                this.holder.goView.setEnabled(true);
            }
            // Statuses other than LOADING and SUCCESS have no case here, so they get only the
            // re-enable above and no toast.
            switch (resource.status) {
                case LOADING: {
                    // Blocks repeat taps while the request is in flight.
                    this.holder.goView.setEnabled(false);
                    break;
                }
                case SUCCESS: {
                    // The message is chosen from the state before the flip below.
                    ToastUtils.showToast(this.holder.data.getBranch().isCollected() ? "\u53d6\u6d88\u6210\u529f" : "\u6536\u85cf\u6210\u529f");
                    this.holder.data.getBranch().setCollected(!this.holder.data.getBranch().isCollected());
                    this.holder.updateCollectState();
                    break;
                }
            }
        }
    }
}
