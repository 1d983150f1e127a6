/*
 * Lets the user set or edit the price at which they want a reminder for a product. The product
 * comes as a ProductDetail in the intent extras under the key "ProductDetail". Its prices are in
 * fen and are compared with the entered yuan value times 100. A text watcher checks input as it is
 * typed and enables or disables the submit button. The click handler checks again, converts to fen
 * and calls updatePrice when the detail already carries an expected price, otherwise setPrice.
 * Observers on both results show a toast and close the screen on success. On each resume a banner
 * appears while notifications are disabled, and tapping it opens the permission page.
 */
package com.welnelin.mishifeng.product.detail.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.KeyboardUtil;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.PermissionPageUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.PriceNoticeMode;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.detail.viewmodel.PriceRemindViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 *  Describe :  价格提醒界面
 */
@Route(path = "/product/remind")
public class ProductPriceRemindActivity extends BaseActivity {
    private SimpleToolbar toolbar;
    private View notificationStatusView;
    private TextView currentPriceView;//当前价格
    private TextView marketPriceView;//市场价
    private TextView remindTipView;//提示
    private EditText priceEdit;//期望价格
    private TextView setRemindButton;//设置提醒
    private ProductDetail productDetail;
    private PriceRemindViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.product_layout_activity_product_remind);
        // The activity must be started with extras holding this key. Without them, the extras or
        // the detail is null here and initView fails.
        productDetail = (ProductDetail) getIntent().getExtras().getSerializable("ProductDetail");
        toolbar = (SimpleToolbar) findViewById(R.id.toolbar);
        toolbar.setInnerText("设置价格提醒");
        toolbar.setNavigationOnClickListener((View v) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_btn_back));
        // The click handler set up in initView reads viewModel only when pressed, after
        // observeViewModel has assigned it.
        initView();
        observeViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard that showKeyboardDelayed may have opened for the prefilled field.
        KeyboardUtil.hideKeyboard(priceEdit);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Checked on every resume, so coming back from the settings page with notifications
        // enabled hides the banner.
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        boolean isEnabled = manager.areNotificationsEnabled();
        updateNotificationStatus(isEnabled);
    }

    /**
     *  Describe :初始化视图
     */
    private void initView() {
        currentPriceView = findViewById(R.id.tv_price);
        marketPriceView = findViewById(R.id.tv_remind_price);
        remindTipView = findViewById(R.id.tv_remind_price_tip);
        priceEdit = findViewById(R.id.et_remind_price);
        setRemindButton = findViewById(R.id.tv_set_remind);
        notificationStatusView = findViewById(R.id.rl_notifications_status);
        notificationStatusView.setOnClickListener((View v) -> {
            PermissionPageUtils.openPermissionPage(this);
            Tracker.trackEventValue("c_notification_on", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The checks run in order. Example with a market price of 5000 fen: "49.99"
                    // gives 4999 and enables the button, and "50" gives 5000 and is refused. "0"
                    // passes the market-price check and stops at the zero check. "0.001" stops at
                    // the check for values under 0.01.
                    if(s.length() > 0) {
                        double mf = Double.parseDouble(s.toString());
                        if(mf * 100 >= productDetail.getMarketPrice()) {
                            remindTipView.setText("需低于套餐原价");
                            setRemindButton.setEnabled(false);
                        } else if(mf == 0) {
                            remindTipView.setText("期望价格不能为0");
                            setRemindButton.setEnabled(false);
                        } else if(mf < 0.01) {
                            remindTipView.setText("期望价格不能为小于1分");
                            setRemindButton.setEnabled(false);
                        } else {
                            remindTipView.setText("");
                            setRemindButton.setEnabled(true);
                        }
                    } else {
                        setRemindButton.setEnabled(false);
                        remindTipView.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setRemindButton.setEnabled(false);
                    remindTipView.setText("");
                }
            }
        });

        // The button stays disabled until valid input arrives or an existing expected price is
        // prefilled.
        setRemindButton.setEnabled(false);

        currentPriceView.setText(FormatUtils.formatYuan(productDetail.getCurrentPrice()));
        marketPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        marketPriceView.setText(FormatUtils.formatYuan(productDetail.getMarketPrice()));

        // A non-zero expected price means an existing reminder is being edited. setText runs the
        // watcher first, and the next lines then enable the button whatever the watcher decided,
        // and open the keyboard.
        if (productDetail.getExpectedPrice() != 0) {
            priceEdit.setText(FormatUtils.formatAmount(productDetail.getExpectedPrice()));
            priceEdit.setSelection(priceEdit.getText().toString().length());
            setRemindButton.setEnabled(true);
            KeyboardUtil.showKeyboardDelayed(priceEdit);
        }

        setRemindButton.setOnClickListener((View v) -> {
            try {
                // Empty or non-numeric text throws and is caught below, so no request is sent. The
                // click is tracked on every path, including the early returns.
                double price = Double.parseDouble(priceEdit.getText().toString());
                if (price == 0) {
                    ToastUtils.showToast("期望价格不能为0");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if(price * 100 >= productDetail.getMarketPrice()) {
                    ToastUtils.showToast("期望价格需要低于套餐原价哦，请重新输入");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // 元转分，四舍五入避免浮点误差
                int expectedIntegerPrice = (int) Math.round(price * 100);
                // For input 0.29, expectedIntegerPrice is 29. 0.29*100 is 28.999999999999996 as a
                // double, which a plain cast would cut to 28. An expected price already present in
                // the incoming detail means the reminder exists and is updated; otherwise a new
                // one is set.
                if (productDetail.getExpectedPrice() != 0) {
                    viewModel.updatePrice(productDetail.getActivityId(), expectedIntegerPrice);
                } else {
                    viewModel.setPrice(productDetail.getActivityId(), expectedIntegerPrice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }


    /**
     *  Describe :监听数据变化
     */
    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(PriceRemindViewModel.class);
        viewModel.getPriceResult().observe(this, new Observer<Resource<PriceNoticeMode>>() {
            @Override
            public void onChanged(Resource<PriceNoticeMode> resource) {
                if (resource == null) {
                    return;
                }

                switch (resource.status) {
                    case SUCCESS:
                        if (resource.data == null) {
                            return;
                        }
                        // A successful set closes the screen only when the returned notice id is
                        // positive. Otherwise the screen stays open with no message.
                        if(resource.data.getId() > 0) {
                            ToastUtils.showToastCenter("低价提醒设置成功", false);
                            finish();
                        }
                        break;
                    case ERROR:
                        ToastUtils.showToast(resource.message);
                        break;
                }
            }
        });

        viewModel.getUpdatePriceResult().observe(this, new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> resource) {
                if (resource == null) {
                    return;
                }

                switch (resource.status) {
                    case SUCCESS:
                        // A null payload on a successful update leaves the screen open with no
                        // toast.
                        if (resource.data == null) {
                            return;
                        }
                        ToastUtils.showToastCenter("低价提醒编辑成功", false);
                        finish();
                        break;
                    case ERROR:
                        ToastUtils.showToast(resource.message);
                        break;
                }
            }
        });

    }

        /**
     *  Describe :通知开启状态更新
     */
    private void updateNotificationStatus(boolean isEnable) {
        // The banner is visible only while notifications are off. Tapping it opens the permission
        // page.
        notificationStatusView.setVisibility(isEnable ? View.GONE : View.VISIBLE);
    }
}
