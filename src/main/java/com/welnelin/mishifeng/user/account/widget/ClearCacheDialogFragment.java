/*
 * Shows a bottom sheet that clears the app cache on request. Tapping delete hands
 * MSFFileUtils.clearCache to RpcEngine.execute, then posts a DeleteCacheEvent. The fragment is
 * registered with EventBus from onAttach until onDetach, so it receives that event on the main
 * thread, dismisses itself and shows a toast. Cancel dismisses the sheet without clearing.
 */
package com.welnelin.mishifeng.user.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welnelin.mishifeng.common.util.MSFFileUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.event.DeleteCacheEvent;
import com.welnelin.vendor.RpcEngine;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClearCacheDialogFragment extends BottomSheetDialogFragment {
    public static ClearCacheDialogFragment newInstance() {
        ClearCacheDialogFragment fragment = new ClearCacheDialogFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach limit the time the fragment can receive
        // DeleteCacheEvent; an event posted after detach is not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.user_custom_bottom_sheet_dialogt_heme);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // setFlags with FLAG_NOT_TOUCH_MODAL as the value and both flags in the mask turns on
        // not-touch-modal and clears dim-behind. The area behind the sheet is therefore not
        // dimmed, and touches outside the sheet go to the windows behind it.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_fragment_clear_cache_dialog, container, false);
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> {
            // The event is posted only after clearCache returns, and the sheet is dismissed in
            // onEventDelete rather than here.
            RpcEngine.execute(() -> {
                MSFFileUtils.clearCache();
                EventBus.getDefault().post(new DeleteCacheEvent());
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.tv_cancle).setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(DeleteCacheEvent event) {
        dismiss();
        ToastUtils.showToast("缓存已清理");
    }
}
