/*
 * Screen listing locally saved article drafts, reached through the route /publish/local. onCreate
 * sets the status bar style, gets PublishViewModel and builds the toolbar, list and adapter in
 * initView; onResume then reloads drafts from the view model on every return, so the list reflects
 * drafts saved or removed elsewhere. An adapter observer switches an empty-state layout,
 * swipe-delete asks for confirmation before removing a draft, and tapping a draft navigates to
 * /publish/article/ with it unless a publish is already running. RESULT_OK is set at creation, so
 * the caller gets it whichever way the user leaves.
 */
package com.welnelin.mishifeng.publish.view;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.model.ArticleLocal;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.view.adapter.ArticleLocalAdapter;
import com.welnelin.mishifeng.publish.viewmodel.PublishViewModel;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@Route(path = "/publish/local")
public class ArticleLocalListActivity extends MSFBaseActivity {

    protected SimpleToolbar toolbar;
    protected View errorLayout;
    private ArticleLocalAdapter adapter;
    private PublishViewModel viewModel;

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Makes the draft-box event fire once per activity instance although initData runs on each
     * resume; it resets when the activity is recreated.
     */
    boolean draftTracked;

    private void initData() {
        // Final so the anonymous map initialiser below can read it; the tracked draft_num is the
        // size at first load, e.g. three drafts gives "3".
        final List<ArticleLocal> articleLocalList = viewModel.getLocalDrafts();
        adapter.setDataList(articleLocalList);
        if (!draftTracked) {
            draftTracked = true;
            // Double-brace initialisation: an anonymous HashMap subclass whose instance block adds
            // the single draft_num entry.
            Tracker.trackEventMap("c_draftbox", new HashMap<String, Object>() {
                {
                    put("draft_num", String.valueOf(articleLocalList.size()));
                }
            });
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        // Increases the toolbar's layout height in place by the status bar height before the first
        // layout pass uses it.
        toolbar.getLayoutParams().height += PhoneUtils.getStatusBarHeight(this);
        toolbar.setBackgroundResource(R.drawable.ic_nav_yellow_gird_bg_1);
        toolbar.setInnerText("我的草稿");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        // finish only marks the activity to close, so the click tracking after it still runs.
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        errorLayout = findViewById(R.id.layout_error);
        RecyclerView recyclerView = findViewById(R.id.rv_article);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ArticleLocalAdapter(this);
        // Only onChanged is overridden, so the empty layout is shown or hidden after full-change
        // notifications; range notifications such as single item removals do not reach this check.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter.getItems().isEmpty()) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                }
            }
        });
        adapter.setOnSwipeListener(new ArticleLocalAdapter.onSwipeListener() {
            @Override
            public void onDelete(int pos) {
                // pos is captured at swipe time and the item is looked up again only on confirm,
                // so the list must not change while the dialog is open.
                AlertDialog.Builder builder = new AlertDialog.Builder(ArticleLocalListActivity.this);
                builder.setMessage("确认要删除这篇草稿吗？");
                builder.setPositiveButton("确认", (dialog, which) -> {
                    try {
                        // removeLocalDraft returns the updated draft list, which replaces the
                        // adapter data; any exception, such as a stale pos out of range, is
                        // printed, the list stays as it was, and the delete event is still
                        // tracked.
                        adapter.setDataList(viewModel.removeLocalDraft((ArticleLocal) adapter.getItems().get(pos)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Tracker.trackEventValue("c_del_draft", "");
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
                // Cancel only records the dialog click; the draft and the list stay unchanged.
                builder.setNegativeButton("取消", (dialog, which) -> SensorsDataAutoTrackHelper.trackDialog(dialog, which));
                builder.show();
            }

            @Override
            public void onItemClick(int pos) {
                Bundle bundle = new Bundle();
                // The draft is passed whole as a Serializable under key_create_article, so
                // ArticleLocal and everything it references must be serializable.
                bundle.putSerializable("key_create_article", (Serializable) adapter.getItems().get(pos));
                // While AppConst.isPublishing is set, opening a draft is refused with a toast; the
                // click is tracked either way.
                if(AppConst.isPublishing){
                    ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                }else{
                    JumpService.navigate("/publish/article/", bundle);
                }
                Tracker.trackEventValue("c_draft", "");
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.publish_activity_article_local);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
        // Scoped to this activity, so the same PublishViewModel survives configuration changes;
        // initView and initData both rely on it being set first.
        viewModel = new ViewModelProvider(this).get(PublishViewModel.class);
        initView();
        setResult(RESULT_OK);
    }
}
