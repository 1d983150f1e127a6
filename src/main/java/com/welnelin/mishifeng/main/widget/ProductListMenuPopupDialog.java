/*
 * Shows a drop-down menu anchored to a view, with a collected-shop entry and a price-reminder
 * entry, and handles taps on both. Each tap first closes the popup. A logged-out user is sent to
 * login; otherwise the menu click is tracked and the matching product route opens.
 */
package com.welnelin.mishifeng.main.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.main.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ProductListMenuPopupDialog implements View.OnClickListener{

    /**
     * A new window is created on every show call; onClick closes whichever one was created last.
     */
    private PopupWindow popupWindow;

    public void show(View anchorView) {
        View popupView = View.inflate(anchorView.getContext(), R.layout.main_product_list_menu_popup, null);

        View mCollectedMerchantBtn = popupView.findViewById(R.id.btn_menu_item_collected_merchant);
        View mPricePromptBtn = popupView.findViewById(R.id.btn_menu_item_price_remind);

        // 事件监听
        mCollectedMerchantBtn.setOnClickListener(this);
        mPricePromptBtn.setOnClickListener(this);

        popupWindow = new PopupWindow(anchorView.getContext());
        // Outside touch together with focus lets a tap elsewhere close the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setElevation(200);
        popupWindow.setContentView(popupView);

        // Places the popup 10 dp right of and 15 dp above the anchor's bottom-left corner,
        // overlapping the anchor slightly.
        popupWindow.showAsDropDown(anchorView, DipUtil.dpToPx(anchorView.getContext(), 10), -DipUtil.dpToPx(anchorView.getContext(), 15));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                // Dismissal errors are swallowed so the navigation below still runs.
                popupWindow.dismiss();
            } catch (Throwable e) {
            }
        }
        int id = v.getId();
        if (id == R.id.btn_menu_item_collected_merchant) {
            // A logged-out user is sent to login, and the click is reported to analytics before
            // the early return, just as on the normal path.
            if (!AccountUtils.isLoggedIn()) {
                JumpService.startLogin(null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            TrackManager.trackMenuClick("想去的店");
            JumpService.navigate("/product/collected/", Bundle.EMPTY);
            // The collected-shop entry also sends a separate tracker event with an empty value.
            Tracker.trackEventValue("c_collectedstore", "");
        } else if (id == R.id.btn_menu_item_price_remind) {
            if (!AccountUtils.isLoggedIn()) {
                JumpService.startLogin(null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            TrackManager.trackMenuClick("价格提醒");
            JumpService.navigate("/product/remind-list", Bundle.EMPTY);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
