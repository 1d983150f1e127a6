/*
 * Builds the messages tab: four fixed interaction tiles in one grid row and a list of notice
 * kinds, filled from the shared view model's index result. Reloads come from four places: pull to
 * refresh, the error page's retry, a repeated tab tap posted on the event bus, and the view
 * model's auto-refresh flag, which is checked whenever the tab becomes visible. Every reload asks
 * for both the index and the unread count. The tile and notice models are created once in onCreate
 * and changed in place by showIndex, so showIndex relies on the order in which they are created.
 */
package com.welnelin.mishifeng.main.message.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.PermissionUtil;
import com.welnelin.mishifeng.common.util.TimeFormatUtils;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.databinding.MainFragmentMessageBinding;
import com.welnelin.mishifeng.main.home.model.MessageIndex;
import com.welnelin.mishifeng.main.message.adapter.MessageGridMenuAdapter;
import com.welnelin.mishifeng.main.message.adapter.MessageListMenuAdapter;
import com.welnelin.mishifeng.main.message.model.MessageGridMenuModel;
import com.welnelin.mishifeng.main.message.model.MessageListMenuModel;
import com.welnelin.mishifeng.main.message.viewmodel.MessageViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The messages tab: a grid of interactions (likes and favourites, comments, mentions, new fans)
 * with a dot on those with unread ones, and a list of notice kinds with the latest notice of
 * each. It shares the home screen's MessageViewModel, which also keeps the tab's badge, and
 * reloads when it shows again after one of its pages was opened.
 */
@SensorsDataFragmentTitle(title = "消息")
public class MessageFragment extends TrackerFragment {
    private MainFragmentMessageBinding binding;
    private MessageViewModel viewModel;
    private SmartRefreshLayout refreshLayout;
    private View errorLayout;
    private final List<MessageGridMenuModel> gridMenus = new ArrayList<>();
    private final List<MessageListMenuModel> listMenus = new ArrayList<>();
    private MessageGridMenuAdapter gridAdapter;
    private MessageListMenuAdapter listAdapter;
    /**
     * Set after the first index that has data; from then on an error keeps the last content
     * instead of showing the error page.
     */
    private boolean loaded;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the home screen and this tab see the same index, count and
        // auto-refresh flag.
        viewModel = new ViewModelProvider(requireActivity()).get(MessageViewModel.class);
        // The order of these four tiles is fixed: showIndex writes the like, comment, mention and
        // fan counts to indices 0 to 3.
        gridMenus.add(new MessageGridMenuModel(R.drawable.ic_main_msg_like, "赞和收藏", RouteMapped.commentListType1Path, "c_msg_like"));
        gridMenus.add(new MessageGridMenuModel(R.drawable.ic_main_msg_comment, "评论", RouteMapped.commentListType2Path, "c_msg_comment"));
        gridMenus.add(new MessageGridMenuModel(R.drawable.ic_main_msg_at, "@我的", RouteMapped.commentListType3Path, "c_msg_at"));
        gridMenus.add(new MessageGridMenuModel(R.drawable.ic_main_msg_fans, "新增粉丝", String.format(RouteMapped.followPath, 2), "c_msg_fans"));
        listMenus.add(new MessageListMenuModel(R.drawable.ic_main_msg_notice, 0, "系统通知", "/main/messagelist", "c_msg_notice", 6));
        // Registered here and unregistered in onDestroy, so tab taps reach the fragment for its
        // whole life, even while its view is gone; reload only touches the view model.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.main_fragment_message, container, false);
        String title = getArguments() != null ? getArguments().getString("title") : null;
        binding.setTitle(TextUtils.isEmpty(title) ? "消息" : title);

