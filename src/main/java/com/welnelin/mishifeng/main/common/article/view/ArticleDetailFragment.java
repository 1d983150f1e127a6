/*
 * Shows one article's detail page and its reader actions. ArticleDetailViewModel loads the
 * article, and the detail observer in onCreate fills in the pictures, text, tags, products, shop
 * block, like and favorite state, and tab titles on each successful load. Like, favorite and
 * shop-collect taps each call ArticleRepository, watch the returned LiveData until it settles,
 * then update icons; like and favorite also reload the detail. The call order matters: onCreate
 * registers the observers and EventBus, then onCreateView seeds the view model with the argument
 * id, binds every view and starts the first load. The static articleId is also read by TabAdapter
 * to build the like and favorite lists.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.android.common.utils.KeyboardUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PermissionUtil;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.widget.BeeRatingBar;
import com.welnelin.mishifeng.common.widget.CommonErrorLayout;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.Favorite;
import com.welnelin.mishifeng.main.common.article.model.LikeBean;
import com.welnelin.mishifeng.main.common.article.model.PicListBean;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;
import com.welnelin.mishifeng.main.common.article.viewmodel.ArticleDetailViewModel;
import com.welnelin.mishifeng.main.common.article.widget.ContentWrappingViewPager;
import com.welnelin.mishifeng.main.common.article.widget.wcviewpager.ObjectAtPositionPagerAdapter;
import com.welnelin.mishifeng.main.common.article.widget.wcviewpager.WrapContentViewPager;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.main.common.widget.TagFlowLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.qiniu.android.utils.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Detail screen fragment; every view field below is assigned in initView or its helpers, which
 * must run before any LiveData result arrives because the observers write to them without null
 * checks.
 */
public class ArticleDetailFragment extends TrackerFragment {
    private SimpleToolbar toolbar;
    /**
     * Owns the toolbar's scroll-driven appearance, the header binding and the share QR image; this
     * fragment feeds it the article, the scroll threshold and the QR URL.
     */
    private ArticleDetailBarHelper barHelper;
    private CommonErrorLayout errorLayout;
    private WrapContentViewPager picViewPager;
    private TextView picIndexText;
    private TextView titleText;
    private TextView contentText;
    private TextView timeText;
    private ImageView recommendIcon;
    private TagFlowLayout tagLayout;
    private View contentLayout;
    private TextView statusText;
    private View shopLayout;
    private View errorView;
    private BeeRatingBar ratingBar;


    private TabLayout tabLayout;
    private ContentWrappingViewPager tabsViewPager;
    private TabAdapter tabAdapter;
    /**
     * Taken from the host activity's ViewModelProvider, so it outlives this fragment's view and
     * holds the current ArticleDetail that every click handler reads.
     */
    ArticleDetailViewModel viewModel;

    /**
     * Left without an access modifier like favorIcon and likeAnimView; all three are assigned in
     * initBottomBar and used by the like and favorite result observers.
     */
    ImageView likeIcon;
    ImageView favorIcon;
    LottieAnimationView likeAnimView;
    private ImageView shopAvatar;
    private TextView shopNickNameText;
    private TextView shopContextText;
    private FrameLayout tempShopLayout;
    private TextView tempShopNameText;
    private TextView addressText;
    private LinearLayout addressLayout;
    private View phoneView;
    private BeeRatingBar shopRatingBar;
    private View productLayout;
    private RecyclerView recyclerView;
    private TextView favorCountText;
    private TextView likeCountText;
    private LinearLayout collectionLayout;
    private ImageView collectionIcon;
    private TextView collectionStateText;
    /**
     * Public, like hideImmView, so other code holding this fragment can reach the comment box and
     * the keyboard-dismiss view.
     */
    public EditText commentInput;
    public View hideImmView;
    /**
     * Last share-QR image URL from getShareQrLiveData, also handed to barHelper.
     */
    private String qrCodePic;
    /**
     * Taken from the "page_source" argument and only passed on to trackArticleDetail.
     */
    private String pageSource;
    /**
     * Static so the static nested TabAdapter can read it; it holds the id string set by whichever
     * instance most recently ran onCreateView with arguments.
     */
    private static  String articleId;

