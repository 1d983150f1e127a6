/*
 * Lists past boost groups with their supporters' avatars, start date and outcome. Status 3 is
 * shown as a success with the activity reward, and status 4 as a failure with the fail prize. In
 * both cases the reward row appears only when the matching id is above 0. Its button then opens
 * the reward link through JumpService and reports the click to Sensors Data. Other statuses leave
 * the status text, reward row and click listener as the holder's last binding left them.
 */
package com.welnelin.mishifeng.product.boost.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.CommonAvatar;
import com.welnelin.mishifeng.common.widget.CommonAvatarListView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class PreFriendsBoostListAdapter extends BaseQuickAdapter<FriendsBoostModel, BaseViewHolder> {

    public PreFriendsBoostListAdapter(List<FriendsBoostModel> data) {
        super(R.layout.product_layout_pre_friends_boost_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendsBoostModel item) {
        CommonAvatarListView calv = helper.getView(R.id.calv);
        // Avatar entries are numbered by their index in the supporter list, starting at 0, in the
        // order the users arrive.
        List<CommonAvatar> avatars = new ArrayList<>();
        for (int i = 0; i < item.getGroupSupportUsers().size(); i++) {
            CommonAvatar commonAvatar = new CommonAvatar(i, item.getGroupSupportUsers().get(i).getUserAvatar());
            avatars.add(commonAvatar);
        }
        Group reward_group = helper.getView(R.id.reward_group);
        calv.setAvatars(avatars);

        TextView tv = helper.getView(R.id.tv);
        // The extra text view is shown only when there are more than five avatars: 6 supporters
        // show it, 5 hide it.
        if (avatars.size() > 5) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        // Start time is stored in seconds and multiplied by 1000 to give the milliseconds that
        // formatDate takes.
        helper.setText(R.id.tv_time, FormatUtils.formatDate(item.getGroupStartTime() * 1000L));
        SuperTextView stv_check_reward = helper.getView(R.id.stv_check_reward);
        View viewLine = helper.getView(R.id.view_line);
        // The divider is hidden, but still takes space, on the last row only.
        if (helper.getAdapterPosition() != getData().size() - 1) {
            viewLine.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.INVISIBLE);
        }
        if (item.getGroupStatus() == 3) {
            helper.setText(R.id.tv_status, item.getGroupCurrentSize() + "位好友帮你，助力成功");
            // A success reward exists only when actBizId is above 0. The button text, reward title
            // and link then all come from actBizInfo.
            if (item.getActBizId() > 0) {
                stv_check_reward.setText(item.getActBizInfo().getSucBtntxt());
                reward_group.setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_reward_content, "奖励:" + item.getActBizInfo().getTitle());
                stv_check_reward.setOnClickListener(view -> {
                    JumpService.openScheme(item.getActBizInfo().getLink());
                    // The click is reported to analytics by hand after the jump, inside this
                    // listener.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
            } else {//不存在奖品，隐藏
                reward_group.setVisibility(View.GONE);
            }

        } else if (item.getGroupStatus() == 4) {
            helper.setText(R.id.tv_status, item.getGroupCurrentSize() + "位好友帮你，助力失败");
            // A failPrizeId above 0 selects the failure reward, whose fields come from
            // failPrizeInfo rather than actBizInfo.
            if (item.getFailPrizeId() > 0) {//有失败奖励
                reward_group.setVisibility(View.VISIBLE);

                // A null button text leaves whatever text the button already had, from the layout
                // or an earlier binding.
                if (item.getFailPrizeInfo().getSucBtntxt() != null)
                    stv_check_reward.setText(item.getFailPrizeInfo().getSucBtntxt());
                helper.setText(R.id.tv_reward_content, "奖励:" + item.getFailPrizeInfo().getTitle());
                stv_check_reward.setOnClickListener(view -> {
                    JumpService.openScheme(item.getFailPrizeInfo().getLink());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
            } else {
                reward_group.setVisibility(View.GONE);
            }
        }
    }
}
