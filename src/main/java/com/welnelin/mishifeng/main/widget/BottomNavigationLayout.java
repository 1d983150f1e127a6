package com.welnelin.mishifeng.main.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.coorchice.library.SuperTextView;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.main.LayoutHelper;
import com.welnelin.mishifeng.main.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

/**
 * Bottom tab bar built from items in insertion order, so an item's index is also its child
 * position. bindActivity must run before addItem, which hands each fragment to LayoutHelper.
 */
public class BottomNavigationLayout extends LinearLayout {
    private int selectedPosition = 0;
    ArrayList<ItemBean> items = new ArrayList<>();
    private int textSize = 10;
    private int unselectedColor = Color.BLACK;
    private int selectedColor = Color.BLACK;
    public BottomNavigationLayout(Context context) {
        super(context);
        init(context);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * An id that matches no tab re-selects the current position.
     */
    private void selectByViewId(int viewId) {
        int count = getChildCount();
        if(count <= 0) {
            return;
        }
        int selectedIndex = this.selectedPosition;
        for(ItemBean itemBean: items) {
            if(viewId == itemBean.viewId) {
                selectedIndex = itemBean.index;
            }
        }
        selectTab(selectedIndex);
    }

    /**
     * tag and extra are not used; this always requests tab 0.
     */
    public void resetToFirstTab(String tag, Bundle extra) {
        selectTab(0);
    }

    public void selectTab(int index){
        int count = getChildCount();
        // Does nothing until rebuildTabs has added the child views.
        if(count <= 0
                || index >= count) {
            return;
        }
        // With no listener every selection goes through. A listener returning false leaves all
        // state and views unchanged.
        boolean intercept = true;
        if(itemSelectedListener != null) {
            ItemBean itemBean = items.get(index);
            intercept = itemSelectedListener.onItemSelected(index, itemBean.viewId, itemBean);
        }
        if(!intercept) {
            return;
        }
        // 只对成功回调的tab设置选中状态
        for (ItemBean itemBean : items) {
            // A tab without a fragment is never marked selected. Every other tab is cleared as
            // well, so no tab shows as selected, while selectedPosition and the shown fragment
            // keep their previous values.
            if(itemBean.fragment == null && itemBean.index == index) {
                itemBean.selected = false;
                continue;
            }
            itemBean.selected = index == itemBean.index;
            if(itemBean.selected) {
                selectedPosition = itemBean.index;
                // LayoutHelper is given the title, not the key. addItem also caches the fragment
                // under the title.
                layoutHelper.selectFragment(itemBean.title, null);
            }
        }

        // Redraws every tab from its selected flag. The tab at index 2 is drawn with tv_title and
        // a top drawable; the others show tv_title1 with either the Lottie view or the static
        // icon.
        for(int i=0; i<count; i++){
            ItemBean itemBean = items.get(i);
            View view = getChildAt(i);
            TextView textView = view.findViewById(R.id.tv_title);
            textView.setTextSize(textSize);
            TextView textView1 = view.findViewById(R.id.tv_title1);
            textView1.setText(itemBean.title);
            textView1.setTextSize(textSize);
            LottieAnimationView lottieView = view.findViewById(R.id.lottie_view);
            ImageView imageView = view.findViewById(R.id.img_unselected);
            if(itemBean.index == 2) {
                textView.setVisibility(VISIBLE);
                textView1.setVisibility(GONE);
                lottieView.setVisibility(GONE);
                imageView.setVisibility(GONE);
                if(itemBean.selected) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, itemBean.iconSelected, 0, 0);
                    textView.setTextColor(selectedColor);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, itemBean.iconNormal, 0, 0);
                    textView.setTextColor(unselectedColor);
                }
            } else {
                textView.setVisibility(GONE);
                textView1.setVisibility(VISIBLE);
                lottieView.setVisibility(INVISIBLE);
                imageView.setVisibility(VISIBLE);
                if(itemBean.selected) {
                    // A selected regular tab replaces its static icon with the animation, which is
                    // reloaded from animationPath on every selection.
                    lottieView.setVisibility(VISIBLE);
                    lottieView.setAnimation(itemBean.animationPath);
                    lottieView.playAnimation();
                    imageView.setVisibility(GONE);
                    textView1.setTextColor(selectedColor);
                } else {
                    textView1.setTextColor(unselectedColor);
                    imageView.setVisibility(VISIBLE);
                    imageView.setImageResource(itemBean.iconNormal);
                }
            }
        }
    }
    private OnItemSelectedListener itemSelectedListener;

    public String getCurrentKey() {
        if (layoutHelper != null) {
            return layoutHelper.getCurrentTag();
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public interface OnItemSelectedListener {
        //返回true才触发选中tab
        boolean onItemSelected(int index, int viewId, ItemBean bean);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.itemSelectedListener = onItemSelectedListener;
    }

    public void selectByKey(String key) {
        // A key that matches no tab falls back to the first tab.
        int selectedIndex = 0;
        for(ItemBean itemBean:items) {
            if(key.equals(itemBean.key)) {
                selectedIndex = itemBean.index;
                break;
            }
        }
        selectTab(selectedIndex);
    }

    public void bindActivity(AppCompatActivity activity, int containerViewId) {
        layoutHelper = new LayoutHelper(activity.getSupportFragmentManager(), containerViewId);
    }

    public void setStyle(int textSize, int normalColor, int selectedColor) {
        this.textSize = textSize;
        this.unselectedColor = normalColor;
        this.selectedColor = selectedColor;
    }

    public static class ItemBean {
        private int index;
        private int viewId;
        private String key;
        private String title;
        private Fragment fragment;
        private Bundle arguments;
        private int iconNormal;
        private int iconSelected;
        private boolean selected;
        private String animationPath;
    }
    private LayoutHelper layoutHelper;

    public BottomNavigationLayout addItem(String key, String title, Fragment fragment, Bundle arguments
            , @DrawableRes int iconNormal, @DrawableRes int iconSelected, String animationPath) {
        ItemBean itemBean = new ItemBean();
        // selected is seeded from selectedPosition, so the first tab added starts selected unless
        // that value was changed beforehand.
        itemBean.index = items.size();
        itemBean.key = key;
        itemBean.title = title;
        itemBean.fragment = fragment;
        itemBean.arguments = arguments;
        itemBean.iconNormal = iconNormal;
        itemBean.iconSelected = iconSelected;
        itemBean.selected = selectedPosition == itemBean.index;
        itemBean.animationPath = animationPath;
        items.add(itemBean);

        // layoutHelper is null until bindActivity runs.
        layoutHelper.cacheFragment(title, fragment, arguments);
        return this;
    }

    /**
     * Each rebuild gives the views newly generated ids and copies them back into the items for
     * click lookup. A negative index builds the tabs without selecting any.
     */
    public void rebuildTabs( int index) {
        removeAllViews();
        for(ItemBean itemBean:items) {
            View view = createTabView( itemBean);
            itemBean.viewId = view.getId();
            addView(view);
        }
        if(index >= 0) {
            selectTab(index);
        }
    }

    private View createTabView(ItemBean itemBean) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.main_tab_bottom, this, false);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(DipUtil.dipToPx(getContext(), 50), DipUtil.dipToPx(getContext(), 50));
        layoutParams.gravity = Gravity.CENTER;
        // The tab at index 2 is 70dp square and lifted by a negative top padding. Other tabs are
        // 50dp tall and share the remaining width by weight.
        if(itemBean.index == 2) {
            layoutParams = new LayoutParams(DipUtil.dipToPx(getContext(), 70), DipUtil.dipToPx(getContext(), 70));
            view.setPadding(0, DipUtil.dipToPx(getContext(), -8), 0, 0);
        } else {
            layoutParams.weight = 1;
            view.setPadding(0, DipUtil.dipToPx(getContext(), 8), 0, 0);
        }
        view.setLayoutParams(layoutParams);
        view.setId(LinearLayout.generateViewId());
        view.setOnClickListener(v->{
            selectByViewId(v.getId());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        TextView textView = view.findViewById(R.id.tv_title);
        textView.setText(itemBean.title);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(textSize);

        TextView textView1 = view.findViewById(R.id.tv_title1);
        textView1.setText(itemBean.title);
        LottieAnimationView lottieAnimationView = view.findViewById(R.id.lottie_view);
        // animationPath must not be null. An empty path skips preloading the animation.
        if(!itemBean.animationPath.isEmpty()) {
            lottieAnimationView.setAnimation(itemBean.animationPath);
        }
        ImageView imageView = view.findViewById(R.id.img_unselected);
        if(itemBean.index == 2) {
            textView.setVisibility(VISIBLE);
            textView1.setVisibility(GONE);
            lottieAnimationView.setVisibility(INVISIBLE);
            imageView.setVisibility(GONE);
            if(itemBean.selected) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, itemBean.iconSelected, 0, 0);
                textView.setTextColor(selectedColor);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, itemBean.iconNormal, 0, 0);
                textView.setTextColor(unselectedColor);
            }
        } else {
            textView.setVisibility(GONE);
            textView1.setVisibility(VISIBLE);
            // The initial state shows the static icon even for the selected tab. The animation
            // appears only once selectTab runs.
            lottieAnimationView.setVisibility(INVISIBLE);
            imageView.setVisibility(VISIBLE);
            if(itemBean.selected) {
                imageView.setImageResource(itemBean.iconSelected);
                textView1.setTextColor(selectedColor);
            } else {
                textView1.setTextColor(unselectedColor);
                imageView.setVisibility(VISIBLE);
                imageView.setImageResource(itemBean.iconNormal);
            }
        }
        return view;
    }

    /**
     * 设置消息小红点未读数
     */
    public void setBadge(int position, int visibility, int number) {
        // position must be a valid child index.
        int count = getChildCount();
        if (count <= 0) {
            return;
        }
        View view = getChildAt(position);
        SuperTextView textView = view.findViewById(R.id.stv_msg_count);

        // Counts above 99 show "99+". Zero or negative counts leave the previous text and only
        // apply the visibility.
        if (number > 0) {
            if (number > 99) {
                textView.setText("99+");
            } else {
                textView.setText(String.valueOf(number));
            }
        }
        textView.setVisibility(visibility);
    }

    /**
     * 显示消息小红点
     */
    public void showBadge(int position, int number) {
        setBadge(position, View.VISIBLE, number);

        ItemBean itemBean = items.get(position);
        // The message icons are stored in the item, so later redraws by selectTab keep using them.
        itemBean.iconSelected = R.drawable.ic_main_nav_msg_selected;
        itemBean.iconNormal = R.drawable.ic_main_nav_msg_normal;

        View view = getChildAt(position);
        // tv_title is visible only on the tab at index 2. On other tabs this updates a hidden
        // view.
        TextView textView = view.findViewById(R.id.tv_title);
        if(itemBean.selected) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, itemBean.iconSelected, 0, 0);
            textView.setTextColor(selectedColor);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, itemBean.iconNormal, 0, 0);
            textView.setTextColor(unselectedColor);
        }
    }

    /**
     * 隐藏消息小红点
     */
    public void hideBadge(int position, int number) {
        setBadge(position, View.GONE, number);
        ItemBean itemBean = items.get(position);
        itemBean.iconSelected = R.drawable.ic_main_nav_msg_selected;
        itemBean.iconNormal = R.drawable.ic_main_nav_msg_normal;

        View view = getChildAt(position);
        TextView textView = view.findViewById(R.id.tv_title);
        if(itemBean.selected) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, itemBean.iconSelected, 0, 0);
            textView.setTextColor(selectedColor);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, itemBean.iconNormal, 0, 0);
            textView.setTextColor(unselectedColor);
        }
    }
}
