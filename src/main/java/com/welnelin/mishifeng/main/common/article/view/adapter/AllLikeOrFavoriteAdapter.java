/*
 * Binds a list of users into the main_user_list_item row layout, showing each user's nickname with
 * a level badge to the right of the text and loading the avatar into a hexagon image view.
 */
package com.welnelin.mishifeng.main.common.article.view.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.helper.UserUIConfig;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;

import java.util.List;

/**
 * 全部点赞和收藏
 */
public class AllLikeOrFavoriteAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {

    public AllLikeOrFavoriteAdapter(List<UserInfo> list) {
        super(R.layout.main_user_list_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {
        TextView textView = helper.getView(R.id.tv_user_name);
        textView.setText(item.getNickname());

        // The level icon goes in the right compound-drawable slot; the zero arguments leave the
        // other three sides empty.
        int levelIcon = UserUIConfig.getUserLevelIcon(item.getLevelId());
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, levelIcon, 0);

        HexagonImageView imageView = helper.getView(R.id.hiv_avatar);
        // The image load is queued with post, so it runs after this bind call returns.
        imageView.post(() -> imageView.loadImage(item.getAvatar()));
    }
}
