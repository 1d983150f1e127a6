/*
 * Binds reply-level comments, showing author badge, like state and count, time and avatar, and
 * wires taps to profile navigation, a reply dialog and a like toggle. For replies to a named user
 * it builds text starting with a reply prefix and the name, marking the name and the content as
 * separately clickable spans. The host must call setFragment before any reply or like tap: the
 * dialog is shown through its fragment manager and the like request is observed on its lifecycle.
 * replyId, set from outside, is passed to each reply dialog as the parent id.
 */
package com.welnelin.mishifeng.common.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.model.Comment;
import com.welnelin.mishifeng.common.repository.CommentRepository;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.Clickable;
import com.welnelin.mishifeng.common.util.FormatUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.common.widget.SendCommentDialogFragment;

import java.util.HashMap;
import java.util.List;

public class SecondCommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
    private int page = 1;
    //点击某个评论id
    private long selectedCommentId = -1;

    private Fragment fragment;
    //点击回复ID
    private long replyId = -1;
    private RecyclerView recyclerView;

    public SecondCommentAdapter(@Nullable List<Comment> data) {
        super(R.layout.common_layout_comment_second, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        helper.setText(R.id.tv_username, item.getUserinfo().getNickname());
        long userId = item.getUserinfo().getUserId();
        long authorId = item.getArticleUserId();
        // The author badge shows only when the commenter's user id equals the article owner's id.
        boolean isAuthor = false;
        if(userId == authorId){
            isAuthor = true;
        }
        helper.setVisible(R.id.stv_author, isAuthor);
        TextView textView = helper.getView(R.id.tv_comment_content);
        if (item.getReplyUserinfo() != null) {
            String content = item.getContent();
            // The name span covers indices 4 to 4 + name length, because the prefix before the
            // name is two characters plus two spaces; for the name "Ann" it covers 4..7, the colon
            // sits at 7, and the content span runs from 8 to the end.
            SpannableString spannableString = buildReplyText(item.getReplyUserinfo().getNickname(), content);
            boolean hasName = !TextUtils.isEmpty(item.getReplyUserinfo().getNickname());
            //回复用户名append,模拟富文本
            if (hasName) spannableString.setSpan(new Clickable(view -> {
                if(!AccountUtils.isCurrentUser(item.getReplyUserinfo().getUserId())){
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, item.getReplyUserinfo().getUserId()));
                }
                com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(view);
            },true,getContext()), 4, 4 + item.getReplyUserinfo().getNickname().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Without a name buildReplyText returns only the content, so this span starts at 0 and
            // the whole text opens the reply dialog.
            spannableString.setSpan(new Clickable(view -> {
                showReplyDialog(helper,item,view);
                com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(view);
            },false,getContext()), hasName ? 4 + item.getReplyUserinfo().getNickname().length()+1 : 0, spannableString.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(spannableString);
            //可点击部分设置点击事件，需要设置此属性，否则点击事件不生效
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(item.getContent());
        }
        helper.getView(R.id.tv_time).setOnClickListener(view -> {
            showReplyDialog(helper,item,view);
            com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // A fully transparent highlight stops a tapped span from showing a coloured background.
        textView.setHighlightColor(Color.parseColor("#00000000"));
        TextView tvLikeNum = helper.getView(R.id.tv_like_num);
        tvLikeNum.setText(FormatUtils.formatCount(item.getLikesNum()));
        ImageView img = helper.getView(R.id.img_like);
        img.setSelected(item.getIsLikesComment() == 1);
        // createdAt is multiplied by 1000L because formatDate is given milliseconds; the long
        // literal keeps the product from overflowing int.
        helper.setText(R.id.tv_time, FormatUtils.formatDate(item.getCreatedAt()* 1000L));
        HexagonImageView hexagonImageView = helper.getView(R.id.hiv_avatar);
        // Loading is posted so the hexagon view has been laid out before the image is drawn into
        // it.
        hexagonImageView.post(() -> {
            hexagonImageView.loadImage(item.getUserinfo().getAvatar());
        });
        helper.getView(R.id.hiv_avatar).setOnClickListener(view -> {
            if(!AccountUtils.isCurrentUser(item.getUserId())){
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, item.getUserId()));
            }
            com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        helper.getView(R.id.tv_username).setOnClickListener(view -> {
            if (!AccountUtils.isCurrentUser(item.getUserId())) {
                JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, item.getUserId()));
            }
            com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        helper.getView(R.id.li_like_view).setOnClickListener(view -> {
            // The adapter position is read at tap time and used later, when the server answers, to
            // find the comment to update.
            toggleLike(img, item.getId(), tvLikeNum, this,helper.getAdapterPosition());
            com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    public long getReplyId() {
        return replyId;
    }

    /**
     * Fills the send-comment dialog with the article id, this row's position, the parent reply id
     * and the replied user's id and name, plus the adapter, holder and list so it can update them.
     * Showing is posted to the tapped view and uses the fragment set through setFragment.
     */
    private void showReplyDialog(@NonNull BaseViewHolder helper,Comment item,View view){
        SendCommentDialogFragment dialogFragment = new SendCommentDialogFragment();
        dialogFragment.setCommentId(String.valueOf(item.getArticleId()));
        dialogFragment.setSecondPosition(helper.getAdapterPosition());
        dialogFragment.setReplyPid(String.valueOf(getReplyId()));
        dialogFragment.setReplyTo(String.valueOf(item.getUserinfo().getUserId()));
        dialogFragment.setReplyName(item.getUserinfo().getNickname());
        selectedCommentId = item.getId();
        dialogFragment.setClickId(selectedCommentId);
        dialogFragment.setAdapter(this);
        dialogFragment.setViewHolder(helper);
        dialogFragment.setRecyclerView(getRecyclerView());
        view.post(() -> dialogFragment.show(getFragment().getFragmentManager(), dialogFragment.getClass().getName()));
    }

    public int getPage() {
        return page;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * An empty or null nickname yields the bare content; otherwise the text is the reply prefix,
     * the name, a colon and the content with no space after the colon.
     */
    private SpannableString buildReplyText(String nickname,String content){
        if(TextUtils.isEmpty(nickname)){
            return new SpannableString(content);
        }
        return new SpannableString("回复  "+nickname+":"+content);
    }

    /**
     * Sends one like request per tap with the comment id under "comment_id". On success the like
     * count comes from the server's response, while liked state is flipped locally from the icon's
     * current selection; errors only show the server message as a toast. A null response or a null
     * data field changes nothing.
     */
    private void toggleLike(ImageView img, long id, TextView t1,SecondCommentAdapter adapter,int position) {
        CommentRepository childCommentRepository = new CommentRepository();
        HashMap<String, Object> params = new HashMap<>();
        params.put("comment_id", id);
        childCommentRepository.likeComment(params).observe(getFragment(), listResource -> {
            if (listResource != null) {
                switch (listResource.status) {
                    case ERROR: {
                        ToastUtils.showToast(listResource.message);
                        break;
                    }
                    case SUCCESS: {
                        if (listResource.data != null) {
                            // The comment is looked up by the position captured at tap time, so
                            // the list must not have shifted before the response arrives.
                            Comment comment = adapter.getData().get(position);
                            comment.setLikesNum(listResource.data.getLikesNum());
                            if (img.isSelected()) {
                                comment.setIsLikesComment(0);
                                img.setSelected(false);
                            } else {
                                comment.setIsLikesComment(1);
                                img.setSelected(true);
                            }
                            // Rebinding the row redraws the count and icon from the updated
                            // comment.
                            adapter.notifyItemChanged(position);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }
}
