/*
 * Binds report reasons into rows whose layout id the caller supplies, showing each reason's name
 * and a divider line that is hidden under the last row only.
 */
package com.welnelin.mishifeng.main.common.article.view.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.ReportReasonEntity;

import java.util.List;

public class ReportReasonAdapter extends BaseQuickAdapter<ReportReasonEntity, BaseViewHolder> {
    private List<ReportReasonEntity> reasonEntityList;

    public ReportReasonAdapter(int layoutResId, List<ReportReasonEntity> data) {
        super(layoutResId, data);
        this.reasonEntityList = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportReasonEntity item) {
        helper.setText(R.id.tv_reason_name, item.getName());
        View view = helper.getView(R.id.view_line);
        // Compares against the list given to the constructor: with three reasons, position 2 hides
        // its divider and positions 0 and 1 show it. The else branch matters because a recycled
        // row keeps its old visibility.
        if (helper.getAdapterPosition() == reasonEntityList.size() - 1) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
}
