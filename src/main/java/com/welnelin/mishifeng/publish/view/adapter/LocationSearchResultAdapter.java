/*
 * Shows branch names that match a location search keyword, with the keyword in bold. A "create
 * shop" row can go first when no result's name equals the keyword exactly. setKeyword must come
 * before setResults, because setResults decides on that row from the current keyword. The header
 * reuses the FooterViewHolder layout, which shows a tip built from app config and opens the
 * create-restaurant screen for a result. Result rows are built in code rather than inflated, and
 * taps on them go to the click listener.
 */
package com.welnelin.mishifeng.publish.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.BranchLocation;
import com.welnelin.mishifeng.common.util.StringUtils;
import com.welnelin.mishifeng.publish.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class LocationSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Inflates the header, formats its tip and, cast to Activity, starts the create-restaurant
     * screen, so it must be an Activity.
     */
    Context context;
    private String keyword;
    private OnSearchResultItemClickedListener itemClickListener;
    private ArrayList<BranchLocation> results;
    /**
     * Each adds one row to the count when non-null. Only headerView is assigned in this class, in
     * setResults.
     */
    private View headerView, footerView;

    public LocationSearchResultAdapter(Context context) {
        this.context = context;
        results = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // For example, 3 results and a header give 4 rows.
        return results.size() + (headerView == null ? 0 : 1) + (footerView == null ? 0 : 1);
    }

    /**
     * Holder for the create-shop row. Its text and click handler are set once, at construction.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_empty_tip);
            // The tip is filled only when app config has honey data. Its string argument joins the
            // getArticleBranchFirst and getArticlePublish values with a trailing "g".
            if (AppConfig.getInstance().getHoney() != null) {
                Spanned spanned = Html.fromHtml(context.getString(R.string.publish_tip_search_result_empty_tip, AppConfig.getInstance().getHoney().getArticleBranchFirst() + AppConfig.getInstance().getHoney().getArticlePublish() + "g"));
                textView.setText(spanned);
            }

            itemView.findViewById(R.id.btn_create_restaurant).setOnClickListener(v -> {
                // Opens the create-restaurant route for a result with request code 4.
                JumpService.navigateForResult((Activity) context, 4, "/publish/createrestaurant", Bundle.EMPTY);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Types: 0 is the header, 1 the footer, 2 a result. With neither header nor footer, every
        // row is a result.
        if (headerView == null && footerView == null) return 2;
        if (position == 0 && headerView != null) return 0;
        if (position == getItemCount() - 1 && footerView != null) return 1;
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LocationSearchResultAdapter.ViewHolder) {
            ((ViewHolder) holder).bind(results.get(toResultPosition(position)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 with a header wraps the already inflated headerView; other types get a new result
        // row.
        if (headerView != null) {
            if (0 == viewType) {
                return new FooterViewHolder(headerView);
            }
        }
        return new ViewHolder(new FrameLayout(parent.getContext()));
    }

    /**
     * Keeps the given list itself, not a copy. When the keyword is empty the header is left as it
     * was.
     */
    public void setResults(RecyclerView parent, ArrayList<BranchLocation> results) {
        this.results = results;
        //添加头部 创建餐厅
        if (!TextUtils.isEmpty(keyword)) {
            // The header is offered unless some result's name equals the keyword exactly. Keyword
            // "Tea" with results "Tea House" and "Tea" hides it; with only "Tea House" it shows.
            boolean showCreate = true;
            for (BranchLocation loc : this.results) {
                if (keyword.equals(loc.getBranchName())) {
                    showCreate = false;
                    break;
                }
            }

            if (showCreate) {
                BranchLocation location = new BranchLocation();
                location.setBranchName(keyword);
                location.setUnknown("创建店铺：");
                // Inflated fresh on each call against parent for layout params, without attaching
                // it.
                headerView = LayoutInflater.from(context).inflate(R.layout.publish_item_location_search_footer, parent, false);
            } else headerView = null;
        }
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setItemClickListener(OnSearchResultItemClickedListener<BranchLocation> l) {
        itemClickListener = l;
    }

    /**
     * With a header every result shifts down one, so position 1 maps to results index 0. Without
     * one, positions map one to one.
     */
    public int toResultPosition(int position) {
        return headerView != null ? position - 1 : position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BranchLocation branch;
        private TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            FrameLayout layout = (FrameLayout) itemView;
            // Rows are 40dp tall and full width with 15dp side margins. RecyclerView.LayoutParams
            // is used so the list accepts them.
            ViewGroup.MarginLayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dipToPx(itemView.getContext(), 40));
            lp.leftMargin = DipUtil.dipToPx(itemView.getContext(), 15);
            lp.rightMargin = DipUtil.dipToPx(itemView.getContext(), 15);
            layout.setLayoutParams(lp);
            layout.setBackgroundResource(R.drawable.publish_border_bottom_divider);

            nameView = new TextView(itemView.getContext());
            nameView.setTextSize(14);
            nameView.setTextColor(Color.rgb(74, 74, 74));
            nameView.setGravity(Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            layout.addView(nameView, params);
            itemView.setOnClickListener(this);
        }

        void bind(BranchLocation branch) {
            this.branch = branch;
            // The unknown text is a prefix shown before the name. Bold is applied only when that
            // prefix is empty, so the span offsets equal the name offsets.
            int start = branch.getUnknown().length();
            SpannableStringBuilder builder = new SpannableStringBuilder(branch.getUnknown() + branch.getBranchName());
            if (start == 0) {
                if (!TextUtils.isEmpty(keyword)) {
                    // Bold every occurrence of the keyword in the branch name
                    for (int n : StringUtils.indexesOf(branch.getBranchName(), keyword)) {
                        StyleSpan span = new StyleSpan(Typeface.BOLD);
                        // A match at index n is bolded from n to n plus the keyword length, so
                        // "tea" found at 4 covers characters 4 to 6.
                        builder.setSpan(span, n + start, n + start + keyword.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            nameView.setText(builder);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Passes the branch from the last bind, then reports the click to analytics.
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(branch);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
