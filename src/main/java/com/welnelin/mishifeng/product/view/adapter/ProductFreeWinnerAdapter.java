/*
 * Binds each winner entry to a row of the product_item_winner layout: the nickname goes into a
 * text view, and the avatar is loaded through Fresco into a SimpleImageView drawn under a hexagon
 * overlay.
 */
package com.welnelin.mishifeng.product.view.adapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class ProductFreeWinnerAdapter extends BaseQuickAdapter<ProductFreeModel.WinnerBean, BaseViewHolder> {
    public ProductFreeWinnerAdapter() {
        super(R.layout.product_item_winner);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ProductFreeModel.WinnerBean item) {
        helper.setText(R.id.tv_nick_name, item.getUserNickname());
        SimpleImageView simpleImageView = helper.getView(R.id.iv_avatar);
        // A new hierarchy is built on every bind, so each row gets the overlay drawable on top of
        // whatever image the controller loads.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(simpleImageView.getResources())
                .setOverlay(ContextCompat.getDrawable(simpleImageView.getContext(),
                        com.welnelin.mishifeng.main.common.R.drawable.ic_main_hexagon_overlay))
                .build();
        // Passing the view's current controller lets Fresco reuse it when the row is bound again,
        // rather than allocating a new one on every bind.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(item.getUserAvatar())
                .setOldController(simpleImageView.getController())
                .build();
        simpleImageView.setHierarchy(hierarchy);
        simpleImageView.setController(controller);
    }
}
