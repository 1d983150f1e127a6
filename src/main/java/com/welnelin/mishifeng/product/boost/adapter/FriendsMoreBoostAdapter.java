/*
 * Binds rows of further boost items, each with a title, a cover picture or coupon price, a
 * struck-through market price and the current price. The invite button's shadow, background and
 * text colour switch between a grey sold-out style and a yellow active style based on remaining
 * stock. The sold-out badge appears only with the grey style. Both branches set every one of these
 * views, so a recycled row never keeps the previous item's look.
 */
package com.welnelin.mishifeng.product.boost.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;
import com.lihang.ShadowLayout;

import java.util.List;

/**
 *  好友助力的更多商品adapter
 **/
public class FriendsMoreBoostAdapter extends BaseQuickAdapter<FriendsBoostModel, BaseViewHolder> {

    public FriendsMoreBoostAdapter(List<FriendsBoostModel> data) {
        super(R.layout.product_friends_boost_coupons_item, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, FriendsBoostModel item) {
            helper.setText(R.id.tv_title, item.getActName());
            ImageView iv_grab_all = helper.getView(R.id.img_grab_all);
            ShadowLayout sl_continue_boost = helper.getView(R.id.sl_continue_boost);
            TextView textView = helper.getView(R.id.tv_invite);
            // A stock of 0 or less counts as sold out. Stock 0 shows the badge and grey button,
            // while stock 1 hides the badge and uses the yellow button. The colour strings are
            // ARGB hex values parsed on each bind.
            if (item.getActLeftStock() <= 0) {//库存为0
                iv_grab_all.setVisibility(View.VISIBLE);
                sl_continue_boost.setShadowColor(Color.parseColor("#F2EDEDED"));//阴影
                sl_continue_boost.setLayoutBackground(Color.parseColor("#B6B6B6"));//背景
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));//文字
            } else {
                iv_grab_all.setVisibility(View.GONE);
                sl_continue_boost.setShadowColor(Color.parseColor("#94FDDD34"));//阴影
                sl_continue_boost.setLayoutBackground(Color.parseColor("#FDE044"));//背景
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_171900));//文字

            }

            SimpleImageView siv_cover = helper.getView(R.id.siv_cover);
            FrameLayout fl_coupon = helper.getView(R.id.fl_coupon);
            TextView tv_price = (AppCompatTextView) helper.getView(R.id.tv_price);
            // Types 2 and 4 show the coupon frame with the market price. Every other type shows
            // the cover image instead.
            if (item.getActType() == 2 || item.getActType() == 4) {
                siv_cover.setVisibility(View.INVISIBLE);
                fl_coupon.setVisibility(View.VISIBLE);
                tv_price.setText(FormatUtils.formatYuan(item.getActBizInfo().getMarketPrice()));
            } else {
                fl_coupon.setVisibility(View.INVISIBLE);
                siv_cover.setVisibility(View.VISIBLE);
                siv_cover.setImageURI(item.getActBizInfo().getPic());
            }
            TextView tv_priceMarket = helper.getView(R.id.tv_market_price);
            tv_priceMarket.getPaint().setAntiAlias(true);//抗锯齿
            // setFlags replaces the paint's whole flag set with anti-alias and strike-through,
            // which gives the market price its crossed-out look. Because holders are reused, it is
            // set again on every bind.
            tv_priceMarket.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            tv_priceMarket.setText(FormatUtils.formatYuan(item.getActBizInfo().getMarketPrice()));
            // The current price is formatted only when positive. Zero or a negative value shows
            // "￥0".
            if (item.getActBizInfo().getCurrentPrice() > 0) {
                helper.setText(R.id.tv_cur_price, FormatUtils.formatYuan(item.getActBizInfo().getCurrentPrice()));
            } else {
                helper.setText(R.id.tv_cur_price, "￥0");
            }

        }

}
