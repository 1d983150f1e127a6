/*
 * Shows one winner's avatar with a VIP badge. Every constructor ends in initViews, which inflates
 * avatar_layout_with_vip into this view and keeps the avatar and badge views for setAvatar.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;

public class CircleAvatarListWithVip extends LinearLayout {
    private SimpleImageView avatarView;
    private ImageView vipView;

    public CircleAvatarListWithVip(Context context) {
        this(context, null);
    }

    public CircleAvatarListWithVip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAvatarListWithVip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);

    }

    private void initViews(Context context, @Nullable AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.avatar_layout_with_vip, this, true);
        avatarView = rootView.findViewById(R.id.siv_avatar);
        vipView = rootView.findViewById(R.id.img_vip);
    }

    public void setAvatar(ProductFreeModel.WinnerBean mWinnerList) {
        avatarView.setImageURI(Uri.parse(mWinnerList.getUserAvatar()));
        // The badge shows only when getQualityUser returns 1; any other value sets it to GONE, so
        // it takes no space. A null avatar string makes Uri.parse throw.
        if (mWinnerList.getQualityUser() == 1) {
            vipView.setVisibility(VISIBLE);
        } else {
            vipView.setVisibility(GONE);
        }
    }
}
