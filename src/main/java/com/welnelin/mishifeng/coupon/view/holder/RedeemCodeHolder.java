/*
 * Holds a redeem-code row whose action view forwards taps to an onRedeemCodeListener when one is
 * set. Each setData call registers a new click handler on the action view, which replaces the
 * previous one. The tracker call runs on every tap, whether or not a listener exists.
 */
package com.welnelin.mishifeng.coupon.view.holder;

import android.view.View;
import android.widget.TextView;

import com.welnelin.mishifeng.main.common.view.MultiTypeHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RedeemCodeHolder extends MultiTypeHolder<String> {

    private TextView actionView;
    private onRedeemCodeListener listener;

    @Override
    public void setData(String data) {
        super.setData(data);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRedeemCode();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    protected RedeemCodeHolder() {
        super(null);
    }

    public interface onRedeemCodeListener {
        void onRedeemCode();
    }


}
