/*
 * A full-screen overlay for one video note that shows the author, title, expandable text, tags, an
 * activity card and the like, favorite and comment counts, and that turns taps into navigation,
 * EventBus events or repository calls. setItemData stores the VideoItem and binds its basic
 * fields. setItemDetail then binds the ArticleDetail-driven parts, and through refreshStats it
 * reads the detail held by that stored item, so setItemData has to come first. Like, favorite and
 * follow requests return LiveData, which a one-shot observer watches on the main thread; each
 * result updates the item's ArticleDetail and ends in refreshStats. The expanded flag is shared
 * between the content text toggle, the cover view and the static VideoConst.enableVideoEdit, and
 * sticky EventBus events received while attached control the play icon.
 */
package com.welnelin.mishifeng.video.widget;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.welnelin.android.arch.platform.permission.PermissionManager;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.helper.UserUIConfig;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.FlowLayout;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.Favorite;
import com.welnelin.mishifeng.main.common.article.model.Follow;
import com.welnelin.mishifeng.main.common.article.model.LikeBean;
import com.welnelin.mishifeng.main.common.article.repository.ArticleRepository;
import com.welnelin.mishifeng.video.R;
import com.welnelin.mishifeng.video.VideoConst;
import com.welnelin.mishifeng.video.model.VideoItem;
import com.welnelin.share.ShareBean;
import com.welnelin.share.ShareUtils;
import com.eric.android.view.ExpandableTextView4List;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * video detail ui
 *
 * @see VideoItem
 */
public class VideoDetailLayout extends ConstraintLayout implements View.OnClickListener {
    /**
     * Item currently bound by setItemData; it stays null until then. Most click paths and
     * refreshStats dereference it without a null check.
     */
    VideoItem itemData;
    /**
     * Static like icon; likeArticle hides it while the Lottie view below plays the like or unlike
     * animation in its place.
     */
    ImageView likeStatusIcon;
    LottieAnimationView likeAnim;
    private HexagonImageView avatarView;
    private View coverView;
    private TextView nickNameText;
    private ImageView followBtn;
    private TextView titleText;
    private ExpandableTextView4List contentText;
    private FlowLayout tagFlow;
    private VideoActivityCardView activityCard;
    private View commentTypeBtn;
    private TextView likeCountText;
    private ImageView favorStatusIcon;
    private TextView favorCountText;
    private View messageBtn;
    private TextView messageCountText;
    private View likeBtn;
    private View shareBtn;
    private View merchantBtn;
    private ImageView playIcon;
    private ImageView plateBtn;
    /**
     * Expanded state of the description; it is written by the content text toggle,
     * setExpandBtnView and collapse, and it decides both the cover view and the global edit flag.
     */
    private boolean expanded;
    private ImageView backBtn;
    /**
     * Constructor context, used for string and drawable lookups, dp conversions and building tag
     * views.
     */
    private Context context;
    /**
     * Supplied from outside through setShareQRCode and copied into the share extras as qr_img when
     * the share sheet is built.
     */
    private String shareQRCode;
    private ContentLoadingProgressBar playProgressBar;
    /**
     * Its layout params are cast to LinearLayout.LayoutParams in setItemDetail, so the inflated
     * layout must place it inside a LinearLayout.
     */
    private LinearLayout tagContainer;

    /**
     * Each of the three constructors calls initView, so every view field is found right after the
     * super constructor returns.
     */
    public VideoDetailLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Opening is one-way for a bound detail: the plate button is disabled, and the card is hidden
     * again only when a detail without activities is bound.
     */
    private void openPlate() {
        plateBtn.setEnabled(false);
        plateBtn.setImageResource(R.drawable.ic_video_plate_opened);
        activityCard.setVisibility(VISIBLE);
    }

    public VideoItem getItemData() {
        return itemData;
    }

    public String getShareQRCode() {
        return shareQRCode;
    }

