/*
 * Binds top menu tab items. Each row shows the item image, its name and an animated "new" badge.
 * The badge's visibility depends on the item's latest time, a stored boostLastItemTime preference
 * and whether the row is the last one.
 */
package com.welnelin.mishifeng.main.product.view.adapter;

import android.net.Uri;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;

import java.util.List;

public class ProductListTopMenuAdapter extends BaseQuickAdapter<GroupTabItem, BaseViewHolder> {
  public ProductListTopMenuAdapter(List<GroupTabItem> items) {
    super(R.layout.main_layout_product_list_menu_item, items);
  }

  @Override
  protected void convert(BaseViewHolder helper, GroupTabItem item) {
    SimpleImageView simpleImageView = (SimpleImageView) (helper.getView(R.id.siv_menu));
    simpleImageView.setImageURI(item.getImage());
    SimpleImageView imgNew = (SimpleImageView) (helper.getView(R.id.img_new));
    // The badge is the app's own drawable addressed by a res URI, loaded through a Fresco
    // controller so that its animation plays automatically.
    Uri uri = Uri.parse("res://app.example/" + R.drawable.ic_new_1);
    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
    imgNew.setController(controller);
    //优先使用LatestTime和BoostLastItemTime字段进行new标的监测
    long boostLastItemTime = PreferenceUtils.getLong("boostLastItemTime", -1l);

    // -1 means no time was stored, and only the last row can ever show the badge. With a stored
    // time, the badge shows when latest_time exceeds it: stored 100 shows it for 150 and hides it
    // for 80. With no stored time, any non-zero latest_time shows it.
    if (boostLastItemTime != -1) {
      if (item.getLatest_time() > boostLastItemTime && helper.getAdapterPosition() == getData().size() - 1) {
        imgNew.setVisibility(View.VISIBLE);
      } else {
        imgNew.setVisibility(View.GONE);
      }
    } else if (item.getLatest_time() != 0 && helper.getAdapterPosition() == getData().size() - 1) {
      imgNew.setVisibility(View.VISIBLE);
    } else {
      imgNew.setVisibility(View.GONE);
    }
    helper.setText(R.id.tv_title, item.getName());
  }
}
