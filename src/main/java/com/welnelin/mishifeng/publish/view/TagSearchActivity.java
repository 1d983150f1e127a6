/*
 * Lets the user choose up to three tags for a post, from topic, recent, hot or keyword-search
 * lists. onCreate takes the already chosen tags and an order type from the intent, and loads
 * recent tags from Settings as JSON. It then registers LiveData observers on the view model,
 * builds the views and requests the tag lists. addTag and the chip delete listener change
 * addedTags, mark the screen as changed and redraw the chips. When the cancel/done button is
 * pressed after a change, the chosen tags are merged into a capped, de-duplicated history, saved,
 * and returned under "tags".
 */
package com.welnelin.mishifeng.publish.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.model.Tags;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.FlowLayout;
import com.welnelin.mishifeng.main.common.article.model.TagsPage;
import com.welnelin.mishifeng.main.common.article.viewmodel.TagSearchViewModel;
import com.welnelin.mishifeng.main.common.widget.TagFlowLayout;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.view.adapter.TagSearchResultAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/publish/tags")
public class TagSearchActivity extends MSFBaseActivity {

    /**
     * Tags chosen so far, seeded from the intent and returned to the caller; addTag keeps it at
     * three or fewer.
     */
    private ArrayList<Tags> addedTags;
    /**
     * Recently used tags, most recent first, persisted as JSON under "key.tag.history".
     */
    private ArrayList<Tags> historyTags;
    private FlowLayout addedFlow;
    private TagFlowLayout hotFlow,topicsFlow, historyFlow;
    private RecyclerView searchResultList;
    private TagSearchResultAdapter resultAdapter;
    private TagSearchViewModel viewModel;
    private TextView tvCancel;
    private View searchWrapper;
    private EditText etKeywords;

    /**
     * Set by every successful add or delete; only when true does the button save history and set
     * RESULT_OK.
     */
    private boolean changed = false;
    /**
     * Read from the intent; together with one specific tag name it blocks that tag's deletion in
     * OnAddedDeleteListener.
     */
    private String orderType = "";

    private void initData() {
        viewModel.loadTags();
    }

