/*
 * Builds a vertical list of payment channel rows and keeps exactly one row's check image selected.
 * setPaymentChannel rebuilds all rows from the given list, marks the first row as selected and
 * reports it to the listener at once. Each row's OnInnerItemClickListener later resets every check
 * image in checkBoxes, selects its own, and reports its position and channel. The listener must be
 * set before setPaymentChannel to receive that initial first-row selection.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.payment.model.PaymentChannel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * 支付通道条目
 */
public class PayChannelLayout extends LinearLayout {
    private OnItemChannelClickListener clickListener;
    /**
     * Check images in row order, indexed by channel position and shared by all row click
     * listeners.
     */
    private ImageView[] checkBoxes;

    public interface OnItemChannelClickListener {
        void onItemChannelClick(int position, PaymentChannel channel);
    }

    public void setOnItemChannelClickListener(OnItemChannelClickListener listener) {
        this.clickListener = listener;
    }

    public PayChannelLayout(Context context) {
        super(context);
        initView(context);
    }

    public PayChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PayChannelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PayChannelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setPaymentChannel(ArrayList<PaymentChannel> channels) {
        // Removes the previous rows and dividers so that repeated calls don't stack lists.
        removeAllViews();
        if (channels != null && !channels.isEmpty()) {
            checkBoxes = new ImageView[channels.size()];
            int index = 0;
            PaymentChannel item;
            for (PaymentChannel channel : channels) {
                item = channel;
                // A 1dp divider goes only between rows; three channels give row, line, row, line,
                // row.
                if (index > 0) {
                    View line = new View(getContext());
                    line.setBackgroundColor(getResources().getColor(R.color.divider));
                    addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dipToPx(getContext(), 1)));
                }
                View itemLayout = View.inflate(getContext(), R.layout.product_layout_model_payment_channel_item, null);
                // Each listener captures its own index and channel, so a click reports the row it
                // was built for.
                itemLayout.setOnClickListener(new OnInnerItemClickListener(index, item));
                SimpleDraweeView iconView = (SimpleImageView) itemLayout.findViewById(R.id.iv_icon);
                TextView titleView = itemLayout.findViewById(R.id.tv_title);
                ImageView checkBox = itemLayout.findViewById(R.id.tv_check_box);
                // The tag holds the row index as a string.
                checkBox.setTag(String.valueOf(index));
                // The first row is selected by default, and the listener hears of it here, during
                // the build, before the row has been added.
                if (index == 0) {
                    if (clickListener != null) {
                        clickListener.onItemChannelClick(index, item);
                    }
                    checkBox.setImageResource(R.drawable.ic_product_pay_channel_select);
                } else {
                    checkBox.setImageResource(R.drawable.ic_product_pay_channel_normal);
                }
                checkBoxes[index] = checkBox;
                titleView.setText(item.getName());
                addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                iconView.setImageURI(item.getIcon());
                index++;
            }
        }
        // Called even for null or empty input, which leaves the layout with no rows.
        requestLayout();
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Only left padding, 16dp, so rows and dividers are inset from the left edge but reach the
        // right edge.
        setPadding(DipUtil.dipToPx(context, 16), 0, 0, 0);
    }

    class OnInnerItemClickListener implements OnClickListener {
        private PaymentChannel channel;
        private int position;

        OnInnerItemClickListener(int position, PaymentChannel channel) {
            this.position = position;
            this.channel = channel;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Nothing to select when no rows were built, but the click is still reported for
            // tracking.
            if (checkBoxes == null || checkBoxes.length <= 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Every box is reset first so that only the clicked one ends up selected.
            for (ImageView checkBox : checkBoxes) {
                checkBox.setImageResource(R.drawable.ic_product_pay_channel_normal);
            }
            // Skips selection and reporting if the position does not fit the current array.
            if (checkBoxes.length > position) {
                ImageView checkBox = checkBoxes[position];
                if (checkBox != null) {
                    checkBox.setImageResource(R.drawable.ic_product_pay_channel_select);
                }
                if (clickListener != null) {
                    clickListener.onItemChannelClick(position, channel);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
