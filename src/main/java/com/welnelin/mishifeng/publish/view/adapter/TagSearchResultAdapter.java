/*
 * Shows tag search results, bolds the places where the keyword appears in a tag name, and adds a
 * create-tag entry when no tag name equals the keyword. setKeyword must come before setTags,
 * because setTags reads the keyword to decide whether to add that entry. Rows are plain
 * FrameLayouts with a TextView built in code, and a click passes the bound Tags, which may be the
 * synthesized entry, to the listener.
 */
package com.welnelin.mishifeng.publish.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.util.StringUtils;
import com.welnelin.mishifeng.publish.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class TagSearchResultAdapter extends RecyclerView.Adapter<TagSearchResultAdapter.ViewHolder> {
    private ArrayList<Tags> tags;
    private String keyword;
    private OnSearchResultItemClickedListener<Tags> itemClickListener;

    public TagSearchResultAdapter(Context context) {
    }

    @Override
    public int getItemCount() {
        return tags != null ? tags.size() : 0;
    }

    /**
     * The caller's list is kept and may get one entry appended to it, and it must be non-null
     * whenever a keyword is set, since the loop walks it.
     */
    public void setTags(ArrayList<Tags> tags) {
        this.tags = tags;
        if (!TextUtils.isEmpty(keyword)) {
            boolean isCreate = true;
            for (Tags tag : this.tags) {
                // An exact, case-sensitive name match means the tag exists, so no create entry is
                // added.
                if (keyword.equals(tag.getName())) {
                    isCreate = false;
                    break;
                }
            }
            if (isCreate) {
                Tags tag = new Tags();
                // The keyword field itself is cut, so a 12-character keyword becomes its first 10
                // characters both for the new tag and for later bolding.
                if (keyword.length() >= 10) {
                    keyword = keyword.substring(0, 10);
                }
                tag.setName(keyword);
                // The non-empty prefix in unknown marks this as a create entry and is shown in
                // front of the name.
                tag.setUnknown("创建标签：");
                this.tags.add(tag);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        return new ViewHolder(frameLayout);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(tags.get(position));
    }

    public void setItemClickListener(OnSearchResultItemClickedListener<Tags> itemClickedListener) {
        itemClickListener = itemClickedListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;

        private Tags tag;

        public ViewHolder(View itemView) {
            super(itemView);
            FrameLayout frameLayout = (FrameLayout) itemView;
            // Rows are 40dp high with 15dp side margins; dpToPx turns these into pixels for the
            // current screen.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dpToPx(itemView.getContext(), 40));
            layoutParams.leftMargin = DipUtil.dpToPx(itemView.getContext(), 15);
            layoutParams.rightMargin = DipUtil.dpToPx(itemView.getContext(), 15);
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.setBackgroundResource(R.drawable.publish_border_bottom_divider);
            textView = new TextView(itemView.getContext());
            textView.setTextSize(14);
            textView.setTextColor(Color.rgb(0x4a, 0x4a, 0x4a));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params2.gravity = Gravity.CENTER_VERTICAL;
            frameLayout.addView(textView, params2);
            frameLayout.setOnClickListener(this);
        }

        void bind(Tags tags) {
            tag = tags;
            // charset is the prefix length; it is 0 for ordinary search results and greater than 0
            // for the create entry.
            int charset = tag.getUnknown().length();
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    tag.getUnknown() + tag.getName());
            // Only entries without a prefix are bolded, so for those the offset added to each
            // index is 0.
            if (charset == 0&&!TextUtils.isEmpty(keyword)) {
                for (int idx : StringUtils.indexesOf(tag.getName(), keyword)) {
                    StyleSpan bs = new StyleSpan(Typeface.BOLD);
                    // Each index from StringUtils.indexesOf starts a bold span as long as the
                    // keyword; index 4 with keyword "cat" bolds characters 4 to 7.
                    builder.setSpan(bs, charset + idx,
                            charset + idx + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(builder);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Without a listener the click is only tracked.
                itemClickListener.onItemClicked(tag);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

}
