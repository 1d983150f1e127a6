/*
 * Feeds a RecyclerView of article and product rows, with an optional header view at position 0 and
 * a footer row after the data whenever loadState is nonzero. getItemType picks each data row's
 * kind from its ArticleProductItem, onCreateViewHolder maps that kind to a holder, and
 * onBindViewHolder maps the adapter position back to the data list through toDataPosition. Queued
 * exposure events go to Tracker when scrolling comes to rest and on resumeBanner. The banner
 * holder writes its BannerView back into the adapter, which is how pauseBanner and resumeBanner
 * reach the auto-scroll of the banner bound last.
 */
package com.welnelin.mishifeng.product.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.android.common.utils.Screen;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.Banner;
import com.welnelin.mishifeng.common.model.ImageInfo;
import com.welnelin.mishifeng.common.model.ImageLink;
import com.welnelin.mishifeng.common.monitor.ExposureEvent;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.common.widget.BannerView;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.ArticleProductItem;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.model.ProductBannerWarp;
import com.welnelin.mishifeng.product.view.holder.ArticleProductHeaderHolder;
import com.welnelin.mishifeng.product.view.holder.ArticleProductHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import timber.log.Timber;

public class ArticleProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so a value set through setModuleName on any instance is what every type holder's
     * footer click and every banner click reads.
     */
    private static String moduleName;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private View headerView;
    /**
     * Zero means no footer row; any other value adds one row after the data and is handed to
     * FooterMessage.create.
     */
    private int loadState = 0;
    private boolean compactMode;
    private ArrayList<ArticleProductItem> dataList = new ArrayList<>();
    /**
     * Holds at most five events; checkTrackState empties it in one pass.
     */
    private Queue<ExposureEvent> exposureQueue = new ArrayBlockingQueue<>(5);
    /**
     * Set by BannerViewHolder.bindBanner to the banner bound last; null until a banner row is
     * bound.
     */
    private BannerView bannerView;

    public ArticleProductListAdapter(Context context, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        // Each scroll that comes to rest flushes the queued exposure events.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkTrackState();
                }
            }
        });
    }

    /**
     * Does nothing while the list has no data, leaving queued events for a later call. Otherwise
     * it copies the queue, clears it and only then tracks each copy, so events queued meanwhile
     * wait for the next flush. Any Throwable is printed and swallowed.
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
        // RecyclerView throws if it is notified while computing a layout, so there the notify is
        // posted to run afterwards.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Stops the last bound banner's auto-scroll, if there is one.
     */
    public void pauseBanner() {
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
    }

    public void resumeBanner() {
        // Flushes queued exposure events before restarting the banner.
        checkTrackState();

        if (bannerView != null) {
            bannerView.startAutoScroll();
        }
    }

    public ArrayList<ArticleProductItem> getDataList() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        if (dataList != null) {
            // Data rows plus one for a header and one for a footer; for example, 10 items with a
            // header and loadState 2 give 12 rows.
            return dataList.size() + (headerView == null ? 0 : 1) + (loadState == 0 ? 0 : 1);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With neither header nor footer, every position goes straight to getItemType. With a
        // header, a footer and 10 items, position 0 is type 0, position 11 is type 1, and
        // positions 1 to 10 go to getItemType.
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

    /**
     * Holder for the fallback row kind 7; onBindViewHolder binds nothing into it.
     */
    private class ArticleProductEmptyHolder extends RecyclerView.ViewHolder {

        public ArticleProductEmptyHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header already carries its content in headerView, so there is nothing to bind.
        if (holder instanceof ArticleProductHeaderHolder) {
            return;
        }
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bindBanner(dataList.get(toDataPosition(position)));
        } else if (holder instanceof ArticleProductHolder) {
            ArticleProductHolder productHolder = ((ArticleProductHolder) holder);
            productHolder.setData(dataList.get(toDataPosition(position)));
        } else if (holder instanceof ArticleProductTypeHolder) {
            ArticleProductTypeHolder typeHolder = ((ArticleProductTypeHolder) holder);
            typeHolder.setData(dataList.get(toDataPosition(position)));
        } else if (holder instanceof FooterMessageHolder) {
            // loadState and this message are handed to FooterMessage.create, which builds what the
            // footer row shows.
            FooterMessage message = FooterMessage.create(loadState, "好厉害！看完了......");
            FooterMessageHolder footerMessageHolder = (FooterMessageHolder) holder;
            footerMessageHolder.setData(message);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kinds 3 and 4 both build an ArticleProductHolder on the same layout with compactMode as
        // it is at creation, so a later setCompactMode affects only holders created afterwards.
        // Any unmatched kind, such as 7, gets the empty holder.
        switch (viewType) {
            case 0:
                return new ArticleProductHeaderHolder(headerView);
            case 1:
                return new FooterMessageHolder(inflater.inflate(R.layout.product_article_product_item_footer_message, parent, false));
            case 3:
                return new ArticleProductHolder(this, inflater.inflate(R.layout.product_article_product_item_list, parent, false), compactMode);
            case 4:
                return new ArticleProductHolder(this, inflater.inflate(R.layout.product_article_product_item_list, parent, false), compactMode);
            case ArticleProductTypeHolder.VIEW_TYPE:
                return new ArticleProductTypeHolder(inflater.inflate(R.layout.product_article_product_type_item_list, parent, false));
            case BannerViewHolder.VIEW_TYPE:
                return new BannerViewHolder(inflater.inflate(R.layout.product_article_product_item_banner_list, parent, false), this);
            default:
                return new ArticleProductEmptyHolder(inflater.inflate(R.layout.product_article_product_empty_item_list, parent, false));
        }
    }

    public int toDataPosition(int position) {
        // Shifts past the header row: with a header, adapter position 3 is data index 2; without
        // one the positions match.
        return headerView != null ? position - 1 : position;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    /**
     * A refresh clears the rows and notifies at once, and a null or empty list then appends
     * nothing, so refreshing with one empties the list. The final notify is posted while
     * RecyclerView is computing a layout.
     */
    public void updateDataList(ArrayList<ArticleProductItem> dataList, boolean refresh) {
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

    public boolean isDataEmpty() {
        return dataList == null || dataList.isEmpty();
    }

    /**
     * Checks run in order, so an article with a video id is kind 4 even though its id would also
     * make it 3. An article with id 12 and no video id is 3, while one with a negative id falls
     * through. With no such article, a non-empty activity list gives 5, then a present banner
     * wrapper gives 6, and anything else is 7.
     */
    public int getItemType(int position) {
        Article article = dataList.get(position).getArticle();
        List<Product> activities = dataList.get(position).getActivity();
        ProductBannerWarp bannerWarp = dataList.get(position).getBannerWarp();

        if (null != article && !TextUtils.isEmpty(article.getVideoId())) {
            return 4;
        }

        if (null != article && article.getId() >= 0) {
            return 3;
        }

        if (activities != null && !activities.isEmpty()) {
            return ArticleProductTypeHolder.VIEW_TYPE;
        }

        if (bannerWarp != null) {
            return BannerViewHolder.VIEW_TYPE;
        }

        return 7;
    }

    /**
     * Row that shows an item's products in a nested horizontal list ending in a footer view. The
     * footer's arrow opens /product/hot/ and passes module_name_class1 only when moduleName is
     * set.
     */
    private static class ArticleProductTypeHolder extends MultiTypeHolder<ArticleProductItem> {
        private final ProductListAdapter productAdapter;

        private static final int VIEW_TYPE = 5;

        public ArticleProductTypeHolder(@NonNull final View itemView) {
            super(itemView);

            RecyclerView recyclerView = itemView.findViewById(R.id.rv_products);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            productAdapter = new ProductListAdapter(recyclerView.getContext(), recyclerView, 1);
            productAdapter.setSourcePage("笔记详情页");
            View footView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.product_footer_view, recyclerView, false);
            footView.findViewById(R.id.iv_go).setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                if (moduleName != null) {
                    bundle.putString("module_name_class1", moduleName);
                }
                JumpService.navigate("/product/hot/", bundle);
                Tracker.trackEvent("c_looking_all");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            productAdapter.setFooterView(footView);
            recyclerView.setAdapter(productAdapter);
            recyclerView.setNestedScrollingEnabled(false);
        }

        /**
         * Each bind hands this row's product list to the nested adapter, so a recycled holder
         * shows the new item's products.
         */
        public void setData(ArticleProductItem data) {
            super.setData(data);
            productAdapter.setDataList(data.getActivity(), true);
        }
    }

    public void setModuleName(String moduleName) {
        ArticleProductListAdapter.moduleName = moduleName;
    }

    public void setSourceName(String sourceName) {}

    /**
     * Holds the adapter only weakly; bindBanner returns early once the adapter has been collected.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        static final int VIEW_TYPE = 6;
        WeakReference<ArticleProductListAdapter> adapterRef;

        public BannerViewHolder(View itemView, ArticleProductListAdapter adapter) {
            super(itemView);
            adapterRef = new WeakReference<>(adapter);
        }

        /**
         * Returns without changes when the wrapper or its list is missing or empty. Otherwise the
         * row takes the screen width, and its height is DipUtil.getScaledHeight of the banner's
         * width and height at that screen width, plus 5 dp in pixels. Each Banner is copied in
         * order into an ImageLink with its ImageInfo. Any exception is printed and swallowed.
         */
        public void bindBanner(ArticleProductItem data) {
            try {
                if (adapterRef.get() == null) {
                    return;
                }
                ProductBannerWarp bannerWarp = data.getBannerWarp();
                if (bannerWarp == null || bannerWarp.getList() == null || bannerWarp.getList().isEmpty()) {
                    return;
                }
                int realHeight = DipUtil.getScaledHeight(bannerWarp.getWidth(), bannerWarp.getHeight(), Screen.getInstance().screenWidth);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.width = Screen.getInstance().screenWidth;
                params.height = realHeight + DipUtil.dipToPx(BaseApplication.getInstance(), 5.0F);
                itemView.setLayoutParams(params);
                BannerView bannerView = itemView.findViewById(R.id.banner_view);
                // Publishes this banner to the adapter so pauseBanner and resumeBanner control it.
                adapterRef.get().bannerView = bannerView;
                List<ImageLink> links = new ArrayList<>();
                ImageLink link;
                for (int i = 0; i < bannerWarp.getList().size(); i++) {
                    Banner banner = bannerWarp.getList().get(i);
                    link = new ImageLink();
                    link.height = banner.getHeight();
                    link.width = banner.getWidth();
                    link.setId(banner.getId());
                    link.setLink(banner.getLink());
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setUrl(banner.getImage());
                    imageInfo.setWidth(banner.getWidth());
                    imageInfo.setHeight(banner.getHeight());
                    link.setImage(imageInfo);
                    links.add(link);
                }
                bannerView.setData(links, 3000);
                // A click opens the link with module_name_class1 appended, adds user_identity only
                // when it is not -1 and is_need_login only when true, then tracks c_home_banner
                // with the banner id.
                bannerView.setOnItemClickListener((index, imageLink) -> {
                    URLBuilder urlBuilder = new URLBuilder();
                    urlBuilder.appendPath(imageLink.getLink());
                    urlBuilder.appendParam("module_name_class1", moduleName);
                    if (imageLink.getUserIdentify() != -1) {
                        urlBuilder.appendParam("user_identity", String.valueOf(imageLink.getUserIdentify()));
                    }
                    if (imageLink.isNeedLogin()) {
                        urlBuilder.appendParam("is_need_login", String.valueOf(imageLink.isNeedLogin()));
                    }
                    JumpService.openScheme(urlBuilder.toString());
                    Tracker.trackEventMap("c_home_banner", new HashMap<String, Object>() {{
                        put("bannerId", String.valueOf(imageLink.getId()));
                    }});
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
