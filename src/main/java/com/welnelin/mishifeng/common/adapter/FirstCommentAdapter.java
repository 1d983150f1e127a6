/*
 * Binds top-level comments, each with a nested SecondCommentAdapter that first shows one reply and
 * pages in more five at a time through CommentRepository. Tapping a comment's text or time opens
 * SendCommentDialogFragment, handing it this row's holder, reply list and child RecyclerView. The
 * posted reply comes back as a sticky EventBus NotifyEvent, which is applied only if its clickId
 * matches replyToCommentId, the shared field that the last tap set. The adapter registers with
 * EventBus when built and unregisters on detach. setFragment must be called before binding, since
 * the fragment is the lifecycle owner for requests and hosts the dialog.
 */
package com.welnelin.mishifeng.common.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Comment;
import com.welnelin.mishifeng.common.model.LikeOrDislikeComment;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.SubmitCommentResponse;
import com.welnelin.mishifeng.common.repository.CommentRepository;
import com.welnelin.mishifeng.common.util.FormatUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.common.widget.SendCommentDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirstCommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
    private Fragment fragment;
    /**
     * Id of the comment the user last chose to reply to; -1 until a tap sets it, so events with a
     * different clickId are ignored.
     */
    private long replyToCommentId = -1L;

    public FirstCommentAdapter(List<Comment> data) {
        super(R.layout.common_layout_comment_first, data);
        // Guard needed because register throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        helper.setText(R.id.tv_username, item.getUserinfo().getNickname());
        // Shows the author badge when the commenter is the article's owner.
        boolean isAndInChargeUserId = item.getUserinfo().getUserId() == item.getArticleUserId();
        helper.setVisible(R.id.stv_author, isAndInChargeUserId);
        helper.setText(R.id.tv_comment_content, item.getContent());
        TextView lookMoreView = helper.getView(R.id.tv_look_more);
        ImageView likeThumbImageView = helper.getView(R.id.img_like);
        TextView likeNumView = helper.getView(R.id.tv_like_num);
        likeNumView.setText(FormatUtils.formatCount(item.getLikesNum()));
        likeThumbImageView.setSelected(item.getIsLikesComment() == 1);
        // Created time is in seconds and is multiplied to milliseconds before formatting.
        helper.setText(R.id.tv_time, FormatUtils.formatDate(item.getCreatedAt() * 1000L));
        HexagonImageView avatarView = helper.getView(R.id.hiv_avatar);

        // Posted so the image load runs after the current layout pass on this view.
        avatarView.post(() -> {
            avatarView.loadImage(item.getUserinfo().getAvatar());
        });

        // Reply list for this row, handed to the child adapter; later steps add to it and notify
        // the adapter.
        List<Comment> list = new ArrayList<>();

        RecyclerView childRecyclerview = helper.getView(R.id.recycler_comment_second);
        childRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new child adapter is built on every bind, so its page counter starts fresh each time
        // the row is rebound.
        SecondCommentAdapter adapter = new SecondCommentAdapter(list);
        adapter.addChildClickViewIds(R.id.tv_comment_content);
        adapter.setFragment(getFragment());
        adapter.setReplyId(item.getId());
        childRecyclerview.setAdapter(adapter);
        adapter.setRecyclerView(childRecyclerview);
        ((SimpleItemAnimator) childRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);

        List<Comment> comments = item.getSubComment().getList();
        // Only the first reply is shown until the user expands.
        if (comments.size() > 0) {
            list.add(comments.get(0));
        }
        adapter.notifyDataSetChanged();
        lookMoreView.setOnClickListener(v -> toggleReplies(lookMoreView, adapter, item, list, v));
        // Example: totalCnt 4 shows "查看3条回复" (view 3 replies), counting all but the one already
        // shown; with one reply or none the link is hidden.
        if (!item.getSubComment().getList().isEmpty() && item.getSubComment().getTotalCnt() != 1) {
            lookMoreView.setText("查看" + (item.getSubComment().getTotalCnt() - 1) + "条回复");
            lookMoreView.setVisibility(View.VISIBLE);
        } else {
            lookMoreView.setVisibility(View.GONE);
        }
        TextView commentContentView = helper.getView(R.id.tv_comment_content);
        TextView commentTimeView = helper.getView(R.id.tv_time);
        commentContentView.setOnClickListener(v -> {
            showSendCommentDialog(helper, item, list, childRecyclerview, adapter, commentContentView);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        commentTimeView.setOnClickListener(v -> {
            showSendCommentDialog(helper, item, list, childRecyclerview, adapter, commentContentView);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Tapping a reply targets that reply's id, while tapping this row's text or time targets
        // the row's own id.
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            if (view.getId() == R.id.tv_comment_content) {
                replyToCommentId = adapter.getData().get(position).getId();
            }
        });
        helper.getView(R.id.li_like_view).setOnClickListener(v -> {
            toggleLike(likeThumbImageView, item.getId(), likeNumView, FirstCommentAdapter.this, helper.getAdapterPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onComment(NotifyEvent notifyEvent) {
        // Both event types are handled the same way.
        if (notifyEvent.getEventType() == -300) {
            handleCommentEvent(notifyEvent);
        } else if (notifyEvent.getEventType() == -301) {
            handleCommentEvent(notifyEvent);
        }
        // 释放notifyEvent
        EventBus.getDefault().removeStickyEvent(notifyEvent);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // 注销EventBus
        EventBus.getDefault().unregister(this);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }


    @SensorsDataInstrumented
    public void toggleReplies(TextView lookMoreView, SecondCommentAdapter adapter, Comment comment, List<Comment> list, View v) {
        // The label doubles as state: "收起" (collapse) means all pages are loaded, so this branch
        // shrinks back to the first reply and resets paging to 1.
        if ("收起".contentEquals(lookMoreView.getText())) {
            adapter.setPage(1);
            lookMoreView.setText("查看" + (comment.getSubComment().getTotalCnt() - 1) + "条回复");
            // Assumes at least one reply is loaded, which holds because the link is only shown
            // when replies exist.
            Comment first = adapter.getData().get(0);
            adapter.getData().clear();
            list.clear();
            list.add(first);
            adapter.notifyDataSetChanged();
        } else {
            // The loading text is one of the labels handleCommentEvent leaves untouched.
            lookMoreView.setText("获取更多评论中...");
            HashMap<String, Object> params = new HashMap<>();
            // Requests five replies per page of this comment's thread, at the child adapter's
            // current page.
            params.put("page_limit", 5);
            params.put("id", comment.getArticleId());
            params.put("reply_pid", comment.getId());
            params.put("need_pagination", 1);
            params.put("page_num", adapter.getPage());
            loadMoreReplies(params, comment, lookMoreView, list, adapter);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showSendCommentDialog(BaseViewHolder helper, Comment item, List<Comment> list, RecyclerView childRecyclerview, SecondCommentAdapter adapter, TextView commentContentView) {
        SendCommentDialogFragment dialog = new SendCommentDialogFragment();
        dialog.setCommentId(String.valueOf(item.getArticleId()));
        dialog.setFirstPosition(helper.getAdapterPosition());
        dialog.setReplyPid(String.valueOf(item.getId()));
        dialog.setReplyTo(String.valueOf(item.getUserinfo().getUserId()));
        dialog.setReplyName(item.getUserinfo().getNickname());
        dialog.setComments(list);

        // Set before showing, so the event carrying this clickId passes the match in
        // handleCommentEvent.
        replyToCommentId = item.getId();
        dialog.setClickId(replyToCommentId);
        dialog.setAdapter(adapter);
        dialog.setViewHolder(helper);
        dialog.setRecyclerView(childRecyclerview);
        dialog.setTotalCount(item.getSubComment().getTotalCnt());
        // Shown through the fragment's child fragment manager, so getFragment() must not be null
        // here.
        commentContentView.post(() -> {
            dialog.show(getFragment().getChildFragmentManager(), dialog.getClass().getName());
        });
    }

    @SuppressLint("SetTextI18n")
    private void handleCommentEvent(NotifyEvent notifyEvent) {
        HashMap<String, Object> params = notifyEvent.getExtras();
        if (params == null) {
            return;
        }
        BaseViewHolder holder = (BaseViewHolder) params.get("viewHolder");
        // Extras carry holder, response, counts, clickId and recyclerview under fixed keys;
        // missing counts default to 0 and missing clickId to -1.
        SubmitCommentResponse commentResponse = (SubmitCommentResponse) notifyEvent.getExtras().get("data");
        int totalCount = 0;
        if (params.get("totalCount") != null) {
            totalCount = (int) params.get("totalCount");
        }
        long clickId = -1;
        if (params.get("clickId") != null) {
            clickId = (long) params.get("clickId");
        }
        if (commentResponse == null) {
            return;
        }
        // Compared as strings; with no clickId in the extras the default -1 matches only while no
        // reply target has been chosen.
        if (!Objects.equals(String.valueOf(clickId), String.valueOf(replyToCommentId))) {
            return;
        }
        if (params.get("recyclerview") == null) {
            return;
        }
        RecyclerView childRecyclerview = (RecyclerView) params.get("recyclerview");
        // The new reply goes into the list of the child adapter carried in the event, not one
        // looked up by position.
        SecondCommentAdapter adapter = (SecondCommentAdapter) childRecyclerview.getAdapter();

        List<Comment> list = adapter.getData();

        Comment comment = new Comment();
        comment.setLikesNum(0);
        comment.setContent(commentResponse.getContent());
        // Long.parseLong throws NumberFormatException if any id string from the response is not
        // numeric.
        comment.setId(Long.parseLong(commentResponse.getId()));
        comment.setArticleId(Long.parseLong(commentResponse.getArticleId()));
        comment.setArticleUserId(Long.parseLong(commentResponse.getArticleUserId()));

        Comment.UserinfoEntity userinfo = new Comment.UserinfoEntity();
        userinfo.setAvatar(commentResponse.getAvatar());
        userinfo.setNickname(commentResponse.getNickname());
        userinfo.setUserId(Long.parseLong(commentResponse.getUserId()));

        comment.setIsLikesComment(0);
        comment.setUserinfo(userinfo);

        Comment.ReplyUserinfoEntity replyUserinfoEntity = new Comment.ReplyUserinfoEntity();
        String replyName = "";
        if (params.get("replyName") != null) {
            replyName = (String) params.get("replyName");
        }
        replyUserinfoEntity.setNickname(replyName);
        replyUserinfoEntity.setUserId(Long.parseLong(commentResponse.getReplyTo()));
        comment.setReplyUserinfo(replyUserinfoEntity);
        // Stamped locally in seconds to match the unit convert multiplies by 1000.
        comment.setCreatedAt(System.currentTimeMillis() / 1000);

        Comment.SubCommentEntity subCommentEntity = new Comment.SubCommentEntity();

        subCommentEntity.setList(list);
        comment.setSubComment(subCommentEntity);
        list.add(comment);
        if (holder != null) {
            TextView lookMoreView = holder.getView(R.id.tv_look_more);
            // Only the collapsed "view N replies" label is rewritten; collapse, view-more and
            // loading labels are left as they are.
            if (lookMoreView != null && !lookMoreView.getText().equals("收起")
                    && !lookMoreView.getText().equals("查看更多回复")
                    && !lookMoreView.getText().equals("获取更多评论中...")) {
                lookMoreView.setText("查看" + totalCount + "条回复");
            }
        }
        // Appended at the end, so only the last position is notified.
        adapter.notifyItemInserted(list.size() - 1);

    }


    private void loadMoreReplies(HashMap<String, Object> params, Comment item, TextView lookMoreView, List<Comment> list, SecondCommentAdapter adapter) {
        // Ids already present before the request, so replies shown earlier or inserted locally are
        // not added twice.
        List<Long> serverIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            serverIds.add(list.get(i).getId());
        }
        CommentRepository repository = new CommentRepository();
        repository.getComments(params).observe(getFragment(), result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case ERROR:
                    ToastUtils.showToast(result.message);
                    break;
                case SUCCESS:
                    if (result.data != null) {
                        Page<Comment> resultData = (Page<Comment>) result.data;
                        int size = resultData.getList().size();
                        List<Comment> subList = resultData.getList();
                        int addLength = 0;
                        for (int j = 0; j < size; j++) {
                            // Fetched replies lack article fields, so they are copied from the
                            // parent.
                            subList.get(j).setArticleUserId(item.getArticleUserId());
                            subList.get(j).setArticleId(item.getArticleId());
                            if (!serverIds.contains(subList.get(j).getId())) {
                                addLength++;
                                list.add(subList.get(j));
                            }
                        }
                        // Page 1 refreshes everything; later pages insert only the new range, e.g.
                        // size 8 with 3 added inserts 3 items at position 5.
                        if (adapter.getPage() == 1) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemRangeInserted(list.size() - addLength, addLength);
                        }
                        // Example with 3 pages: after page 1 the label offers more and the page
                        // becomes 2; after page 3 it reads "收起" and the page stays 3.
                        if (adapter.getPage() == resultData.getTotalPage()) {
                            lookMoreView.setText("收起");
                        } else {
                            lookMoreView.setText("查看更多回复");
                        }

                        if (adapter.getPage() < resultData.getTotalPage()) {
                            adapter.setPage(adapter.getPage() + 1);
                        }
                    }

                    break;
            }

        });

    }

    private void toggleLike(ImageView likeThumbImageView, long commentId, TextView likeNumView, FirstCommentAdapter firstCommentAdapter, int position) {
        CommentRepository repository = new CommentRepository();
        HashMap<String, Object> params = new HashMap<>();
        params.put("comment_id", commentId);
        repository.likeComment(params).observe(getFragment(), result -> {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case ERROR:
                    ToastUtils.showToast(result.message);
                    break;
                case SUCCESS:
                    if (result.data != null) {
                        // The icon is flipped locally while the count comes from the server's
                        // reply.
                        likeThumbImageView.setSelected(!likeThumbImageView.isSelected());
                        likeNumView.setText(String.valueOf(((LikeOrDislikeComment) result.data).getLikesNum()));
                        // Updates the bound model too, so a later rebind shows the same like state
                        // and count.
                        for (Comment c : firstCommentAdapter.getData()) {
                            if (c.getId() == commentId) {
                                c.setIsLikesComment(c.getIsLikesComment() == 1 ? 0 : 1);
                                c.setLikesNum((int) ((LikeOrDislikeComment) result.data).getLikesNum());
                            }
                        }
                    }

                    break;
            }
        });
    }
}
