/*
 * Feeds a RecyclerView with a list of articles, optionally preceded by a header row and followed
 * by a footer row whose message comes from footerState. Article rows are ArticleListHolder
 * instances that report selection and unselection back to this adapter, which then marks the
 * chosen article and resets every live holder, or asks ArticleRepository to delete an article and
 * removes it on success. Exposure tracking runs alongside: attaching an article view queues an
 * event in a small bounded queue that is flushed to Tracker once scrolling goes idle. Detaching a
 * non-search article view reports its on-screen duration through TrackManager.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.TrackerImpl;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.monitor.ExposureEvent;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.model.ArticleDelete;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;
import com.welnelin.mishifeng.main.common.article.view.holder.ArticleListHolder;
import com.welnelin.mishifeng.main.common.article.viewmodel.ArticleListViewModel;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnArticleItemSelectedListener {
    private LayoutInflater inflater;
    private ArticleListViewModel viewModel;
    private View headerView;
    private RecyclerView recyclerView;
    private String source;
    private String defaultTrackSource;
    private String primaryTag;
    private String secondaryTag;
    /**
     * Zero means no footer row; any other value adds one footer row at the end and is passed to
     * FooterMessage when that row is bound.
     */
    private int footerState = 0;
    /**
     * Weak references to the article holders this adapter created, so onArticleSelected can reset
     * them without keeping recycled holders alive.
     */
    private ArrayList<WeakReference<MultiTypeHolder>> holderRefs = new ArrayList<>();
    ArrayList<Article> articles = new ArrayList<>();
    /**
     * A single start time shared by all rows: each non-search attach overwrites it, and each
     * detach measures from the latest value.
     */
    private long exposureStartTime;
    private long exposureEndTime;
    /**
     * Holds at most five queued exposure events; onViewAttachedToWindow trims it before each add
     * so the bounded add never overflows.
     */
    private Queue<ExposureEvent> pendingExposures = new ArrayBlockingQueue<>(5);

    public ArticleListAdapter(Context context, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        // Exposure events are only sent once the list stops moving, so a fast fling does not flush
        // a batch on every attach.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkTrackState();
                }
            }
        });
    }

    /**
     * Sends every queued exposure event, then dispatches the tracker once for the batch. With no
     * articles it returns early and leaves the queue as it is; any failure is printed and
     * swallowed.
     */
    private void checkTrackState() {
        try {
            if (articles.isEmpty()) {
                return;
            }
            // Events are sent from a snapshot and the queue is then cleared, so each queued event
            // is sent once.
            ExposureEvent[] events = this.pendingExposures.toArray(new ExposureEvent[0]);
            this.pendingExposures.clear();
            if (events.length > 0) {
                for (ExposureEvent event : events) {
                    Tracker.trackEventMap(event.eventId, event.params);
                }
                TrackerImpl.dispatchTracker();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isListEmpty() {
        return articles == null || articles.isEmpty();
    }

    @Override
    public int getItemCount() {
        // With 10 articles, a header and a non-zero footerState this gives 12 rows: header at 0,
        // articles at 1 to 10, footer at 11.
        return articles.size() + (footerState == 0 ? 0 : 1) + (headerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            // -2 marks the header and -1 the footer; article rows fall through to the default type
            // from the superclass.
            return -2;
        }
        if (footerState != 0 && position == getItemCount() - 1) {
            return -1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header view is passed in ready-made, so it has nothing to bind.
        if (getItemViewType(position) == -2) {
            return;
        }
        if (holder instanceof ArticleListHolder) {
            ArticleListHolder articleHolder = (ArticleListHolder) holder;
            if (primaryTag != null) {
                articleHolder.setModuleName(primaryTag);
            }
            // When both tags are set, the secondary tag is applied last and wins.
            if (secondaryTag != null) {
                articleHolder.setModuleName(secondaryTag);
            }
            // Adapter positions are shifted by one when a header is shown, so the data index is
            // derived here.
            articleHolder.setData(articles.get(toDataPosition(position)));
            if (viewModel != null) {
                articleHolder.setKeyword(viewModel.getSearchKeyword());
            }
        } else if (holder instanceof FooterMessageHolder) {
            FooterMessageHolder footerMessageHolder = (FooterMessageHolder) holder;
            // The footer text is rebuilt on each bind from the current footerState.
            FooterMessage message = FooterMessage.create(footerState, 28, 25);
            footerMessageHolder.setData(message);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (headerView != null && viewType == -2) {
            return new Holder(headerView);
        }
        // Any type other than the footer, including -2 when no header view exists, gets an article
        // holder.
        if (viewType != -1) {
            ArticleListHolder holder = new ArticleListHolder(inflater.inflate(R.layout.main_layout_article_list_item, parent, false));
            holder.setPageName(source);
            // Without a view model the page type falls back to defaultTrackSource.
            holder.setPageType(viewModel == null ? defaultTrackSource : viewModel.getSearchTag());
            holder.setOnItemSelectedListener(this);
            holderRefs.add(new WeakReference<MultiTypeHolder>(holder));
            return holder;
        }
        return new FooterMessageHolder(inflater.inflate(R.layout.main_layout_article_list_footer_message, parent, false));
    }

    /**
     * Plain holder that only wraps the header view.
     */
    public class Holder extends RecyclerView.ViewHolder {

        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // Header and footer span every column of a staggered grid so they occupy a whole row.
        if (getItemViewType(position) == -1 || getItemViewType(position) == -2) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }

        if (AppConfig.getInstance() == null || !AppConfig.getInstance().isTrackDisplay()) {
            return;
        }

        if (viewModel != null) {
            // Trims the queue below min(5, article count) so the add below fits. With 3 articles
            // and 3 queued events, one is dropped and the new one makes 3 again; with 10 articles
            // and 5 queued, the queue goes to 4 then back to 5. The size check stops the loop on
            // an empty queue, which is needed when the article list is empty and the limit is 0.
            while (pendingExposures.size() >= Math.min(5, articles.size())) {
                if (pendingExposures.size() == 0) {
                    break;
                }
                pendingExposures.poll();
            }
            if (holder instanceof ArticleListHolder) {
                // The position recorded in the event is the layout position, which counts the
                // header row when one is shown.
                Article article = ((ArticleListHolder) holder).data;
                if (article == null) {
                    return;
                }
                if (viewModel != null) {
                    // Search results and plain listings use different event ids; only the plain
                    // listing starts the duration timer used on detach.
                    if (!TextUtils.isEmpty(viewModel.getSearchKeyword())) {
                        pendingExposures.add(ExposureEvent.newSearchArticleListEvent("ex_article", viewModel.getCategoryId(), position, String.valueOf(article.getId()), viewModel.getSearchKeyword()));
                    } else {
                        exposureStartTime = System.currentTimeMillis();
                        pendingExposures.add(ExposureEvent.newArticleListEvent("ex_articlelist", viewModel.getCategoryId(), position, String.valueOf(article.getId())));
                    }
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int position = holder.getLayoutPosition();

        Article article = null;
        if (holder instanceof ArticleListHolder) {
            article = ((ArticleListHolder) holder).data;
            if (article == null) {
                return;
            }
            // Duration is reported only outside search, matching the case where the attach set
            // exposureStartTime.
            if (viewModel != null && TextUtils.isEmpty(viewModel.getSearchKeyword())) {
                exposureEndTime = System.currentTimeMillis();
                // For example, an attach at 1000 ms and a detach at 1250 ms gives 250 ms, which is
                // not reported. Articles of type 2 are never reported here.
                if (exposureEndTime - exposureStartTime > 300
                        && article.getType() != 2) {
                    TrackManager.trackArticleExposure("觅食记", position, exposureStartTime, exposureEndTime,
                            article.getId(), String.valueOf(article.getFavor()));
                }
            }
        }
    }

    public void setViewModel(ArticleListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * The value becomes footerState, so 0 removes the footer row and anything else shows it.
     */
    public void setFooterState(int missIndex) {
        // RecyclerView rejects notifyDataSetChanged while it is computing a layout. When it is
        // busy, the state change and its notify are posted to run afterwards.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> setFooterState(missIndex));
            return;
        }
        footerState = missIndex;
        notifyDataSetChanged();
    }

    public void updateArticles(ArrayList<Article> arrayList, boolean clear) {
        // A clearing update replaces the list contents in place and is not deferred, unlike the
        // append path below.
        if (clear) {
            if (articles != null) {
                articles.clear();
                articles.addAll(arrayList);
            }
            notifyDataSetChanged();
        } else {
            // Same guard as setFooterState, so appending is posted while a layout is computed.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(() -> updateArticles(arrayList, false));
                return;
            }
            if (arrayList != null && !arrayList.isEmpty()) {
                articles.addAll(arrayList);
            }
            // The layout animation is only scheduled while the list is at rest, so a running
            // scroll is not disturbed.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.scheduleLayoutAnimation();
            }
            notifyDataSetChanged();
        }
    }

    public int getFooterState() {
        return footerState;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onArticleSelected(Article article) {
        // Selection is exclusive: every article is cleared first, then the one equal to the
        // argument, if present, is marked.
        if (articles == null || articles.isEmpty()) return;

        // 选中当前选中文章
        for (Article a : articles) {
            a.setSelected(false);
        }
        if (article != null) {
            int index = articles.indexOf(article);
            if (index >= 0) {
                Article a = articles.get(index);
                if (a != null) {
                    a.setSelected(true);
                }
            }
        }

        // 重置holder
        if (holderRefs == null || holderRefs.isEmpty()) {
            return;
        }
        // Entries whose holder was collected yield null and are skipped.
        for (WeakReference<MultiTypeHolder> holderRef : holderRefs) {
            MultiTypeHolder holder = null;
            if (holderRef != null) {
                holder = holderRef.get();
            }
            if (holder != null) {
                holder.reset();
            }
        }
    }

    /**
     * Inverse of the header offset used in getItemCount: with a header, position 1 maps to data
     * index 0.
     */
    public int toDataPosition(int position) {
        return headerView != null ? position - 1 : position;
    }

    /**
     * Matches the id against the string form of each article id and removes only the first match,
     * returning true only when something was removed.
     */
    public boolean removeArticleById(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        Article article = null;
        for (Article a : articles) {
            if (id.equals(String.valueOf(a.getId()))) {
                article = a;
                break;
            }
        }
        if (article == null) {
            return false;
        }
        int position = articles.indexOf(article);
        if (position >= 0) {
            articles.remove(article);
            notifyItemRemoved(position);
            return true;
        }
        return false;
    }

    @Override
    public void onArticleUnselected(Article article) {
        ArticleRepository repository = ArticleRepository.getInstance();

        HashMap<String, Object> map = new HashMap<>();
        map.put("article_id", article.getId());
        LiveData<Resource<ArticleDelete>> data = repository.deleteArticle(map);

        // LiveData.observeForever must be called on the main thread, so registration is posted
        // there whatever thread this callback runs on.
        new Handler(Looper.getMainLooper()).post(() -> {
            data.observeForever(new Observer<Resource<ArticleDelete>>() {
                @Override
                public void onChanged(Resource<ArticleDelete> r) {
                    if (r == null) return;
                    // The observer removes itself on the first non-loading result, so it handles
                    // exactly one success or error.
                    if (r.status != Resource.Status.LOADING) {
                        data.removeObserver(this);
                    }
                    switch (r.status) {
                        case SUCCESS:
                            try {
                                // The article may already be gone, for example removed by id, so
                                // it is only removed and announced when still in the list.
                                int position = articles.indexOf(article);
                                if (position >= 0) {
                                    articles.remove(article);
                                    notifyItemRemoved(position);
                                    ToastUtils.showToast("删除成功");
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            break;
                        case ERROR:
                            // On error the message carried by the resource is shown as is.
                            ToastUtils.showToast(r.message);
                    }
                }
            });
        });
    }

}
