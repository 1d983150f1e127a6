/*
 * Shows the shop categories loaded through CreateRestaurantViewModel in a RecyclerView. onCreate
 * registers the observer on the category LiveData and creates the adapter. onPostCreate then
 * requests the categories, so the observer and the adapter are ready before any result arrives.
 * The result's status shows or hides the loading dialog. Success loads the list into
 * ShopCatAdapter, which is given this activity.
 */
package com.welnelin.mishifeng.publish.view;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.model.ShopCatList;
import com.welnelin.mishifeng.publish.view.adapter.ShopCatAdapter;
import com.welnelin.mishifeng.publish.viewmodel.CreateRestaurantViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

@Route(path = "/publish/createrestauranttype")
public class CreateRestaurantTypeActivity extends MSFBaseActivity {

    private ShopCatAdapter shopCatAdapter;
    private LoadingDialog loadingDialog;
    private CreateRestaurantViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_activity_create_restaurant_type);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);


        loadingDialog = LoadingDialog.create(this);

        viewModel = new ViewModelProvider(this).get(CreateRestaurantViewModel.class);
        // Status handling: null and ERROR hide the dialog, and ERROR also toasts the message.
        // LOADING shows it, and SUCCESS hides it and loads the list.
        viewModel.getShopCatResult().observe(this, shopCatList -> {
            if (shopCatList == null) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }

                return;
            }
            switch (shopCatList.status) {
                case LOADING:
                    if (loadingDialog != null) {
                        loadingDialog.showSafely();
                    }
                    break;
                case SUCCESS:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    ShopCatList list = (ShopCatList) shopCatList.data;
                    // A success without a body keeps whatever items the adapter already holds.
                    if (null == list) {
                        return;
                    }
                    shopCatAdapter.setItems(list.getList());
                    break;
                case ERROR:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    ToastUtils.showToast(shopCatList.getMessage());
                    break;
                default:
            }
        });

        initView();

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // The dialog is shown before the request starts, so it is up even before the view model
        // reports LOADING.
        loadingDialog.showSafely();
        viewModel.requestShopCats();
    }

    private void initView() {
        findViewById(R.id.btn_nav_back).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("选择店铺类型");

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_shop_type);
        // A vertical single-column list of categories.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        shopCatAdapter = new ShopCatAdapter(this);
        recyclerView.setAdapter(shopCatAdapter);



    }
}
