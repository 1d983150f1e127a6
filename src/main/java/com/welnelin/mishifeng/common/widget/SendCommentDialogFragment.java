/*
 * A bottom sheet for writing a comment or a reply. Before showing it, the caller passes in ids,
 * the reply target and list context (positions, adapter, RecyclerView, view holder, comments). The
 * send button and the keyboard's send action pass the text and ids to
 * CommentViewModel.setSubmitParams. The observed submit result decides what happens next: on
 * success the stored context is packed into a map and posted on EventBus as a NotifyEvent, with a
 * code chosen by which position is set. Every call to onDismiss posts the current input as a
 * sticky CommentEvent, and closing the soft keyboard also leads to onDismiss through a layout
 * listener.
 */
package com.welnelin.mishifeng.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.welnelin.android.common.utils.KeyboardUtil;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.adapter.SecondCommentAdapter;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.Comment;
import com.welnelin.mishifeng.common.model.CommentEvent;
import com.welnelin.mishifeng.common.model.SubmitCommentResponse;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.CommentViewModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SendCommentDialogFragment extends BottomSheetDialogFragment {
    private CommentViewModel viewModel;
    private EditText commentInput;
    private String replyTo;
    private String replyPid;
    private String commentId;
    private String replyName;
    private BaseViewHolder viewHolder;
    private SecondCommentAdapter adapter;
    private RecyclerView recyclerView;
    private List<Comment> comments;
    /**
     * Holds the keyboard height from the previous layout pass; the layout listener compares
     * against it to notice the keyboard closing.
     */
    private int keyboardHeight = 0;
    /**
     * Both positions use -1 for "not set", and together they decide which NotifyEvent code the
     * submit success path posts.
     */
    private int firstPosition = -1;
    private int secondPosition = -1;
    private int totalCount;

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public void setReplyPid(String replyPid) {
        this.replyPid = replyPid;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getCommentId() {
        return commentId;
    }

    public BaseViewHolder getViewHolder() {
        return viewHolder;
    }

    public long getClickId() {
        return clickId;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getReplyPid() {
        return replyPid;
    }

    public String getReplyTo() {
        return replyTo;
    }

    /**
     * -1 means no click id; only a non-negative value is added to the success map.
     */
    private long clickId = -1;
    private Dialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // STATE_VISIBLE opens the keyboard when the sheet appears, and ADJUST_RESIZE shrinks
            // the window above it, so the sheet stays visible and the visible-frame check in
            // onViewCreated can measure the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_comment_layout_bottom, container, false);
        // Full width with wrapped height, so the measured height used as the peek height in
        // onStart is the content's own height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The post is sticky so that a subscriber registering later still receives the unsent
        // text.
        EventBus.getDefault().postSticky(new CommentEvent(commentInput.getText().toString()));
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        if (view != null) {
            // Posting defers the work until after layout, when the parent is the bottom-sheet
            // container and the measured height is known. Using the full content height as the
            // peek height opens the sheet completely, and turning hideable off stops a downward
            // drag from hiding it.
            view.post(() -> {
                View bottomSheet = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
                behavior.setHideable(false);
                behavior.setPeekHeight(view.getMeasuredHeight());
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(CommentViewModel.class);
        FrameLayout dialog_ly = view.findViewById(R.id.dialog_ly);
        SuperTextView superTextView = view.findViewById(R.id.stv_send);
        viewModel.getSubmitResult().observe(getViewLifecycleOwner(), listResource -> {
            if (listResource == null) {
                return;
            }
            switch (listResource.status) {
                case SUCCESS:
                    commentInput.setText("");
                    SubmitCommentResponse response = listResource.data;
                    if (response != null) {
                        HashMap<String,Object> params = new HashMap<>();
                        // Both position keys are always present, with -1 for unset values, while
                        // totalCount and clickId are added only when non-negative and viewHolder
                        // only when not null.
                        if (getFirstPosition() >= 0) {
                            params.put("firstPosition", getFirstPosition());
                        }else{
                            params.put("firstPosition", -1);
                        }
                        if (getSecondPosition() >= 0) {
                            params.put("secondPosition", getSecondPosition());
                        }else{
                            params.put("secondPosition", -1);
                        }
                        if (getViewHolder() != null) {
                            params.put("viewHolder", getViewHolder());
                        }
                        if (getTotalCount() >= 0) {
                            params.put("totalCount", getTotalCount());
                        }
                        if (getClickId() >= 0) {
                            params.put("clickId", getClickId());
                        }
                        params.put("data", response);
                        // firstPosition takes priority: if it is set, a sticky -300 event with the
                        // list context and a plain -302 follow; otherwise a set secondPosition
                        // gives sticky -301 and -303; otherwise -299 is posted without the list
                        // context. For example, firstPosition 2 with secondPosition 5 takes the
                        // -300 path, and the map still carries secondPosition 5.
                        if (getFirstPosition() >= 0) {
                            params.put("adapter", getAdapter());
                            params.put("comments", getComments());
                            params.put("recyclerview", getRecyclerView());
                            params.put("replyName", getReplyName());
                            EventBus.getDefault().postSticky(new NotifyEvent(-300, params));
                            EventBus.getDefault().post(new NotifyEvent(-302));
                        } else if (getSecondPosition() >= 0) {
                            params.put("adapter", getAdapter());
                            params.put("comments", getComments());
                            params.put("recyclerview", getRecyclerView());
                            params.put("replyName", getReplyName());
                            EventBus.getDefault().postSticky(new NotifyEvent(-301, params));
                            EventBus.getDefault().post(new NotifyEvent(-303));
                        } else {
                            EventBus.getDefault().post(new NotifyEvent(-299, params));
                        }
                    }
                    // The input was cleared above, so the CommentEvent that onDismiss posts
                    // carries an empty string.
                    KeyboardUtil.hideKeyboard(commentInput);
                    SendCommentDialogFragment.this.onDismiss(dialog);
                    break;
                case ERROR:
                    // On error only a toast is shown, and the typed text stays for another
                    // attempt.
                    ToastUtils.showToast(listResource.message);
                    break;
            }
        });
        commentInput = view.findViewById(R.id.et_send);
        if (getReplyName() != null) {
            commentInput.setHint("回复@" + getReplyName());
        }
        // Both send paths build the same map, with reply_pid and reply_to only when they are set
        // and id and content always. The button is visible only when there is text, but the
        // keyboard action can also submit an empty string.
        superTextView.setOnClickListener(v -> {
            HashMap<String, Object> param = new HashMap<>();
            if (getReplyPid() != null) {
                param.put("reply_pid", getReplyPid());
            }
            if (getReplyTo() != null) {
                param.put("reply_to", getReplyTo());
            }
            param.put("id", getCommentId());
            param.put("content", commentInput.getText().toString());
            viewModel.setSubmitParams(param);
            // Reports the click to the analytics helper after the submit parameters are set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        commentInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                HashMap<String, Object> param = new HashMap<>();
                if (getReplyPid() != null) {
                    param.put("reply_pid", getReplyPid());
                }
                if (getReplyTo() != null) {
                    param.put("reply_to", getReplyTo());
                }
                param.put("id", getCommentId());
                param.put("content", commentInput.getText().toString());
                viewModel.setSubmitParams(param);
                // Returning true marks the send action as handled, so the editor does not apply
                // its default action.
                return true;
            }
            return false;
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the send button only while the input holds at least one character.
                if (commentInput.getText().length() > 0) {
                    superTextView.setVisibility(View.VISIBLE);
                } else {
                    superTextView.setVisibility(View.GONE);
                }
            }
        });
        // The keyboard height is the window's root height minus the bottom of the visible frame;
        // for example, a root of 2400 with a bottom of 1500 gives 900. A later value of 0 or less
        // after a positive one means the keyboard closed, and the sheet is dismissed. The first
        // layout, before the keyboard opens, has keyboardHeight 0 and so does not dismiss.
        dialog_ly.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Rect rect = new Rect();
            if (dialog.getWindow() != null) {
                dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            } else {
                return;
            }
            int screenHeight = dialog.getWindow().getDecorView().getRootView().getHeight();
            int heightDifference = screenHeight - rect.bottom;
            if (heightDifference <= 0 && keyboardHeight > 0) {
                onDismiss(dialog);
            }
            keyboardHeight = heightDifference;
        });
    }

    public SecondCommentAdapter getAdapter() {
        return adapter;
    }

    public int getSecondPosition() {
        return secondPosition;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setSecondPosition(int secondPosition) {
        this.secondPosition = secondPosition;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public void setViewHolder(BaseViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setAdapter(SecondCommentAdapter adapter) {
        this.adapter = adapter;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setClickId(long clickId) {
        this.clickId = clickId;
    }
}