    /**
     * Registration is tied to window attachment so that sticky and live events reach only a view
     * that is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view can be attached again after being detached; greenrobot EventBus throws if a
        // subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Single click handler for every button that binds `this`. It gates some actions on login,
     * then dispatches by view id; branches that need the ArticleDetail do nothing when it is
     * absent.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        final int id = v.getId();

        // When logged out, follow, like, favorite, message and comment-input taps open login and
        // return early. The click is tracked here because the final tracking call is skipped;
        // avatar, merchant and activity-card taps still work without login.
        if (!AccountUtils.isLogin()) {
            if (id == R.id.tv_follow || id == R.id.fl_like || id == R.id.iv_favor_status || id == R.id.btn_message || id == R.id.btn_comment_type) {
                JumpService.startLogin(null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        }
        if (id == R.id.iv_user_avatar) {
            if (itemData.getArticleDetail() != null) {
                // The author id is turned into a string to match the account's id; the viewer's
                // own article opens the plain profile route, and any other author's opens the
                // profile route built with that id.
                if (String.valueOf(itemData.getArticleDetail().getUserId()).equals(AccountUtils.getUserId())) {
                    JumpService.openScheme(RouteMapped.profilePath);
                } else {
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, itemData.getArticleDetail().getUserId()));
                }
                // Double-brace initialisation creates an anonymous HashMap subclass whose body
                // reads the current item when the map is built.
                Tracker.trackEventMap("c_writer_icon", new HashMap<String, Object>() {{
                    put("videoId", getItemData().getVideoId());
                    put("writerId", String.valueOf(itemData.getArticleDetail().getUserId()));
                }});
            }
        } else if (id == R.id.tv_follow) {
            if (itemData.getArticleDetail() != null) {
                followUser(String.valueOf(itemData.getArticleDetail().getUserId()));
                Tracker.trackEventMap("c_follow", new HashMap<String, Object>() {{
                    put("videoId", getItemData().getVideoId());
                    put("writerId", String.valueOf(itemData.getArticleDetail().getUserId()));
                    put("followed", itemData.getArticleDetail().isFollowed() ? "1" : "2");
                }});
            }
        } else if (id == R.id.btn_share) {
            // Share is not covered by the login gate above, so it checks login itself and sends
            // logged-out users to login in the else branch.
            if (AccountUtils.isLogin()) {
                if (itemData.getArticleDetail() != null) {
                    // setItemDetail only shows and binds the share button when shareInfo exists,
                    // and this check repeats that condition.
                    if (itemData.getArticleDetail().getShareInfo() != null) {
                        ArticleDetail.DetailShare share = itemData.getArticleDetail().getShareInfo();
                        ShareBean shareBean = new ShareBean();
                        shareBean.title = share.title;
                        shareBean.desc = share.descWechat;
                        shareBean.imgUrl = share.pic;
                        shareBean.link = share.link;
                        shareBean.isMini = share.isMini;
                        shareBean.userName = share.userName;
                        shareBean.pagePath = share.pagePath;
                        shareBean.setShareId(itemData.getId());
                        shareBean.setOptionType("视频笔记");
                        shareBean.setPageName("笔记详情页");
                        shareBean.setShareObjectType(0);
                        shareBean.weixin = new ShareBean(share.descWechat);
                        shareBean.weibo = new ShareBean(share.descWeibo);
                        // Channels are the library defaults plus copy_link and image. When the
                        // item's userId equals the account id, article_update and delete are
                        // added; otherwise report is added.
                        shareBean.onlySelectChannel = ShareUtils.getDefaultChannels();
                        shareBean.onlySelectChannel.add("copy_link");
                        shareBean.onlySelectChannel.add("image");
                        // Ownership here uses itemData.getUserId(), while the avatar and follow
                        // paths compare the ArticleDetail's user id.
                        if (itemData.getUserId() != null && itemData.getUserId().equals(AccountUtils.getUserId())) {
                            shareBean.onlySelectChannel.add("article_update");
                            shareBean.onlySelectChannel.add("delete");
                        } else {
                            shareBean.onlySelectChannel.add("report");
                        }


                        // Extras go to ShareUtils as a JSON string; a JSONException only logs, and
                        // whatever keys were put before the failure are kept.
                        JSONObject shareExtra = new JSONObject();
                        try {
                            shareExtra.put("width", 1);
                            shareExtra.put("height", 1);
                            shareExtra.put("tip", "");
                            shareExtra.put("bg_img", "");
                            shareExtra.put("qr_img", shareQRCode);
                            // getAccount() is read without a null check, relying on the isLogin()
                            // check this branch already passed.
                            shareExtra.put("user_name", AccountUtils.getAccount().getNickname());
                            shareExtra.put("user_avatar", AccountUtils.getAccount().getAvatar());
                            shareExtra.put("user_level", AccountUtils.getAccount().getUserLevel());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        shareBean.extras = shareExtra.toString();
                        // The cast assumes the view sits in an Activity context; the permission
                        // manager and the share sheet both need the Activity.
                        PermissionManager.Builder builder = PermissionManager.request((Activity) getContext());
                        // Runs once the storage permission result is known. Denial shows a dialog
                        // whose positive button opens app settings; a full grant tracks the share
                        // and opens the sheet.
                        builder.setListener((isAllGrant, deniedList, result, requestCode) -> {
                            if (getContext() == null) return;
                            if (!isAllGrant) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                                dialog.setTitle("权限申请");
                                dialog.setMessage("需要您提供文件读写权限，才能分享\n请在\"设置->权限\"中开启");
                                dialog.setPositiveButton("去设置", (dialog2, which) -> {
                                    PermissionManager.openAppSettings(getContext());
                                    SensorsDataAutoTrackHelper.trackDialog(dialog2, which);
                                });
                                dialog.setNegativeButton("取消", null);
                                dialog.show();
                            } else {
                                TrackManager.trackShare("笔记详情页", "视频笔记", itemData.getId(), null);

                                // Called for the channel the user picks. The delete, report and
                                // article_update flags become NotifyEvents -211, -212 and -214
                                // carrying articleId, recommend and videoId for another subscriber
                                // to handle; other flags are only tracked.
                                ShareUtils.shareWithListener((Activity) getContext(), shareBean, (index, flag, msg, extras) -> {
                                    Tracker.trackEventMap("c_follow", new HashMap<String, Object>() {{
                                        put("videoId", getItemData().getVideoId());
                                        put("channelId", flag);
                                    }});

                                    HashMap<String, Object> extra = new HashMap<>();
                                    extra.put("articleId", itemData.getId());
                                    extra.put("recommend", itemData.getRecommend());
                                    extra.put("videoId", itemData.getVideoId());

                                    if ("delete".equals(flag)) {
                                        EventBus.getDefault().post(new NotifyEvent(-211, extra));
                                    } else if ("report".equals(flag)) {
                                        EventBus.getDefault().post(new NotifyEvent(-212, extra));
                                    } else if ("article_update".equals(flag)) {
                                        EventBus.getDefault().post(new NotifyEvent(-214, extra));
                                    }
                                });
                            }
                        });
                        // Permissions and the listener must both be set on the builder before
                        // request() starts the flow.
                        builder.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        builder.request();
                    }
                }
            } else {
                JumpService.startLogin(null);
            }
        } else if (id == R.id.btn_merchant) {
            // Opens the shop page for the item's branch id. It needs no login and no
            // ArticleDetail, and it is bound in setItemDetail.
            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, itemData.getBranchId()));
            Tracker.trackEventMap("c_store", new HashMap<String, Object>() {{
                put("videoId", getItemData().getVideoId());
                put("storeId", itemData.getBranchId());
            }});
        } else if (id == R.id.cv_activity_card) {
            if (itemData.getArticleDetail() != null) {
                // Only the first activity is used, the same one setItemDetail binds into the card.
                if (!itemData.getArticleDetail().getActivityList().isEmpty()) {
                    String buypont = "";
                    // sourceType 1 and 2 pick one of two buy-point labels for tracking; any other
                    // value leaves the label empty.
                    if (itemData.getArticleDetail().getActivityList().get(0).getSourceType() == 1) {
                        buypont = "团购活动";
                    } else if (itemData.getArticleDetail().getActivityList().get(0).getSourceType() == 2) {
                        buypont = "探店活动";
                    }
                    TrackManager.trackActivityClick("笔记详情页", 0, itemData.getArticleDetail().getActivityList().get(0).getItemName(), String.valueOf(itemData.getArticleDetail().getActivityList().get(0).getId()),
                            itemData.getBranchName(), String.valueOf(itemData.getBranchId()),
                            itemData.getArticleDetail().getActivityList().get(0).getCurrentPrice(), itemData.getArticleDetail().getActivityList().get(0).getMarketPrice(), -1, buypont, null);
                    // The product route is built from the activity id and the ArticleDetail's
                    // branch id, while the tracking call above reports itemData's branch name and
                    // id.
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.productDetailPath, itemData.getArticleDetail().getActivityList().get(0).getId(), itemData.getArticleDetail().getBranchId()));
                }
            }
            // This event is tracked even when the detail is missing or has no activities, and it
            // uses itemData.getActivityId() rather than the list entry's id.
            Tracker.trackEventMap("c_good", new HashMap<String, Object>() {{
                if (getItemData() != null) {
                    put("videoId", getItemData().getVideoId());
                    put("goodId", String.valueOf(getItemData().getActivityId()));
                }
            }});
        } else if (id == R.id.fl_like && itemData.getArticleDetail() != null) {
            // The request is asynchronous, so the liked value tracked below is the state before
            // the tap takes effect; for an unliked article, "2" is sent even though the request is
            // about to like it.
            likeArticle(itemData.getId());
            Tracker.trackEventMap("c_like", new HashMap<String, Object>() {{
                if (getItemData() != null) {
                    put("videoId", getItemData().getVideoId());
                    put("writerId", String.valueOf(getItemData().getArticleDetail().getUserId()));
                    put("liked", getItemData().getArticleDetail().isLikesStatus() ? "1" : "2");
                }
            }});
        } else if (id == R.id.iv_favor_status && itemData.getArticleDetail() != null) {
            // As with like, the favorite result arrives later through collectArticle's observer,
            // which updates the detail and calls refreshStats.
            collectArticle(itemData.getId());
            Tracker.trackEventMap("c_collect", new HashMap<String, Object>() {{
                if (getItemData() != null) {
                    put("videoId", getItemData().getVideoId());
                    put("writerId", String.valueOf(getItemData().getArticleDetail().getUserId()));
                    put("liked", getItemData().getArticleDetail().isLikesStatus() ? "1" : "2");
                }
            }});
        } else if ((id == R.id.btn_message || id == R.id.btn_comment_type) && itemData.getArticleDetail() != null) {
            Tracker.trackEventMap("c_comment_list", new HashMap<String, Object>() {{
                put("videoId", getItemData().getVideoId());
            }});
            HashMap<String, Object> commentData = new HashMap<>();
            // A count of 0 uses the please_comment string resource; otherwise the count goes into
            // the title, so 5 comments gives "共5条评论".
            if (itemData.getArticleDetail().getCommentNum() == 0) {
                commentData.put("title", context.getString(R.string.please_comment));
            } else {
                commentData.put("title", "共" + itemData.getArticleDetail().getCommentNum() + "条评论");
            }
            // The videoId entry carries itemData.getId(), whereas the tracking above uses
            // getVideoId().
            commentData.put("videoId", getItemData().getId());
            commentData.put("articleUserId", itemData.getUserId());
            commentData.put("commentNum", itemData.getArticleDetail().getCommentNum());
            if (id == R.id.btn_comment_type) {
                commentData.put("isInput", true);
            } else {
                commentData.put("isInput", false);
            }
            EventBus.getDefault().post(new NotifyEvent(-297, commentData));
        }
        // Every branch that did not return early reaches this single tracking call.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors onAttachedToWindow so that a detached view stops receiving events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Because the subscription is sticky, the last -304 event posted before registration is
     * delivered on register, so the play icon matches playback when the view attaches. MAIN mode
     * keeps the view updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(NotifyEvent event) {
        if (event.getEventType() == -304) {
            // The event must carry isPlaying as a Boolean for this unboxing cast; playing hides
            // the play icon and paused shows it.
            boolean isPlaying = (boolean) event.getExtra("isPlaying", null);
            if (isPlaying) {
                playIcon.setVisibility(GONE);
            } else {
                playIcon.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Expanded shows the cover view and turns off the static VideoConst.enableVideoEdit; collapsed
     * reverses both. The flag is global, so the last instance to call this decides it.
     */
    public void setExpandBtnView(boolean expanded) {
        this.expanded = expanded;
        if (expanded) {
            coverView.setVisibility(View.VISIBLE);
            VideoConst.enableVideoEdit = false;
        } else {
            coverView.setVisibility(View.GONE);
            VideoConst.enableVideoEdit = true;
        }
        // Asks the description to re-measure after the cover view's visibility has changed.
        contentText.requestLayout();
    }

