/*
 * Shows a horizontal strip of watermark thumbnails, setting margins by position for edge spacing,
 * choosing the normal or disabled image by active state, and showing a border around the selected
 * item.
 */
package com.welnelin.mishifeng.common.adapter;

import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.model.WaterMarkModel;
import com.welnelin.share.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class WatermarkListAdapter extends BaseQuickAdapter<WaterMarkModel,BaseViewHolder> {
    public WatermarkListAdapter(@Nullable List<WaterMarkModel> data) {
        super(R.layout.layout_watermark,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WaterMarkModel item) {
        ConstraintLayout constraintLayout = helper.getView(R.id.root);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) constraintLayout.getLayoutParams();
        //左右间距效果
        if(helper.getLayoutPosition() == 0){
            layoutParams.setMargins(ScreenUtil.dp2px(13,getContext()),0,0,0);
        }else if(helper.getLayoutPosition() == getData().size()-1){
            layoutParams.setMargins(ScreenUtil.dp2px(8,getContext()), 0, ScreenUtil.dp2px(13,getContext()), 0);
        }else{
            layoutParams.setMargins(ScreenUtil.dp2px(8,getContext()), 0, 0, 0);
        }
        SimpleDraweeView simpleDraweeView = helper.getView(R.id.siv_watermark);
        Uri uri;
        // Active items show picView and inactive ones picForbidden; Uri.parse is applied to
        // whichever string is chosen.
        if(item.isActive()){
            uri = Uri.parse(item.getPicView());
        }else{
            uri = Uri.parse(item.getPicForbidden());
        }
        View border = helper.getView(R.id.view_border);
        if(item.isSelected()){
            border.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the border's space, so selecting an item does not
            // change the row's layout.
            border.setVisibility(View.INVISIBLE);
        }
        simpleDraweeView.setImageURI(uri);
    }
}
