/*
 * Builds the personal-centre screen, with a toolbar full of profile data and shortcut buttons over
 * a two-page pager of article lists. The profile widgets are filled only when a UserInfoEvent
 * arrives while the fragment is resumed; bindUserInfo then wires every click target and stores the
 * UserInfo for later tab-title updates. EventBus drives the rest: notify events refresh tabs, swap
 * the avatar pendant or show a floating ad, and favour-count events rewrite the tab titles.
 * Pull-to-refresh asks both pager pages to reload, and the spinner stops when either user-info
 * event arrives. The invite-code fetch and the article fetch use a one-shot LiveData observer
 * posted to the main thread.
 */
package com.welnelin.mishifeng.main.mine.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.coorchice.library.SuperTextView;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.helper.UserUIConfig;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.URLBuilder;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.common.widget.RedPointDrawable;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.article.event.UserInfoEvent;
import com.welnelin.mishifeng.main.common.article.event.UserInfoFavorCountEvent;
import com.welnelin.mishifeng.main.common.article.model.Article;
import com.welnelin.mishifeng.main.common.article.model.FloatAdBean;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;
import com.welnelin.mishifeng.main.common.article.view.ArticleListFragment;
import com.welnelin.mishifeng.main.databinding.MainFragmentMineBinding;
import com.welnelin.mishifeng.main.mine.InviteCode;
import com.welnelin.mishifeng.main.mine.repository.MineRepository;
import com.welnelin.mishifeng.main.web.MainWebActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * I用户中心模块. 用户中心首页
 */
@SensorsDataFragmentTitle(
        title = "我的"
)
public class MineFragment extends TrackerFragment {
    /**
     * Request code handed to JumpService.navigateForResult when the drafts entry in the toolbar is
     * tapped.
     */
    private static final int REQUEST_PUBLISH_EDIT = 996;
    /**
     * Inflated in onCreateView. Every view lookup in this class goes through its root or toolbar,
     * so those methods must run after onCreateView.
     */
    private MainFragmentMineBinding binding;
    /**
     * Assigned only inside bindUserInfo. The pendant branch of onNotifyEvent writes to it, so that
     * branch relies on user info having been bound at least once.
     */
    private SimpleImageView pendantView;
    private MineRepository mineRepository;
    private ArticleRepository articleRepository;
    /**
     * Created by setupViewPager during onCreateView. The refresh listener and event handlers call
     * it to reload the two article pages.
     */
    private Adapter adapter;
    /**
     * Last UserInfo bound by bindUserInfo. onUserInfoFavorCountEvent reads its note count and
     * ignores the event while it is null.
     */
    private UserInfo userInfo;
    /**
     * Filled by copyTrackParams once the invite code loads. While it is null or empty, tapping the
     * gift entry starts another fetch instead of navigating.
     */
    String jumpGiftUrl;

    public MineFragment() {
    }

    /**
     * Driven by the pager's scroll-state listener, so pull-to-refresh is enabled only while no
     * page swipe is in progress.
     */
    private void setRefreshEnabled(boolean enabled) {
        binding.refreshLayout.setEnabled(enabled);
    }

    /**
     * Fetches the invite code and turns it into the gift route. The observer removes itself on the
     * first SUCCESS or ERROR result, so each call reacts to at most one outcome.
     */
    private void copyTrackParams() {
        final LiveData<Resource<InviteCode>> data = mineRepository.fetchInviteCode();
        // observeForever has to be called on the main thread, so the subscription is posted to the
        // main looper rather than made directly.
        new Handler(Looper.getMainLooper()).post(() -> data.observeForever(new Observer<Resource<InviteCode>>() {
            @Override
            public void onChanged(Resource<InviteCode> resource) {
                if (resource == null) {
                    return;
                }
                // Detaching before the switch means a later emission from the same LiveData cannot
                // run the branches a second time; LOADING keeps the observer attached.
                if (resource.status != Resource.Status.LOADING) {
                    data.removeObserver(this);
                }
                switch (resource.status) {
                    case SUCCESS:
                        if (getContext() != null) {
                            // inviteRegisterPath is formatted with the invite code first and the
                            // account nickname second. If the fragment has no context, the URL
                            // stays unset and the next gift tap retries the fetch.
                            jumpGiftUrl = String.format(RouteMapped.inviteRegisterPath, resource.data.getInviteCode(), AccountUtils.getAccount().getNickname());
                            bindJumpRoute(jumpGiftUrl, R.id.jump_gift);
                        }
                        break;
                    case ERROR:
                        ToastUtils.showToast(resource.getMessage());
                        break;
                    case LOADING:
                    default:
                        break;
                }
            }
        }));
    }

