/*
 * Collects a new shop's name, category, city and area, street address, contact name and phone, and
 * submits them through CreateRestaurantViewModel. The category comes back from a separate screen
 * opened for result with request 997. The city and area come from a three-level picker whose lists
 * are built on a worker thread. submit() checks the fields, sends the request parameters and keeps
 * a BranchLocation copy of the same values. The view model's shop-result LiveData drives the
 * loading dialog, and on success that copy, with the returned branch id, becomes this activity's
 * result.
 */
package com.welnelin.mishifeng.publish.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.model.BranchLocation;
import com.welnelin.mishifeng.common.model.CBDInfo;
import com.welnelin.mishifeng.common.model.Province;
import com.welnelin.mishifeng.common.util.CacheUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.model.ShopCatItem;
import com.welnelin.mishifeng.publish.model.ShopResult;
import com.welnelin.mishifeng.publish.viewmodel.CreateRestaurantViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

@Route(path = "/publish/createrestaurant")
public class CreateRestaurantActivity extends MSFBaseActivity {


    private TextView typeText;
    private TextView cityText;
    private TextView streetText;
    private TextView shopNameText;
    private TextView contactorText;
    private TextView phoneText;
    /**
     * Stays null until request 997 returns a category; submit() stops with a toast while it is
     * null.
     */
    private ShopCatItem shopCat;
    private LoadingDialog loadingDialog;
    private CreateRestaurantViewModel viewModel;

    /**
     * 0 means no city has been chosen, and submit() treats it that way. It is set from the
     * picker's city id or from a 998 result.
     */
    private int zoneId;
    /**
     * Id of the chosen area, or 0 when the chosen city has no areas; it is sent as is.
     */
    private int districtId;
    /**
     * Only a 998 result sets this; refreshSelectedViews() shows it in the city field.
     */
    private String selectedCityName;
    private BranchLocation branchLocation;

