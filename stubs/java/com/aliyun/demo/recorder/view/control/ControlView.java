/*
 * Stand-in for the recorder module of the Aliyun short-video demo (com.aliyun.demo.recorder),
 * which no registry serves: only the members the app calls. The controls over a camera preview: a
 * back button, the picture ratio button and the record button (a tap: pressed and let go), laid
 * out at the top and the bottom, and the filter button the app hides.
 */
package com.aliyun.demo.recorder.view.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ControlView extends FrameLayout {
    private ControlViewListener listener;
    private final TextView ratioButton;
    private final TextView filterButton;

    public ControlView(Context context) {
        super(context);
        TextView back = button(context, "返回", Gravity.TOP | Gravity.START);
        back.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
            }
        });
        ratioButton = button(context, "", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ratioButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCameraRation();
            }
        });
        filterButton = button(context, "滤镜", Gravity.TOP | Gravity.END);
        filterButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFilterEffectClick();
            }
        });
        TextView record = button(context, "拍摄", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        record.setOnClickListener(v -> {
            if (listener != null) {
                listener.onStartRecordClick();
                listener.onStartRecordUp();
            }
        });
    }

    private TextView button(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setPadding(40, 40, 40, 40);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setControlViewListener(ControlViewListener listener) {
        this.listener = listener;
    }

    public View getLlFilterEffect() {
        return filterButton;
    }

    /** Shows the ratio in use, e.g. "1:1". */
    public void updateAliyunSwitchRation(String ratio) {
        ratioButton.setText(ratio);
    }
}
