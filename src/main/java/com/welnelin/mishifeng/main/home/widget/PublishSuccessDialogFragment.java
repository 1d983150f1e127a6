/*
 * Shows a dialog after an article is published, with honey amounts from the app config, a close
 * button and a button that opens the honey note page. Both buttons dismiss with state loss
 * allowed. Each click and lifecycle hook reports to the Sensors analytics helper after its normal
 * work.
 */
package com.welnelin.mishifeng.main.home.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.main.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PublishSuccessDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the window background so only the layout's own background is drawn; getDialog()
        // is non-null only when the fragment is shown as a dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.main_fragment_dialog_publish_success, container, false);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            // dismissAllowingStateLoss avoids an exception if the click lands after the host's
            // state was saved.
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        TextView value1 = view.findViewById(R.id.value_1);
        TextView value2 = view.findViewById(R.id.value_2);
        view.findViewById(R.id.tv_go).setOnClickListener(v -> {
            // Opens the route before dismissing, so the jump starts while the fragment is still
            // attached.
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.honeyNotePath));
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        try {
            // If the config or its honey data is missing, the exception is printed and both labels
            // keep their layout text. With numeric getters, a publish value of 10 shows "+10g",
            // and recommend 3 plus interactive 2 shows "+5g".
            value1.setText(String.format("+%sg", AppConfig.getInstance().getHoney().getArticlePublish()));
            value2.setText(String.format("+%sg", AppConfig.getInstance().getHoney().getArticleRecommend() + AppConfig.getInstance().getHoney().getArticleInteractive()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The analytics hook comes after the views and listeners are set up.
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
