/*
 * Fills its area with an error state: an image, a message, and refresh and settings buttons,
 * inflated into itself at construction. The host picks the message with setErrorCode. Button taps
 * reach the host through BtnClickListener, but only after setBtnClickListener has attached the
 * handlers.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * @Description: 如果把这个添加到framgent的时候，希望在点击布局的时候，把点击事件去掉
 * 可以在fragmnet的布局中添加这个错误布局的时候加上clickable属性为true
 */
public class CommonErrorLayout extends FrameLayout {

    /**
     * Callback for the two buttons; onSetting can be reached only while the settings button is
     * visible.
     */
    public interface BtnClickListener {
        void onRefresh();
        void onSetting();
    }

    private ImageView errorImage;
    private TextView errorText;
    private SuperTextView refreshButton;
    private SuperTextView settingButton;
    private ConstraintLayout rootLayout;
    private BtnClickListener btnClickListener;

    /**
     * Last code passed to setErrorCode, kept so the host can read which state is shown.
     */
    private int errorCode;


    public CommonErrorLayout(Context context) {
        this(context, null);
    }

    public CommonErrorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonErrorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attach set to true makes the layout this frame's content.
        View view = LayoutInflater.from(context).inflate(R.layout.common_error_layout, this,true);
        errorImage = view.findViewById(R.id.img_error);
        errorText = view.findViewById(R.id.tv_error);
        refreshButton = view.findViewById(R.id.stv_refresh);
        settingButton = view.findViewById(R.id.stv_setting);
        rootLayout = view.findViewById(R.id.root);
        // The root takes every tap, so taps do not fall through to views underneath; each tap is
        // still reported to the analytics tracker.
        rootLayout.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public BtnClickListener getBtnClickListener() {
        return btnClickListener;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setBtnClickListener(BtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
        // Handlers are installed here and not in the constructor, so until this is called the
        // buttons never reach the host. Passing null installs handlers that do nothing but track
        // the tap.
        refreshButton.setOnClickListener(v -> {
            if(btnClickListener!=null){
                btnClickListener.onRefresh();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        settingButton.setOnClickListener(v -> {
            if(btnClickListener!=null){
                btnClickListener.onSetting();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
    /**
     * 设置错误码
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        // Code 1000 shows the network text and image with the settings button visible. Codes 1001
        // and 1002 show their own texts and hide that button. Any other code is stored but leaves
        // the earlier text, image and button state unchanged.
        switch (errorCode){
            case 1000:
                errorText.setText("哎哟，网络不给力，请检查你的网络设置~");
                errorImage.setImageResource(R.drawable.common_net_error);
                settingButton.setVisibility(View.VISIBLE);
                break;
            case 1002:
                errorText.setText("哎呀，出错误啦，尝试刷新一下页面~");
                errorImage.setImageResource(R.drawable.common_net_error);
                settingButton.setVisibility(View.GONE);
                break;
            case 1001:
                errorText.setText("亲亲莫慌～场面过于火爆，尝试刷新一下页面~");
                errorImage.setImageResource(R.drawable.common_very_hot);
                settingButton.setVisibility(View.GONE);
                break;
        }
    }
}
