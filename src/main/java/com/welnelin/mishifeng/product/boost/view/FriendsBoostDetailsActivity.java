/*
 * Shows the detail page of one friends-boost activity: its group's status, progress, supporters'
 * avatars and countdown, plus reward tips and a paged list of other boost activities. onCreate
 * registers four view-model observers and reads the intent extras before initView, which binds the
 * views, wires the clicks and calls requestBoostData to start the detail, list and reward loads.
 * Each detail success stores boostModel and runs renderBoostModel, which sets groupStatus,
 * shareBean and the avatar slots that the invite button, avatar grid and expand toggle read later.
 * Starting a group sends setCreateParams, and the create result reloads the detail with the
 * returned group id and opens sharing.
 */
package com.welnelin.mishifeng.product.boost.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.TimeFormatUtils;
import com.welnelin.mishifeng.common.util.TimeManager;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.AdvertSwitcher;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.RoundCornerTextView;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.common.widget.SpiralProgressView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.boost.adapter.FriendsBoostedAvatarsAdapter;
import com.welnelin.mishifeng.product.boost.adapter.FriendsMoreBoostAdapter;
import com.welnelin.mishifeng.product.boost.adapter.RewardPersonAdapter;
import com.welnelin.mishifeng.product.boost.model.CreateFriendsBoostReturnDataModel;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;
import com.welnelin.mishifeng.product.boost.model.FriendsRewardModel;
import com.welnelin.mishifeng.product.boost.viewmodel.FriendsBoostDetailViewModel;
import com.welnelin.mishifeng.product.widget.FriendsBoostRuleView;
import com.welnelin.share.ShareBean;
import com.welnelin.share.ShareUtils;
import com.lihang.ShadowLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Route(path = "/product/friends-boost-detail/")
public class FriendsBoostDetailsActivity extends AppCompatActivity {

  private RecyclerView moreList;
  private FriendsMoreBoostAdapter moreAdapter;
  /**
   * Default tracking source; onCreate replaces it only when the intent carries a non-null
   * "pageSource" extra, and renderBoostModel passes it to detail tracking.
   */
  private String pageSource = "通知消息";
  /**
   * At most one live timer is kept: each in-progress render cancels and replaces the previous one
   * so two timers never write the same boxes.
   */
  private CountDownTimer countDownTimer;
  private FriendsBoostDetailViewModel viewModel;
  private LoadingDialog loadingDialog;
  /**
   * Read from the "act_id" intent extra and sent with every detail and create request, including
   * the one-shot refresh from the countdown.
   */
  private String actId;
  private SimpleToolbar toolbar;
  private SuperTextView ruleButton;
  private ImageView statusImage;
  private SimpleImageView itemImage;
  private TextView itemTitleText;
  private RecyclerView boostPeopleList;
  private TextView boostPeopleNumText;
  private TextView lookMoreText;
  private Space spaceView;
  private FriendsBoostRuleView ruleView;
  private AlertDialog rulesDialog;
  /**
   * Set once from the intent and only added to detail params when non-null; the create path puts
   * its returned group id straight into the params instead of storing it here.
   */
  private String groupId;
  /**
   * Backing list of avatarsAdapter, one entry per grid slot; it is cleared and refilled in place,
   * never reassigned, so the adapter keeps seeing the same list.
   */
  private List<FriendsBoostModel.GroupSupportUsers> supportUsers = new ArrayList<>();
  private FriendsBoostedAvatarsAdapter avatarsAdapter;
  /**
   * Backing list of moreAdapter: replaced on page 1 and appended to on later pages by the list
   * observer.
   */
  private List<FriendsBoostModel> moreBoosts = new ArrayList<>();
  /**
   * Gates the scroll-triggered paging; the list observer sets it to whether the current page is
   * below the total page count.
   */
  private boolean hasMore = true;
  private Group endGroup;
  private SwipeRefreshLayout refreshLayout;
  private NestedScrollView scrollView;
  /**
   * Latest detail result, null until the first successful load; the click handlers and
   * showRulesDialog read this field rather than the render argument.
   */
  private FriendsBoostModel boostModel;
  /**
   * Whether the avatar grid shows all groupSize slots (true) or only the first 10 (false); flipped
   * by the "look more" toggle.
   */
  private boolean expanded = false;
  private TextView needPeopleNumText;
  private TextView leftText;
  private TextView rightText;
  private SpiralProgressView progressView;
  private LinearLayout needPeopleLayout;
  private SuperTextView inviteButton;
  private SuperTextView anotherButton;
  private LinearLayout countdownLayout;
  private RoundCornerTextView hourBox;
  private RoundCornerTextView secondBox;
  private RoundCornerTextView minuteBox;
  private RoundCornerTextView dayBox;
  private TextView dayText;
  private TextView detailsText;
  private TextView curPriceText;
  private TextView prePriceText;
  private TextView stockText;
  private TextView endText;
  private ShadowLayout continueBoostLayout;
  private ShadowLayout anotherBoostLayout;
  private ShareBean shareBean;
  /**
   * Copy of the rendered group status that selects what the invite button does; it stays 0 until a
   * detail has been rendered.
   */
  private int groupStatus;
  private FrameLayout priceLayout;
  private AppCompatTextView couponPriceText;
  private SimpleImageView bgImage;
  private FrameLayout progressContainer;
  private RewardPersonAdapter rewardAdapter;
  private AdvertSwitcher rewardSwitcher;
  /**
   * Shared by reference with RewardPersonAdapter and forwarded as "awardData" when another boost
   * detail page is opened from the list.
   */
  private ArrayList<String> rewardTips = new ArrayList<>();
  /**
   * Set by pull-to-refresh so the next reward result calls reset on the switcher instead of start,
   * then cleared again.
   */
  private boolean needRefresh = false;
  private ConstraintLayout detailsLayout;
  private SuperTextView bgButton;
  private SuperTextView rewardBgView;
  /**
   * One-shot guard for the countdown's refresh: once any timer's onFinish has requested the
   * detail, later finishes do nothing, and nothing shown sets it back to false.
   */
  private boolean refreshedOnFinish = false;
  private SuperTextView rewardTipsBg;

