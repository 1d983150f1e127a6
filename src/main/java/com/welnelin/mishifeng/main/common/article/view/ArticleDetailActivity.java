/*
 * Hosts ArticleDetailFragment and passes the launching intent's extras to it as arguments. Once
 * attached, the window gets dark status bar text on notched screens and full-screen flags on other
 * screens. A global layout listener on the content view shows or hides the fragment's hideImmView
 * as the soft keyboard appears or goes away. After each resume a waiting sticky NotifyEvent is
 * handled, and one event type opens a publish-success dialog through a plugin call.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.keybord.GlobalLayoutListener;
import com.welnelin.mishifeng.common.util.keybord.OnKeyboardChangedListener;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.vendor.RpcEngine;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;

@Route(path = "/article/detail")
public class ArticleDetailActivity extends MSFBaseActivity {
    /**
     * Set only when this activity creates the fragment itself; after recreation the restored
     * fragment is not assigned here and the field stays null.
     */
    ArticleDetailFragment fragment;

    /**
     * Notched devices get ImmersionBar with dark status bar text; other devices get the
     * layout-in-screen and full-screen window flags.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (PhoneUtils.hasNotch(this)) {
            ImmersionBar mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.statusBarDarkFont(true);
            mImmersionBar.init();
        } else {
            applyFullScreenFlags();
        }
    }

    @Override
    public HashMap<String, String> getTrackParams() {
        HashMap<String, String> params = super.getTrackParams();
        // Adds the intent's "id" string extra to the base tracking parameters; it is null if the
        // extra is absent or not a string.
        params.put("id", getIntent().getStringExtra("id"));

        return params;
    }

    private void applyFullScreenFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // FLAG_FULLSCREEN is OR-ed into the existing flags and written back with setAttributes so
        // the window applies the change.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_detail);
        //初始化Fragment
        if (savedInstanceState == null) {
            fragment = new ArticleDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_container, fragment, ArticleDetailFragment.class.getName());
            ft.commit();
        }
        FrameLayout parentLayout = (FrameLayout) findViewById(android.R.id.content);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new GlobalLayoutListener(parentLayout, new OnKeyboardChangedListener() {
                    @Override
                    public void onKeyboardChanged(boolean isShowKeyBoard, int softKeybardHeight, int parentWindowHeight,
                                                     int changeViewHeight) {
                        // The null check covers the recreated case, where the field was never set.
                        if (fragment != null) {
                            if (isShowKeyBoard) {
                                fragment.hideImmView.setVisibility(View.VISIBLE);
                            } else {
                                fragment.hideImmView.setVisibility(View.GONE);
                            }
                        }
                    }
                }));

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // EventBus keeps sticky events stored, so one posted while this screen was in the
        // background is still found here.
        NotifyEvent notifyEvent = EventBus.getDefault().getStickyEvent(NotifyEvent.class);
        if(notifyEvent != null){
            onNotifyEvent(notifyEvent);
        }
    }

    public void onNotifyEvent(NotifyEvent notifyEvent){
        switch (notifyEvent.getEventType()){
            // The event is removed first so later resumes do not show the dialog again; the plugin
            // call then runs on the main thread 200 ms later. Other event types are left in the
            // sticky store untouched.
            case -209: {
                //发布成功弹窗
                EventBus.getDefault().removeStickyEvent(notifyEvent);
                try {
                    RpcEngine.postToMainDelayed(()->{
                        try {
                            PluginUtils.invokePlugin("main","showPublishSuccessDialog", getSupportFragmentManager());
                        } catch (PluginException e) {
                            e.printStackTrace();
                        }
                    }, 200L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
