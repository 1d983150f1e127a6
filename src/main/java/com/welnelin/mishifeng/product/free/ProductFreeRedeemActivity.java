/*
 * Redeems a free-meal order either from a code typed into the first pager tab or from a scan
 * result delivered as a sticky EventBus event. onCreate reads the order id and type extras,
 * observes two activity-scoped view models, and loads the redeem-number data only when an order id
 * is present. Success of that load builds the two-tab pager. Both code paths send a params map of
 * order_id, redeem_type and code to submitRedeem. The redeem-result observer either posts a -259
 * event and closes the screen, or shows the error and allows scan submission again. A static flag
 * taken from the loaded model decides whether the second tab can be swiped to or touched.
 */
package com.welnelin.mishifeng.product.free;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.router.Scheme;
import com.welnelin.android.common.utils.KeyboardUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.free.model.RedeemNumberModel;
import com.welnelin.mishifeng.product.free.viewmodel.ProductFreeViewModel;
import com.welnelin.mishifeng.product.order.model.Result;
import com.welnelin.mishifeng.product.viewmodel.OrderRedeemViewModel;
import com.welnelin.mishifeng.product.widget.MerchantCodeLayout;
import com.welnelin.mishifeng.product.widget.MyViewPage;
import com.welnelin.mishifeng.product.widget.RedeemCodeLayout;
import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The router path lets this screen be opened by navigation; the extras it reads are orderId, type
 * and intoPosition.
 */
@Route(path = "/product/detailfreeredeem")
public class ProductFreeRedeemActivity extends MSFBaseActivity implements MerchantCodeLayout.freeCodeListener {

