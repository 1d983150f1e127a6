/*
 * Lays out a horizontal row of avatar images from a list of avatar models, styled by XML
 * attributes that are read once at construction. Each setAvatars call rebuilds the row from
 * scratch and caps it at five entries. Every cell gets the same size, spacing, rounding and
 * optional border, plus a default profile placeholder. A cell loads its picture from the model's
 * URL when one is present.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.model.CommonAvatar;
import com.facebook.drawee.generic.RoundingParams;

import java.util.List;

public class CommonAvatarListView extends LinearLayout {
    // Context
    private Context context;
    //头像尺寸
    private float avatarSize = 36;
    //头像圆角
    private float cornerRadius = 0;
    //是否圆形
    private boolean round = false;
    //是否需要描边
    private boolean needStroke = false;
    //边框宽度
    private float strokeWidth = 0;
    //边框颜色
    private int strokeColor = Color.parseColor("#ffffff");
    // 头像之间的间距
    private float avatarSpacing = 0;

    public CommonAvatarListView(Context context) {
        this(context, null);
    }

    public CommonAvatarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonAvatarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // Only the XML inflation path reads attributes; instances created in code keep the field
        // defaults above.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonAvatarListView);
            avatarSize = a.getDimension(R.styleable.CommonAvatarListView_calv_avatarSize, 16);
            cornerRadius = a.getDimension(R.styleable.CommonAvatarListView_calv_corner, 0);
            round = a.getBoolean(R.styleable.CommonAvatarListView_calv_isRound, false);
            needStroke = a.getBoolean(R.styleable.CommonAvatarListView_calv_isNeedStoke, false);
            strokeWidth = a.getDimension(R.styleable.CommonAvatarListView_calv_stokeWidth, 0);
            strokeColor = a.getColor(R.styleable.CommonAvatarListView_calv_stokeColor, Color.parseColor("#ffffff"));
            avatarSpacing = a.getDimension(R.styleable.CommonAvatarListView_calv_avatarDis, 0);
            // Values are copied into fields before the typed array is returned for reuse.
            a.recycle();

        }
    }

    /**
     * Expects a non-null list. Earlier children are removed first, so repeated calls replace the
     * row rather than append to it.
     */
    public void setAvatars(List<CommonAvatar> avatars) {
        removeAllViews();
        // With more than five avatars, only the first five are shown; five or fewer are all shown.
        // Both branches therefore produce at most five cells.
        if (avatars.size() > 5) {
            for (int i = 0; i < 5; i++) {
                SimpleImageView avatar = new SimpleImageView(context);
                RoundingParams params = RoundingParams.fromCornersRadius(cornerRadius);

                // Cell side = avatarSize + 2 * strokeWidth, so a 36px avatar with a 2px border
                // gets a 40px square.
                LinearLayout.LayoutParams layoutParams = new LayoutParams((int) (avatarSize + strokeWidth * 2), (int) (avatarSize + strokeWidth * 2));
                // The first cell gets no margin, so spacing appears only between avatars.
                if (i != 0) {
                    layoutParams.setMarginStart((int) avatarSpacing);
                }
                avatar.setLayoutParams(layoutParams);

                if (needStroke) {
                    // 描边
                    params.setBorder(strokeColor, strokeWidth);
                }
                if (round) {
                    // The circle setting takes over from the corner radius given above.
                    params.setRoundAsCircle(true);
                }
                avatar.getHierarchy().setPlaceholderImage(R.drawable.ic_user_default_profile);
                avatar.getHierarchy().setRoundingParams(params);
                // A null picture URL leaves the placeholder showing.
                if (avatars.get(i).getPic() != null) {
                    avatar.setImageURI(Uri.parse(avatars.get(i).getPic()));
                }
                addView(avatar);
            }
        } else {
            for (int i = 0; i < avatars.size(); i++) {
                SimpleImageView avatar = new SimpleImageView(context);
                RoundingParams params = RoundingParams.fromCornersRadius(cornerRadius);

                LinearLayout.LayoutParams layoutParams = new LayoutParams((int) (avatarSize + strokeWidth * 2), (int) (avatarSize + strokeWidth * 2));
                if (i != 0) {
                    layoutParams.setMarginStart((int) avatarSpacing);
                }
                avatar.setLayoutParams(layoutParams);

                if (needStroke) {
                    // 描边
                    params.setBorder(strokeColor, strokeWidth);
                }
                if (round) {
                    params.setRoundAsCircle(true);
                }
                avatar.getHierarchy().setPlaceholderImage(R.drawable.ic_user_default_profile);
                avatar.getHierarchy().setRoundingParams(params);
                if (avatars.get(i).getPic() != null) {
                    avatar.setImageURI(Uri.parse(avatars.get(i).getPic()));
                }

                addView(avatar);
            }
        }
    }
}
