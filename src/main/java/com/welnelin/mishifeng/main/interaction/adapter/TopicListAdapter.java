/*
 * Renders a topic screen from TopicWarpItem rows. Type 2 is a single topic with its note count,
 * type 1 is a row whose item view is itself a RecyclerView holding a horizontal strip of current
 * topics, type 3 is a title and type 10 is a placeholder. convert binds types 2 and 1; for type 1,
 * bindTopicList builds an inner adapter over item.getTopics(). A tap on a card records a tracking
 * event and opens the topic's detail route, and onBindViewHolder replaces the load-more end text.
 */
package com.welnelin.mishifeng.main.interaction.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.android.common.utils.Screen;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.mishifeng.common.util.TimeFormatUtils;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.main.interaction.mode.TopicMode;
import com.welnelin.mishifeng.main.interaction.mode.TopicWarpItem;

import java.util.List;

public class TopicListAdapter extends BaseMultiItemQuickAdapter<TopicWarpItem, BaseViewHolder> implements LoadMoreModule {

    public TopicListAdapter(List<TopicWarpItem> data) {
        super(data);
        addItemType(2, R.layout.main_item_topic);
        addItemType(1, R.layout.main_item_topic_rv);
        addItemType(10, R.layout.main_item_topic_rv_empty);
        addItemType(3, R.layout.main_item_topic_title);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final TopicWarpItem item) {
        if (item.getItemType() == 2) {
            // The title is wrapped as "#title#" unless it already begins with '#'; the note count
            // gets a fixed Chinese suffix.
            holder.setText(R.id.tv_name, item.getTopic().getTitle().startsWith("#") ? item.getTopic().getTitle() : String.format("#%s#", item.getTopic().getTitle()))
                    .setText(R.id.tv_article_count, String.format("%s条笔记", item.getTopic().getArticleNum()));
            SimpleImageView imageView = holder.getView(R.id.iv_image);
            imageView.setImageURI(item.getTopic().getPic());
        } else if (item.getItemType() == 1) {
            // Types 3 and 10 get no binding here and show their layouts as inflated.
            bindTopicList(holder, item);
        }
    }


    // Horizontal list of the current topics, each card as wide as the screen minus margins
    private void bindTopicList(BaseViewHolder holder, TopicWarpItem item) {
        // The cast requires the root view of main_item_topic_rv to be a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) holder.itemView;
        // Turning off nested scrolling keeps the inner strip from dispatching nested scroll events
        // to the outer list.
        recyclerView.setNestedScrollingEnabled(false);
        // Each bind creates a new layout manager and a new adapter, so a recycled row gets its
        // inner list replaced rather than updated.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        BaseQuickAdapter<TopicMode, BaseViewHolder> topicAdapter = new BaseQuickAdapter<TopicMode, BaseViewHolder>(R.layout.main_item_topic_list, item.getTopics()) {
            @Override
            protected void convert(BaseViewHolder holder, TopicMode item) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                // For example, a 1080 px screen at density 3 gives 1080 − 96 = 984 px per card.
                int width = Screen.getInstance().screenWidth - BitmapUtils.dpToPx(getContext(), 32);
                // This changes the params object the card already holds, so the new width applies
                // on its next layout pass.
                layoutParams.width = width;
                holder.setText(R.id.tv_name, item.getTitle().startsWith("#") ? item.getTitle() : String.format("#%s#", item.getTitle()))
                        .setText(R.id.tv_content, item.getDescription())
                        .setText(R.id.tv_time, String.format("%s-%s", FormatUtils.formatChineseDate(item.getStartTime()), FormatUtils.formatChineseDate(item.getEndTime())));
                SimpleImageView imageView = holder.getView(R.id.iv_image);
                imageView.setImageURI(item.getPic());
            }
        };
        // position is an index into the inner topic list, not into the outer adapter.
        topicAdapter.setOnItemClickListener((adapter, view, position) -> {
            TopicMode topicMode = topicAdapter.getData().get(position);
            // Tracking gets the id and article count as strings, the start and end formatted as
            // year-month-day and joined by a hyphen, a fixed section label, and the card position.
            TrackManager.trackTopicClick(String.valueOf(topicMode.getId()),topicMode.getTitle(),
                    TimeFormatUtils.formatTime(topicMode.getStartTime(),"yyyy年MM月dd日")+"-"+TimeFormatUtils.formatTime(topicMode.getEndTime(),"yyyy年MM月dd日"),
                    "本期话题",String.valueOf(topicMode.getArticleNum()),position);
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.themeDetailPath, topicMode.getId()));
        });
        // Taps on the sl_view child go to the child listener instead of the item listener, so both
        // listeners repeat the same tracking and navigation.
        topicAdapter.addChildClickViewIds(R.id.sl_view);
        topicAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TopicMode topicMode = topicAdapter.getData().get(position);
                TrackManager.trackTopicClick(String.valueOf(topicMode.getId()),topicMode.getTitle(),
                        TimeFormatUtils.formatTime(topicMode.getStartTime(),"yyyy年MM月dd日")+"-"+TimeFormatUtils.formatTime(topicMode.getEndTime(),"yyyy年MM月dd日"),
                        "本期话题",String.valueOf(topicMode.getArticleNum()),position);
                // The route is built from the theme detail path and the topic id.
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.themeDetailPath, topicMode.getId()));
            }
        });
        recyclerView.setAdapter(topicAdapter);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only the footer row gets its end text replaced, here with the topic-specific message.
        if(holder.getItemViewType() == BaseQuickAdapter.LOAD_MORE_VIEW) {
            TextView textView = holder.itemView.findViewById(R.id.load_more_load_end_view_text);
            textView.setText("更多话题敬请期待");
        }
    }
}
