/*
 * Shows a level-up popup that reads the current level id from AccountUtils' user config. The go
 * button opens the honey level route through a built scheme and then closes the popup. The close
 * button only dismisses, and lifecycle changes are reported to the analytics auto-track helper.
 */
package com.welnelin.mishifeng.main.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.main.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewLevelDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The transparent window background replaces the default dialog frame, so only the
        // inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.main_fragment_dialog_new_level, container, false);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        TextView ivLevelValue = view.findViewById(R.id.iv_level_value_bg);
        TextView tvTip = view.findViewById(R.id.tv_tip);

        // Both texts are filled only when level info exists; otherwise the layout's own text
        // stays. With level id 3, the badge reads LV3 and the tip congratulates the user on
        // reaching LV3.
        if (AccountUtils.getUserConfig().getUserLevelInfoBean() != null){
            ivLevelValue.setText(String.format("LV%s", AccountUtils.getUserConfig().getUserLevelInfoBean().getLevelId()));
            tvTip.setText(String.format("恭喜你升级到LV%s！", AccountUtils.getUserConfig().getUserLevelInfoBean().getLevelId()));
        }

        view.findViewById(R.id.tv_go).setOnClickListener(v -> {
            // The route path is turned into a full scheme by RouteMapped before JumpService opens
            // it.
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.honeyLevelPath));
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }

    /**
     * Forwards hidden, resume and visible-hint changes to the analytics auto-track helper so the
     * dialog is tracked like a page.
     */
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
