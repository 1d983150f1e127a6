/*
 * Drives the author bar that overlays the toolbar of a web article page, and the native actions
 * behind its menu. The page sends author data through the setNavigationBar bridge message, which
 * fills menu and the author views; scroll callbacks then fade the bar in up to menu.scrollTop.
 * Menu choices arrive as NotifyEvent codes for edit, report or delete. Report and delete results
 * are watched through a self-removing LiveData observer. The constructor registers on EventBus, so
 * unregister() has to be called when the page goes away.
 */
package com.welnelin.mishifeng.main.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.android.browser.bridge.Message;
import com.welnelin.android.browser.viewmodel.BrowserViewModel;
import com.welnelin.android.webview.HybridWebView;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.home.repository.MainRepository;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ArticleToolbarHelper implements HybridWebView.OnScrollListener {
    /**
     * Package-private so that ArticleDeleteObserver can reach the hosting activity and close it
     * after a delete.
     */
    MainWebFragment fragment;
    private SimpleToolbar toolbar;
    private final View toolbarLayout;
    /**
     * Null until the first setNavigationBar message is handled; the avatar click and onScroll
     * check for null before using it.
     */
    private ExtMenu menu;
    private String articleId;
    private String orderId;
    private int recommendType;

    private HexagonImageView avatarView;
    private TextView followView;
    private TextView nickNameView;
    private TextView contextView;
    private ImageView vipIconView;

    public ArticleToolbarHelper(MainWebFragment fragment, SimpleToolbar toolbar, BrowserViewModel model, String articleId) {
        EventBus.getDefault().register(this);
        this.toolbar = toolbar;
        this.articleId = articleId;
        this.fragment = fragment;

        // With attachToRoot true, inflate returns the toolbar itself, so findViewById is what
        // picks out the inflated bar layout.
        toolbarLayout = fragment.getLayoutInflater().inflate(R.layout.main_layout_article_toolbar, toolbar, true).findViewById(R.id.cl_layout);
        this.toolbar.setNavigationIcon(R.drawable.ic_browser_nav_bridge_back);
        toolbar.setBackgroundResource(R.color.white);
        Drawable background = this.toolbar.getBackground();
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
        }

        // mutate() keeps the alpha change on this toolbar's own background drawable. The toolbar
        // and author bar start fully transparent and become visible only through onScroll.
        this.toolbar.getBackground().mutate().setAlpha(0);
        toolbarLayout.setAlpha(0f);

        avatarView = toolbarLayout.findViewById(R.id.iv_avatar);
        followView = toolbarLayout.findViewById(R.id.tv_follow);
        nickNameView = toolbarLayout.findViewById(R.id.tv_nick_name);
        contextView = toolbarLayout.findViewById(R.id.tv_context);
        vipIconView = toolbarLayout.findViewById(R.id.iv_vip);

        // Only reports success to the web page's togglefollow callback, if one is registered; the
        // button label is not changed here but is set from menu.followed in handleBridgeMessage.
        followView.setOnClickListener(v -> {
            String eventId = model.resolveEventId("togglefollow");
            if (!TextUtils.isEmpty(eventId)) {
                model.postCallbackStatus(eventId, "success");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        avatarView.setOnClickListener(v -> {
            if (menu == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The long userId is turned into a string to compare with the logged-in id; a match
            // opens the user's own profile tab, otherwise the profile page for that id.
            if (String.valueOf(menu.userId).equals(AccountUtils.getUserId())) {
                JumpService.openHomeTarget(RouteMapped.profilePath);
            } else {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, menu.userId));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void deleteArticle() {
        // Deleting needs a logged-in user; otherwise the login screen is opened and no request is
        // made.
        if (!AccountUtils.isLoggedIn()) {
            JumpService.startLogin(null);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("article_id", articleId);
        LiveData liveData = new MainRepository().deleteArticle(params);
        // observeForever must be called on the main thread, hence the post to the main looper; the
        // observer gets the LiveData so it can remove itself once the request ends.
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(new ArticleDeleteObserver(ArticleToolbarHelper.this, liveData)));
    }


    private void reportArticle() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("article_id", articleId);
        LiveData liveData = new MainRepository().getArticleReports(params);
        new Handler(Looper.getMainLooper()).post(() -> liveData.observeForever(new ArticleReportObserver(ArticleToolbarHelper.this, liveData)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        // Every helper still registered on the bus receives each event, so only the one whose
        // activity is currently in front reacts; pages further back in the stack ignore it.
        if (fragment.getActivity() != BaseApplication.getInstance().getCurrentActivity()) {
            return;
        }
        switch (event.getEventType()) {
            // Edit: requires login, refuses curated articles (recommend 1) with a notice, then
            // opens the article editor unless another publish is still running.
            case -214:
                if (!AccountUtils.isLoggedIn()) {
                    JumpService.startLogin(null);
                    return;
                }
                if (recommendType == 1) {
                    showConfirmDialog("文章编辑", "示例应用官方精选笔记不支持再编辑哦～", "", "我知道啦", null);
                    return;
                }
                // Registered before navigating so that the editor's destruction is seen. It
                // ignores other activities and removes itself only when the activity class ARouter
                // resolves for the editor route is destroyed, refreshing the page first if the
                // user is still logged in.
                BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        super.onActivityDestroyed(activity);
                        Postcard postcard = ARouter.getInstance().build("/publish/article/");
                        // completion() resolves the route so that getDestination() returns the
                        // activity class behind it.
                        LogisticsCenter.completion(postcard);
                        if (postcard.getDestination() == activity.getClass()) {
                            if (AccountUtils.isLoggedIn() && fragment != null) {
                                fragment.onRefresh();
                            }
                            BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("article_id", articleId);
                if (orderId != null) {
                    bundle.putString("order_id",orderId);
                }
                if (AppConst.isPublishing) {
                    ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                } else {
                    JumpService.navigate("/publish/article/",bundle);
                }
                break;
            case -212:
                reportArticle();
                break;
            case -211:
                showConfirmDialog("", "确认删除这篇觅食笔记吗？", "取消", "确定", (dialog, which) -> {
                    deleteArticle();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
                break;
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 0 clears the badge, 1 to 3 each set one of three badge drawables, and any other value leaves
     * the current image unchanged.
     */
    public void setVipIcon(ImageView imageView, int type) {
        if (type == 0) {
            imageView.setImageResource(0);
        } else if (type == 1) {
            imageView.setImageResource(com.welnelin.mishifeng.main.common.R.drawable.ic_main_avatar_vip_tip);
        } else if (type == 2) {
            imageView.setImageResource(com.welnelin.mishifeng.main.common.R.drawable.ic_main_avatar_probe_tip);
        } else if (type == 3) {
            imageView.setImageResource(com.welnelin.mishifeng.main.common.R.drawable.ic_main_avatar_official_tip);
        }
    }

    public void handleBridgeMessage(String functionName, Message message) {
        if ("setNavigationBar".equals(functionName)) {
            try {
                if (fragment.getActivity() != BaseApplication.getInstance().getCurrentActivity()) {
                    return;
                }
                JSONObject extData = message.data;
                if (extData == null) {
                    return;
                }
                // The author data arrives as a JSON string under the key data; Gson maps its keys
                // onto ExtMenu through the SerializedName annotations.
                String homeJson = extData.optString("data", "");
                Gson gson = new Gson();
                menu = gson.fromJson(homeJson, ExtMenu.class);
                avatarView.post(() -> avatarView.loadImage(menu.userAvatar));
                recommendType = menu.recommend;
                contextView.setText(menu.desc);
                nickNameView.setText(menu.userNickname);
                followView.setText(menu.followed ? "已关注" : "+ 关注");
                followView.setBackgroundResource(menu.followed ? R.drawable.main_round_stroke_yellow : R.drawable.main_round_bg_yellow);
                setVipIcon(vipIconView, menu.qualityUser);
            } catch (Exception e) {
                menu = new ExtMenu();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        if (fragment.getActivity() != BaseApplication.getInstance().getCurrentActivity()) {
            return;
        }
        if(menu == null){
            return;
        }
        if (t > 0) {
            // With scrollTop 200: t = 50 gives per 0.75, background alpha 63 and bar alpha 0.25,
            // while t = 200 or more gives per 0 and alpha 255. With the default scrollTop 0, any
            // positive t divides to negative infinity, which max clamps to 0, so the bar is opaque
            // at once.
            float per = Math.max((float)(menu.scrollTop - t) / menu.scrollTop, 0);
            int alpha = (int) (255 * (1 - per));
            toolbar.getBackground().mutate().setAlpha(alpha);
            toolbarLayout.setAlpha(1 - per);
            // The ic_btn icons are used only at full opacity; any partial opacity keeps the
            // browser bridge icons that are also used on the transparent bar.
            if (alpha == 255) {
                setToolbarIcons(R.drawable.ic_btn_back, R.drawable.ic_btn_more);
            } else {
                setToolbarIcons(R.drawable.ic_browser_nav_bridge_back, R.drawable.ic_browser_nav_bridge_more);
            }
        } else {
            toolbar.getBackground().mutate().setAlpha(0);
            toolbarLayout.setAlpha(0f);
            setToolbarIcons(R.drawable.ic_browser_nav_bridge_back, R.drawable.ic_browser_nav_bridge_more);
        }
    }

    private void setToolbarIcons(int back, int more) {
        toolbar.setNavigationIcon(back);
        // Only the menu entry returned for 2 gets its icon swapped; if there is none, just the
        // navigation icon changes.
        SimpleToolbar.MenuEntity entity = toolbar.getMenuEntity(2);
        if (entity != null) {
            entity.iconRes = more;
            toolbar.updateMenu(entity);
        }
    }

    /**
     * Gson model of the setNavigationBar data; scrollTop is the scroll offset at which the bar
     * becomes fully opaque, and qualityUser selects the badge in setVipIcon.
     */
    static class ExtMenu {
        @SerializedName("user_id")
        private long userId;
        @SerializedName("user_nickname")
        private String userNickname;
        @SerializedName("user_avatar")
        private String userAvatar;
        @SerializedName("scrollTop")
        private float scrollTop;
        @SerializedName("recommend")
        private int recommend; //1精选
        @SerializedName("desc")
        private String desc;
        @SerializedName("qualityUser")
        private int qualityUser; // 1 vip
        @SerializedName("followed")
        private boolean followed;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    private void showConfirmDialog(String title, String msg, String leftText, String rightText, DialogInterface.OnClickListener onClickListener) {
        // Shows nothing when the fragment has no activity, the activity is finishing, or the
        // fragment is not resumed.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        if (fragment.getActivity().isFinishing() || !fragment.isResumed()) {
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // The negative button is added only for non-empty text, which gives the edit notice a
        // single button; a null positive listener, as in that notice, lets the button simply close
        // the dialog.
        if (!TextUtils.isEmpty(leftText)) {
            builder.setNegativeButton(leftText, (dialog, which) -> {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog,which);
            });
        }
        builder.setPositiveButton(rightText, onClickListener);
        builder.show();
    }
}