    private SimpleToolbar toolbar;
    private com.welnelin.mishifeng.product.widget.MyViewPage viewPager;
    private TabLayout tabLayout;
    private verificationAdapter adapter;
    private String orderId;
    private ProductFreeViewModel productFreeViewModel;
    private OrderRedeemViewModel orderRedeemViewModel;
    /**
     * Gates scan results. While a -206 submission is pending, later results are still consumed
     * but not submitted. It is set back to true when a redemption returns an error.
     */
    private boolean codeSubmittable = true;
    /**
     * Static so the static nested MyOnTouchListener can read it; every instance of this activity
     * shares it, and it holds the rnShow value of whichever model was loaded last.
     */
    private static boolean redeemCodeEnabled = true;
    private FrameLayout winnerLayout;
    /**
     * Taken from the launch intent (-1 when absent) and passed back unchanged in the -259 event
     * posted after a successful redemption.
     */
    private int type = -1;

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("霸王餐核销");
        winnerLayout = findViewById(R.id.fl_winner);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ArrayList<SimpleToolbar.MenuEntity> list = new ArrayList<>();
        SimpleToolbar.MenuEntity scanMenuEntity = new SimpleToolbar.MenuEntity();
        scanMenuEntity.title = "扫码";
        scanMenuEntity.iconRes = R.drawable.product_verification_scan;
        // Id 0 is the value the menu click switch matches to open the scanner.
        scanMenuEntity.id = 0;
        list.add(scanMenuEntity);
        toolbar.setMenuEntities(list);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        // onNotify consumes -206 events whose "result" extra holds scanned text.
                        JumpService.navigate("/product/shopscan", Bundle.EMPTY);
                        // Hides the winner overlay before the scan screen takes over.
                        winnerLayout.setVisibility(View.GONE);
                        SensorsDataAutoTrackHelper.trackMenuItem(item);
                        return true;
                }
                // Menu ids other than 0 are tracked but not consumed, so returning false lets
                // default handling run.
                SensorsDataAutoTrackHelper.trackMenuItem(item);
                return false;
            }
        });
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity_freeredeem);
        StatusBarCompat.setStatusBarColor(this, getResources()
                .getColor(R.color.toolbar_color), true);
        EventBus.getDefault().register(this);
        orderId = getIntent().getStringExtra("orderId");
        getIntent().getIntExtra("intoPosition", -1);
        type = getIntent().getIntExtra("type", -1);

        // Both view models are scoped to this activity, so their LiveData outlives neither the
        // screen nor a rotation.
        orderRedeemViewModel = new ViewModelProvider(this).get(OrderRedeemViewModel.class);
        productFreeViewModel = new ViewModelProvider(this).get(ProductFreeViewModel.class);

        orderRedeemViewModel.getRedeemResult().observe(this, new Observer<Resource<Result>>() {
            @Override
            public void onChanged(Resource<Result> resource) {
                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        ToastUtils.showToast("兑换成功");
                        // The -259 event carries the type extra this screen was launched with; the
                        // keyboard is hidden before finish so it does not linger over the previous
                        // screen.
                        EventBus.getDefault().post(new NotifyEvent(-259, "type", type));
                        KeyboardUtil.hideKeyboard(ProductFreeRedeemActivity.this);
                        finish();
                        break;
                    case ERROR:
                        ToastUtils.showToast(resource.getMessage());
                        // Only an error re-enables scanning, because success finishes the
                        // activity.
                        codeSubmittable = true;
                        break;
                    default:
                        break;
                }
            }
        });
        productFreeViewModel.getRedeemNumberResult().observe(this, new Observer<Resource<RedeemNumberModel>>() {
            @Override
            public void onChanged(Resource<RedeemNumberModel> resource) {
                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        // The pager gets its adapter only here, so until the load succeeds no tabs
                        // are shown.
                        setupVerificationTabs(resource.data);
                        break;
                    case ERROR:
                        // 显示错误信息
                        ToastUtils.showToast(resource.getMessage());
                        break;
                    default:
                        break;
                }
            }
        });
        // Without an order id nothing is loaded and the tabs never appear.
        if (!TextUtils.isEmpty(orderId)) {
            productFreeViewModel.setOrderId(orderId);
            productFreeViewModel.loadRedeemNumber();
        }
        // initView can run after loadRedeemNumber because LiveData only dispatches to observers
        // once the activity is STARTED, so viewPager and tabLayout are assigned before
        // setupVerificationTabs uses them.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky delivery hands over a -206 event that was posted while this activity was not
     * registered, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotify(NotifyEvent event) {
        if (event.getEventType() == -206) {
            if (codeSubmittable) {
                String result = (String) event.getExtras().get("result");
                // A result is rewritten only when it is an http or https URL containing "/mqr/",
                // in which case Scheme's last path of the parsed URI becomes the code; plain text
                // or any other URL is submitted as it is.
                if (!TextUtils.isEmpty(orderId)
                        && !TextUtils.isEmpty(result)
                        && result.contains("/mqr/")
                        && (result.startsWith("http://") || result.startsWith("https://"))) {
                    Scheme scheme = Scheme.from(Uri.parse(result));
                    result = scheme.getLastPath();
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("order_id", this.orderId);
                // redeem_type 2 marks a scanned code; onCodeEntered sends 1 for a typed code.
                params.put("redeem_type", 2);
                params.put("code", result);
                orderRedeemViewModel.submitRedeem(params);
                codeSubmittable = false;
            }
            // Runs whether or not the code was submitted, so the same sticky event is not
            // redelivered on a later registration.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void onCodeEntered(String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_id", this.orderId);
        params.put("redeem_type", 1);
        params.put("code", code);
        orderRedeemViewModel.submitRedeem(params);
    }

    /**
     * Builds the pager from the loaded model and installs a touch guard on each tab view.
     */
    private void setupVerificationTabs(RedeemNumberModel model) {
        ArrayList<View> list = new ArrayList<>();
        adapter = new verificationAdapter(this, list, model, this);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page using getPageTitle, so the loop
        // below sees two tabs.
        tabLayout.setupWithViewPager(viewPager);
        // rnShow drives both the pager's swipe switch and the static flag read by the touch guard.
        viewPager.setScrollble(model.rnShow);
        redeemCodeEnabled = model.rnShow;
        // Any reflection failure is caught, leaving the tabs working but without the touch guard.
        try {
            MyOnTouchListener listener = new MyOnTouchListener();
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View tabView = getTabView(tabLayout, i);
                if (tabView == null) {
                    continue;
                }
                // The tag stores the tab index that MyOnTouchListener unboxes to decide whether to
                // block the touch.
                tabView.setTag(i);
                tabView.setOnTouchListener(listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the tab's row view by reading TabLayout.Tab's non-public "view" field reflectively;
     * yields null if there is no tab at that position or the field cannot be read.
     */
    public View getTabView(TabLayout tabLayout, int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) return null;
        try {
            // The tab's view field is not public
            Field mView = TabLayout.Tab.class.getDeclaredField("view");
            mView.setAccessible(true);
            final View mTextView = (View) mView.get(tab);
            return mTextView;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fixed two-page adapter: page 0 hosts the merchant-code entry wired to the activity's
     * callback, page 1 shows the redeem code from the model.
     */
    static class verificationAdapter extends PagerAdapter {
        private Context mContext;
        private MerchantCodeLayout.freeCodeListener listener;
        private RedeemNumberModel model;

        public verificationAdapter(Context mContext,
                                   List<View> mListData,
                                   RedeemNumberModel model,
                                   MerchantCodeLayout.freeCodeListener listener) {
            this.mContext = mContext;
            this.model = model;
            this.listener = listener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the free_verification string array by position, so the array needs
            // at least two entries.
            return mContext.getResources()
                    .getStringArray(R.array.free_verification)[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            // Each page is wrapped in a horizontally centred LinearLayout; that panel is the
            // returned key, which is why isViewFromObject is an identity check.
            LinearLayout panel = new LinearLayout(context);
            panel.setGravity(Gravity.CENTER_HORIZONTAL);
            switch (position) {
                case 0:
                    MerchantCodeLayout merchantCodeLayout = new MerchantCodeLayout(context);
                    merchantCodeLayout.setFreeCodeListener(this.listener);
                    panel.addView(merchantCodeLayout);
                    break;
                case 1:
                    RedeemCodeLayout redeemCodeLayout = new RedeemCodeLayout(context);
                    redeemCodeLayout.setRedeemCode(model);
                    panel.addView(redeemCodeLayout);
                    break;
            }
            container.addView(panel);
            return panel;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Returning true consumes the touch so a disabled second tab cannot be selected by tapping,
     * and a toast is shown instead; otherwise false lets the tab handle the touch normally.
     */
    private static class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int item = (Integer) v.getTag();
            if (item == 1 && !redeemCodeEnabled) {
                ToastUtils.showToast("不支持兑换码");
                return true;
            }
            return false;
        }
    }
}
