/*
 * Lets the user pick a business district or place in one of three ways: from the near and hot
 * district grids, from an AMap keyword search, or from the current location. onCreate loads the
 * district lists through the view model and builds the three RecyclerViews. It then starts a
 * location lookup whose result decides what the location row shows and what tapping it does.
 * Searching hides the location row and both grids behind the results list until cancel restores
 * them. Each pick saves the city or area through LocateUtils (the current-location pick clears the
 * area), posts NotifyEvent(-203) on the default EventBus and finishes.
 */
package com.welnelin.mishifeng.main.discover;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.locate.LocationResult;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.LocationLayout;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.discover.viewmodel.SelectCBDViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The route path registers this screen with ARouter. The adapters find their click targets by
 * checking whether the context implements their listener interfaces, which this class does; it
 * also receives AMap POI search results.
 */
@Route(path = "/main/selectcbd")
public class SelectCBDActivity extends MSFBaseActivity implements SelectCBDAdapter.OnCBDClickListener, PoiAdapter.OnPoiClickListener, PoiSearch.OnPoiSearchListener {

    private LoadingDialog mLoadingDialog;

    private SelectCBDViewModel mViewModel;

    private LocationLayout mLocationLayout;

    private EditText mSearchEdit;

    /**
     * The search results list takes the place of the location row and both grids while
     * mIsSearching is true.
     */
    private RecyclerView mNearRecycler, mHotRecycler, mSearchResultRecycler;
    private SelectCBDAdapter mNearAdapter, mHotAdapter;
    /**
     * The adapters hold these same list objects, so adding to them and calling
     * notifyDataSetChanged is how the grids update.
     */
    private List<City> mNearCities = new ArrayList<>();
    private List<City> mHotCities = new ArrayList<>();
    /**
     * Set when the user taps the location row after it showed a different city. The next
     * successful locate then shows a switch dialog instead of the selected city.
     */
    private boolean mShowSwitchDialog = false;

    private boolean mIsSearching;

