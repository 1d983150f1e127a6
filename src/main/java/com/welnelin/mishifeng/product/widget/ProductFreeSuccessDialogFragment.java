/*
 * A dialog shown after a successful signup, with a close button, a link line that opens the
 * activity rule, and a share button. onCreateView clears the window background and inflates the
 * layout. onViewCreated wires the three click handlers and reads the share data from the arguments
 * under the key "free_share". The share handler reads shareId at click time, so setShareId works
 * any time before the tap. The lifecycle overrides forward visibility changes to the analytics
 * helper.
 */
package com.welnelin.mishifeng.product.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.InteractionShareMode;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.share.ShareBean;
import com.welnelin.share.ShareUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 霸王餐报名成功弹窗
 */
@SensorsDataFragmentTitle(title = "霸王餐报名成功")
public class ProductFreeSuccessDialogFragment extends DialogFragment {

    private TextView contentView;
    private InteractionShareMode shareMode;
    /**
     * Read only when the share button is tapped.
     */
    private String shareId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window lets the inflated layout's own background define the dialog's look;
        // getDialog() is non-null here only when the fragment is shown as a dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.product_fragment_dialog_success, container, false);
        return view;
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView premiumExchange = view.findViewById(R.id.tv_share);
        // dismissAllowingStateLoss does not throw if state has already been saved.
        view.findViewById(R.id.iv_close).setOnClickListener(view1 -> {
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });
        contentView = view.findViewById(R.id.tv_content);
        SpannableStringBuilder builder = new SpannableStringBuilder("告别中奖绝缘体，霸王餐攻略在这里！查看攻略");
        // The last four characters are the link text; in this 21-character string the body spans 0
        // to 17 in dark grey at 14dp and the link spans 17 to 21 in blue at 12dp.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, builder.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(14, true), 0, builder.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#628DB7")), builder.length() - 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(12, true), builder.length() - 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(builder);
        contentView.setOnClickListener(view1 -> {
            // With no rule address configured, customer service opens instead.
            if (TextUtils.isEmpty(AppConfig.getInstance().getFreeActivityRule())) {
                JumpService.openCustomerService();
            } else {
                JumpService.openScheme(AppConfig.getInstance().getFreeActivityRule());
            }
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });
        Bundle bundle = getArguments();
        // Without arguments the share button gets no handler, but the analytics hook still runs
        // before returning.
        if (null == bundle) {
            ToastUtils.showToast("无效分享内容");
            SensorsDataAutoTrackHelper.onFragmentViewCreated(ProductFreeSuccessDialogFragment.this, view, savedInstanceState);
            return;
        }
        shareMode = bundle.getParcelable("free_share");
        premiumExchange.setOnClickListener(v -> {
            // Builds the bean from the parceled share mode, adds "copy_link" to onlySelectChannel,
            // and sets object type, page name and shareId before sharing.
            ShareBean bean = shareMode.makeShareBean();
            bean.onlySelectChannel.add("copy_link");
            bean.setShareObjectType(3);
            bean.setPageName("霸王餐详情页");
            bean.setShareId(shareId);
            ShareUtils.share(getActivity(), bean);
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Every path through this method ends with this analytics call, including the early return
        // above.
        SensorsDataAutoTrackHelper.onFragmentViewCreated(ProductFreeSuccessDialogFragment.this, view, savedInstanceState);
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /**
     * Each of these three overrides calls super first, then reports the change to the analytics
     * helper.
     */
    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
