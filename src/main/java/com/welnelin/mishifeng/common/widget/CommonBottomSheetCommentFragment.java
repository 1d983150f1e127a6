/*
 * Shows an article's first-level comments in a bottom-sheet dialog sized to 70% of the screen. It
 * loads pages through CommentViewModel and opens SendCommentDialogFragment for writing. Callers
 * set the article id, owner id, count text and comment number before showing it. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy. While registered, a sticky
 * CommentEvent restores draft text into the preview. NotifyEvent posts raise the visible count
 * and, for a submitted comment, prepend it to the list that backs FirstCommentAdapter.
 */
package com.welnelin.mishifeng.common.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.adapter.FirstCommentAdapter;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Comment;
import com.welnelin.mishifeng.common.model.CommentEvent;
import com.welnelin.mishifeng.common.model.SubmitCommentResponse;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.EndlessRecyclerOnScrollListener;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.viewmodel.CommentViewModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lihang.ShadowLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 底部弹出的评论列表
 */
public class CommonBottomSheetCommentFragment extends BottomSheetDialogFragment {
    /**
     * Kept from onCreateDialog, where it is set to dismiss on an outside tap and not to resize for
     * the soft keyboard.
     */
    private Dialog dialog;
    private String articleId;
    private String commentCountText;
    private RecyclerView commentRecycler;
    private FirstCommentAdapter commentAdapter;
    /**
     * Backing list handed to the adapter. Every change here must be followed by the matching
     * adapter notify call.
     */
    private List<Comment> comments = new ArrayList<>();
    private TextView commentPreview;
    /**
     * Draft text that may arrive before the view exists; onViewCreated applies it to the preview.
     */
    private String eventContent = "";
    private SendCommentDialogFragment commentDialog;
    private TextView commentNumView;
    private long articleUserId;//帖子的拥有者的userID
    /**
     * Running total used for the header text. Each matching NotifyEvent increments it locally; it
     * is never refetched here.
     */
    private int commentNum;
    //true时 显示输入框
    private boolean showCommentDialog = false;

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }
    public void setCommentCountText(String commentCountText) {
        this.commentCountText = commentCountText;
    }

    public long getArticleUserId() {
        return articleUserId;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public boolean isShowCommentDialog() {
        return showCommentDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // Adjust-nothing keeps the sheet from being pushed or resized when the keyboard opens
            // for the input dialog.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_comment_layout, container, false);
        if (getContext() != null) {
            // Fixes the sheet height at 70% of the screen: a 2000px screen gives 1400px. The
            // multiplication happens before the integer division.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PhoneUtils.getScreenHeight(getContext()) * 7 / 10));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed fragment receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }

    public void setArticleUserId(long articleUserId) {
        this.articleUserId = articleUserId;
    }

    public void setShowCommentDialog(boolean showCommentDialog) {
        this.showCommentDialog = showCommentDialog;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void onCommentEvent(NotifyEvent event) {
        // Type -299 carries the submit response under the key "data"; types -302 and -303 only
        // raise the count.
        if (event.getEventType() == -299) {
            setCommentNum(getCommentNum()+1);//评论数量加1
            // The header is rewritten from the local count, so 12 becomes 13 in the text.
            commentNumView.setText("共" + getCommentNum() + "条评论");
            HashMap<String, Object> bundle = event.getExtras();
            SubmitCommentResponse response = (SubmitCommentResponse) bundle.get("data");
            if (response != null) {
                //提交成功后构造评论 放到集合最前面
                Comment comment = new Comment();
                comment.setArticleUserId(getArticleUserId());
                comment.setLikesNum(0);
                comment.setArticleId(Long.parseLong(response.getArticleId()));
                comment.setId(Long.parseLong(response.getId()));
                comment.setContent(response.getContent());
                Comment.UserinfoEntity userinfo = new Comment.UserinfoEntity();
                userinfo.setAvatar(response.getAvatar());
                userinfo.setNickname(response.getNickname());
                userinfo.setUserId(Long.parseLong(response.getUserId()));
                comment.setIsLikesComment(0);
                comment.setUserinfo(userinfo);
                comment.setCreatedAt(System.currentTimeMillis() / 1000);
                //二级评论默认为空集合
                Comment.SubCommentEntity entity = new Comment.SubCommentEntity();
                entity.setList(new ArrayList<>());
                comment.setSubComment(entity);
                comments.add(0, comment);

                // If other items exist, a single insert animates and the list scrolls to the top.
                // If this is the first comment, a full refresh replaces the empty view set in
                // onViewCreated.
                if (comments.size() > 1) {
                    commentAdapter.notifyItemInserted(0);
                    commentRecycler.scrollToPosition(0);
                } else {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        } else if (event.getEventType() == -303 ||
                event.getEventType() == -302) {
            setCommentNum(getCommentNum()+1);
            commentNumView.setText("共" + getCommentNum() + "条评论");
        }
    }

    /**
     * Sticky delivery lets a draft posted before registration still arrive once this fragment
     * registers. Removing the event afterwards stops the same draft from being delivered again on
     * a later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CommentEvent event) {
        //用来接收小键盘已经输入了的文字
        eventContent = event.getContent();
        // The preview is null until onViewCreated; eventContent carries the text until then.
        if (commentPreview != null) {
            commentPreview.setText(event.getContent());
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        //布局完成后设置 BottomSheet 的高度
        View view = getView();
        // Posting waits for layout so the measured height is known. The parent is the sheet
        // container, whose CoordinatorLayout behavior controls dragging. A peek height equal to
        // the full measured height opens the sheet fully. Once the list exists, the sheet is made
        // non-hideable, so it cannot enter the hidden state.
        view.post(() -> {
            View parent = (View) view.getParent();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent.getLayoutParams());
            BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
            if (null != behavior) {
                if(commentRecycler!=null) {
                    behavior.setHideable(false);
                }
                behavior.setPeekHeight(view.getMeasuredHeight());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Scoped to this fragment, so its paging state lives as long as the fragment.
        CommentViewModel viewModel = new ViewModelProvider(this).get(CommentViewModel.class);
        ShadowLayout commentLayout = view.findViewById(R.id.sl);
        commentNumView = view.findViewById(R.id.tv_comment_num);
        commentNumView.setText(commentCountText);
        commentPreview = view.findViewById(R.id.stv_comment);
        ImageView img = view.findViewById(R.id.img_close_comment);
        commentRecycler = view.findViewById(R.id.recycler_comment);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        commentRecycler.setLayoutManager(manager);
        ((SimpleItemAnimator) commentRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        img.setOnClickListener(v -> {
            //关闭按钮
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Every page after the first loads through loadComments(false, ...). The listener is
        // attached only when a response reports more than one page.
        EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage) {
                viewModel.loadComments(false, articleId);
            }
        };
        // The input dialog instance is reused across taps. Showing it is posted to the view, so it
        // opens after the current click has been handled.
        commentLayout.setOnClickListener(v -> {
            if (commentDialog == null) {
                commentDialog = new SendCommentDialogFragment();
            }
            commentDialog.setCommentId(articleId);
            //post 到 view 上再显示输入框
            view.post(()->{commentDialog.show(getFragmentManager(), commentDialog.getClass().getName());});

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The adapter survives view recreation and keeps the same comments list, so existing items
        // reappear when the view is rebuilt.
        if (commentAdapter == null) {
            commentAdapter = new FirstCommentAdapter(comments);
            commentAdapter.addChildClickViewIds(R.id.tv_username, R.id.hiv_avatar, R.id.img_like);
            commentAdapter.setFragment(this);
        }
        commentRecycler.setAdapter(commentAdapter);
        commentPreview.setText(eventContent);
        View noComment = ViewUtils.inflateView(getContext(), R.layout.no_comment);
        commentAdapter.setEmptyView(noComment);
        // Null resources, and successes with null or empty data, are ignored. Page 1 replaces the
        // list, and later pages append while notifying only the new range. For example, with 10
        // items and a page of 10 more, the insert starts at index 10 with a count of 10. Every
        // item gets the article owner's id before it is added.
        viewModel.getCommentList().observe(getViewLifecycleOwner(), listResource -> {
            if (listResource == null) {
                return;
            }
            switch (listResource.status) {
                case SUCCESS:
                    if (listResource.data != null && !listResource.data.getList().isEmpty()) {
                        viewModel.updateHasMore(listResource.data.getTotalPage());
                        if (listResource.data.getTotalPage() > 1) {
                            commentRecycler.addOnScrollListener(scrollListener);
                        }
                        // The page limit is set to 10 after each non-empty success.
                        viewModel.setPageLimit(10);
                        if (viewModel.getPageNum() == 1) {
                            comments.clear();
                            for (int index = 0; index < listResource.data.getList().size(); index++) {
                                listResource.data.getList().get(index).setArticleUserId(getArticleUserId());
                                comments.add(listResource.data.getList().get(index));
                            }
                            commentAdapter.notifyDataSetChanged();
                        } else {
                            for (int index = 0; index < listResource.data.getList().size(); index++) {
                                listResource.data.getList().get(index).setArticleUserId(getArticleUserId());
                                comments.add(listResource.data.getList().get(index));
                            }
                            commentAdapter.notifyItemRangeInserted(comments.size() - listResource.data.getList().size(), listResource.data.getList().size());
                        }
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(listResource.message);
                    break;
            }
        });
        //先加载一遍
        viewModel.loadComments(true, articleId);

        // Tapping a commenter's name or avatar opens their profile through a scheme, unless the
        // commenter is the signed-in user.
        commentAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            int id = view1.getId();
            if ((id == R.id.tv_username || id == R.id.hiv_avatar)) {
                if (!AccountUtils.isCurrentUser(comments.get(position).getUserId())) {
                    //跳转到评论者的主页
                    JumpService.openScheme(RouteMapped.buildPath(RouteMapped.profileIdPath, comments.get(position).getUserId()));
                }
            }
        });

        //直接用户点击了评论 需要将输入框也进行显示
        if (isShowCommentDialog()) {
            // When the caller asked for input to open at once, a new dialog opens through the
            // child fragment manager after layout.
            commentDialog = new SendCommentDialogFragment();
            commentDialog.setCommentId(articleId);
            view.post(()->{commentDialog.show(getChildFragmentManager(), commentDialog.getClass().getName());});
        }
    }

}
