/*
 * Shows locally saved article drafts, each row with a title, a body excerpt, the last-update time
 * and a thumbnail from its first photo. setDataList replaces the backing list and redraws. Taps on
 * a row or its delete button go to one onSwipeListener as adapter positions, and each tap is also
 * reported to the Sensors analytics helper. Empty titles, bodies and photo lists fall back to
 * placeholder text and a placeholder image.
 */
package com.welnelin.mishifeng.publish.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.model.ArticleLocal;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.publish.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticleLocalAdapter extends RecyclerView.Adapter<ArticleLocalAdapter.ShopCatViewHolder> {
    /**
     * Package-visible and returned by getItems, so callers reach the same list the adapter draws
     * from. Changes made that way show only after a notify call.
     */
    List<ArticleLocal> items = new ArrayList<>();
    private LayoutInflater inflater;
    private onSwipeListener swipeListener;

    public ArticleLocalAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<ArticleLocal> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears first, so a null or empty argument leaves an empty list. The elements are copied into
     * items; the list passed in is not kept.
     */
    public void setDataList(List<ArticleLocal> list) {
        items.clear();
        if (list == null || list.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ArticleLocalAdapter.ShopCatViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ArticleLocalAdapter.ShopCatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopCatViewHolder(inflater.inflate(R.layout.publish_item_article_local_list, parent, false));
    }

    /**
     * Looks up the row's views once. bind resets every one of them because RecyclerView reuses
     * holders across drafts.
     */
    class ShopCatViewHolder extends RecyclerView.ViewHolder {
        private View itemLayout;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private SimpleImageView thumbnailView;
        private Button deleteButton;
        private final View divider;

        public ShopCatViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            thumbnailView = (SimpleImageView) itemView.findViewById(R.id.iv_thumbnail);
            deleteButton = (Button) itemView.findViewById(R.id.btnDelete);
            itemLayout = itemView.findViewById(R.id.cl_item);
            divider = itemView.findViewById(R.id.line);
        }

        public void bind(ArticleLocal articleLocal) {
            // Listeners are reattached on every bind and read getAdapterPosition at click time, so
            // the reported position follows the row after inserts or removals.
            deleteButton.setOnClickListener(v -> {
                if (swipeListener != null) {
                    swipeListener.onDelete(getAdapterPosition());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            itemLayout.setOnClickListener(v -> {
                if (swipeListener != null) {
                    swipeListener.onItemClick(getAdapterPosition());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // Hides the divider only under the last row. With 5 drafts, position 4 hides it and
            // positions 0 to 3 show it.
            if (getLayoutPosition() == getItemCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            titleView.setText(TextUtils.isEmpty(articleLocal.getTitle()) ? "草稿" : articleLocal.getTitle());
            contentView.setText(TextUtils.isEmpty(articleLocal.getContent()) ? "在这里写下你的美食感想吧！" : articleLocal.getContent());
            timeView.setText(FormatUtils.formatDayTime(articleLocal.getUpdateTime()));
            // A draft with no photos gets the placeholder and returns early, skipping the URI work
            // below.
            if (articleLocal.getPhoto() == null || articleLocal.getPhoto().isEmpty()) {
                thumbnailView.setImageResource(R.drawable.ic_publish_empty);
                return;
            }
            // Only the first photo is used, and list elements are cast to PhotoItem.
            String path = ((PhotoItem) articleLocal.getPhoto().get(0)).getPath();
            String pic = ((PhotoItem) articleLocal.getPhoto().get(0)).getPic();
            Uri uri = null;
            if (!TextUtils.isEmpty(path)) {
                uri = new Uri.Builder().scheme("file").path(path).build();
            } else if (!TextUtils.isEmpty(pic)) {
                uri = Uri.parse(pic);
            }
            // Both sources are empty, so there is nothing to load and the placeholder is shown.
            if (uri == null) {
                thumbnailView.setImageResource(R.drawable.ic_publish_empty);
                return;
            }
            thumbnailView.setImageURI(uri);
        }
    }

    /**
     * Receives the positions of tapped rows: onDelete for the delete button, onItemClick for the
     * rest of the row.
     */
    public interface onSwipeListener {
        void onDelete(int pos);

        void onItemClick(int pos);
    }

    public void setOnSwipeListener(onSwipeListener onSwipeListener) {
        this.swipeListener = onSwipeListener;
    }
}