    /**
     * Binds the fields a VideoItem carries and attaches this as the listener for comment-type,
     * message, like and favorite. Avatar, share, merchant and follow listeners wait for
     * setItemDetail or refreshStats. The title text is set twice with the same value.
     */
    @SuppressLint("SetTextI18n")
    public void setItemData(VideoItem item) {
        this.itemData = item;
        // The avatar load is posted to the view's message queue instead of running inline.
        avatarView.post(() -> {
            avatarView.loadImage(item.getAvatar());
        });
        titleText.setText(item.getTitle());
        commentTypeBtn.setOnClickListener(this);
        messageBtn.setOnClickListener(this);
        likeBtn.setOnClickListener(this);

        nickNameText.setText("@" + item.getNickName());
        // Shows the user's level icon as the right-hand compound drawable of the nickname; the
        // level id picks the resource.
        nickNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, UserUIConfig.getUserLevelIcon(item.getLevelId()), 0);
        titleText.setText(item.getTitle());
        contentText.setContent(item.getContent(), false);

        favorStatusIcon.setOnClickListener(this);
    }

    /**
     * Binds the parts that depend on ArticleDetail. A null argument returns at once and keeps
     * whatever was bound before. The stats come from itemData's own detail through refreshStats,
     * not from this argument, so the item must already be bound and hold that detail.
     */
    public void setItemDetail(ArticleDetail data) {
        if (data == null) {
            return;
        }
        avatarView.setOnClickListener(this);
        if (data.getShareInfo() != null) {
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(this);
        } else {
            shareBtn.setVisibility(View.GONE);
            shareBtn.setOnClickListener(null);
        }
        merchantBtn.setOnClickListener(this);
        refreshStats();
        // Tags are rebuilt from scratch on every call so that re-binding does not duplicate them;
        // the flow layout shows at most two rows.
        tagFlow.removeAllViews();
        // The branch tag is added first, with the locate icon; tapping it opens the shop page.
        if (!TextUtils.isEmpty(data.getBranchName())) {
            addTagView(data.getBranchName(), String.valueOf(data.getBranchId()), R.drawable.video_detail_border_tag_item, true);
        }

        if (data.getTags() != null && !data.getTags().isEmpty()) {
            for (Tags tag : data.getTags()) {
                // Null tags and tags without a name are skipped instead of producing empty pills.
                if (tag != null && tag.getName() != null) {
                    addTagView(tag.getName(), String.valueOf(tag.getId()), R.drawable.video_detail_border_tag_item, false);
                }
            }
        }

        LinearLayout.LayoutParams detailParams = (LinearLayout.LayoutParams) tagContainer.getLayoutParams();
        // Only the first activity is shown. The plate button becomes visible, but openPlate
        // disables it at once because the card opens immediately.
        if (data.getActivityList() != null && !data.getActivityList().isEmpty()) {
            plateBtn.setVisibility(VISIBLE);
            activityCard.setActivityData(data.getActivityList().get(0));
            activityCard.setOnClickListener(this);

            // With a card the tag container gets a 10 dp top and 44 dp right margin and no bottom
            // margin. Without one, the bottom margin grows to 60 dp.
            detailParams.setMargins(0, PhoneUtils.dp2px(context, 10), PhoneUtils.dp2px(context, 44), 0);
            tagContainer.setLayoutParams(detailParams);
            openPlate();
        } else {
            plateBtn.setVisibility(GONE);
            activityCard.setOnClickListener(null);
            activityCard.setVisibility(GONE);
            detailParams.setMargins(0, PhoneUtils.dp2px(context, 10), PhoneUtils.dp2px(context, 44), PhoneUtils.dp2px(context, 60));
            tagContainer.setLayoutParams(detailParams);
        }

    }

    public void setShareQRCode(String shareQRCode) {
        this.shareQRCode = shareQRCode;
    }

    /**
     * Inflates the layout into this view and looks up every child. It must run before any binding
     * method, because they all use these fields.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.video_layout_video_detail_new, this);
        this.context = context;
        // back btn
        backBtn = findViewById(R.id.btn_back);

        // useravatar and nickname
        avatarView = findViewById(R.id.iv_user_avatar);
        nickNameText = findViewById(R.id.tv_nick_name);
        followBtn = findViewById(R.id.tv_follow);
        tagContainer = findViewById(R.id.li_tag_view);

        // share
        shareBtn = findViewById(R.id.btn_share);
        likeBtn = findViewById(R.id.fl_like);
        playIcon = findViewById(R.id.img_play);
        // cover view
        coverView = findViewById(R.id.view_cover);

        // merchant info
        FixedLinearLayout detailWrapper = findViewById(R.id.layout_detail_wrapper);
        merchantBtn = findViewById(R.id.btn_merchant);
        TextView merchantNameText = findViewById(R.id.tv_merchant_name);

        // content title & desc
        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content_desc);
        // tags
        tagFlow = findViewById(R.id.layout_tag_flow_list);

        // activity card
        activityCard = findViewById(R.id.cv_activity_card);
        plateBtn = findViewById(R.id.btn_plate);

        commentTypeBtn = findViewById(R.id.btn_comment_type);
        // like&favor
        likeCountText = findViewById(R.id.tv_like_count);
        likeStatusIcon = findViewById(R.id.iv_like_status);
        favorCountText = findViewById(R.id.tv_favor_count);
        favorStatusIcon = findViewById(R.id.iv_favor_status);
        messageBtn = findViewById(R.id.btn_message);
        messageCountText = findViewById(R.id.tv_message_count);
        ImageView messageStatusIcon = findViewById(R.id.iv_message_status);
        playProgressBar = findViewById(R.id.video_play_progress_bar);
        likeAnim = findViewById(R.id.stv_like_anim);


        // The back button finishes the host only when the context is an Activity; in any other
        // context it just tracks the click.
        backBtn.setOnClickListener(v -> {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Keeps the expanded field in sync with the text's own toggle, then applies the cover and
        // edit-flag effects.
        contentText.setToggleListener(expanded -> {
            this.expanded = expanded;
            refreshExpandBtn();
        });

        // Tags are spaced 6 dp apart horizontally and vertically, and the flow stops after two
        // rows.
        tagFlow.setChildSpacing(DipUtil.dipToPx(context, 6));
        tagFlow.setRowSpacing(DipUtil.dipToPxFloat(context, 6));
        tagFlow.setMaxRows(2);

        // Opening the plate by hand has the same effect as the automatic open in setItemDetail.
        plateBtn.setOnClickListener(v->{
            openPlate();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Redraws the follow button, the counts and the like and favorite icons from the bound item's
     * ArticleDetail, and returns early when there is none. It assumes setItemData has run, since
     * itemData is dereferenced first.
     */
    final void refreshStats() {
        ArticleDetail article = itemData.getArticleDetail();
        if (article == null) {
            return;
        }
        // On someone else's article the follow button gets this listener and is INVISIBLE when
        // already followed, which keeps its space in the layout. On the viewer's own article it is
        // GONE and has no listener.
        if (!String.valueOf(article.getUserId()).equals(AccountUtils.getUserId())) {
            followBtn.setVisibility(VISIBLE);
            followBtn.setOnClickListener(this);
            if (article.isFollowed()) {
                // have follow
                followBtn.setVisibility(INVISIBLE);
            } else {
                followBtn.setVisibility(VISIBLE);
            }
        } else {
            followBtn.setVisibility(GONE);
            followBtn.setOnClickListener(null);
        }


        // Counts are shown as plain numbers, so 1200 likes appears as "1200".
        likeCountText.setText(String.valueOf(article.getLikesNum()));
        favorCountText.setText(String.valueOf(article.getFavoriteNum()));
        messageCountText.setText(String.valueOf(article.getCommentNum()));

        if (article.isLikesStatus()) {
            likeStatusIcon.setImageResource(R.drawable.ic_like);
        } else {
            likeStatusIcon.setImageResource(R.drawable.ic_unlike);
        }

        if (article.isFavoriteStatus()) {
            favorStatusIcon.setImageResource(R.drawable.ic_collect);
        } else {
            favorStatusIcon.setImageResource(R.drawable.ic_uncollect);
        }

    }


    /**
     * Re-applies the current expanded value without changing it.
     */
    public void refreshExpandBtn() {
        setExpandBtnView(expanded);
    }

    /**
     * XML inflation constructor; initView runs right after the super constructor, as in the other
     * two constructors.
     */
    public VideoDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Forces the collapsed state, which also hides the cover view and turns video editing back on.
     */
    public void collapse() {
        expanded = false;
        refreshExpandBtn();
    }


    /**
     * Sends a follow request for the given user id. LiveData.observeForever must be called on the
     * main thread, so the observer is attached through a main-thread Handler. It removes itself at
     * the first non-LOADING status and so handles exactly one result; errors only remove it.
     */
    private void followUser(String userid) {

        HashMap<String, Object> params = new HashMap<>();


        params.put("follow_user_id", userid);
        LiveData<Resource<Follow>> data = ArticleRepository.getInstance().followUser(params);
        Looper mainLooper = Looper.getMainLooper();
        Handler mainHandler = new Handler(mainLooper);
        mainHandler.post(() -> data.observeForever(new Observer<Resource<Follow>>() {
            @Override
            public void onChanged(Resource<Follow> followResource) {
                if (followResource == null) return;
                if (followResource.status != Resource.Status.LOADING) {
                    // 移除观察者
                    data.removeObserver(this);
                }
                if (followResource.status == Resource.Status.SUCCESS && followResource.data != null) {
                    // A result of 1 or 2 marks the author as followed; any other successful result
                    // marks them unfollowed. refreshStats then shows or hides the follow button to
                    // match.
                    if (followResource.data.getResult() == 1 || followResource.data.getResult() == 2) {
                        ToastUtils.showToastCenter("关注成功", false);
                        // itemData is read when the response arrives, so the update goes to
                        // whichever item is bound at that moment.
                        itemData.getArticleDetail().setFollowed(true);
                    } else {
                        ToastUtils.showToastCenter("取消关注成功", false);
                        itemData.getArticleDetail().setFollowed(false);
                    }

                    refreshStats();
                }

            }
        }));
    }

    /**
     * Style-attribute constructor; it runs initView like the others.
     */
    public VideoDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Sends a favorite request for the article id and handles one result the same way followUser
     * does.
     */
    private void collectArticle(String articleId) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("id", articleId);
        LiveData<Resource<Favorite>> data = ArticleRepository.getInstance().favoriteArticle(params);
        Looper mainLooper = Looper.getMainLooper();
        Handler mainHandler = new Handler(mainLooper);
        mainHandler.post(() -> data.observeForever(new Observer<Resource<Favorite>>() {
            @Override
            public void onChanged(Resource<Favorite> groupResource) {
                if (groupResource == null) return;
                if (groupResource.status != Resource.Status.LOADING) {
                    // 移除观察者
                    data.removeObserver(this);
                }
                if (groupResource.status == Resource.Status.SUCCESS && groupResource.data != null) {


                    // Status 1 means favorited and any other value means unfavorited. The count is
                    // then replaced with the server's number rather than changed locally.
                    if (groupResource.data.getStatus() == 1) {
                        ToastUtils.showToastCenter("收藏成功", false);
                        itemData.getArticleDetail().setFavoriteStatus(true);
                    } else {
                        ToastUtils.showToastCenter("取消收藏成功", false);
                        itemData.getArticleDetail().setFavoriteStatus(false);
                    }
                    itemData.getArticleDetail().setFavoriteNum(groupResource.data.getFavoriteNum());
                    refreshStats();
                }

            }
        }));
    }

    /**
     * Sends a like request for the article id and watches one result, on the main thread as in
     * followUser. Success stores the server's like count and status, then plays a Lottie animation
     * in place of the icon; an error shows the server message as a toast.
     */
    private void likeArticle(String id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        LiveData<Resource<LikeBean>> likeBeanData = ArticleRepository.getInstance().likeArticle(params);
        Looper mainLooper = Looper.getMainLooper();
        Handler mainHandler = new Handler(mainLooper);
        mainHandler.post(() -> likeBeanData.observeForever(new Observer<Resource<LikeBean>>() {
            @Override
            public void onChanged(Resource<LikeBean> resource) {
                if (resource == null) return;
                if (resource.status != Resource.Status.LOADING) {
                    // 移除观察者
                    likeBeanData.removeObserver(this);
                }
                if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                    ToastUtils.showToastCenter(resource.data.isFavor() ? "点赞成功" : "取消点赞成功", false);
                    // The count comes from the server's favor value, not from adding or
                    // subtracting one locally.
                    itemData.getArticleDetail().setLikesNum(resource.data.getFavor());
                    itemData.getArticleDetail().setLikesStatus(resource.data.isFavor());
                    likeAnim.setVisibility(VISIBLE);
                    likeStatusIcon.setVisibility(View.INVISIBLE);
                    // The animation asset depends on the new state: favorite_new.json after a like
                    // and unfavorite_new.json after an unlike.
                    likeAnim.setAnimation(resource.data.isFavor() ? "favorite_new.json" : "unfavorite_new.json");
                    likeAnim.playAnimation();
                    likeAnim.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Stats are redrawn only when the animation ends, so the icon and
                            // count change after it finishes.
                            refreshStats();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });

                } else if (resource.status == Resource.Status.ERROR) {
                    ToastUtils.showToast(resource.message);
                }

            }
        }));
    }

    /**
     * Builds one 22 dp high pill holding a 20 dp icon and 12 sp white text, then adds it to the
     * flow. A branch pill uses the locate icon and opens the shop page. Any other pill uses the
     * topic icon, opens /search/article with the tag text as keyword, and tracks its id.
     */
    private void addTagView(String tagText, String tagID, int res, boolean branch) {

        LinearLayout tagView = new LinearLayout(context);
        tagView.setOrientation(LinearLayout.HORIZONTAL);
        tagView.setPadding(DipUtil.dipToPx(getContext(), 2), 0, DipUtil.dipToPx(getContext(), 10),0);

        ImageView imageBox = new ImageView(context);

        TextView tagBox = new TextView(getContext());
        tagView.setBackgroundResource(res);
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagBox.setTextSize(12);
        tagBox.setTextColor(Color.rgb(255, 255, 255));
        tagBox.setPadding(DipUtil.dipToPx(getContext(), 4), 0, 0, 0);
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(DipUtil.dipToPx(getContext(), 20), DipUtil.dipToPx(getContext(), 20));
        imageBox.setLayoutParams(imageParams);
        Drawable drawable;
        if (branch) {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_locate);
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_topic);
        }

        // ContextCompat.getDrawable can return null, so bounds are set only on a drawable that was
        // actually loaded.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        imageBox.setImageDrawable(drawable);
        tagBox.setText(tagText);
        tagView.addView(imageBox);
        tagView.addView(tagBox);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DipUtil.dipToPx(getContext(), 22));
        tagView.setLayoutParams(params);
        tagView.setOnClickListener(view -> {
            if (branch) {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.shopDetailPath, itemData.getBranchId()));
                Tracker.trackEventMap("c_store", new HashMap<String, Object>() {{
                    put("videoId", getItemData().getVideoId());
                    put("storeId", itemData.getBranchId());
                }});
            } else {
                Bundle extras = new Bundle();
                extras.putString("keyword", tagText);
                JumpService.navigate("/search/article", extras);
                Tracker.trackEventMap("c_tag", new HashMap<String, Object>() {{
                    put("videoId", getItemData().getVideoId());
                    put("tagId", tagID);
                }});
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        tagFlow.addView(tagView);
    }

    /**
     * Converts the playback position into a whole percentage. A non-positive duration returns at
     * once, which also prevents a division by zero.
     */
    public void setPlayProgress(long currentPosition, long duration) {
        if (duration <= 0) return;
        // The multiplication is done in long before the integer division; for example, 45000 of
        // 180000 ms gives 4500000 / 180000 = 25.
        long percent = currentPosition * 100 / duration;
        // The animated setProgress overload exists from API 24 (N); older devices set the value
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            playProgressBar.setProgress((int) percent, true);
        } else {
            playProgressBar.setProgress((int) percent);
        }
    }

    /**
     * Reports the last applied expanded state, as set by the text toggle, setExpandBtnView or
     * collapse.
     */
    public boolean isExpanded() {
        return expanded;
    }
}
