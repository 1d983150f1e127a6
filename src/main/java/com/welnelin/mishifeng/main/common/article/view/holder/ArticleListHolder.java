/*
 * Binds an Article into a waterfall-feed card and handles taps on it. setData fills the text,
 * icons and images, sizes images from a shared itemWidth, and shows either an ad image or the
 * normal content block depending on article type. Taps go three ways: in selection mode they
 * report to the OnArticleItemSelectedListener; the favor area plays an animation chain that
 * updates the card and then sends the like request, whose result LikeResultObserver applies; other
 * taps open a banner link, a video list or an article detail page and log tracking events. onClick
 * reads pageName, pageType, keyword and moduleName, so callers set them through the setters.
 */
package com.welnelin.mishifeng.main.common.article.view.holder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.helper.UserUIConfig;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;
import com.welnelin.mishifeng.main.common.article.view.OnArticleItemSelectedListener;
import com.welnelin.mishifeng.main.common.util.ArticleUtils;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

public class ArticleListHolder extends MultiTypeHolder<Article> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Static, so every holder shares one width: half the screen minus a margin. The first holder
     * constructed computes it, and later holders reuse it both here and for image sizing in
     * setData.
     */
    private static int itemWidth;
    //缩略图
    private SimpleImageView thumbnailView;
    //头像
    private SimpleImageView avatarView;
    //收藏 图标
    ImageView favorIconView;
    //标题
    private TextView titleView;
    //收藏数量
    TextView favorCountView;
    private ImageView vipIconView;
    //视频标示
    private View videoMarkView;
    //非广告内容布局
    private ConstraintLayout otherContentLayout;
    //广告图
    private SimpleImageView adView;
    //收藏的背景
    private ImageView favorMaskView;
    private ArticleRepository repository = ArticleRepository.getInstance();
    //名字
    private TextView nickNameView;
    /**
     * Drives the page-source mapping in onClick, so it must be non-null when a non-ad article is
     * tapped, because a switch on a null String throws.
     */
    private String pageName;
    private OnArticleItemSelectedListener itemSelectedListener;
    /**
     * 文章的来源页面
     */
    private String pageSource = "";

    /**
     * The value "4" enables long-press selection of the user's own articles and adds the author id
     * to the video-list route.
     */
    private String pageType;
    /**
     * Default module label sent with banner taps; setModuleName replaces it.
     */
    private String moduleName = "首页";
    /**
     * Package-visible, along with the favor icon and count views, so LikeResultObserver can
     * disable the area during a request and write the server's result into it.
     */
    View favorLayout;
    /**
     * 删除按钮
     */
    private View deleteButton;
    /**
     * When non-empty, article taps and like toggles each send an extra event carrying this
     * keyword.
     */
    private String keyword;

    public ArticleListHolder(View itemView) {
        super(itemView);
        this.thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
        this.avatarView = itemView.findViewById(R.id.iv_avatar);
        ConstraintLayout contentLayout = itemView.findViewById(R.id.cl_content);
        otherContentLayout = itemView.findViewById(R.id.cl_content_other);
        adView = itemView.findViewById(R.id.siv_ad);
        titleView = itemView.findViewById(R.id.tv_title);
        nickNameView = itemView.findViewById(R.id.tv_nick_name);
        favorCountView = itemView.findViewById(R.id.tv_favor);
        favorIconView = itemView.findViewById(R.id.iv_favor);
        favorLayout = itemView.findViewById(R.id.rl_favor);
        //收藏底部的背景
        favorMaskView = itemView.findViewById(R.id.iv_favor_mask);
        vipIconView = itemView.findViewById(R.id.iv_vip);
        videoMarkView = itemView.findViewById(R.id.iv_video_mark);
        deleteButton = itemView.findViewById(R.id.btn_delete);
        FrameLayout avatarLayout = itemView.findViewById(R.id.fl_avatar);
        // Only the first holder measures; later holders see a positive width and skip this step.
        if (itemWidth <= 0) {
            // The pixel width is halved with integer division. For example, a 1080-px screen gives
            // 540, and if the helper returns 24 for 8.0, the item width is 516.
            float screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels / 2;
            itemWidth = (int) screenWidth - DipUtil.dipToPx(itemView.getContext(), 8.0f);
        }
        // The whole card, the favor area and the delete button all route to onClick, which tells
        // them apart by view id.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        favorLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        // In selection mode, the delete button reports the article as unselected and any other tap
        // passes null to onArticleSelected; no navigation happens.
        if (data.isSelected()) {
            if (id == R.id.btn_delete) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onArticleUnselected(data);
                }
            } else {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onArticleSelected(null);
                }
            }
        } else {
            if (view.getId() == R.id.rl_favor) {
                //点击点赞的区域
                if (!AccountUtils.isLogin()) {
                    JumpService.startLogin(null);
                } else if (data.isFavorStatus()) {
                    playUnFavorAnimation();
                } else {
                    playFavorAnimation();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Early returns still record the click with the SensorsData helper before leaving.
                return;
            }

            int type = data.getType();
            // Type 2 is the ad card: it opens the item's link with the module name and optional
            // identity and login parameters, logs banner events, and skips article navigation.
            if (type == 2) {
                URLBuilder builder = new URLBuilder();
                builder.appendPath(data.getLink());
                builder.appendParam("module_name_class1", moduleName);

                // -1 means no identity, so the parameter is left out of the link.
                if (data.getUserIdentify() != -1) {
                    builder.appendParam("user_identity", String.valueOf(data.getUserIdentify()));
                }
                if (data.isNeedLogin()) {
                    builder.appendParam("is_need_login", String.valueOf(data.isNeedLogin()));
                }
                String url = builder.toString();
                JumpService.openScheme(url);

                HashMap<String, Object> dataMap = new HashMap<>();
                Tracker.trackEventValue("c_home_article_banner", String.valueOf(data.getId()));

                dataMap.put("banner_id", "0");
                dataMap.put("banner_name", "");
                dataMap.put("module_index", 0);
                dataMap.put("index", 0);
                dataMap.put("page_name", "觅食记");
                dataMap.put("module_name", "瀑布流");
                dataMap.put("page_link", url);
                dataMap.put("is_new", false);
                dataMap.put("module_name_class1", moduleName);
                TrackEvent.Builder trackBuilder = TrackEvent.track();
                trackBuilder.setValue(dataMap);
                Tracker.trackEventObject("banner_click", trackBuilder.build());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Two steps map pageName to an index and then the index to a page-source label; any
            // name not listed gives index -1 and the label "h5".
            int index = -1;
            switch (pageName) {
                case "觅食记":
                    index = 0;
                    break;
                case "我的":
                    index = 1;
                    break;
                case "搜索页":
                    index = 2;
                    break;
                case "笔记详情页":
                    index = 3;
                    break;
            }
            switch (index) {
                case 0:
                    pageSource = "笔记列表页";
                    break;
                case 1:
                    pageSource = "个人中心";
                    break;
                case 2:
                    pageSource = "搜索结果页";
                    break;

                case 3:
                    pageSource = "笔记详情页";
                    break;
                default:
                    pageSource = "h5";
                    break;
            }

            // An id of 0 cannot be opened, so a toast is shown and neither the page nor the
            // article-click event follows.
            if (data.getId() == 0) {
                ToastUtils.showToast("文章不存在或已被删除");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            //触发点击埋点
            TrackManager.trackArticleClick(ArticleUtils.emptyText, getLayoutPosition(), pageName, String.valueOf(data.getMediaType()),
                    String.valueOf(data.getId()), String.valueOf(data.getFavor()), String.valueOf(data.getFavoriteNum()), String.valueOf(data.getCommentNum()));
            // Media type 2 opens the video list; only pageType "4" passes the author id, and other
            // page types pass an empty string.
            if (data.getMediaType() == 2) {
                if ("4".equals(pageType)) {
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.videoListPath, data.getId(), pageType, data.getUserId(), "", pageSource));
                } else {
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.videoListPath, data.getId(), pageType, "", "", pageSource));
                }
                ((Activity) itemView.getContext()).overridePendingTransition(0, 0);
            } else {
                // Other media types open the article detail route with the id and the page source
                // as strings.
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(data.getId()));
                bundle.putString("page_source", pageSource);
                JumpService.navigate("/article/detail", bundle);
            }

            Tracker.trackEventValue("c_article", String.valueOf(data.getId()));
            if (!TextUtils.isEmpty(keyword)) {
                Tracker.trackEventMap("c_article", new HashMap<String, Object>() {
                    {
                        put("articleId", String.valueOf(data.getId()));
                        put("keyword", keyword);
                    }
                });
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press selects only on page type "4", only for an article whose user id equals the
        // logged-in user's, and only if it is not yet selected. Returning true consumes the press;
        // false lets it pass on.
        if ("4".equals(pageType) && !TextUtils.isEmpty(data.getUserId()) && data.getUserId().equals(AccountUtils.getUserId())) {
            if (!data.isSelected()) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onArticleSelected(data);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 点赞
     */
    private void observeLikeResult() {
        // Sends the like call for this article's id, then watches the returned LiveData until a
        // final status arrives.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", data.getId());
        LiveData liveData = repository.likeArticle(params);
        // observeForever is posted to the main looper because LiveData requires observers to be
        // added on the main thread. LikeResultObserver removes itself once the status is no longer
        // LOADING.
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(new LikeResultObserver(ArticleListHolder.this, liveData)));
    }

    /**
     * 播放点赞
     */
    private void playFavorAnimation() {
        // Three chained animations. When the icon's out animation starts, the mask animates in;
        // when the out animation ends, the local state flips to liked and the in animation plays.
        // The mask's end hides the mask and sends the request, so the request waits for the mask
        // animation to finish.
        final Animation favorOutAnim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.main_anim_item_favor_out);
        final Animation favorInAnim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.main_anim_item_favor_in);
        final Animation maskInAnim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.main_anim_item_favor_mask_in);
        favorOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                favorMaskView.startAnimation(maskInAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateFavorState(true);
                favorIconView.startAnimation(favorInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        favorInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        maskInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                favorMaskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                favorMaskView.setVisibility(View.INVISIBLE);
                observeLikeResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        favorIconView.startAnimation(favorOutAnim);
        // The liked value logged here is 0 on this like path and 1 on the unlike path below.
        if (!TextUtils.isEmpty(keyword)) {
            Tracker.trackEventMap("c_article_like", new HashMap<String, Object>() {
                {
                    put("articleId", String.valueOf(data.getId()));
                    put("keyword", keyword);
                    put("liked", String.valueOf(0));
                }
            });
        }
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * @description 播放取消点赞动画
     */
    private void playUnFavorAnimation() {
        // Two chained animations: the out animation's end flips the local state to unliked and
        // starts the in animation, whose end sends the request.
        Animation unFavorOutAnim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.main_anim_item_un_favor_out);
        final Animation unFavorInAnim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.main_anim_item_un_favor_in);
        unFavorOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateFavorState(false);
                favorIconView.startAnimation(unFavorInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        unFavorInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                observeLikeResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        favorIconView.startAnimation(unFavorOutAnim);
        if (!TextUtils.isEmpty(keyword)) {
            Tracker.trackEventMap("c_article_like", new HashMap<String, Object>() {
                {
                    put("articleId", String.valueOf(data.getId()));
                    put("keyword", keyword);
                    put("liked", String.valueOf(1));
                }
            });
        }
    }

    /**
     * 设置vip标志
     */
    public void setVipIcon(ImageView imageView, int vipLevel) {
        // Values 0 to 4 map to an image or to none; any other value leaves whatever image the
        // recycled view already shows.
        if (vipLevel == 0) {
            imageView.setImageResource(0);
        } else if (vipLevel == 1) {
            imageView.setImageResource(R.drawable.v_yellow);
        } else if (vipLevel == 2) {
            imageView.setImageResource(R.drawable.ic_main_avatar_probe_tip);
        } else if (vipLevel == 3) {
            imageView.setImageResource(R.drawable.ic_main_avatar_official_tip);
        } else if (vipLevel == 4) {
            imageView.setImageResource(R.drawable.v_violet);
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setData(Article article) {
        super.setData(article);
        titleView.setText(article.getTitle());
        nickNameView.setText(article.getNickName());
        int levelIcon = UserUIConfig.getUserLevelIcon(article.getLevelId());
        nickNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, levelIcon, 0);
        favorCountView.setText(String.valueOf(article.getFavor()));
        setVipIcon(vipIconView, article.getUserType());
        // The video mark shows for media type 2, or whenever a video id is present.
        if (article.getMediaType() == 2 || !TextUtils.isEmpty(data.getVideoId())) {
            videoMarkView.setVisibility(View.VISIBLE);
        } else {
            videoMarkView.setVisibility(View.GONE);
        }

        // A width of 0 or less is replaced in the article itself by itemWidth, which keeps the
        // ratio below from dividing by zero.
        if (article.getWidth() <= 0) {
            //添加默认的图片宽度
            article.setWidth(itemWidth);
        }

        // The height keeps the article's aspect ratio at itemWidth. For example, with itemWidth
        // 516, width 1000 and height 1500, h is round(774.0) = 774.
        int h = Math.round(itemWidth * 1.0f * article.getHeight() / article.getWidth());

        favorIconView.setImageResource(article.isFavorStatus() ? R.drawable.ic_main_favor : R.drawable.ic_main_unfavor_gray);

        new GenericDraweeHierarchyBuilder(avatarView.getResources())
                .setOverlay(ContextCompat.getDrawable(avatarView.getContext(), R.drawable.ic_main_hexagon_overlay))
                .build();

        // Passing the old controller lets Fresco reuse it when the view is rebound.
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(article.getAvatar())
                .setOldController(avatarView.getController())
                .build();
        avatarView.setController(draweeController);
        // Type 2 shows only the ad image at the computed size and logs an exposure event on each
        // bind; other types show the normal content with the favor mask hidden.
        if (article.getType() == 2) {
            //显示广告
            adView.setVisibility(View.VISIBLE);
            //不显示其他元素布局
            otherContentLayout.setVisibility(View.GONE);
            adView.loadResizedImage(article.getThumbnail(), itemWidth, h, ArticleUtils.randomPlaceholder());
            Tracker.trackEventValue("ex_home_article_banner", String.valueOf(data.getId()));
        } else {
            //不显示广告大图
            adView.setVisibility(View.GONE);
            //显示其他元素布局
            otherContentLayout.setVisibility(View.VISIBLE);
            favorMaskView.setVisibility(View.INVISIBLE);
            // A video with a GIF preview shows the GIF in place of the static thumbnail.
            if (article.getMediaType() == 2 && !TextUtils.isEmpty(article.getGif())) {
                thumbnailView.loadResizedImage(article.getGif(), itemWidth, h, ArticleUtils.randomPlaceholder());
            } else {
                thumbnailView.loadResizedImage(article.getThumbnail(), itemWidth, h, ArticleUtils.randomPlaceholder());
            }
        }
        // Called last so the delete button matches the new article's selection state.
        reset();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 设置选中监听
     */
    public void setOnItemSelectedListener(OnArticleItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * 复用更新状态
     */
    @Override
    public void reset() {
        super.reset();
        try {
            if (data != null) {
                // The delete button shows only while the article is selected; any exception is
                // printed and swallowed so a rebind carries on.
                deleteButton.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local update made partway through the animation: it flips the status and icon and adds or
     * subtracts one from the count. The stored count can go below zero, but the display is
     * clamped; for example, unliking at 0 stores -1 and shows 0. LikeResultObserver later
     * overwrites the status and the shown count with the server's values.
     */
    private void updateFavorState(boolean status) {
        this.data.setFavorStatus(status);
        favorIconView.setImageResource(this.data.isFavorStatus() ? R.drawable.ic_main_favor : R.drawable.ic_main_unfavor_gray);
        if (status) {
            this.data.setFavor(this.data.getFavor() + 1);
        } else {
            this.data.setFavor(this.data.getFavor() - 1);
        }
        favorCountView.setText(String.valueOf(Math.max(this.data.getFavor(), 0)));
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
