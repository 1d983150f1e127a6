/*
 * Shows a welcome popup announcing a honey gift whose amount comes from AppConfig. Both the close
 * and accept buttons hand off to NewUserDialogFragment. It reuses the new-user layout and replaces
 * its head image, tip and button text. Cancel, outside touches and the back key are all blocked,
 * so the popup can only be left through those two buttons.
 */
package com.welnelin.mishifeng.main.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewUserGreetedDialogFragment extends DialogFragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists when onCreateView runs, so window and cancel settings are
        // applied here before the view is inflated.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes it; every other key is passed on to normal
        // handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        return inflater.inflate(R.layout.main_fragment_dialog_new_user, container, false);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            // The next popup is shown through this fragment's manager before this one is
            // dismissed, so closing still leads to the new-user prompt.
            new NewUserDialogFragment().show(getFragmentManager(), "showNewUserDialog");
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        TextView tvTip = view.findViewById(R.id.tv_tip);
        TextView tvGo = view.findViewById(R.id.tv_go);
        ImageView imageView = view.findViewById(R.id.iv_head);

        imageView.setImageResource(R.drawable.ic_main_dialog_new_user_greeted);
        // Html.fromHtml renders the font tag so only the formatted greeted amount is coloured.
        tvTip.setText(Html.fromHtml(String.format("价值<font color=\"#FDE044\">%s元</font>的蜂蜜送给你啦～", FormatUtils.formatAmount(AppConfig.getInstance().getHoney().getNewUserGreeted()))));
        tvGo.setText("开心收下");
        tvGo.setOnClickListener(v -> {
            // Accepting chains to the same new-user prompt as the close button.
            new NewUserDialogFragment().show(getFragmentManager(), "showNewUserDialog");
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