    /**
     * provinces, cityNames and areaNames are index-aligned. cityNames[i] holds the city names of
     * province i, and areaNames[i][j] holds the area names of city j in that province. They are
     * built on a worker thread by loadCityData() and set on the main thread.
     */
    private List<Province> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areaNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_activity_create_restaurant);
        // A screen rebuilt while its request is out still hands the submitted shop back.
        if (savedInstanceState != null) {
            branchLocation = (BranchLocation) savedInstanceState.getSerializable("location");
        }
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);


        loadingDialog = LoadingDialog.create(this);

        viewModel = new ViewModelProvider(this).get(CreateRestaurantViewModel.class);
        // Status handling: null and ERROR hide the dialog, and ERROR also toasts the message and
        // leaves the form open for another try. LOADING shows the dialog, and SUCCESS returns the
        // new branch to the caller.
        viewModel.getShopResult().observe(this, shopResultResource -> {
            if (shopResultResource == null) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }
                return;
            }
            switch (shopResultResource.status) {
                case LOADING:
                    if (loadingDialog != null) {
                        loadingDialog.showSafely();
                    }
                    break;
                case SUCCESS:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    ToastUtils.showToast("创建成功");
                    ShopResult shopResult = (ShopResult) shopResultResource.data;
                    // A success without a body returns branch id 0 instead of failing on a null.
                    finishWithResult(shopResult != null ? shopResult.getId() : 0);
                    finish();
                    break;
                case ERROR:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    ToastUtils.showToast(shopResultResource.getMessage());
                    break;
                default:
            }
        });

        // The picker reads whatever lists are present when it opens, so tapping the city field
        // before the worker finishes gives it the empty initial lists.
        loadCityData();
        initView();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // branchLocation is still null here until submit() has run.
        outState.putSerializable("location", branchLocation);
    }

    /**
     * Requires branchLocation to be set, which only submit() does; a rebuilt screen gets it back
     * from its saved state.
     */
    private void finishWithResult(int branchId) {
        // The server's branch id is written into the local copy, so the caller receives the
        // submitted fields and the new id together under "location".
        branchLocation.setBranchTmpId(branchId);
        Intent intent = new Intent();
        intent.putExtra("location", branchLocation);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The checks run in the order name, category, city, street, and the first one that fails shows
     * its toast and returns, so only one message appears. Contact and phone are not checked and
     * may be empty.
     */
    private void submit() {
        if (TextUtils.isEmpty(shopNameText.getText())) {
            ToastUtils.showToast("请输入店铺名称");
            return;
        }

        if (null == shopCat) {
            ToastUtils.showToast("请选择店铺类型");
            return;
        }

        if (zoneId == 0) {
            ToastUtils.showToast("请选择城市");
            return;
        }

        if(TextUtils.isEmpty(streetText.getText())){
            ToastUtils.showToast("请输入详细地址");
            return;
        }

        // The observer set in onCreate hides this dialog again when the request resolves.
        loadingDialog.showSafely();
        HashMap<String, Object> params = new HashMap<>();
        // The text fields go in as CharSequence values straight from the views.
        params.put("branch_name", shopNameText.getText());
        params.put("cat_id", shopCat.getId());
        params.put("address", streetText.getText());
        params.put("contactor", contactorText.getText());
        params.put("mobile", phoneText.getText());
        params.put("zone_id", zoneId);
        params.put("district_id", districtId);

        // Built from the same field values as the request, so the result handed back matches what
        // was sent.
        branchLocation = new BranchLocation();
        branchLocation.setBranchName(shopNameText.getText().toString());
        branchLocation.setPhone(phoneText.getText().toString() );
        branchLocation.setZoneId(zoneId);
        branchLocation.setAddress(streetText.getText().toString());
        branchLocation.setContactor(contactorText.getText().toString());
        // Copies the chosen category's id, name and weight so the caller gets the category along
        // with the location.
        CBDInfo cbdInfo = new CBDInfo();
        cbdInfo.setId(shopCat.getId());
        cbdInfo.setName(shopCat.getName());
        cbdInfo.setWeight(shopCat.getWeight());
        branchLocation.setCatInfo(cbdInfo);
        branchLocation.setPhone(phoneText.getText().toString());

        Timber.e("传递的参数是->%s",params.toString());
        // The outcome arrives asynchronously through getShopResult(), not as a return value.
        viewModel.submitShop(params);
    }

    /**
     * The lists are built on a background thread and handed to the main thread together, so
     * showCityPicker() sees either none of them or all of them.
     */
    private void loadCityData() {
        Runnable runnable = () -> {
            ArrayList<Province> provinces2;
            //选项1 省
            if (CacheUtils.getInstance(CreateRestaurantActivity.this).loadProvince() != null
                    && !CacheUtils.getInstance(CreateRestaurantActivity.this).loadProvince().equals("")) {
                provinces2 = CacheUtils.getInstance(CreateRestaurantActivity.this).getProvinces(true);
            } else {
                provinces2 = CacheUtils.getInstance(CreateRestaurantActivity.this).getProvinces(false);
            }

            ArrayList<ArrayList<String>> cityNames2 = new ArrayList<>();
            ArrayList<ArrayList<ArrayList<String>>> areaNames2 = new ArrayList<>();
            for (int i1 = 0; i1 < provinces2.size(); i1++) {
                //遍历省份
                ArrayList<String> cityList = new ArrayList<>();
                ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();
                // A province with no cities gets one "" city holding one "" area. For example,
                // such a province at index 4 gives cityNames[4] = [""] and areaNames[4] = [[""]],
                // so each picker column still has an entry to index.
                if (provinces2.get(i1).getCities().isEmpty()) {
                    cityList.add("");
                    ArrayList<String> city_AreaList = new ArrayList<>();
                    city_AreaList.add("");
                    province_AreaList.add(city_AreaList);
                } else {
                    for (int c = 0; c < provinces2.get(i1).getCities().size(); c++) {
                        cityList.add(provinces2.get(i1).getCities().get(c).getName());

                        ArrayList<String> arrayList1 = new ArrayList<>();
                        // A city whose areas are null or empty gets a single "" area for the same
                        // reason.
                        if (provinces2.get(i1).getCities().get(c).getAreas() == null || provinces2.get(i1).getCities().get(c).getAreas().size() == 0) {
                            arrayList1.add("");
                        } else {
                            for (int k = 0; k < provinces2.get(i1).getCities().get(c).getAreas().size(); k++) {
                                arrayList1.add(provinces2.get(i1).getCities().get(c).getAreas().get(k).getName());
                            }
                        }
                        province_AreaList.add(arrayList1);
                    }
                }
                cityNames2.add(cityList);
                areaNames2.add(province_AreaList);
            }
            // The lists are assigned on the main thread because showCityPicker() reads them there.
            runOnUiThread(() -> {
                provinces = provinces2;
                cityNames = cityNames2;
                areaNames = areaNames2;
            });
        };
        // A one-thread pool runs the single build task; its worker may end after one idle second.
        ExecutorService singleExecutor = new ThreadPoolExecutor(1, 1,
                1, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
        singleExecutor.execute(runnable);
    }

    /**
     * Only the fields that already have a value are updated. A shown city also reveals the street
     * field, which keeps its initial visibility until then.
     */
    private void refreshSelectedViews() {
        if (null != shopCat) {
            typeText.setText(shopCat.getName());
            typeText.setTextColor(getResources().getColor(R.color.text_black));
        }

        if (!TextUtils.isEmpty(selectedCityName)) {
            cityText.setText(selectedCityName);
            cityText.setTextColor(getResources().getColor(R.color.text_black));
            streetText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the form's views and wires the back, create, category, city and phone-keyboard
     * actions.
     */
    private void initView() {
        findViewById(R.id.btn_nav_back).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        TextView title = (TextView) findViewById(R.id.tv_title);
        View createBtn = findViewById(R.id.tv_create);
        // The create action in the title bar is made visible only on this screen.
        createBtn.setVisibility(View.VISIBLE);
        title.setText("创建店铺");
        createBtn.setOnClickListener(v -> {
            submit();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        typeText = (TextView) findViewById(R.id.tv_type);
        typeText.setOnClickListener(v -> {
            // The request code 997 must match the branch in onActivityResult that reads
            // "shop_cat".
            JumpService.navigateForResult(this, 997, "/publish/createrestauranttype", Bundle.EMPTY);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });

        cityText = (TextView) findViewById(R.id.tv_address_city);
        streetText = (TextView) findViewById(R.id.tv_address_street);

        cityText.setOnClickListener(v -> {
            showCityPicker();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        contactorText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done key submits only when the phone field has text. Returning false
        // otherwise lets the default Done handling run.
        phoneText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(phoneText.getText().toString())) {
                submit();
                return true;
            }

            return false;
        });
    }

    private void showCityPicker() {
        // The callback receives the chosen province, city and area indexes, writes zoneId and
        // districtId from the Province models, and shows the three names joined together. For
        // example, indexes (2, 0, 3) give zoneId = provinces[2].cities[0].id and districtId = that
        // city's areas[3].id.
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(this, (v1, option2, options3, v2) -> {
            //返回的分别是三个级别的选中位置
            String opt1tx = provinces.size() > 0 ? provinces.get(v1).getPickerViewText() : "";

            // The size checks turn empty lists into ""; the "" placeholders from loadCityData() do
            // the same for a province without cities.
            String opt2tx = cityNames.size() > 0
                    && cityNames.get(v1).size() > 0
                    ? cityNames.get(v1).get(option2) : "";

            // A province without cities resets zoneId to 0, so a later submit() asks for a city
            // again.
            if (provinces.get(v1).getCities().size() > 0) {
                zoneId = provinces.get(v1).getCities().get(option2).getId();
            } else {
                zoneId = 0;
            }

            String opt3tx = areaNames.size() > 0 && areaNames.get(v1).size() > 0
                    && areaNames.get(v1).get(option2).size() > 0
                    ? areaNames.get(v1).get(option2).get(options3) : "";

            // The area id is read only when the city has a non-null, non-empty area list;
            // otherwise districtId goes back to 0.
            if (provinces.get(v1).getCities().size() > 0
                    && provinces.get(v1).getCities().get(option2).getAreas() != null
                    && provinces.get(v1).getCities().get(option2).getAreas().size() > 0) {
                districtId = provinces.get(v1).getCities().get(option2).getAreas().get(options3).getId();
            } else {
                districtId = 0;
            }

            String tx = opt1tx + opt2tx + opt3tx;

            cityText.setText(tx);
            cityText.setTextColor(getResources().getColor(R.color.text_black));
            streetText.setVisibility(View.VISIBLE);
        });
        optionsPickerBuilder.setTitleText("城市选择");
        optionsPickerBuilder.setDividerColor(Color.BLACK);
        optionsPickerBuilder.setTextColorCenter(Color.BLACK);
        optionsPickerBuilder.setContentTextSize(18);


        OptionsPickerView pickerView = optionsPickerBuilder.build();

        // The three lists are index-aligned, and the picker uses that to fill the city and area
        // columns for the current province and city.
        pickerView.setPicker(provinces, cityNames, areaNames);
        pickerView.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 997:
                shopCat = (ShopCatItem) data.getSerializableExtra("shop_cat");
                refreshSelectedViews();
                break;
            case 998:
                // A 998 result carries a city name and id; a missing id reads as 0, which submit()
                // treats as no city.
                selectedCityName = data.getStringExtra("key_select_city_result_name");
                zoneId = data.getIntExtra("key_select_city_result_id", 0);
                refreshSelectedViews();
                break;
        }
    }

}
