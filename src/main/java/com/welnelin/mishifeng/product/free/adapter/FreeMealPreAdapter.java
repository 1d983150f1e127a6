/*
 * Binds one row per ProductFreeModel with a single item picture, the activity name, branch name,
 * formatted distance and market price, plus a winners group. The group is hidden when the winner
 * list is empty and otherwise filled with the winners' nicknames. Unlike FreeMealCurAdapter it
 * holds no timers or polling tasks, so nothing needs stopping on detach.
 */
package com.welnelin.mishifeng.product.free.adapter;

import android.net.Uri;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;
import com.welnelin.mishifeng.product.widget.CircleAvatarListView;

import java.util.List;

public class FreeMealPreAdapter extends BaseQuickAdapter<ProductFreeModel, BaseViewHolder> {
    public FreeMealPreAdapter(List<ProductFreeModel> list) {
        super(R.layout.product_free_meal_pre_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper,
                           ProductFreeModel item) {
        SimpleImageView img_free_meal = helper.getView(R.id.img_free_meal);
        img_free_meal.setImageURI(Uri.parse(item.getActivity().getItemPic()));
        helper.setText(R.id.tv_free_meal_title, item.getActivity().getName());
        helper.setText(R.id.tv_free_meal_branch, item.getBranch().getName());
        helper.setText(R.id.tv_free_meal_dis, FormatUtils.formatDistance(item.getBranch().getDistance()));
        String price = FormatUtils.formatAmount(item.getActivity().getMarketPrice());
        helper.setText(R.id.tv_price, price);
        CircleAvatarListView avatarView = helper.getView(R.id.circle_avatars_view);
        Group group = helper.getView(R.id.winner_group);
        // getWinners must return a non-null list; an empty list hides the whole group, including
        // the avatar view.
        if (item.getWinners().isEmpty()) {
            group.setVisibility(View.GONE);
        } else {
            group.setVisibility(View.VISIBLE);
            avatarView.showWinnerNicknames(getContext(), item.getWinners());
        }
    }
}
