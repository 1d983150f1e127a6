/*
 * A pull-to-refresh header that shows a status text and a looping image animation, both inflated
 * from a layout. The refresh layout drives it through three calls. onStateChanged swaps the text
 * as the user pulls, reaches the release point and starts refreshing. onStartAnimator starts the
 * image background if it is Animatable. onFinish stops that animation, shows the success or
 * failure text and returns how long to hold it.
 */
package com.welnelin.mishifeng.common.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelin.mishifeng.common.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class MSFRefreshHeader extends SimpleComponent {

    /**
     * These texts are public static fields, so changing one affects every header instance,
     * including ones already shown.
     */
    public static String pullText = "下拉可以刷新";
    public static String loadingText = "正在加载...";
    public static String releaseText = "释放立即刷新";
    public static String successText = "刷新成功";
    public static String failText = "刷新失败";

    private TextView statusText;
    private ImageView loadImage;
    private Drawable animDrawable;

    public MSFRefreshHeader(Context context) {
        this(context, null);
    }

    public MSFRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected MSFRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.common_loading_view, this);
        statusText = view.findViewById(R.id.txt);
        loadImage = view.findViewById(R.id.img_load);
        // The animation is the image's background drawable. If that drawable is not Animatable,
        // the start and stop calls are skipped and the image stays static.
        animDrawable = loadImage.getBackground();
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        if (animDrawable instanceof Animatable) {
            ((Animatable) animDrawable).start();
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {

        if (animDrawable instanceof Animatable) {
            ((Animatable) animDrawable).stop();
        }
        if (success) {
            statusText.setText(successText);
        } else {
            statusText.setText(failText);
        }
        super.onFinish(layout, success);
        // Milliseconds the finished text stays on screen before the layout collapses the header.
        return 500;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        // States not listed leave the text unchanged, so for example the success or failure text
        // remains while the header closes.
        switch (newState) {
            case PullDownToRefresh:
                statusText.setText(pullText);
                break;
            case Refreshing:
                statusText.setText(loadingText);
                break;
            case ReleaseToRefresh:
                statusText.setText(releaseText);
            default:
                break;
        }
    }
}
