/*
 * Renders a list of featured Product cards, each with an image, the branch, the distance, the
 * current price, a struck-through market price, an action button and the first attached article's
 * author. Taps on a card open the product detail, the article or video, or the publish screen. The
 * action button opens the detail, shares, or starts a bargain through requestBargain, which
 * observes a LiveData from ProductRepository and writes the server's product back into
 * currentProduct. Some error codes lead to requestCaptcha, which registers this adapter on
 * EventBus and opens a browser URL. A later NotifyEvent of type -292 resends the bargain with the
 * captcha data. The fields currentProduct, captchaView, captchaPosition and captchaData are shared
 * by the click handlers, requestBargain and event().
 */
package com.welnelin.mishifeng.main.product.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.repository.CaptchaRepository;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.CheckFraudUtils;
import com.welnelin.mishifeng.common.util.FastClickUtils;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.model.Product;
import com.welnelin.mishifeng.product.repository.ProductRepository;
import com.welnelin.mishifeng.product.util.ShareInfoUtils;
import com.welnelin.mishifeng.product.view.ArticleProductListWrapperFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Uses one item layout for every row. The mutable fields below are shared by all cards, so they
 * describe whichever card was bound or clicked most recently, not a specific row.
 */
public class FeaturedProductAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {
    /**
     * Set by the click handlers, openProductDetail and openArticleOrPublish before use.
     * requestBargain reads its activity id and, on success, replaces it with the server's product,
     * so a bargain result applies to the product that was clicked last.
     */
    public Product currentProduct;
    /**
     * Overwritten on every convert with the last bound card's price view. The bargain result code
     * uses it only to reach getResources() for the price colors.
     */
    TextView priceView;

    public FeaturedProductAdapter(List<Product> data) {
        super(R.layout.product_featured_item_layout, data);
    }

    private ProductRepository productRepository = ProductRepository.getInstance();
    private CaptchaRepository captchaRepository = CaptchaRepository.getInstance();
    private View itemView;
    /**
     * Stays -1 until requestBargain stores the clicked card's position. event() passes it back so
     * the retry after the captcha targets the same card.
     */
    private int captchaPosition = -1;
    /**
     * Set by requestCaptcha to the card view whose bargain asked for a captcha. event() reuses it
     * for the progress bar and button of the retry.
     */
    private View captchaView;
    /**
     * One timestamp shared by all holders. Each attach overwrites it, so a detach measures from
     * the most recent attach of any card, not of its own card.
     */
    private long attachTimeMillis;
    /**
     * Holds the extras of the last captcha event. Once it is non-empty, requestBargain sends it as
     * JSON under captcha_data on each later request.
     */
    HashMap<String, Object> captchaData = new HashMap<>();

