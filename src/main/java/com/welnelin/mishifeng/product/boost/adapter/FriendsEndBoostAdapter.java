/*
 * Binds boost groups that ended without success to rows showing the activity name, either a
 * product picture or a coupon with its market price, the reward title and the current price.
 */
package com.welnelin.mishifeng.product.boost.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;

import java.util.List;

/**
 * 未拉到的商品列表adapter（助力失败）
 **/
public class FriendsEndBoostAdapter extends BaseQuickAdapter<FriendsBoostModel, BaseViewHolder> {

    public FriendsEndBoostAdapter(List<FriendsBoostModel> data) {
        super(R.layout.product_friends_boost_out_of_time_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendsBoostModel item) {
        helper.setText(R.id.tv_title, item.getActName());
        SimpleImageView item_photo = helper.getView(R.id.siv_item);
        FrameLayout fl_coupon = helper.getView(R.id.fl);
        TextView tv_price = (AppCompatTextView) helper.getView(R.id.tv_coupon_price);
        // Types 2 and 4 are coupons and show the price frame. Every other type shows the product
        // picture from the reward info, so both views get a visibility on every bind.
        if (item.getActType() != 2 && item.getActType() != 4) {
            fl_coupon.setVisibility(View.INVISIBLE);
            item_photo.setVisibility(View.VISIBLE);
            item_photo.setImageURI(item.getActBizInfo().getPic());
        } else {
            item_photo.setVisibility(View.INVISIBLE);
            fl_coupon.setVisibility(View.VISIBLE);
            tv_price.setText(FormatUtils.formatYuan(item.getActBizInfo().getMarketPrice()));
        }
        helper.setText(R.id.tv_reward, "奖励:" + item.getActBizInfo().getTitle());
        // Only a positive current price goes through formatYuan. A price of 0 or any negative
        // price shows the literal "￥0".
        if (item.getActBizInfo().getCurrentPrice() > 0) {
            helper.setText(R.id.tv_price, FormatUtils.formatYuan(item.getActBizInfo().getCurrentPrice()));
        } else {
            helper.setText(R.id.tv_price, "￥0");
        }

    }


}
