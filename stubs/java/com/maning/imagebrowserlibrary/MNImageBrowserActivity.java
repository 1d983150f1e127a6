/*
 * Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary), which no registry serves: the
 * browser screen that MNImageBrowser opens. A black full-screen pager, one image per page loaded by
 * the ImageEngine, the page indicator, and the app's shade view on top. Its layout is built in
 * code. It needs an AppCompat theme without action bar in the manifest.
 */
package com.maning.imagebrowserlibrary;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MNImageBrowserActivity extends AppCompatActivity {
    /**
     * Set by MNImageBrowser.show for the screen it starts.
     */
    static ImageBrowserConfig pendingConfig;
    private static WeakReference<MNImageBrowserActivity> currentRef;

    private ImageBrowserConfig config;
    private ViewPager viewPager;
    private TextView indicatorView;
    private int currentPosition;

    static MNImageBrowserActivity current() {
        MNImageBrowserActivity activity = currentRef != null ? currentRef.get() : null;
        return activity != null && !activity.isFinishing() ? activity : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = pendingConfig;
        pendingConfig = null;
        if (config == null || config.imageList.isEmpty() || config.imageEngine == null) {
            // Nothing to show, e.g. after the process was recreated.
            finish();
            return;
        }
        currentRef = new WeakReference<>(this);
        applyOrientation();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        indicatorView = new TextView(this);
        indicatorView.setTextColor(Color.WHITE);
        indicatorView.setTextSize(16);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(indicatorView, indicatorParams);

        View shade = config.customShadeView;
        if (shade != null) {
            if (shade.getParent() instanceof ViewGroup) {
                ((ViewGroup) shade.getParent()).removeView(shade);
            }
            root.addView(shade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setContentView(root);

        viewPager.setAdapter(new ImagePagerAdapter());
        currentPosition = Math.max(0, Math.min(config.position, config.imageList.size() - 1));
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateIndicator();
                if (config.onPageChangeListener != null) {
                    config.onPageChangeListener.onPageSelected(position);
                }
            }
        });
        updateIndicator();
    }

    @Override
    protected void onDestroy() {
        if (currentRef != null && currentRef.get() == this) {
            currentRef = null;
        }
        // The shade view belongs to the caller; let it go with this screen.
        if (config != null && config.customShadeView != null
                && config.customShadeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) config.customShadeView.getParent()).removeView(config.customShadeView);
        }
        super.onDestroy();
    }

    int getCurrentPosition() {
        return currentPosition;
    }

    ArrayList<String> getImageList() {
        return config.imageList;
    }

    void removeImage(int position) {
        if (position < 0 || position >= config.imageList.size()) {
            return;
        }
        config.imageList.remove(position);
        if (config.imageList.isEmpty()) {
            finish();
            return;
        }
        viewPager.getAdapter().notifyDataSetChanged();
        currentPosition = viewPager.getCurrentItem();
        updateIndicator();
    }

    private void applyOrientation() {
        switch (config.screenOrientationType) {
            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    private void updateIndicator() {
        int count = config.imageList.size();
        if (config.indicatorHide || count <= 1) {
            indicatorView.setVisibility(View.GONE);
            return;
        }
        indicatorView.setVisibility(View.VISIBLE);
        if (config.indicatorType == ImageBrowserConfig.IndicatorType.DOTS) {
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    dots.append(' ');
                }
                dots.append(i == currentPosition ? '\u25CF' : '\u25CB');
            }
            indicatorView.setText(dots);
        } else {
            indicatorView.setText((currentPosition + 1) + "/" + count);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return config.imageList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(container.getContext());
            // A plain ImageView, so a page cannot be pinch-zoomed. The library's pages use a
            // zoomable photo view.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            View customView = null;
            if (config.customImageViewLayoutResId != 0) {
                customView = LayoutInflater.from(container.getContext())
                        .inflate(config.customImageViewLayoutResId, page, false);
                page.addView(customView);
            }
            ProgressBar loadingView = new ProgressBar(container.getContext());
            loadingView.setVisibility(View.GONE);
            page.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            container.addView(page);
            config.imageEngine.loadImage(MNImageBrowserActivity.this, config.imageList.get(position),
                    imageView, loadingView, customView);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt after a removal, so each shows the image now at its position.
            return POSITION_NONE;
        }
    }
}
