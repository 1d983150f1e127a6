/*
 * Shows one order: it looks up its views once, asks OrderDetailViewModel to load the order whose
 * id came in the intent, and when a successful Resource arrives it keeps the entity in orderDetail
 * and fills the screen through bindOrder. bindOrder fills the fields every order shares and calls
 * updateStatusView for layout that depends on the order status. The click handlers choose their
 * action by comparing the current label text of refundText and scanButton, so the labels written
 * in updateStatusView also decide what those clicks do. Between onCreate and onDestroy the
 * activity is subscribed to EventBus so it can show a write-off success dialog, and it shows a
 * snapshot dialog built in initView when the common info view reports an image click.
 */
package com.welnelin.mishifeng.product.order.view;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.OrderCommonInfo;
import com.welnelin.mishifeng.common.util.TextViewUtils;
import com.welnelin.mishifeng.common.util.TimeFormatUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.DashLineView;
import com.welnelin.mishifeng.common.widget.OrderCommonInfoView;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.widget.DetailMerchantLayout;
import com.welnelin.mishifeng.product.detail.widget.DetailWarnLayout;
import com.welnelin.mishifeng.product.order.model.OrderDetailEntity;
import com.welnelin.mishifeng.product.order.viewmodel.OrderDetailViewModel;
import com.welnelin.mishifeng.product.widget.DialogWriteOffSuccess;
import com.welnelin.mishifeng.product.widget.DrawableCenterTextView;
import com.welnelin.mishifeng.product.widget.RefundProcessView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单详情
 *
 */
@Route(path = "/product/order-detail")
public class CommonOrderDetailActivity extends MSFBaseActivity implements OrderCommonInfoView.imgClick {

    private SimpleToolbar toolbar;
    private TextView branchNameText;
    private SimpleImageView orderImage;
    private TextView orderNumText;
    private TextView itemNameText;
    private TextView priceText;
    private TextView timeText;
    private TextView remindText;
    private TextView refundText;
    private ImageView expiredImage;

    /**
     * Constraint groups, so one visibility call shows or hides all of a group's member views
     * together.
     */
    private Group actionGroup, codeGroup, moreBranchGroup;
    /**
     * knowButton and hintText belong to the snapshot dialog's inflated layout, not to the activity
     * layout.
     */
    private TextView statusText, scanHintText, moreBranchNumText, knowButton, hintText;
    private DrawableCenterTextView scanButton;
    private View moreBranchView;
    private DashLineView dashLine;
    private OrderCommonInfoView commonInfoView;
    private SimpleImageView qrcodeImage, barcodeImage;
    private DetailWarnLayout warnLayout;
    private DetailMerchantLayout merchantLayout;
    protected RefundProcessView refundProgressView;

    /**
     * Built once in initView. onClick shows it, and its own button dismisses it.
     */
    private AlertDialog snapshotDialog;
    /**
     * Created on the first write-off event and reused for later ones.
     */
    private DialogWriteOffSuccess writeOffDialog;

    /**
     * Read as a String from the "orderId" intent extra. It is passed on to the view model and to
     * the scan and shop-code pages.
     */
    private String orderId;
    private OrderDetailViewModel viewModel;

    /**
     * Null until a successful load delivers data. The refundText click handler reads it to get the
     * refund hours and the ids.
     */
    private OrderDetailEntity orderDetail;