  /**
   * Binds every view, wires the click, scroll and refresh listeners, sets up both grids and issues
   * the first data requests; it runs once from onCreate after the observers and intent fields are
   * ready.
   */
  private void initView() {
    // The dialog shown here is dismissed by the detail or create observer on success or error, so
    // it covers the first detail load.
    loadingDialog = LoadingDialog.create(this);
    if (!loadingDialog.isShowing()) {
      loadingDialog.show();
    }
    toolbar = findViewById(R.id.toolbar);
    ImageView shareImage = findViewById(R.id.img_share);
    ruleButton = findViewById(R.id.stv_rule);
    statusImage = findViewById(R.id.img_boost_status);
    boostPeopleList = findViewById(R.id.recycler_boost_people);
    rewardSwitcher = findViewById(R.id.as_reward_view);
    rewardTipsBg = findViewById(R.id.stv_reward_bg);
    moreList = findViewById(R.id.recycler_more);
    endGroup = findViewById(R.id.group_end);
    scrollView = findViewById(R.id.scroll_view);
    refreshLayout = findViewById(R.id.refresh_layout);
    couponPriceText = findViewById(R.id.tv_coupon_price);
    countdownLayout = findViewById(R.id.li_cd);
    inviteButton = findViewById(R.id.stv_invite);
    priceLayout = findViewById(R.id.fl);
    anotherButton = findViewById(R.id.stv_another);
    hourBox = findViewById(R.id.rctv_hour);
    dayBox = findViewById(R.id.rctv_day);
    minuteBox = findViewById(R.id.rctv_min);
    secondBox = findViewById(R.id.rctv_sec);
    dayText = findViewById(R.id.tv_day);
    detailsText = findViewById(R.id.tv_details);
    curPriceText = findViewById(R.id.tv_cur_price);
    prePriceText = findViewById(R.id.tv_pre_price);
    progressView = findViewById(R.id.seekbar);
    anotherBoostLayout = findViewById(R.id.sl_another_boost);
    continueBoostLayout = findViewById(R.id.sl_continue_boost);
    boostPeopleNumText = findViewById(R.id.tv_boost_people_num);
    needPeopleNumText = findViewById(R.id.tv_need_people_num);
    stockText = findViewById(R.id.tv_stock);
    lookMoreText = findViewById(R.id.tv_look_more);
    bgImage = findViewById(R.id.siv_bg);
    bgButton = findViewById(R.id.stv_bg);
    // Resolves the same id as rewardTipsBg, so both fields refer to one view; this field is only
    // read for its height when scrolling.
    rewardBgView = findViewById(R.id.stv_reward_bg);
    progressContainer = findViewById(R.id.fl_progress);
    leftText = findViewById(R.id.tv_left);
    rightText = findViewById(R.id.tv_right);
    detailsLayout = findViewById(R.id.cl_details);
    needPeopleLayout = findViewById(R.id.li_need_people_num);
    endText = findViewById(R.id.tv_end);
    toolbar.setInnerText("助力详情");
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_btn_back));
    itemImage = findViewById(R.id.stv_boost_item);
    itemTitleText = findViewById(R.id.tv_boost_item_title);
    spaceView = findViewById(R.id.space);
    ruleView = findViewById(R.id.fbrv_rule_view);
    ruleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showRulesDialog();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });
    // Rebuilds the avatar slots from boostModel. Collapsing gives 10 slots filled with the first
    // min(10, n) avatars; expanding gives groupSize slots with all n avatars. Example: groupSize
    // 15 with 12 supporters gives 10 filled slots when collapsed, and 15 slots with 12 filled and
    // 3 empty when expanded.
    lookMoreText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Both branches add fresh placeholder entries, so the old slots must go first or the grid
        // would double up.
        supportUsers.clear();
        if (expanded) {
          lookMoreText.setText("查看全部");
          Drawable topDrawable = ContextCompat.getDrawable(FriendsBoostDetailsActivity.this, R.drawable.ic_down);
          lookMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, topDrawable, null);
          expanded = false;
          // The collapsed grid holds exactly 10 slots; the toggle is only visible when groupSize
          // is above 10, so fewer supporters leave trailing empty slots.
          for (int i = 0; i < 10; i++) {
            supportUsers.add(new FriendsBoostModel.GroupSupportUsers());
          }
          if (boostModel.getGroupSupportUsers().size() <= 10) {
            for (int j = 0; j < boostModel.getGroupSupportUsers().size(); j++) {
              supportUsers.get(j).setUserAvatar(boostModel.getGroupSupportUsers().get(j).getUserAvatar());
            }
          } else {
            for (int k = 0; k < 10; k++) {
              supportUsers.get(k).setUserAvatar(boostModel.getGroupSupportUsers().get(k).getUserAvatar());
            }
          }
        } else {
          lookMoreText.setText("收起");
          Drawable topDrawable = ContextCompat.getDrawable(FriendsBoostDetailsActivity.this, R.drawable.ic_up);
          lookMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, topDrawable, null);
          expanded = true;
          // Expanded mode sizes the grid by groupSize; filling by supporter count assumes that
          // count does not exceed groupSize.
          for (int i = 0; i < boostModel.getGroupSize(); i++) {
            supportUsers.add(new FriendsBoostModel.GroupSupportUsers());
          }
          for (int j = 0; j < boostModel.getGroupSupportUsers().size(); j++) {
            supportUsers.get(j).setUserAvatar(boostModel.getGroupSupportUsers().get(j).getUserAvatar());
          }
        }
        avatarsAdapter.notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });
    // Opens the product detail for the activity's business item, marking isBoostSuccess when the
    // group status is 3, and tracks the click with its prices.
    detailsText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("id", String.valueOf(boostModel.getActBizInfo().getId()));
        bundle.putString("pageform", "助力详情页");
        bundle.putBoolean("isBoost", true);
        bundle.putBoolean("isBoostSuccess", boostModel.getGroupStatus() == 3);
        JumpService.navigate("/product/detail", bundle);
        TrackManager.trackActivityClick("助力详情页", 0, null, String.valueOf(boostModel.getActBizInfo().getId()), null, String.valueOf(boostModel.getActBizInfo().getBranchId()), boostModel.getActBizInfo().getCurrentPrice(), boostModel.getActBizInfo().getMarketPrice(), -1, null, null);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });
    // Other boost activities are laid out two per row.
    moreList.setLayoutManager(new GridLayoutManager(FriendsBoostDetailsActivity.this, 2));
    moreAdapter = new FriendsMoreBoostAdapter(moreBoosts);
    moreAdapter.addChildClickViewIds(R.id.sl_continue_boost);
    // Both the item's continue-boost button and the item itself open another instance of this page
    // for that activity's act_id with no group_id, passing the current reward tips along.
    moreAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
      @Override
      public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("awardData", rewardTips);
        bundle.putString("act_id", String.valueOf(moreBoosts.get(position).getActId()));
        bundle.putString("pageSource", "好友助力详情页");
        JumpService.navigate("/product/friends-boost-detail/"
          , bundle);
      }
    });

    moreAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("awardData", rewardTips);
        bundle.putString("act_id", String.valueOf(moreBoosts.get(position).getActId()));
        bundle.putString("pageSource", "好友助力详情页");
        JumpService.navigate("/product/friends-boost-detail/"
          , bundle);
      }
    });

    moreList.setAdapter(moreAdapter);
    // Five avatars per row, so the 10 collapsed slots fill exactly two rows.
    boostPeopleList.setLayoutManager(new GridLayoutManager(FriendsBoostDetailsActivity.this, 5));
    avatarsAdapter = new FriendsBoostedAvatarsAdapter(supportUsers);
    boostPeopleList.setAdapter(avatarsAdapter);
    // Only a slot whose avatar equals the empty string opens the share sheet with the current
    // shareBean; filled slots do nothing on tap.
    avatarsAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        if (supportUsers.get(position).getUserAvatar().equals("")) {
          ShareUtils.share(FriendsBoostDetailsActivity.this, shareBean);
        }
      }
    });

    // Loads the next page only when scrolled exactly to the bottom. Example: content height 3000
    // px and viewport 1800 px trigger at scrollY 1200. Nothing happens once hasMore is false.
    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() && hasMore) {
          loadNextPage();
        }
      }
    });

    // The spinner is hidden at once rather than on completion; needRefresh tells the reward
    // observer to reset the switcher, and all three requests restart from page 1.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshLayout.setRefreshing(false);
        needRefresh = true;
        requestBoostData();
      }
    });
    // Starts the initial detail, list and reward loads; their results arrive at the observers
    // registered in onCreate.
    requestBoostData();
    inviteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Status 0 creates a group, 1 shares or reports that time is up, 3 opens the item link, 4
        // scrolls to the other activities; any other value only records the click.
        switch (groupStatus) {
          case 0:
            if (!loadingDialog.isShowing()) {
              loadingDialog.show();
            }
            if (boostModel != null) {
              TrackManager.trackAssistedActivityClick(String.valueOf(boostModel.getActId()), boostModel.getActName(), String.valueOf(boostModel.getActType()), "助力详情页");
            }
            // Only act_id is sent to create a group; the create observer picks up the result,
            // dismisses this dialog and shares.
            HashMap<String, Object> params = new HashMap<>();
            params.put("act_id", actId);
            viewModel.setCreateParams(params);
            break;
          case 1:
            // groupEndTime is in seconds and is scaled to milliseconds, then compared with the
            // device clock here, while the render path's countdown uses TimeManager's server time.
            if (boostModel.getGroupEndTime() * 1000L <= System.currentTimeMillis()) {
              View dialogMsgView = LayoutInflater.from(FriendsBoostDetailsActivity.this)
                .inflate(R.layout.product_boost_finish_dialog_view, null, true);
              TextView iSeeButton = dialogMsgView.findViewById(R.id.stv_i_see);
              AlertDialog.Builder builder = new AlertDialog.Builder(FriendsBoostDetailsActivity.this, R.style.MyDialogTheme);
              builder.setView(dialogMsgView);
              AlertDialog alertDialog = builder.create();
              alertDialog.show();
              // The size is set after show so it applies to the dialog's window: 250 dp wide by
              // 320 dp tall.
              WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
              layoutParams.height = PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 320);
              layoutParams.width = PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 250);
              alertDialog.getWindow().setAttributes(layoutParams);
              iSeeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  alertDialog.dismiss();
                  SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
              });
            } else {
              TrackManager.trackContinueAssistedActivityClick(String.valueOf(boostModel.getActId()), boostModel.getActName(), String.valueOf(boostModel.getActType()),
                "助力详情页", -1);
              ShareUtils.share(FriendsBoostDetailsActivity.this, shareBean);
            }
            break;
          case 3:
            JumpService.openScheme(boostModel.getActBizInfo().getLink());
            break;
          case 4:
            // The target offset is the sum of the reward background, details block, rule button
            // and rule view heights plus 10 dp and 30 dp of spacing. Example at density 2 with
            // heights 200, 400, 40 and 300 px: 20 + 200 + 400 + 40 + 60 + 300 = 1020 px.
            int bgHeight = rewardBgView.getHeight();
            int detailHeight = detailsLayout.getHeight();
            int buttonHeight = ruleButton.getHeight();
            int space = PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 10);
            int otherSpace = PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 30);
            int ruleHeight = ruleView.getHeight();
            int positionY = space + bgHeight + detailHeight + buttonHeight + otherSpace + ruleHeight;
            scrollView.smoothScrollTo(0, positionY);
            break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });
    // Uses the same offset sum as the status-4 branch of the invite button, so both buttons scroll
    // to the same place.
    anotherButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int bgHeight = rewardBgView.getHeight();
        int detailHeight = detailsLayout.getHeight();
        int buttonHeight = ruleButton.getHeight();
        int space = PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 10);
        int otherSpace = PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 30);
        int ruleHeight = ruleView.getHeight();
        int positionY = space + bgHeight + detailHeight + buttonHeight + otherSpace + ruleHeight;
        scrollView.smoothScrollTo(0, positionY);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });
  }

  /**
   * Observers are registered and the intent extras read before initView, because initView
   * immediately issues requests that use actId and groupId.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.product_activity_friends_boost_details);
    rewardTips.clear();
    viewModel = new ViewModelProvider(this).get(FriendsBoostDetailViewModel.class);
    // LOADING is ignored for the detail; SUCCESS and ERROR both dismiss the loading dialog, and a
    // SUCCESS without data leaves the screen as it was.
    viewModel.getDetailResult().observe(this, new Observer<Resource<FriendsBoostModel>>() {
      @Override
      public void onChanged(Resource<FriendsBoostModel> friendsBoostModelResource) {
        if (friendsBoostModelResource == null) return;
        switch (friendsBoostModelResource.status) {
          case SUCCESS:
            if (loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }
            if (friendsBoostModelResource.data != null) {
              // The field is set before rendering because click handlers and showRulesDialog read
              // boostModel, not the render argument.
              boostModel = friendsBoostModelResource.data;
              renderBoostModel(friendsBoostModelResource.data);
            }
            break;
          case ERROR:
            if (loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }
            ToastUtils.showToast(friendsBoostModelResource.getMessage());
            break;
        }
      }
    });
    viewModel.getListResult().observe(this, new Observer<Resource<Page<FriendsBoostModel>>>() {
      @Override
      public void onChanged(Resource<Page<FriendsBoostModel>> listResource) {
        if (listResource == null) return;
        switch (listResource.status) {
          // Shows the loading text for every page request, including the first.
          case LOADING:
            endText.setVisibility(View.VISIBLE);
            endText.setText("加载中...");
            break;
          case SUCCESS:
            if (listResource.data != null) {
              // Example: with current page 2 and 3 total pages hasMore stays true; on page 3 it
              // becomes false and the end text appears.
              int curPage = viewModel.getCurrentPage();
              viewModel.setTotalPages(listResource.data.getTotalPage());
              hasMore = curPage < listResource.data.getTotalPage();
              // Page 1 replaces the list. An empty first page hides the list group, the invite
              // button and the "another" button, and shows the spacer instead.
              if (curPage == 1) {
                if (listResource.data.getList().isEmpty()) {
                  endGroup.setVisibility(View.GONE);
                  spaceView.setVisibility(View.VISIBLE);
                  inviteButton.setVisibility(View.GONE);
                  anotherButton.setVisibility(View.GONE);
                } else {
                  spaceView.setVisibility(View.GONE);
                  endGroup.setVisibility(View.VISIBLE);
                  moreBoosts.clear();
                  moreBoosts.addAll(listResource.data.getList());
                  moreAdapter.notifyDataSetChanged();
                }
              } else {
                if (!listResource.data.getList().isEmpty()) {
                  moreBoosts.addAll(listResource.data.getList());
                  // The inserted range starts at the old size. Example: 10 existing items plus 10
                  // new ones notify from position 10 with a count of 10.
                  moreAdapter.notifyItemRangeInserted(
                    moreBoosts.size() - listResource.data.getList().size(),
                    listResource.data.getList().size()
                  );
                }
              }
              if (!hasMore) {
                endText.setVisibility(View.VISIBLE);
                endText.setText("已经到底啦~");
              } else {
                endText.setVisibility(View.GONE);
              }
            }
            break;
        }
      }
    });
    // A successful create reloads the detail with the returned group id and the activity id, then
    // opens sharing with the share data returned by the create call.
    viewModel.getCreateResult().observe(this, new Observer<Resource<CreateFriendsBoostReturnDataModel>>() {
      @Override
      public void onChanged(Resource<CreateFriendsBoostReturnDataModel> listResource) {
        if (listResource == null) return;
        switch (listResource.status) {
          case SUCCESS:
            if (loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }
            if (listResource.data != null) {
              HashMap<String, Object> detailParams = new HashMap<>();
              detailParams.put("group_id", listResource.data.getId());
              detailParams.put("act_id", actId);
              viewModel.setDetailParams(detailParams);
              shareBean = listResource.data.getShare();
              // Sets the wakeup value before sharing, as renderBoostModel does for the detail's
              // share data.
              shareBean.setWakeup("weixin");
              ShareUtils.share(FriendsBoostDetailsActivity.this, shareBean);
            }
            break;

          case ERROR:
            if (loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }
            ToastUtils.showToast(listResource.getMessage());
            break;
        }
      }
    });
    // Non-empty tips replace rewardTips and get a new adapter; after a pull-to-refresh the
    // switcher is reset instead of started. Empty tips hide the switcher and its background.
    viewModel.getRewardResult().observe(this, new Observer<Resource<FriendsRewardModel>>() {
      @Override
      public void onChanged(Resource<FriendsRewardModel> friendsRewardModelResource) {
        if (friendsRewardModelResource == null) return;
        switch (friendsRewardModelResource.status) {
          case SUCCESS:
            if (friendsRewardModelResource.data != null) {
              if (!friendsRewardModelResource.data.getTips().isEmpty()) {
                rewardTipsBg.setVisibility(View.VISIBLE);
                rewardSwitcher.setVisibility(View.VISIBLE);
                rewardTips.clear();
                rewardTips.addAll(friendsRewardModelResource.data.getTips());
                rewardAdapter = new RewardPersonAdapter(FriendsBoostDetailsActivity.this, rewardTips);
                rewardSwitcher.setAdapter(rewardAdapter);
                if (needRefresh) {
                  rewardSwitcher.reset();
                  needRefresh = false;
                } else {
                  rewardSwitcher.start();
                }
              } else {
                rewardTipsBg.setVisibility(View.GONE);
                rewardSwitcher.setVisibility(View.GONE);
              }
            }
            break;
          case ERROR:
            ToastUtils.showToast(friendsRewardModelResource.getMessage());
            break;
        }
      }
    });
    // Falls back to the default source when the extra is missing.
    if (getIntent().getStringExtra("pageSource") != null) {
      pageSource = getIntent().getStringExtra("pageSource");
    }
    actId = getIntent().getStringExtra("act_id");
    groupId = getIntent().getStringExtra("group_id");
    initView();
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The switcher is stopped in both onPause and onDestroy, and onResume restarts it only when
    // there are tips to show.
    rewardSwitcher.stop();
  }

  @Override
  protected void onPause() {
    super.onPause();
    rewardSwitcher.stop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (rewardSwitcher != null && !rewardTips.isEmpty()) {
      rewardSwitcher.start();
    }
  }

  /**
   * Each setter hands a parameter map to the view model, whose results reach the observers in
   * onCreate. The list always restarts at page 1 with 10 items per page, and the reward request
   * carries no parameters.
   */
  private void requestBoostData() {
    HashMap<String, Object> detailParams = new HashMap<>();
    // The group id is optional; without it the detail is requested by act_id alone.
    if (groupId != null) {
      detailParams.put("group_id", groupId);
    }
    detailParams.put("act_id", actId);
    viewModel.setDetailParams(detailParams);
    HashMap<String, Object> listParams = new HashMap<>();
    listParams.put("list_type", 2);
    listParams.put("page_num", 1);
    listParams.put("page_limit", 10);
    listParams.put("need_pagination", 1);
    viewModel.setListParams(listParams);
    viewModel.setRewardParams(new HashMap<>());
  }

  /**
   * Does nothing before the first detail has loaded. Otherwise it dismisses and drops any previous
   * rules dialog, then builds a new one with a 13sp TextView for each rule, parsing each rule as
   * HTML and adding 5 dp of line spacing.
   */
  public void showRulesDialog() {
    if (boostModel == null) {
      return;
    }
    if (rulesDialog != null) {
      // Dismiss failures are swallowed so a stale dialog cannot stop a new one from being shown.
      try {
        if (rulesDialog.isShowing()) {
          rulesDialog.dismiss();
        }
        rulesDialog = null;
      } catch (Throwable e) {
      }
    }
    View view = View.inflate(this, R.layout.product_layout_model_boost_rules_dialog, null);
    // The close button reads the rulesDialog field, which is assigned by builder.show at the end
    // of this method before any click can happen.
    view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          if (rulesDialog != null && rulesDialog.isShowing())
            rulesDialog.dismiss();
        } catch (Throwable e) {
          e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    LinearLayout warnLayout = view.findViewById(R.id.layout_warn_list);
    warnLayout.removeAllViews();
    for (String rule : boostModel.getRules()) {
      TextView ruleText = new TextView(this);
      ruleText.setTextSize(13);
      ruleText.setTextColor(getResources().getColor(R.color.text_gray_dark));
      ruleText.setText(Html.fromHtml("" + rule));
      ruleText.setLineSpacing(TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 1f);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      warnLayout.addView(ruleText,lp);
    }
    warnLayout.requestLayout();
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(view);
    // builder.show creates and shows the dialog in one step; the reference is kept so the close
    // button and the next call can dismiss it.
    rulesDialog = builder.show();
  }

  /**
   * 加载下一页数据
   */
  private void loadNextPage() {
    // The view model tracks the current page, which the list observer reads back to decide between
    // replacing and appending.
    viewModel.loadNextPage();
  }

  @SuppressLint("SetTextI18n")
  private void renderBoostModel(FriendsBoostModel boostModel) {
    // This label covers status 0 and any value not matched below, and is only used for tracking.
    String groupStatusMsg = "未开团";
    switch (boostModel.getGroupStatus()) {
      case 1:
        groupStatusMsg = "助力中";
        break;
      case 3:
        groupStatusMsg = "助力成功";
        break;
      case 4:
        groupStatusMsg = "助力失败";
        break;
    }
    // Tracking is sent only for actType 3 and 2, and the two calls place the business id in
    // different argument positions; other types are not tracked here.
    if (boostModel.getActType() == 3) {
      TrackManager.trackAssistedActivityDetail(String.valueOf(boostModel.getActId()), boostModel.getActName(), String.valueOf(boostModel.getActType())
        , null, null, String.valueOf(boostModel.getActBizInfo().getId())
        , boostModel.getActName(), boostModel.getActBizInfo().getMarketPrice()
        , boostModel.getActBizInfo().getCurrentPrice(), pageSource, boostModel.isSupported()
        , groupStatusMsg, boostModel.getGroupSize(), boostModel.getGroupCurrentSize());
    } else if (boostModel.getActType() == 2) {
      TrackManager.trackAssistedActivityDetail(String.valueOf(boostModel.getActId()), boostModel.getActName(), String.valueOf(boostModel.getActType())
        , String.valueOf(boostModel.getActBizInfo().getId()), boostModel.getActName(), null
        , null, boostModel.getActBizInfo().getMarketPrice()
        , boostModel.getActBizInfo().getCurrentPrice(), pageSource, boostModel.isSupported()
        , groupStatusMsg, boostModel.getGroupSize(), boostModel.getGroupCurrentSize());
    }
    // With no ads the placeholder is loaded at screen width by 310 dp. Otherwise the first ad is
    // scaled to screen width: a 1080 px screen and a 750 by 500 ad give factor 1.44 and a height
    // of 720 px.
    if (boostModel.getBgAd() != null) {
      if (boostModel.getBgAd().getAds() == null || boostModel.getBgAd().getAds().isEmpty()) {
        bgImage.loadImageWithPlaceholder("", PhoneUtils.getScreenWidth((Context) FriendsBoostDetailsActivity.this),
          PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 310),
          R.drawable.product_friends_boost_top_bg);
      } else {
        float factor = ((float) PhoneUtils.getScreenWidth((Context) FriendsBoostDetailsActivity.this)) / boostModel.getBgAd().getAds().get(0).getWidth();
        float picHeight = boostModel.getBgAd().getAds().get(0).getHeight() * factor;
        bgImage.loadImageWithPlaceholder(boostModel.getBgAd().getAds().get(0).getPic(),
          PhoneUtils.getScreenWidth((Context) FriendsBoostDetailsActivity.this),
          (int) picHeight, R.drawable.product_friends_boost_top_bg);
      }
    }
    // A non-empty color string is used as both gradient ends, which gives a solid fill;
    // Color.parseColor throws on a string it cannot parse.
    if (boostModel.getBgColor() != null) {
      if (!boostModel.getBgColor().isEmpty()) {
        bgButton.setShaderStartColor(Color.parseColor(boostModel.getBgColor()));
        bgButton.setShaderEndColor(Color.parseColor(boostModel.getBgColor()));
      }
    }
    shareBean = boostModel.getShare();
    if (boostModel.getActType() == 3) {
      detailsText.setVisibility(View.VISIBLE);
      stockText.setVisibility(View.VISIBLE);
    }

    // Coupon-like types 2 and 4 hide the stock, show the price block and make the item image
    // INVISIBLE, so it keeps its space but is not drawn.
    if (boostModel.getActType() == 2 || boostModel.getActType() == 4) {
      stockText.setVisibility(View.GONE);
      priceLayout.setVisibility(View.VISIBLE);
      itemImage.setVisibility(View.INVISIBLE);
      couponPriceText.setText(FormatUtils.formatYuan(boostModel.getActBizInfo().getMarketPrice()));
    }
    if (shareBean != null) {
      shareBean.setWakeup("weixin");
    }
    // Saved for the invite button, whose action depends on the last rendered status.
    groupStatus = boostModel.getGroupStatus();
    itemImage.setImageURI(Uri.parse(boostModel.getActBizInfo().getPic()));
    itemTitleText.setText(boostModel.getActName());
    // Non-positive prices are shown as a fixed zero amount instead of being formatted.
    if (boostModel.getActBizInfo().getCurrentPrice() > 0) {
      curPriceText.setText(FormatUtils.formatYuan(boostModel.getActBizInfo().getCurrentPrice()));
    } else {
      curPriceText.setText("￥0");
    }
    prePriceText.getPaint().setAntiAlias(true);
    prePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);                            //中划线
    prePriceText.setText(FormatUtils.formatYuan(boostModel.getActBizInfo().getMarketPrice()));
    // The bar's maximum is the group size and its secondary progress is the current supporter
    // count.
    progressView.setMax(boostModel.getGroupSize());
    progressView.setSecondProgress(boostModel.getGroupCurrentSize());
    stockText.setText("仅剩" + boostModel.getActLeftStock() + "个");
    boostPeopleNumText.setText("已有" + boostModel.getGroupSupportUsers().size() + "人帮你助力");
    // Fraction used to place the rocket, e.g. 3 of 5 gives 0.6; with groupSize 0 the float
    // division gives NaN or Infinity instead of throwing.
    float progress = ((float) boostModel.getGroupCurrentSize()) / boostModel.getGroupSize();
    if (boostModel.getGroupSize() > 10) {
      lookMoreText.setVisibility(View.VISIBLE);
    } else {
      lookMoreText.setVisibility(View.GONE);
    }
    // Status 0 invites groupSize friends, 1 counts down and asks for the remaining friends, 3
    // shows success and its popup, and 4 shows failure with an optional prize link.
    switch (boostModel.getGroupStatus()) {
      case 0:
        leftText.setText("邀请");
        needPeopleNumText.setText(boostModel.getGroupSize() + "位");
        rightText.setText("好友助力，就可拿到奖励哦！");
        countdownLayout.setVisibility(View.GONE);
        setupProgressView(progressView, "#F6C4B0"
          , "#FFE152", "#FF7C4B", "#FBE06B", false, progress);
        // With no stock left the invite button is disabled and grayed and the "another boost"
        // block is shown; otherwise the button gets its enabled colors back, since views are
        // reused across renders.
        if (boostModel.getActLeftStock() <= 0) {
          inviteButton.setEnabled(false);
          inviteButton.setClickable(false);
          inviteButton.setText("已抢光");
          inviteButton.setTextColor(ContextCompat.getColor(this, R.color.white));
          continueBoostLayout.setShadowColor(Color.parseColor("#F2E7E7E7"));
          inviteButton.setShaderStartColor(ContextCompat.getColor(this, R.color.color_BDBDBD));
          inviteButton.setShaderEndColor(ContextCompat.getColor(this, R.color.color_AFAFAF));
          anotherBoostLayout.setVisibility(View.VISIBLE);
        } else {
          inviteButton.setText("发起助力");
          inviteButton.setEnabled(true);
          inviteButton.setClickable(true);
          inviteButton.setTextColor(ContextCompat.getColor(this, R.color.text_gray_333));
          continueBoostLayout.setShadowColor(Color.parseColor("#94f7d538"));
          inviteButton.setShaderStartColor(Color.parseColor("#FDE044"));
          inviteButton.setShaderEndColor(Color.parseColor("#EDC240"));
        }
        break;
      case 1:
        inviteButton.setText("继续邀请好友");
        // With groupEndTime 0 nothing here changes, so the countdown keeps whatever visibility it
        // had before.
        if (boostModel.getGroupEndTime() != 0) {
          countdownLayout.setVisibility(View.VISIBLE);
          // End seconds scaled to milliseconds minus the server time; only a positive remainder
          // starts a timer, otherwise the boxes read 00:00:00.
          if (boostModel.getGroupEndTime() * 1000 - TimeManager.getInstance().getServerTime() > 0) {
            // Both branches build the same timer; the second first cancels the previous one so a
            // re-render never leaves two timers ticking.
            if (countDownTimer == null) {
              countDownTimer = new CountDownTimer(boostModel.getGroupEndTime() * 1000 - TimeManager.getInstance().getServerTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                  // Splits the remaining whole seconds into day, hour, minute and second strings
                  // at indexes 0 to 3. If they come out as 1, 1, 1 and 1, the boxes show 1, 01, 01
                  // and 01.
                  String[] diffTimes = TimeFormatUtils.splitDuration(millisUntilFinished / 1000);
                  long diffSecond = Long.parseLong(diffTimes[3]);
                  long diffMinute = Long.parseLong(diffTimes[2]);
                  long diffHour = Long.parseLong(diffTimes[1]);
                  long diffDay = Long.parseLong(diffTimes[0]);
                  // The day box and its label appear only while at least one whole day remains.
                  if (diffDay > 0) {
                    dayText.setVisibility(View.VISIBLE);
                    dayBox.setVisibility(View.VISIBLE);
                    dayBox.setText(String.valueOf(diffDay));
                  } else {
                    dayText.setVisibility(View.GONE);
                    dayBox.setVisibility(View.GONE);
                  }
                  try {
                    // Hours, minutes and seconds are zero-padded to two digits.
                    if (diffHour < 10) {
                      hourBox.setText("0" + diffHour);
                    } else {
                      hourBox.setText(String.valueOf(diffHour));
                    }
                    if (diffMinute < 10) {
                      minuteBox.setText("0" + diffMinute);
                    } else {
                      minuteBox.setText(String.valueOf(diffMinute));
                    }
                    if (diffSecond < 10) {
                      secondBox.setText("0" + diffSecond);
                    } else {
                      secondBox.setText(String.valueOf(diffSecond));
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                @Override
                public void onFinish() {
                  try {
                    // Requests the detail once, so the page re-renders with the group's updated
                    // status; the shared flag stops later timers from repeating it.
                    if (!refreshedOnFinish) {
                      HashMap<String, Object> detailParams = new HashMap<>();
                      if (groupId != null) {
                        detailParams.put("group_id", groupId);
                      }
                      detailParams.put("act_id", actId);
                      viewModel.setDetailParams(detailParams);
                      refreshedOnFinish = true;
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              };
            } else {
              countDownTimer.cancel();
              countDownTimer = null;
              countDownTimer = new CountDownTimer(boostModel.getGroupEndTime() * 1000 - TimeManager.getInstance().getServerTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                  String[] diffTimes = TimeFormatUtils.splitDuration(millisUntilFinished / 1000);
                  long diffSecond = Long.parseLong(diffTimes[3]);
                  long diffMinute = Long.parseLong(diffTimes[2]);
                  long diffHour = Long.parseLong(diffTimes[1]);
                  long diffDay = Long.parseLong(diffTimes[0]);
                  if (diffDay > 0) {
                    dayText.setVisibility(View.VISIBLE);
                    dayBox.setVisibility(View.VISIBLE);
                    dayBox.setText(String.valueOf(diffDay));
                  } else {
                    dayText.setVisibility(View.GONE);
                    dayBox.setVisibility(View.GONE);
                  }
                  try {
                    if (diffHour < 10) {
                      hourBox.setText("0" + diffHour);
                    } else {
                      hourBox.setText(String.valueOf(diffHour));
                    }
                    if (diffMinute < 10) {
                      minuteBox.setText("0" + diffMinute);
                    } else {
                      minuteBox.setText(String.valueOf(diffMinute));
                    }
                    if (diffSecond < 10) {
                      secondBox.setText("0" + diffSecond);
                    } else {
                      secondBox.setText(String.valueOf(diffSecond));
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                @Override
                public void onFinish() {
                  try {
                    if (!refreshedOnFinish) {
                      HashMap<String, Object> detailParams = new HashMap<>();
                      if (groupId != null) {
                        detailParams.put("group_id", groupId);
                      }
                      detailParams.put("act_id", actId);
                      viewModel.setDetailParams(detailParams);
                      refreshedOnFinish = true;
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              };
            }
            countDownTimer.start();
          } else {
            dayText.setVisibility(View.GONE);
            dayBox.setVisibility(View.GONE);
            hourBox.setText("00");
            minuteBox.setText("00");
            secondBox.setText("00");
          }

        }
        leftText.setText("再邀请");
        // Remaining friends are group size minus current supporters: 5 and 3 give "2位".
        needPeopleNumText.setText((boostModel.getGroupSize() - boostModel.getGroupCurrentSize()) + "位");
        rightText.setText("好友助力，就可以拿到奖励了！");
        setupProgressView(progressView, "#F6C4B0"
          , "#FFE152", "#FF7C4B", "#FBE06B", false, progress);
        break;
      case 3:
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.product_boost_succeed);
        anotherBoostLayout.setVisibility(View.VISIBLE);
        countdownLayout.setVisibility(View.GONE);
        // Success always draws a full bar, whatever the counts.
        setupProgressView(progressView, "#F6C4B0"
          , "#FFE152", "#FF7C4B", "#FBE06B", false, 1f);
        View dialogMsgView = LayoutInflater.from(FriendsBoostDetailsActivity.this)
          .inflate(R.layout.product_diaolog_friends_boost_success, null, true);
        TextView bodyText = dialogMsgView.findViewById(R.id.tv_content);
        TextView checkReward = dialogMsgView.findViewById(R.id.stv_check_reward);
        if (boostModel.getPopLists() != null && !boostModel.getPopLists().isEmpty()) {
          bodyText.setText(boostModel.getPopLists().get(0).getContent());
        }
        inviteButton.setText(boostModel.getActBizInfo().getSucBtntxt());
        // The highlight spans the count's digits plus the following 位. Example: count 12 has
        // length 2, so with 位 at index i the span is [i-2, i+1); 位 first occurs right after the
        // number in both messages.
        int length = String.valueOf(boostModel.getGroupCurrentSize()).length();
        if (boostModel.getActType() == 3) {
          String boostSuccessContent = "恭喜你助力成功，共有" + boostModel.getGroupCurrentSize() + "位好友帮你助力。请在3日内拍下此套餐哦～";
          SpannableString msp = new SpannableString(boostSuccessContent);
          int specialTextIndex = boostSuccessContent.indexOf("位");
          msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FA6400")), specialTextIndex - length, specialTextIndex + 1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
          leftText.setText(msp);
        } else {
          String boostSuccessContent = "恭喜你助力成功，共有" + boostModel.getGroupCurrentSize() + "位好友帮你助力！";
          SpannableString msp = new SpannableString(boostSuccessContent);
          int specialTextIndex = boostSuccessContent.indexOf("位");
          msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FA6400")), specialTextIndex - length, specialTextIndex + 1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
          leftText.setText(msp);
        }
        // The popup is shown only when there is a pop list, using its first entry's text, button
        // label and link, at 250 by 320 dp.
        if (boostModel.getPopLists() != null && !boostModel.getPopLists().isEmpty()) {
          AlertDialog.Builder popListBuilder = new AlertDialog.Builder(FriendsBoostDetailsActivity.this, R.style.MyDialogTheme);
          popListBuilder.setView(dialogMsgView);
          AlertDialog popListDialog = popListBuilder.create();
          popListDialog.show();
          WindowManager.LayoutParams layoutParams = popListDialog.getWindow().getAttributes();
          layoutParams.height = PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 320);
          layoutParams.width = PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 250);
          popListDialog.getWindow().setAttributes(layoutParams);
          checkReward.setText(boostModel.getPopLists().get(0).getBtnText());
          checkReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              JumpService.openScheme(boostModel.getPopLists().get(0).getLink());
              popListDialog.dismiss();
              SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
          });
        }

        break;
      case 4:
        // Non-empty fail tips get "查看奖励>>" appended; its last 6 characters are colored and
        // leftText opens the prize link. Missing or empty tips hide the whole need-people row.
        if (boostModel.getFailPrizeInfo() != null && boostModel.getFailPrizeInfo().getTips() != null) {
          if (!boostModel.getFailPrizeInfo().getTips().equals("")) {
            String tips = boostModel.getFailPrizeInfo().getTips() + "查看奖励>>";
            if (boostModel.getFailPrizeInfo() != null) {
              SpannableString msp = new SpannableString(tips);
              msp.setSpan(new ForegroundColorSpan(Color.parseColor("#009ad7")), msp.length() - 6,
                msp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
              leftText.setText(msp);
              leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  JumpService.openScheme(boostModel.getFailPrizeInfo().getLink());
                  SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
              });
            }
          } else {
            needPeopleLayout.setVisibility(View.GONE);
          }
        } else {
          needPeopleLayout.setVisibility(View.GONE);
        }
        inviteButton.setText("发起其他助力");
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.product_boost_failed);
        countdownLayout.setVisibility(View.GONE);
        // Failure uses gray colors and the gray rocket, at the real fraction of supporters
        // reached.
        setupProgressView(progressView, "#D9D9D9"
          , "#D9D9D9", "#BCBCBC", "#D9D9D9", true, progress);
        break;
    }
    // Rebuilds the avatar slots in collapsed form. groupSize 5 with 3 supporters gives 5 slots
    // with 3 avatars; groupSize 20 with 14 supporters gives 10 slots with the first 10 avatars.
    // With groupSize 0 the list is only cleared.
    supportUsers.clear();
    if (boostModel.getGroupSize() > 0) {
      if (boostModel.getGroupSize() <= 10) {
        lookMoreText.setVisibility(View.GONE);
        for (int i = 0; i < boostModel.getGroupSize(); i++) {
          supportUsers.add(new FriendsBoostModel.GroupSupportUsers());
        }
        if (boostModel.getGroupSupportUsers().size() > 0) {
          for (int j = 0; j < boostModel.getGroupSupportUsers().size(); j++) {
            supportUsers.get(j).setUserAvatar(boostModel.getGroupSupportUsers().get(j).getUserAvatar());
          }
        }
      } else {
        lookMoreText.setVisibility(View.VISIBLE);
        for (int i = 0; i < 10; i++) {
          supportUsers.add(new FriendsBoostModel.GroupSupportUsers());
        }
        if (boostModel.getGroupSupportUsers().size() > 0) {
          if (boostModel.getGroupSupportUsers().size() <= 10) {
            for (int x = 0; x < boostModel.getGroupSupportUsers().size(); x++) {
              supportUsers.get(x).setUserAvatar(boostModel.getGroupSupportUsers().get(x).getUserAvatar());
            }
          } else {
            for (int y = 0; y < 10; y++) {
              supportUsers.get(y).setUserAvatar(boostModel.getGroupSupportUsers().get(y).getUserAvatar());
            }
          }
        }
      }
      avatarsAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Applies gradient colors and 10 dp corners to the bar, then places a new 30 dp rocket after
   * layout, once the bar's width is known. progressContainer must already hold a view at index 1;
   * it is removed and the new rocket appended, so repeated renders keep one rocket.
   */
  private void setupProgressView(SpiralProgressView progressView, String progressStartColor, String progressEndColor,
                                 String backStartColor, String backEndColor, boolean grayRocket, float progress) {
    SpiralProgressView.ProgressAttrs attrs = new SpiralProgressView.ProgressAttrs(this);
    attrs.stripeColor = Color.parseColor("#80ffffff");
    attrs.progressRadius = PhoneUtils.dp2px(this, 10);
    attrs.backgroundRadius = PhoneUtils.dp2px(this, 10);
    attrs.progressStartColor = Color.parseColor(progressStartColor);
    attrs.stripeWidth = 20f;
    attrs.backEndColor = Color.parseColor(backEndColor);
    attrs.progressEndColor = Color.parseColor(progressEndColor);
    attrs.backStartColor = Color.parseColor(backStartColor);
    progressView.setProgressAttrs(attrs);

    ImageView rocket = new ImageView(FriendsBoostDetailsActivity.this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PhoneUtils.dp2px(this, 30)
      , PhoneUtils.dp2px(this, 30));
    if (grayRocket) {
      progressView.post(new Runnable() {
        @Override
        public void run() {
          // The margin is the bar width times the fraction minus an offset: 20 dp (gray) or 30 dp
          // at exactly 1, otherwise 5 dp. Example: a 600 px bar at 0.5 and density 2 gives 300 -
          // 10 = 290 px.
          if (progress == 1) {
            params.setMarginStart((int) (progressView.getWidth() * progress) - PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 20));
          } else {
            params.setMarginStart((int) (progressView.getWidth() * progress) - PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 5));
          }
          rocket.setLayoutParams(params);
          rocket.setImageResource(R.drawable.product_boost_rocket_gray);
          progressContainer.removeViewAt(1);
          progressContainer.addView(rocket);
        }
      });
    } else {
      progressView.post(new Runnable() {
        @Override
        public void run() {
          // An exact comparison with 1 is enough because the success branch passes the literal 1f;
          // other statuses reach it only when the current size equals the group size.
          if (progress == 1) {
            params.setMarginStart((int) (progressView.getWidth() * progress) - PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 30));
          } else {
            params.setMarginStart((int) (progressView.getWidth() * progress) - PhoneUtils.dp2px(FriendsBoostDetailsActivity.this, 5));
          }
          rocket.setLayoutParams(params);
          rocket.setImageResource(R.drawable.ic_rocket);
          progressContainer.removeViewAt(1);
          progressContainer.addView(rocket);
        }
      });
    }
  }
}