    /**
     * Sends a favorite request for the current article id and watches the reply until it is no
     * longer LOADING. On SUCCESS the icon's selected state follows the returned status (1 means
     * selected) and the detail is reloaded so counts refresh through the detail observer. On ERROR
     * only a toast with the server message is shown.
     */
    private void favorArticle() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", viewModel.getArticle().getId());
        LiveData<Resource<Favorite>> liveData = ArticleRepository.getInstance().favoriteArticle(params);
        // observeForever must be called on the main thread, hence the post to the main looper;
        // because it is not tied to a lifecycle the observer removes itself below.
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(new Observer<Resource<Favorite>>() {
            @Override
            public void onChanged(Resource<Favorite> favoriteResource) {
                // The icon can be null if the reply lands before initBottomBar has run; such an
                // update is dropped and the observer stays attached.
                if (favoriteResource == null || favorIcon == null) {
                    return;
                }
                // Any settled status (SUCCESS or ERROR) detaches the observer and re-enables the
                // icon, so exactly one final result is handled per tap.
                if (favoriteResource.status != Resource.Status.LOADING) {
                    liveData.removeObserver(this);
                    favorIcon.setEnabled(true);
                }
                switch (favoriteResource.status) {
                    case LOADING:
                        // Disabling the icon while the request is in flight blocks repeat taps
                        // from stacking requests.
                        favorIcon.setEnabled(false);
                        break;
                    case SUCCESS:
                        Favorite likeBean = favoriteResource.data;
                        if (likeBean != null) {
                            favorIcon.setSelected(likeBean.getStatus() == 1);
                            viewModel.loadDetail();
                        }
                        break;
                    case ERROR:
                        ToastUtils.showToast(favoriteResource.getMessage());
                        break;
                    default:
                        break;
                }
            }
        }));
    }

    /**
     * Binds the static views, wires click handlers and scroll tracking, then calls initShopViews,
     * initTabs and initBottomBar, and finally attaches the related-articles list. It reads
     * viewModel.getArticle().getId() for that list, so onCreateView must set a placeholder article
     * before calling it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        toolbar = view.findViewById(R.id.browser_toolbar);
        // Adds the status bar height to whatever height the layout gives the toolbar.
        toolbar.getLayoutParams().height += PhoneUtils.getStatusBarHeight(getContext());
        barHelper = new ArticleDetailBarHelper(this, toolbar);
        barHelper.setTitleBar(view.findViewById(R.id.view_title_bottom_line));

        picViewPager = view.findViewById(R.id.detail_vp);
        picIndexText = view.findViewById(R.id.tv_view_pager_tip);
        contentLayout = view.findViewById(R.id.cl_layout);
        titleText = view.findViewById(R.id.tv_title);
        contentText = view.findViewById(R.id.tv_content);
        recommendIcon = view.findViewById(R.id.iv_recommend);
        timeText = view.findViewById(R.id.tv_time);
        tagLayout = view.findViewById(R.id.layout_tag);
        shopLayout = view.findViewById(R.id.shop_cl_layout);
        productLayout = view.findViewById(R.id.fl_product);
        statusText = view.findViewById(R.id.tv_article_status);
        errorView = view.findViewById(R.id.layout_error);
        recyclerView = view.findViewById(R.id.recycler_view);
        favorCountText = view.findViewById(R.id.tv_favor_count);
        likeCountText = view.findViewById(R.id.tv_like_count);
        recyclerView.setFocusable(false);
        collectionLayout = view.findViewById(R.id.li_collection);
        collectionIcon = view.findViewById(R.id.img_collection);
        collectionStateText = view.findViewById(R.id.tv_collect_state);
        errorLayout = view.findViewById(R.id.real_error_layout);
        hideImmView = view.findViewById(R.id.view_hide_imm);
        // Toggles the shop collection only once an article is present; the click is tracked either
        // way.
        collectionLayout.setOnClickListener(v -> {
                    if (viewModel.getArticle() != null) {
                        toggleBranchFavor(viewModel.getArticle());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
        );
        hideImmView.setOnClickListener(v -> {
            if(getActivity()!=null){
                KeyboardUtil.hideKeyboard(getActivity());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Sets the collect label from the article held at this point; the detail observer sets it
        // again after each load.
        if (viewModel.getArticle() != null && viewModel.getArticle().isBranchFavoriteStatus()) {
            collectionIcon.setImageResource(R.drawable.ic_product_collected);
            collectionStateText.setText("已收藏");
        } else {
            collectionIcon.setImageResource(R.drawable.ic_product_collect);
            collectionStateText.setText("收藏");
        }
        picViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager pages are a repeated loop, so the raw position is folded back into the
                // list; with 3 pictures, position 1504 gives 1504 % 3 = 1 and shows "2/3".
                if (viewModel.getArticle() != null && viewModel.getArticle().getPicList() != null) {
                    picIndexText.setText(String.format("%s/%s", (position % viewModel.getArticle().getPicList().size()) + 1, viewModel.getArticle().getPicList().size()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens the search tabs page with the tag name as keyword; the clicked item is cast to
        // Tags, and any exception, including a failed cast or navigation error, is caught and
        // printed.
        tagLayout.setOnItemClickListener(v -> {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("keyword", ((Tags) v).getName());
                bundle.putString("page_source","笔记详情页");
                JumpService.navigate("/search/tabs", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // With no article only the click is tracked; otherwise it opens the shop detail scheme for
        // the article's branch id and sends two tracking events carrying that id.
        shopLayout.setOnClickListener(v -> {
            if (viewModel.getArticle() == null){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, viewModel.getArticle().getBranchId()));
            Tracker.trackEventMap("c_good_store", new HashMap<String, Object>() {{
                put("storeId", String.valueOf(viewModel.getArticle().getBranchId()));
            }});
            ArticleDetail articleDetail = viewModel.getArticle();
            // Passes the branch distance through as-is; a zero distance is sent as 0.
            int liveInt = articleDetail.getBranchDistance() != 0? articleDetail.getBranchDistance():0;
            TrackManager.trackBranchClick("笔记详情页", String.valueOf(articleDetail.getBranchId()), String.valueOf(articleDetail.getBranchArticleCount()), articleDetail.isBranchFavoriteStatus(),
                    liveInt);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        ViewGroup contentLayoutParent = (ViewGroup) contentLayout.getParent();
        // 未占满一屏时，top值是相等的，因此使用过OnGlobalLayoutListener获取正确位置
        contentLayoutParent.getViewTreeObserver().addOnGlobalLayoutListener(() -> barHelper.setScrollThreshold(contentLayoutParent.getTop()));
        ratingBar = view.findViewById(R.id.rating_bar);
        // Returning true consumes every touch, so the article rating bar only displays a value.
        ratingBar.setOnTouchListener((v, event) -> true);
        NestedScrollView nestedScrollView = view.findViewById(R.id.detail_scrollView);
        // barHelper receives every scroll change and compares it with the threshold set by the
        // layout listener above.
        nestedScrollView.setOnScrollChangeListener(barHelper);
        initShopViews(view);
        initTabs(view);
        initBottomBar(view);

        // Embeds a related-articles list for this article id with pull-to-refresh turned off; the
        // bundle keys and values are what ArticleListFragment reads.
        ArticleListFragment articleListFragment = new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("refreshEnable", false);
        bundle.putInt("key_get_article_id",viewModel.getArticle().getId());
        bundle.putBoolean("key_get_Interest_article",true);
        bundle.putString("source","3");
        bundle.putString("page_name","笔记详情页");
        bundle.putString("page_source","套餐详情页");
        articleListFragment.setArguments(bundle);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.article_list_container, articleListFragment, ArticleListFragment.class.getName());
        // Commits synchronously so the child fragment is attached before this method returns, and
        // tolerates being called after state has been saved instead of throwing.
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Starts a detail load; the result reaches the detail observer registered in onCreate.
     */
    private void refreshDetail() {
        viewModel.loadDetail();
    }

    /**
     * Sends a like request and watches the reply the same way favorArticle does. On SUCCESS it
     * swaps the static icon for the Lottie view, plays the favorite or unfavorite animation
     * according to the result, and restores the icon with the new selected state when the
     * animation ends; it then reloads the detail so the counts update.
     */
    private void likeArticle() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", viewModel.getArticle().getId());
        LiveData<Resource<LikeBean>> liveData = ArticleRepository.getInstance().likeArticle(params);
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(new Observer<Resource<LikeBean>>() {
            @Override
            public void onChanged(Resource<LikeBean> likeBeanResource) {
                if (likeBeanResource == null || likeIcon == null) {
                    return;
                }
                // Detaches after the first settled status and re-enables the icon; while LOADING
                // the icon stays disabled.
                if (likeBeanResource.status != Resource.Status.LOADING) {
                    liveData.removeObserver(this);
                    likeIcon.setEnabled(true);
                }
                switch (likeBeanResource.status) {
                    case LOADING:
                        likeIcon.setEnabled(false);
                        break;
                    case SUCCESS:
                        LikeBean likeBean = likeBeanResource.data;
                        if (likeBean != null) {
                            likeAnimView.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE keeps the icon's space so the animation
                            // view can sit over it without the bottom bar shifting.
                            likeIcon.setVisibility(View.INVISIBLE);
                            likeAnimView.setAnimation(likeBean.isFavor() ? "favorite.json" : "unfavorite.json");
                            likeAnimView.playAnimation();
                            likeAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    likeAnimView.setVisibility(View.INVISIBLE);
                                    likeIcon.setVisibility(View.VISIBLE);
                                    // The selected state is only applied after the animation, so
                                    // the icon never shows the new state while the animation is
                                    // still playing.
                                    likeIcon.setSelected(likeBean.isFavor());
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            viewModel.loadDetail();
                        }
                        break;
                    case ERROR:
                        ToastUtils.showToast(likeBeanResource.getMessage());
                        break;
                    default:
                        break;
                }
            }
        }));
    }

    /**
     * Sets up the shared view model, the EventBus subscription and both LiveData observers. The
     * observers use the fragment as lifecycle owner, so they are registered once per fragment
     * instance and only deliver while it is at least started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(ArticleDetailViewModel.class);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Handles each detail result: SUCCESS replaces the stored article and rebinds the whole
        // page, ERROR shows the error layout with a code chosen from the response. LOADING and
        // other statuses change nothing.
        viewModel.getDetailLiveData().observe(this, resource -> {
            if (resource == null || getActivity() == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    // Stored first so click handlers and the picture pager read the freshly loaded
                    // article rather than the placeholder.
                    viewModel.setArticle(resource.data);

                    ArticleDetail mArticle = resource.data;
                    // Collects the tag names in order for the tracking call; a null or empty tag
                    // list gives an empty list.
                    List<String> tags = new ArrayList<>();
                    if (mArticle != null && mArticle.getTags() != null && !mArticle.getTags().isEmpty()) {
                        for (int i = 0; i < mArticle.getTags().size(); i++) {
                            tags.add(mArticle.getTags().get(i).getName());
                        }
                    }
                    TrackManager.trackArticleDetail(tags, String.valueOf(mArticle.getId()), String.valueOf(mArticle.getRecommend())
                            , "1", String.valueOf(mArticle.getCommentNum()), String.valueOf(mArticle.getLikesNum()),
                            String.valueOf(mArticle.getFavoriteNum()),pageSource,"笔记详情页",
                            String.valueOf(mArticle.getUserId()),mArticle.getNickname());

                    // Status 5 shows the error overlay together with the content; any other status
                    // hides it.
                    if (resource.data.getStatus() == 5) {
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        errorView.setVisibility(View.GONE);
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    initPicPager(resource.data.getPicList());
                    barHelper.setArticle(resource.data);
                    barHelper.bindHeader(toolbar);
                    barHelper.bindHeader(contentLayout);
                    titleText.setText(resource.data.getTitle());
                    // Turns the content's line-break tags into real newlines, so "a<br /><br />b"
                    // becomes "a", a blank line, then "b".
                    contentText.setText(resource.data.getContent().replace("<br /><br />","\n\n").replace("<br />","\n"));
                    // The creation time is multiplied by 1000L so the product is computed as a
                    // long; in int arithmetic any value above 2,147,483 would overflow.
                    timeText.setText(String.format("发布于:%s", FormatUtils.formatDate(resource.data.getCreatedAt() * 1000L)));
                    ratingBar.updateRating(resource.data.getStar() / 10);

                    // If both flags are 1 the recommend image set second replaces the high-quality
                    // one; if neither is 1 the icon keeps whatever visibility it already had.
                    if (resource.data.getHighQuality() == 1) {
                        recommendIcon.setImageResource(R.drawable.ic_main_recommend_height);
                        recommendIcon.setVisibility(View.VISIBLE);
                    }
                    if (resource.data.getRecommend() == 1) {
                        recommendIcon.setImageResource(R.drawable.ic_main_recommend_msf);
                        recommendIcon.setVisibility(View.VISIBLE);
                    }
                    if (resource.data.getStatus() == 2) {
                        statusText.setVisibility(View.VISIBLE);
                    } else {
                        statusText.setVisibility(View.GONE);
                    }
                    // Tags are cleared first because this block runs on every reload, including
                    // those triggered by like and favorite.
                    tagLayout.clearTags();
                    if (resource.data.getTags() != null) {
                        for (Tags tags1 : resource.data.getTags()) {
                            tagLayout.addTagStyled(tags1.getName(), tags1.getIcon(), tags1, R.drawable.main_border_article_tag_item, 0);
                        }
                    }
                    // init product recylerview
                    try {
                        // The activity list is serialized to JSON and handed to the "product"
                        // plugin, which fills the shared recycler view; a PluginException is only
                        // printed and the product layout keeps the visibility just set.
                        if (resource.data.getActivityList() != null && !resource.data.getActivityList().isEmpty()) {
                            productLayout.setVisibility(View.VISIBLE);
                            PluginUtils.invokePlugin("product",
                                    "initProductListRecycleView",
                                    getContext(),
                                    recyclerView,
                                    new Gson().toJson(resource.data.getActivityList()));
                        } else {
                            productLayout.setVisibility(View.GONE);
                        }
                    } catch (PluginException e) {
                        e.printStackTrace();
                    }

                    // set shop view
                    if (!TextUtils.isEmpty(resource.data.getBranchName())) {
                        tempShopLayout.setVisibility(View.GONE);
                        shopLayout.setVisibility(View.VISIBLE);
                        bindShop(resource.data);
                    } else if (!TextUtils.isEmpty(resource.data.getBranchTmpName())) {
                        shopLayout.setVisibility(View.GONE);
                        tempShopLayout.setVisibility(View.VISIBLE);
                        tempShopNameText.setText(resource.data.getBranchTmpName());
                    } else {
                        shopLayout.setVisibility(View.GONE);
                        tempShopLayout.setVisibility(View.GONE);
                    }



                    if (resource.data.isBranchFavoriteStatus()) {
                        collectionIcon.setImageResource(R.drawable.ic_product_collected);
                        collectionStateText.setText("已收藏");
                    } else {
                        collectionIcon.setImageResource(R.drawable.ic_product_collect);
                        collectionStateText.setText("收藏");
                    }
                    favorIcon.setSelected(resource.data.isFavoriteStatus());
                    likeIcon.setSelected(resource.data.isLikesStatus());

                    likeCountText.setText(String.valueOf(resource.data.getLikesNum()));
                    favorCountText.setText(String.valueOf(resource.data.getFavoriteNum()));
                    // Rebuilds all three tab titles from the counts, so 12 comments give "评论·12";
                    // setupWithViewPager is called again so the tab strip re-reads them from the
                    // adapter.
                    List<String> titles = new ArrayList<>();
                    titles.add(String.format("评论·%s", resource.data.getCommentNum()));
                    titles.add(String.format("点赞·%s", resource.data.getLikesNum()));
                    titles.add(String.format("收藏·%s", resource.data.getFavoriteNum()));
                    tabAdapter.setTitles(titles);
                    tabLayout.setupWithViewPager(tabsViewPager);
                    break;
                case ERROR:
                    errorView.setVisibility(View.VISIBLE);
                    // Retry reloads the detail; the settings button opens this app's system
                    // settings page.
                    errorLayout.setBtnClickListener(new CommonErrorLayout.BtnClickListener() {
                        @Override
                        public void onRefresh() {
                            viewModel.loadDetail();
                        }

                        @Override
                        public void onSetting() {
                            PermissionUtil.openAppSettings(getActivity());
                        }
                    });
                    // Maps the response code to an error layout mode: -101 gives 1000, 401 to 499
                    // give 1001, and everything else (including 400 and 500) gives 1002.
                    if (resource.code == -101) {
                        errorLayout.setErrorCode(1000);
                    } else if (resource.code > 400 && resource.code < 500) {
                        errorLayout.setErrorCode(1001);
                    } else {
                        errorLayout.setErrorCode(1002);
                    }
                    contentLayout.setVisibility(View.GONE);
                    ToastUtils.showToast(resource.message);
                    break;
                default:
                    break;
            }
        });

        // Keeps the latest share-QR image URL and gives it to barHelper; a SUCCESS with no data is
        // ignored.
        viewModel.getShareQrLiveData().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    if (resource.data != null) {
                        qrCodePic = resource.data.getPic();
                        barHelper.setQrImgUrl(qrCodePic);
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.message);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Inflates the layout, seeds the view model with a placeholder article holding only the
     * argument id, requests the share QR when logged in, binds views, and starts the first load.
     * The "id" argument defaults to "0", and a non-numeric id makes Integer.parseInt throw
     * NumberFormatException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_article_detail, container, false);
        Bundle extras = getArguments();
        if (extras != null) {
          articleId = extras.getString("id", "0");
          pageSource = extras.getString("page_source", "");
            ArticleDetail articleDetail = new ArticleDetail();
            articleDetail.setId(Integer.parseInt(articleId));
            // Click handlers and the related-articles list in initView read this id before the
            // real detail arrives.
            viewModel.setArticle(articleDetail);
            if (AccountUtils.isLoggedIn()) {
                viewModel.requestShareQr("1", articleId, AccountUtils.getUserId());
            }
        }
        // initView must come before refreshDetail because the detail observer writes to the views
        // it assigns.
        initView(view);
        refreshDetail();
        return view;
    }

    /**
     * Unsubscribes this fragment and barHelper from EventBus so neither keeps receiving events
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (barHelper != null) {
            barHelper.unregisterEventBus();
        }
    }

    /**
     * Reloads the detail on event type -200 with a non-null "refresh" extra, but only when the
     * app's current activity is this fragment's host, so hidden detail pages in the back stack do
     * not reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (event.getEventType() == -200) {
            String token = event.getExtraString("refresh", null);
            if (BaseApplication.getInstance().getCurrentActivity() != null &&
                    BaseApplication.getInstance().getCurrentActivity() == getActivity()) {
                if (token != null && viewModel !=null) {
                    viewModel.loadDetail();
                    Timber.d("NOTIFY_EVENT refresh  articleid = %s",  viewModel.getArticle().getId());
                }
            }
        }
    }

    /**
     * Binds the comment box and the like and favorite icons. Pressing the configured IME action or
     * Enter with blank text shows a toast; otherwise it submits the text through the view model
     * and hides the keyboard, and in both cases consumes the event.
     */
    private void initBottomBar(View view) {
        commentInput = view.findViewById(R.id.et_send);
        likeIcon = view.findViewById(R.id.iv_like);
        favorIcon = view.findViewById(R.id.iv_favor);
        likeAnimView = view.findViewById(R.id.stv_like_anim);
        commentInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == commentInput.getImeOptions() || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (StringUtils.isBlank(commentInput.getText().toString())) {
                    ToastUtils.showToast("请输入评论内容");
                    return true;
                }
                viewModel.submitComment(commentInput.getText().toString());
                KeyboardUtil.hideKeyboard(v);
                return true;
            }
            return false;
        });
        likeIcon.setOnClickListener(v -> {
            likeArticle();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        favorIcon.setOnClickListener(v -> {
            favorArticle();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Binds the shop card views that bindShop later fills; the shop rating bar, like the article
     * one, swallows all touches so it only displays.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initShopViews(View view) {
        shopAvatar = view.findViewById(R.id.shop_iv_avatar);
        shopNickNameText = view.findViewById(R.id.shop_tv_nick_name);
        shopContextText = view.findViewById(R.id.shop_tv_context);
        tempShopNameText = view.findViewById(R.id.tv_temp_shop_name);
        tempShopLayout = view.findViewById(R.id.fl_temp_shop_name);
        addressText = view.findViewById(R.id.tv_address);
        addressLayout = view.findViewById(R.id.ll_address);
        phoneView = view.findViewById(R.id.tv_phone);
        shopRatingBar = view.findViewById(R.id.shop_shop_rating_bar);
        shopRatingBar.setOnTouchListener((v, event) -> true);
    }

    /**
     * Creates the three-tab pager with zero-count titles until the first load replaces them. The
     * offscreen limit of 3 keeps all three pages alive once created, and each page change makes
     * the pager resize to the selected child's height.
     */
    private void initTabs(View view) {
        tabLayout = view.findViewById(R.id.tabs);
        tabsViewPager = view.findViewById(R.id.tabs_viewpager);
        tabAdapter = new TabAdapter(getChildFragmentManager());
        tabAdapter.addTitle(String.format("评论·%s", 0));
        tabAdapter.addTitle(String.format("点赞·%s", 0));
        tabAdapter.addTitle(String.format("收藏·%s", 0));
        tabsViewPager.setOffscreenPageLimit(3);
        tabsViewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(tabsViewPager);
        tabsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                tabsViewPager.adjustHeightToChild();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Opens the dialer with the number filled in through ACTION_VIEW on a tel: URI. NEW_TASK is
     * added when the context is not an Activity, which Android requires to start an activity from
     * such a context; any failure, such as no app handling the intent, is caught and printed.
     */
    private void callPhone(String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Sends the branch id to the repository and, on SUCCESS, flips the shop's collected state in
     * the UI and on the given article object. The toast and tracking label are chosen from the
     * state before the flip: a collected shop shows "取消成功" and becomes uncollected. The observer
     * stays attached through LOADING and detaches on SUCCESS or ERROR.
     */
    private void toggleBranchFavor(ArticleDetail articleDetail) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("branch_id", articleDetail.getBranchId());
        LiveData<Resource<String>> liveData = ArticleRepository.getInstance().getArticleLink(params);
        Observer<Resource<String>> observer = new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> resource) {
                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        ToastUtils.showToast(articleDetail.isBranchFavoriteStatus() ? "取消成功" : "收藏成功");
                        if (articleDetail.isBranchFavoriteStatus()) {
                            TrackManager.trackBranchCollection("笔记详情页","未收藏");
                            collectionIcon.setImageResource(R.drawable.ic_product_collect);
                            collectionStateText.setText("收藏");
                        } else {
                            TrackManager.trackBranchCollection("笔记详情页","收藏");
                            collectionIcon.setImageResource(R.drawable.ic_product_collected);
                            collectionStateText.setText("已收藏");
                        }
                        // The flip is written into the passed article, which is the view model's
                        // current article, so the next tap sends the opposite toggle.
                        articleDetail.setBranchFavoriteStatus(!articleDetail.isBranchFavoriteStatus());
                        liveData.removeObserver(this);
                        break;
                    case ERROR:
                        ToastUtils.showToast(resource.getMessage());
                        liveData.removeObserver(this);
                        break;
                    default:
                        break;
                }
            }
        };
        // Registered on the main looper because observeForever requires the main thread.
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(observer));
    }

    /**
     * Installs a fresh looping picture adapter for the loaded pictures and resets the index label
     * to "1/N"; the label is only set when the stored article has a picture list.
     */
    private void initPicPager(List<PicListBean> picListBeans) {
        AsyncImageViewPagerAdapter picAdapter = new AsyncImageViewPagerAdapter(getContext(), picListBeans);
        picViewPager.setAdapter(picAdapter);
        picViewPager.setOffscreenPageLimit(2);
        picIndexText.setVisibility(View.VISIBLE);
        if (viewModel.getArticle() != null && viewModel.getArticle().getPicList() != null) {
            picIndexText.setText(String.format("%s/%s", 1, viewModel.getArticle().getPicList().size()));
        }
    }

    /**
     * Fills the full shop card from the article's branch fields and wires the address and phone
     * taps. The shop rating is divided as a float and then truncated, so 45 becomes 4.5 and then
     * 4.
     */
    private void bindShop(final ArticleDetail object) {
        shopAvatar.setImageURI(Uri.parse(object.getBranchHeadPic()));
        shopNickNameText.setText(object.getBranchName());
        addressText.setText(object.getBranchAddress());
        shopContextText.setText(String.format("%s篇觅食笔记", object.getBranchArticleCount()));
        shopRatingBar.updateRating((int)(object.getBranchStar() / 10.0f));
        // Opens the map page with the branch coordinates passed as strings plus the name and
        // address.
        addressLayout.setOnClickListener(v -> {
            Tracker.trackEventMap("c_good_location", new HashMap<String, Object>() {{
                put("storeId", String.valueOf(object.getBranchId()));
            }});
            Bundle bundle = new Bundle();
            bundle.putString("lng", String.valueOf(object.getBranchLng()));
            bundle.putString("lat", String.valueOf(object.getBranchLat()));
            bundle.putString("title", object.getBranchName());
            bundle.putString("address", object.getBranchAddress());
            JumpService.navigate("/map/shop", bundle);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The phone entry appears only for a non-empty number; tapping it asks for confirmation in
        // a dialog on the app's current activity and calls callPhone only on "是".
        if (!TextUtils.isEmpty(object.getBranchPhone())) {
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setOnClickListener(v -> {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.getInstance().getCurrentActivity());
                    builder.setMessage("是否呼出店铺联系电话");
                    builder.setPositiveButton("是", (dialogInterface, i) -> {
                        callPhone(object.getBranchPhone());
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                Tracker.trackEventMap("c_good_phone", new HashMap<String, Object>() {{
                    put("storeId", String.valueOf(object.getBranchId()));
                }});
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            phoneView.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies the comment, like and favorite pages for the tab pager. It has a fixed count of 3
     * and reads its titles from a list that initTabs and the detail observer keep at three
     * entries; getPageTitle fails if fewer are present.
     */
    static class TabAdapter extends FragmentPagerAdapter {
        private List<String> titles = new ArrayList<>();

        /**
         * Replaces the whole title list; the tab strip only shows the new titles after
         * setupWithViewPager is called again.
         */
        public void setTitles(List<String> titles) {
            this.titles = titles;
        }

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 gives a comment page, 1 a like list and any other position a favorite list;
         * both lists parse the shared static articleId when created.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new CommentFragment();
            } else if (position == 1) {
                LikeOrFavoriteFragment like = LikeOrFavoriteFragment.newLikeInstance();
               like.setArticleId(Integer.parseInt(articleId));
                return like;
            } else {
                LikeOrFavoriteFragment favorite = LikeOrFavoriteFragment.newFavoriteInstance();
                favorite.setArticleId(Integer.parseInt(articleId));
                return favorite;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        public void addTitle(String title) {
            titles.add(title);
        }
    }

    /**
     * Picture pager adapter that repeats the list to fake endless swiping. The reported count is
     * the list size times loopMultiplier, and each page folds its position back into the list with
     * a modulo.
     */
    public static class AsyncImageViewPagerAdapter extends ObjectAtPositionPagerAdapter {
        /**
         * Public and static, so changing it affects every instance of this adapter.
         */
        public static int loopMultiplier = 1000;

        private final List<PicListBean> picList;
        private TextView titleText;
        private Context context;

        public AsyncImageViewPagerAdapter(Context context, List<PicListBean> picList) {
            this.picList = picList;
            this.context = context;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public Object createItem(ViewGroup container, int position) {
            // With 4 pictures, position 2010 gives 2010 % 4 = 2, the third picture.
            final int truePosition = position % picList.size();

            // Gathers every picture URL so the full-screen browser opened on tap can swipe through
            // all of them, starting at this page's picture.
            final ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < picList.size(); i++) {
                list.add(picList.get(i).getPic());
            }
            View itemView = View.inflate(context, R.layout.main_layout_article_item, null);
            SimpleImageView foregroundIconView = itemView.findViewById(R.id.iv_thumbnail);
            foregroundIconView.setOnClickListener(v -> {
                View coverView = ViewUtils.inflateView(context, R.layout.common_layout_custom_cover_view);
                titleText = coverView.findViewById(R.id.tv_title);
                ViewUtils.showImageBrowser(coverView, titleText, context, truePosition, foregroundIconView, list, false, null, null, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            container.addView(itemView);
            // Loading is done after the view is added to the container, passing the picture's
            // width and height along with its URL.
            foregroundIconView.loadImage(picList.get(truePosition).getPic(), picList.get(truePosition).getWidth(), picList.get(truePosition).getHeight());
            return itemView;
        }

        /**
         * A null or empty list reports 0 pages, so the pager creates none and the modulo in
         * createItem never sees a zero size; 3 pictures report 3000 pages.
         */
        @Override
        public int getCount()
        {
            if (picList != null && picList.size() > 0) {
                return picList.size() * loopMultiplier;
            } else {
                return 0;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "View" + position;
        }

        /**
         * createItem returns the inflated view itself, so a page's key is its own view.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void removeItem(ViewGroup container, int index, Object item) {
            container.removeView((View) item);
        }
    }
}
