/*
 * A FrameLayout that shows refund steps as a vertical list with a customer-service link below it.
 * Every constructor funnels into the three-argument one, which inflates the layout and finds both
 * views, so setRefundProcesses works only after construction. setRefundProcesses hands the list to
 * a private adapter. The adapter draws a connecting line on each row except the last, and picks
 * the title color and status icon by whether the step's process time is nonzero.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.TextViewUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.order.model.RefundProcess;

import java.util.List;

public class RefundProcessView extends FrameLayout{

    private RecyclerView recyclerView;
    private TextView connectServiceView;
    
    public RefundProcessView(Context context) {
        // Passing null attributes and style 0 means initView runs once, from the three-argument
        // constructor.
        this(context, null, 0);
    }

    /**
     * Inflating with attachToRoot true puts the layout's views inside this FrameLayout, which is
     * why findViewById can find them right after.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.product_refund_process_view, this, true);
        recyclerView = findViewById(R.id.recycler_refund_process);
        connectServiceView = findViewById(R.id.tv_connect_service);
        // The text has eight characters, so offsets 4 and 8 cover its last four, 联系客服; the method
        // reference is handed to the helper as the click action.
        TextViewUtils.setClickableText(context, "有疑问？联系客服", connectServiceView, 4, 8, R.color.product_color_fdcc02, true, JumpService::openCustomerService);
    }
    
    public RefundProcessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefundProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    
    /**
     * Each call builds a fresh layout manager and adapter from the given context, replacing any
     * earlier ones; the adapter keeps this same list reference.
     */
    public void setRefundProcesses(List<RefundProcess> refundProcesses, Context context){
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        RefundProgressAdapter progressAdapter = new RefundProgressAdapter(R.layout.product_refund_process_item, refundProcesses);
        recyclerView.setAdapter(progressAdapter);
    }
    
    
    private class  RefundProgressAdapter extends BaseQuickAdapter<RefundProcess, BaseViewHolder>{

        /**
         * Same list as passed to super, read only to find the last index.
         */
        private List<RefundProcess> processes;
        public RefundProgressAdapter(int layoutResId, List<RefundProcess> data) {
            super(layoutResId, data);
            processes = data;
        }

        @Override
        protected void convert(BaseViewHolder helper, RefundProcess item) {
            View lineView = helper.getView(R.id.view_line_left);
            // With three steps, positions 0 and 1 show the line and position 2 hides it.
            if (helper.getAdapterPosition() == processes.size() - 1){ //最后一条数据
                lineView.setVisibility(GONE);
            }else {
                // RecyclerView reuses row holders, so a holder that was hidden as the last row
                // must be made visible again here.
                lineView.setVisibility(VISIBLE);
            }
            // A process time of 0 picks the product_color_9b9b9b title color and wait_icon; any
            // other value picks product_color_231815 and choose_pre. Title and detail text are set
            // the same way in both branches.
            if (item.getProcessTime() != 0L){
                helper.setTextColor(R.id.tv_process_name, ContextCompat.getColor(getContext(), R.color.product_color_231815));
                helper.setText(R.id.tv_process_name, item.getTitle());
                helper.setImageResource(R.id.img_process_status, R.drawable.choose_pre);
                helper.setText(R.id.tv_process_detail, item.getDetail());
            }else {
                helper.setTextColor(R.id.tv_process_name, ContextCompat.getColor(getContext(), R.color.product_color_9b9b9b));
                helper.setText(R.id.tv_process_name, item.getTitle());
                helper.setImageResource(R.id.img_process_status, R.drawable.wait_icon);
                helper.setText(R.id.tv_process_detail, item.getDetail());
            }
        }
    }
}
