/*
 * Shows the new-user popup inviting the user to complete profile information for a gift. The gift
 * amount is read from AppConfig's honey settings. The layout is shared with
 * NewUserGreetedDialogFragment, so the head image, tip and button text are all set in code. The go
 * button opens the user settings route with a first flag and then dismisses.
 */
package com.welnelin.mishifeng.main.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewUserDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.main_fragment_dialog_new_user, container, false);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        TextView tvTip = view.findViewById(R.id.tv_tip);
        ImageView imageView = view.findViewById(R.id.iv_head);
        TextView tvGo = view.findViewById(R.id.tv_go);

        // The image and button label are set explicitly because the greeted popup inflates this
        // same layout with different content.
        imageView.setImageResource(R.drawable.ic_main_dialog_new_user);
        // The amount goes through FormatUtils.formatAmount before replacing %s. Html.fromHtml then
        // renders the font tag, so only the amount and currency text are coloured.
        tvTip.setText(Html.fromHtml(String.format("完善个人信息获取价值<font color=\"#FDE044\">%s元</font>新人礼包", FormatUtils.formatAmount(AppConfig.getInstance().getHoney().getNewUserGift()))));
        tvGo.setText("去完善信息");
        tvGo.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The settings screen receives first=true in the bundle alongside the route.
            bundle.putBoolean("first", true);
            JumpService.navigate("/user/settings", bundle);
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
