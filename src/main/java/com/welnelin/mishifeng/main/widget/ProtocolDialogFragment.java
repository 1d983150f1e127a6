/*
 * Decides whether to show a non-cancellable protocol dialog, and shows it from a ProtocolBean.
 * fetchProtocol sends the stored PROTOCOL_VERSION to MainRepository and registers a
 * ResourceObserver on the main thread. Once the activity is attached and current, a successful
 * bean with a description shows this dialog, while an empty result or an error goes straight to
 * HomeAdDialogHelper.onHomeShown. In the dialog, confirm initialises Umeng, stores the bean's
 * version and then calls onHomeShown. Cancel clears the stored version, finishes the task's
 * activities and exits the process.
 */
package com.welnelin.mishifeng.main.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ChannelUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.article.helper.HomeAdDialogHelper;
import com.welnelin.mishifeng.main.common.article.model.ProtocolBean;
import com.welnelin.mishifeng.main.home.repository.MainRepository;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.bluecabin.textoo.Textoo;

import timber.log.Timber;

public class ProtocolDialogFragment extends DialogFragment {

    /**
     * The bean travels as a Serializable argument; onViewCreated casts it back and reads it
     * without a null check, so callers must pass a non-null bean.
     */
    public static ProtocolDialogFragment createWithBean(ProtocolBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        ProtocolDialogFragment fragment = new ProtocolDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cloning the inflater into a context themed with R.style.AppThemeBlueAccent makes the
        // layout's views take that style whatever the host activity's theme is.
        LayoutInflater lf = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppThemeBlueAccent));
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = lf.inflate(R.layout.main_fragment_dialog_protocoldialog, container, false);
        // The buttons are the only way out. The dialog is not cancellable, outside touches are
        // ignored, and the key listener consumes KEYCODE_BACK by returning true, while other keys
        // pass through.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The height is reapplied on every resume at 70% of the screen height; for example, a 2000
        // px screen gives 1400 px after the int cast.
        params.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7);
        getDialog().getWindow().setAttributes(params);
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        ProtocolBean protocolBean = (ProtocolBean) getArguments().getSerializable("bean");
        tvTitle.setText(protocolBean.getTitle());
        // The description is HTML. Textoo turns its links into clickable spans whose handler opens
        // the link value through JumpService and returns true to consume the click; a null value
        // returns false so default handling runs.
        tvContent.setText(Html.fromHtml(protocolBean.getDescription()));

        Textoo.config(tvContent).addLinksHandler((view1, span) -> {
            if (span != null) {
                JumpService.openScheme(span);
                return true;
            }
            return false;
        }).apply();
        // The tip is optional. When it is empty, tvTip keeps whatever text the layout gives it and
        // gets no link handling.
        if (!TextUtils.isEmpty(protocolBean.getTip())) {
            tvTip.setText(Html.fromHtml(protocolBean.getTip()));
            Textoo.config(tvTip).addLinksHandler((view1, span) -> {
                if (span != null) {
                    JumpService.openScheme(span);
                    return true;
                }
                return false;
            }).apply();
        }

        tvCancel.setOnClickListener(view1 -> {
            try {
                // Clearing PROTOCOL_VERSION makes the next fetchProtocol send an empty version.
                // The app then finishes every activity in the task and ends the process. Any
                // exception is printed so that the click is still tracked.
                PreferenceUtils.putString2("PROTOCOL_VERSION", "");
                dismissAllowingStateLoss();
                if (getActivity() != null) {
                    getActivity().finishAffinity();
                }
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });
        tvConfirm.setOnClickListener(view1 -> {
            // Umeng is initialised only on confirm, and only while an activity is attached; the
            // version is stored either way.
            if (getActivity() != null) {
                Timber.e("弹窗执行");
                UMConfigure.init(getActivity(), AppConst.UMENG_APP_KEY, ChannelUtils.getChannel(), 1, null);
            }
            // fetchProtocol sends this stored version code on its next call.
            PreferenceUtils.putString2("PROTOCOL_VERSION", protocolBean.getVersionCode());
            dismissAllowingStateLoss();
            // The home flow continues only after dismissing, just as it does in ResourceObserver's
            // ERROR and empty-SUCCESS branches.
            HomeAdDialogHelper.getInstance().onHomeShown();
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            super.show(manager, tag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The repository call runs on the caller's thread, but observeForever must be called on the
     * main thread, so registration is posted to the main looper. observeForever ignores lifecycle,
     * so the observer detaches itself after a final result and holds the activity only weakly in
     * the meantime.
     */
    public static void fetchProtocol(BaseActivity activity) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("protocol_version", PreferenceUtils.getString("PROTOCOL_VERSION", ""));
        LiveData<Resource<ProtocolBean>> protocolData = new MainRepository().getProtocol(map);
        new Handler(Looper.getMainLooper()).post(() -> {
            protocolData.observeForever(new ResourceObserver(activity, protocolData));
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Handles protocol results for one activity and decides between showing the dialog and
     * continuing the home flow.
     */
    private static class ResourceObserver implements Observer<Resource<ProtocolBean>> {
        private final WeakReference<BaseActivity> activityRef;
        private final LiveData<Resource<ProtocolBean>> protocolData;

        public ResourceObserver(BaseActivity activity, LiveData<Resource<ProtocolBean>> protocolData) {
            this.activityRef = new WeakReference<>(activity);
            this.protocolData = protocolData;
        }

        @Override
        public void onChanged(Resource<ProtocolBean> resource) {
            // The event is dropped while the activity is gone or is finishing. While it has no
            // window or is not the current activity, the event is retried once its window gains
            // focus. The observer stays attached in both cases.
            BaseActivity activity = activityRef.get();
            if (resource == null || activity == null || activity.isFinishing()) {
                return;
            }
            // The window token stays null until the content view is attached, and the activity
            // must also be the one BaseApplication reports as current. For example, a result that
            // arrives before attachment is replayed when the window first gains focus.
            if (activity.findViewById(android.R.id.content).getWindowToken() == null || activity != BaseApplication.getInstance().getCurrentActivity()) {
                retryOnFocus(activity, resource);
                return;
            }
            // A final SUCCESS or ERROR detaches the observer before it is handled, so later
            // emissions of protocolData no longer reach it; LOADING keeps it attached to wait.
            if (resource.status != Resource.Status.LOADING) {
                protocolData.removeObserver(this);
            }
            switch (resource.status) {
                case SUCCESS:
                    // The dialog is shown only for a bean with a non-empty description; otherwise
                    // the home flow continues at once.
                    if (resource.data != null && !TextUtils.isEmpty(resource.data.getDescription())) {
                        ProtocolDialogFragment.createWithBean(resource.data).show(activityRef.get().getSupportFragmentManager(), "ProtocolDialogFragment");
                    } else {
                        HomeAdDialogHelper.getInstance().onHomeShown();
                    }
                    break;
                case LOADING:
                    break;
                case ERROR:
                    HomeAdDialogHelper.getInstance().onHomeShown();
                    break;
            }
        }

        /**
         * The listener removes itself on the first gain of focus and reruns onChanged with the
         * same resource. That rerun checks every condition again and may schedule another retry.
         */
        private void retryOnFocus(BaseActivity activity, Resource<ProtocolBean> resource) {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    if (hasFocus) {
                        activity.getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                        onChanged(resource);
                    }
                }
            });
        }
    }
}
