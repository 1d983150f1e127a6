/*
 * Loads the list of report reasons through ReportReasonsViewModel and shows it in a RecyclerView.
 * A tap on a reason does one of two things, chosen by the "isAnother" extra. It either returns the
 * reason to the caller as an activity result, or it opens the report detail route with the reason
 * and article id in a Bundle. The keys "reportName", "reportId" and "articleId" are the ones
 * ReportDetailActivity reads, in its intent or its result. The screen closes after either choice.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.ReportReasonEntity;
import com.welnelin.mishifeng.main.common.article.view.adapter.ReportReasonAdapter;
import com.welnelin.mishifeng.main.common.article.viewmodel.ReportReasonsViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

@Route(path = "/article/report-reasons")
public class ReportReasonsActivity extends MSFBaseActivity {

    private ReportReasonsViewModel viewModel;
    private RecyclerView recyclerView;
    private ReportReasonAdapter adapter;
    private List<ReportReasonEntity> reasons;
    /**
     * Replaced in onCreate by the "article_id" extra. getStringExtra returns null when that extra
     * is absent, so the empty default does not survive.
     */
    private String articleId = "";
    private SimpleToolbar toolbar;
    /**
     * True when the caller waits for a result: the tapped reason goes back through setResult
     * instead of opening a new detail screen.
     */
    private boolean returnResult = false;

    private void initView() {
        toolbar = findViewById(R.id.mToolbar);
        toolbar.setInnerText("举报理由");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this,
                getResources().getColor(R.color.toolbar_color), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_report_reasons);

        articleId = getIntent().getStringExtra("article_id");
        // When opened from the report detail screen, the chosen reason is returned as a result
        returnResult = getIntent().getBooleanExtra("isAnother", false);
        viewModel = new ViewModelProvider(this).get(ReportReasonsViewModel.class);
        initView();
        // The observer is attached after the request. LiveData hands its latest value to a newly
        // active observer, so a result that arrives in between is still seen.
        viewModel.requestReasons(9);
        viewModel.getReasonsLiveData().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    // A null or empty list sets no adapter, so the screen stays blank and shows no
                    // message.
                    if (resource.data != null && !resource.data.getList().isEmpty()) {
                        reasons = resource.data.getList();
                        adapter = new ReportReasonAdapter(R.layout.main_report_reason_item, reasons);
                        recyclerView.setAdapter(adapter);
                        // A fresh adapter and click listener are created on each SUCCESS, bound to
                        // that response's list.
                        adapter.setOnItemClickListener((ada, view, position) -> {
                            if (returnResult) {
                                Intent intent = new Intent();
                                intent.putExtra("reportName", reasons.get(position).getName());
                                // The id is sent as a String because the detail screen reads it
                                // with getStringExtra, which returns null for an extra of any
                                // other type.
                                intent.putExtra("reportId",
                                        String.valueOf(resource.data.getList().get(position).getId()));
                                intent.putExtra("articleId", articleId);
                                setResult(RESULT_OK, intent);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("reportName", reasons.get(position).getName());
                                bundle.putString("reportId",
                                        String.valueOf(resource.data.getList().get(position).getId()));
                                bundle.putString("articleId", articleId);
                                JumpService.navigate("/article/report-detail", bundle);
                            }
                            // Runs on both paths. In the navigate branch, the new detail screen
                            // takes this screen's place.
                            finish();
                        });
                    }
                    break;
                case ERROR:
                    // A failed load only shows the message; no retry is offered here.
                    ToastUtils.showToast(resource.message);
                    break;
                case LOADING:
                    break;
            }
        });
    }
}