    private PoiAdapter mPoiAdapter;
    private List<PoiItem> mPoiItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_select_location);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        // initData runs first, but its observer touches the adapters only when LiveData delivers a
        // value. That happens once the activity is started, after initView has created the
        // adapters.
        this.initData();
        this.initView();
        LocateUtils.requestLocationPermission(this);
    }

    private void initData() {
        this.mViewModel = new ViewModelProvider(this).get(SelectCBDViewModel.class);
        // On success the near and hot lists are appended to, not replaced, and each grid refreshes
        // only if its list came back non-null. On error the message is shown as a toast, and other
        // statuses are ignored.
        this.mViewModel.getCbdList().observe(this, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    if (resource.data != null) {
                        List<City> cities = resource.data.getNear();
                        if (cities != null) {
                            mNearCities.addAll(cities);
                            mNearAdapter.notifyDataSetChanged();
                        }
                        cities = resource.data.getHot();
                        if (cities != null) {
                            mHotCities.addAll(cities);
                            mHotAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show();
                    break;
            }

        });
    }

    private void initView() {
        this.mLoadingDialog = LoadingDialog.createDialog(this, "定位中...", true);
        TextView cancelView = (TextView) this.findViewById(R.id.tv_cancle);
        cancelView.setText(R.string.cancel);
        // Cancel has two roles. While searching it switches back to the location row and grids and
        // leaves the typed text and results in place; otherwise it closes the screen.
        cancelView.setOnClickListener(view -> {
            if (mIsSearching) {
                mIsSearching = false;
                mSearchResultRecycler.setVisibility(View.GONE);
                mLocationLayout.setVisibility(View.VISIBLE);
                mNearRecycler.setVisibility(View.VISIBLE);
                mHotRecycler.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // The watcher does nothing, so a search runs only from the keyboard's search action.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable cs) {

            }
        };
        this.mSearchEdit = this.findViewById(R.id.et_search_keywords);
        this.mSearchEdit.setHint("商圈，街道，地区");
        this.mSearchEdit.addTextChangedListener(watcher);
        this.mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search, and it uses the trimmed text even
                // when that is empty. Returning true consumes the action; other actions return
                // false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = SelectCBDActivity.this.mSearchEdit.getText().toString().trim();
                    SelectCBDActivity.this.searchPoi(key);
                    return true;
                }
                return false;
            }
        });


        mLocationLayout = (LocationLayout) this.findViewById(R.id.layout_location);
        // Locating starts only after mLocationLayout has been looked up, because the callbacks
        // write to it, and they still check it for null.
        this.startLocate();

        mNearRecycler = (RecyclerView) this.findViewById(R.id.layout_near);
        GridLayoutManager layoutManager1 = new GridLayoutManager(this, 3);
        // Position 0 is the adapter's header and takes all 3 spans. With 4 cities, the header
        // fills the first row, cities 1-3 share the next row and city 4 sits alone below.
        layoutManager1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanIndex(int position, int spanCount) {
                return super.getSpanIndex(position, spanCount);
            }

            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        // Caching span indexes is valid here because each span size depends only on the position.
        layoutManager1.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        mNearRecycler.setLayoutManager(layoutManager1);
        mNearRecycler.setNestedScrollingEnabled(false);
        // A non-empty title makes the adapter put a header at position 0, which matches the span
        // lookup above.
        mNearAdapter = new SelectCBDAdapter(this, mNearCities, "附近商圈");
        mNearRecycler.setAdapter(mNearAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanIndex(int position, int spanCount) {
                return super.getSpanIndex(position, spanCount);
            }

            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        mHotRecycler = (RecyclerView) this.findViewById(R.id.layout_hot);
        mHotRecycler.setLayoutManager(layoutManager);
        mHotRecycler.setNestedScrollingEnabled(false);
        mHotAdapter = new SelectCBDAdapter(this, mHotCities, "热门商圈");
        mHotRecycler.setAdapter(mHotAdapter);

        this.mSearchResultRecycler = (RecyclerView) this.findViewById(R.id.layout_search_result);
        this.mSearchResultRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.mSearchResultRecycler.setLayoutManager(new LinearLayoutManager(this));
        // An empty title gives the POI adapter no header, so results use the search-row layout and
        // start at position 0.
        this.mPoiAdapter = new PoiAdapter(this, mPoiItems, "");
        mSearchResultRecycler.setAdapter(mPoiAdapter);

        this.mSearchResultRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void startLocate() {
        // The loading dialog is shown only if it is not already showing. A relocate tap therefore
        // reuses the open dialog.
        if (this.mLoadingDialog != null && !this.mLoadingDialog.isShowing()) {
            this.mLoadingDialog.show();
        }
        LocateUtils.locate(0, new LocateUtils.OnLocateListener() {
            @Override
            public void onLocateFailed() {
                if (mLocationLayout == null) {
                    return;
                }
                TrackManager.trackBusinessDistrict("定位中");
                mLocationLayout.setLocationDescText("(定位中...)");
            }

            @Override
            public void onLocated(int i, LocationResult locationResult, City city) {
                // The dialog is closed before the null check, so it goes away even when the layout
                // reference is gone.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                if (mLocationLayout == null) {
                    return;
                }
                if (city != null) {
                    TrackManager.trackBusinessDistrict("定位成功");
                    City selected = LocateUtils.getSelectedCity();
                    // Compares the AMap city ids of the located city and the saved selection.
                    // LocateUtils.getSelectedCity is dereferenced without a check, so it has to
                    // return a non-null city here.
                    if (city.getAmapCityId() == selected.getAmapCityId()) {
                        mNearRecycler.setVisibility(View.VISIBLE);
                        mLocationLayout.setLocationText(city.getAddress());
                        mLocationLayout.setLocationDescText("重新定位");
                        mLocationLayout.setLocationSubDescText("(当前定位)");
                        // In the selected city, tapping the row clears any saved area so the
                        // current location applies, then posts the event and closes.
                        mLocationLayout.setOnClickListener(view -> {
                            LocateUtils.saveSelectedArea(null);
                            EventBus.getDefault().post(new NotifyEvent(-203));
                            SelectCBDActivity.this.finish();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        });
                    } else {
                        // In a different city, a tap sets mShowSwitchDialog and locates again, so
                        // the switch prompt appears only after a fresh fix the user asked for.
                        mLocationLayout.setOnClickListener(view -> {
                            mShowSwitchDialog = true;
                            startLocate();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        });
                        // Nothing resets mShowSwitchDialog to false, so once it is set, every
                        // later locate that lands in another city prompts again.
                        if (mShowSwitchDialog) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectCBDActivity.this);
                            builder.setMessage(String.format("当前定位%s，是否切换？", city.getName()));
                            builder.setPositiveButton("切换", (dialog, which) -> {
                                // Switching saves the located city and clears the area before
                                // posting the event and finishing; the negative button only closes
                                // the dialog.
                                LocateUtils.saveSelectedCity(city);
                                LocateUtils.saveSelectedArea(null);
                                EventBus.getDefault().post(new NotifyEvent(-203));
                                SelectCBDActivity.this.finish();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            });
                            builder.setNegativeButton("取消", null);
                            builder.show();
                        } else {
                            // Without the prompt, the near grid is hidden and the row shows the
                            // saved selection's address instead of the located one.
                            mNearRecycler.setVisibility(View.GONE);
                            mLocationLayout.setLocationText(selected.getAddress());
                            mLocationLayout.setLocationDescText("重新定位");
                            mLocationLayout.setLocationSubDescText("(当前选择)");
                        }
                    }
                } else {
                    // A null city is treated as a failed locate. Tapping the row then locates
                    // again only if location is enabled, and otherwise asks for permission again.
                    TrackManager.trackBusinessDistrict("定位失败");
                    mLocationLayout.setLocationText("定位失败");
                    mLocationLayout.setLocationDescText("重新定位");
                    mLocationLayout.setOnClickListener(view -> {
                        if (LocateUtils.isLocationEnabled2(SelectCBDActivity.this)) {
                            SelectCBDActivity.this.startLocate();
                        } else {
                            LocateUtils.requestLocationPermission(SelectCBDActivity.this);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume with location turned off records one tracking event.
        if (!LocateUtils.isLocationEnabled2(this)) {
            TrackManager.trackBusinessDistrict("未开启定位");
        }
    }

    private void searchPoi(String key) {
        // Search mode starts before the request is sent, so the results list, still holding any
        // earlier results, is visible while the asynchronous search runs.
        this.mIsSearching = true;
        this.mSearchResultRecycler.setVisibility(View.VISIBLE);
        mLocationLayout.setVisibility(View.GONE);
        mNearRecycler.setVisibility(View.GONE);
        mHotRecycler.setVisibility(View.GONE);
        City city = LocateUtils.getSelectedCity();
        // The search is limited to the selected city's zone id and uses an empty category. With
        // page size 50 and page 0, only the first 50 matches are ever fetched.
        PoiSearch.Query query = new PoiSearch.Query(key, "", String.valueOf(city.getZoneId()));
        query.setPageSize(50);//设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查第一页
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Results arrive in onPoiSearched on this activity.
        poiSearch.searchPOIAsyn();//异步搜索
    }

    @Override
    public void onCbdClick(View view, City city) {
        // A district tap saves it as the area and leaves the saved city unchanged.
        LocateUtils.saveSelectedArea(city);
        EventBus.getDefault().post(new NotifyEvent(-203));
        finish();
    }

    @Override
    public void onPoiClick(View view, PoiItem item) {
        // Only the name, latitude and longitude are copied into the new City; its other fields
        // keep their defaults.
        City city = new City();
        city.setName(item.getTitle());
        city.setLatitude(item.getLatLonPoint().getLatitude());
        city.setLongitude(item.getLatLonPoint().getLongitude());
        LocateUtils.saveSelectedArea(city);
        EventBus.getDefault().post(new NotifyEvent(-203));
        finish();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // Only code 1000 with a non-empty list replaces the results. Any other code or an empty
        // list leaves the previous results on screen with no message.
        if (i == 1000) {
            if (poiResult != null && poiResult.getPois() != null && poiResult.getPois().size() != 0) {
                ArrayList<PoiItem> pois = poiResult.getPois();
                mPoiItems.clear();
                mPoiItems.addAll(pois);
                mPoiAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Single-item lookups are never started here, so this callback is empty.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
