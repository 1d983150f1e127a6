/*
 * Shows a success dialog that cannot be cancelled. Its close button only dismisses it, and its
 * confirm button dismisses it and opens the coupon list route built from
 * RouteMapped.couponListPath. The confirm listener is attached in onViewCreated, and only when
 * arguments are present, so a caller that wants a working confirm button must pass a Bundle, even
 * an empty one. The remaining overrides forward visibility changes to the SensorsData
 * auto-tracker.
 */
package com.welnelin.mishifeng.user.coupon.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.user.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@SensorsDataFragmentTitle(title = "优惠券领取成功弹窗")
public class GetCouponSuccessDialogFragment extends DialogFragment {
    /**
     * Both are taken from the inflated layout in initView, which runs in onCreateView, before
     * onViewCreated uses confirmButton.
     */
    private View confirmButton, closeButton;

    private void initView(View root) {
        confirmButton = root.findViewById(R.id.btn_confirm);
        closeButton = root.findViewById(R.id.btn_close);

        // Only the close button is wired here; the confirm button waits for onViewCreated and its
        // arguments check.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.user_fragment_coupon_dialog_success, container, false);
        initView(root);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Colour 0 is fully transparent, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // Back presses and outside taps are ignored, so the buttons are how the user leaves.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the confirm button keeps no click listener, although the view is still
        // reported to the tracker.
        if (bundle == null) {
            SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
            return;
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                // Dismisses first and then opens the coupon list route, which resolves to
                // MyCouponListActivity's "/user/coupon-list".
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.couponListPath));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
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
