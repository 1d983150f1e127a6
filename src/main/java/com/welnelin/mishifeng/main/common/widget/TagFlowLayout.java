/*
 * Shows a wrapping set of pill-shaped tags under an optional title, built on an inflated layout
 * that holds a FlowLayout. Each tag is a horizontal LinearLayout made of an optional image, a 5 dp
 * spacer and a text. Tapping the text passes that tag's data to the registered listener and
 * reports the click to the Sensors Data tracker. addTag and addTagWithColor are presets of
 * addTagStyled, and clearTags removes every tag at once.
 */
package com.welnelin.mishifeng.main.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.widget.FlowLayout;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TagFlowLayout extends ConstraintLayout {
    private FlowLayout flowLayout;
    private TextView titleView;
    /**
     * Kept from initView to resolve text colors; the views themselves are created with
     * getContext().
     */
    private Context context;

    public TagFlowLayout(Context context) {
        super(context);
        initView(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    // interface
    public interface OnItemClickListener<T> {
        void onItemClick(T data);
    }

    /**
     * Raw type, so one listener receives whatever data each add call passed. It may be null, in
     * which case taps are only tracked.
     */
    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this view as the root attaches the layout's children, so the findViewById
        // calls below can find them.
        inflate(context, R.layout.main_layout_tag_flow, this);

        titleView = findViewById(R.id.tv_tag_flow_title);
        // The title stays hidden until setTitle is called.
        titleView.setVisibility(View.GONE);
        flowLayout = findViewById(R.id.layout_tag_flow_list);

        // A 30 dp minimum matches the height of one tag row, and tags and rows are spaced 5 dp
        // apart.
        this.flowLayout.setMinimumHeight(DipUtil.dpToPx(context, 30f));
        this.flowLayout.setChildSpacing(DipUtil.dpToPx(context, 5f));
        this.flowLayout.setRowSpacing(DipUtil.dpToPx(context, 5f));
    }

    public FlowLayout getFlowLayout() {
        return flowLayout;
    }

    /**
     * 最大行数
     * @param maxRows
     */
    public void setMaxRows(int maxRows) {
        flowLayout.setMaxRows(maxRows);
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title) {
        // Any title, even an empty one, makes the title view visible.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * 添加标签
     * @param text
     */
    public <T> void addTag(String text, String imageUrl, final T data) {
        // Default bordered background with textColor 0, which addTagStyled maps to the gray
        // default text color.
        addTagStyled(text, imageUrl, data, R.drawable.main_border_tag_item, 0);
    }

    /**
     * 添加带颜色的标签
     * @param text
     */
    public <T> void addTagWithColor(String text, String imageUrl, final T data, @ColorRes int textColor) {
        // Uses a second bordered background together with the caller's text color.
        addTagStyled(text, imageUrl, data, R.drawable.main_border_f55050_tag_item, textColor);
    }

    /**
     * 添加带样式的标签
     * @param text
     */
    public <T> void addTagStyled(String text, String imageUrl, final T data, @DrawableRes int bgRes, @ColorRes int textColor) {
        LinearLayout layout = new LinearLayout(getContext());
        // 10 dp side padding and a fixed 30 dp height; the width wraps the content.
        layout.setPadding(DipUtil.dpToPx(getContext(), 10f), 0, DipUtil.dpToPx(getContext(), 10f), 0);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DipUtil.dpToPx(getContext(), 30f));
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(bgRes);
        layout.setGravity(Gravity.CENTER);

        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(13);
        // A color of 0 means none was given and falls back to gray; any other value must be a
        // color resource id.
        if (textColor == 0) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_gray_333));
        }else{
            textView.setTextColor(ContextCompat.getColor(context, textColor));
        }

        textView.setText(text);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DipUtil.dpToPx(getContext(), 30f)));
        // Only the text view has a click listener, so taps on the image, spacer or padding do not
        // reach onItemClickListener.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        SimpleImageView image = new SimpleImageView(getContext());
        try {
            // When the data is a Tags with both dimensions set, those dimensions size the image in
            // dp, and a zero dimension gives 40 by 14 dp instead. Null or non-Tags data throws
            // inside the try and is caught. The image is then added with the LinearLayout's
            // default params.
            Tags tags = (Tags) data;
            if (tags.getWidth() == 0 || tags.getHeight() == 0) {
                image.setLayoutParams(new ViewGroup.LayoutParams(DipUtil.dpToPx(getContext(), 40f), DipUtil.dpToPx(getContext(), 14f)));
            }else{
                image.setLayoutParams(new ViewGroup.LayoutParams(DipUtil.dpToPx(getContext(), tags.getWidth()), DipUtil.dpToPx(getContext(), tags.getHeight())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a URL the image is set to GONE; it is still added below but takes no space.
        if (!TextUtils.isEmpty(imageUrl)) {
            image.setVisibility(View.VISIBLE);
            image.setAnimImageURI(imageUrl);
        }else{
            image.setVisibility(View.GONE);
        }

        View view = new View(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(DipUtil.dpToPx(getContext(), 5f), ViewGroup.LayoutParams.MATCH_PARENT));

        layout.addView(image);
        // The 5 dp spacer goes in only when the image shows, so text-only tags have no leading
        // gap.
        if (image.getVisibility() == View.VISIBLE) {
            layout.addView(view);
        }
        layout.addView(textView);

        flowLayout.addView(layout);

        // Asks for a new layout pass so the flow re-wraps its rows to include the new tag.
        requestLayout();
        invalidate();
    }

    public void clearTags() {
        // Removes only the tags; the title and the listener stay as they are.
        flowLayout.removeAllViews();
    }
}
