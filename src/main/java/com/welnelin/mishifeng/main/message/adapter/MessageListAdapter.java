/*
 * Draws one message row per MessageItemModel in BaseQuickAdapter's convert. The text block is laid
 * out wide when the message has a picture and narrow when it has none. Picture, content and link
 * each count as absent when they are null or equal the main_empty_string resource. An absent
 * picture or content hides its view, and without a link a click only records tracking. The last
 * row gets extra bottom padding, and publishAt is multiplied by 1000 as a long before it is
 * formatted to the minute.
 */
package com.welnelin.mishifeng.main.message.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.TimeFormatUtils;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.message.model.MessageItemModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * 消息
 */
public class MessageListAdapter extends BaseQuickAdapter<MessageItemModel, BaseViewHolder> {
    public MessageListAdapter(int layoutResId, @Nullable List<MessageItemModel> list) {
        super(layoutResId, list);
    }

    /**
     * 绘制UI
     */
    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, MessageItemModel messageItemModel) {


        SimpleImageView imageView  = baseViewHolder.getView(R.id.siv_message);
        TextView messageTime = baseViewHolder.getView(R.id.tv_message_time);
        TextView messageTitle = baseViewHolder.getView(R.id.tv_message_title);
        TextView messageContent = baseViewHolder.getView(R.id.tv_message_content);
        LinearLayout linearLayout = baseViewHolder.getView(R.id.li_message);
        // The cast assumes the LinearLayout sits inside a ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) linearLayout.getLayoutParams();
        //图片为空，LinearLayout的宽度变为wrap_content，否则设置为match_parent
        boolean isPic = messageItemModel.getPic()!=null &&
                !messageItemModel.getPic().equals(getContext().getString(R.string.main_empty_string));

        // Width is set in both branches because rows are recycled; otherwise a width left by an
        // earlier row would stay.
        if (!isPic){
            params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            linearLayout.setLayoutParams(params);
        }else {
            params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            linearLayout.setLayoutParams(params);
        }
        imageView.setVisibility(isPic?View.VISIBLE:View.GONE);
        if (isPic){
            imageView.setImageURI(Uri.parse(messageItemModel.getPic()));
            // Posting waits until layout has given the view a width. For example, a width of 400
            // gives a minimum height of 400*3/4 = 300 in integer math.
            imageView.post(() ->{
                //图片最小高度为宽度的3/4
                imageView.setMinimumHeight(imageView.getWidth() * 3/4);
            });

        }
        //处理最后一条数据的padding
        if (baseViewHolder.getAdapterPosition() == getData().size() - 1) {
            // Padding is reset in the else branch so a recycled row that is no longer last loses
            // it. The value 20 is in pixels.
            baseViewHolder.itemView.setPadding(0,0,0,20);
        }else {
            baseViewHolder.itemView.setPadding(0,0,0,0);
        }

        //时间
        messageTime.setText(TimeFormatUtils.formatTime(1000L * messageItemModel.getPublishAt(),"yyyy-MM-dd HH:mm"));
        //标题
        messageTitle.setText(messageItemModel.getTitle());
        //内容
        if (messageItemModel.getContent()!=null &&
                !messageItemModel.getContent().equals(getContext().getString(R.string.main_empty_string))) {
            // Shown only when the content is non-null and differs from the main_empty_string
            // resource.
            messageContent.setVisibility(View.VISIBLE);
            messageContent.setText(messageItemModel.getContent());
        } else {
            messageContent.setVisibility(View.GONE);
        }

        //如果link为空，点击不跳转
        ConstraintLayout clMessage = baseViewHolder.getView(R.id.cl_root);
        // A listener is set in both cases so a recycled row never keeps the previous item's jump.
        // Without a link, a click only reaches the analytics helper.
        if (messageItemModel.getLink()!=null &&
                !messageItemModel.getLink().equals(getContext().getString(R.string.main_empty_string))){
            clMessage.setOnClickListener(v -> {
                JumpService.openScheme(messageItemModel.getLink());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }else {
            clMessage.setOnClickListener(v -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

    }

}
