/*
 * Binds order detail rows as name followed by value, with a copy button on rows that allow it.
 * Tapping copy puts only the value on the clipboard and confirms with a toast naming the field.
 */
package com.welnelin.mishifeng.common.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.model.OrderCommonInfo;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class OrderInfoAdapter extends BaseQuickAdapter<OrderCommonInfo.OrderDetailInfo, BaseViewHolder> {

    public OrderInfoAdapter(List<OrderCommonInfo.OrderDetailInfo> data) {
        super(R.layout.item_order_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderCommonInfo.OrderDetailInfo item) {
        // Name and value are joined with no separator, so any label punctuation must already be in
        // the name.
        helper.setText(R.id.tv_data, item.getName() + item.getText());
        TextView copyTextView = helper.getView(R.id.tv_copy);
        // Set both ways on every bind so recycled rows never keep a stale button state.
        if (item.isCanCopy()) {
            copyTextView.setVisibility(View.VISIBLE);
        } else {
            copyTextView.setVisibility(View.GONE);
        }
        //复制信息
        copyTextView.setOnClickListener(v -> {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the value alone, without the name shown before it.
            cmb.setPrimaryClip(ClipData.newPlainText("Label", item.getText()));
            ToastUtils.showToast(item.getName() + "已复制到粘贴板");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

}
