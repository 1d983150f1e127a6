/*
 * Shows a swipeable full-screen gallery of the photo items passed in the intent, with a
 * "current/total" title and a delete button. The list from extra "gallery_list" is shared by
 * reference with GalleryPagerAdapter, so removing an item from photoItems is what the adapter sees
 * on its next notifyDataSetChanged. Delete opens DeleteBottomDialogFragment for the current page.
 * When that dialog posts a successful DeletePhotoEvent, onEventDelete removes the matching item
 * and then refreshes pager and title, or finishes once nothing is left. The activity stays
 * registered with EventBus from onCreate to onDestroy.
 */
package com.welnelin.mishifeng.publish.view.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.tracker.TrackerActivity;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.event.DeletePhotoEvent;
import com.welnelin.mishifeng.publish.view.adapter.UpdatableFragmentPagerAdapter;
import com.welnelin.mishifeng.publish.widget.PhotoUploadLayout;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/publish/gallery")
public class GalleryActivity extends TrackerActivity {
    ViewPager viewPager;
    GalleryPagerAdapter pagerAdapter;
    TextView titleView;
    /**
     * Replaced in onCreate by the intent's list, and set to an empty list rather than null when
     * that extra is absent.
     */
    private ArrayList<PhotoUploadLayout.PhotoItem> photoItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.publish_activity_gallery);
        StatusBarCompat.setFitsSystemWindows(getWindow(), false);
        // The intent must carry extras; "gallery_list" is read as a serializable ArrayList.
        photoItems = (ArrayList<PhotoUploadLayout.PhotoItem>) getIntent().getExtras().getSerializable("gallery_list");
        if(photoItems == null){
            photoItems = new ArrayList<>();
        }
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener((view) -> this.finish());
        viewPager = findViewById(R.id.vp_gallery);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);

        findViewById(R.id.iv_delete).setOnClickListener((v)->{
                try {

                 // The pager index is used as the list index; the try block catches any exception
                 // from get or show, such as an index into an empty list.
                 PhotoUploadLayout.PhotoItem photoItem = photoItems.get(viewPager.getCurrentItem());
                    // The dialog gets the item id, not the pager index, because onEventDelete
                    // matches the event's position against item ids.
                    DeleteBottomDialogFragment deleteBottomDialog = DeleteBottomDialogFragment.newInstance(photoItem.getId(),photoItem.getPath());
                    deleteBottomDialog.show(getSupportFragmentManager(), "Custom Bottom Sheet");
                }catch (Exception e){
                   e.printStackTrace();
                }

		});
        pagerAdapter = new GalleryPagerAdapter(this.getSupportFragmentManager(), photoItems);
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
        // A missing "gallery_position" reads as 0, so the first page is shown.
        viewPager.setCurrentItem(getIntent().getExtras().getInt("gallery_position"));
        // The title is set directly here because setting the start page does not go through the
        // page-change listener's title update in every case, for example when the position is
        // already 0.
        updateTitle(viewPager.getCurrentItem());
    }

    private void updateTitle(int position) {
        // For example, the second page of five reads "2/5".
        titleView.setText(String.format("%d/%d",position + 1,photoItems.size()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(DeletePhotoEvent event){
        // A failed deletion leaves the list and pager as they were.
        if(event.getSelected()){
			Iterator<PhotoUploadLayout.PhotoItem> iterable= photoItems.iterator();
			while (iterable.hasNext()){
				PhotoUploadLayout.PhotoItem item = iterable.next();
				// The event's position field is compared with item ids, since the delete dialogs
				// fill it with the id.
				if(event.getPosition() != item.getId()){
					continue;
				}
				// Removing through the iterator keeps the loop valid, and since the loop goes on,
				// every item carrying that id is removed.
				iterable.remove();
				// Deleting the last item closes the gallery instead of leaving an empty pager.
				if(photoItems.isEmpty()){
					finish();
				}else{
					pagerAdapter.notifyDataSetChanged();
					// The title is recomputed from the pager's current index and the shrunken list
					// size.
					updateTitle(viewPager.getCurrentItem());
				}
			}
        }
    }


    /**
     * Pages are GalleryFragments built from the shared list, which the adapter holds by reference.
     */
    public static class GalleryPagerAdapter extends UpdatableFragmentPagerAdapter {
        private List<PhotoUploadLayout.PhotoItem> items;

        public GalleryPagerAdapter(FragmentManager fm, List<PhotoUploadLayout.PhotoItem> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            GalleryFragment fragment = new GalleryFragment();
            fragment.setPath(items.get(position).getPath());
            return fragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The item id, not the position, is reported as the page's id.
            return items.get(position).getId();
        }

        @Override
        public int getItemPosition(Object object) {
            // A page's new index is found by its path, so pages shift after a removal. An empty
            // path or one no longer in the list gives POSITION_NONE, which drops the page, and
            // duplicate paths map to the first match.
            String itemPath = ((GalleryFragment)object).getPath();
            if (!TextUtils.isEmpty(itemPath)) {
                for (int i = 0; i < items.size(); i++) {
                    if (itemPath.equals(items.get(i).getPath())) {
                        return i;
                    }
                }
            }
            return POSITION_NONE;
        }
    }
}
