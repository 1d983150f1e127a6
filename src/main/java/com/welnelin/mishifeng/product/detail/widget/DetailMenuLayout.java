/*
 * Custom view that shows a menu and a picture strip. initView inflates a layout with a vertical
 * menu container and a horizontal image list. setMenuList rebuilds the container: each menu that
 * has items becomes a section with a title and item rows, and a row's price is hidden when it is
 * empty. If no section is added, the whole view is hidden. setPicsView wraps each image string in
 * a PicListBean and installs a new adapter for them.
 */
package com.welnelin.mishifeng.product.detail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.main.common.article.model.PicListBean;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.DetailMenu;
import com.welnelin.mishifeng.product.detail.model.DetailMenuItem;
import com.welnelin.mishifeng.product.view.adapter.InsideArticlePicLIstAdapter;

import java.util.ArrayList;
import java.util.List;

public class DetailMenuLayout extends ConstraintLayout {

    private LinearLayout menuContainer;
    private RecyclerView picsList;

    public DetailMenuLayout(Context context) {
        super(context);
        initView(context);
    }

    public DetailMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DetailMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this because the child view fields are only assigned here; the
     * layout is attached directly to this view.
     */
    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.product_layout_model_detail_menu, this, true);

        menuContainer = findViewById(R.id.ll_menu_list);
        picsList = findViewById(R.id.rv_pics);
        picsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Turning off nested scrolling keeps the horizontal strip out of an enclosing
        // nested-scrolling parent's scroll handling.
        picsList.setNestedScrollingEnabled(false);
    }

    public void setMenuList(ArrayList<DetailMenu> menuList) {
        // A null or empty list returns early and leaves any previously built rows and the current
        // visibility untouched.
        if (menuList == null || menuList.isEmpty()) {
            return;
        }

        // Clearing first keeps repeated calls from stacking duplicate sections.
        if (menuContainer.getChildCount() > 0) {
            menuContainer.removeAllViews();
        }

        int size = menuList.size();
        for (int i = 0; i < size; i++) {
            DetailMenu menu = menuList.get(i);
            // Null menus and menus without items produce no section, which is how the view can end
            // up with zero children.
            if (menu == null || menu.getItems() == null || menu.getItems().isEmpty()) {
                continue;
            }

            // Inflated without a parent; it is attached to menuContainer only after all of its
            // rows are filled.
            View menuView = View.inflate(getContext(), R.layout.product_layout_model_detail_menu_list, null);
            LinearLayout menuListView = menuView.findViewById(R.id.ll_menu_item);
            TextView menuNameView = menuView.findViewById(R.id.tv_menu_title);
            menuNameView.setText(menu.getName());
            for (DetailMenuItem item : menu.getItems()) {
                if (item == null) {
                    continue;
                }

                View itemView = View.inflate(getContext(), R.layout.product_layout_model_detail_menu_item, null);
                TextView menuItemNameView = itemView.findViewById(R.id.tv_menu_item_name);
                TextView menuItemPriceView = itemView.findViewById(R.id.tv_menu_item_price);

                menuItemNameView.setText(item.getName());

                // Example: price "28" shows as "¥28", while a null or empty price hides the price
                // view entirely.
                if (TextUtils.isEmpty(item.getPrice())) {
                    menuItemPriceView.setVisibility(GONE);
                } else {
                    menuItemPriceView.setVisibility(VISIBLE);
                    String priceStr = String.format("¥%s", item.getPrice());
                    menuItemPriceView.setText(priceStr);
                }

                menuListView.addView(itemView);
            }
            menuContainer.addView(menuView);
        }

        // This only hides the view; nothing in this class sets it back to visible on a later call.
        if (menuContainer.getChildCount() == 0) {
            setVisibility(GONE);
        }
        requestLayout();
    }

    /**
     * imgs must be non-null, because the for-each loop dereferences it; each call replaces the
     * adapter rather than updating the existing one.
     */
    public void setPicsView(List<String> imgs) {
        ArrayList<PicListBean> beans = new ArrayList<>();
        for(String bean: imgs){
            PicListBean  picListBean = new PicListBean();
            picListBean.setPic(bean);
            beans.add(picListBean);
        }
        picsList.setAdapter(new InsideArticlePicLIstAdapter(getContext(), -1, beans));
    }
}
