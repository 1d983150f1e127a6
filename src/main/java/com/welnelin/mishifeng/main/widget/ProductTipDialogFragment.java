/*
 * Shows a tips dialog with two tappable tip rows and a description that createWithDesc passes in
 * through the arguments bundle under the key "desc". onCreateView clears the window background and
 * inflates the layout. onViewCreated fills the texts and wires the clicks: close and go only
 * dismiss, while each tip row opens a mapped route through JumpService and then dismisses. The
 * remaining overrides call super and then forward lifecycle and visibility changes to the Sensors
 * Data auto-track helper.
 */
package com.welnelin.mishifeng.main.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.main.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ProductTipDialogFragment extends DialogFragment {

    /**
     * The description goes into the arguments rather than a field, so it is still there when the
     * framework recreates the fragment; onViewCreated reads it back under the same "desc" key.
     */
    public static ProductTipDialogFragment createWithDesc(String desc) {
        ProductTipDialogFragment fragment = new ProductTipDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("desc", desc);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout's own shape show in place of
        // the default dialog background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.main_fragment_dialog_product_tips, container, false);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the click
        // arrives after the host has saved its state.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        View layout1 = view.findViewById(R.id.ll_tip_1);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_tip_1);
        View layout2 = view.findViewById(R.id.ll_tip_2);
        TextView tv2 = (TextView) view.findViewById(R.id.tv_tip_2);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        // Any exception while filling the texts or wiring the tip rows is printed and swallowed.
        // Steps after the failing one are skipped; for example, a null arguments bundle leaves
        // both rows without listeners. The go button below is still wired.
        try {
            // Each tip is HTML: a plain lead-in, then a label underlined in the highlight colour,
            // which marks the row as tappable.
            tv1.setText(Html.fromHtml(String.format("%s<font color='#FDE044'><u>%s</u></font>", "1.您最多可用蜂蜜抵扣支付金额的比例可查看", "我的等级")));
            tv2.setText(Html.fromHtml(String.format("%s<font color='#FDE044'><u>%s</u></font>", "2.您拥有的蜂蜜库存以及蜂蜜的获取方法可查看", "我的蜂蜜")));
            tvDesc.setText(getArguments().getString("desc"));
            layout1.setOnClickListener(v -> {
                // The route is opened before the dialog is dismissed, and the click is reported
                // last.
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.honeyLevelPath));
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            layout2.setOnClickListener(v -> {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.honeyNotePath));
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.findViewById(R.id.tv_go).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
