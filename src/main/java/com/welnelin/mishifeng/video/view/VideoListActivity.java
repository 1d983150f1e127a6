/*
 * Hosts the video list for one article. It reads the article id and filters from the intent and
 * hands them to VideoViewModel. It then observes four LiveData streams (video pages, article
 * detail, play auth and share QR code) and pushes each result into VideoPlayerLayout. The player
 * layout calls back on refresh, load-more and video change, and these callbacks start further
 * view-model loads, so data runs from player callback to view model to observer and back to the
 * player. EventBus events drive detail reloads, article actions and the comment sheet, while
 * VideoConst.isInVideoList stays true from onCreate until onDestroy.
 */
package com.welnelin.mishifeng.video.view;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.NetWatchdogUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.CommonBottomSheetCommentFragment;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.main.common.article.helper.ArticleOperateHelper;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.main.common.article.model.ShareQrCode;
import com.welnelin.mishifeng.video.R;
import com.welnelin.mishifeng.video.VideoConst;
import com.welnelin.mishifeng.video.model.VideoItem;
import com.welnelin.mishifeng.video.model.VideoPlayAuth;
import com.welnelin.mishifeng.video.viewmodel.VideoViewModel;
import com.welnelin.mishifeng.video.widget.VideoListView;
import com.welnelin.mishifeng.video.widget.VideoPlayerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/video/list")
public class VideoListActivity extends MSFBaseActivity {

    /**
     * Created only in initView, so it stays null when onCreate returns early for a missing id;
     * that is why pause, resume and destroy null-check it.
     */
    private VideoPlayerLayout playerLayout;
    /**
     * Shared by the video-list and play-auth observers: a LOADING status from either shows it, and
     * any other status dismisses it.
     */
    private LoadingDialog loadingDialog;
    private VideoViewModel viewModel;
    private NetWatchdogUtils netWatchdog;
    /**
     * Required intent extra "id"; it is also the target of the share QR code request in initView.
     */
    private String articleId;
    private ArticleOperateHelper articleOperateHelper;
    /**
     * Reused across comment events while they refer to the same video, and replaced when the video
     * id changes.
     */
    private CommonBottomSheetCommentFragment commentFragment;
    /**
     * Video id of the last comment sheet shown; it starts empty and is compared with
     * Objects.equals, so a null id from an event also counts as a change.
     */
    private String currentVideoId = "";
    private String qrCodePic; // 分享二维码

    /**
     * Starts network monitoring. Only the switch from Wi-Fi to mobile data has an effect: a toast
     * warning about data usage. It runs last in onCreate and is stopped in onDestroy.
     */
    private void initNetWatchdog() {
        netWatchdog = new NetWatchdogUtils(this);
        netWatchdog.start();
        netWatchdog.setNetChangeListener(new NetWatchdogUtils.NetChangeListener() {
            @Override
            public void onReNetConnected(boolean isReconnect) {
                //network reconnected
            }

            @Override
            public void onNetUnConnected() {
                //network disconnected
            }

            @Override
            public void onWifiTo4G() {
                ToastUtils.showToast("当前不在wifi环境下，请注意流量耗费");
            }

            @Override
            public void on4GToWifi() {

            }
        });
    }

