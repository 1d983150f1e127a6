/*
 * Runs one search tab inside SearchTabsActivity. Each instance builds a result fragment chosen by
 * searchType and a SearchFragment tag list, adds both to its own fl_container through the child
 * fragment manager, and swaps them on search and back. The activity's shared search box, tab bar
 * and view pager are reached through tabsActivity, which is set in onCreateView. A non-empty
 * searchKey argument starts a search shortly after the view is built; tag taps start later ones
 * through onSearchTagClick.
 */
package com.welnelin.mishifeng.search.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.android.common.utils.KeyboardUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.provider.ISearch;
import com.welnelin.mishifeng.main.common.article.view.ArticleListFragment;
import com.welnelin.mishifeng.main.common.article.view.BranchListFragment;
import com.welnelin.mishifeng.main.common.article.view.UserListFragment;
import com.welnelin.mishifeng.product.view.ProductListFragment;
import com.welnelin.mishifeng.search.R;
import com.welnelin.vendor.RpcEngine;

import java.util.List;

public class SearchTabItemFragment extends TrackerFragment implements SearchFragment.OnSearchTagClickListener {

    /**
     * Read from the arguments in onCreateView; initView maps 0 to articles, 1 to users, 2 to
     * products and 3 to branches.
     */
    int searchType;
    String searchKey;
    String pageSource = "";
    SearchTabsActivity tabsActivity;

    private FragmentManager childFragmentManager;


    Fragment searchFragment;
    Fragment resultFragment;

    public static SearchTabItemFragment newInstance(int type, String pageSource) {
        // Passes an empty key, so no initial search is posted.
        return newInstanceWithSource(type,"",pageSource);
    }

    private void initView(View view, Bundle savedInstanceState) {
        // Removes restored child fragments, so only the pair built below share fl_container.
        if (null != savedInstanceState) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                ft.remove(fragments.get(i));
            }
            ft.commitAllowingStateLoss();
        }


        childFragmentManager = getChildFragmentManager();

        // searchType must be 0 to 3, since the ISearch calls below need a result fragment.
        if (searchType == 0) {
            resultFragment = new ArticleListFragment();
            Bundle args = new Bundle();
            args.putBoolean("refreshEnable", false);
            args.putString("page_name", "搜索页");
            resultFragment.setArguments(args);
        } else if (searchType == 1) {
            resultFragment = new UserListFragment();
        } else if (searchType == 2) {
            resultFragment = new ProductListFragment();
            Bundle args = new Bundle();
            args.putString("page_source", "觅食记");
            args.putString("pluginId", "product");
            args.putString("method", "searchProduct");
            resultFragment.setArguments(args);
        } else if (searchType == 3) {
            resultFragment = new BranchListFragment();
        }

        // As in SearchActivity, the hint, the history flag and the history storage key all come
        // from the result fragment through ISearch.
        tabsActivity.searchEditText.setHint(((ISearch) resultFragment).getHint());
        ((ISearch) resultFragment).setShowHistory(true);
        searchFragment = new SearchFragment();
        ((SearchFragment)searchFragment).setOnSearchTagClickListener(this);

        Bundle searchArgs = new Bundle();
        searchArgs.putString("key", ((ISearch) resultFragment).getKeyword());
        searchArgs.putString("page_source",pageSource);
        searchArgs.putBoolean("isShowHotFlow", ((ISearch) resultFragment).isEnabled());
        searchFragment.setArguments(searchArgs);

        FragmentTransaction addSearchTransaction = childFragmentManager.beginTransaction();
        addSearchTransaction.add(R.id.fl_container,searchFragment, "search");
        addSearchTransaction.commit();

        // The branches differ only in the fragment tag: products for type 2, articles for the
        // others.
        if (searchType == 2) {
            FragmentTransaction addResultTransaction = childFragmentManager.beginTransaction();
            addResultTransaction.add(R.id.fl_container,  resultFragment, "products");
            addResultTransaction.hide(resultFragment);
            addResultTransaction.commit();
        } else {
            FragmentTransaction addResultTransaction = childFragmentManager.beginTransaction();
            addResultTransaction.add(R.id.fl_container,  resultFragment, "articles");
            addResultTransaction.hide(resultFragment);
            addResultTransaction.commit();
        }

        if (!TextUtils.isEmpty(searchKey)) {
            // The search runs on the main thread after a delay and is skipped if the child
            // fragment manager has been destroyed by then.
            RpcEngine.postToMainDelayed(() -> {
                if (!childFragmentManager.isDestroyed()) {
                    doSearch(searchKey);
                }
            }, 100);

        }
    }

    public void doSearch(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Without the host activity or its tab bar nothing happens, not even the history
            // update.
            if (tabsActivity != null && tabsActivity.tabLayout != null) {
                // A search shows the tab bar and enables paging in the pager; onBackPressed hides
                // the tab bar again.
                tabsActivity.tabLayout.setVisibility(View.VISIBLE);
                tabsActivity.viewPager.setScroll(true);
                tabsActivity.searchEditText.setText(key);
                tabsActivity.searchEditText.setSelection(key.length());
                ((SearchFragment)searchFragment).addHistory(key);


                ((ISearch) resultFragment).setKeyword(key);

                FragmentTransaction ft = childFragmentManager.beginTransaction();
                ft.hide(searchFragment);

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.show(resultFragment);
                ft.commit();

                KeyboardUtil.hideKeyboard(tabsActivity);
            }
        }
    }

    /**
     * Not an override, so the host must call it. With results visible it returns to the tag list;
     * otherwise it finishes the host activity, or, with no activity attached, navigates to the
     * home route.
     */
    public void onBackPressed() {
        if (resultFragment!= null && resultFragment.isVisible()) {


            tabsActivity.tabLayout.setVisibility(View.GONE);
            FragmentTransaction showSearchTransaction =  childFragmentManager.beginTransaction();
            showSearchTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            showSearchTransaction.hide(resultFragment);
            showSearchTransaction.show(searchFragment);
            showSearchTransaction.commit();

            KeyboardUtil.showKeyboard(tabsActivity,tabsActivity.searchEditText);
        } else if(getActivity() != null){
            getActivity().finish();
        } else {
            JumpService.navigateLoginRequired("/main/home", Bundle.EMPTY, false);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment_search_item, container, false);
        // The cast throws ClassCastException under any other host activity.
        tabsActivity = (SearchTabsActivity)getActivity();




        // Missing arguments give type 0, an empty key and an empty page source; Bundle.getString
        // with a default also turns a stored null into "", which keeps pageSource non-null for the
        // equals call in onSearchTagClick.
        searchType = getArguments() != null ? getArguments().getInt("searchType",
                0) :
                0;

        searchKey = getArguments() != null ? getArguments().getString("searchKey", "") : "";

        pageSource = getArguments() != null ? getArguments().getString("page_source", "") : "";
        initView(view, savedInstanceState);
        return view;
    }
    public static SearchTabItemFragment newInstanceWithSource(int type, String key, String pageSource) {
        // All three values go into the arguments, so they survive re-creation and are read back in
        // onCreateView.
        Bundle bundle = new Bundle();
        bundle.putInt("searchType", type);
        bundle.putString("searchKey", key);
        bundle.putString("page_source",pageSource);
        SearchTabItemFragment fragment = new SearchTabItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSearchTagClick(String key) {
        // After a tag search, a tab whose pageSource equals that specific source string also moves
        // the shared pager to index 2 with a smooth scroll.
        doSearch(key);

        if (pageSource.equals("探店页")) {
            tabsActivity.viewPager.setCurrentItem(2,true);
        }
    }
}
