/*
 * Shows a video preview screen: it places a preview fragment for the "path" intent extra in the
 * content container and closes when back is tapped.
 */
package com.welnelin.mishifeng.video;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.mishifeng.publish.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 视频预览
 */

@Route(path = "/publish/video/preview")
public class VideoPreviewActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // 初始化导航条
        findViewById(R.id.btn_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPreviewActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 添加预览片段
        VideoPreviewFragment fragment = VideoPreviewFragment.newInstance(
                getIntent().getStringExtra("path")
        );
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace, not add, so that when the activity is recreated the restored fragment in the
        // container is swapped out instead of a second one stacking on top.
        transaction.replace(R.id.content_container, fragment, "video");
        // The commit still goes through if the activity state has already been saved.
        transaction.commitAllowingStateLoss();
    }
}
