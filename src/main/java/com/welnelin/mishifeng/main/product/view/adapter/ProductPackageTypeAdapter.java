/*
 * Binds package type tabs into a caller-supplied layout, showing each name and colouring the row
 * by the item's selected flag.
 */
package com.welnelin.mishifeng.main.product.view.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.product.model.TabsItem;

import java.util.List;

public class ProductPackageTypeAdapter extends BaseQuickAdapter<TabsItem, BaseViewHolder> {

  public ProductPackageTypeAdapter(int layoutResId, List<TabsItem> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, TabsItem item) {
    LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.li_package_item);
    TextView textView = ((TextView) helper.getView(R.id.tv_package_type));

    helper.setText(R.id.tv_package_type, item.getName());
    // Each branch sets both the background and the text colour, so a recycled row never keeps the
    // highlight of an item it showed before.
    if (item.isSelected()) {
      linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_fffdf0));
      textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_FFB900));
    } else {
      linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
      textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray_999));
    }
  }
}
