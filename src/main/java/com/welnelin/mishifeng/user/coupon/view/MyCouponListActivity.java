/*
 * Screen at route "/user/coupon-list" that hosts a CouponListFragment with type "1" below a
 * toolbar that has back, history and add buttons. Back finishes the activity, history navigates to
 * "/user/coupon-history", and add shows a RedeemCodeDialog; the history and add buttons also
 * record a Tracker event. The status bar is set up before the views are bound.
 */
package com.welnelin.mishifeng.user.coupon.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.coupon.view.CouponListFragment;
import com.welnelin.mishifeng.coupon.view.RedeemCodeDialog;
import com.welnelin.mishifeng.user.R;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Route(path = "/user/coupon-list")
public class MyCouponListActivity extends MSFBaseActivity {
    private SimpleToolbar toolbar;
    private TextView historyButton;
    private TextView addButton;
    private ImageView backButton;

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        // The back and history buttons are looked up inside the toolbar, while the add button
        // comes from the activity layout.
        backButton = toolbar.findViewById(R.id.btn_back);
        historyButton = toolbar.findViewById(R.id.btn_coupon_history);
        addButton = findViewById(R.id.btn_coupon_add);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Bundle.EMPTY passes no extras to the history screen.
                JumpService.navigate("/user/coupon-history", Bundle.EMPTY);
                Tracker.trackEvent("c_coupin_history");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                RedeemCodeDialog redeemCodeDialog = new RedeemCodeDialog();
                // Shown through this activity's own fragment manager under a fixed tag.
                redeemCodeDialog.show(getSupportFragmentManager(),
                        "add-coupon-redeem-code-dialog");
                Tracker.trackEvent("c_code_redeem");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_my_coupon_list);
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarColor(R.color.white);
        bar.statusBarDarkFont(true);
        bar.fitsSystemWindows(true);
        // init applies the white status bar colour, the dark icons and the fitsSystemWindows
        // setting chosen above, so it has to come after those calls.
        bar.init();
        initView();

        Bundle bundle = new Bundle();
        // Type "1" is what this screen gives CouponListFragment; the history screen uses "2" and
        // "3".
        bundle.putString("type", "1");
        Fragment fragment = new CouponListFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the earlier fragment, so a second copy is not stacked in the container.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.content_container, fragment);
            fragmentTransaction.commit();
        }
    }
}
