/*
 * Shows a search history row and a hot-search tag row, and reports taps on either row through
 * OnSearchTagClickListener. onCreate calls copyTrackParams, which reads the arguments, loads the
 * history as JSON from Settings under the passed key, and starts observing hot tags from
 * TagSearchViewModel. onCreateView then fills the history row and sets up the hot row. The host
 * calls addHistory when a search runs; saveHistoryTag updates the list, redraws the row and writes
 * the JSON back under the same key.
 */
package com.welnelin.mishifeng.search.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.main.common.article.viewmodel.TagSearchViewModel;
import com.welnelin.mishifeng.main.common.widget.TagFlowLayout;
import com.welnelin.mishifeng.search.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.ArrayList;

@SensorsDataFragmentTitle(title = "搜索")
public class SearchFragment extends TrackerFragment {


    private OnSearchTagClickListener listener;
    public TagFlowLayout historyLayout;
    public TagFlowLayout hotLayout;
    private ArrayList<Tags> tags = new ArrayList<Tags>();
    private TagSearchViewModel viewModel;

    private String key;

    private boolean showHotFlow= false;

    private String pageSource;

    /**
     * Without arguments, key stays null and showHotFlow stays false.
     */
    private void copyTrackParams() {
        if (getArguments() != null) {
            key = getArguments().getString("key");
            pageSource = getArguments().getString("page_source");
            showHotFlow = getArguments().getBoolean("isShowHotFlow",false);
        }


        String tagsString = Settings.getString(key);
        if (!TextUtils.isEmpty(tagsString)) {
            Gson gson = new Gson();
            // If the stored string is empty, tags keeps the empty list from its field initializer.
            tags = gson.fromJson(tagsString, new TypeToken< ArrayList<Tags>>(){}.getType());
        }

        viewModel = new ViewModelProvider(this).get(TagSearchViewModel.class);
        // The observer writes to hotLayout, which is only assigned in initView, so it relies on
        // results arriving after onCreateView.
        viewModel.getTagsResultsLiveData().observe(this, tagsResource -> {

            if (tagsResource == null) {
                return;
            }
            switch (tagsResource.status) {
                case SUCCESS:
                    Page<Tags> page = tagsResource.data;
                    // A successful but empty page hides the hot row, as does an error; any other
                    // status leaves the row as it is.
                    if (page != null && page.getList() != null && !page.getList().isEmpty()) {
                        ArrayList<Tags> list = page.getList();
                        hotLayout.setVisibility(View.VISIBLE);
                        showHotTags(list);
                    } else {
                        hotLayout.setVisibility(View.GONE);
                    }
                    break;
                case ERROR:
                    hotLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        });

        // Hot tags are only requested when the host enabled the hot row.
        if (showHotFlow) {
            viewModel.loadTags();
        }
    }

    private void initView(View view) {

        historyLayout = view.findViewById(R.id.layout_tag_history);
        historyLayout.setTitle("最近搜索");
        historyLayout.setMaxRows(3);

        historyLayout.setOnItemClickListener((TagFlowLayout.OnItemClickListener<Tags>) tag -> {
            if (listener != null) {
                listener.onSearchTagClick(tag.getName());
            }

            TrackManager.trackSearchDetail(tag.getName(), "历史搜索", "搜索页面", pageSource);
        });
        // A null or empty list hides the row; otherwise the row is rebuilt in list order, which
        // saveHistoryTag keeps newest first.
        if (tags == null || tags.isEmpty()) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            historyLayout.clearTags();
            for (Tags tag : tags) {
                historyLayout.addTag(tag.getName(), tag.getIcon(), tag);
            }
        }

        hotLayout = view.findViewById(R.id.layout_tag_hot);
        hotLayout.setTitle("# 热门搜索");
        hotLayout.setOnItemClickListener((TagFlowLayout.OnItemClickListener<Tags>) tag -> {
            if (listener != null) {
                listener.onSearchTagClick(tag.getName());
            }
            TrackManager.trackSearchDetail(tag.getName(), "热门搜索", "搜索页面", pageSource);

            Tracker.trackEventParam("c_search_hot", "hotKeywordId",
                    String.valueOf(tag.getName()));
        });

        // The hot row starts hidden unless enabled; the observer above can change this once tags
        // load.
        hotLayout.setVisibility(showHotFlow ? View.VISIBLE : View.GONE);
    }



    public void setOnSearchTagClickListener(OnSearchTagClickListener listener) {
        // Without a listener, tag taps only send tracking events.
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        copyTrackParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment_search, container, false);
        initView(view);
        return view;
    }



    private void saveHistoryTag(Tags newTag) {
        if (tags == null)  {
            return;
        }
        // Matching is by exact name, so repeating a search neither adds a duplicate nor moves the
        // old entry to the front.
        for (Tags tag : tags) {
            if (tag.getName().equals(newTag.getName())) {
                return;
            }
        }
        // Both branches put the tag at the front; on an empty list add(0, x) and add(x) give the
        // same result.
        if (tags.size() == 0) {
            tags.add(newTag);
        } else {
            tags.add(0,newTag);
        }

        // Only one tag is added per call, so dropping index 20 caps the list at 20 by removing the
        // oldest: 20 entries become 21, then 20 again.
        if (tags.size() > 20) {
            tags.remove(20);
        }
        historyLayout.clearTags();

        for (Tags tag : tags) {
            // The row is cleared and fully rebuilt, so it always matches the list order.
            historyLayout.addTag(tag.getName(), newTag.getIcon(), tag);
        }
        if (historyLayout.getVisibility() != View.VISIBLE) {
            historyLayout.setVisibility(View.VISIBLE);
        }

        // The whole list is written under key, replacing the value copyTrackParams read.
        Gson gson = new Gson();
        String tagsString = gson.toJson(tags);
        Settings.putString(key,tagsString);
    }

    private void showHotTags(ArrayList<Tags> tags) {
        // Null or empty input leaves the current hot tags in place.
        if (tags != null && !tags.isEmpty()) {
            hotLayout.clearTags();
            for (Tags tag : tags) {
                hotLayout.addTag(tag.getName(), tag.getIcon(), tag);
            }
        }
    }
    public void addHistory(String key) {
        // Only the name is set on the new tag, and saveHistoryTag matches on that name.
        Tags tag = new Tags();
        tag.setName(key);
        saveHistoryTag(tag);
    }
    public interface OnSearchTagClickListener {
        void onSearchTagClick(String key);
    }
}