    private void initView() {
        //取消/完成按钮
        tvCancel = findViewById(R.id.tv_cancle);
        tvCancel.setText(R.string.cancel);
        tvCancel.setOnClickListener(v -> {
            if (changed) {
                //更新历史标签
                for (int i = 0; i < addedTags.size(); i++) {
                    Tags tags = addedTags.get(i);
                    historyTags.add(0, tags);
                }

                // Keeps the first occurrence of each tag, which is the most recent, and stops at
                // 20; contains relies on Tags.equals.
                ArrayList<Tags> newHistory = new ArrayList<>();
                for (int i = 0; i < historyTags.size(); i++) {
                    Tags tags = historyTags.get(i);
                    //去重
                    if (newHistory.contains(tags)) continue;
                    newHistory.add(tags);
                    //只保存20个
                    if (newHistory.size() >= 20) break;
                }

                historyTags.clear();
                historyTags.addAll(newHistory);

                //序列化
                Gson gson = new Gson();
                String json = gson.toJson(historyTags);
                // Replaces the whole stored history with the merged list.
                Settings.putString("key.tag.history", json);

                //返回已添加的标签
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("tags", addedTags);
                // If nothing changed, the screen finishes without calling setResult, so the caller
                // receives RESULT_CANCELED and no tags.
                setResult(RESULT_OK, intent);
            }
            finish();
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //刷新标签
                resultAdapter.setKeyword(s.toString());
                // Clearing the text hides the results and shows the browse panels without a query;
                // any other text starts a search whose result arrives through the search LiveData
                // observer.
                if (TextUtils.isEmpty(s.toString())) {
                    searchResultList.setVisibility(View.GONE);
                    searchWrapper.setVisibility(View.VISIBLE);
                } else {
                    //搜索
                    viewModel.searchTags(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        //搜索框
        etKeywords = findViewById(R.id.et_search_keywords);
        etKeywords.setHint("添加美食标签");
        etKeywords.addTextChangedListener(watcher);

        searchWrapper = findViewById(R.id.layout_wrapper);

        //已添加的标签
        addedFlow = findViewById(R.id.layout_tag_added);
        addedFlow.setMinimumHeight(DipUtil.dipToPx(this, 30));
        addedFlow.setChildSpacing(DipUtil.dipToPx(this, 5));
        addedFlow.setRowSpacing(DipUtil.dipToPx(this, 5));
        refreshAddedTags();

        // 话题标签
        topicsFlow = findViewById(R.id.layout_tag_topics);
        TextView tv_tag_topics_title = topicsFlow.findViewById(R.id.tv_tag_flow_title);
        tv_tag_topics_title.getPaint().setFakeBoldText(true);
        topicsFlow.setTitle("本期话题标签");
        topicsFlow.setMaxRows(1);
        topicsFlow.setOnItemClickListener(new TagFlowLayout.OnItemClickListener<Tags>() {
            @Override
            public void onItemClick(Tags tag) {
                addTag(tag);
            }
        });

        //历史标签
        historyFlow = findViewById(R.id.layout_tag_history);
        TextView tv_tag_history_title = historyFlow.findViewById(R.id.tv_tag_flow_title);
        tv_tag_history_title.getPaint().setFakeBoldText(true);
        historyFlow.setTitle("最近用过的标签");
        historyFlow.setMaxRows(3);
        historyFlow.setOnItemClickListener(new TagFlowLayout.OnItemClickListener<Tags>() {
            @Override
            public void onItemClick(Tags tag) {
                addTag(tag);
            }
        });

        // The history section is filled once here from what onCreate loaded and is not refreshed
        // while the screen is open.
        if (historyTags == null || historyTags.isEmpty()) {
            historyFlow.setVisibility(View.GONE);
        } else {
            historyFlow.setVisibility(View.VISIBLE);
            historyFlow.clearTags();
            for (Tags tag : historyTags) {
                historyFlow.addTag(tag.getName(), tag.getIcon(), tag);
            }
        }

        //热门搜索
        hotFlow = findViewById(R.id.layout_tag_hot);
        TextView tv_tag_hot_title = hotFlow.findViewById(R.id.tv_tag_flow_title);
        tv_tag_hot_title.getPaint().setFakeBoldText(true);
        hotFlow.setTitle("热门搜索");
        hotFlow.setOnItemClickListener(new TagFlowLayout.OnItemClickListener<Tags>() {
            @Override
            public void onItemClick(Tags tag) {
                addTag(tag);
            }
        });

        searchResultList = findViewById(R.id.layout_search_result);
        searchResultList.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new TagSearchResultAdapter(this);
        searchResultList.setAdapter(resultAdapter);

        // The watcher is detached while the box is cleared so that setText("") does not fire
        // onTextChanged; the panel visibility is then switched by hand.
        resultAdapter.setItemClickListener(tag -> {
            etKeywords.removeTextChangedListener(watcher);
            etKeywords.setText("");
            etKeywords.addTextChangedListener(watcher);
            addTag(tag);
            searchResultList.setVisibility(View.GONE);
            searchWrapper.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes directly, skipping the history save and the result that the cancel/done
        // button produces.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_activity_tag_search);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(getColor(R.color.toolbar_color));
        }

        addedTags = (ArrayList<Tags>) getIntent().getSerializableExtra("tags");
        orderType = getIntent().getStringExtra("orderType");
        // A missing "tags" extra starts the screen with an empty selection.
        if (addedTags == null) addedTags = new ArrayList<>();

        //解析历史标签
        String json = Settings.getString("key.tag.history");
        // An empty or missing setting, or JSON that parses to null, leaves the history as an empty
        // list.
        if (!TextUtils.isEmpty(json)) {
            historyTags = new Gson().fromJson(json, new TypeToken<ArrayList<Tags>>() {
            }.getType());
        }
        if (historyTags == null) historyTags = new ArrayList<>();

        // Observers are registered before initView creates the views they use; LiveData only
        // delivers once the activity is started, after onCreate has finished.
        viewModel = new ViewModelProvider(this).get(TagSearchViewModel.class);
        viewModel.getSearchResultsLiveData().observe(this, resource -> {
            if (resource == null) return;
            // Statuses other than SUCCESS and ERROR are ignored; a null list on success shows an
            // empty result list rather than the browse panels.
            switch (resource.status) {
                case SUCCESS:
                    Page<Tags> page = resource.data;
                    if (page == null) {
                        searchResultList.setVisibility(View.GONE);
                        searchWrapper.setVisibility(View.VISIBLE);
                        return;
                    }
                    ArrayList<Tags> tags = page.getList();
                    if (tags == null) tags = new ArrayList<>();
                    searchResultList.setVisibility(View.VISIBLE);
                    searchWrapper.setVisibility(View.GONE);
                    resultAdapter.setTags(tags);
                    break;
                case ERROR:
                    searchResultList.setVisibility(View.GONE);
                    searchWrapper.setVisibility(View.VISIBLE);
                    break;
            }
        });

        viewModel.getTagsResultsLiveData().observe(this, resource -> {
            if (resource == null) return;
            switch (resource.status) {
                case SUCCESS:
                    TagsPage<Tags> page = resource.data;
                    // A null page hides both the hot and topic sections.
                    if (page == null) {
                        hotFlow.setVisibility(View.GONE);
                        topicsFlow.setVisibility(View.GONE);
                        break;
                    }
                    if (page.getList() == null || page.getList().isEmpty()) {
                        hotFlow.setVisibility(View.GONE);
                    } else {
                        hotFlow.setVisibility(View.VISIBLE);
                        showHotTags(page.getList());
                    }
                    if (page.getTopicsTags() == null || page.getTopicsTags().isEmpty()) {
                        topicsFlow.setVisibility(View.GONE);
                    }else {
                        topicsFlow.setVisibility(View.VISIBLE);
                        showTopicTags(page.getTopicsTags());
                    }
                    break;
                // A load error hides only the hot section; the topic section keeps its current
                // visibility.
                case ERROR:
                    hotFlow.setVisibility(View.GONE);
                    break;
            }
        });

        initView();
        initData();
    }

    private void showTopicTags(List<Tags> topicsTags) {
        // An empty or null list returns early and leaves the tags already shown in place.
        if (topicsTags == null || topicsTags.isEmpty()) return;
        topicsFlow.clearTags();
        for (Tags tag : topicsTags) {
            topicsFlow.addTagWithColor(tag.getName(), tag.getIcon(), tag,R.color.color_f55050);
        }
    }

    private void refreshAddedTags() {
        // All chips are rebuilt from addedTags on every call, so the view always mirrors the list.
        addedFlow.removeAllViews();
        if (addedTags == null || addedTags.isEmpty()) {
            addedFlow.setVisibility(View.GONE);
            return;
        }
        addedFlow.setVisibility(View.VISIBLE);
        for (Tags tag : addedTags) {
            TextView tv = new TextView(this);
            tv.setBackgroundResource(R.drawable.publish_bg_tag_added);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_publish_tag_delete, 0);
            tv.setCompoundDrawablePadding(DipUtil.dipToPx(this, 10));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(DipUtil.dipToPx(this, 10), 0, DipUtil.dipToPx(this, 10), 0);
            tv.setTextSize(13);
            tv.setTextColor(Color.rgb(35, 24, 21));
            tv.setText(tag.getName());
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DipUtil.dipToPx(this, 30)));
            tv.setTag(tag);
            // Each chip's listener is bound to its own tag, so tapping a chip removes exactly that
            // tag.
            tv.setOnClickListener(new OnAddedDeleteListener(tag));
            addedFlow.addView(tv);
        }
    }

    private void updateDoneText() {
        // Once anything changes, the button reads "done" for the rest of the session and is never
        // set back.
        tvCancel.setText("完成");
    }

    private void showHotTags(List<Tags> list) {
        if (list == null || list.isEmpty()) return;
        hotFlow.clearTags();
        for (Tags tag : list) {
            hotFlow.addTag(tag.getName(), tag.getIcon(), tag);
        }
    }

    /**
     * 添加标签，最多三个
     */
    private void addTag(Tags tag) {
        // A tag that is already chosen is ignored before the limit check, so re-tapping it shows
        // no toast.
        if (addedTags.contains(tag)) return;

        // With three tags already chosen, a fourth only shows a toast and leaves the selection and
        // the changed flag untouched.
        if (addedTags.size() >= 3) {
            ToastUtils.showToast("最多添加三个标签");
            return;
        }

        changed = true;
        updateDoneText();
        addedTags.add(tag);
        refreshAddedTags();
    }

    class OnAddedDeleteListener implements View.OnClickListener {

        private Tags tag;

        OnAddedDeleteListener(Tags tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {

            // When orderType is "3", the tag with this name cannot be removed; a toast is shown,
            // and the selection and changed flag stay as they are.
            if(orderType!=null&&orderType.equals("3")&&tag.getName().equals("霸王餐")){
                ToastUtils.showToast("霸王餐文章无法删除此标签");
            }else {
                changed = true;
                updateDoneText();
                addedTags.remove(tag);
                refreshAddedTags();
            }
        }
    }
}
