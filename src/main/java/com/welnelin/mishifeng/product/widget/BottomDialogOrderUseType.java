/*
 * A bottom dialog that offers two routes for an order, /product/shopscan and /product/shopcode,
 * plus a cancel button. The constructor inflates the layout and wires all three buttons.
 * setOrderId must be called before a route is tapped, because each route button navigates only
 * when an order id is set, passing it in the bundle as orderId. Every button dismisses the dialog
 * and reports the click to the Sensors analytics helper.
 */
package com.welnelin.mishifeng.product.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.product.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 订单使用方式
 */
public class BottomDialogOrderUseType extends Dialog {
    private TextView scanButton;
    private TextView branchNumView;
    private TextView cancelButton;
    private String orderId;

    public BottomDialogOrderUseType(final Context context, int theme) {
        super(context, theme);
        final View inflate = getLayoutInflater().inflate(R.layout.product_order_use_type, null);
        // requestWindowFeature must run before setContentView at the end of the constructor;
        // Android rejects feature requests made after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.scanButton = inflate.findViewById(R.id.tv_scan);
        this.branchNumView = inflate.findViewById(R.id.tv_branch_num);
        this.cancelButton = inflate.findViewById(R.id.tv_cancel);
        this.scanButton.setOnClickListener(v -> {
            // With no order id the dialog still closes, but no screen opens.
            if (null != BottomDialogOrderUseType.this.orderId) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", BottomDialogOrderUseType.this.orderId);
                JumpService.navigate("/product/shopscan", bundle);
            }
            BottomDialogOrderUseType.this.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        this.branchNumView.setOnClickListener(v -> {
            if (null != BottomDialogOrderUseType.this.orderId) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", BottomDialogOrderUseType.this.orderId);
                JumpService.navigate("/product/shopcode", bundle);
            }
            BottomDialogOrderUseType.this.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        this.cancelButton.setOnClickListener(v -> {
            BottomDialogOrderUseType.this.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        super.setContentView(inflate);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, and this is where the window is pinned to the bottom
        // and stretched to the full display width. The null background removes the theme's window
        // background.
        getWindow().setGravity(Gravity.BOTTOM);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        getWindow().setBackgroundDrawable(null);
    }
}