    /**
     * Called on the main thread, and only while requestCaptcha has registered this adapter. Type
     * -292 carries the captcha result: its session_id extra becomes afs_session_id, and the
     * bargain is replayed on captchaView at captchaPosition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(NotifyEvent event) {
        // Events of any other type are ignored.
        if (event.getEventType() == -292) {
            captchaData = event.getExtras();
            requestBargain((String) event.getExtras().get("session_id"), captchaView, captchaPosition);
        }
    }

    /**
     * Makes the product at position the currentProduct, sends click tracking, navigates to the
     * detail route and logs two more tracker events. The top half of a card and the group-buy and
     * floor-price button branches all lead here.
     */
    private void openProductDetail(int position) {
        currentProduct = getData().get(position);
        String type = "";
        // Source type 1 is labelled as a group-buy activity and 2 as a store-visit activity. Any
        // other value sends an empty label.
        if (currentProduct.getSourceType() == 1) {
            type = "团购活动";
        } else if (currentProduct.getSourceType() == 2) {
            type = "探店活动";
        }

        TrackManager.trackActivityClick("探店页", position,
                currentProduct.getName(), String.valueOf(currentProduct.getActivityId()), currentProduct.getBranchName(),
                String.valueOf(currentProduct.getBranchId()), currentProduct.getCurrentPrice(), currentProduct.getMarketPrice(), -1,
                type,
                "探店页活动置顶位");

        // The detail route receives the activity and branch ids as strings and sourceType as an
        // int, together with fixed page and module names.
        Bundle args = new Bundle();
        args.putString("id", String.valueOf(currentProduct.getActivityId()));
        args.putString("branchId", String.valueOf(currentProduct.getBranchId()));
        args.putString("pageform", "探店页");
        args.putInt("sourceType", currentProduct.getSourceType());
        args.putString("module_name", "探店页活动置顶位");
        JumpService.navigate("/product/detail", args);


        Tracker.trackEventValue("c_goodlist_product", String.valueOf(currentProduct.getActivityId()));
        // The anonymous HashMap is filled as soon as it is built, so it reads currentProduct as it
        // is right now. tagId comes from the static selectedTabId of
        // ArticleProductListWrapperFragment.
        Tracker.trackEventMap("c_good_preview", new HashMap() {{
            put("goodId", String.valueOf(currentProduct.getActivityId()));
            put("goodType", currentProduct.getSourceType());
            put("tagId", String.valueOf(ArticleProductListWrapperFragment.selectedTabId));
        }});
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Start time used by onViewDetachedFromWindow to decide whether the card was visible long
        // enough to count as an exposure.
        attachTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // The layout position can be -1, or out of range after the data changed. The bounds check
        // keeps getData().get from throwing.
        int layoutPosition = holder.getLayoutPosition();
        if (layoutPosition >= 0 && layoutPosition < getData().size()) {
            Product product = getData().get(layoutPosition);

            long detachTimeMillis = System.currentTimeMillis();

            // The feed id and title stay empty strings when the product has no articles. Only the
            // first article is reported.
            String feedId = "";
            String feedTitle = "";
            if (product.getArticles() != null && !product.getArticles().isEmpty()) {
                feedId = String.valueOf(product.getArticles().get(0).getArticleId());
                feedTitle = product.getArticles().get(0).getTitle();
            }
            // Example: attached at 1000 ms and detached at 1250 ms gives 250 ms, which is not
            // tracked. Detached at 1400 ms gives 400 ms, which is tracked. Exactly 300 ms is not
            // tracked, because the check is strictly greater.
            if (detachTimeMillis - attachTimeMillis > 300L) {
                TrackManager.trackActivityExposure("探店页", layoutPosition,
                        attachTimeMillis, detachTimeMillis,
                        feedId, feedTitle, product.getActivityId(), product.getName(), product.getBranchName(),
                        product.getBranchId(), product.getDistance(), product.getCurrentPrice(), product.getMarketPrice());
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Product item) {
        // Assumes the root view of product_featured_item_layout is a FrameLayout inside a
        // RecyclerView.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((FrameLayout) holder.itemView).getLayoutParams();

        // The first card gets 10dp on the left, the last gets 8dp left and 10dp right, and every
        // other card gets 8dp left. In a one-item list, position 0 takes the first branch, so that
        // card gets no right margin.
        if (holder.getLayoutPosition() == 0) {
            layoutParams.setMargins(PhoneUtils.dp2px(getContext(), 10), 0, 0, 0);
        } else if (holder.getLayoutPosition() == getData().size() - 1) {
            layoutParams.setMargins(PhoneUtils.dp2px(getContext(), 8), 0, PhoneUtils.dp2px(getContext(), 10), 0);
        } else {
            layoutParams.setMargins(PhoneUtils.dp2px(getContext(), 8), 0, 0, 0);
        }

        itemView = holder.itemView;
        priceView = holder.getView(R.id.tv_cur_price);

        SimpleImageView imageView = holder.getView(R.id.siv_item);
        imageView.setImageURI(Uri.parse(item.getImage()));


        holder.setText(R.id.tv_branch_name, item.getBranchName());
        holder.setText(R.id.tv_title, item.getName());
        // The "from the business area" prefix appears only when an area has been selected.
        // Otherwise only the formatted distance is shown.
        String prefix = "";
        if (LocateUtils.getSelectedArea() != null) {
            prefix = "距商圈";
        }
        holder.setText(R.id.tv_dis, prefix + FormatUtils.formatDistance(item.getDistance()));

        TextView curPriceTV = holder.getView(R.id.tv_cur_price);
        TextView preTV = holder.getView(R.id.tv_pre_price);
        curPriceTV.setText(FormatUtils.formatYuan(item.getCurrentPrice()));
        // setPaintFlags replaces the whole flag set with strike-through only.
        preTV.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The market price is scaled by 0.01, so 1990 becomes "19.90". Locale.CHINA keeps '.' as
        // the decimal separator whatever the device locale.
        preTV.setText(String.format(Locale.CHINA, "%.2f", item.getMarketPrice() * 0.01));

        TextView actionButton = holder.getView(R.id.btn_submit);
        ImageView vipImage = holder.getView(R.id.iv_vip);


        updateActionButton(item, actionButton);
        // Each click reloads currentProduct from the holder's current position. The branches below
        // read both that product and the item captured at bind time.
        actionButton.setOnClickListener(v -> {
            currentProduct = getData().get(holder.getLayoutPosition());
            // A second click within 500 ms is dropped. The auto-track call still runs on every
            // exit path.
            if (FastClickUtils.isFastClick(500)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            HashMap<String, Object> args = new HashMap<>();

            // The branch order mirrors updateActionButton: sold, group buy, price at or below
            // floor, already bargained, otherwise bargain. The sold and group-buy branches return
            // before bargain_click is sent.
            if (currentProduct.isSold()) {
                args.put("option_type", "已抢光");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (currentProduct.getSourceType() == 1) {
                openProductDetail(holder.getLayoutPosition());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (currentProduct.getCurrentPrice() <= item.getFloorPrice()) {
                // Without an activity id, the product is logged as JSON and nothing else happens,
                // so no detail opens and no bargain_click is sent.
                if (TextUtils.isEmpty(item.getActivityId())) {
                    Timber.e(new Gson().toJson(item));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                openProductDetail(holder.getLayoutPosition());
                args.put("option_type", "马上抢");
            } else if (currentProduct.isBargained()) {
                // The "bargain again" case shares the product instead of calling the server.
                // goodBargainStatus is 1 here and 0 in the fresh bargain branch below.
                ShareInfoUtils.shareProduct(item);
                Tracker.trackEventMap("c_good_cheap", new HashMap() {{
                    put("goodId", String.valueOf(item.getActivityId()));
                    put("goodBargainStatus", String.valueOf(1));
                    put("goodType", item.getSourceType());
                    put("tagId", String.valueOf(ArticleProductListWrapperFragment.selectedTabId));
                }});
                args.put("option_type", "再砍");
            } else {
                // Starts the server bargain, possibly after a login. The tracking below runs right
                // away, without waiting for the result.
                checkLoginThenBargain(holder.itemView, holder.getLayoutPosition());
                Tracker.trackEventMap("c_good_cheap", new HashMap() {{
                    put("goodId", String.valueOf(item.getActivityId()));
                    put("goodBargainStatus", String.valueOf(0));
                    put("goodType", item.getSourceType());
                    put("tagId", String.valueOf(ArticleProductListWrapperFragment.selectedTabId));

                }});
                args.put("option_type", "砍价");
            }

            // The shared bargain_click payload, reached only by the floor-price, already-bargained
            // and bargain branches.
            args.put("page_name", "探店页");
            args.put("activity_id", item.getActivityId());
            args.put("item_id", item.getItemId());
            args.put("item_name", item.getName());
            args.put("current_price", item.getCurrentPrice());
            args.put("market_price", item.getMarketPrice());
            args.put("distince", item.getDistance());
            TrackEvent.Builder trackBuilder = TrackEvent.track();
            trackBuilder.setValue(args);
            Tracker.trackEventObject("bargain_click", trackBuilder.build());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        Group userGroup = holder.getView(R.id.group_user);
        SimpleDraweeView imageViewAvatar = holder.getView(R.id.siv_avatar);
        TextView emptyTV = holder.getView(R.id.tv_empty);

        // Only the first article is shown. The VIP badge, the user group and the empty text switch
        // visibility together.
        if (item.getArticles() != null && !item.getArticles().isEmpty()) {
            userGroup.setVisibility(View.VISIBLE);
            emptyTV.setVisibility(View.GONE);
            vipImage.setVisibility(View.VISIBLE);
            imageViewAvatar.setImageURI(item.getArticles().get(0).getAvatar().isEmpty() ? Uri.parse("res://123/" + R.drawable.avatar_new) : Uri.parse(item.getArticles().get(0).getAvatar()));
            holder.setText(R.id.tv_user_name, item.getArticles().get(0).getUserName());
            holder.setText(R.id.tv_article, item.getArticles().get(0).getTitle());
            setUserBadge(vipImage, item.getArticles().get(0).getQualityUser());

        } else {
            vipImage.setVisibility(View.GONE);
            userGroup.setVisibility(View.GONE);
            emptyTV.setVisibility(View.VISIBLE);
            // Without articles, the avatar is reset to a placeholder URI, so a reused view does
            // not keep the previous card's avatar.
            imageViewAvatar.setImageURI(Uri.parse("123"));

        }

        ConstraintLayout topLayout = holder.getView(R.id.cl_top);
        ConstraintLayout bottomLayout = holder.getView(R.id.cl_bottom);


        // The top half of a card opens the product detail, and the bottom half opens the article
        // or the publish screen. Both look up the product by the holder's position at click time.
        topLayout.setOnClickListener(v -> {
            openProductDetail(holder.getLayoutPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        bottomLayout.setOnClickListener((View.OnClickListener) v -> {
            openArticleOrPublish(holder.getLayoutPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Maps qualityUser to a badge: 0 clears it with resource 0, and 1 to 4 each pick a drawable.
     * Any other value leaves the previous image in place, which a reused view may still show.
     */
    public void setUserBadge(ImageView userTV, int qualityUser) {
        if (qualityUser == 0) {
            userTV.setImageResource(0);
        } else if(qualityUser == 1){
                userTV.setImageResource(R.drawable.v_yellow);

        } else if (qualityUser == 2) {
            userTV.setImageResource(R.drawable.ic_main_avatar_probe_tip);
        } else if (qualityUser == 3) {
                userTV.setImageResource(R.drawable.ic_main_avatar_official_tip);
            } else if (qualityUser == 4) {
            userTV.setImageResource(R.drawable.v_violet);

        }

    }

    /**
     * Checks run in order, so sold-out wins over the floor-price and bargained states for
     * non-group-buy items. Example: sourceType 2, not sold, price 500, floor 500 shows "grab now"
     * in red. With price 600 and already bargained, it shows "bargain again" in green.
     */
    private void updateActionButton(Product item, TextView actionButton) {
        if (item.getSourceType() == 1 && !item.isSold()) {
            actionButton.setText("抢购");
            actionButton.setBackgroundResource(R.drawable.product_bg_item_btn_red);
        } else if (item.getSourceType() == 1 && item.isSold()) {
            actionButton.setText("已抢光");
            actionButton.setBackgroundResource(R.drawable.product_bg_item_btn_gray);
        } else if (item.isSold()) {
            actionButton.setText("已抢光");
            actionButton.setBackgroundResource(R.drawable.product_bg_item_btn_gray);
        } else if (item.getCurrentPrice() <= item.getFloorPrice()) {
            actionButton.setText("马上抢");
            actionButton.setBackgroundResource(R.drawable.product_bg_item_btn_red);
        } else if (item.isBargained()) {
            actionButton.setText("再砍");
            actionButton.setBackgroundResource(R.drawable.product_bg_item_btn_green);
        } else {
            actionButton.setText("砍价");
            actionButton.setBackgroundResource(R.drawable.product_bg_item_btn_orange);
        }
    }

    private void openArticleOrPublish(int position) {
        currentProduct = getData().get(position);

        // With an article attached, opens the article. Without one, the card invites the user to
        // publish.
        if (currentProduct.getArticles() != null && !currentProduct.getArticles().isEmpty()) {

            // 媒体类型 2 打开视频列表，其余打开文章详情
            if (currentProduct.getArticles().get(0).getMediaType() == 2) {
                // mediaType 2 opens the video list route through openScheme. Any other type opens
                // the article detail route through navigate.
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.videoListPath, currentProduct.getArticles().get(0).getArticleId(), "", "", "", "探店页"));
            } else {
                Bundle args = new Bundle();

                args.putString("id", String.valueOf(currentProduct.getArticles().get(0).getArticleId()));
                args.putString("page_source", "探店页");
                JumpService.navigate("/article/detail", args);
            }

            // Like, favorite and comment counts are turned into strings only for
            // trackArticleClick.
            String likeNum = String.valueOf(currentProduct.getArticles().get(0).getLikeNum());
            String collectNum = String.valueOf(currentProduct.getArticles().get(0).getFavoriteNum());
            String commentNum = String.valueOf(currentProduct.getArticles().get(0).getCommentNum());

            TrackManager.trackArticleClick("", 0, "探店页", null, String.valueOf(currentProduct.getArticles().get(0).getArticleId()),
                    likeNum, collectNum, commentNum);
        } else {

            Bundle bundle = new Bundle();
            // branch_id tells the publish screen which branch the article is for. When
            // AppConst.flagM is set, a toast about an unfinished post appears and there is no
            // navigation.
            bundle.putString("branch_id", String.valueOf(currentProduct.getBranchId()));

            if (AppConst.flagM) {
                ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
            } else {
                JumpService.navigate("/publish/article/", bundle);
            }
        }
    }

    /**
     * When logged in, bargains at once with an empty session id. Otherwise it opens the login flow
     * and waits for the one-key login activity to close.
     */
    private void checkLoginThenBargain(View view, int position) {
        if (AccountUtils.isLoggedIn()) {
            requestBargain("", view, position);
        } else {
            //未登录
            JumpService.startLogin((Bundle) null);
            BaseApplication application = BaseApplication.getInstance();
            // The callback is registered on the whole application, so it sees every activity's
            // lifecycle. Other activities are ignored.
            application.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityResumed(activity);
                    // 判断当前界面是否是一键登录界面
                    Postcard postcard = ARouter.getInstance().build("/user/onekeylogin");
                    LogisticsCenter.completion(postcard);
                    if (postcard.getDestination() == activity.getClass()) {
                        if (AccountUtils.isLoggedIn()) {
                            requestBargain("", view, position);
                        }
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
    }

    private void requestBargain(String sessionId, View view, int position) {
        // Stored before the request so a captcha retry through event() can reuse the same
        // position.
        this.captchaPosition = position;
        HashMap<String, Object> args = new HashMap<>();
        args.put("activity_id", currentProduct.getActivityId());
        // Included only after event() has stored captcha extras. This adapter keeps the last
        // extras, so later requests send them too.
        if (!captchaData.isEmpty()) {
            args.put("captcha_data", new Gson().toJson(captchaData));
        }
        //同盾上传
        if (AppConfig.getInstance().isTongdunFingerprint()) {
            String blackBox = CheckFraudUtils.getInstance().getBlackBox();
            if (!TextUtils.isEmpty(blackBox)) {
                args.put("black_box", blackBox);
            }
        }

        // Only the captcha retry passes a session id. The direct and after-login paths pass "", so
        // the key is left out.
        if (!TextUtils.isEmpty(sessionId)) {
            args.put("afs_session_id", sessionId);
        }
        LiveData<Resource<Product>> data = productRepository.getProduct(args);
        // LiveData.observeForever must be called on the main thread, so the registration is posted
        // to a main-looper Handler. The observer removes itself on its first non-LOADING result.
        new Handler(Looper.getMainLooper()).post(() -> data.observeForever(new Observer<Resource<Product>>() {
            @Override
            public void onChanged(Resource<Product> resource) {
                // Nothing is updated when there is no resource, no view, or the activity that
                // hosts the view has been destroyed.
                if (resource == null || view == null) {
                    return;
                }
                Context context = view.getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isDestroyed()) {
                        return;
                    }
                }
                // Any final status hides the progress bar and re-enables the button before the
                // result is handled.
                if (resource.status != Resource.Status.LOADING) {
                    data.removeObserver(this);
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    view.findViewById(R.id.btn_submit).setEnabled(true);
                }

                switch (resource.status) {
                    case LOADING:
                        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.btn_submit).setEnabled(false);
                        break;
                    case SUCCESS:
                        Product product = resource.data;
                        // The server product keeps the local show flag and tips, plus the local
                        // share info when the server's title is empty. The bargain fields are
                        // first copied onto the old object, which is still the entry in getData(),
                        // so the list stays in sync after currentProduct is replaced.
                        if (product != null) {
                            product.setShow(currentProduct.isShow());
                            product.setProductTips(currentProduct.getProductTips());

                            currentProduct.setBargained(product.isBargained());
                            currentProduct.setCurrentPrice(product.getCurrentPrice());
                            currentProduct.setBargainCount(product.getBargainCount());
                            currentProduct.setSold(product.isSold());
                            if (null == product.getShareInfo() || TextUtils.isEmpty(product.getShareInfo().title)) {
                                product.setShareInfo(currentProduct.getShareInfo());
                            }
                            currentProduct = product;
                            TextView priceTV = view.findViewById(R.id.tv_cur_price);
                            TextView actionTV = view.findViewById(R.id.btn_submit);
                            if (currentProduct.isSold()) {
                                priceTV.setTextColor(priceView.getResources().getColor(R.color.text_gray_999));
                            } else {
                                priceTV.setTextColor(priceView.getResources().getColor(R.color.text_yellow_dark));
                            }
                            // Shows the result text for 600 ms, then restores the formatted price
                            // and sets the button from the server product.
                            priceTV.setText(currentProduct.getResult());
                            priceTV.postDelayed(() -> {
                                priceTV.setText(FormatUtils.formatYuan(currentProduct.getCurrentPrice()));
                                updateActionButton(product, actionTV);
                            }, 600);
                            if (product.getReduceToast() != null && !product.getReduceToast().isEmpty()) {
                                ToastUtils.showToast(product.getReduceToast());
                            }
                            // Stops receiving NotifyEvents after a successful bargain.
                            // requestCaptcha registers again if another captcha is needed.
                            EventBus.getDefault().unregister(FeaturedProductAdapter.this);
                        }
                        break;
                    case ERROR:
                        // After the toast, the listed codes only change local state: some mark the
                        // product sold, 91220013 drops the price to the floor, and 91220014 marks
                        // it bargained. The button shows these changes the next time convert binds
                        // the card.
                        ToastUtils.showToast(resource.getMessage());
                        switch (resource.code) {
                            case 91310001:
                            case 91220001:
                            case 91220002:
                            case 91220003:
                            case 91220004:
                            case 91220011:
                                currentProduct.setSold(true);
                                break;
                            case 91220013:
                                currentProduct.setCurrentPrice(currentProduct.getFloorPrice());
                                break;
                            case 91220014:
                                currentProduct.setBargained(true);
                                break;
                            case 9125102:
                            case 9125103:
                                //需要调用captcha风控接口
                                requestCaptcha(view);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }));
    }

    private void requestCaptcha(View view) {
        // Remembered for event(), which retries the bargain on this view.
        captchaView = view;
        // The isRegistered check keeps repeated captcha requests from registering this adapter
        // more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Asks for captcha setup with no parameters. On success, the returned URL opens in the
        // in-app browser route.
        LiveData<Resource<CaptchaInitEntity>> data = captchaRepository.fetchCaptcha(new HashMap<>());
        new Handler(Looper.getMainLooper()).post(() -> {
            data.observeForever(new Observer<Resource<CaptchaInitEntity>>() {
                @Override
                public void onChanged(Resource<CaptchaInitEntity> resource) {
                    if (resource == null || view == null) {
                        return;
                    }
                    Context context = view.getContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (activity.isDestroyed()) {
                            return;
                        }
                    }
                    // The observer ends at the first SUCCESS or ERROR, the same way as in
                    // requestBargain.
                    if (resource.status != Resource.Status.LOADING) {
                        data.removeObserver(this);
                    }

                    switch (resource.status) {
                        case SUCCESS:
                            // When SUCCESS carries no data, the code falls through to a toast of
                            // the resource message instead of navigating.
                            if (resource.data != null) {
                                Bundle args = new Bundle();
                                args.putString("url", resource.data.getUrl());
                                JumpService.navigate("/main/browser", args);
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
            });
        });
    }
}
