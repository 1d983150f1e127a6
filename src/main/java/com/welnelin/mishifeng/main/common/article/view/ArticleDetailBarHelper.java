/*
 * Drives the fading toolbar of an article detail screen and the actions that hang off it. The
 * constructor inflates the bar content into the toolbar, starts it fully transparent, registers
 * with the event bus and wires the back and more buttons. setArticle must be called before the
 * more menu, bindHeader or the event handler read the article. Scroll callbacks fade the toolbar,
 * its content and a separate title bar together. The share panel's delete, report and edit picks
 * are re-posted as NotifyEvents and handled in onNotifyEvent, while delete and follow requests
 * observe repository LiveData until a final status arrives.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coorchice.library.SuperTextView;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.helper.UserUIConfig;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.ArticleDelete;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.Follow;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;
import com.welnelin.share.ShareBean;
import com.welnelin.share.ShareUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as the scroll listener of the article's NestedScrollView. setTitleBar must be called before
 * the first scroll event, because onScrollChange uses titleBar without a null check.
 */
public class ArticleDetailBarHelper implements NestedScrollView.OnScrollChangeListener {
    Fragment fragment;
    private ArticleDetail article;
    private final View contentLayout;
    SimpleToolbar toolbar;
    View userInfoView;
    private View titleBar;

    /**
     * Scroll distance in pixels over which the bar goes from transparent to opaque. With the
     * default 300, scrollY 150 gives alpha 0.5. A threshold of zero makes the bar opaque on any
     * positive scroll, since (0 - y) / 0 is negative infinity and is clamped to 0.
     */
    private float scrollThreshold = 300f;
    /**
     * Records which icon set is showing: 255 after switching to the opaque-state icons, 0 after
     * switching back. This lets updateNavigation run only when the state changes, not on every
     * scroll event.
     */
    int lastAlpha;
    /**
     * QR image url put into the share poster extras; it stays null until setQrImgUrl is called.
     */
    private String qrImgUrl;

