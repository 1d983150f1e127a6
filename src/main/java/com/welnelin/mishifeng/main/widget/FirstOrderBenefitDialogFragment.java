/*
 * Shows a first-order benefit popup that cannot be cancelled. Its tip text comes from the
 * first-order limits in AccountUtils' user config, and the go button claims the benefit.
 * showPopupDelayed posts a MyRunnable to the main thread 100 ms later. That runnable shows the
 * dialog only if the activity is still usable and the config flag asks for the popup. A claim
 * request observes its LiveData until a non-LOADING status arrives. On success it clears the flag,
 * posts a NotifyEvent and closes the dialog.
 */
package com.welnelin.mishifeng.main.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.home.model.BenefitMode;
import com.welnelin.mishifeng.main.home.repository.MainRepository;
import com.welnelin.vendor.RpcEngine;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class FirstOrderBenefitDialogFragment extends DialogFragment {

    /**
     * Spinner shown while the claim request runs. It is created in onViewCreated, so
     * requestBenefit can only run once the view exists.
     */
    LoadingDialog loadingDialog;

    /**
     * Any exception from the framework dismissal is caught and printed, so click handlers and the
     * async callback can call this at any lifecycle point without crashing.
     */
    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The transparent window background replaces the default dialog frame, so only the
        // inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.main_fragment_dialog_first_benefit, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingDialog = new LoadingDialog(getContext());

        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        TextView tvTip = view.findViewById(R.id.tv_tip);
        // The two %s placeholders take the max days and max honey values, in that order; values 30
        // and 50 give a second line stating 30 days of validity and at most 50g of honey.
        tvTip.setText(String.format("1.首单付多少返多少哦！\n2.有效期为%s天 最多返%sg蜂蜜",
                AccountUtils.getUserConfig().getFirstOrderBenefit().getMaxDays(), AccountUtils.getUserConfig().getFirstOrderBenefit().getMaxHoney()));

        view.findViewById(R.id.tv_go).setOnClickListener(v -> {
            requestBenefit();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Cancel and outside taps are disabled, and the key listener returns true only for
        // KEYCODE_BACK, which consumes back presses. The user can leave only through the close
        // button or the claim callback.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }

    /**
     * Forwards hidden, resume and visible-hint changes to the analytics auto-track helper; the
     * next two overrides follow the same pattern.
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

    /**
     * Holds the activity only through a WeakReference, so a pending delayed post does not keep
     * that activity reachable.
     */
    private static class MyRunnable implements Runnable {
        private final WeakReference<BaseActivity> activityRef;

        public MyRunnable(BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {

            try {
                // Returns early if the activity has been collected, is finishing, or its content
                // view has no window token, because there is then no attached window to show a
                // dialog on.
                if (activityRef.get() == null || activityRef.get().isFinishing() || activityRef.get().findViewById(android.R.id.content).getWindowToken() == null)
                    return;

                // The popup appears only while this flag is set; a successful claim clears it.
                if (AccountUtils.getUserConfig().getFirstOrderBenefit().isIsShowPop()) {
                    new FirstOrderBenefitDialogFragment().show(activityRef.get().getSupportFragmentManager(), "firstorderbenefitdialogfragment");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * All activity and flag checks happen when the runnable executes 100 ms later, not at call
     * time.
     */
    public static void showPopupDelayed(BaseActivity activity) {
        RpcEngine.postToMainDelayed(new FirstOrderBenefitDialogFragment.MyRunnable(activity), 100);
    }

    private void requestBenefit() {
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("benefit_type", 1);

        LiveData<Resource<BenefitMode>> data = new MainRepository().getBenefitMode(params);
        // LiveData.observeForever must be called on the main thread, so the registration is posted
        // there. Because it is not tied to this fragment's lifecycle, the observer has to remove
        // itself.
        new Handler(Looper.getMainLooper()).post(() -> data.observeForever(new Observer<Resource<BenefitMode>>() {
            @Override
            public void onChanged(Resource<BenefitMode> resource) {
                // Updates are ignored once the fragment has no activity or is detached.
                if (resource == null || getActivity() == null || isDetached())
                    return;

                // The first non-LOADING resource removes the observer and hides the spinner, so
                // only one final result is handled.
                if (resource.status != Resource.Status.LOADING) {
                    data.removeObserver(this);
                    loadingDialog.dismissSafely();
                }

                switch (resource.status) {
                    case SUCCESS:
                        // The success toast is shown only when the returned id is positive.
                        if (resource.data.id > 0) {
                            ToastUtils.showToast("领取成功");
                        }
                        // Clearing the flag stops MyRunnable from showing the popup again.
                        // NotifyEvent -2021 tells EventBus subscribers the claim succeeded.
                        AccountUtils.getUserConfig().getFirstOrderBenefit().setIsShowPop(false);
                        EventBus.getDefault().post(new NotifyEvent(-2021));
                        dismissAllowingStateLoss();
                        break;
                    case ERROR:
                        break;
                    default:
                        return;

                }
                // 成功或失败均提示信息并关闭弹窗
                ToastUtils.showToast(resource.message);
                dismissAllowingStateLoss();
            }
        }));
    }

}