        // The span equals the tile count, four, so all tiles sit in one row.
        binding.gridRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), gridMenus.size()));
        binding.listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is off for both lists, so they pass no nested-scroll events to their
        // parent.
        binding.gridRecyclerView.setNestedScrollingEnabled(false);
        binding.listRecyclerView.setNestedScrollingEnabled(false);
        gridAdapter = new MessageGridMenuAdapter(viewModel, gridMenus);
        listAdapter = new MessageListMenuAdapter(viewModel, listMenus);
        binding.setGridAdapter(gridAdapter);
        binding.setListAdapter(listAdapter);

        View root = binding.getRoot();
        refreshLayout = root.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(layout -> reload());
        errorLayout = root.findViewById(R.id.layout_error);
        // Retry on the error page does the same reload as a pull.
        root.findViewById(R.id.btn_city_name_error).setOnClickListener(v -> {
            reload();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The other error button sends the user to the system's wireless settings.
        root.findViewById(R.id.btn_search_error).setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        binding.notificationsStatusLayout.setOnClickListener(v -> {
            PermissionUtil.openNotificationSettings(requireActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Observed with the view's lifecycle, so a recreated view receives the latest index at
        // once and an old view stops receiving updates.
        viewModel.getIndexResult().observe(getViewLifecycleOwner(), resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    refreshLayout.finishRefresh();
                    // A success without data ends the refresh but leaves the tiles and list as
                    // they were.
                    if (resource.data != null) {
                        loaded = true;
                        showIndex(resource.data);
                    }
                    errorLayout.setVisibility(View.GONE);
                    break;
                case ERROR:
                    // False marks the pull as failed.
                    refreshLayout.finishRefresh(false);
                    // what was shown stays; the error page only stands in for nothing
                    errorLayout.setVisibility(loaded ? View.GONE : View.VISIBLE);
                    break;
                default:
                    break;
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        showNotificationsStatus();
        // A fragment hidden by show/hide still gets onResume, so only a visible tab reloads here;
        // onHiddenChanged covers the tab being shown later.
        if (!isHidden()) {
            refreshIfAsked();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Notifications may have been switched in the system settings in the meantime, so the
            // row is checked every time the tab shows.
            showNotificationsStatus();
            refreshIfAsked();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A second tap on the messages tab (-200 with refresh=message) reloads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        // Both the event type and the refresh extra must match; -200 events with any other refresh
        // target are ignored.
        if (event.getEventType() == -200 && "message".equals(event.getExtraString("refresh", null))) {
            reload();
        }
    }

    /**
     * The view model asks for a reload when one of the tab's pages was opened (and at first).
     */
    private void refreshIfAsked() {
        if (viewModel.getAutoRefresh()) {
            // The flag is cleared before reloading, so a resume and a hidden change close together
            // reload only once.
            viewModel.setAutoRefresh(false);
            reload();
        }
    }

    private void reload() {
        viewModel.refreshIndex();
        viewModel.refreshCount();
    }

    /**
     * The row asking to allow notifications shows only while the app's notifications are off.
     */
    private void showNotificationsStatus() {
        // Does nothing before the view exists or once the fragment is detached.
        if (binding != null && getContext() != null) {
            boolean enabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            binding.notificationsStatusLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    private void showIndex(MessageIndex index) {
        gridMenus.get(0).setCount(index.getLikeCount());
        gridMenus.get(1).setCount(index.getCommentCount());
        gridMenus.get(2).setCount(index.getAtCount());
        gridMenus.get(3).setCount(index.getFansCount());
        // The same list objects, changed in place, go back to the adapter.
        gridAdapter.updateMenus(gridMenus);

        // Each notice-kind row takes the notice whose front type matches; the loop has no break,
        // so the last match in the list wins.
        for (MessageListMenuModel menu : listMenus) {
            MessageIndex.Notice notice = null;
            if (index.getNotices() != null) {
                for (MessageIndex.Notice n : index.getNotices()) {
                    if (n.getFrontType() == menu.getFrontType()) {
                        notice = n;
                    }
                }
            }
            // With no matching notice the row shows 暂无新通知, no sender prefix and zero unread.
            menu.setSubTitle(notice == null ? "暂无新通知" : notice.getContent());
            // A sender nickname gets a full-width colon, so nickname X becomes X：; an empty
            // nickname gives no prefix.
            menu.setSubTitlePrefix(notice == null || TextUtils.isEmpty(notice.getSenderNickname()) ? "" : notice.getSenderNickname() + "：");
            // publishAt is in seconds; the long literal keeps the product from overflowing int,
            // e.g. 1,700,000,000 becomes 1,700,000,000,000 ms, far past int's limit.
            menu.setTime(TimeFormatUtils.formatTime(notice == null ? 0L : 1000L * notice.getPublishAt(), "yyyy-MM-dd"));
            menu.setUnReadCount(notice == null ? 0 : notice.getUnreadCount());
        }
        listAdapter.updateMenus(listMenus);
    }
}
