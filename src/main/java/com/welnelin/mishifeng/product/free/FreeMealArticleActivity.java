/*
 * Shows a full-screen list of free-meal articles under a titled toolbar with a back button.
 * onCreate sets the layout and status bar, wires the toolbar and pull-to-refresh in initView, then
 * inserts an ArticleListFragment flagged with isFreeMeal into the content container, but only on
 * first creation. Pulling to refresh reloads nothing here; it posts a sticky NotifyEvent for other
 * subscribers to act on.
 */
package com.welnelin.mishifeng.product.free;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.article.view.ArticleListFragment;
import com.welnelin.mishifeng.product.R;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class FreeMealArticleActivity extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private SimpleToolbar toolbar;

    private void initView() {
        this.toolbar = findViewById(R.id.title);
        this.toolbar.setInnerText("幸运小蜜蜂de探店报告");
        this.toolbar.setNavigationOnClickListener(v -> {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        this.swipeRefreshLayout = findViewById(R.id.refresh_layout);
        // The event is posted sticky so a subscriber that registers after the post still receives
        // the latest one. The spinner is cleared at once rather than waiting for any reload to
        // finish.
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
                EventBus.getDefault().postSticky(new NotifyEvent(-257));
                swipeRefreshLayout.setRefreshing(false);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity_free_meal_article);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        initView();
        // On recreation the fragment manager restores the earlier fragment itself, so replacing it
        // again here would build a second copy.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFreeMeal", true);
            ArticleListFragment fragment = new ArticleListFragment();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_container, fragment, ProductFreeListFragment.class.getName());
            transaction.commit();
        }
    }
}
