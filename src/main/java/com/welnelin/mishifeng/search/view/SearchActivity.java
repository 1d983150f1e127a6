/*
 * Runs a single search screen in which a SearchFragment of history and hot tags and a hidden
 * result fragment share the fl_container slot; a search swaps which one is shown. onCreate reads
 * keyword and page_source from the intent and calls setupFragments, which takes the result
 * fragment from a plugin or builds an article list. onPostCreate then passes the intent keyword to
 * doSearch, so the screen can open already showing results. Later searches come from the
 * keyboard's search action and from tag taps through onSearchTagClick. onBackPressed steps from
 * results back to the tag list before it closes the screen.
 */
package com.welnelin.mishifeng.search.view;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.KeyboardUtil;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.provider.ISearch;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.main.common.article.view.ArticleListFragment;
import com.welnelin.mishifeng.search.R;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

import org.cn.plugin.PluginException;

@Route(path = "/search/article")
public class SearchActivity extends MSFBaseActivity implements SearchFragment.OnSearchTagClickListener {


    /**
     * Both are assigned in setupFragments; doSearch and onBackPressed use them without null
     * checks, so they need setupFragments to have completed.
     */
    Fragment searchFragment;
    Fragment resultFragment;

    private EditText searchEdit;
    private String keyword;  // 搜索关键字
    private String pageSource;



    private FragmentManager fragmentManager;



    private void setupFragments(Bundle savedInstanceState) {
        // After a restore the fragment manager brings back the old fragments; removing them all
        // leaves the fresh pair added below alone in fl_container, and commitAllowingStateLoss
        // does not throw if state was already saved.
        if (null != savedInstanceState) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                ft.remove(fragments.get(i));
            }
            ft.commitAllowingStateLoss();
        }

        TextView cancleText = findViewById(R.id.tv_cancle);
        cancleText.setText(R.string.cancel);
        // Cancel goes through onBackPressed, so while results are showing it returns to the tag
        // list instead of closing.
        cancleText.setOnClickListener(v -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        searchEdit = findViewById(R.id.et_search_keywords);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        KeyboardUtil.showKeyboard(this,searchEdit);

        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is trimmed, so input of only spaces becomes empty and doSearch ignores
                // it, while the tracking call below still runs with the empty key.
                final String key = searchEdit.getText().toString().trim();
                doSearch(key);

                TrackManager.trackSearchDetail(key, "输入搜索","探店搜索",pageSource);

                return true;
            }
            return false;
        });

        searchEdit.setOnClickListener(v -> {
            Tracker.trackEventValue("c_search_input", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });



        fragmentManager = SearchActivity.this.getSupportFragmentManager();
        // With no pluginId extra, the default article list is used; method is only read on the
        // plugin path.
        String pluginId = null;
        try {
            String method = "";
            if (getIntent().getExtras() != null) {
                 pluginId = getIntent().getExtras().getString("pluginId");
                 method = getIntent().getExtras().getString("method");
            }
            if (pluginId != null) {
                // The plugin result is cast to Fragment and later to ISearch, so the plugin must
                // return an object that is both.
                resultFragment = (Fragment)PluginUtils.invokePlugin(pluginId,
                        method);
            } else {
                resultFragment = new ArticleListFragment();
                Bundle args = new Bundle();
                args.putBoolean("refreshEnable", false);
                args.putString("source", "1");
                args.putString("page_name", "搜索页");
                resultFragment.setArguments(args);
            }


            // The hint, the history flag and the history key all come from the result fragment
            // through ISearch; SearchFragment uses that key to store its history list.
            searchEdit.setHint(((ISearch) resultFragment).getHint());
            ((ISearch) resultFragment).setShowHistory(true);
            searchFragment = new SearchFragment();
            ((SearchFragment)searchFragment).setOnSearchTagClickListener(this);

            Bundle searchArgs = new Bundle();
            searchArgs.putString("key", ((ISearch) resultFragment).getKeyword());
            searchArgs.putBoolean("isShowHotFlow", ((ISearch) resultFragment).isEnabled());
            searchArgs.putString("page_source",pageSource);
            searchFragment.setArguments(searchArgs);

            // The search fragment is added visible and the result fragment hidden, both in one
            // container, so the screen starts on the tag list; later code only flips visibility
            // rather than replacing fragments.
            FragmentTransaction addSearchTransaction = fragmentManager.beginTransaction();
            addSearchTransaction.add(R.id.fl_container,searchFragment, "search");
            addSearchTransaction.commit();

            FragmentTransaction addResultTransaction = fragmentManager.beginTransaction();
            addResultTransaction.add(R.id.fl_container,  resultFragment, "articles");
            addResultTransaction.hide(resultFragment);
            addResultTransaction.commit();
        } catch (PluginException e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Visible results mean back returns to the tag list; commitNow applies the swap at once,
        // before the keyboard is shown for the search box.
        if (resultFragment.isVisible()) {
            FragmentTransaction showSearchTransaction = fragmentManager.beginTransaction();
            showSearchTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            showSearchTransaction.hide(resultFragment);
            showSearchTransaction.show(searchFragment);
            showSearchTransaction.commitNow();

            KeyboardUtil.showKeyboard(this,searchEdit);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_activity_search);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color) ,
                true);
        // Either extra may be absent and read as null; a null or empty keyword makes the doSearch
        // call in onPostCreate do nothing.
        keyword = getIntent().getStringExtra("keyword");
        pageSource = getIntent().getStringExtra("page_source");
        setupFragments(savedInstanceState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, so searchEdit and both fragments exist when the initial keyword is
        // applied.
        doSearch(keyword);

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }

    private void doSearch(String keyword) {
        // Null or empty keys are ignored. For "noodles", the box gets the text with the cursor at
        // 7, the key joins the history, the result fragment receives it, and one transaction hides
        // the tag list and shows the results.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            ((SearchFragment)searchFragment).addHistory(keyword);


            ((ISearch) resultFragment).setKeyword(keyword);


            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.hide(searchFragment);

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.show(resultFragment);
            ft.commit();

            KeyboardUtil.hideKeyboard(searchEdit);
        }
    }


    @Override
    public void onSearchTagClick(String keyword) {
        doSearch(keyword);
    }
}
