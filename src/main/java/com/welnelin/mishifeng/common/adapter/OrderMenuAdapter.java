/*
 * Binds each menu section to a row that shows its name and hosts a nested vertical list of that
 * section's dishes, built with its own MenusAdapter.
 */
package com.welnelin.mishifeng.common.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.model.DetailMenu;
import com.welnelin.mishifeng.common.model.DetailMenuItem;

import java.util.ArrayList;
import java.util.List;

public class OrderMenuAdapter extends BaseQuickAdapter<DetailMenu,BaseViewHolder> {
    public OrderMenuAdapter(@Nullable List<DetailMenu> data) {
        super(R.layout.item_menu, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DetailMenu item) {
        helper.setText(R.id.tv_menu_name,item.name);
        ArrayList<DetailMenuItem> items = item.items;
        RecyclerView recyclerView = helper.getView(R.id.recycler_menu);
        MenusAdapter adapter = new MenusAdapter(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
