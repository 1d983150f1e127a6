/*
 * Bottom-sheet dialog holding a tabbed ViewPager with walk, bus and drive route pages, opened from
 * ShopMapActivity. Its ShopMapViewModel comes from the activity, so the dialog, its pages and the
 * activity share one instance. Switching tabs while the dialog is resumed clears the shared
 * location and resets the selected path index to 0.
 */
package com.welnelin.mishifeng.map.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.mishifeng.map.R;
import com.welnelin.mishifeng.map.adapter.MapPagerAdapter;
import com.welnelin.mishifeng.map.viewmodel.ShopMapViewModel;
import com.welnelin.mishifeng.map.widget.BottomSheetUtils;
import com.welnelin.mishifeng.map.widget.ViewPagerBottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class MapBottomDialogFragment extends ViewPagerBottomSheetDialogFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View contentView;
    private ShopMapViewModel viewModel;

    private void setupPager() {
        // Pages are added through the child fragment manager, so their getActivity() also returns
        // the host activity and resolves the same view model.
        MapPagerAdapter adapter = new MapPagerAdapter(getChildFragmentManager(), getContext(),
                MapPagerAdapter.TabItem.WALK, MapPagerAdapter.TabItem.BUS, MapPagerAdapter.TabItem.DRIVE);
        // An offscreen limit equal to the tab count, here 3, keeps all pages attached instead of
        // dropping far ones on a tab switch.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (isResumed()) {
                    // A null location makes the activity's moveCamera do nothing, so the camera
                    // stays where it is after a tab switch.
                    viewModel.getLocation().setValue(null);
                    viewModel.setPathIndex(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        BottomSheetUtils.attachBottomSheet(viewPager);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here getActivity() is the ShopMapActivity, so this resolves the view model the activity
        // created in setupViews.
        viewModel = new ViewModelProvider(getActivity()).get(ShopMapViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container passed in supplies no layout parameters.
        contentView = View.inflate(getContext(), R.layout.map_dialog_bottom_sheet, null);
        tabLayout = contentView.findViewById(R.id.bottom_sheet_tabs);
        viewPager = contentView.findViewById(R.id.bottom_sheet_viewpager);
        contentView.findViewById(R.id.fl_close_dialog).setOnClickListener(view -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupPager();

    }

}
