/*
 * Fills a row with HexagonImageView children, one for each string in a list, which is passed to
 * that view's loadImage. The gap between children is an attribute in dp, applied as a start margin
 * to every child after the first. Each image is loaded only after its view has been added.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.util.PhoneUtils;

import java.util.List;

public class AvatarListView extends LinearLayout {

    private int overlappingLength;

    public AvatarListView(Context context) {
        this(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.AvatarListView, 0, 0);
        // Read as a whole number of dp. A negative value such as -8 pulls each later avatar 8 dp
        // back over the previous one.
        overlappingLength = typedArray.getInt(R.styleable.AvatarListView_overlappingLength, 0);
        typedArray.recycle();
    }

    public AvatarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public void setAvatars(Context context, List<String> avatars) {
        // Old avatars are removed first, so each call replaces the row; an empty list leaves the
        // row empty.
        removeAllViews();
        for (int i = 0; i < avatars.size(); i++) {
            HexagonImageView imageView = new HexagonImageView(context);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.setMargins(PhoneUtils.dp2px(context, overlappingLength), 0, 0, 0);
            }
            params.height = PhoneUtils.dp2px(context, 27.0F);
            params.width = PhoneUtils.dp2px(context, 23.0F);
            imageView.setLayoutParams(params);
            int position = i;
            // Loading is posted to the view's queue, so it runs after this loop has added the
            // view.
            imageView.post(() -> {
                imageView.loadImage(avatars.get(position));
            });
            addView(imageView);
        }
        requestLayout();
    }
}
