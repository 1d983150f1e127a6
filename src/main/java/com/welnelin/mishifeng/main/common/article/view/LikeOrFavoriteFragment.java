/*
 * Shows the avatars of users who liked or favorited an article in a ten-column grid, with an empty
 * tip and a look-more button that opens the full user list. One class serves both cases: the
 * isLike argument, set by the two factory methods, decides which user-list LiveData is observed,
 * which reload is called and which texts are shown. The ArticleDetailViewModel is scoped to the
 * activity, so each successful detail load triggers a reload. A single list observer then
 * refreshes the grid, the tip and the button.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.GridDividerItemDecoration;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.model.UserInfoList;
import com.welnelin.mishifeng.main.common.article.viewmodel.ArticleDetailViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class LikeOrFavoriteFragment extends TrackerFragment {
    private ArticleDetailViewModel viewModel;
    private RecyclerView list;
    private TextView emptyTip, lookMoreButton;
    private AvatarAdapter adapter;

    /**
     * Read from the arguments in onCreate. When true, the fragment observes getPagedUsersLiveData
     * and reloads with reloadSecondUserList; when false, it uses getUsersLiveData and
     * reloadUserList.
     */
    private boolean isLike;
    /**
     * Set only through setArticleId and used only by the look-more button; it stays 0 if never
     * set.
     */
    private int articleId;

    /**
     * Registers exactly one list observer per fragment, chosen by isLike, so it must run after
     * isLike has been read.
     */
    private void copyTrackParams() {
        if (isLike) {
            viewModel.getPagedUsersLiveData().observe(this,createListObserver());
        } else {
            viewModel.getUsersLiveData().observe(this, createListObserver());
        }
    }

    private Observer<Resource<UserInfoList>> createListObserver() {
         return resource -> {
             if (resource == null) {
                 return;
             }
             switch (resource.status) {
                 case SUCCESS:
                     if (getActivity() != null && resource.data != null) {
                         // The button shows only when there is more than one page: totalPage 1
                         // hides it and totalPage 3 shows it.
                         if (resource.data.getTotalPage() > 1) {
                             lookMoreButton.setVisibility(View.VISIBLE);
                         } else {
                             lookMoreButton.setVisibility(View.GONE);
                         }
                         // setList ignores null, so a null list keeps the previous avatars while
                         // the empty tip is still shown.
                         adapter.setList(resource.data.getList());
                         if (resource.data.getList() == null || resource.data.getList().isEmpty()) {
                             emptyTip.setVisibility(View.VISIBLE);
                         } else {
                             emptyTip.setVisibility(View.GONE);
                         }
                     }
                     break;
                 case ERROR:
                     ToastUtils.showToast(resource.message);
                     break;
             }
         };
    }

    /**
     * Factory for the favorite variant; the arguments must be set because onCreate reads them
     * without a null check.
     */
    public static LikeOrFavoriteFragment newFavoriteInstance() {
        Bundle args = new Bundle();
        LikeOrFavoriteFragment userListFragment = new LikeOrFavoriteFragment();
        args.putBoolean("isLike", false);
        userListFragment.setArguments(args);
        return userListFragment;
    }

    public static LikeOrFavoriteFragment newLikeInstance() {
        Bundle args = new Bundle();
        LikeOrFavoriteFragment userListFragment = new LikeOrFavoriteFragment();
        args.putBoolean("isLike", true);
        userListFragment.setArguments(args);
        return userListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an attached activity; sharing the activity's view model is how detail results
        // reach this fragment.
        viewModel = new ViewModelProvider(getActivity()).get(ArticleDetailViewModel.class);
        viewModel.getDetailLiveData().observe(this, resource -> {
            // emptyTip is null until the view exists, so detail results delivered before
            // onCreateView change nothing.
            if (resource == null || getActivity() == null || emptyTip == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    if (isLike) {
                        // Each successful detail load reloads the list for the matching variant
                        // and resets the tip text.
                        viewModel.reloadSecondUserList();
                        emptyTip.setText("成为第一个点赞的人吧！");
                    } else {
                        viewModel.reloadUserList();
                        emptyTip.setText("成为第一个收藏的人吧！");
                    }
                    break;
            }
        });
        // Set after the detail observer is added, but before that observer can be called: LiveData
        // delivers only once the fragment is started.
        isLike = getArguments().getBoolean("isLike");
        copyTrackParams();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_like_favorite, container, false);
        emptyTip = view.findViewById(R.id.tv_tip);
        lookMoreButton = view.findViewById(R.id.tv_look_more);
        list = view.findViewById(R.id.rv_comment);
        // Ten columns, with 3dp white dividers between the cells.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 10);
        list.setLayoutManager(layoutManager);
        list.setNestedScrollingEnabled(false);
        list.setHasFixedSize(true);
        list.addItemDecoration(new GridDividerItemDecoration(DipUtil.dipToPx(getContext(), 3f), Color.WHITE));
        adapter = new AvatarAdapter(getContext());
        list.setAdapter(adapter);
        // The first load does not wait for a detail update; the same reload and text are applied
        // again on each detail success.
        if (isLike) {
            viewModel.reloadSecondUserList();
            emptyTip.setText("成为第一个点赞的人吧！");
        } else {
            viewModel.reloadUserList();
            emptyTip.setText("成为第一个收藏的人吧！");
        }
        lookMoreButton.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            if (isLike) {
                // into_type is 0 for the like variant and 1 for favorites; article_id comes from
                // setArticleId.
                bundle.putInt("into_type", 0);
            } else {
                bundle.putInt("into_type", 1);
            }
            bundle.putInt("article_id", articleId);
            JumpService.navigate("/article/user-list", bundle);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return view;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    static class AvatarAdapter extends RecyclerView.Adapter {
        final Context context;
        /**
         * Holds the list object passed to setList; it starts as an empty list.
         */
        List<UserInfo> users;

        public AvatarAdapter(Context context) {
            this.context = context;
            this.users = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            //对其子view进行高宽的设置，保持为正方形
            viewHolder.avatarView.post(()->{
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.avatarView.getLayoutParams();
                layoutParams.height = viewHolder.avatarView.getWidth();
                viewHolder.avatarView.setLayoutParams(layoutParams);
                // A user without an avatar gets neither an image nor a click listener.
                if (users.get(position).getAvatar() != null) {
                    viewHolder.avatarView.post(() -> viewHolder.avatarView.loadImage(users.get(position).getAvatar()));
                    viewHolder.itemView.setOnClickListener((v)->{
                        // The current user goes to the own-profile home target; any other user
                        // opens the profile path built with their user id.
                        if (AccountUtils.isCurrentUser(users.get(position).getUserId())) {
                            JumpService.openHomeTarget(RouteMapped.profilePath);
                        } else {
                            JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, users.get(position).getUserId()));
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.main_item_like_favorite, parent, false);
            return new ViewHolder(view);
        }

        public void setList(List<UserInfo> list) {
            // A null list is ignored and the previously shown users stay in place.
            if(list == null) {
                return;
            }
            this.users = list;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            HexagonImageView avatarView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_avatar);
            }
        }
    }

}
