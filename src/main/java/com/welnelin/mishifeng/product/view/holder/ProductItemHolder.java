/*
 * Binds a Product to one RecyclerView row and handles taps on the row and on its action button. A
 * row tap opens the product detail route. A button tap opens detail, shares, or starts a bargain
 * request through ProductRepository, depending on the sold, source-type, floor-price and bargained
 * state. A bargain result is observed as LiveData on the main thread; it replaces the shared
 * `product` field and rebinds the row. Some error codes fetch a captcha URL and open it in the
 * browser route. The holder, registered on EventBus while attached, then retries the bargain when
 * a sticky NotifyEvent of type -292 arrives, provided clickPosition still equals position. bind
 * must run before any click, since every click path reads `product`.
 */
package com.welnelin.mishifeng.product.view.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.repository.CaptchaRepository;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.CheckFraudUtils;
import com.welnelin.mishifeng.common.util.ColorUtils;
import com.welnelin.mishifeng.common.util.FastClickUtils;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.RoundBackgroundColorSpan;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.FlowLayout;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.repository.ProductRepository;
import com.welnelin.mishifeng.product.util.ShareInfoUtils;
import com.welnelin.mishifeng.product.view.ArticleProductListWrapperFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ProductItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set by bindProduct and replaced by the server's Product after a successful bargain; every
     * click handler reads it, so it must be non-null before a tap.
     */
    public Product product;

    private SimpleImageView thumbnail;
    private ImageView productTypeIcon;
    private TextView titleView;
    private TextView locationView;
    private TextView distanceView;
    private TextView countView;
    TextView priceView;
    private TextView marketPriceView;
    TextView submitButton;
    View progressBar;
    private SimpleImageView maskImage;

    /**
     * A layout supplies either labelsLayout or labelsView. bindLabels prefers the flow layout, and
     * a non-null labelsView also turns off the new-product title span and the mask image in
     * bindProduct.
     */
    private TextView labelsView;

    private FlowLayout labelsLayout;
    private TextView priceTipView;

    /**
     * Optional view: bindProduct null-checks it and hides it when the product has no mark text.
     */
    private TextView maskTagView;

    /**
     * Not null-checked, so every layout used with this holder must contain tv_discount_type.
     */
    private TextView discountTypeView;

    private ProductRepository productRepository = ProductRepository.getInstance();
    /**
     * Adapter position stored by bind; the NotifyEvent handler compares it with clickPosition to
     * pick the one row that should retry the bargain.
     */
    public int position;

    /**
     * -1 means no tap is waiting for a captcha callback; onClick sets it, and every -292 event
     * resets it.
     */
    public int clickPosition = -1;

    private CaptchaRepository captchaRepository = CaptchaRepository.getInstance();

    /**
     * Starts as an empty string so the equals check in jumpToDetail works even if setPageName is
     * never called.
     */
    private String pageName = "";
    private String moduleName = "";
    /**
     * Stays null unless the setter is called; while null, module_name_class1 is left out of the
     * bargain_click tracking data.
     */
    private String moduleNameClass;
    /**
     * Filled from the -292 event extras and sent as JSON with each bargain request while
     * non-empty. Nothing here clears it, so later bargains from this holder send it again.
     */
    private HashMap<String, Object> captchaData = new HashMap<>();

    /**
     * Looks up all child views; layouts may omit some of them, which is why later code null-checks
     * several fields. Each isRegistered guard is needed because EventBus throws when an object
     * registers twice. Unregistering on detach means only rows on screen receive events.
     */
    public ProductItemHolder(View itemView) {
        super(itemView);
        this.thumbnail = itemView.findViewById(R.id.iv_thumbnail);
        this.productTypeIcon = itemView.findViewById(R.id.iv_product_type);
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.locationView = itemView.findViewById(R.id.tv_location);
        this.distanceView = itemView.findViewById(R.id.tv_distance);
        this.countView = itemView.findViewById(R.id.tv_count);
        this.priceView = itemView.findViewById(R.id.tv_price);
        this.marketPriceView = itemView.findViewById(R.id.tv_market_price);
        this.submitButton = itemView.findViewById(R.id.btn_submit);
        this.progressBar = itemView.findViewById(R.id.progress_bar);
        this.maskImage = itemView.findViewById(R.id.iv_mask);
        this.labelsView = itemView.findViewById(R.id.tv_labels);
        this.labelsLayout = itemView.findViewById(R.id.ll_labels);
        this.priceTipView = itemView.findViewById(R.id.tv_price_tip);
        this.maskTagView = itemView.findViewById(R.id.tv_mask_tag);
        this.discountTypeView = itemView.findViewById(R.id.tv_discount_type);
        // The row and the button share one listener; onClick tells them apart by view id.
        itemView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(ProductItemHolder.this)) {
                    EventBus.getDefault().register(ProductItemHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (EventBus.getDefault().isRegistered(ProductItemHolder.this)) {
                    EventBus.getDefault().unregister(ProductItemHolder.this);
                }
            }
        });
    }

    /**
     * Builds the bargain parameters and observes the repository's LiveData until it reports a
     * final status. An empty sessionId is simply left out of the request, as loginAndBargain does.
     */
    private void requestBargain(String sessionId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("activity_id", product.getActivityId());
        // captcha_data is only attached after a captcha callback has filled the map through the
        // event handler.
        if (!captchaData.isEmpty()) {
            String captchaData = new Gson().toJson(this.captchaData);
            data.put("captcha_data", captchaData);
        }
        // The fraud black box is added only when the remote config flag is on and the SDK returns
        // a non-empty value.
        if (AppConfig.getInstance().isTongdunFingerprint()) {
            String blackBox = CheckFraudUtils.getInstance().getBlackBox();
            if (!TextUtils.isEmpty(blackBox)) {
                data.put("black_box", blackBox);
            }
        }
        if (!TextUtils.isEmpty(sessionId)) {
            data.put("afs_session_id", sessionId);
        }
        LiveData liveData = productRepository.getProduct(data);
        // observeForever must be called on the main thread, so the subscription is posted to the
        // main looper. The observer removes itself on the first non-LOADING status, so each
        // request is handled once.
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(new Observer<Resource<Product>>() {
            @Override
            public void onChanged(Resource<Product> resource) {
                if (resource != null && itemView != null) {
                    // Returns early without touching views once the hosting activity is destroyed.
                    if (itemView.getContext() instanceof Activity && ((Activity) itemView.getContext()).isDestroyed()) {
                        return;
                    }
                    // Any final status hides the spinner and re-enables the button before the
                    // status-specific handling below.
                    if (resource.status != Resource.Status.LOADING) {
                        liveData.removeObserver(this);
                        progressBar.setVisibility(View.GONE);
                        submitButton.setEnabled(true);
                    }
                    switch (resource.status) {
                        case LOADING:
                            progressBar.setVisibility(View.VISIBLE);
                            submitButton.setEnabled(false);
                            break;
                        case SUCCESS:
                            // Merges the reply into the new Product. The server object keeps the
                            // local show flag, tips and, when its own share title is missing or
                            // empty, the local share info. The old object gets the new bargain
                            // fields, so any other reference to it sees the updated state.
                            Product resourceData = resource.data;
                            if (resourceData != null) {
                                resourceData.setShow(product.isShow());
                                resourceData.setProductTips(product.getProductTips());
                                product.setBargained(resourceData.isBargained());
                                product.setCurrentPrice(resourceData.getCurrentPrice());
                                product.setBargainCount(resourceData.getBargainCount());
                                product.setSold(resourceData.isSold());
                                if (resourceData.getShareInfo() == null || TextUtils.isEmpty(resourceData.getShareInfo().title)) {
                                    resourceData.setShareInfo(product.getShareInfo());
                                }
                                product = resourceData;
                                if (product.isSold()) {
                                    priceView.setTextColor(priceView.getResources().getColor(R.color.text_gray_999));
                                } else {
                                    priceView.setTextColor(priceView.getResources().getColor(R.color.text_yellow_dark));
                                }
                                bindPriceTip(product);

                                // Shows the server's result text for 600 ms, then restores the
                                // formatted price and rebinds the whole row with the merged
                                // product.
                                priceView.setText(product.getResult());
                                priceView.postDelayed(() -> {
                                    priceView.setText(FormatUtils.formatYuan(product.getCurrentPrice()));
                                    bindProduct(product);
                                }, 600);
                                if (resourceData.getReduceToast() != null && !resourceData.getReduceToast().isEmpty()) {
                                    ToastUtils.showToast(resourceData.getReduceToast());
                                }
                            }

                            break;
                        case ERROR:
                            // Every error shows its message first; the codes below then adjust
                            // local state without another request.
                            ToastUtils.showToast(resource.getMessage());
                            switch (resource.code) {
                                // These codes mark the product sold and rebind, which turns the
                                // button gray.
                                case 91220011:
                                case 91220001:
                                case 91220003:
                                case 91220002:
                                case 91220004:
                                case 91310001:
                                    product.setSold(true);
                                    bindProduct(product);
                                    break;
                                // Drops the local current price to the floor price, so the rebind
                                // shows the floor-price button state.
                                case 91220013:
                                    product.setCurrentPrice(product.getFloorPrice());
                                    bindProduct(product);
                                    break;
                                // These codes start the captcha flow; the retry happens later in
                                // the -292 event handler.
                                case 9125102:
                                case 9125103:
                                    requestCaptchaInit();
                                    break;
                                // Marks the product as already bargained, so the button switches
                                // to its share state.
                                case 91220014:
                                    product.setBargained(true);
                                    bindProduct(product);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }));
    }

    /**
     * Sticky, so a holder that registers after the post still receives it. Only the row whose
     * position matches the last tapped position retries, using session_id from the extras. That
     * row removes the sticky event so it is not delivered again. Every row that receives a -292
     * event resets clickPosition, whether it matched or not.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void event(NotifyEvent event) {
        if (event.getEventType() == -292) {
            if (clickPosition == position) {
                Timber.e("收到回调了");
                captchaData = event.getExtras();
                requestBargain((String) event.getExtras().get("session_id"));
                EventBus.getDefault().removeStickyEvent(event);
            }
            clickPosition = -1;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A second tap within 500 ms is ignored. trackViewOnClick is called on every return path
        // because of the Sensors instrumentation annotation.
        if (FastClickUtils.isFastClick(500)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Recorded before branching so that a captcha callback started by this tap can find this
        // row.
        clickPosition = position;
        if (v.getId() == R.id.btn_submit) {
            HashMap<String, Object> data = new HashMap<>();
            // Sold items do nothing on a button tap.
            if (product.isSold()) {
                data.put("option_type", "已抢光");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (product.getSourceType() == 1) {
                jumpToDetail();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else {
                // At or below the floor price the button opens detail. If the activity id is
                // empty, the product is only logged as JSON and the tap stops there.
                if (product.getCurrentPrice() <= product.getFloorPrice()) {
                    if (TextUtils.isEmpty(product.getActivityId())) {
                        Timber.e(new Gson().toJson(product));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    } else {
                        jumpToDetail();
                        data.put("option_type", "马上抢");
                    }
                } else {
                    // Already bargained: marks the product as shown in a list, shares it and
                    // reports status 1. Otherwise the bargain flow starts, after a login if
                    // needed, with status 0.
                    if (product.isBargained()) {
                        product.setInList(true);
                        ShareInfoUtils.shareProduct(product);
                        Tracker.trackEventMap("c_good_cheap", new HashMap<String, Object>() {{
                            put("goodId", String.valueOf(product.getActivityId()));
                            put("goodBargainStatus", String.valueOf(1));
                            put("goodType", product.getSourceType());
                            put("tagId", String.valueOf(ArticleProductListWrapperFragment.selectedTabId));
                        }});
                        data.put("option_type", "再砍");
                    } else {
                        loginAndBargain();
                        Tracker.trackEventMap("c_good_cheap", new HashMap<String, Object>() {{
                            put("goodId", String.valueOf(product.getActivityId()));
                            put("goodBargainStatus", String.valueOf(0));
                            put("goodType", product.getSourceType());
                            put("tagId", String.valueOf(ArticleProductListWrapperFragment.selectedTabId));
                        }});
                        data.put("option_type", "砍价");
                    }
                }
            }
            // Fields common to every tracked branch; they are sent as one bargain_click event.
            data.put("page_name", pageName);
            data.put("activity_id", product.getActivityId());
            data.put("item_id", product.getItemId());
            data.put("item_name", product.getName());
            data.put("current_price", product.getCurrentPrice());
            data.put("market_price", product.getMarketPrice());
            data.put("distince", product.getDistance());
            if (moduleNameClass != null) {
                data.put("module_name_class1", moduleNameClass);
            }
            TrackEvent.Builder track = TrackEvent.track();
            track.setValue(data);
            Tracker.trackEventObject("bargain_click", track.build());
        } else {
            jumpToDetail();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Rebuilds the labels from scratch on every bind, because a recycled holder may still show
     * another product's views. The flow layout is capped at two rows with 3 dp spacing.
     */
    private void bindLabels(Product product) {
        if (labelsLayout != null) {
            labelsLayout.setMaxRows(2);
            labelsLayout.setChildSpacing(DipUtil.dipToPx(itemView.getContext(), 3));
            labelsLayout.setRowSpacing(DipUtil.dipToPx(itemView.getContext(), 3));
            labelsLayout.removeAllViews();
            if (product.getProductTips() == null) {
                return;
            }
            for (int i = 0; i < product.getProductTips().size(); i++) {
                TextView labelView = new TextView(itemView.getContext());
                labelView.setBackgroundResource(R.drawable.product_labs_round_bg);
                labelView.setTextColor(itemView.getResources().getColor(R.color.product_labels_color));
                labelView.setTextSize(11);
                labelView.setText(product.getProductTips().get(i));
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                labelView.setLayoutParams(layoutParams);
                labelsLayout.addView(labelView);
            }
        } else if (labelsView != null) {
            if (product.getProductTips() == null || product.getProductTips().isEmpty()) {
                labelsView.setText("");
                return;
            }
            // Joins the tips with a middle dot, for example ["A","B","C"] becomes "A · B · C" with
            // no trailing separator.
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < product.getProductTips().size(); i++) {
                stringBuffer.append(product.getProductTips().get(i));
                if (i < product.getProductTips().size() - 1) {
                    stringBuffer.append(" · ");
                }
            }
            labelsView.setText(stringBuffer);
        }
    }


    /**
     * Always clears the tip text; for source type 1 it also sets the price color from the sold
     * flag, gray when sold and dark yellow otherwise.
     */
    private void bindPriceTip(Product product) {
        if (priceTipView != null) {
            if (product.getSourceType() == 1) {
                priceTipView.setText("");
                if (product.isSold()) {
                    priceView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_gray_999));
                } else {
                    priceView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_yellow_dark));
                }
            } else {
                priceTipView.setText("");
            }
        }

    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Stores the position before binding; the position is used only for matching captcha events.
     */
    public void bind(int position, Product product) {
        this.position = position;
        bindProduct(product);
    }

    public void onExtra(String extra) {

    }

    @SuppressLint("SetTextI18n")
    public void bindProduct(Product product) {
        this.product = product;
        BigDecimal marketPriceBigDecimal = new BigDecimal(this.product.getMarketPrice());
        BigDecimal currentPriceBigDecimal = new BigDecimal(this.product.getCurrentPrice());
        // The ratio is rounded up to five places, scaled to tenths and rounded up again. Example:
        // current 1000 and market 3000 give 0.33334, then 3.33340, then "3.4", shown as "3.4折".
        String discount = currentPriceBigDecimal
                .divide(marketPriceBigDecimal, 5, BigDecimal.ROUND_CEILING)
                .multiply(new BigDecimal(10))
                .setScale(1, BigDecimal.ROUND_CEILING)
                .toPlainString();

        //是否是新品
        if (product.isNewProduct() && labelsView == null) {
            String title = "新品" + product.getName();
            SpannableString spannable = new SpannableString(title);
            spannable.setSpan(new RoundBackgroundColorSpan(Color.parseColor("#FF5D02"), Color.parseColor("#FFFFFF")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannable);
        } else {
            titleView.setText(product.getName());
        }


        if (locationView != null) {
            locationView.setText(product.getBranchName());
        }

        if (distanceView != null) {
            String prefixText = "";
            // "距商圈" is prefixed only when the user has selected an area; otherwise the bare
            // formatted distance is shown.
            if (LocateUtils.getSelectedArea() != null) {
                prefixText = "距商圈";
            }
            distanceView.setText(prefixText + FormatUtils.formatDistance(product.getDistance()));
        }

        if (countView != null) {
            // countView stays hidden, but its background and colors are still updated, and so is
            // the price color, from the sold flag.
            countView.setVisibility(View.GONE);
            if (product.isSold()) {
                countView.setBackgroundResource(R.drawable.product_bg_item_count_gray);
                countView.setTextColor(ContextCompat.getColor(countView.getContext(), R.color.text_gray_999));
                priceView.setTextColor(ContextCompat.getColor(countView.getContext(), R.color.text_gray_999));
            } else {
                countView.setBackgroundResource(R.drawable.product_bg_item_count);
                countView.setTextColor(ContextCompat.getColor(countView.getContext(), R.color.text_yellow_dark));
                priceView.setTextColor(ContextCompat.getColor(countView.getContext(), R.color.text_yellow_dark));
            }
        }

        priceView.setText(FormatUtils.formatYuan(product.getCurrentPrice()));
        marketPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The market price is scaled by 0.01 and shown with two decimals in Locale.US, so 3980
        // displays as 39.80 with a strike-through.
        marketPriceView.setText(String.format(Locale.US, "%.2f", product.getMarketPrice() * 0.01));
        Product.MarkTypeInfo markTypeInfo = product.getMarkTypeInfo();
        if (markTypeInfo != null && !TextUtils.isEmpty(markTypeInfo.text) && maskTagView != null) {
            // Color.parseColor throws on a malformed color string. The catch keeps a bad color
            // from failing the bind, though the tag may stay visible with partly applied styling.
            try {
                maskTagView.setVisibility(View.VISIBLE);
                maskTagView.setText(markTypeInfo.text);
                maskTagView.setTextColor(Color.parseColor(ColorUtils.normalizeColor(markTypeInfo.textColor, "#FFFFFF")));
                //标签背景色
                if (maskTagView.getBackground() instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) maskTagView.getBackground();
                    gradientDrawable.setColor(Color.parseColor(ColorUtils.normalizeColor(markTypeInfo.bgColor, "#99000000")));
                }
            } catch (Exception e) {
                Timber.d(e);
            }
        } else if (maskTagView != null) {
            maskTagView.setVisibility(View.GONE);
        }

        bindLabels(product);
        bindPriceTip(product);

        if (maskImage != null && labelsView == null) {
            // The new-product icon wins; otherwise the seckill icon shows only when the floor and
            // current prices are exactly equal, and the image is cleared in all other cases.
            if (product.isNewProduct()) {
                maskImage.setImageURI(new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.drawable.ic_product_new_product))
                        .build());
            } else if (product.getFloorPrice() == product.getCurrentPrice()) {
                maskImage.setImageURI(new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.drawable.ic_product_seckill_product))
                        .build());
            } else {
                maskImage.setImageURI((Uri) null);
            }
        }
        //团购产品
        if (product.getSourceType() == 1 && !product.isSold()) {
            submitButton.setText("抢购");
            submitButton.setBackgroundResource(R.drawable.product_bg_item_btn_red);
            discountTypeView.setText(discount + "折");
            discountTypeView.setVisibility(View.VISIBLE);
        } else if (product.getSourceType() == 1 && product.isSold()) {
            submitButton.setText("已抢光");
            discountTypeView.setText(discount + "折");
            discountTypeView.setVisibility(View.VISIBLE);
            submitButton.setBackgroundResource(R.drawable.product_bg_item_btn_gray);
        } else if (product.isSold()) {
            submitButton.setText("已抢光");
            discountTypeView.setText(discount + "折");
            discountTypeView.setVisibility(View.VISIBLE);
            submitButton.setBackgroundResource(R.drawable.product_bg_item_btn_gray);
        } else {
            if (product.getCurrentPrice() <= product.getFloorPrice()) {
                submitButton.setText("马上抢");
                discountTypeView.setText(discount + "折");
                discountTypeView.setVisibility(View.VISIBLE);
                submitButton.setBackgroundResource(R.drawable.product_bg_item_btn_red);
            } else if (product.isBargained()) {
                submitButton.setText("再砍");
                discountTypeView.setText(discount + "折");
                discountTypeView.setVisibility(View.GONE);
                submitButton.setBackgroundResource(R.drawable.product_bg_item_btn_green);
            } else {
                submitButton.setText("砍价");
                discountTypeView.setText(discount + "折");
                discountTypeView.setVisibility(View.GONE);
                submitButton.setBackgroundResource(R.drawable.product_bg_item_btn_orange);
            }
        }

        // Runs after the branches above, so the discount badge shows exactly when the current
        // price is below the market price, overriding their visibility settings.
        if (this.product.getCurrentPrice() >= this.product.getMarketPrice()) {
            discountTypeView.setVisibility(View.GONE);
        } else {
            discountTypeView.setVisibility(View.VISIBLE);
        }


        // Fresco loads the image with animated formats auto-playing; a null image URL leaves the
        // thumbnail untouched.
        if (product.getImage() != null) {
            Uri uri = Uri.parse(product.getImage());
            AbstractDraweeController controller = Fresco
                    .newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            thumbnail.setController(controller);
        }
        // Source type 1 and 2 each get their own icon; any other type hides it.
        if (productTypeIcon != null) {
            if (product.getSourceType() == 1) {
                productTypeIcon.setVisibility(View.VISIBLE);
                productTypeIcon.setImageResource(R.drawable.ic_product_recommend);
            } else if (product.getSourceType() == 2) {
                productTypeIcon.setVisibility(View.VISIBLE);
                productTypeIcon.setImageResource(R.drawable.ic_product_type_bargain);
            } else {
                productTypeIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes sure the holder is registered, so the later -292 event can reach it, then fetches
     * captcha settings with empty parameters. On success it opens the returned URL in the browser
     * route; a success with null data or an error shows the message instead. Like requestBargain,
     * it removes its observer on the first final status.
     */
    final void requestCaptchaInit() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        HashMap<String, Object> data = new HashMap<>();
        LiveData liveData = captchaRepository.fetchCaptcha(data);
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(new Observer<Resource<CaptchaInitEntity>>() {
            @Override
            public void onChanged(Resource<CaptchaInitEntity> resource) {
                if (resource != null && itemView != null) {
                    if (itemView.getContext() instanceof Activity && ((Activity) itemView.getContext()).isDestroyed()) {
                        return;
                    }
                    if (resource.status != Resource.Status.LOADING) {
                        liveData.removeObserver(this);
                    }
                    switch (resource.status) {
                        case SUCCESS:
                            if (resource.data != null) {
                                Bundle argument = new Bundle();
                                argument.putString("url", resource.data.getUrl());
                                JumpService.navigate("/main/browser", argument);
                                break;
                            }
                            ToastUtils.showToast(resource.message);
                            break;
                        case ERROR:
                            ToastUtils.showToast(resource.message);
                            break;
                        default:
                            break;
                    }
                }
            }
        }));
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Reports the click with the row's current layout position, which can differ from the stored
     * position, then navigates to the detail route with the activity id, branch, page, module and
     * source type. Both preview tracking events follow the navigation. modelLevelTwo is empty for
     * source types other than 1 and 2, and df2L is null except on the 探店页 page.
     */
    private void jumpToDetail() {
        String modelLevelTwo = "";
        if (product.getSourceType() == 1) {
            modelLevelTwo = "团购活动";
        } else if (product.getSourceType() == 2) {
            modelLevelTwo = "探店活动";
        }
        String df2L = null;
        if (pageName.equals("探店页")) {
            df2L = "探店页活动列表";
        }
        TrackManager.trackActivityClick(pageName, getLayoutPosition(), product.getName(), String.valueOf(product.getActivityId()),
                product.getBranchName(), String.valueOf(product.getBranchId()), product.getCurrentPrice(),
                product.getMarketPrice(), -1, modelLevelTwo, df2L);
        Bundle argument = new Bundle();
        argument.putString("id", String.valueOf(product.getActivityId()));
        argument.putString("branchId", String.valueOf(product.getBranchId()));
        argument.putString("pageform", pageName);
        argument.putString("module_name", moduleName);
        argument.putInt("sourceType", product.getSourceType());
        JumpService.navigate("/product/detail", argument);
        Tracker.trackEventValue("c_goodlist_product", String.valueOf(product.getActivityId()));

        Tracker.trackEventMap("c_good_preview", new HashMap<String, Object>() {{
            put("goodId", String.valueOf(product.getActivityId()));
            put("goodType", product.getSourceType());
            put("tagId", String.valueOf(ArticleProductListWrapperFragment.selectedTabId));
        }});
    }

    /**
     * When logged in, the bargain starts at once. Otherwise the login screen opens, and a
     * lifecycle callback waits for the destruction of the activity whose class ARouter resolves
     * for /user/onekeylogin. LogisticsCenter.completion fills in that destination class. When that
     * activity is destroyed, the bargain is retried if login succeeded, and the callback
     * unregisters whether or not it did. Destruction of other activities is ignored, and each
     * logged-out tap registers another callback.
     */
    private void loginAndBargain() {
        boolean loggedIn = AccountUtils.isLoggedIn();
        if (loggedIn) {
            requestBargain("");
        } else {
            JumpService.startLogin(null);
            BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityResumed(activity);
                    Postcard oneKeyLoginRouter = ARouter.getInstance().build("/user/onekeylogin");
                    LogisticsCenter.completion(oneKeyLoginRouter);
                    // continue bargaining once the login page closes with a logged-in user
                    if (oneKeyLoginRouter.getDestination() == activity.getClass()) {
                        boolean isLoggedIn = AccountUtils.isLoggedIn();
                        if (isLoggedIn) {
                            requestBargain("");
                        }
                        BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
    }

    public void setModuleNameClass(String moduleNameClass) {
        this.moduleNameClass = moduleNameClass;
    }
}
