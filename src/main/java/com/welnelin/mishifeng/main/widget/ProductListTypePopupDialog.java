/*
 * Shows a drop-down list of product package types and reports the chosen one over EventBus. Items
 * arrive through setItems. Selection is kept both in selectedPosition and in each TabsItem's
 * selected flag. The adapter is created once and reused by later show calls. A tap updates the
 * selection, posts NotifyEvent -221 with the type name and list type, and closes the popup, and
 * any close posts NotifyEvent -223 through the dismiss listener.
 */
package com.welnelin.mishifeng.main.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.product.view.adapter.ProductPackageTypeAdapter;
import com.welnelin.mishifeng.product.model.TabsItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ProductListTypePopupDialog {

    private PopupWindow popupWindow;
    /**
     * Starts empty; the adapter is built from whichever list this field holds on the first show.
     */
    private ArrayList<TabsItem> items = new ArrayList<>();
    /**
     * Starts at 0, so item 0 is treated as selected until a tap changes it.
     */
    private int selectedPosition = 0;
    private ProductPackageTypeAdapter adapter;

    public void show(View anchorView) {
        View popupView = View.inflate(anchorView.getContext(), R.layout.main_product_list_type_popup, null);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(anchorView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置为垂直布局，这也是默认的

        if (adapter == null){
            adapter = new ProductPackageTypeAdapter(R.layout.main_item_package_type, items);
        }

        RecyclerView recyclerView = popupView.findViewById(R.id.rv_package_type);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Refreshes the reused adapter so rows match the current selection flags.
        adapter.notifyDataSetChanged();

        popupWindow = new PopupWindow(anchorView.getContext());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setElevation(200);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.showAsDropDown(anchorView, DipUtil.dpToPx(anchorView.getContext(), 10), -DipUtil.dpToPx(anchorView.getContext(), 15));

        // Runs on every close, whether from an outside touch or after an item tap.
        popupWindow.setOnDismissListener(() -> EventBus.getDefault().post(new NotifyEvent(-223)));

        // Set again on every show. The listener reads the popupWindow field, so it always
        // dismisses the most recent popup.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter1, View view, int position) {

                // With item 0 selected, tapping row 2 marks item 2 selected, clears item 0, stores
                // 2 and refreshes only rows 2 and 0. Tapping the already selected row skips this
                // and only posts and closes.
                if (position != selectedPosition) {
                    int previousPosition = selectedPosition;
                    items.get(position).setSelected(true);
                    items.get(previousPosition).setSelected(false);

                    selectedPosition = position;
                    adapter1.notifyItemChanged(position);
                    adapter1.notifyItemChanged(previousPosition);
                }

                HashMap<String, Object> map = new HashMap<>();
                map.put("typeName", items.get(position).getName());
                // The list type is sent as a string, next to the display name under typeName.
                map.put("type", String.valueOf(items.get(position).getListType()));
                EventBus.getDefault().post(new NotifyEvent(-221, map));
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Only the field is replaced; an adapter built by an earlier show keeps the list it was
     * created with.
     */
    public void setItems(ArrayList<TabsItem> items) {
        this.items = items;
    }
}
