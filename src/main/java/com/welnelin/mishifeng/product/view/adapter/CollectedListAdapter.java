/*
 * Feeds a RecyclerView of favorited branches, with an optional header view at position 0 and a
 * footer row after the data whenever loadState is nonzero. Every data row is bound by
 * CollectedBranchHolder at toDataPosition. getItemType reports 5 for a branch with activities and
 * 6 otherwise, and onCreateViewHolder builds the same holder for both. Queued exposure events are
 * sent to Tracker each time scrolling comes to rest.
 */
package com.welnelin.mishifeng.product.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.monitor.ExposureEvent;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.Favoritebranch;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.view.holder.ArticleProductHeaderHolder;
import com.welnelin.mishifeng.product.view.holder.CollectedBranchHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import timber.log.Timber;

public class CollectedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private View headerView;
    private int loadState = 0;
    private ArrayList<Favoritebranch> dataList = new ArrayList<>();
    /**
     * Holds at most five events; checkTrackState empties it in one pass.
     */
    private Queue<ExposureEvent> exposureQueue = new ArrayBlockingQueue<>(5);

    public CollectedListAdapter(Context context, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkTrackState();
                }
            }
        });
    }

    /**
     * Leaves queued events in place while there is no data. Otherwise it copies and clears the
     * queue before tracking each copy, swallowing any Throwable.
     */
    private void checkTrackState() {
        try {
            if (dataList.isEmpty()) {
                return;
            }
            // report the queued exposure events
            ExposureEvent[] exposureItems = exposureQueue.toArray(new ExposureEvent[0]);
            exposureQueue.clear();
            if (exposureItems.length > 0) {
                for (ExposureEvent exposureEvent : exposureItems) {
                    Tracker.trackEventMap(exposureEvent.eventId, exposureEvent.params);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Notifying is posted during a layout pass, because RecyclerView throws if
        // notified while computing a layout.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
        } else {
            notifyDataSetChanged();
        }
    }

    public ArrayList<Favoritebranch> getDataList() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        if (dataList != null) {
            // For example, 4 branches with a header and loadState 1 give 6 rows.
            return dataList.size() + (headerView == null ? 0 : 1) + (loadState == 0 ? 0 : 1);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, a footer and 4 branches, position 0 is type 0, position 5 is type 1, and
        // positions 1 to 4 go to getItemType.
        if (headerView != null || loadState != 0) {
            // 是头部
            if (position == 0 && headerView != null) {
                return 0;
            }
            // 是底部
            if (position == (getItemCount() - 1) && loadState != 0) {
                return 1;
            }
            return getItemType(position);
        }
        return getItemType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows match neither check, so nothing is bound into them.
        if (holder instanceof CollectedBranchHolder) {
            ((CollectedBranchHolder) holder).setData(dataList.get(toDataPosition(position)));
        } else if (holder instanceof FooterMessageHolder) {
            FooterMessage message = FooterMessage.create(loadState, "暂无更多数据");
            FooterMessageHolder footerMessageHolder = (FooterMessageHolder) holder;
            footerMessageHolder.setData(message);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 5 and 6 and any unmatched kind all give a CollectedBranchHolder on the same
        // layout, so the 5 or 6 split only keeps the two kinds in separate recycling pools.
        switch (viewType) {
            case 0:
                return new ArticleProductHeaderHolder(headerView);
            case 1:
                return new FooterMessageHolder(inflater.inflate(R.layout.main_layout_article_list_footer_message, parent, false));
            case 5:
                return new CollectedBranchHolder(inflater.inflate(R.layout.product_collected_product_type_item_list, parent, false), this);
            default:
                return new CollectedBranchHolder(inflater.inflate(R.layout.product_collected_product_type_item_list, parent, false), this);
        }
    }

    /**
     * A refresh clears and notifies at once. A null or empty list appends nothing. The final
     * notify is posted when a layout is being computed.
     */
    public void updateDataList(ArrayList<Favoritebranch> dataList, boolean refresh) {
        if (refresh) {
            this.dataList.clear();
            notifyDataSetChanged();
        }
        if (dataList != null && !dataList.isEmpty()) {
            this.dataList.addAll(dataList);
        }
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
            return;
        }
        Timber.d("setDataList refresh true");
        notifyDataSetChanged();
    }

    public int toDataPosition(int position) {
        // With a header, adapter position 3 maps to data index 2; without one the positions match.
        return headerView != null ? position - 1 : position;
    }

    public boolean isDataEmpty() {
        return dataList == null || dataList.isEmpty();
    }

    /**
     * A branch with a non-null, non-empty activity list is 5; a null or empty list gives 6.
     */
    public int getItemType(int position) {
        Favoritebranch packstore = dataList.get(position);
        List<Product> activities = packstore.getActivity();
        if (activities != null && !activities.isEmpty()) {
            return 5;
        }
        return 6;
    }

}
