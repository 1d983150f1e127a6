/*
 * Exposes product UI to other modules through @Action entry points. These return a product list
 * fragment, inflate one product item view from JSON, fill a given RecyclerView from a JSON product
 * list, or start a pending-payment check. setupListView configures the adapter, switches to a
 * vertical layout, and adds an expand/collapse footer when there are more than two products. Two
 * fields are shared across calls. moduleName is passed on only when non-null. pageName, once set
 * by initProductListRecycleView or defaulted in setupListView, stays for every later list on this
 * plugin instance. init registers the plugin with EventBus, so NotifyEvent posts reach it on the
 * main thread.
 */
package com.welnelin.mishifeng.product;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.product.helper.CashierHelper;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.model.TabItem;
import com.welnelin.mishifeng.product.view.ProductListFragment;
import com.welnelin.mishifeng.product.view.adapter.ProductListAdapter;
import com.welnelin.mishifeng.product.view.holder.ProductItemHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.cn.plugin.Action;
import org.cn.plugin.Plugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductPlugin implements Plugin {

    private String pageName = "";
    private String moduleName;

    @Override
    public void init() {
        // EventBus.register throws if the class has no @Subscribe method, which onNotifyEvent
        // provides.
        EventBus.getDefault().register(this);
    }

    @Action(value = "searchProduct")
    public ProductListFragment getProductListFragment(){
        // The fragment always starts on a tab with id 0 named "全部" (all).
        TabItem tab = new TabItem();
        tab.setId(0);
        tab.setName("全部");

        Bundle args = new Bundle();
        // The tab travels as a Serializable under "key.extra", and the module name under
        // "module_name_class1" only when one is set.
        args.putSerializable("key.extra", tab);
        if (moduleName != null) {
            args.putString("module_name_class1", moduleName);
        }

        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Action(value = "getProductView")
    public View getProductView(Context context, String strProduct) {
        Product product = new Gson().fromJson(strProduct, Product.class);
        // Inflating with a null parent means the item root's layout_* attributes are not applied
        // until the caller adds the view to a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.product_item_list, null);
        ProductItemHolder holder = new ProductItemHolder(view);
        if(moduleName != null){
            holder.setModuleNameClass(moduleName);
        }

        holder.bindProduct(product);
        return view;
    }

    @Action(value = "initProductListRecycleView")
    public void initProductListRecycleView(Context context, RecyclerView recyclerView, String strProductList) {
        // Setting the name before setupListView stops the "套餐详情页" default from applying. Because
        // the field persists, later setupListView calls keep this name.
        pageName = "笔记详情页";
        // Malformed JSON throws inside fromJson and is only printed, leaving the RecyclerView
        // untouched.
        try {
            List<Product> list = new Gson().fromJson(
                    strProductList,
                    new TypeToken<ArrayList<Product>>(){}.getType());
            // Null sourceTag and sourceTagChannel make setupListView skip both adapter setters.
            setupListView(context, recyclerView, list, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Action(value = "queryUnpaidOrder")
    public void queryUnpaidOrder(){
        CashierHelper.getInstance().checkPendingPayment();
    }

    /**
     * 普通列表view样式
     */
    public void setupListView(Context context,
                              RecyclerView recyclerView,
                              List<Product> list,
                              String sourceTag,
                              String sourceTagChannel) {
        try {
            // The list does not take nested scroll gestures, so it moves with an enclosing
            // scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);
            ProductListAdapter adapter = new ProductListAdapter(recyclerView.getContext(), recyclerView, 2);
            if (sourceTag != null) {
                adapter.setSourceTag(sourceTag);
            }
            if (sourceTagChannel != null) {
                adapter.setSourceChannel(sourceTagChannel);
            }


            // The default applies only while no page name has been set on this instance.
            if ("".equals(pageName)) {
                pageName = "套餐详情页";
            }
            adapter.setSourcePage(pageName);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
            adapter.setDataList(list, true);

            // For example, 3 products give a footer and 2 give none. A null footer is still passed
            // to setFooterView.
            boolean needToggle = list.size() > 2;
            View footView = needToggle ? createFooterView(context, recyclerView, adapter) : null;
            adapter.setFooterView(footView);

            // The adapter is attached only after its data, source fields and footer are
            // configured.
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createFooterView(final Context context, final RecyclerView recycleView, final ProductListAdapter adapter) {
        final View view = LayoutInflater.from(context).inflate(R.layout.product_footer_expand_and_collapse, recycleView, false);
        final TextView tvShowAll = view.findViewById(R.id.tv_show_all);
        // Each click flips the adapter's expanded flag and relabels the toggle.
        // notifyDataSetChanged then redraws all rows, and the click is reported to Sensors
        // analytics.
        tvShowAll.setOnClickListener(v -> {
            adapter.setExpanded(!adapter.isExpanded());
            updateToggleText(tvShowAll, adapter.isExpanded());
            adapter.notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The starting label matches whatever expanded state the new adapter already has.
        updateToggleText(tvShowAll, adapter.isExpanded());

        return view;
    }

    private void updateToggleText(TextView toggleView, boolean isExpanded) {
        // Expanded shows "收起" (collapse) with an up arrow, collapsed shows "查看更多" (see more) with
        // a down arrow, and each arrow is drawn to the right of the text.
        if (isExpanded) {
            toggleView.setText("收起");
            toggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        } else {
            toggleView.setText("查看更多");
            toggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }
    }

    /**
     * The handler receives NotifyEvent on the main thread and does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
    }
}
