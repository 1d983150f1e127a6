/*
 * Binds refund reason rows, showing each reason's text and checking its checkbox from the item's
 * selected flag.
 */
package com.welnelin.mishifeng.product.order.view.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.order.model.OrderRefundEntity;

import java.util.List;

public class OrderRefundReasonAdapter extends BaseQuickAdapter<OrderRefundEntity.RefundReasonsEntity, BaseViewHolder> {

    /**
     * The caller passes the row layout, which must contain tv_refund_reason and cb_select.
     */
    public OrderRefundReasonAdapter(int layoutResId, List<OrderRefundEntity.RefundReasonsEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderRefundEntity.RefundReasonsEntity item) {
        helper.setText(R.id.tv_refund_reason, item.getReason());
        CheckBox checkBox = helper.getView(R.id.cb_select);
        // Both branches set the checkbox because rows are recycled, so a check left by an earlier
        // item has to be cleared.
        if (item.isSelected()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }
}
