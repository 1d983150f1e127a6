/*
 * Bottom-sheet fragment that shows discount details for a product package: an estimated saving
 * line, a list of coupons, and a section about deducting with honey. The caller hands over data
 * with setCouponData before the view exists. onCreateView only finds views and fixes the content
 * height to three quarters of the screen. onViewCreated then fills the views from the stored
 * fields. onStart adjusts the dialog window and bottom sheet so the sheet opens at the content's
 * measured height.
 */
package com.welnelin.mishifeng.product.detail.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.detail.view.adapter.CouponAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.bluecabin.textoo.Textoo;

/**
 * Gives this fragment the page title that the Sensors Data analytics SDK records for it.
 */
@SensorsDataFragmentTitle(title = "套餐优惠弹窗")
public class ProductDetailCouponDialog extends BottomSheetDialogFragment {

    private SimpleToolbar toolbar;
    private TextView discountText;
    private RecyclerView couponRecycler;
    private CouponAdapter couponAdapter;
    private int discountAmount;
    private ProductDetail.CouponInfo couponInfo;
    private RelativeLayout deductLayout;
    private TextView deductPriceText;
    private TextView honeyTitleText;
    private LinearLayout honeyLayout;
    private TriangleView triangleView;
    private View couponLayout;

    public static ProductDetailCouponDialog newInstance() {
        return new ProductDetailCouponDialog();
    }

    /**
     * Must be called before onViewCreated, which reads both fields once. discountAmount is always
     * overwritten, but a null couponInfo is ignored, so an earlier value survives.
     */
    public void setCouponData(int discountAmount,ProductDetail.CouponInfo couponInfo){
        this.discountAmount = discountAmount;
        if(couponInfo != null){
            this.couponInfo = couponInfo;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_detail_dialog, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setInnerText("优惠");
        // Adds a single close icon as menu item 0, with no title.
        toolbar.setMenuItem(0, "", R.drawable.ic_btn_close);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onMenuItemClick(MenuItem item) {
                dismiss();
                SensorsDataAutoTrackHelper.trackMenuItem(item);
                // Dismisses the sheet and reports the click to analytics before returning false.
                return false;
            }
        });
        discountText = view.findViewById(R.id.text_discount);
        couponRecycler = view.findViewById(R.id.recycler_coupon);
        triangleView = view.findViewById(R.id.triangle_view);
        triangleView.setPaintColor(getResources().getColor(R.color.udesk_color_f9f9f9));
        deductLayout = view.findViewById(R.id.rl_deduct);
        deductPriceText = view.findViewById(R.id.tv_deduct_price);
        honeyTitleText = view.findViewById(R.id.tv_honey_title);
        honeyLayout = view.findViewById(R.id.ll_honey);
        couponLayout = view.findViewById(R.id.rl_coupon);
        ConstraintLayout wrapper = view.findViewById(R.id.cl_container_wrapper);
        // Fixes the wrapper's height to three quarters of the screen height in pixels using
        // integer math; for example, 2340 px gives 1755 px. Its bottom is pinned to the parent's
        // bottom.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels * 3 / 4);
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        wrapper.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background means only the inflated layout's own backgrounds are
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final Dialog dialog = getDialog();
        if (dialog != null) {
            View view = dialog.findViewById(R.id.design_bottom_sheet);
            // design_bottom_sheet is the container the Material bottom-sheet dialog wraps the
            // content in. Matching the parent lets it take the full height.
            view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            // for dialog to watch touch outside event
            dialog.setCanceledOnTouchOutside(true);
            // Both the dialog and the fragment are made cancelable, so a back press or a tap
            // outside dismisses the sheet.
            dialog.setCancelable(true);
            setCancelable(true);
        }

        // size the bottom sheet to the content once it is measured
        View rootView = getView();
        if (rootView != null) {
            // Posted so it runs after the first layout pass, when getMeasuredHeight returns the
            // real content height. Using that height as the peek height shows the whole content at
            // once instead of the behavior's default collapsed height.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    final View parent = (View) rootView.getParent();
                    CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) (parent.getLayoutParams())).getBehavior();
                    if (behavior instanceof BottomSheetBehavior) {
                        ((BottomSheetBehavior) behavior).setPeekHeight(rootView.getMeasuredHeight());
                    }
                    parent.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A zero or negative amount leaves the discount text as the layout defines it.
        if(discountAmount > 0){
            discountText.setText(String.format("当前套餐预计可减 %s",FormatUtils.formatYuan(discountAmount)));
        }
        // Without coupon info, the deduction, coupon list and coupon sections are all hidden and
        // nothing else is filled in.
        if(couponInfo == null){
            deductLayout.setVisibility(View.GONE);
            couponRecycler.setVisibility(View.GONE);
            couponLayout.setVisibility(View.GONE);
            return;
        }else {
            if(couponInfo.getCouponList() == null || couponInfo.getCouponList().isEmpty()){
                couponLayout.setVisibility(View.GONE);
                couponRecycler.setVisibility(View.GONE);
            }else {
                couponLayout.setVisibility(View.VISIBLE);
                couponRecycler.setVisibility(View.VISIBLE);
            }
        }
        // The adapter is still created and given the list when it is null or empty; in that case
        // the recycler was hidden just above.
        couponAdapter = new CouponAdapter(getContext());
        couponAdapter.setData(couponInfo.getCouponList());
        couponRecycler.setAdapter(couponAdapter);
        couponRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        if(couponInfo.isHoneyShow()){
            // A deduction of zero still produces the text; only a negative value skips it.
            if(couponInfo.getDiscountHoney() >= 0){
                deductPriceText.setText(String.format("使用蜂蜜最多可抵%s",FormatUtils.formatYuan(couponInfo.getDiscountHoney())));
            }
            // Both early returns come before deductLayout is made visible, so it keeps whatever
            // visibility the layout file gives it.
            if (couponInfo.getDiscountHoneyDesc() == null) {
                return;
            }
            if (TextUtils.isEmpty(couponInfo.getDiscountHoneyDesc().getTitle()) && couponInfo.getDiscountHoneyDesc().getUse() == null) {
                return;
            }
            deductLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(couponInfo.getDiscountHoneyDesc().getTitle())){
                honeyTitleText.setText(Html.fromHtml(couponInfo.getDiscountHoneyDesc().getTitle()));
            }
            if(couponInfo.getDiscountHoneyDesc().getUse() != null){
                String[] descArray = couponInfo.getDiscountHoneyDesc().getUse();
                for (String desc : descArray) {
                    if (!TextUtils.isEmpty(desc)) {
                        TextView textView = new TextView(getContext());
                        textView.setTextSize(12);
                        textView.setText(Html.fromHtml(desc));
                        //控制富文本超链接可点击
                        Textoo.config(textView).addLinksHandler((view1, url) -> {
                            if (url != null) {
                                JumpService.openScheme(url);
                                return true;
                            }
                            return false;
                        }).apply();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        // 15 is in raw pixels, not dp, so the gap looks different on screens of
                        // different density.
                        params.topMargin = 15;
                        textView.setLayoutParams(params);
                        honeyLayout.addView(textView);
                    }
                }
            }
        }else{
            // When isHoneyShow is false, the deduction section is hidden regardless of the other
            // honey fields.
            deductLayout.setVisibility(View.GONE);
        }
    }
}
