/*
 * Shows the screen after a payment and logs a "pay_result" tracking event. onCreate reads tracking
 * labels, a booking phone number, the order id and the trade number from the Intent into a
 * CashierViewModel, and subscribes to its payment result. It closes the screen when the order id
 * is empty. onPostCreate either asks the view model to query the result, when no savedAmount extra
 * was passed, or uses the passed amount directly. A successful result fills the views through
 * initData and logs the event, while an error shows a toast and logs the same event marked as
 * failed. The buttons open the order list or the product home, and the call link opens a bottom
 * dialog that hands the booking number to the phone dialer.
 */
package com.welnelin.mishifeng.product.payment.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.payment.model.PaymentResult;
import com.welnelin.mishifeng.product.payment.viewmodel.CashierViewModel;

import java.util.HashMap;

@Route(path = "/product/paymentresult")
public class PaymentResultActivity extends MSFBaseActivity implements View.OnClickListener {
    private SimpleToolbar toolbar;
    private PaymentResult paymentResult;
    private CashierViewModel cashierViewModel;
    private String savedAmount;
    private String dialNumber;
    private TextView savedAmountView;
    private TextView orderListButton;
    private TextView productListButton;
    private TextView callView;
    private boolean honeyLimit;
    private String bookTel;
    private HashMap<String,Object>trackParams=new HashMap<>();
    private String moduleNameClass1;
    private String moduleNameClass2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar styling needs API 23 or higher, and any failure while applying it is
        // swallowed so the screen still loads.
        try {
            // 手动修改状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(getColor(R.color.toolbar_color));
            }
        } catch (Throwable e) {

        }
        setContentView(R.layout.product_activity_payment_result);
        // Extras are copied only when present, so trackParams never receives null module names.
        if(getIntent().getStringExtra("module_name_class1")!=null){
            moduleNameClass1=getIntent().getStringExtra("module_name_class1");
        }
        if(getIntent().getStringExtra("module_name_class2")!=null){
            moduleNameClass2=getIntent().getStringExtra("module_name_class2");
        }
        if(moduleNameClass1!=null){
            trackParams.put("module_name_class1",moduleNameClass1);
        }
        if(moduleNameClass2!=null){
            trackParams.put("module_name_class2",moduleNameClass2);
        }
        cashierViewModel = new ViewModelProvider(this).get(CashierViewModel.class);
        // Registered before onPostCreate calls queryPaymentResult, so the result of that query
        // reaches this observer; the isDestroyed check drops callbacks that arrive after the
        // activity is gone.
        cashierViewModel.getPaymentResult().observe(this, resource -> {
            if (resource == null || isDestroyed()) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    // A SUCCESS with null data leaves the views and tracking unchanged.
                    paymentResult = resource.data;
                    if (paymentResult != null) {
                        savedAmount = paymentResult.getSavedAmount();
                        honeyLimit = paymentResult.isHoneyLimit();
                        initData();
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.getMessage());
                    // The error path fills placeholder values (order id "0", price 0, is_success
                    // false) so the "pay_result" event has the same keys as a successful one.
                    trackParams.put("order_id","0");
                    trackParams.put("current_price",0);
                    trackParams.put("is_success",false);
                    trackParams.put("result_msg",resource.getMessage());
                    TrackEvent.Builder pay_trac=TrackEvent.track();
                    pay_trac.setValue(trackParams);
                    Tracker.trackEventObject("pay_result", pay_trac.build());
                    break;

            }
        });

        // Normalised to "" so onPostCreate can call equals on it without a null check.
        bookTel = getIntent().getStringExtra("bookTel");
        if(bookTel == null){
            bookTel = "";
        }
        cashierViewModel.setOrderId(getIntent().getStringExtra("orderId"));
        cashierViewModel.setTradeNo(getIntent().getStringExtra("tradeNo"));
        // This check runs after the observer is registered but before initView, so returning here
        // leaves the view fields unset.
        if (TextUtils.isEmpty(cashierViewModel.getOrderId())) {
            ToastUtils.showToast("无效订单Id");
            finish();
            return;
        }
        initView();
        // Pre-payment details are added only when the view model already holds them; these keys
        // stay in trackParams and are sent with every later "pay_result" event.
        if(cashierViewModel.getPrePayment()!=null){
        trackParams.put("activity_id",cashierViewModel.getPrePayment().getActivityId());
        trackParams.put("page_name","支付结果");
        trackParams.put("activity_type",String.valueOf(cashierViewModel.getPrePayment().getActivitySourceType()));
        trackParams.put("item_id",cashierViewModel.getPrePayment().getItemId());
        trackParams.put("item_name",cashierViewModel.getPrePayment().getItemName());
        trackParams.put("branch_id",cashierViewModel.getPrePayment().getBranchId());
        trackParams.put("branch_name",cashierViewModel.getPrePayment().getBranchName());
        trackParams.put("coupon_id",String.valueOf(cashierViewModel.getPrePayment().getCouponDiscount().getUserCouponId()));
        trackParams.put("coupon_name",cashierViewModel.getPrePayment().getCouponDiscount().getCouponTitle());
        trackParams.put("coupon_type",String.valueOf(cashierViewModel.getPrePayment().getCouponDiscount().getCouponType()));
        trackParams.put("coupon_amount",cashierViewModel.getPrePayment().getCouponDiscount().getDiscountPrice());
        trackParams.put("payment_method",cashierViewModel.getSourceId());
        trackParams.put("honey",cashierViewModel.getPrePayment().getHoneyDeduction().getDecAmount());}
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The savedAmount extra chooses the path: when it is empty the result is fetched from the
        // server; otherwise the passed amount is used and initData runs only if a result has
        // already arrived.
        String tempSavedAmount = getIntent().getStringExtra("savedAmount");
        if (TextUtils.isEmpty(tempSavedAmount)) {
            cashierViewModel.queryPaymentResult();
        } else {
            savedAmount = tempSavedAmount;
            if (paymentResult != null) {
                initData();
            }
            // With the savedAmount extra present, the call link is driven by the bookTel extra
            // instead of by a server result.
            if (!bookTel.equals("")) {
                callView.setVisibility(View.VISIBLE);
                dialNumber = bookTel;
            }
        }

    }

    private void initData() {
        // honeyLimit takes priority over the saved amount: it shows the note text and relabels the
        // product button, which onClick then routes to the order-type page.
        if (honeyLimit) {
            findViewById(R.id.tv_desc_no_article).setVisibility(View.VISIBLE);
            productListButton.setText("去完成笔记");
        } else if (!TextUtils.isEmpty(savedAmount)) {
            try {
                // For example, "150" parses to 150 and is shown through
                // FormatUtils.formatYuan(150); zero, negative or non-numeric text leaves the view
                // hidden, because the parse error is swallowed.
                int amount = Integer.parseInt(savedAmount);
                if (amount > 0) {
                    savedAmountView.setVisibility(View.VISIBLE);
                    savedAmountView.setText(Html.fromHtml(getString(R.string.product_payment_result_saved_amount, FormatUtils.formatYuan(amount))));
                }
            } catch (Throwable e) {
            }
        }
        // The server's booking number replaces any number from the Intent, and an empty one hides
        // the call link.
        if(!TextUtils.isEmpty(paymentResult.getBookTel())){
            callView.setVisibility(View.VISIBLE);
            dialNumber=paymentResult.getBookTel();
        }else{
            callView.setVisibility(View.GONE);
        }
        // A null order id becomes "0" and a null amount becomes 0, the same placeholders the error
        // path uses.
        trackParams.put("order_id",paymentResult.getOrderId()!=null?paymentResult.getOrderId():"0");
        trackParams.put("current_price",paymentResult.getAmount()!=null?paymentResult.getAmount():0);
        trackParams.put("is_success",true);
        trackParams.put("result_msg",paymentResult.getResult());
        String catgorieName="";
        // Joins category names with commas and no trailing comma; for example, [A, B, C] gives
        // "A,B,C" and an empty list gives "".
        for(int i=0;i<paymentResult.getCatNames().size();i++){
            if(i!=paymentResult.getCatNames().size()-1){
                catgorieName=catgorieName+paymentResult.getCatNames().get(i)+",";
            }else{
                catgorieName=catgorieName+paymentResult.getCatNames().get(i);
            }
        }
        trackParams.put("activity_label",catgorieName);
        TrackEvent.Builder pay_trac=TrackEvent.track();
        pay_trac.setValue(trackParams);
        // Logged every time initData runs. It reuses trackParams, which the error path also
        // fills.
        Tracker.trackEventObject("pay_result", pay_trac.build());
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText(R.string.product_payment_success);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        savedAmountView = findViewById(R.id.tv_saved_amount);

        orderListButton = findViewById(R.id.btn_order_list);
        productListButton = findViewById(R.id.btn_product_list);

        callView=findViewById(R.id.tv_call);
        // The dialog is built on each tap and reads dialNumber at that moment, so it shows
        // whichever number onPostCreate or initData set last.
        callView.setOnClickListener(v -> {
            View contentView = LayoutInflater.from(PaymentResultActivity.this).inflate(R.layout.product_payment_call_layout, null);
            LinearLayout liCall = contentView.findViewById(R.id.li_call);
            liCall.setOnClickListener(v1 -> {
                dialPhone(dialNumber);
            });
            TextView tvCancel=contentView.findViewById(R.id.tv_cancel);
            TextView tvPhone=contentView.findViewById(R.id.tv_phone);
            tvPhone.setText(dialNumber);
            // Padding, bottom gravity and full display width are applied to the dialog window
            // after show(), which turns it into a bottom sheet.
            final AlertDialog dialog = new AlertDialog.Builder(PaymentResultActivity.this, R.style.alert_dialog).setView(contentView).create();

            dialog.show();
            //获取窗体对象
            final Window window = dialog.getWindow();
            if (window != null) {
                //去除窗体内边距,从底部弹出
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.BOTTOM);
            }
            //获取窗体管理器
            WindowManager windowManager = getWindowManager();

            //获取显示窗体
            Display display = windowManager.getDefaultDisplay();

            //拿到代表窗体的对象属性对象
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

            //宽度铺满屏幕
            p.width = display.getWidth();
            dialog.getWindow().setAttributes(p);     //设置生效

            tvCancel.setOnClickListener(v3 -> {
                //完事,关闭对话框
                dialog.dismiss();

            });
        });
        // Both buttons share the activity's onClick, which tells them apart by view id.
        orderListButton.setOnClickListener(this);
        productListButton.setOnClickListener(this);
    }

    @Override

    public void onClick(View v) {
        if (v.getId() == R.id.btn_order_list) {
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.orderPath));
            Tracker.trackEventValue("c_succeed_order", "");
        } else if (v.getId() == R.id.btn_product_list) {
            // The same button leads to an order-type page when honeyLimit is set, and to the home
            // product tab with a click event otherwise.
            if (honeyLimit) {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.orderTypePath, 4, 2));
            } else {
                JumpService.openHomeTarget("product");
                Tracker.trackEventValue("c_succeed_goodlist", "");
            }
        }

    }

    /**
     * Opens the dialer with the number filled in through an ACTION_VIEW tel: URI instead of
     * placing the call. Any failure, such as no app able to handle the Intent, is printed and
     * ignored.
     */
    private void dialPhone(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("tel:" + number));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
