/*
 * A clickable rule text for the free-meal activity. The click handler reads the rule scheme from
 * AppConfig when it fires. If the rule is empty it opens customer service; otherwise it opens the
 * rule scheme and logs c_freeMeal_rules. In both cases it then logs a freemeal_rule event tagged
 * with the page name.
 */
package com.welnelin.mishifeng.product.detail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.product.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DetailRuleLayout extends ConstraintLayout {

    private TextView ruleView;

    public DetailRuleLayout(Context context) {
        super(context);
        initView(context);
    }

    public DetailRuleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DetailRuleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this; the layout is inflated directly into this view, and ruleView
     * is bound before its listener is set.
     */
    private void initView(Context context) {
        inflate(context, R.layout.product_layout_detail_rule, this);
        ruleView = findViewById(R.id.rule);

        ruleView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The config is read on each click rather than at inflation, so a rule that
                // becomes available later is used on the next click.
                if (TextUtils.isEmpty(AppConfig.getInstance().getFreeActivityRule())) {
                    JumpService.openCustomerService();
                } else {
                    JumpService.openScheme(AppConfig.getInstance().getFreeActivityRule());
                    Tracker.trackEvent("c_freeMeal_rules");
                }
                // This event is built and sent on every click, whichever branch above was taken.
                TrackEvent.Builder builder = TrackEvent.track();
                builder.put("page_name", "霸王餐详情");
                Tracker.trackEventObject("freemeal_rule", builder.build());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
