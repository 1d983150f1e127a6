/*
 * Binds one CouponItem to a coupon card and handles taps on it. The constructor looks up the
 * card's views and registers the holder as the click listener for the description toggle and the
 * use button, when the layout has them. setData fills in the texts, colours the card by coupon
 * type, and shows or hides the status stamp and use button by row status. onClick either toggles
 * the description or, for the use button, hands the item to the adapter's listener, or records a
 * tracking event and opens the item's link. Null checks on optional views let layouts that leave
 * them out share this holder.
 */
package com.welnelin.mishifeng.coupon.view.holder;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.coupon.model.CouponItem;
import com.welnelin.mishifeng.coupon.view.adapter.CouponListAdapter;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CouponListHolder extends MultiTypeHolder<CouponItem> implements View.OnClickListener{
    private TextView
            descToggle,
            useButton,
            descText,
            titleText,
            typeText,
            couponTitle,
            applyText,
            timeText,
            useTimeLimitText,
            atLeastText;
    private ImageView statusIcon;
    /**
     * Expanded state lives in the holder, not the item, so it carries over when the holder is
     * rebound to another item.
     */
    private boolean expanded = false;
    /**
     * It is read only in setData, for rows whose status is neither 2 nor 3, so set it before
     * binding.
     */
    private boolean showUseButton = true;
    private CouponListAdapter.OnItemSelectedListener listener;
    private ImageView expireIcon;
    private ConstraintLayout leftWrapper;

    public CouponListHolder(@NonNull View itemView) {
        this(itemView, 1);
    }

    public void setOnItemSelectedListener(CouponListAdapter.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.btn_desc_ex) {
            // Each tap flips the flag. When expanded, the description shows and the arrow points
            // up; otherwise the description is hidden and the arrow points down.
            expanded = !expanded;
            descText.setVisibility(expanded ? View.VISIBLE : View.GONE);
            if (expanded) {
                descToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
            } else {
                descToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
            }
        } else if (v.getId() == R.id.btn_use) {
            // With a listener set, the item is handed over and the method returns early. The
            // tracker call is repeated here because the return skips the one at the end.
            if (listener != null) {
                listener.onItemSelected(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Without a listener, a c_coupon_item event records the coupon id, type and row status
            // before the link is opened.
            TrackEvent.Builder builder = TrackEvent.put("couponId", data.getId());
            builder.putObject("couponType", data.getCouponType());
            builder.putObject("ifAboutToExpire", data.getRowStatus());
            Tracker.trackEventObject("c_coupon_item", builder.build());
            JumpService.openScheme(data.getLink());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public CouponListHolder(@NonNull View itemView, int style) {
        super(itemView);
        leftWrapper = itemView.findViewById(R.id.cl_coupon_left_wrapper);
        descToggle = itemView.findViewById(R.id.btn_desc_ex);
        useButton = itemView.findViewById(R.id.btn_use);
        descText = itemView.findViewById(R.id.tv_desc);
        titleText = itemView.findViewById(R.id.tv_title);
        typeText = itemView.findViewById(R.id.coupon_type);
        couponTitle = itemView.findViewById(R.id.tv_coupon_title);
        applyText = itemView.findViewById(R.id.tv_coupon_apply);
        timeText = itemView.findViewById(R.id.tv_time);
        useTimeLimitText = itemView.findViewById(R.id.tv_use_time_limit);
        atLeastText = itemView.findViewById(R.id.tv_atleast);
        statusIcon = itemView.findViewById(R.id.iv_coupon_status_icon);
        expireIcon = itemView.findViewById(R.id.image_expire);
        // Both views are optional, so a layout without them simply gets no click handling for
        // them.
        if (descToggle != null) {
            descToggle.setOnClickListener(this);
        }
        if (useButton != null) {
            useButton.setOnClickListener(this);
        }
    }

    @Override
    public void setData(CouponItem item) {
        // The super call comes before the null check, so a null item still reaches the base
        // holder. The type and status switches below read the inherited data field, not item.
        super.setData(item);
        if (item == null) {
            return;
        }
        couponTitle.setText(item.getTitle());
        String formatString = FormatUtils.formatYuan(item.getCouponValue());
        titleText.setText(formatString);
        applyText.setText(item.getTip());
        // Types 1, 2 and 3 get the platform, store and package labels, each with its own colour
        // and left background. Any other type clears the label and uses the red background.
        switch (data.getCouponType()) {
            case 1:
                typeText.setText("平台券");
                typeText.setTextColor(Color.parseColor("#3B92BA"));
                leftWrapper.setBackgroundResource(R.drawable.ic_coupon_list_left_blue);
                break;
            case 2:
                typeText.setText("店铺券");
                typeText.setTextColor(Color.parseColor("#926100"));
                leftWrapper.setBackgroundResource(R.drawable.ic_coupon_list_left_yellow);
                break;
            case 3:
                typeText.setText("套餐券");
                typeText.setTextColor(Color.parseColor("#D83E33"));
                leftWrapper.setBackgroundResource(R.drawable.ic_coupon_list_left_red);
                break;
            default:
                typeText.setText("");
                leftWrapper.setBackgroundResource(R.drawable.ic_coupon_list_left_red);
        }
        atLeastText.setText(String.valueOf(item.getLimit()));
        // A null or empty limit text hides the line, so no blank row is left.
        if (item.getUseTimeLimit() == null || TextUtils.isEmpty(item.getUseTimeLimit())) {
            useTimeLimitText.setVisibility(View.GONE);
        } else {
            useTimeLimitText.setVisibility(View.VISIBLE);
            useTimeLimitText.setText(item.getUseTimeLimit());
        }
        if (descText != null) {
            // The usage description is parsed as HTML, so its markup is rendered instead of shown
            // as raw text.
            descText.setText(Html.fromHtml(item.getUsageDesc()));
        }

        if (expireIcon != null) {
            // The expire image shows whenever the item has a non-empty icon value. The value
            // itself is not loaded into the view.
            if (!TextUtils.isEmpty(data.getIcon())) {
                expireIcon.setVisibility(View.VISIBLE);
            } else {
                expireIcon.setVisibility(View.GONE);
            }
        }
        // Start and end are joined by a dash; for example, start S and end E give S-E.
        timeText.setText(String.format("%s-%s", item.getSimpleStartTime(), item.getSimpleEndTime()));

        // Status 2 shows the used stamp and status 3 the expired stamp, and both hide the use
        // button. Any other status clears the stamp and shows the button only when showUseButton
        // is true.
        switch (data.getRowStatus()) {
            case 2:
                statusIcon.setImageResource(R.drawable.ic_coupon_list_used);
                if (useButton != null) {
                    useButton.setVisibility(View.GONE);
                }
                break;
            case 3:
                statusIcon.setImageResource(R.drawable.ic_coupon_list_expired);
                if (useButton != null) {
                    useButton.setVisibility(View.GONE);
                }
                break;
            default:
                //这里是非使用状态下，普通显示
                statusIcon.setImageResource(0);
                if (useButton != null) {
                    useButton.setVisibility(showUseButton ? View.VISIBLE : View.GONE);
                }
        }
    }

    public void setShowUseButton(boolean showUseButton) {
        this.showUseButton = showUseButton;
    }
}