    public ArticleDetailBarHelper(Fragment fragment, SimpleToolbar toolbar) {
        this.toolbar = toolbar;
        this.fragment = fragment;
        // Because attachToRoot is true, the bar layout is added to the toolbar and the toolbar
        // itself is returned, so the lookup finds cl_layout inside it.
        contentLayout = fragment.getLayoutInflater()
                .inflate(R.layout.main_layout_article_detail_toolbar, toolbar, true)
                .findViewById(R.id.cl_layout);

        this.toolbar.setNavigationIcon(R.drawable.ic_browser_nav_bridge_back);
        toolbar.setBackgroundResource(R.color.white);
        Drawable toolbarBackground = this.toolbar.getBackground();
        if (toolbarBackground instanceof ColorDrawable) {
            int color = ((ColorDrawable) toolbarBackground).getColor();
        }
        // mutate gives this toolbar its own background drawable, so changing its alpha does not
        // affect other views using the same color resource. The bar and its content start
        // invisible until the page scrolls.
        this.toolbar.getBackground().mutate().setAlpha(0);
        contentLayout.setAlpha(0f);


        // The registration lasts until unregisterEventBus is called. Until then the bus keeps a
        // reference to this helper and, through it, the fragment.
        EventBus.getDefault().register(this);
        SimpleToolbar.MenuEntity more = new SimpleToolbar.MenuEntity();
        more.iconRes = R.drawable.ic_browser_nav_bridge_more;
        // Id 2 is the key updateNavigation uses to look this entry up again and swap its icon.
        more.id = 2;


        List<SimpleToolbar.MenuEntity> menus = new ArrayList<>();
        menus.add(more);
        toolbar.setMenuEntities(menus);
        // Logged-in users get the share panel; everyone else is sent to login. Exceptions are
        // swallowed, for example a null article before the detail has loaded. Returning false
        // leaves the click unconsumed.
        toolbar.setOnMenuItemClickListener(item -> {
            try {
                if (AccountUtils.isLoggedIn()) {
                    TrackManager.trackShare("笔记详情页", "图文笔记", String.valueOf(this.article.getId()), null);
                    share();
                } else {
                    JumpService.startLogin(null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return false;
        });

        // Closes the hosting activity. The click is tracked on both paths, including when the
        // fragment is already detached.
        this.toolbar.setNavigationOnClickListener(v -> {
            if (fragment.getActivity() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            fragment.getActivity().finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Builds the share payload from the article's share info and requests storage permission
     * before opening the panel. On top of the default channels plus copy link, timeline and image,
     * the article's owner gets edit and delete entries and everyone else gets a report entry.
     */
    private void share() {
        if (article == null) return;

        ShareBean shareBean = new ShareBean();
        shareBean.setShareObjectType(0);
        shareBean.setTaskId(1);
        shareBean.isMini = article.getShareInfo().isMini;
        shareBean.userName = article.getShareInfo().userName;
        shareBean.pagePath = article.getShareInfo().pagePath;
        shareBean.link = article.getShareInfo().link;
        shareBean.title = article.getShareInfo().title;
        shareBean.imgUrl = article.getShareInfo().pic;
        shareBean.setOptionType("图文笔记");
        shareBean.setShareId(String.valueOf(article.getId()));
        shareBean.setPageName("笔记详情页");
        shareBean.desc = article.getShareInfo().descWechat;
        shareBean.onlySelectChannel = ShareUtils.getDefaultChannels();
        shareBean.onlySelectChannel.add("copy_link");
        shareBean.onlySelectChannel.add("weixin_timeline");
        shareBean.onlySelectChannel.add("image");

        if (AccountUtils.isCurrentUser(article.getUserId())) {
            shareBean.onlySelectChannel.add("article_update");
            shareBean.onlySelectChannel.add("delete");
        } else {
            shareBean.onlySelectChannel.add("report");
        }

        shareBean.weixin = new ShareBean(article.getShareInfo().descWechat);
        shareBean.weibo = new ShareBean(article.getShareInfo().descWeibo);
        // The extras carry the data for an image poster: author name, avatar, level, text and QR
        // url. If a JSONException occurs, keys already put stay and the later ones are missing.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("width", 1);
            jsonObject.put("height", 1);
            jsonObject.put("tip", "");
            jsonObject.put("user_name", this.article.getNickname());
            jsonObject.put("bg_img", "");
            jsonObject.put("qr_img", qrImgUrl);
            jsonObject.put("desc", this.article.getContent());
            jsonObject.put("user_avatar", this.article.getAvatar());
            jsonObject.put("user_level", this.article.getLevelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shareBean.extras = jsonObject.toString();
        // Unless both storage permissions are granted, the panel never opens; the user instead
        // gets a dialog that leads to the app settings.
        PermissionManager.Builder mBuilder = PermissionManager.request(fragment.getActivity());
        mBuilder.setListener((allGranted, noGrantedName, grantResults, requestCode) -> {
            if (fragment.getActivity() == null) return;
            if (!allGranted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle("权限申请");
                builder.setMessage("需要您提供文件读写权限，才能分享\n请在\"设置->权限\"中开启");
                builder.setPositiveButton("去设置", (dialog, which) -> {
                    PermissionManager.openAppSettings(fragment.getActivity());
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
                builder.setNegativeButton("取消", null);
                builder.show();
                return;
            }
            // The panel's delete, report and edit entries come back here as the events handled in
            // onNotifyEvent.
            ShareUtils.shareWithListener(fragment.getActivity(), shareBean, (layoutType, channel, url, link) -> {
                // Maps the picked channel to an event code: delete to -211, report to -212,
                // article_update to -214. Any other channel posts nothing.
                int eventType = "delete".equals(channel) ? -211 : "report".equals(channel) ? -212
                        : "article_update".equals(channel) ? -214 : 0;
                if (eventType != 0) {
                    EventBus.getDefault().post(new NotifyEvent(eventType, "articleId", String.valueOf(article.getId())));
                }
            });
        });
        mBuilder.setPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        mBuilder.request();
    }

    /**
     * Runs on the main thread. Every registered helper receives every NotifyEvent, so only the
     * helper whose activity is the current foreground activity acts. The event's article id is not
     * read; the action always applies to this helper's own article.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        if (fragment.getActivity() != BaseApplication.getInstance().getCurrentActivity()) {
            return;
        }
        switch (event.getEventType()) {
            case -212:
                reportArticle();
                break;
            case -211:
                // Deletion starts only after the user confirms. showDialog drops the dialog
                // entirely if the fragment is not resumed.
                showDialog("", "确认删除这篇觅食笔记吗？", "取消", "确定", (dialog, which) -> {
                    deleteArticle();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
                break;
            case -214:
                if (!AccountUtils.isLoggedIn()) {
                    JumpService.startLogin(null);
                    return;
                }

                // Articles whose recommend value is 1 cannot be edited. The notice has no cancel
                // button because its cancel text is empty.
                if (this.article.getRecommend() == 1) {
                    showDialog("文章编辑", "觅食蜂官方精选笔记不支持再编辑哦～", "", "我知道啦", null);
                    return;
                }
                // The callback stays registered until an activity of the publish route's
                // destination class is destroyed; other destroyed activities leave it in place. It
                // is registered even when the pending-publish toast below stops the navigation.
                BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        super.onActivityDestroyed(activity);
                        Postcard build = ARouter.getInstance().build("/publish/article/");
                        // completion resolves the route so that getDestination holds the target
                        // activity class for the comparison.
                        LogisticsCenter.completion(build);
                        if (build.getDestination() != activity.getClass()) return;
                        AccountUtils.isLoggedIn();
                        BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("article_id", String.valueOf(this.article.getId()));
                // An order id of 0 counts as absent and is not passed to the publish screen.
                if (this.article.getOrderId() != 0) {
                    bundle.putString("order_id", String.valueOf(this.article.getOrderId()));
                }

                if (AppConst.publishPending) {
                    ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                } else {
                    JumpService.navigate("/publish/article/", bundle);
                }
                break;
            default:
                break;
        }

    }

    public void setScrollThreshold(float scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    /**
     * Only the article id is passed; the report screen is opened through its router path.
     */
    private void reportArticle() {
        Bundle bundle = new Bundle();
        bundle.putString("article_id", String.valueOf(this.article.getId()));
        JumpService.navigate("/article/report-reasons", bundle);
    }

    public void setArticle(ArticleDetail article) {
        this.article = article;
    }

    /**
     * Checks login, then sends the delete request. observeForever must be called on the main
     * thread, so the subscription is posted there. The observer removes itself on the first
     * non-loading status, so at most one success or error is handled.
     */
    private void deleteArticle() {
        if (!AccountUtils.isLoggedIn()) {
            JumpService.startLogin(null);
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("article_id", article.getId());
        LiveData<Resource<ArticleDelete>> liveData = ArticleRepository.getInstance().deleteArticle(map);
        new Handler(Looper.getMainLooper())
                .post(() -> liveData.observeForever(new Observer<Resource<ArticleDelete>>() {
                    @Override
                    public void onChanged(Resource<ArticleDelete> articleDeleteResource) {
                        if (articleDeleteResource == null) return;
                        if (articleDeleteResource.status != Resource.Status.LOADING) {
                            liveData.removeObserver(this);
                        }

                        switch (articleDeleteResource.status) {
                            case LOADING:
                                break;
                            case SUCCESS:
                                Timber.d("deleteArticle resource : %s", articleDeleteResource);
                                ToastUtils.showToast("删除成功");
                                // On success the detail screen is closed, if the fragment is still
                                // attached.
                                if (fragment != null && fragment.getActivity() != null) {
                                    fragment.getActivity().finish();
                                }
                                break;
                            case ERROR:
                                ToastUtils.showToast(articleDeleteResource.getMessage());
                                break;
                            default:
                                break;
                        }
                    }
                }));
    }

    /**
     * User type 0 clears the icon and types 1 to 4 each get their own drawable. Any other value
     * leaves the image unchanged.
     */
    public void setVipIcon(ImageView imageView, int userType) {
        if (userType == 0) {
            imageView.setImageResource(0);
        } else if (userType == 1) {
            imageView.setImageResource(R.drawable.v_yellow);
        } else if (userType == 2) {
            imageView.setImageResource(R.drawable.ic_main_avatar_probe_tip);
        } else if (userType == 3) {
            imageView.setImageResource(R.drawable.ic_main_avatar_official_tip);
        } else if (userType == 4) {
            imageView.setImageResource(R.drawable.v_violet);
        }
    }

    /**
     * Fills an author block, either the in-page header or the compact copy inside the toolbar. A
     * non-toolbar view is remembered as userInfoView so that a later follow result can update its
     * button too. The article must be set, and every id looked up below must exist in the view.
     */
    public void bindHeader(View view) {
        if (!(view instanceof SimpleToolbar)) {
            userInfoView = view;
        }

        HexagonImageView ivAvatar = view.findViewById(R.id.iv_avatar);
        SuperTextView tvFollow = view.findViewById(R.id.tv_follow);
        TextView tvNickName = view.findViewById(R.id.tv_nick_name);
        TextView tvContext = view.findViewById(R.id.tv_context);
        ImageView ivVip = view.findViewById(R.id.iv_vip);
        // The pendant is set only when a url is present; otherwise the view keeps whatever it
        // already shows.
        SimpleDraweeView siv_pendant = (SimpleImageView) view.findViewById(R.id.siv_pendant);

        ivAvatar.setOnClickListener(v -> {
            if (AccountUtils.isCurrentUser(this.article.getUserId())) {
                JumpService.openHomeTarget(RouteMapped.profilePath);
            } else {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, this.article.getUserId()));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        if (this.article.getAvatarPendantPic() != null && !TextUtils.isEmpty(this.article.getAvatarPendantPic())) {
            siv_pendant.setImageURI(Uri.parse(this.article.getAvatarPendantPic()));
        }
        // Posted to the view's message queue, so the load runs after the current pass instead of
        // immediately.
        ivAvatar.post(() -> ivAvatar.loadImage(this.article.getAvatar()));

        // 判断用户身份
        setVipIcon(ivVip, this.article.getUserType());
        // For example, 12 articles and 300 fans render as 12篇觅食笔记,300位粉丝.
        tvContext.setText(String.format("%s篇觅食笔记,%s位粉丝", this.article.getArticleNum(), this.article.getFansNum()));
        tvNickName.setText(this.article.getNickname());
        tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, UserUIConfig.getUserLevelIcon(this.article.getLevelId()), 0);

        // Uses the same styling as updateFollowButton: a white fill when followed, the primary
        // color otherwise, with a 1dp primary stroke and 12dp corners.
        tvFollow.setText(this.article.isFollowed() ? "已关注" : "+ 关注");
        if (this.article.isFollowed()) {
            tvFollow.setSolid(ContextCompat.getColor(view.getContext(), R.color.white));
        } else {
            tvFollow.setSolid(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        }
        tvFollow.setStrokeColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        tvFollow.setStrokeWidth(DipUtil.dipToPxFloat(view.getContext(), 1));
        tvFollow.setCorner(DipUtil.dipToPxFloat(view.getContext(), 12));

        tvFollow.setOnClickListener(v -> {
            followAuthor((TextView) v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    public void setTitleBar(View view) {
        titleBar = view;
    }

    /**
     * Swaps the back icon and re-adds the more entry (id 2) with the new icon. If that entry is
     * missing, only the back icon changes.
     */
    private void updateNavigation(int iconRes, int menuRes) {
        toolbar.setNavigationIcon(iconRes);
        SimpleToolbar.MenuEntity menu = toolbar.getMenuEntity(2);
        if (menu != null) {
            menu.iconRes = menuRes;
            toolbar.addMenuEntity(menu);
        }
    }

    /**
     * Worked example with threshold 300: scrollY 75 gives (300 - 75) / 300 = 0.75, so alpha is
     * 0.25 and targetAlpha is 63. scrollY of 300 or more clamps to 0, giving alpha 1 and
     * targetAlpha 255. The toolbar background, its content and the title bar all fade by the same
     * amount.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY > 0) {
            titleBar.setVisibility(View.VISIBLE);
            float alpha = Math.max((scrollThreshold - scrollY) / scrollThreshold, 0.0f);
            alpha = 1 - alpha;
            int targetAlpha = (int) (alpha * 255);
            toolbar.getBackground().mutate().setAlpha(targetAlpha);
            contentLayout.setAlpha(alpha);
            titleBar.getBackground().mutate().setAlpha(targetAlpha);

            // The opaque-state icons appear only at exactly 255. Dropping below 255 restores the
            // transparent-state icons once, guarded by lastAlpha.
            if (targetAlpha == 255 && lastAlpha != targetAlpha) {
                updateNavigation(R.drawable.ic_btn_back, R.drawable.ic_btn_more);
                lastAlpha = targetAlpha;
            } else if (targetAlpha < 255 && lastAlpha != 0) {
                updateNavigation(R.drawable.ic_browser_nav_bridge_back, R.drawable.ic_browser_nav_bridge_more);
                lastAlpha = 0;
            }
        } else {
            // At the top everything is hidden again. Unlike the scrolled branch, the icons are
            // reset on every call here and lastAlpha is left as it was.
            titleBar.setVisibility(View.GONE);
            toolbar.getBackground().mutate().setAlpha(0);
            contentLayout.setAlpha(0);
            titleBar.getBackground().mutate().setAlpha(0);
            updateNavigation(R.drawable.ic_browser_nav_bridge_back, R.drawable.ic_browser_nav_bridge_more);
        }
    }

    /**
     * Returns without showing anything when the fragment is detached or not resumed, or its
     * activity is finishing. An empty title or cancel text omits that part. The positive button is
     * always added; with a null listener, tapping it just dismisses the dialog.
     */
    private void showDialog(String title, String message, String cancelText, String confirmText, DialogInterface.OnClickListener listener) {
        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing() || !fragment.isResumed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setMessage(message);
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, (dialog, which) -> {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            });
        }
        builder.setPositiveButton(confirmText, listener);
        builder.show();
    }

    /**
     * Disables the button while the request is loading and re-enables it on the final status, so
     * repeated taps cannot overlap. The observer removes itself the same way as in deleteArticle.
     */
    private void followAuthor(TextView view) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("follow_user_id", article.getUserId());
        LiveData<Resource<Follow>> liveData = ArticleRepository.getInstance().followUser(map);
        new Handler(Looper.getMainLooper())
                .post(() -> liveData.observeForever(new Observer<Resource<Follow>>() {
                    @Override
                    public void onChanged(Resource<Follow> followResource) {
                        if (followResource == null || view == null) return;
                        if (followResource.status != Resource.Status.LOADING) {
                            liveData.removeObserver(this);
                            view.setEnabled(true);
                        }
                        switch (followResource.status) {
                            case LOADING:
                                view.setEnabled(false);
                                break;
                            case SUCCESS:
                                if (followResource.data != null) {
                                    Integer result = followResource.data.getResult();
                                    // A result of 1 or 2 counts as followed. Null, 3 or any other
                                    // value counts as not followed, and the button shows + 关注.
                                    boolean followed = result != null && result != 3 && (result == 1 || result == 2);

                                    // Both the in-page header and the toolbar copy are updated so
                                    // they stay in sync. This requires bindHeader to have received
                                    // a non-toolbar view first, since findViewById is called on
                                    // userInfoView.
                                    updateFollowButton(userInfoView, followed);
                                    updateFollowButton(toolbar, followed);
                                }
                                break;
                            case ERROR:
                                ToastUtils.showToast(followResource.getMessage());
                                break;
                            default:
                                break;
                        }
                    }
                }));
    }

    private void updateFollowButton(View view, boolean followed) {
        SuperTextView tvFollow = view.findViewById(R.id.tv_follow);
        tvFollow.setText(followed ? "已关注" : "+ 关注");
        if (followed) {
            tvFollow.setSolid(ContextCompat.getColor(view.getContext(), R.color.white));
        } else {
            tvFollow.setSolid(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        }
        tvFollow.setStrokeColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        tvFollow.setStrokeWidth(DipUtil.dipToPxFloat(view.getContext(), 1));
        tvFollow.setCorner(DipUtil.dipToPxFloat(view.getContext(), 12));
    }

    /**
     * Ends the registration made in the constructor; after this, share panel events no longer
     * reach onNotifyEvent.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public void setQrImgUrl(String mQrImgUrl) {
        this.qrImgUrl = mQrImgUrl;
    }
}