    /**
     * Wires the player callbacks to the view model, so it must run after viewModel is assigned in
     * onCreate.
     */
    private void initView() {
        playerLayout = findViewById(R.id.layout_player);
        playerLayout.setOnRefreshDataListener(new VideoListView.OnRefreshDataListener() {
            @Override
            public void onRefresh() {
                // Same call that onCreate uses for the first load, so a pull-to-refresh restarts
                // the list from its first page.
                viewModel.loadVideoList(true);
            }

            @Override
            public void onLoadMore() {
                // Skips the request once the view model reports no more pages, so scrolling past
                // the end does not fetch again.
                if (viewModel.isHasMore())
                    viewModel.loadVideoList(false);
            }

            @Override
            public void onVideoChanged(int position, String videoId, String videoVid) {
                // Each newly selected video needs a play auth for its vid and article detail for
                // its id; both results come back through the observers registered in onCreate.
                viewModel.loadVideoPlayAuth(position, videoVid, true);
                viewModel.loadArticleDetail(videoId);
            }
        });

        // The QR code request needs a user id, so signed-out users never request one.
        if (AccountUtils.isLoggedIn())
            viewModel.loadShareQrCode("1", articleId, AccountUtils.getUserId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 适配 CutOut 屏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            //隐藏标题栏
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置全屏显示，状态栏隐藏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

            // On API 28 and later, content may extend into a display cutout on the short edges;
            // older releases lack this field, hence the version check.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

        setContentView(R.layout.video_activity_video_list);
        // EventBus rejects a second registration of the same subscriber, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Process-wide flag marking that this screen is alive; onDestroy clears it.
        VideoConst.isInVideoList = true;

        viewModel = new ViewModelProvider(this)
                .get(VideoViewModel.class);
        articleOperateHelper = new ArticleOperateHelper();

        articleId = getIntent().getStringExtra("id");
        // Without an id, nothing is observed or loaded; the activity stays open after the toast
        // but shows no videos.
        if (TextUtils.isEmpty(articleId)) {
            ToastUtils.showToast("无效文章Id");
            return;
        }
        String type = getIntent().getStringExtra("type");
        String userId = getIntent().getStringExtra("member");
        String branchId = getIntent().getStringExtra("branch_id");
        String pageSource = getIntent().getStringExtra("page_source");
        viewModel.setArticleId(articleId);
        // A missing type defaults to "1", which later makes paging unbounded in the list observer.
        viewModel.setType(TextUtils.isEmpty(type) ? "1" : type);
        viewModel.setInquiryUserId(userId);
        viewModel.setBranchId(branchId);

        loadingDialog = LoadingDialog.create(this);

        viewModel.getVideoListData().observe(this, new Observer<Resource<Page<VideoItem>>>() {
            @Override
            public void onChanged(Resource<Page<VideoItem>> pageResource) {
                if (pageResource == null) {
                    return;
                }
                try {
                    // Any non-loading status closes the dialog first, so both SUCCESS and ERROR
                    // end the spinner before their own handling.
                    if (pageResource.status != Resource.Status.LOADING
                            && null != loadingDialog
                            && loadingDialog.isShowing()) {
                        loadingDialog.dismissSafely();
                    }
                    switch (pageResource.status) {
                        case LOADING:
                            if (null != loadingDialog) {
                                loadingDialog.showSafely();
                            }
                            break;
                        case SUCCESS:
                            Page<VideoItem> page = pageResource.data;
                            if (page != null && page.getList() != null && !page.getList().isEmpty()) {
                                // For type "1" the total is passed as Integer.MAX_VALUE, so a page
                                // count never ends paging; other types are bounded by
                                // page.getTotalPage(). An empty or missing list leaves hasMore and
                                // the cursor unchanged.
                                viewModel.updateHasMore("1".equals(viewModel.getType()) ? Integer.MAX_VALUE : page.getTotalPage());
                                viewModel.setPageCursor(page.getPageCursor());
                                // A page_num of "1" marks a first page, which replaces the list
                                // and starts at position 0; any other page is appended.
                                if ("1".equals(pageResource.getExtra("page_num"))) {
                                    playerLayout.setVideoList(page.getList(), 0, viewModel.isHasMore());
                                } else {
                                    playerLayout.addVideoList(page.getList(), viewModel.isHasMore());
                                }
                            }
                            break;
                        case ERROR:
                            // Unlike the other streams, a failed list load closes the whole
                            // screen.
                            ToastUtils.showToast(pageResource.message);
                            finish();
                            break;
                        default:
                            break;
                    }
                } catch (Throwable t) {
                    //ignore
                }
            }
        });

        viewModel.getArticleDetailData().observe(this, new Observer<Resource<ArticleDetail>>() {
            @Override
            public void onChanged(Resource<ArticleDetail> articleDetailResource) {
                if (articleDetailResource == null) {
                    return;
                }
                try {
                    // Only SUCCESS is handled; loading and error states for article detail change
                    // nothing on screen.
                    switch (articleDetailResource.status) {
                        case SUCCESS:
                            ArticleDetail articleDetail = articleDetailResource.data;
                            // Tag names are collected for tracking; a missing or empty tag list
                            // gives an empty list.
                            List<String> stringTag = new ArrayList<>();
                            if (articleDetail != null && articleDetail.getTags() != null && !articleDetail.getTags().isEmpty()) {
                                for (int i = 0; i < articleDetail.getTags().size(); i++) {
                                    Tags tags = (Tags) articleDetail.getTags().get(i);
                                    stringTag.add(tags.getName());
                                }
                            }
                            // Reports the detail view with the page_source extra read in onCreate
                            // and the fixed value 2 in the fourth argument.
                            TrackManager.trackArticleDetail(stringTag, String.valueOf(articleDetail.getId()), String.valueOf(articleDetail.getRecommend()), String.valueOf(2), String.valueOf(articleDetail.getCommentNum()),
                                    String.valueOf(articleDetail.getLikesNum()), String.valueOf(articleDetail.getFavoriteNum()), pageSource, "笔记详情页", String.valueOf(articleDetail.getUserId()), articleDetail.getNickname());
                            if (articleDetail != null) {
                                playerLayout.updateArticle(articleDetail);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Throwable ignored) {

                }
            }
        });

        viewModel.getVideoPlayAuthData().observe(this, new Observer<Resource<VideoPlayAuth>>() {
            @Override
            public void onChanged(Resource<VideoPlayAuth> videoPlayAuthResource) {
                if (videoPlayAuthResource == null) {
                    return;
                }
                try {
                    if (videoPlayAuthResource.status != Resource.Status.LOADING
                            && null != loadingDialog
                            && loadingDialog.isShowing()) {
                        loadingDialog.dismissSafely();
                    }
                    switch (videoPlayAuthResource.status) {
                        case LOADING:
                            if (null != loadingDialog) {
                                loadingDialog.showSafely();
                            }
                            break;
                        case SUCCESS:
                            VideoPlayAuth playAuth = videoPlayAuthResource.data;
                            // Only a non-empty auth list is passed to the player; an empty result
                            // leaves the current video without new auth.
                            if (playAuth != null && playAuth.getList() != null && !playAuth.getList().isEmpty()) {
                                ArrayList<VideoPlayAuth.VideoPlayAuthItem> authItems = playAuth.getList();
                                playerLayout.prepareAuth(authItems);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Throwable ignored) {

                }
            }
        });
        // 分享二维码
        viewModel.getShareQrCodeData().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    if (resource.data != null) {
                        // Kept in a field as well as pushed to the player layout.
                        qrCodePic = ((ShareQrCode) resource.data).getPic();
                        if (playerLayout != null) {
                            playerLayout.setShareQrCode(qrCodePic);
                        }
                    }
                    break;
                case ERROR:
                    // Unlike a list error, a QR code error only shows a toast and keeps the screen
                    // open.
                    ToastUtils.showToast(resource.message);
                    break;
                default:
                    break;
            }
        });

        // initView needs viewModel and articleId, both set above; the first list load then mirrors
        // a refresh.
        initView();
        viewModel.loadVideoList(true);
        initNetWatchdog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses onCreate: clears the flag, unregisters from EventBus, and stops playback and
        // the watchdog. Each step is guarded because an early return in onCreate leaves some of
        // them unset.
        VideoConst.isInVideoList = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (null != playerLayout) {
            playerLayout.stopPlayback();
        }
        if (null != netWatchdog) {
            netWatchdog.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        // Event -201 reloads the detail for the video now shown, so the overlay gets fresh detail.
        if (event.getEventType() == -201) {
            VideoItem videoItem = playerLayout.getVideoItem();
            if (videoItem != null) {
                viewModel.loadArticleDetail(videoItem.getId());
            }
        } else if (event.getEventType() == -214
                || event.getEventType() == -211
                || event.getEventType() == -212) {
            // These three event types are article actions handed to ArticleOperateHelper along
            // with the event extras; recommend defaults to "0", and an event without articleId is
            // dropped.
            String articleId = event.getExtraString("articleId", null);
            String videoId = event.getExtraString("videoId", null);
            String recommend = event.getExtraString("recommend", "0");
            if (TextUtils.isEmpty(articleId)) {
                return;
            }
            articleOperateHelper.handleArticleAction(this, articleId, videoId, recommend, event.getEventType(), event.getExtras());
        } else if (event.getEventType() != -216 && event.getEventType() == -297) {
            String title = (String) event.getExtras().get("title");
            String videoId = (String) event.getExtras().get("videoId");
            String articleUserId = (String)event.getExtras().get("articleUserId");
            int commentNum = (Integer)event.getExtras().get("commentNum");
            boolean isInput = (Boolean)event.getExtras().get("isInput");
            // The fragment is reused only while the video id matches the last one: events for
            // video A and then A reuse it, while A and then B create a new one.
            if (commentFragment == null || !Objects.equals(currentVideoId, videoId)) {
                commentFragment = new CommonBottomSheetCommentFragment();
            }
            if (!Objects.equals(currentVideoId, videoId)) {
                currentVideoId = videoId;
            }

            commentFragment.setCommentCountText(title);
            commentFragment.setArticleId(videoId);
            commentFragment.setShowCommentDialog(isInput);
            commentFragment.setCommentNum(commentNum);
            commentFragment.setArticleUserId(Long.parseLong(articleUserId));
            // The sheet is shown again under the tag "comment" each time, with the latest title,
            // count and input flag.
            commentFragment.show(getSupportFragmentManager(), "comment");
        }
    }


    @Override
    protected void onPause() {
        // Hides the player while the activity is in the background; exceptions are printed, not
        // rethrown.
        super.onPause();
        try {
            if (playerLayout != null) {
                playerLayout.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Counterpart of onPause: the player is shown again when the activity returns to the
        // foreground.
        super.onResume();
        try {
            if (playerLayout != null) {
                playerLayout.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
