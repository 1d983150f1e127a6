/*
 * Renders a discussion list from DiscussWarpItem rows and picks a layout by item type: 1 is a
 * featured discussion with its date range, 2 is a list entry with its comment count, 3 is a
 * section title and 10 is a fixed placeholder row. The constructor registers those four layouts,
 * and convert fills each view from the wrapped DiscussMode or from the row's own title.
 * onBindViewHolder then rewrites the end text of the load-more footer.
 */
package com.welnelin.mishifeng.main.interaction.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.main.interaction.mode.DiscussWarpItem;

import java.util.List;

public class DiscussListAdapter extends BaseMultiItemQuickAdapter<DiscussWarpItem, BaseViewHolder> implements LoadMoreModule {

    public DiscussListAdapter(List<DiscussWarpItem> data) {
        super(data);
        addItemType(1, R.layout.main_item_discuss_top);
        addItemType(10, R.layout.main_item_topic_rv_empty);
        addItemType(2, R.layout.main_item_discuss_list);
        addItemType(3, R.layout.main_item_discuss_title);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final DiscussWarpItem item) {
        if(item.getItemType() == 1) {
            // The title is wrapped as a hashtag unless it already starts with '#', so "Food"
            // becomes "#Food#" while "#Food#" is kept as is.
            holder.setText(R.id.tv_name, item.getDiscuss().getTitle().startsWith("#")? item.getDiscuss().getTitle(): String.format("#%s#", item.getDiscuss().getTitle()))
                    .setText(R.id.tv_content, item.getDiscuss().getDescription())
                    .setText(R.id.tv_time, String.format("%s-%s", FormatUtils.formatChineseDate(item.getDiscuss().getStartTime()), FormatUtils.formatChineseDate(item.getDiscuss().getEndTime())));
            SimpleImageView imageView = holder.getView(R.id.iv_image);
            imageView.setImageURI(item.getDiscuss().getPic());
        } else if(item.getItemType() == 2) {
            holder.setText(R.id.tv_name, item.getDiscuss().getTitle().startsWith("#")? item.getDiscuss().getTitle(): String.format("#%s#", item.getDiscuss().getTitle()))
                    .setText(R.id.tv_content, item.getDiscuss().getDescription())
                    .setText(R.id.tv_count, String.format("%s条讨论", item.getDiscuss().getCommentNum()));
            SimpleImageView imageView = holder.getView(R.id.iv_image);
            imageView.setImageURI(item.getDiscuss().getPic());
        } else  if(item.getItemType() == 3) {
            // Section-title rows read the wrapper's own title, not a DiscussMode, because the
            // title constructor leaves the discussion null.
            holder.setText(R.id.tv_title, item.getTitle());
        } else if (item.getItemType() == 10){
            // The placeholder ignores the item's data and always shows the same fixed sentence.
            holder.setText(R.id.tv_title, "更多讨论敬请期待！");
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // super binds every row first, including the load-more footer, so the text swap below must
        // come after it or it would be overwritten.
        super.onBindViewHolder(holder, position);
        // The footer is recognised by its view type, because it is not part of the data list.
        if(holder.getItemViewType() == BaseQuickAdapter.LOAD_MORE_VIEW) {
            TextView textView = holder.itemView.findViewById(R.id.load_more_load_end_view_text);
            textView.setText("更多讨论敬请期待");
        }
    }
}
