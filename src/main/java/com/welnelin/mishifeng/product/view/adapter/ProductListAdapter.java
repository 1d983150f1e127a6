/*
 * Feeds a RecyclerView with product rows, plus an optional header view, an optional footer view
 * and a footer message row that appears whenever footerState is non-zero. Data arrives through
 * setDataList. In listStyle 2 the list collapses to its first two products, and the rest become
 * empty placeholder rows. Alongside this runs exposure tracking: attaching a product row queues an
 * event, and each time scrolling goes idle the queue is flushed to Tracker. Detaching a row
 * reports its on-screen time through TrackManager, and both attach and detach do nothing unless
 * AppConfig reports display tracking on.
 */
package com.welnelin.mishifeng.product.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.monitor.ExposureEvent;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.view.ArticleProductListWrapperFragment;
import com.welnelin.mishifeng.product.view.holder.ProductItemHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import timber.log.Timber;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the view type codes; the values 0 and 1 are used literally below for the header
     * and footer view rows.
     */
    private static final int TYPE_EMPTY = -99;
    private static final int TYPE_FOOTER_MESSAGE = -1;
    private static final int TYPE_ITEM = 2;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private View headerView;
    private View footerView;
    private int footerState = 0;
    // 0: default item layout, 1: small item layout, 2: small product layout whose items can be collapsed
    private int listStyle;
    private String sourcePage = "";
    private String sourceModule = "";
    private String sourceTag;
    private String searchKeyword;

    private ArrayList<Product> products = new ArrayList<>();
    private long exposureStartTime;
    private long exposureEndTime;
    /**
     * Holds at most five pending exposure events, and onViewAttachedToWindow trims it before each
     * add so the bounded queue always has room for the insert.
     */
    private Queue<ExposureEvent> exposureEvents;
    private String sourceChannel;
    /**
     * Records the last value passed to setExpanded, even when listStyle is not 2.
     */
    private boolean expanded;

    /**
     * Delegates first so the queue and scroll listener exist, then overrides the style 0 that the
     * other constructor sets.
     */
    public ProductListAdapter(Context context, RecyclerView recyclerView, int listStyle) {
        this(context, recyclerView);
        this.listStyle = listStyle;
    }

    public ProductListAdapter(Context context, RecyclerView recyclerView) {
        this.exposureEvents = new ArrayBlockingQueue<>(5);
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.listStyle = 0;
        // Flushing only when scrolling stops batches the exposure events gathered while the list
        // was moving into one send.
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
     * Sends every queued exposure event and empties the queue. With no products loaded it returns
     * early and leaves queued events in place, and any error while sending is caught and only
     * printed.
     */
    private void checkTrackState() {
        try {
            if (products.isEmpty()) {
                return;
            }
            // Copying to an array first lets the queue be cleared before the events are sent.
            Object[] array = exposureEvents.toArray(new ExposureEvent[0]);
            exposureEvents.clear();
            if (array.length > 0) {
                for (Object o : array) {
                    ExposureEvent event = (ExposureEvent) o;
                    Tracker.trackEventMap(event.eventId, event.params);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void setFooterState(int state) {
        footerState = state;
        // RecyclerView rejects changes while computing layout, so the notify is posted to run
        // after the layout pass in that case.
        if (!recyclerView.isComputingLayout()) {
            notifyDataSetChanged();
        } else {
            recyclerView.post(() -> notifyDataSetChanged());
        }
    }

    /**
     * Maps listStyle to the row layout: 2 gives the collapsible small product layout, 1 the small
     * item layout, and anything else the default layout.
     */
    public int getItemLayoutId() {
        if (listStyle == 2) {
            return R.layout.product_smaill_product_item_list;
        }
        if (listStyle == 1) {
            return R.layout.product_smaill_item_list;
        }
        return R.layout.product_item_list;
    }


    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }


    public boolean isExpanded() {
        return expanded;
    }


    /**
     * Lets callers send queued exposure events at times other than when scrolling goes idle.
     */
    public void flushTrackEvents() {
        checkTrackState();
    }

    @Override
    public int getItemCount() {
        if (products != null) {
            // Example: 10 products with a footer view and footerState 1 give 12 positions, with
            // the footer view at 10 and the footer message at 11.
            return products.size() + (headerView == null ? 0 : 1) + (footerView == null ? 0 : 1) + (footerState != 0 ? 1 : 0);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer message always takes the last position, so it is tested before any other row.
        if (footerState != 0 && position == getItemCount() - 1) {
            return TYPE_FOOTER_MESSAGE;
        }
        // With no header or footer view, styles other than 2 return before the listStyle 2 check below.
        if (headerView == null && footerView == null && listStyle != 2) {
            return TYPE_ITEM;
        }
        if (position == 0 && headerView != null) {
            return 0;
        }
        // The footer view sits just before the footer message when that row is present.
        if (position == getItemCount() - 1 - (footerState != 0 ? 1 : 0) && footerView != null) {
            return 1;
        }
        // In the collapsible style, a product whose show flag is false gets a placeholder row
        // instead of a full product row.
        if (listStyle == 2) {
            Product product = this.products.get(toDataPosition(position));
            if (!product.isShow()) {
                return TYPE_EMPTY;
            }
        }
        return TYPE_ITEM;
    }

    /**
     * Shifts an adapter position past the header row; without a header, positions match list
     * indexes.
     */
    public int toDataPosition(int position) {
        if (headerView != null) {
            position--;
        }
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Product rows receive the page and module labels, plus the tag and channel when those are
        // set, before bind is called with the product at this position.
        if (holder instanceof ProductItemHolder) {
            ((ProductItemHolder) holder).setPageName(sourcePage);
            ((ProductItemHolder) holder).setModuleName(sourceModule);
            if (sourceTag != null) {
                ((ProductItemHolder) holder).setModuleNameClass(sourceTag);
            }
            if (sourceChannel != null) {
                ((ProductItemHolder) holder).onExtra(sourceChannel);
            }
            ((ProductItemHolder) holder).bind(position, products.get(position));
        } else if (holder instanceof FooterMessageHolder) {
            ((FooterMessageHolder) holder).setData(FooterMessage.create(footerState, "好厉害！看完了......"));
        } else if (holder instanceof FooterViewHolder) {

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type without its own case, including TYPE_ITEM, gets a product row inflated from
        // getItemLayoutId().
        switch (viewType) {
            case TYPE_FOOTER_MESSAGE:
                return new FooterMessageHolder(inflater.inflate(R.layout.main_layout_article_list_footer_message, parent, false));
            case TYPE_EMPTY:
                return new EmptyHolder(inflater.inflate(R.layout.product_article_product_empty_item_list, parent, false));
            case 1:
                // The footer holder wraps the caller's footerView itself instead of inflating a
                // layout.
                return new FooterViewHolder(footerView);
            default:
                return new ProductItemHolder(inflater.inflate(getItemLayoutId(), parent, false));

        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (AppConfig.getInstance() == null || !AppConfig.getInstance().isTrackDisplay()) {
            return;
        }
        // Removes the oldest events until there is room for one more within min(5, product count).
        // Example: with 3 products and 3 events queued, one is polled and the new add brings the
        // queue back to 3. With no products the queue is drained entirely.
        while (exposureEvents.size() >= Math.min(5, products.size()) && exposureEvents.size() != 0) {
            exposureEvents.poll();
        }
        if (holder instanceof ProductItemHolder) {
            ProductItemHolder itemHolder = (ProductItemHolder) holder;
            Product product = itemHolder.product;
            if (product == null) {
                return;
            }
            // Only non-search lists record a start time, because the detach report below is
            // skipped when a search keyword is set.
            if (TextUtils.isEmpty(searchKeyword)) {
                exposureStartTime = System.currentTimeMillis();
                // selectedTabId is read from the wrapper fragment's static field, so the event
                // carries whichever tab is selected at attach time.
                exposureEvents.add(ExposureEvent.newProductListEvent("ex_good", String.valueOf(ArticleProductListWrapperFragment.selectedTabId), itemHolder.position, product.getActivityId()));
            } else {
                exposureEvents.add(ExposureEvent.newSearchArticleListEvent("ex_good", String.valueOf(ArticleProductListWrapperFragment.selectedTabId), itemHolder.position, product.getActivityId(), searchKeyword));
            }

        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (AppConfig.getInstance() == null || !AppConfig.getInstance().isTrackDisplay()) {
            return;
        }
        if (holder instanceof ProductItemHolder) {
            // The layout position is read at detach, so the report uses where the row sits as it
            // leaves the screen.
            int position = holder.getLayoutPosition();
            Product product = ((ProductItemHolder) holder).product;
            if (product == null || !TextUtils.isEmpty(searchKeyword)) {
                return;
            }
            exposureEndTime = System.currentTimeMillis();
            // exposureStartTime holds the most recent attach of any row, so the elapsed time is
            // measured from that attach. A row shown for 300 ms or less is not reported.
            if (exposureEndTime - exposureStartTime > 300) {
                TrackManager.trackActivityExposure("探店页", position, exposureStartTime, exposureEndTime, "", "", product.getActivityId(), product.getName(), product.getBranchName(), product.getBranchId(), product.getDistance(), product.getCurrentPrice(), product.getMarketPrice());
            }
        }
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Only changes the show flags and does not notify the adapter, so the rows change on the next
     * notify. Example: with 5 products, collapsing keeps 0 and 1 visible and hides 2 to 4.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        int expandSize = products.size();
        if (listStyle != 2) {
            return;
        }
        if (!expanded) {
            expandSize = Math.min(2, expandSize);
        }
        for (int i = 0; i < products.size(); i++) {
            if (i < expandSize) {
                products.get(i).setShow(true);
            } else {
                products.get(i).setShow(false);
            }
        }

    }

    public boolean isListEmpty() {
        return products == null || products.isEmpty();
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public int getFooterState() {
        return footerState;
    }

    public void setSourceChannel(String sourceChannel) {
        this.sourceChannel = sourceChannel;
    }

    public void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }


    /**
     * Appends the list, or replaces the data when reload is true; a null or empty list adds
     * nothing. In listStyle 2 every call collapses the list back to two visible products and
     * resets expanded to false.
     */
    public void setDataList(List<Product> list, boolean reload) {
        if (reload) {
            products.clear();
            notifyDataSetChanged();
        }
        if (list != null && !list.isEmpty()) {
            products.addAll(list);
        }
        if (listStyle == 2) {
            setExpanded(false);
        }
        // Same guard as setFooterState: the notify is posted while computing layout.
        if (!recyclerView.isComputingLayout()) {
            Timber.d("setDataList refresh true", new Object[0]);
            notifyDataSetChanged();
        } else {
            recyclerView.post(() -> notifyDataSetChanged());
        }
    }

    public void release() {

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Backs the placeholder rows used for hidden products in listStyle 2, and binds nothing.
     */
    private class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }
}
