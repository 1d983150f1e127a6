/*
 * Binds each PendantModel to a user_pendant_item row, showing the pendant image, its title and a
 * selection overlay. The BaseQuickAdapter base class holds the list and calls convert once for
 * each row it binds.
 */
package com.welnelin.mishifeng.user.account.adapter;

import android.net.Uri;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.PendantModel;

import java.util.List;

public class AvatarPendaAdapter extends BaseQuickAdapter<PendantModel, BaseViewHolder> {


    /**
     * Stores the given list as the adapter data and inflates each row from user_pendant_item.
     */
    public AvatarPendaAdapter(List<PendantModel> data) {
        super(R.layout.user_pendant_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PendantModel item) {
        SimpleImageView avatar = helper.getView(R.id.siv_pendant);
        // An active pendant shows its pic_view image and an inactive one shows its pic_forbidden
        // image.
        avatar.setImageURI(item.isActive()?Uri.parse(item.getPicView()):Uri.parse(item.getPicForbidden()));
        helper.setText(R.id.tv_pendant_name,item.getTitle());
        // Rows are recycled, so both branches set the cover and the check mark explicitly.
        // setVisible(false) makes a view invisible but keeps its space.
        if(item.isSelected()){
            helper.setVisible(R.id.view_cover,true);
            helper.setVisible(R.id.img_selected,true);
        }else{
            helper.setVisible(R.id.view_cover,false);
            helper.setVisible(R.id.img_selected,false);
        }

    }
}
