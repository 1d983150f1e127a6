/*
 * Shows a short preview of an article's comments: at most two entries, a button whose text carries
 * the total comment count, and a tip when there are no comments. The ArticleDetailViewModel is
 * scoped to the activity, so the detail, the comment list and the new-comment results are shared
 * with other fragments on the same screen. When a comment succeeds, both comments and detail are
 * reloaded, which refreshes the preview and the count text through the observers set up in
 * onCreate.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.TrackerVisibleFragment;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.Comment;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.viewmodel.ArticleDetailViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.bluecabin.textoo.Textoo;

public class CommentFragment extends TrackerVisibleFragment {
    private ArticleDetailViewModel viewModel;
    private TextView moreButton, tipView;
    private RecyclerView commentList;
    private CommentAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here; the activity scope is what lets this fragment see
        // results loaded by other fragments.
        viewModel = new ViewModelProvider(getActivity()).get(ArticleDetailViewModel.class);
        // These observers use the fragment itself as lifecycle owner, so they are registered once
        // per fragment and not once per view.
        viewModel.getDetailLiveData().observe(this, resource -> {
            if (resource == null || getActivity() == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    // moreButton is null until onCreateView runs, so detail updates that arrive
                    // earlier change nothing.
                    if (moreButton != null && resource.data != null) {
                        moreButton.setText(String.format("查看全部%s条评论", resource.data.getCommentNum()));
                    }
                    break;
            }
        });
        viewModel.getCommentsLiveData().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    if (getActivity() != null && resource.data != null && resource.data.getList() != null) {
                        adapter.setComment(resource.data);
                        // An empty list hides the button and shows the tip; otherwise the count
                        // text comes from the view model's article, not from this response.
                        if (resource.data.getList().size() == 0) {
                            moreButton.setVisibility(View.GONE);
                            tipView.setVisibility(View.VISIBLE);
                        } else {
                            moreButton.setText(String.format("查看全部%s条评论", viewModel.getArticle().getCommentNum()));
                            moreButton.setVisibility(View.VISIBLE);
                            tipView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.message);
                    break;
            }
        });
        viewModel.getCommentItemLiveData().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    // Both the list and the detail are reloaded, so the preview and the count in
                    // the button update together.
                    viewModel.loadComments();
                    viewModel.loadDetail();
                    ToastUtils.showToast("评论成功");
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.message);
                    break;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_comment, container, false);
        moreButton = view.findViewById(R.id.tv_more);
        tipView = view.findViewById(R.id.tv_tip);
        commentList = view.findViewById(R.id.rv_comment);
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        commentList.setNestedScrollingEnabled(false);
        commentList.setHasFixedSize(true);
        adapter = new CommentAdapter(getContext());
        commentList.setAdapter(adapter);
        // Comments are requested on every view creation; the results arrive through the observer
        // registered in onCreate.
        viewModel.loadComments();
        moreButton.setOnClickListener((v) -> {
            // Opens the full comment list by formatting the article id into
            // RouteMapped.commentsPath.
            JumpService.openScheme(RouteMapped.buildPath(String.format(RouteMapped.commentsPath, viewModel.getArticle().getId())));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return view;
    }

    @Override
    public void trackVisibility(boolean visible) {
        super.trackVisibility(visible);
    }

    static class CommentAdapter extends RecyclerView.Adapter {
        final Context context;
        Comment comment;
        List<Comment.CommentItemBean> items;

        public CommentAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }

        /**
         * Keeps the whole Comment for its user map but shows only the leading items.
         */
        public void setComment(Comment comment) {
            this.comment = comment;
            // subList gives a view of the first min(2, size) items: 5 comments show 2, 1 shows 1,
            // and 0 shows none.
            items = comment.getList().subList(0, Math.min(2, comment.getList().size()));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The author is looked up by the item's user id in the Comment's user map; if the
            // entry or its nickname is missing, nickView is not set here.
            UserInfo userInfo = comment.getUserinfos().get(items.get(position).getUserId());
            if (userInfo != null) {
                if (userInfo.getNickname() != null) {
                    viewHolder.nickView.setText(String.format("%s: ", userInfo.getNickname()));
                }
            }
            // The content is parsed as HTML first, and Textoo then attaches handling for its
            // links.
            viewHolder.contentView.setText(Html.fromHtml(items.get(position).getContent()));
            Textoo.config(viewHolder.contentView)
                    .addLinksHandler((view, key) -> {
                        // A non-null link key is opened as a scheme and reported as handled with
                        // true; a null key returns false.
                        if (key != null) {
                            JumpService.openScheme(key);
                            return true;
                        }
                        return false;
                    })
                    .apply();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.main_item_comm, parent, false);
            return new ViewHolder(view);
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            TextView contentView, nickView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.tv_content);
                nickView = itemView.findViewById(R.id.tv_nick_name);
            }
        }
    }
}
