/*
 * Builds a full-screen publishing entry screen whose pages are an album picker, a camera page and,
 * unless the intent flags a report or feedback, a video recorder, shown in a pager driven by a
 * TabLayout. onCreate reads the intent flags before initView builds the adapter, because getCount
 * depends on them, and every page receives the intent's extras as arguments. A shared touch
 * listener on the tab views blocks the video tab when the user config denies video permission. A
 * static weak reference to the latest instance lets finishExisting close the screen, including
 * when a matching NotifyEvent arrives. Immersive mode is reapplied on focus and when the system
 * bars reappear.
 */
package com.welnelin.mishifeng.publish.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.demo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.editor.util.Common;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.main.common.widget.NoScrollViewPager;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.video.LittleVideoParamConfig;
import com.welnelin.mishifeng.video.VideoRecordFragment;
import com.welnelin.vendor.RpcEngine;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/publish/entrance")
public class PublishEntranceActivity extends MSFBaseActivity {
    /**
     * Set in onCreate to the newest instance; held weakly so this static field does not keep a
     * destroyed activity alive.
     */
    public static WeakReference<PublishEntranceActivity> instance;
    public TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private Adapter adapter;
    private boolean isReport = false;
    private boolean isFeedback = false;

    /**
     * Finishes the most recently created instance if it is still reachable, and does nothing
     * otherwise.
     */
    public static void finishExisting() {
        if (instance != null && instance.get() != null) {
            instance.get().finish();
        }
    }

    private void initView() {

        tabLayout = findViewById(R.id.tabs);

        viewPager = findViewById(R.id.entrance_view_pager);
        viewPager.setScroll(false);
        adapter = new Adapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Binding after the adapter is set makes TabLayout create one tab per page, titled by
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Any failure while wiring the touch listeners is only logged, and the affected tabs then
        // get no permission check.
        try {
            MyOnTouchListener myOnTouchListener = new MyOnTouchListener();
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View tabView = getTabView(tabLayout, i);
                if (tabView != null) {
                    // The position is stored so the single shared listener can tell which tab was
                    // touched; position 2 is the video tab.
                    tabView.setTag(i);
                    tabView.setOnTouchListener(myOnTouchListener);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation (0) is given, only the pull-down exit animation for this screen.
        overridePendingTransition(0, R.anim.main_activity_pull_down_close);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishSelf(NotifyEvent event) {
        // Events of any other type are ignored.
        if (event.getEventType() == -285) {
            finishExisting();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.publish_activity_entrance);
        // When the system bars become visible again, immersive mode is restored on the main thread
        // after a 300 ms delay.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                RpcEngine.postToMainDelayed(() -> PhoneUtils.setImmersiveMode(PublishEntranceActivity.this), 300);
            }
        });
        instance = new WeakReference<>(this);
        RpcEngine.execute(()->Common.copyAll(getApplication(), null));
        // These flags must be read before initView, because the adapter's getCount reads them when
        // it is attached to the pager.
        isReport = getIntent().getBooleanExtra("isReport", false);
        isFeedback = getIntent().getBooleanExtra("isFeedback", false);
        getIntent().getIntExtra("maxImageCount", 9);
        initView();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            PhoneUtils.setImmersiveMode(this);
        }
    }

    /**
     * Reads the Tab's declared field "view" by reflection; returns null if the tab does not exist
     * or the lookup fails in any way.
     */
    public View getTabView(TabLayout tab, int position) {
        TabLayout.Tab tabAt = tab.getTabAt(position);
        if (tabAt == null) return null;
        try {
            Field mView = TabLayout.Tab.class.getDeclaredField("view");
            mView.setAccessible(true);
            return (View) mView.get(tabAt);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With isReport or isFeedback true, only pages 0 and 1 exist, so the video page and
            // its tab are never created.
            return isReport || isFeedback ? 2 : 3;
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager does not already hold the
         * page, so each call builds a new fragment.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                Fragment fragment = new EntranceAlbumFragment();
                fragment.setArguments(getIntent().getExtras());
                return fragment;
            } else if (position == 1) {
                Fragment fragment = new EntranceCameraFragment();
                fragment.setArguments(getIntent().getExtras());
                return fragment;
            } else {
                // The configured durations are multiplied by 1000, so a configured max of 15 is
                // passed on as 15000.
                AlivcRecordInputParam inputParam = new AlivcRecordInputParam.Builder()
                        .setResolutionMode(2)
                        .setRatioMode(2)
                        .setMaxDuration(AccountUtils.getUserConfig().getVideo().getTime().getMax() * 1000)
                        .setMinDuration(AccountUtils.getUserConfig().getVideo().getTime().getMin() * 1000)
                        .setVideoQuality(LittleVideoParamConfig.Recorder.VIDEO_QUALITY)
                        .setGop(5)
                        .setVideoCodec(LittleVideoParamConfig.Recorder.VIDEO_CODEC)
                        .build();
                return VideoRecordFragment.newInstance(getIntent().getExtras(), inputParam);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "相册" : position == 1 ? "拍照" : "拍视频";
        }
    }

    private static class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning true consumes the touch, so the video tab cannot be selected; the
            // configured tip is shown, or a default message when it is empty.
            if ((int) view.getTag() == 2 && !AccountUtils.getUserConfig().getVideo().isPermission()) {
                String tips = AccountUtils.getUserConfig().getVideo().getTips();
                ToastUtils.showToast(TextUtils.isEmpty(tips) ? "当前账号无权限拍摄视频" : tips);
                return true;
            }
            return false;
        }

    }
}
