/*
 * Hosts the hot-tabs screen: it sets the layout and status bar color, and only on first creation
 * places a ProductHotTabsFragment in content_container, passing the intent's extras on as its
 * arguments. When savedInstanceState is present the transaction is skipped, because the fragment
 * manager brings back the existing fragment.
 */
package com.welnelin.mishifeng.product.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.main.common.R;
import com.githang.statusbar.StatusBarCompat;

@Route(path = "/product/hot/")
public class ProductHotTabActivity extends MSFBaseActivity {

    ProductHotTabsFragment tabsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_detail);
        StatusBarCompat.setStatusBarColor(this,
                getResources().getColor(R.color.toolbar_color), true);

        if (savedInstanceState == null) {
            tabsFragment = ProductHotTabsFragment.newInstance();
            tabsFragment.setArguments(getIntent().getExtras());

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_container, tabsFragment,
                    ProductHotTabsFragment.class.getName());
            ft.commit();
        }
    }
}
