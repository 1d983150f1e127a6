/*
 * Binds menu items, showing each name and, when a price is present, the price after a yuan sign.
 */
package com.welnelin.mishifeng.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.model.DetailMenuItem;

import java.util.List;

public class MenusAdapter extends BaseQuickAdapter<DetailMenuItem, BaseViewHolder> {

    public MenusAdapter(List<DetailMenuItem> data) {
        super(R.layout.item_menu_item, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, DetailMenuItem item) {
        helper.setText(R.id.tv_menu_name, item.name);
        // Example: price "12.5" shows "￥12.5"; a null or empty price leaves the price view
        // unchanged.
        if (item.price != null && !item.price.isEmpty()) {
            helper.setText(R.id.tv_price, "￥" + item.price);
        }

    }
}
