/*
 * Inflates the order detail layout into a vertical LinearLayout and holds three parts: a menu
 * section with hint and list, an info list, and the snapshot entry. setOrderCommonInfo builds
 * fresh adapters from an OrderCommonInfo and shows or hides each part by whether it has data.
 * setMenuHint can also open the menu section, so the two setters share that section's visibility.
 * A tap on the snapshot entry goes to the imgClick listener and is then reported for tracking.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.adapter.OrderInfoAdapter;
import com.welnelin.mishifeng.common.adapter.OrderMenuAdapter;
import com.welnelin.mishifeng.common.model.OrderCommonInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * The common part of an order's detail page: what the set contains (menus with a hint above
 * them), the order's information lines (number, time, phone, some of them copyable), and a
 * "交易快照" entry shown when the order has trade tips; tapping it tells the {@link imgClick}
 * listener, which shows the snapshot.
 */
public class OrderCommonInfoView extends LinearLayout {

    /** Tapped the trade snapshot entry. */
    public interface imgClick {
        void onClick();
    }

    private View menuSection;
    private TextView menuHintText;
    private RecyclerView menuList;
    private View infoSection;
    private RecyclerView infoList;
    private View snapshotView;
    /**
     * Optional; with no listener a tap only triggers the tracking call.
     */
    private imgClick clickListener;

    public OrderCommonInfoView(Context context) {
        super(context);
        init(context);
    }

    public OrderCommonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderCommonInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.common_widget_order_common_info, this);
        menuSection = findViewById(R.id.common_widget_order_menu_section);
        menuHintText = findViewById(R.id.common_widget_order_menu_hint);
        menuList = findViewById(R.id.common_widget_order_menu_list);
        infoSection = findViewById(R.id.common_widget_order_info_section);
        infoList = findViewById(R.id.common_widget_order_info_list);
        snapshotView = findViewById(R.id.common_widget_order_snapshot);

        // The lists are part of the page, which scrolls as a whole.
        menuList.setLayoutManager(new LinearLayoutManager(context));
        menuList.setNestedScrollingEnabled(false);
        infoList.setLayoutManager(new LinearLayoutManager(context));
        infoList.setNestedScrollingEnabled(false);

        // Hidden until setOrderCommonInfo finds trade tips.
        snapshotView.setVisibility(GONE);
        snapshotView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick();
            }
            // Reports the click to the Sensors Data analytics SDK after the listener has run.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /** A note shown above the menus (the set's description); hidden when empty. */
    public void setMenuHint(String hint) {
        menuHintText.setText(hint);
        menuHintText.setVisibility(TextUtils.isEmpty(hint) ? GONE : VISIBLE);
        // An empty hint does not hide the section, since it may still hold menus.
        // setOrderCommonInfo decides the section again from the menus and this hint's visibility,
        // so it accounts for a hint set earlier.
        if (!TextUtils.isEmpty(hint)) {
            menuSection.setVisibility(VISIBLE);
        }
    }

    /** Fills the sections; a section without data is hidden. */
    public void setOrderCommonInfo(OrderCommonInfo info) {
        boolean hasMenus = info != null && info.getDetailMenus() != null && !info.getDetailMenus().isEmpty();
        // Null info, a null list and an empty list all count as no data. The adapter is then
        // cleared, so rows from an earlier order do not stay.
        menuList.setAdapter(hasMenus ? new OrderMenuAdapter(info.getDetailMenus()) : null);
        menuList.setVisibility(hasMenus ? VISIBLE : GONE);
        // Example: no menus but a hint set earlier keeps the section shown with only the hint; no
        // menus and no hint hides it.
        menuSection.setVisibility(hasMenus || menuHintText.getVisibility() == VISIBLE ? VISIBLE : GONE);

        boolean hasInfos = info != null && info.getOrderDetailInfos() != null && !info.getOrderDetailInfos().isEmpty();
        infoList.setAdapter(hasInfos ? new OrderInfoAdapter(info.getOrderDetailInfos()) : null);
        infoSection.setVisibility(hasInfos ? VISIBLE : GONE);

        // Only the presence of the tips is used here; their text is not shown by this view.
        snapshotView.setVisibility(info != null && !TextUtils.isEmpty(info.getTradeTips()) ? VISIBLE : GONE);
    }

    public void setClickListener(imgClick listener) {
        this.clickListener = listener;
    }
}
