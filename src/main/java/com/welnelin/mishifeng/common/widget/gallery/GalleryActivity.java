/*
 * Full-screen pager that shows the list of gallery images passed in the launching intent, starting
 * at a given position, with a title of index over total. When deletion is enabled, the delete
 * button opens DeleteBottomDialogFragment for the current image. A successful DeletePhotoEvent
 * then removes every image with that id, refreshes the pager and title, and finishes the activity
 * if the list becomes empty. The activity and its adapter share one list instance, so the adapter
 * sees the removals made here.
 */
package com.welnelin.mishifeng.common.widget.gallery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片浏览
 */
@Route(path = "/common/gallery")
public class GalleryActivity extends MSFBaseActivity {


    ViewPager viewPager;
    GalleryPagerAdapter pagerAdapter;
    TextView titleView;

    /**
     * Replaced by the intent's list in onCreate before the adapter is built; reassigning it
     * afterwards would leave the adapter holding the old list.
     */
    private ArrayList<GalleryImage> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.common_activity_gallery);
        StatusBarCompat.setFitsSystemWindows(getWindow(), false);
        images = (ArrayList<GalleryImage>) getIntent().getExtras().getSerializable("gallery_list");

        // A missing list falls back to empty, which gives a pager with no pages and the title
        // "1/0".
        if(images == null)
            images = new ArrayList<>();

        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        viewPager = findViewById(R.id.vp_gallery);
        // Keeps three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        View deleteView = findViewById(R.id.iv_delete);
        // Deletion stays on unless the caller passes false.
        boolean delete = getIntent().getExtras().getBoolean("gallery_delete", true);
        if (delete) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(v -> {
                try {
                    int position = viewPager.getCurrentItem();
                    // On an empty list get throws; the catch prints the error, and the click is
                    // still tracked.
                    GalleryImage image = images.get(position);
                    DeleteBottomDialogFragment fragment = DeleteBottomDialogFragment.newInstance(image.getId(), image.getPath());
                    fragment.show(getSupportFragmentManager(), "Custom Bottom Sheet");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            deleteView.setVisibility(View.GONE);
        }
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), images);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Setting the already-current page 0 fires no onPageSelected, so the title is also set
        // here directly.
        viewPager.setCurrentItem(getIntent().getExtras().getInt("gallery_position", 0));
        updateTitle(viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(DeletePhotoEvent event) {
        if(event.isDeleted()){
            // The loop goes on after a removal, so every entry with the event's id is dropped, not
            // just the first.
            Iterator<GalleryImage> iterator = images.iterator();
            while (iterator.hasNext()){
                GalleryImage image = iterator.next();
                if (event.getId() == image.getId()) {
                    iterator.remove();
                    if (images.isEmpty()) {
                        finish();
                        return;
                    }
                    // This makes the pager call getItemPosition for each live page. For example,
                    // deleting the middle of three images leaves two, and the title is rebuilt
                    // from the pager's current item with a total of 2.
                    pagerAdapter.notifyDataSetChanged();
                    updateTitle(viewPager.getCurrentItem());
                }
            }
        }
    }


    private void updateTitle(int position) {
        // Position is zero-based, so page 0 of 3 shows "1/3".
        titleView.setText(String.format("%d/%d", position + 1, images.size()));
    }

    /**
     * Builds one GalleryFragment per image from its path, takes item ids from image ids, and after
     * a list change works out positions again by path.
     */
    public static class GalleryPagerAdapter extends UpdatableFragmentPagerAdapter {

        private List<GalleryImage> images;

        public GalleryPagerAdapter(FragmentManager manager, List<GalleryImage> images) {
            super(manager);
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Fragment getItem(int position) {
            GalleryFragment fragment = new GalleryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("path", images.get(position).getPath());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            return images.get(position).getId();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A page is found by its fragment's path, and if paths repeat the first match wins. An
            // empty path, or one no longer in the list, returns POSITION_NONE, so the pager drops
            // that page.
            String path = ((GalleryFragment) object).getPath();
            if (!TextUtils.isEmpty(path)) {
                for (int i = 0; i < images.size(); i++) {
                    GalleryImage image = images.get(i);
                    if (path.equals(image.getPath())) {
                        return i;
                    }
                }
            }
            return PagerAdapter.POSITION_NONE;
        }
    }
}
