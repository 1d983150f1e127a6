/*
 * Shows a dialog at the bottom of the screen that lists feedback categories and reports the one
 * the user taps. The constructor copies id and title from the shared AppConst.feedbackTypes list
 * into mDatas, builds the list adapter over that same list and sets the content view. onCreate
 * then pins the window to the bottom at full display width. A tap is passed to the onItemClick
 * listener set through setItemClickListener, if one is set.
 */
package com.welnelin.mishifeng.user.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.FeedbackType;

import java.util.ArrayList;
import java.util.List;

public class BottomDialogFeedbackType extends Dialog {


    private onItemClick itemClickListener;
    private RecyclerView recyclerView;
    private List<FeedbackType> mDatas = new ArrayList<>();

    public BottomDialogFeedbackType(Context context, int theme) {
        super(context, theme);

        View itemView = getLayoutInflater().inflate(R.layout.user_feedback_type_dialog_view, null);
        recyclerView = itemView.findViewById(R.id.recycler_feedback_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // If AppConst.feedbackTypes is null, the list stays empty and the dialog shows no rows. An
        // entry that throws while being read is skipped, and later entries are still copied.
        if(AppConst.feedbackTypes != null){
            for (int i = 0; i < AppConst.feedbackTypes.size(); i++) {
                try{
                    int id = AppConst.feedbackTypes.get(i).id;
                    String title = AppConst.feedbackTypes.get(i).title;
                    FeedbackType feedbackType = new FeedbackType(id, title);
                    mDatas.add(feedbackType);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
        // The adapter gets mDatas itself, so its types field and the click handler's
        // mDatas.get(position) refer to one list.
        BaseQuickAdapter adapter = new FeedbackTypeAdapter(R.layout.user_feedback_type_item_view,
                mDatas);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            if (itemClickListener != null) {
                itemClickListener.onSelected(mDatas.get(position));
            }
        });
        // requestWindowFeature must come before setContentView, because the platform rejects
        // window features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(itemView);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sets the window width to the display's full width in pixels, so the dialog spans the
        // screen from edge to edge.
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        getWindow().setBackgroundDrawable(null);
    }

    public interface onItemClick {
        void onSelected(FeedbackType feedbackType);
    }

    public void setItemClickListener(onItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class FeedbackTypeAdapter extends BaseQuickAdapter<FeedbackType, BaseViewHolder> {
        private List<FeedbackType> types;

        public FeedbackTypeAdapter(int layoutResId, @Nullable List<FeedbackType> data) {
            super(layoutResId, data);
            this.types = data;
        }

        @Override
        protected void convert(BaseViewHolder helper, FeedbackType item) {
            helper.setText(R.id.tv_feedback_type_name, item.getTitle());
            // Hides the divider on the last row only. With three types, the row at position 2 gets
            // an invisible line that still keeps its space.
            if (helper.getAdapterPosition() == types.size() - 1) {
                helper.getView(R.id.view_line).setVisibility(View.INVISIBLE);
            } else {
                helper.getView(R.id.view_line).setVisibility(View.VISIBLE);
            }
        }
    }
}
