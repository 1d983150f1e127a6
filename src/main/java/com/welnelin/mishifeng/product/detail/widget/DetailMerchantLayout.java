/*
 * Merchant card for the product detail page. initView inflates the layout and binds the child
 * views. setMerchantData fills in the branch's name, rating, note count, address, phone button and
 * image. It also installs click listeners that capture the Branch: they open the map or shop page,
 * dial after a confirmation, toggle the collected state and log tracking events. The collect label
 * is set through setIsCollected, and toggleCollect changes it after a successful server reply and
 * flips the Branch's own flag. pageName is read at click time, so it can be set before or after
 * setMerchantData.
 */
package com.welnelin.mishifeng.product.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.BeeRatingBar;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.Branch;
import com.welnelin.mishifeng.product.repository.ProductRepository;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class DetailMerchantLayout extends ConstraintLayout {

    private SimpleImageView icon;
    private TextView titleView;
    private BeeRatingBar ratingBar;
    private ImageView collectionIcon;
    private TextView articleCountView;
    private TextView locationView;
    private TextView callButton;
    private LinearLayout collectionLayout;
    private TextView collectStateView;
    private DetailTitleView titleBar;
    /**
     * Kept for the dp-to-pixel conversions in setMerchantData.
     */
    private Context context;

    /**
     * Passed to tracking and to the shop route on click; stays null if setPageName is never
     * called.
     */
    private String pageName;

    public DetailMerchantLayout(Context context) {
        super(context);
        initView(context);
    }


    public DetailMerchantLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DetailMerchantLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public String getPageName() {
        return pageName;
    }

    public void setIsCollected(boolean isCollected) {
        updateCollectState(isCollected);
    }

    public void setMerchantData(Branch shop) {
        titleView.setText(shop.getName());

        // Only a star value above 10 is divided (integer division) to get the five-point rating;
        // anything else stays 0.
        int rating = 0;
        //门店评分，5分制
        if (shop.getStar() > 10) {
            rating = shop.getStar() / 10;
        }
        if (rating < 0) {
            rating = 0;
        }
        // Example: star 45 gives 4, star 10 gives 0, and star 80 gives 8, which is clamped to 5.
        if (rating > 5) {
            rating = 5;
        }
        ratingBar.updateRating(rating);
        ratingBar.setEnabled(false);
        // The note count text is only written when positive; otherwise the view keeps whatever
        // text it already has.
        if (shop.getArticleCount() > 0) {
            articleCountView.setText(String.format("%s篇觅食笔记", shop.getArticleCount()));
        }
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
        // With no rating and no notes, both rows are hidden and the title margins are set to 5dp
        // on the sides and 10dp on top. Nothing here makes those rows visible again on a later
        // call.
        if (rating == 0 && shop.getArticleCount() <= 0) {
            ratingBar.setVisibility(GONE);
            articleCountView.setVisibility(GONE);
            layoutParams.setMargins(PhoneUtils.dp2px(context, 5.0f), PhoneUtils.dp2px(context, 10.0f), PhoneUtils.dp2px(context, 5.0f), 0);
            titleView.setLayoutParams(layoutParams);
        }
        locationView.setText(shop.getAddress());
        // The listener captures this shop; calling setMerchantData again replaces it with a
        // listener for the new shop.
        locationView.setOnClickListener(v -> {
            Tracker.trackEventMap("c_store_location", new HashMap<String, Object>() {
                {
                    put("storeId", String.valueOf(shop.getId()));
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("lng", String.valueOf(shop.getLng()));
            bundle.putString("lat", String.valueOf(shop.getLat()));
            bundle.putString("title", shop.getName());
            bundle.putString("address", shop.getAddress());
            JumpService.navigate("/map/shop", bundle);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // getPhone() is dereferenced directly, so the Branch must supply a non-null phone string.
        if (!shop.getPhone().isEmpty()) {
            callButton.setVisibility(VISIBLE);
        } else {
            callButton.setVisibility(GONE);
        }
        callButton.setOnClickListener(v -> {
            try {
                // The dialog is built on the application's current activity. Any exception while
                // building or showing it is caught and printed, and the tracking below still runs.
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.getInstance().getCurrentActivity());
                builder.setMessage("是否呼出店铺联系电话");
                builder.setPositiveButton("是", (dialog, which) -> {
                    callPhone(shop.getPhone());
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            Tracker.trackEventMap("c_store_phone", new HashMap<String, Object>() {
                {
                    put("storeId", String.valueOf(shop.getId()));
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Each click starts a separate collect request with its own observer; see toggleCollect.
        collectionLayout.setOnClickListener(v -> {
            toggleCollect(shop);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        setOnClickListener(v -> {
            // The distance is cast to int, truncating it, so 3.7 is reported as 3.
            int discount = shop.getDistance() != 0 ? (int) shop.getDistance() : 0;
            TrackManager.trackBranchClick(pageName, String.valueOf(shop.getId()),
                    String.valueOf(shop.getArticleCount()), shop.isCollected(), discount);
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, shop.getId(), pageName));//门店详情页,pageName来源页

            Tracker.trackEventMap("c_store", new HashMap<String, Object>() {
                {
                    put("storeId", String.valueOf(shop.getId()));
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // An empty image leaves the icon's current image in place.
        if (!TextUtils.isEmpty(shop.getImage())) {
            icon.setImageURI(shop.getImage());
        }

    }

    public void setPageName(String name) {
        pageName = name;
    }

    public void setTopTitleViewVisibility(boolean isVisible) {
        if (isVisible) {
            titleBar.setVisibility(VISIBLE);
        } else {
            titleBar.setVisibility(GONE);
        }
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.product_layout_model_detail_merchant, this, true);
        this.context = context;
        icon = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        ratingBar = findViewById(R.id.star);
        collectionIcon = findViewById(R.id.img_collection);
        articleCountView = findViewById(R.id.tv_article_count);
        locationView = findViewById(R.id.tv_location);
        callButton = findViewById(R.id.btn_call);
        collectStateView = findViewById(R.id.tv_collect_state);
        collectionLayout = findViewById(R.id.li_collection);
        titleBar = findViewById(R.id.rl_title);
    }

    /**
     * Hands a tel: URI to whatever handles ACTION_VIEW. Starting an activity from a non-Activity
     * context needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case, and any
     * failure is caught and printed.
     */
    private void callPhone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("tel:" + phone));
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only changes the icon and label; unlike toggleCollect, it does not touch any Branch flag.
     */
    private void updateCollectState(boolean isCollected) {
        if (isCollected) {
            collectionIcon.setImageResource(R.drawable.ic_product_collected);
            collectStateView.setText("已收藏");
        } else {
            collectionIcon.setImageResource(R.drawable.ic_product_collect);
            collectStateView.setText("收藏");
        }
    }

    private void toggleCollect(Branch shop) {
        HashMap<String, Object> params = new HashMap<>();
        // The same branch_id request is sent whether collecting or un-collecting; the reply
        // handling decides the direction from shop.isCollected().
        params.put("branch_id", shop.getId());
        ProductRepository repository = ProductRepository.getInstance();
        final LiveData<Resource<String>> source = repository.fetchString(params);
        final Observer<Resource<String>> observer = new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> repo) {
                if (repo == null) {
                    return;
                }

                switch (repo.status) {
                    case SUCCESS:
                        // isCollected is read before it is flipped. Example: false shows the
                        // collected toast, logs "收藏", switches to the collected icon and label,
                        // and then the flag becomes true.
                        ToastUtils.showToast(shop.isCollected() ? "取消成功" : "收藏成功");
                        if (shop.isCollected()) {
                            TrackManager.trackBranchCollection(pageName, "未收藏");
                            collectionIcon.setImageResource(R.drawable.ic_product_collect);
                            collectStateView.setText("收藏");
                        } else {
                            TrackManager.trackBranchCollection(pageName, "收藏");
                            collectionIcon.setImageResource(R.drawable.ic_product_collected);
                            collectStateView.setText("已收藏");
                        }
                        // The flag is flipped after the UI branch so the checks above see the old
                        // value.
                        shop.setCollected(!shop.isCollected());
                        // The observer is removed only on SUCCESS or ERROR; a LOADING update keeps
                        // it registered for the final result.
                        source.removeObserver(this);
                        break;
                    case ERROR:
                        source.removeObserver(this);
                        break;
                    case LOADING:
                        break;
                }
            }
        };

        // observeForever must run on the main thread and needs no lifecycle owner, so it is posted
        // to the main looper and stays registered until a terminal status arrives.
        new Handler(Looper.getMainLooper()).post(() -> source.observeForever(observer));
    }

}
