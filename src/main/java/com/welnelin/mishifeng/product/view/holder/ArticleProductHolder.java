/*
 * Binds one ArticleProductItem into a card row: a user or shop header, the article text, an
 * optional video thumbnail, a horizontal picture strip, a shop activity list with an expand
 * footer, and a bottom bar with distance and a collect button. The constructor fixes the header
 * mode once and looks up only that mode's views. setData then picks bindUser or bindShop by
 * whether avatarView was found. setData calls super.setData before binding, and the later helpers
 * bindDistance, updateCollectState and requestCollect read the inherited data field rather than
 * the item parameter. Clicks route through JumpService and are reported to Tracker and
 * SensorsDataAutoTrackHelper.
 */
package com.welnelin.mishifeng.product.view.holder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.helper.UserUIConfig;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.StringUtils;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.ArticleUtils;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.ArticleProductItem;
import com.welnelin.mishifeng.product.repository.ProductRepository;
import com.welnelin.mishifeng.product.view.ArticleProductListWrapperFragment;
import com.welnelin.mishifeng.product.view.adapter.ArticleProductListAdapter;
import com.welnelin.mishifeng.product.view.adapter.InsideArticlePicLIstAdapter;
import com.welnelin.mishifeng.product.view.adapter.ProductListAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class ArticleProductHolder extends MultiTypeHolder<ArticleProductItem> {

    /**
     * Static, so it is computed by the first holder and shared by every later one: screen width
     * minus 40dp, e.g. 1080px at density 3 gives 1080 - 120 = 960.
     */
    private static int itemWidth;
    /**
     * 用户头像
     */
    private SimpleImageView avatarView;
    /**
     * 用户昵称
     */
    private TextView nickNameView;
    /**
     * 店铺名称
     */
    private TextView shopNameView;
    private View shopNameLayout;
    /**
     * 用户头部区域
     */
    private View userHeaderView;
    /**
     * 发布笔记
     */
    private TextView contentView;
    /**
     * 发布笔记区域
     */
    private View contentLayout;
    /**
     * 笔记缩略图
     */
    private SimpleImageView thumbnailView;
    /**
     * vip标记
     */
    private ImageView vipView;
    /**
     * 店铺活动内容
     */
    private RecyclerView activitiesRecyclerView;
    /**
     * 笔记里视频的总时长
     */
    private TextView videoDurationView;
    /**
     * 底部区域
     */
    private View bottomLayout;
    /**
     * 店铺距离
     */
    private TextView distanceView;
    /**
     * 收藏
     */
    TextView goView;
    /**
     * Container for the video thumbnail and duration, hidden when the article has no video id.
     */
    private View videoLayout;
    private RecyclerView picsRecyclerView;
    private View lineView;
    /**
     * Repository instance that requestCollect sends the collect request through.
     */
    private ProductRepository productRepository = ProductRepository.getInstance();
    private View shopHeaderView;
    private SimpleImageView shopAvatarView;
    private TextView shopNameTextView;
    private CardView cardView;
    /**
     * Reused across binds: bindExpandToggle inflates it once and detaches it before re-adding, and
     * bindActivities sets it to null when no toggle is needed.
     */
    private View footerView;

    /**
     * In user mode, the shop header fields stay null; otherwise the user header fields do. setData
     * relies on this split.
     */
    public ArticleProductHolder(ArticleProductListAdapter adapter, View itemView, boolean isUserMode) {
        super(itemView);

        userHeaderView = itemView.findViewById(R.id.iv_user_header);
        shopHeaderView = itemView.findViewById(R.id.sh_iv_shop_header);
        contentView = itemView.findViewById(R.id.tv_content);
        contentLayout = itemView.findViewById(R.id.rl_content);
        thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
        activitiesRecyclerView = itemView.findViewById(R.id.recycler_view);
        picsRecyclerView = itemView.findViewById(R.id.rv_article_pics);
        bottomLayout = itemView.findViewById(R.id.rl_bottom);
        videoDurationView = itemView.findViewById(R.id.tv_videoDuration);
        distanceView = itemView.findViewById(R.id.tv_distance);
        videoLayout = itemView.findViewById(R.id.fl_video);
        goView = itemView.findViewById(R.id.tv_go);
        lineView = itemView.findViewById(R.id.view_line);
        if (isUserMode) {
            lineView.setVisibility(View.VISIBLE);
            userHeaderView.setVisibility(View.VISIBLE);
            shopHeaderView.setVisibility(View.GONE);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            shopNameView = itemView.findViewById(R.id.tv_shop_name);
            vipView = itemView.findViewById(R.id.iv_vip);
            nickNameView = itemView.findViewById(R.id.tv_nick_name);
            shopNameLayout = itemView.findViewById(R.id.rv_shop_name);
        }
        else {
            userHeaderView.setVisibility(View.GONE);
            shopHeaderView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            shopAvatarView = itemView.findViewById(R.id.sh_iv_shop_avatar);
            shopNameTextView = itemView.findViewById(R.id.sh_tv_shop_name);
        }

        // Only a CardView root gets its elevation and corner radius flattened in user mode; other
        // roots keep their look.
        if (itemView instanceof CardView) {
            cardView = (CardView) itemView;
            if (isUserMode) {
                cardView.setCardElevation(0f);
                cardView.setRadius(0f);
            }
        }


        // Guarded so the width is only measured while still unset (zero or below).
        if (itemWidth <= 0) {
            itemWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels - DipUtil.dipToPx(itemView.getContext(), 40f);
        }
    }

    /**
     * Removes the view from its ViewGroup parent so it can be added to a new list. Null or
     * unparented views are left alone.
     */
    public static void detachFromParent(View view) {
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }
        }
    }

    /**
     * Shop-mode header. Both the name and the whole header open the shop detail page, each with
     * its own tracking event. The click listeners are only set when a branch name exists.
     */
    private void bindShop(ArticleProductItem item) {
        if (item.getBranch() != null && item.getBranch().getName() != null) {
            shopNameTextView.setText(item.getBranch().getName().trim());
            shopNameTextView.setOnClickListener(v -> {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, item.getBranch().getId()));
                Tracker.trackEventParam("c_store_name","storeId", String.valueOf(item.getBranch().getId()));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            shopHeaderView.setOnClickListener(v -> {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, item.getBranch().getId()));
                Tracker.trackEventParam("c_store_icon","storeId", String.valueOf(item.getBranch().getId()));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            shopNameTextView.setText("");
        }
        shopAvatarView.setAnimImageURI(item.getBranch().getImage());
    }

    /**
     * User-mode header: nickname with a level icon on its right, vip badge, avatar, an optional
     * shop name link, and a header click that opens a profile.
     */
    private void bindUser(ArticleProductItem item) {
        nickNameView.setText(item.getArticle().getNickName());
        nickNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, UserUIConfig.getUserLevelIcon(item.getArticle().getLevelId()), 0);
        setVipIcon(vipView, item.getArticle().getUserType());

        // A fresh hierarchy with the hexagon overlay is built on every bind. Passing the old
        // controller lets Fresco reuse it for the new avatar URI.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(avatarView.getResources())
                .setOverlay(ContextCompat.getDrawable(avatarView.getContext(), R.drawable.ic_main_hexagon_overlay))
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(item.getArticle().getAvatar()).setOldController(avatarView.getController()).build();

        avatarView.setHierarchy(hierarchy);
        avatarView.setController(controller);


        // TextUtils.isEmpty treats both null and "" as empty, so a missing branch name hides the
        // whole shop name row.
        if (TextUtils.isEmpty(item.getBranch().getName())) {
            shopNameLayout.setVisibility(View.GONE);
        } else {
            shopNameView.setText(item.getBranch().getName().trim());
            shopNameLayout.setVisibility(View.VISIBLE);
            shopNameLayout.setOnClickListener((v) -> {
                if (item.getBranch() != null) {
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, item.getBranch().getId()));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        userHeaderView.setOnClickListener(v -> {
            // The signed-in user's own header opens the profile home target; any other user opens
            // the profile page by user id.
            if (AccountUtils.isCurrentUser(item.getArticle().getUserId())) {
                JumpService.openHomeTarget(RouteMapped.profilePath);
            } else {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, item.getArticle().getUserId()));
            }

            Tracker.trackEventParam("c_user_icon","userId", item.getArticle().getUserId());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Binds every section in order: header, text, video, pictures, activities, then the bottom
     * bar.
     */
    public void setData(ArticleProductItem item) {
        super.setData(item);

        if (avatarView != null) {
            bindUser(item);
        } else {
            bindShop(item);
        }

        // A null article content is shown as an empty string, which clears text left over from a
        // recycled row.
        if (item.getArticle().getContent() != null) {
            contentView.setText(item.getArticle().getContent());
        } else {
            contentView.setText("");
        }
        contentLayout.setOnClickListener((v) -> {
            openArticle(item);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Only articles with a non-empty video id show the thumbnail. It is loaded at itemWidth by
        // 0.559 of it, e.g. 960 x 536 (536.64 truncated), with a random placeholder.
        if (!TextUtils.isEmpty(item.getArticle().getVideoId())) {
            thumbnailView.loadResizedImage(item.getArticle().getThumbnail(), itemWidth, (int) (itemWidth * 0.559f), ArticleUtils.randomPlaceholder());

            videoLayout.setVisibility(View.VISIBLE);
            videoDurationView.setText(formatDuration(item.getArticle().getVideoDuration()));
            thumbnailView.setOnClickListener((v) -> {
                // Opens the same video list as openArticle, but without the transition override or
                // the preview tracking event.
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.videoListPath, data.getArticle().getId(), 6, "", item.getBranch().getId(), "套餐详情页"));

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            videoLayout.setVisibility(View.GONE);
        }

        // 图片
        bindPics(item);
        // 活动
        bindActivities(item);

        bindDistance();
    }

    /**
     * Splits seconds into minutes and seconds. 125 gives "02:05"; minutes are not capped at 59, so
     * 3725 gives "62:05".
     */
    private String formatDuration(long duration) {
        return String.format("%s:%s", padTwoDigits(duration / 60), padTwoDigits(duration % 60));
    }

    /**
     * Video articles open the video list and are tracked as articleType 2. Others open the article
     * detail and are tracked as articleType 1. tagId comes from the static selectedTabId of the
     * wrapper fragment.
     */
    private void openArticle(final ArticleProductItem item) {
        if (!TextUtils.isEmpty(item.getArticle().getVideoId())) {
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.videoListPath, item.getArticle().getId(), 6
                    , "", item.getBranch().getId(), "套餐详情页"));
            ((Activity) itemView.getContext()).overridePendingTransition(0, 0);
            Tracker.trackEventMap("c_article_preview", new HashMap<String, Object>() {{
                put("articleId", String.valueOf(item.getArticle().getId()));
                put("articleType", 2);
                put("tagId", String.valueOf(ArticleProductListWrapperFragment.selectedTabId));
            }});
        } else {
            // A non-video article without a positive id falls back to the shop detail page, when a
            // branch exists. It returns before the preview event is tracked.
            if (item.getArticle().getId() <= 0) {
                if (item.getBranch() != null) {
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, item.getBranch().getId()));
                }
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(item.getArticle().getId()));
            bundle.putString("page_source", "商详页");

            JumpService.navigate("/article/detail", bundle);

            Tracker.trackEventMap("c_article_preview", new HashMap<String, Object>() {{
                put("articleId", String.valueOf(item.getArticle().getId()));
                put("articleType", 1);
                put("tagId", String.valueOf(ArticleProductListWrapperFragment.selectedTabId));
            }});
        }
    }

    /**
     * Posts the collect request for the current branch id. Observation is attached on the main
     * looper, since observeForever must run on the main thread. The observer gets this holder and
     * the LiveData.
     */
    private void requestCollect() {
        HashMap<String, Object> options = new HashMap<>();
        options.put("branch_id", data.getBranch().getId());
        final LiveData liveData = productRepository.fetchString(options);

        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(new CollectBranchObserver(this, liveData)));
    }

    /**
     * Sets the button's background and label from data's collected flag. Package-private so code
     * outside this class in the package can refresh it.
     */
    final void updateCollectState() {
        if (data.getBranch().isCollected()) {
            goView.setBackground(goView.getResources().getDrawable(R.drawable.product_round_grey));
            goView.setText("已收藏");
        } else {
            goView.setBackground(goView.getResources().getDrawable(R.drawable.product_round_stroke_grey));
            goView.setText("我想去");
        }
    }

    /**
     * A null or empty activity list hides the section. Otherwise a new vertical adapter is built
     * on each bind and given the activities.
     */
    private void bindActivities(ArticleProductItem item) {
        if (item.getActivity() != null && !item.getActivity().isEmpty()) {
            activitiesRecyclerView.setVisibility(View.VISIBLE);
            activitiesRecyclerView.setLayoutManager(new LinearLayoutManager(activitiesRecyclerView.getContext(), RecyclerView.VERTICAL, false));
            ProductListAdapter adapter = new ProductListAdapter(
                    activitiesRecyclerView.getContext(), activitiesRecyclerView, 2
            );
            adapter.setSourcePage("笔记详情页");
            adapter.setDataList(item.getActivity(), true);
            // More than two activities get the expand/collapse footer. Two or fewer pass a null
            // footer, which also drops any footer kept from an earlier bind.
            if (item.getActivity().size() > 2) {
                bindExpandToggle(adapter);
            } else {
                footerView = null;
            }
            adapter.setFooterView(footerView);
            activitiesRecyclerView.setAdapter(adapter);
            // Nested scrolling is turned off so this inner list does not scroll apart from the
            // outer list.
            activitiesRecyclerView.setNestedScrollingEnabled(false);
        } else {
            activitiesRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new horizontal picture adapter on every bind with the article id and picture list.
     * Nested scrolling is disabled for the same reason as the activity list.
     */
    private void bindPics(ArticleProductItem item) {
        picsRecyclerView.setLayoutManager(new LinearLayoutManager(picsRecyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        picsRecyclerView.setAdapter(new InsideArticlePicLIstAdapter(picsRecyclerView.getContext(), item.getArticle().getId(), item.getArticle().getPicList()));
        picsRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Only branches with a positive id show the bottom bar. If formatting the distance or binding
     * the bar throws, the trace is printed and the bar is hidden.
     */
    private void bindDistance() {
        if (data.getBranch().getId() > 0) {
            try {
                distanceView.setText(StringUtils.formatDistance(data.getBranch().getDistance()));
                // 跳转都店铺详情
                distanceView.setOnClickListener(v -> {
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, data.getBranch().getId()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                updateCollectState();
                // 收藏门店
                goView.setOnClickListener(v -> {
                    // The event sends "1" when the branch is already collected and "2" when it is
                    // not, read before the request is sent.
                    Tracker.trackEventParam("c_collect","colleted", data.getBranch().isCollected() ? "1" : "2");
                    requestCollect();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                bottomLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Prefixes a zero to values below 10, e.g. 5 becomes "05" and 12 stays "12".
     */
    private String padTwoDigits(long value) {
        if (value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * Reuses the footer across binds, detaching it first because a view can have only one parent.
     * The click flips the adapter's expanded flag, relabels the toggle and refreshes the whole
     * list.
     */
    private void bindExpandToggle(ProductListAdapter adapter) {
        if (footerView == null) {
            footerView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.product_footer_expand_and_collapse, activitiesRecyclerView, false);
        } else {
            detachFromParent(footerView);
        }

        TextView textView = footerView.findViewById(R.id.tv_show_all);

        textView.setOnClickListener((v) -> {
            adapter.setExpanded(!adapter.isExpanded());
            setExpandText(textView, adapter.isExpanded());
            adapter.notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Sets the first label from the new adapter's current state, so it matches before any
        // click.
        setExpandText(textView, adapter.isExpanded());
    }


    /**
     * Levels 0 to 4 each set a fixed badge, and 0 clears it. Any other value leaves the image
     * unchanged, so a recycled view keeps its earlier badge.
     */
    public void setVipIcon(ImageView iv, int vipLevel) {
        if (vipLevel == 0) {
            iv.setImageResource(0);
            return;
        } else if (vipLevel == 1) {
            iv.setImageResource(R.drawable.v_yellow);
            return;
        } else if (vipLevel == 2) {
            iv.setImageResource(R.drawable.ic_main_avatar_probe_tip);
            return;
        } else if (vipLevel == 3) {
            iv.setImageResource(R.drawable.ic_main_avatar_official_tip);
            return;
        } else if (vipLevel == 4) {
            iv.setImageResource(R.drawable.v_violet);
            return;
        }
    }

    /**
     * The label and arrow show the action a click will do next: collapse when expanded, expand
     * otherwise.
     */
    private void setExpandText(TextView textView, boolean isExpanded) {
        if (isExpanded) {
            textView.setText("收起");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        } else {
            textView.setText("查看更多");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }
    }



}
