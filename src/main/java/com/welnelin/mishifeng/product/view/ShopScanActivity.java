/*
 * Scans a QR code with the camera and turns the result into either a redeem request or an event
 * for the caller. onCreate reads an optional orderId from the extras. initView then wires the
 * toolbar, the error link, the scanner and the OrderRedeemViewModel observer, and asks for the
 * camera permission; a grant starts the scanner. onResume restarts the scanner whenever the
 * permission is held, and onStop stops the camera. Each decoded code arrives in
 * onScanQRCodeSuccess: with an orderId it is submitted through the view model, otherwise the raw
 * text is posted as NotifyEvent -206 and the screen closes.
 */
package com.welnelin.mishifeng.product.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.zxing.ZXingView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.android.arch.platform.router.Scheme;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.viewmodel.OrderRedeemViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@Route(path = "/product/shopscan")
public class ShopScanActivity extends MSFBaseActivity implements QRCodeView.Delegate {
    /**
     * Read from the "orderId" extra; null or empty means scans are posted back as an event instead
     * of redeemed here.
     */
    String orderId;
    private ZXingView scanView;
    private LoadingDialog loadingDialog;
    private TextView errorView;
    private CountDownTimer countDownTimer;
    private OrderRedeemViewModel viewModel;

    /**
     * Asks for CAMERA through PermissionManager. On a grant the listener starts scanning. On a
     * refusal it shows a dialog whose positive button opens the app's system settings page, while
     * the negative one only closes the dialog.
     */
    private void requestCameraPermission() {
        PermissionManager.Builder builder = PermissionManager.with(this);
        // 权限申请的开始
        builder.setListener((result, permissions, grantResults, requestCode) -> {
            if (!result) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(R.string.permission_request);
                builder1.setMessage(R.string.permission_info_camera);
                builder1.setPositiveButton("设置", (dialog, id) -> {
                    PermissionManager.openAppSettings(this);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                });
                builder1.setNegativeButton("好", null);
                builder1.show();
            } else {
                // 权限申请成功
                startScan();
            }
        });
        builder.setPermissions(Manifest.permission.CAMERA);
        builder.request();
    }

    /**
     * Any exception while adding the flag is printed and ignored, so the screen still opens
     * without it.
     */
    private void setTranslucentNavigation() {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * start scan
     */
    private void startScan() {
        // The camera is opened before spotting starts with the scan frame shown; a failure is
        // printed and swallowed.
        try {
            scanView.startCamera();
            scanView.startSpotAndShowRect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 200 ms vibration as feedback for every decoded result, whether or not it is later
     * redeemed.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    /**
     * Called once from onCreate after setContentView, because every findViewById here needs the
     * inflated layout. The permission request comes last, so the redeem observer is registered
     * before any scan can submit.
     */
    private void initView() {
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_close_white));
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setInnerTextColor(getResources().getColor(R.color.white));
        toolbar.setInnerText(getString(R.string.product_scan));

        loadingDialog = LoadingDialog.create(this);

        errorView = findViewById(R.id.layout_error);
        errorView.setText(Html.fromHtml(getString(R.string.product_shop_scan_error)));
        errorView.setOnClickListener(view -> {
            // Tapping the error text opens the /product/shopcode route for the same order (the
            // extras this screen was given) and closes this screen.
            JumpService.navigate("/product/shopcode", getIntent().getExtras());
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        scanView = findViewById(R.id.zxingview);
        // Only QR codes are decoded; the null second argument passes no hint map.
        scanView.setType(BarcodeType.ONLY_QR_CODE, null);
        scanView.setDelegate(this);

        // Scoped to this activity, so the same view model and its redeem LiveData survive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(OrderRedeemViewModel.class);
        // A null resource is ignored. SUCCESS with data shows the result, posts event -206 and
        // closes. SUCCESS without data keeps the screen open. ERROR shows the message and calls
        // scanView.startSpot(). Any other non-null status only dismisses the loading dialog.
        viewModel.getRedeemResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    if (resource.data != null) {
                        ToastUtils.showToast(resource.data.getResult());
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("result", resource.data.getResult());
                        EventBus.getDefault().post(new NotifyEvent(-206, data));
                        finish();
                    }
                    // Runs for every SUCCESS, so the error text is hidden whether or not the
                    // screen is closing.
                    errorView.setVisibility(View.GONE);
                    break;
                case ERROR:
                    scanView.startSpot();
                    ToastUtils.showToast(resource.message);
                    Timber.d("login failed: %s", resource.getMessage());
                    break;
            }
            loadingDialog.dismiss();
        });

        requestCameraPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is added before super.onCreate and setContentView, so it is in place
        // before the content view is attached.
        setTranslucentNavigation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity_shop_scan);

        // Extras may be absent; orderId then stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderId");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and dropped, scanView.onDestroy releases the scanner, and the
        // timer is cancelled only if one was created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (scanView != null) {
            scanView.onDestroy();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the permission on every resume instead of asking again, so returning from the
        // settings page after granting camera access starts scanning with no new prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    @Override
    protected void onStop() {
        // Releases the camera while the screen is hidden; onResume starts it again.
        scanView.stopCamera();
        super.onStop();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Timber.d("扫码结果%s", result);
        vibrate();
        if (!TextUtils.isEmpty(orderId)) {
            String code = result;
            if (!TextUtils.isEmpty(result) && result.contains("/mqr/")) {
                if (result.startsWith("http://") || result.startsWith("https://")) {
                    Uri data = Uri.parse(result);
                    Scheme scheme = Scheme.from(data);
                    code = scheme.getLastPath();
                }
            }
            HashMap<String, Object> data = new HashMap<>();
            data.put("order_id", orderId);
            data.put("redeem_type", "2");
            data.put("code", code);
            viewModel.submitRedeem(data);
        } else {
            // Without an orderId the screen only scans for its caller: the raw text is posted
            // under the same -206 event the redeem success uses, and the screen closes.
            HashMap<String, Object> data = new HashMap<>();
            data.put("result", result);
            EventBus.getDefault().post(new NotifyEvent(-206, data));
            finish();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }
}
