/*
 * RecyclerView adapter that keeps its own list of VideoItem and builds a VideoPlayerHolder from
 * video_layout_video_list_item for every position. setData replaces the list and addData appends
 * to it, and each is followed by a full notifyDataSetChanged. Article details are stored on
 * matching items, and a holder is asked to update its detail each time its view is attached.
 */
package com.welnelin.mishifeng.video.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.video.R;
import com.welnelin.mishifeng.video.model.VideoItem;
import com.welnelin.mishifeng.video.view.holder.VideoPlayerHolder;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * getDataList returns this same list, so changes made through it are not followed by any
     * notify.
     */
    private ArrayList<VideoItem> data = new ArrayList<>();
    private String pageSource;


    public VideoListAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
    }

    public void addData(ArrayList<VideoItem> arrayList) {
        // Null or empty input is a no-op and triggers no refresh.
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }
        data.addAll(arrayList);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<VideoItem> arrayList) {
        // Always clears the list; null or empty input leaves it empty and still notifies.
        data.clear();
        if (arrayList != null && !arrayList.isEmpty()) {
            data.addAll(arrayList);
        }
        notifyDataSetChanged();
    }

    public ArrayList<VideoItem> getDataList() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoPlayerHolder) {
            VideoPlayerHolder playerHolder = (VideoPlayerHolder) holder;
            playerHolder.bindItem(data.get(position));
            playerHolder.setShareQrCode(pageSource);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoPlayerHolder(inflater.inflate(R.layout.video_layout_video_list_item, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // updateDetail runs each time a view re-enters the window, not only when it is bound.
        if (holder instanceof VideoPlayerHolder) {
            VideoPlayerHolder playerHolder = (VideoPlayerHolder) holder;
            playerHolder.updateDetail();
        }
    }

    public void updateArticleDetail(ArticleDetail detail) {
        if (detail == null) {
            return;
        }
        // Item ids are strings, and the detail id is converted with String.valueOf, so detail id
        // 42 matches item "42". Every matching item is updated, and no notify is sent here.
        for (VideoItem item : data) {
            if (item.getId() != null && item.getId().equals(String.valueOf(detail.getId()))) {
                item.setArticleDetail(detail);
            }
        }
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }
}