    /**
     * Must run after setContentView, because every lookup here searches the content layout.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("订单详情");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_btn_back));

        branchNameText = findViewById(R.id.tv_order_name);
        orderImage = findViewById(R.id.siv_order);
        orderNumText = findViewById(R.id.tv_order_num);
        itemNameText = findViewById(R.id.tv_branch_name);
        priceText = findViewById(R.id.tv_price);
        timeText = findViewById(R.id.tv_time);
        remindText = findViewById(R.id.tv_remind);
        RecyclerView tipsRecycle = findViewById(R.id.recycle_tips);
        TextView noteText = findViewById(R.id.tv_note);
        refundText = findViewById(R.id.tv_refund);
        expiredImage = findViewById(R.id.img_expired);
        actionGroup = findViewById(R.id.group);
        Group usedGroup = findViewById(R.id.group_into);
        statusText = findViewById(R.id.tv_status);
        scanButton = findViewById(R.id.dctv_scan);
        View lineView = findViewById(R.id.view_line2);
        warnLayout = findViewById(R.id.layout_product_warn);
        commonInfoView = findViewById(R.id.ociv);
        warnLayout.setShowCommonTitle(true);
        refundProgressView = findViewById(R.id.refund_progress_view);
        codeGroup = findViewById(R.id.group_code);
        dashLine = findViewById(R.id.view_dash);
        qrcodeImage = findViewById(R.id.iv_redeem_no_qrcode);
        barcodeImage = findViewById(R.id.img_barcode);
        scanHintText = findViewById(R.id.tv_scan_hint);
        moreBranchNumText = findViewById(R.id.tv_more_branch_num);
        moreBranchGroup = findViewById(R.id.group_more_branch_num);
        moreBranchView = findViewById(R.id.view_more_branch);
        merchantLayout = findViewById(R.id.layout_product_merchant);

        // The action depends on the label text. "申请退款" is set by updateStatusView for status 2
        // when a refund is allowed, and "查看笔记" for status 3 with article status 4. Any other label
        // only records the click.
        refundText.setOnClickListener(v -> {
            if ("申请退款".equals(refundText.getText().toString())){
                // A nonzero hour count first shows a confirm dialog whose message includes that
                // number; for 24, the message reads "…24小时内不能再次购买…". Only the positive button
                // moves on to the refund page. Zero goes there directly.
                if (orderDetail.getRefundReorderHour() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("提交退款申请后"+ orderDetail.getRefundReorderHour() +"小时内不能再次购买这个套餐哦,是否确认退款?");
                    builder.setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
                    builder.setPositiveButton("确认退款", (dialog, which) -> {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        // The refund page receives the order's numeric id as a long under
                        // "orderId", unlike the String orderId this activity received.
                        bundle.putLong("orderId", orderDetail.getId());
                        JumpService.navigate("/product/order-refund", bundle);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
                    builder.show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("orderId", orderDetail.getId());
                    JumpService.navigate("/product/order-refund", bundle);
                }
            } else if ("查看笔记".equals(refundText.getText().toString())){
                Bundle bundle = new Bundle();
                // The article detail route expects the id as a String, so the numeric article id
                // is converted.
                bundle.putString("id", String.valueOf(orderDetail.getArticleId()));
                JumpService.navigate("/article/detail", bundle);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Inflated with no parent because the AlertDialog below adopts it as its content view.
        View snapshotDialogView = View.inflate(this, R.layout.order_snapshot_dialog_view, null);
        knowButton = snapshotDialogView.findViewById(R.id.tv_i_know);
        hintText = snapshotDialogView.findViewById(R.id.tv_hint);
        // snapshotDialog is assigned a few lines later, but the listener reads the field only when
        // clicked, so it is set by then.
        knowButton.setOnClickListener((v) -> {
            snapshotDialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(snapshotDialogView);
        snapshotDialog = builder.create();

    }

    /**
     * Runs on the main thread because it creates and shows a dialog. Only events of type -206 that
     * carry extras act. When present, the "resource" extra's toString becomes the dialog text.
     * show is skipped while the dialog is already up, so a repeated event only updates its
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(NotifyEvent event) {
        if (event.getEventType() == -206 && event.getExtras() != null) {
            if (writeOffDialog == null) {
                writeOffDialog = new DialogWriteOffSuccess(CommonOrderDetailActivity.this, R.style.MyDialogTheme);
                // Back presses and outside touches cannot close it; onDestroy dismisses it if it
                // is still showing.
                writeOffDialog.setCancelable(false);
            }
            if (event.getExtras().get("resource") != null) {
                writeOffDialog.showWriteOffMessage(event.getExtras().get("resource").toString());
            }
            if (!writeOffDialog.isShowing()) {
                writeOffDialog.show();
            }
        }
    }

    @Override
    public void onClick() {
        // Called by OrderCommonInfoView through the listener that bindOrder registers with
        // setClickListener(this).
        snapshotDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate and the layout inflation.
        int color = getResources().getColor(R.color.toolbar_color);
        StatusBarCompat.setStatusBarColor(this, color, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity_common_order_detail);
        initView();

        // Registered after initView so the subscriber's views exist; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        orderId = getIntent().getStringExtra("orderId");
        viewModel = new ViewModelProvider(this).get(OrderDetailViewModel.class);
        // The load starts before observing. LiveData hands the latest value to a new observer, so
        // a result that arrives early is still delivered.
        viewModel.requestDetail(orderId);
        viewModel.getDetail().observe(this, orderDetailEntityResource -> {
            // Null values and loading states fall through without touching the screen.
            if (orderDetailEntityResource == null) return;
            switch (orderDetailEntityResource.status) {
                case SUCCESS:
                    // A success with no data leaves the screen and orderDetail unchanged.
                    if (orderDetailEntityResource.data != null) {
                        this.orderDetail = orderDetailEntityResource.data;
                        bindOrder(this.orderDetail);
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(orderDetailEntityResource.message);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog's window is not left attached to the finishing activity.
        if (writeOffDialog != null && writeOffDialog.isShowing()) {
            writeOffDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);

    }

    @SuppressLint("SetTextI18n")
    private void updateStatusView(OrderDetailEntity orderDetailEntity) {
        // Only codes 2, 3, 4, 5 and 7 change the layout; any other status keeps what the layout
        // file defines. 2 shows the expiry date and the scan button, 3 shows the redeem date and
        // article prompts, 4 marks the order expired, and 5 and 7 show refund progress.
        switch (orderDetailEntity.getStatus()) {
            case 2:
                actionGroup.setVisibility(View.VISIBLE);
                // The timestamp is in seconds and becomes milliseconds. The 1000L keeps the
                // product in long arithmetic: 1700000000 × 1000 is far beyond the int range.
                timeText.setText("有效期至  " + TimeFormatUtils.formatTime(orderDetailEntity.getExpireTime() * 1000L, "yyyy-MM-dd"));
                // The refund link appears only when refundType is 1 and refundStatus is -1.
                if (orderDetailEntity.getRefundType() == 1 && orderDetailEntity.getRefundStatus() == -1) {
                    // setFlags replaces all paint flags with underline alone, so antialiasing has
                    // to be switched back on by the next call.
                    refundText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    refundText.getPaint().setAntiAlias(true);
                    refundText.setText("申请退款");
                    refundText.setVisibility(View.VISIBLE);
                }
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.scanning);
                if (drawable != null) {
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set from its minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    scanButton.setCompoundDrawables(drawable, null, null, null);
                }
                // The scanButton click handler in bindOrder compares against this exact label to
                // pick the scan page.
                scanButton.setText("扫码使用");
                String content = getString(R.string.product_service_help_scan);
                // Only the last six characters of the help string become a clickable, highlighted
                // link. For a 20-character string that is the range 14 to 20. The link opens the
                // shop-code page with this order's id.
                TextViewUtils.setClickableText(this, content, remindText, content.length() - 6, content.length(), R.color.product_color_fdcc02, true, () -> {
                    Bundle param = new Bundle();
                    param.putString("orderId", orderId);
                    JumpService.navigate("/product/shopcode", param);
                });
                break;
            case 3:
                timeText.setText("已使用  " + TimeFormatUtils.formatTime(orderDetailEntity.getRedeemTime() * 1000L, "yyyy-MM-dd"));
                remindText.setText("累积更多蜂蜜将为你带来更多优惠，敬请期待哦~");
                // Article status 1 means a note still waits to be published, and 4 means it failed
                // review; status 4 also shows the "查看笔记" link. Either label differs from "扫码使用",
                // so scanButton then opens the article publisher.
                if (orderDetailEntity.getArticleStatus() == 1) {
                    actionGroup.setVisibility(View.VISIBLE);
                    statusText.setTextColor(ContextCompat.getColor(this, R.color.color_FFBF00));
                    statusText.setText("笔记待发布");
                    scanButton.setText("发布笔记轻松赢蜂蜜");
                    statusText.setVisibility(View.VISIBLE);
                } else if (orderDetailEntity.getArticleStatus() == 4) {
                    actionGroup.setVisibility(View.VISIBLE);
                    statusText.setTextColor(ContextCompat.getColor(this, R.color.color_FFBF00));
                    refundText.setVisibility(View.VISIBLE);
                    refundText.setText("查看笔记");
                    refundText.setTextColor(ContextCompat.getColor(this, R.color.product_color_9b9b9b));
                    refundText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    refundText.getPaint().setAntiAlias(true);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("笔记未通过审核");
                    scanButton.setText("修改笔记轻松赢蜂蜜");
                }
                break;
            case 5:
                statusText.setVisibility(View.VISIBLE);
                // Statuses 5 and 7 both hide the action row and date and show the refund steps
                // from the entity; only the status text differs.
                actionGroup.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                refundProgressView.setVisibility(View.VISIBLE);
                statusText.setText("退款成功");

                refundProgressView.setRefundProcesses(orderDetailEntity.getRefundProcess(), this);
                break;
            case 4:
                // Only the expired mark and the expiry date change; the action group keeps its
                // layout default.
                expiredImage.setVisibility(View.VISIBLE);
                timeText.setText("已过期  " + TimeFormatUtils.formatTime(orderDetailEntity.getExpireTime() * 1000L, "yyyy-MM-dd"));
                break;
            case 7:
                statusText.setVisibility(View.VISIBLE);
                actionGroup.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                statusText.setText("退款中");
                refundProgressView.setVisibility(View.VISIBLE);

                refundProgressView.setRefundProcesses(orderDetailEntity.getRefundProcess(), this);
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindOrder(OrderDetailEntity orderDetailEntity) {
        branchNameText.setText(orderDetailEntity.getBranchName());
        orderImage.setImageURI(orderDetailEntity.getItemPic());
        orderNumText.setText("订单号：" + orderDetailEntity.getOrderNo());
        itemNameText.setText(orderDetailEntity.getItemName());
        branchNameText.setOnClickListener(v -> {
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, orderDetailEntity.getBranchId()));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // A "扫码使用" label opens the shop scan page with orderId. Any other label opens the article
        // publisher with order_id for article status 1, article_id for status 4, or an empty
        // bundle otherwise.
        scanButton.setOnClickListener((v) -> {
            Bundle param = new Bundle();
            if ("扫码使用".equals(scanButton.getText().toString())) {
                param.putString("orderId", orderId);
                JumpService.navigate("/product/shopscan", param);
            } else {
                if (orderDetailEntity.getArticleStatus() == 1) {
                    param.putString("order_id", orderId);
                } else if (orderDetailEntity.getArticleStatus() == 4) {
                    param.putString("article_id", String.valueOf(orderDetailEntity.getArticleId()));
                }
                JumpService.navigate("/publish/article/", param);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        OrderCommonInfo orderCommonInfo = new OrderCommonInfo();
        // The same trade tips text is rendered as HTML in the snapshot dialog and passed
        // unrendered to the common info view.
        hintText.setText(Html.fromHtml(orderDetailEntity.getTradeTips()));
        orderCommonInfo.setTradeTips(orderDetailEntity.getTradeTips());
        orderCommonInfo.setDetailMenus(orderDetailEntity.getDetailMenus());
        orderCommonInfo.setOrderDetailInfos(orderDetailEntity.getOrderDetailInfos());
        priceText.setText(FormatUtils.formatYuan(orderDetailEntity.getAmount()));
        commonInfoView.setMenuHint(orderDetailEntity.getDescription());
        commonInfoView.setOrderCommonInfo(orderCommonInfo);
        commonInfoView.setClickListener(this);

        if (orderDetailEntity.getTips() != null) {
            // The single tip string is wrapped in a one-element array, because setDescList takes
            // an array.
            warnLayout.setDescList(new String[]{orderDetailEntity.getTips()});
        }
        if (orderDetailEntity.getSpecialTips() != null) {
            warnLayout.setAttrList(orderDetailEntity.getSpecialTips());
        }

        // Runs after the shared fields are filled, so status-specific text and visibility
        // overwrite the defaults above.
        updateStatusView(orderDetailEntity);

        // The code section appears only for a non-empty redeem number. Within it the barcode is
        // optional and needs its own non-empty value, while the QR code is always loaded.
        if (orderDetailEntity.getRedeemNumber() != null && !orderDetailEntity.getRedeemNumber().equals("")) {
            codeGroup.setVisibility(View.VISIBLE);
            scanHintText.setText(orderDetailEntity.getRedeemNumberRemark());
            if (orderDetailEntity.getBarCode() != null && !orderDetailEntity.getBarCode().equals("")) {
                barcodeImage.setVisibility(View.VISIBLE);
                dashLine.setVisibility(View.VISIBLE);
                // The barcode image comes from a server endpoint whose base is AppConst.buildTag.
                // It is loaded with a 90-degree rotation.
                String barCodeUrl = AppConst.buildTag + "common/barcode/image?content=" + orderDetailEntity.getBarCode() + "&type=1&with_label=0";
                loadRotatedImage(barcodeImage, 90, Uri.parse(barCodeUrl));
            }
            String qrCodeUrl = AppConst.buildTag + "common/qrcode/image?content=" + orderDetailEntity.getRedeemNumber() + "&type=1&with_label=0";
            qrcodeImage.setImageURI(Uri.parse(qrCodeUrl));
        } else {
            codeGroup.setVisibility(View.GONE);
        }

        if (orderDetailEntity.getBranch() != null) {
            merchantLayout.setVisibility(View.VISIBLE);
            merchantLayout.setMerchantData(orderDetailEntity.getBranch());
        }

        // A nonzero count shows a link to the remaining stores; for 3 it reads "查看其它3家门店". The
        // branch list page receives branchId as merchantId and the activity id as a String.
        if (orderDetailEntity.getBranchNum() != 0) {
            moreBranchGroup.setVisibility(View.VISIBLE);
            moreBranchNumText.setText("查看其它" + orderDetailEntity.getBranchNum() + "家门店");
            moreBranchView.setOnClickListener(v -> {
                Bundle param = new Bundle();
                param.putLong("merchantId", orderDetailEntity.getBranchId());
                param.putString("activityId", String.valueOf(orderDetailEntity.getActivityId()));
                JumpService.navigate("/product/branch-list", param);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    /**
     * forceRotation rotates by the given angle whatever the image's own orientation data says. The
     * built request goes into a new Fresco controller, which replaces the view's current one.
     */
    private void loadRotatedImage(SimpleDraweeView view, int rotateAngle, Uri uri) {
        RotationOptions rotationOptions = RotationOptions.forceRotation(rotateAngle);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setRotationOptions(rotationOptions).build();
        view.setController((PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(request).build());
    }

}
