/*
 * Binds each supporting user of a boost group to a round avatar image in a list row, using the
 * single row layout given to the base adapter.
 */
package com.welnelin.mishifeng.product.boost.adapter;

import android.net.Uri;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;
import com.facebook.drawee.generic.RoundingParams;

import java.util.List;

/**
 * 已助力的用户头像adapter
 **/
public class FriendsBoostedAvatarsAdapter extends BaseQuickAdapter<FriendsBoostModel.GroupSupportUsers, BaseViewHolder> {

    public FriendsBoostedAvatarsAdapter(List<FriendsBoostModel.GroupSupportUsers> data) {
        super(R.layout.product_friends_boosted_avatar_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendsBoostModel.GroupSupportUsers item) {
        SimpleImageView simpleImageView = helper.getView(R.id.siv_avatar);
        // Rounding is applied on every bind; the circle setting takes effect in place of the 18
        // corner radius, so every recycled holder stays circular.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(18f);
        roundingParams.setRoundAsCircle(true);
        simpleImageView.getHierarchy().setRoundingParams(roundingParams);
        if (!item.getUserAvatar().equals("")){
            simpleImageView.getHierarchy().setPlaceholderImage(R.drawable.ic_user_default_profile);
        }
        // The avatar string is parsed as a URI and passed to the image view, which loads it
        // through the drawee hierarchy set up above.
        simpleImageView.setImageURI(Uri.parse(item.getUserAvatar()));
    }
}
