/*
 * Shows a tab's article list with a banner header above it. The list is an ArticleListFragment
 * hosted as a child, and the banner data comes from the MainViewModel shared by the whole
 * activity. showBanner() runs both when banner data is emitted and once after the child list first
 * resumes, because it can only attach the header after the list's header adapter exists. The first
 * successful attach caches the header view, and later calls re-bind that same view instead of
 * adding another.
 */
package com.welnelin.mishifeng.main.home.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.android.common.utils.Screen;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.article.view.ArticleListFragment;
import com.welnelin.mishifeng.main.home.model.Banner;
import com.welnelin.mishifeng.main.home.model.DataModel;
import com.welnelin.mishifeng.main.home.viewmodel.MainViewModel;
import com.welnelin.mishifeng.main.home.widget.BannerView;

import java.util.HashMap;

public class BannerWrapFragment extends TrackerFragment {
    private MainViewModel viewModel;
    private ArticleListFragment articleFragment;
    /**
     * Holds the header only after it has been added to the current child list's adapter; null
     * means the list has no banner yet.
     */
    private View bannerHeader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to the activity gives the same MainViewModel instance that MainFragment fills
        // with banners, so this fragment reads what was stored there.
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        // Every emission refreshes the banner header through showBanner().
        viewModel.getBannerLiveData().observe(this, d -> {
            showBanner();
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_article_list_wrap, container, false);
        // The child list created below is new and has no header, so the cached view must be
        // dropped or showBanner() would never add one to it.
        bannerHeader = null;

        articleFragment = new ArticleListFragment();
        // Forwards the category_id, tagTitle and source arguments set by the pager adapter to the
        // real list.
        articleFragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_fragment, articleFragment)

                .commitNowAllowingStateLoss();

        // Add the banner header once the article list has resumed, then stop listening
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                super.onFragmentResumed(fm, f);

                showBanner();
                // Unregistering after the first resume keeps later resumes of the child from
                // re-running the attach path; the false flag limits the callback to direct
                // children.
                getChildFragmentManager().unregisterFragmentLifecycleCallbacks(this);
            }
        }, false);

        return view;
    }

    private void showBanner() {
        try {
            // Reusing the cached header makes a repeat call refresh the same banner rather than
            // inflate a second one.
            View view = bannerHeader != null ? bannerHeader
                    : LayoutInflater.from(getContext()).inflate(R.layout.main_layout_banner, null);
            final DataModel<Banner> dataModel = viewModel.getBannerModel();
            // With no banner items the method returns early, so an existing header keeps showing
            // its previous banners.
            if (view == null|| dataModel ==null || dataModel.getList() == null || dataModel.getList().isEmpty()) {
                return;
            }
            int height = DipUtil.getScaledHeight(dataModel.getWidth(), dataModel.getHeight(), Screen.getInstance().width);
            FrameLayout flbanner = (FrameLayout) view.findViewById(R.id.fl_banner_layout);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = Screen.getInstance().width;
            // The frame spans the full screen width and is 5dp taller than the scaled banner
            // height.
            layoutParams.height = height + DipUtil.dipToPx(BaseApplication.getInstance(), 5);
            flbanner.setLayoutParams(layoutParams);

            BannerView bannerView = (BannerView) view.findViewById(R.id.banner_view);
            // The second argument passed is 3 * 1000 = 3000.
            bannerView.setData(dataModel.getList(), 3 * 1000);
            bannerView.setOnItemClickListener((index, banner) -> {
                JumpService.openScheme(banner.getLink());
                Tracker.trackEvent("c_home_banner", new HashMap<String, String>(){{
                    put("bannerId", String.valueOf(banner.getId()));
                }});
            });

            // Adds the header only once, and only when the list's header adapter exists; otherwise
            // the bound view is discarded and the next call inflates a fresh one.
            if (articleFragment.getHeaderAdapter() != null && bannerHeader == null) {
                articleFragment.getHeaderAdapter().addHeader(view);
                bannerHeader = view;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
