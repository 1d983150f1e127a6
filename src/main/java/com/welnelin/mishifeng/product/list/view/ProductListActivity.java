/*
 * Hosts one ProductListFragment under a toolbar, set up from the launching intent's "type" and
 * "title" extras. onCreate reads the extras and packs them into a GroupTabItem. It passes that
 * item to the fragment as a serializable argument under "key.extra" and adds the fragment to the
 * container view. The route path lets the screen be opened through ARouter.
 */
package com.welnelin.mishifeng.product.list.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.welnelin.mishifeng.product.view.ProductListFragment;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Route(path = "/product/activity-list/")
public class ProductListActivity extends MSFBaseActivity {
    private SimpleToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.product_activity_activity_list);
        toolbar = (SimpleToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                // The click is reported to the analytics SDK after finish is requested; finish
                // only schedules the close, so this line still runs.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        String type = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        // The toolbar text is replaced only for a non-empty title; otherwise the layout's default
        // text stays.
        if (!TextUtils.isEmpty(title)) {
            toolbar.setInnerText(title);
        }
        GroupTabItem item = new GroupTabItem();
        // If "type" is null or not numeric, parseInt throws, the trace is printed and list_type
        // keeps its default 0. For example, "12" gives 12, while "abc" or a missing extra gives 0.
        try {
            item.setList_type(Integer.parseInt(type));
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
        item.setName("XXX");
        item.setTitle(title);
        Bundle bundle = new Bundle();
        // The fragment has to read its item back under this same "key.extra" key.
        bundle.putSerializable("key.extra", item);
        Fragment fragment = new ProductListFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