    /**
     * Requests the user's articles with an empty parameter map, using the same self-removing
     * observer. Only an ERROR result has a visible effect, a toast with the message.
     */
    private void loadUserArticles() {
        final HashMap<String, Object> map = new HashMap<>();
        final LiveData<Resource<Page<Article>>> data = articleRepository.getUserArticles(map);
        new Handler(Looper.getMainLooper()).post(() -> data.observeForever(new Observer<Resource<Page<Article>>>() {
            @Override
            public void onChanged(Resource<Page<Article>> resource) {
                if (resource == null) {
                    return;
                }
                if (resource.status != Resource.Status.LOADING) {
                    data.removeObserver(this);
                }
                switch (resource.status) {
                    case SUCCESS:
                        break;
                    case ERROR:
                        ToastUtils.showToast(resource.getMessage());
                        break;
                    case LOADING:
                    default:
                        break;
                }
            }
        }));
    }

    /**
     * The arguments Bundle is attached empty; nothing in this class reads fragment arguments.
     */
    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events also arrive while the view is
        // hidden or torn down. Each handler therefore checks getActivity first.
        EventBus.getDefault().register(this);
        mineRepository = new MineRepository();
        articleRepository = new ArticleRepository();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager adapter must exist before setupWithViewPager, because the tab layout builds
        // its tabs from the adapter's page titles.
        binding = DataBindingUtil.inflate(inflater, R.layout.main_fragment_mine, container, false);
        setupViewPager(binding.viewPager);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onTabSelected(TabLayout.Tab tab) {

                // Bolds the selected tab by rebuilding its trimmed text as a SpannableString with
                // a bold StyleSpan over the whole length.
                if (tab != null) {
                    if (tab.getText() != null) {
                        String text = tab.getText().toString().trim();
                        SpannableString spannableString;
                        spannableString = new SpannableString(text);
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        spannableString.setSpan(boldSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        tab.setText(spannableString);
                    }
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Mirrors onTabSelected but applies a NORMAL style span, which puts the plain
                // weight back on the tab being left.
                if (tab != null) {
                    if (tab.getText() != null) {
                        String text = tab.getText().toString().trim();
                        SpannableString spannableString = new SpannableString(text);
                        StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
                        spannableString.setSpan(boldSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tab.setText(spannableString);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Asks both pages to reload. The spinner is stopped by finishRefresh in onUserInfoEvent or
        // onUserInfoFavorCountEvent, not here.
        binding.refreshLayout.setOnRefreshListener(refreshLayout -> {
            adapter.refreshFirstTab();
            adapter.refreshSecondTab();
        });
        // Starts the invite-code fetch each time the view is created, so jump_gift gets its route
        // as soon as the code loads.
        copyTrackParams();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the user's articles each time the fragment becomes visible again after being
        // hidden.
        if (!hidden) {
            loadUserArticles();
        }
    }

    /**
     * Dispatches on the event type. -201 reloads the first page. -288 swaps the avatar pendant.
     * -200 with refresh set to profile reloads both pages for a logged-in user. -261 shows the
     * floating ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        if (getActivity() == null) {
            return;
        }
        switch (notifyEvent.getEventType()) {
            case -201:
                adapter.refreshFirstTab();
                break;

            case -288:
                Map<String, Object> extras = notifyEvent.getExtras();
                // The pendant URL is read from the extras map with a cast to String and parsed
                // straight into pendantView.
                String pendantUrl = (String) extras.get("pendantUrl");
                pendantView.setImageURI(Uri.parse(pendantUrl));
                break;
            case -200:
                String refreshType = notifyEvent.getExtraString("refresh", null);
                // MyOnClickListener posts this exact shape, type -200 with refresh "profile", when
                // a MainWebActivity is destroyed after a sign-in tap.
                if (refreshType != null && refreshType.equals("profile")) {
                    if (AccountUtils.isLoggedIn()) {
                        adapter.refreshFirstTab();
                        adapter.refreshSecondTab();
                    }
                }
                break;
            case -261:
                // The bean comes from the "profile_float" extra. Its picture, link and flags drive
                // both the image and the click target below.
                FloatAdBean.HomePageFloatBean homePageFloatBean = (FloatAdBean.HomePageFloatBean) notifyEvent.getExtra("profile_float", null);
                FrameLayout linearLayout = binding.floatAdLayout;
                View closeView = linearLayout.findViewById(R.id.iv_close_ad);
                linearLayout.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(homePageFloatBean.getPic());
                SimpleImageView activityImageView = linearLayout.findViewById(R.id.iv_activity);
                // The controller autoplays animated images, so an animated picture starts as soon
                // as it loads.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                activityImageView.setController(controller);
                // Builds the target link. It always appends module_name_class1, appends
                // user_identity only when the identity is not -1, and appends is_need_login only
                // when it is true. For example, identity 2 with needLogin false adds
                // user_identity=2 and no login flag.
                activityImageView.setOnClickListener(view -> {
                    HashMap<String, Object> map = new HashMap<>();
                    String pageName = "个人中心";
                    URLBuilder urlBuilder = new URLBuilder();
                    urlBuilder.appendPath(homePageFloatBean.getLink());
                    urlBuilder.appendParam("module_name_class1", pageName);
                    if (homePageFloatBean.getUserIdentify() != -1)
                        urlBuilder.appendParam("user_identity", String.valueOf(homePageFloatBean.getUserIdentify()));
                    if (homePageFloatBean.isNeedLogin())
                        urlBuilder.appendParam("is_need_login", String.valueOf(homePageFloatBean.isNeedLogin()));
                    String pageLink = urlBuilder.toString();
                    map.put("module_name_class1", pageName);
                    JumpService.openScheme(pageLink);
                    // The banner fields are fixed values (id "0", empty name, indices 0, is_new
                    // false). The link that was opened is recorded as page_link under the
                    // "banner_click" event.
                    map.put("banner_id", "0");
                    map.put("banner_name", "");
                    map.put("module_index", 0);
                    map.put("index", 0);
                    map.put("page_name", pageName);
                    map.put("module_name", "悬浮按钮");
                    map.put("page_link", pageLink);
                    map.put("is_new", false);

                    TrackEvent.Builder builder = TrackEvent.track();
                    builder.setValue(map);
                    Tracker.trackEventObject("banner_click", builder.build());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);

                });
                // Closing only hides the layout. A later -261 event makes it visible again and
                // reattaches both listeners with the newer bean.
                closeView.setOnClickListener(view -> {
                    linearLayout.setVisibility(View.GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);

                });
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UserInfoEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Binds only while resumed and attached. It also copies the pendant, nickname and level
        // into the stored account, so later reads such as the invite URL see the new nickname.
        if (event.getUserInfo() != null && getContext() != null && isResumed()) {
            bindUserInfo(event.getUserInfo());
            AccountUtils.getAccount().setUserPendantUrl(event.getUserInfo().getAvatarPendantPic());
            AccountUtils.getAccount().setNickname(event.getUserInfo().getNickname());
            AccountUtils.getAccount().setUserLevel(event.getUserInfo().getLevelId());
        }
        // Runs whether or not the info was bound, so a pending pull-to-refresh spinner always
        // stops.
        binding.refreshLayout.finishRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoFavorCountEvent(UserInfoFavorCountEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Needs userInfo from an earlier bindUserInfo, because the note count for the first title
        // comes from it and not from this event.
        if (event != null && getContext() != null && isResumed() && userInfo != null) {
            List<String> titles = new ArrayList<>();
            titles.add(String.format("我的笔记·%s", userInfo.getArticleTabNum().getArticleNum()));
            // A negative favourite count is clamped to zero, so -1 produces the title with count
            // 0.
            int favoriteNum = event.getFavoriteNum() >= 0 ? event.getFavoriteNum() : 0;
            if (event.getCollectNum() >= 0) {
                int collectNum = event.getCollectNum();
            }
            titles.add(String.format("我的收藏·%s", favoriteNum));
            adapter.setTitles(titles);
            // The titles list is swapped without notifying the adapter, so the tab layout is set
            // up again to read the new titles.
            binding.tabLayout.setupWithViewPager(binding.viewPager);
        }
        binding.refreshLayout.finishRefresh();
    }

    /**
     * Sets the sign-in pill's text and click target. Both branches use the same colour and
     * background; only the label and the flag given to MyOnClickListener differ.
     */
    private void updateSignButton(boolean isClock) {
        // Any exception, for example a NullPointerException if a toolbar view is absent, is
        // printed and swallowed so binding continues.
        try {
            View view = binding.toolbar.findViewById(R.id.rl_sign);
            TextView signTextView = binding.toolbar.findViewById(R.id.tv_sign);
            view.setOnClickListener(new MyOnClickListener(isClock));
            if (isClock == false) {
                signTextView.setText("签到领蜂蜜");
                signTextView.setTextColor(Color.BLACK);
                view.setBackgroundResource(R.drawable.main_round_white);
            } else {
                setTextById("今日已签到", R.id.tv_sign);
                signTextView.setTextColor(Color.BLACK);
                view.setBackgroundResource(R.drawable.main_round_white);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds two titles with zero counts, because getPageTitle indexes the titles list and the tabs
     * are built right after the adapter is set.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getChildFragmentManager());
        List<String> titles = new ArrayList<>();
        titles.add(String.format("我的笔记·%s", 0));
        titles.add(String.format("我的收藏·%s", 0));
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refresh is re-enabled only when the pager reports SCROLL_STATE_IDLE; dragging or
                // settling disables it.
                setRefreshEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
    }

    /**
     * Sends eight profile figures to TrackManager as strings, in a fixed order starting with the
     * note count and ending with the likes count.
     */
    private void trackUserInfo(@NonNull UserInfo userInfo) {
        TrackManager.trackAuthorDetail(String.valueOf(userInfo.getArticleTabNum().getArticleNum()),
                String.valueOf(userInfo.getFansNum()),
                userInfo.getNickname(),
                String.valueOf(userInfo.getUserId()),
                String.valueOf(userInfo.getLevelId()),
                String.valueOf(userInfo.getFavoriteNum()),
                String.valueOf(userInfo.getFollowNum()),
                String.valueOf(userInfo.getLikesNum()));
    }

    /**
     * Fills the toolbar from one UserInfo and reattaches every click listener, so calling it again
     * replaces the earlier handlers. It also stores the info in userInfo and rewrites the tab
     * titles.
     */
    private void bindUserInfo(@NonNull final UserInfo userInfo) {
        AccountUtils.getAccount().setAvatar(userInfo.getAvatar());
        View view = binding.getRoot().findViewById(R.id.jump_order);
        RelativeLayout jumpOrder = (RelativeLayout) view;
        trackUserInfo(userInfo);
        if (binding != null) {
            this.userInfo = userInfo;
            binding.toolbar.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    JumpService.openCustomerService();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }

            });
            //设置
            ImageView btnSetting = (ImageView) binding.toolbar.findViewById(R.id.btn_setting);
            FrameLayout frameLayout = (FrameLayout) binding.toolbar.findViewById(R.id.fl_vip);
            FrameLayout drafts = (FrameLayout) binding.toolbar.findViewById(R.id.fl_drafts);

            drafts.setOnClickListener((View v) -> {
                JumpService.navigateForResult(getActivity(), REQUEST_PUBLISH_EDIT, "/publish/local", Bundle.EMPTY);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            // The badge is chosen from the user type through setVipBadge.
            setVipBadge((ImageView) frameLayout.findViewById(R.id.iv_vip), (TextView) frameLayout.findViewById(R.id.tv_vip), userInfo.getUserType());

            // Wraps the settings icon in a RedPointDrawable whose dot shows while the "firstClick"
            // preference is true, defaulting to true. A tap hides the dot on this drawable only;
            // nothing here writes the preference.
            RedPointDrawable redPointDrawable = new RedPointDrawable(getContext(), ResourcesCompat.getDrawable(getContext().getResources(), com.welnelin.android.browser.R.drawable.ic_btn_setting, null));
            redPointDrawable.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            redPointDrawable.setShowPoint(PreferenceUtils.getBoolean("firstClick", true));
            btnSetting.setImageDrawable(redPointDrawable);
            btnSetting.setOnClickListener((View v) -> {
                redPointDrawable.setShowPoint(false);
                Tracker.trackEventValue("c_my_setting", "");
                Bundle bundle = new Bundle();
                bundle.putBoolean("first", false);
                JumpService.navigate("/user/settings", bundle);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            this.binding.toolbar.findViewById(R.id.jump_level).setOnClickListener(view1 -> {
                JumpService.navigate("/user/coupon-list", null);
                SensorsDataAutoTrackHelper.trackViewOnClick(view1);
            });

            HexagonImageView hexagonImageView = (HexagonImageView) this.binding.toolbar.findViewById(R.id.iv_head);
            // The avatar load is deferred to the view's message queue rather than started during
            // binding.
            hexagonImageView.post(() -> hexagonImageView.loadImage(userInfo.getAvatar()));
            // 头像挂件
            pendantView = binding.toolbar.findViewById(R.id.siv_pendant);
            Uri uri = Uri.parse(userInfo.getAvatarPendantPic());
            pendantView.setImageURI(uri);
            FrameLayout flAvatar = this.binding.toolbar.findViewById(R.id.fl_avatar);
            // The bundle captures the pendant URL at bind time. The profile-settings screen
            // receives that value even if a later -288 event changes the displayed pendant.
            Bundle bundle = new Bundle();
            bundle.putString("pendant", userInfo.getAvatarPendantPic());
            flAvatar.setOnClickListener((v) -> {
                JumpService.navigate("/user/profilesettings", bundle);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            // setTextById returns the TextView, so the level icon can be set as its right-hand
            // compound drawable in the same statement.
            this.setTextById(userInfo.getNickname(), R.id.tv_nick_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, UserUIConfig.getUserLevelIcon(userInfo.getLevelId()), 0);
            this.binding.toolbar.findViewById(R.id.tv_nick_name).setOnClickListener(v -> {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.honeyLevelPath));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            TextView noteBubble = this.binding.toolbar.findViewById(R.id.tv_bubble_note);
            TextView orderBubble = this.binding.toolbar.findViewById(R.id.tv_bubble_order);
            TextView couponBubble = this.binding.toolbar.findViewById(R.id.tv_bubble_coupon);

            // Honey bubble: hidden at exactly 0, "9999g+" above 9999, otherwise the number plus
            // "g". For example, 350 shows "350g".
            if (userInfo.getTotalHoney() == 0) {
                noteBubble.setVisibility(View.GONE);
            } else {
                noteBubble.setVisibility(View.VISIBLE);
                if (userInfo.getTotalHoney() > 9999) {
                    noteBubble.setText("9999g+");
                } else {
                    noteBubble.setText(String.format("%sg", userInfo.getTotalHoney()));
                }
            }
            // Order and coupon bubbles hide for zero or less and cap above 99. For example, 120
            // shows "99+" and 7 shows "7".
            if (userInfo.getOrderNum() <= 0) {
                orderBubble.setVisibility(View.GONE);
            } else {
                orderBubble.setVisibility(View.VISIBLE);
                orderBubble.setText(String.valueOf(userInfo.getOrderNum() > 99 ? "99+" : userInfo.getOrderNum()));
            }
            if (userInfo.getCouponNum() <= 0) {
                couponBubble.setVisibility(View.GONE);
            } else {
                couponBubble.setVisibility(View.VISIBLE);
                couponBubble.setText(String.valueOf(userInfo.getCouponNum() > 99 ? "99+" : userInfo.getCouponNum()));
            }
            ImageView imgList = (ImageView) this.binding.getRoot().findViewById(R.id.iv_sign_anim);
            Drawable drawables = imgList.getBackground();
            // Starts the sign-in background animation only if that drawable is Animatable; other
            // drawables are left static.
            if (drawables instanceof Animatable) {
                ((Animatable) drawables).start();
            }
            setTextById(userInfo.getIntroduction(), R.id.tv_introduce);
            setTextById(userInfo.getFansNum(), R.id.label_value_fans);
            setTextById(userInfo.getFollowNum(), R.id.label_value_follow);

            setTextById("ID：" + userInfo.getUserId(), R.id.tv_user_id);
            // Likes and favourites are added together. Above 9999 the total is shown in units of
            // ten thousand, rounded half-up to two places with a "w" suffix: 15678 gives 1.5678,
            // shown as "1.57w". Dividing by 10000 always terminates, so divide without a scale
            // cannot throw.
            int total = userInfo.getLikesNum() + userInfo.getFavoriteNum();
            if (total > 9999) {
                BigDecimal decimal1 = new BigDecimal(total);
                BigDecimal decimal2 = new BigDecimal(10000);
                Object result = decimal1.divide(decimal2).setScale(2, BigDecimal.ROUND_HALF_UP) + "w";
                setTextById(result, R.id.label_value_like);
            } else {
                setTextById(String.valueOf(total), R.id.label_value_like);
            }
            LinearLayout awesomeOrCollect = (LinearLayout) this.binding.toolbar.findViewById(R.id.li_awesome_or_collect);

            LinearLayout userIdCopy = (LinearLayout) this.binding.toolbar.findViewById(R.id.li_user_id);

            // Copies the numeric user id as plain text to the clipboard and confirms with a
            // centred toast.
            userIdCopy.setOnClickListener(v -> {
                if (getActivity() != null) {
                    ClipboardManager myClipboard;
                    myClipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                    ClipData myClip;
                    myClip = ClipData.newPlainText("Label", String.valueOf(userInfo.getUserId()));
                    myClipboard.setPrimaryClip(myClip);
                    ToastUtils.showToastCenter("觅食蜂ID账号复制成功", false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });


            awesomeOrCollect.setOnClickListener(v -> {
                if (getActivity() != null) {
                    View dialogView = ViewUtils.inflateView(getActivity(), R.layout.main_user_awesome_collect_info_dialog_view);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alert_dialog);
                    builder.setView(dialogView);
                    AlertDialog alertDialog = builder.create();
                    HexagonImageView ivHead = dialogView.findViewById(R.id.hiv_avatar);
                    SuperTextView btnIKnow = dialogView.findViewById(R.id.stv_i_know);
                    TextView tvAllAwesome = dialogView.findViewById(R.id.tv_all_awesome);
                    TextView tvTodayAwesome = dialogView.findViewById(R.id.tv_today_awesome);
                    TextView tvAllFavorite = dialogView.findViewById(R.id.tv_all_favorite);
                    TextView tvTodayFavorite = dialogView.findViewById(R.id.tv_today_favorite);
                    TextView dialogUserNickname = dialogView.findViewById(R.id.tv_user_name);
                    dialogUserNickname.setText(userInfo.getNickname());
                    ivHead.post(() -> ivHead.loadImage(userInfo.getAvatar()));
                    tvAllAwesome.setText(String.valueOf(userInfo.getFavoriteNum()));
                    tvTodayAwesome.setText(String.valueOf(userInfo.getDailyFavoriteNum()));
                    tvAllFavorite.setText(String.valueOf(userInfo.getLikesNum()));
                    tvTodayFavorite.setText(String.valueOf(userInfo.getDailyLikesNum()));
                    btnIKnow.setOnClickListener(view1 -> {
                        alertDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view1);
                    });
                    alertDialog.show();

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            // followPath is formatted with 2 for the fans entry and 1 for the follow entry.
            bindJumpRoute(String.format(RouteMapped.followPath, 2), R.id.rl_fans);
            bindJumpRoute(String.format(RouteMapped.followPath, 1), R.id.rl_follow);
            bindJumpRoute(RouteMapped.honeyNotePath, R.id.jump_note);
            bindJumpRoute(RouteMapped.orderPath, R.id.jump_order);

            this.bindJumpRoute(RouteMapped.talentApplicationPath, R.id.jump_to_be_talent);
            this.bindJumpRoute(RouteMapped.honeyLevelPath, R.id.jump_user_task);
            // Records an invite click, then navigates if the gift URL is known or otherwise
            // fetches it. Once that fetch succeeds, bindJumpRoute replaces this listener with one
            // that only opens the route.
            this.binding.toolbar.findViewById(R.id.jump_gift).setOnClickListener(v -> {
                TrackManager.trackInviteClick("个人中心");

                if (TextUtils.isEmpty(jumpGiftUrl)) {
                    copyTrackParams();
                } else {
                    JumpService.openScheme(RouteMapped.buildPath(jumpGiftUrl));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // Titles come from the article tab counts here. onUserInfoFavorCountEvent later
            // rebuilds the second title from its own favourite count.
            List<String> titles = new ArrayList<>();
            titles.add(String.format("我的笔记·%s", userInfo.getArticleTabNum().getArticleNum()));
            titles.add(String.format("我的收藏·%s", userInfo.getArticleTabNum().getFavoriteNum()));
            adapter.setTitles(titles);
            binding.tabLayout.setupWithViewPager(binding.viewPager);
            // A true daily-bonus flag shows the already-signed label.
            updateSignButton(userInfo.isHasDailyBonus());
        }
    }

    /**
     * 头标显示
     *
     * @param imageView 头标样式
     * @param textView  判别用户
     * @param type      用户类型 0=不显示，1=认证达人，2=探店达人，3=官方账号，4=美食达人
     */

    public void setVipBadge(ImageView imageView, TextView textView, int type) {
        // Types 0 to 4 set both the icon and the label. Type 0 clears both, and any other value
        // leaves the previous badge in place.
        if (type == 0) {
            imageView.setImageResource(0);
            textView.setText("");
        } else if (type == 1) {
            imageView.setImageResource(R.drawable.ic_main_mine_avatar_vip_tip);
            textView.setText("认证达人");
        } else if (type == 2) {
            imageView.setImageResource(R.drawable.ic_main_mine_avatar_probe_tip);
            textView.setText("探店达人");
        } else if (type == 3) {
            imageView.setImageResource(R.drawable.ic_main_mine_avatar_official_tip);
            textView.setText("官方账号");
        } else if (type == 4) {
            textView.setText("美食达人");
            imageView.setImageResource(R.drawable.ic_main_mine_avatar_cate_tip);
        }
    }

    /**
     * String.valueOf accepts numbers as well as text; a null argument is shown as the text "null".
     */
    private TextView setTextById(Object text, int resid) {
        TextView textView = (TextView) this.binding.toolbar.findViewById(resid);
        textView.setText(String.valueOf(text));
        return textView;
    }

    /**
     * The route is captured per view and passed through RouteMapped.buildPath on each click.
     * Calling it again for the same id replaces the earlier listener.
     */
    private void bindJumpRoute(String route, int resid) {
        binding.toolbar.findViewById(resid).setOnClickListener((View v) -> {
            JumpService.openScheme(RouteMapped.buildPath(route));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * A fixed two-page adapter: page 0 lists the user's own articles and page 1 the favourites. It
     * keeps the fragments it instantiated so the outer screen can trigger their refresh.
     */
    static class Adapter extends FragmentPagerAdapter {

        /**
         * Filled in instantiateItem order and trimmed in destroyItem by position. Refresh calls
         * treat index 0 as the first page and index 1 as the second.
         */
        private final List<ArticleListFragment> fragments = new ArrayList<>();
        private List<String> titles;

        public Adapter(@NonNull FragmentManager fm) {
            super(fm);
            titles = new ArrayList<>();
        }

        /**
         * Replaces the list reference without notifying the pager, so callers re-run
         * setupWithViewPager to show the new titles. The list needs at least getCount entries.
         */
        public void setTitles(List<String> titles) {
            this.titles = titles;
        }

        /**
         * Does nothing until at least one page has been instantiated.
         */
        public void refreshFirstTab() {
            if (!fragments.isEmpty()) {
                ArticleListFragment articleListFragment = fragments.get(0);
                refreshFragment(articleListFragment);
            }
        }

        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        /**
         * Position 0 builds the own-articles list with source "4"; every other position builds the
         * favourites list with source "5". Both disable their own refresh, leaving pull-to-refresh
         * to this screen's layout.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                ArticleListFragment fragment = new ArticleListFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_get_self_article", true);
                bundle.putBoolean("refreshEnable", false);
                bundle.putInt("key_tabs_position_index", 0);
                bundle.putString("source", "4");
                bundle.putString("page_name", "我的");
                fragment.setArguments(bundle);
                return fragment;
            } else {
                ArticleListFragment fragment = new ArticleListFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_get_favo_article", true);
                bundle.putBoolean("refreshEnable", false);
                bundle.putString("source", "5");
                bundle.putString("page_name", "我的");
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, which is why both title lists here hold exactly two
            // entries.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super returns the existing fragment when one is already attached. Each call appends
            // the returned fragment to the list.
            ArticleListFragment fragment = (ArticleListFragment) super.instantiateItem(container, position);
            fragments.add(fragment);
            return fragment;
        }

        public void refreshSecondTab() {
            // Needs two tracked fragments, so it has no effect while only the first page has been
            // created.
            if (fragments.size() > 1) {
                ArticleListFragment articleListFragment = fragments.get(1);
                refreshFragment(articleListFragment);
            }
        }

        /**
         * Guards against a null entry before asking the list to reload.
         */
        private void refreshFragment(ArticleListFragment fragment) {
            if (fragment != null) {
                fragment.onRefresh();
            }
        }

    }


    /**
     * Opens the sign-in route. When the user has not signed in today, it also arranges for the
     * profile to refresh after the web page closes.
     */
    private static class MyOnClickListener implements View.OnClickListener {
        private final boolean isSign;

        public MyOnClickListener(boolean isSign) {
            this.isSign = isSign;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The flag handed to buildPath is the inverse of isSign, so it is true only when the
            // user has not yet signed in.
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.honeyNoteSignPath, !isSign));

            if (!isSign) {
                // The callback is registered on the application and not removed here. From then
                // on, each destroyed MainWebActivity posts a -200 profile-refresh event, which
                // onNotifyEvent handles.
                BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        super.onActivityDestroyed(activity);
                        if (activity instanceof MainWebActivity) {
                            // The extras map is an anonymous HashMap subclass filled in its
                            // initializer, holding the single "refresh" to "profile" entry.
                            EventBus.getDefault().post(new NotifyEvent(-200, new HashMap<String, Object>() {{
                                put("refresh", "profile");
                            }}));
                        }
                    }
                });
            }
            // Records the click after navigation and any callback registration.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
