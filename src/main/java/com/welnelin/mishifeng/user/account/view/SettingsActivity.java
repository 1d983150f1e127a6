/*
 * Builds the account settings screen, where each row is wired to a route, a dialog or a logout
 * flow. onCreate reads the "first" intent flag and the "firstClick" preference before initViews,
 * because initViews uses both to decide whether the logout button and the profile dot appear. The
 * local-item count and the cache size are filled in when the views are built. The cache size is
 * refreshed again whenever a DeleteCacheEvent arrives over EventBus, and a NotifyEvent of type
 * -202 closes the screen. Logout asks for confirmation, then listens to LogoutViewModel's result
 * and, on success, clears account state and returns home.
 */
package com.welnelin.mishifeng.user.account.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.UpdateManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.MSFFileUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.event.DeleteCacheEvent;
import com.welnelin.mishifeng.user.account.viewmodel.LogoutViewModel;
import com.welnelin.mishifeng.user.account.widget.ClearCacheDialogFragment;
import com.welnelin.mishifeng.user.account.widget.TitleLayout;
import com.welnelin.vendor.RpcEngine;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/user/settings")
public class SettingsActivity extends MSFBaseActivity {
    private TitleLayout profileItem;
    private TitleLayout accountSecurityItem;
    private TitleLayout localItem;
    private TitleLayout cacheItem;
    private TitleLayout aboutItem;
    private SimpleToolbar toolbar;
    private TextView logoutButton;
    private TitleLayout feedbackItem;
    private TextView userIdText;
    /**
     * True when the intent carries "first" as true; initViews then hides the logout button.
     */
    private boolean isFirstLaunch;
    private LoadingDialog loadingDialog;
    private LogoutViewModel logoutViewModel;
    /**
     * Read from the "firstClick" preference with a default of true, so the profile dot shows until
     * the profile row has been tapped once.
     */
    private boolean showProfileDot;
    @SuppressLint("SetTextI18n")
    private void initViews() {
        loadingDialog = LoadingDialog.create(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText(getResources().getString(R.string.user_settings_title));
        toolbar.setInnerTextColor(getResources().getColor(R.color.color_030303));
        toolbar.setNavigationOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        userIdText = (TextView) findViewById(R.id.tvUserId);
        // 获取userid,用来展示
        if (AccountUtils.getUserId() != null) {
            userIdText.setText("ID:"+AccountUtils.getUserId());
        }
        profileItem = findViewById(R.id.tl_profile_setting);
        profileItem.setOnClickListener(view -> {
            // Writing false here and clearing the drawable at once means the dot disappears now,
            // and onCreate reads false on later visits.
            PreferenceUtils.putBoolean2("firstClick",false);
            profileItem.setRightContentLeftDrawable(0);
            JumpService.navigate("/user/profilesettings", Bundle.EMPTY);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        //设置状态查看PreferenceUtils中的值来决定是否展示小红点，清理之后就隐藏掉。
        if (showProfileDot){
            profileItem.setRightContentLeftDrawable(R.drawable.user_message_dot);
        }else {
            profileItem.setRightContentLeftDrawable(0);
        }

        accountSecurityItem = findViewById(R.id.tl_account_security);
        accountSecurityItem.setOnClickListener(view -> {
            JumpService.navigate("/user/accountsecurity", Bundle.EMPTY);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        aboutItem = findViewById(R.id.tl_about);
        aboutItem = (TitleLayout) findViewById(R.id.tl_about);
        // The about row gets a dot only while the missing-versions preference is true; it defaults
        // to false when absent.
        if (PreferenceUtils.getBoolean(UpdateManager.missingVersionsSetting,false)) {
            aboutItem.setRightContentRightDrawable(R.drawable.user_message_dot);
        }

        AppConfig appConfig = AppConfig.getInstance();
        aboutItem.setOnClickListener(view -> {
            // Navigation, clearing the preference and removing the dot all happen only when an
            // about-us URL is configured; otherwise the tap is just tracked and the dot stays.
            if (appConfig.getProtocols() != null && !TextUtils.isEmpty(appConfig.getProtocols().getAbout_us())) {
                PreferenceUtils.putBoolean2(UpdateManager.missingVersionsSetting,false);
                aboutItem.setRightContentRightDrawable(0);
                Bundle bundle = new Bundle();
                bundle.putString("url", appConfig.getProtocols().getAbout_us());
                bundle.putString("title", "关于我们");
                JumpService.navigate("/main/browser", bundle);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        localItem = findViewById(R.id.tl_local);
        localItem.setOnClickListener(view -> {
            // Opens the local list for a result with request code 996.
            JumpService.navigateForResult(SettingsActivity.this, 996, "/publish/local", Bundle.EMPTY);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Must run after localItem is assigned, since updateLocalCount writes to it.
        updateLocalCount();
        // cacheItem is assigned before updateCacheSize so the posted UI callback finds a non-null
        // row.
        cacheItem = findViewById(R.id.tl_cache);
        cacheItem.setRightContentColor(R.color.text_gray_999);
        updateCacheSize();
        findViewById(R.id.tl_cache).setOnClickListener(view -> {
            // Checking for an existing fragment by tag keeps rapid taps from stacking several
            // clear-cache dialogs.
            if (getSupportFragmentManager().findFragmentByTag("ClearCacheDialogFragment") == null) {
                ClearCacheDialogFragment.newInstance().show(getSupportFragmentManager(), "ClearCacheDialogFragment");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        logoutButton = findViewById(R.id.bt_logout);
        logoutButton.setOnClickListener(view ->{ showLogoutDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        if (isFirstLaunch) {
            logoutButton.setVisibility(View.GONE);
        }
        feedbackItem = (TitleLayout) findViewById(R.id.tl_feedback);
        // The feedback row is shown only when feedback types have been loaded into
        // AppConst.feedbackTypes.
        if (AppConst.feedbackTypes != null)
            feedbackItem.setVisibility(View.VISIBLE);
        else
            feedbackItem.setVisibility(View.GONE);
        feedbackItem.setOnClickListener(view -> {
            JumpService.navigateLoginRequired("/user/feedback", null, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Reads a JSON array string stored under the account's last-data key, falling back to
     * "key_last_data", and shows the element count. For example, "[{},{}]" shows "2". If both keys
     * are null the row keeps its text; non-array or malformed JSON throws and is caught, leaving
     * the row unchanged.
     */
    private void updateLocalCount() {
        try {
            String local = Settings.getString(AccountUtils.getLastDataKey());
            if (local == null) {
                local = Settings.getString("key_last_data");
            }
            if (local != null) {
                JsonArray jsonArray = JsonParser.parseString(local).getAsJsonArray();
                localItem.setRightContent(jsonArray.size() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLogoutDialog() {
        // The positive button starts listening for the logout result; the negative button has no
        // listener and only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("是否要退出登录")
                .setPositiveButton("确定", (di, i) -> {
                    observeLogout();
                    SensorsDataAutoTrackHelper.trackDialog(di, i);
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.user_activity_settings);
        // Registered before initViews and unregistered in onDestroy, so cache and notify events
        // are handled for the whole visible life of the screen.
        EventBus.getDefault().register(this);
        isFirstLaunch = getIntent().getBooleanExtra("first", false);
        showProfileDot = PreferenceUtils.getBoolean("firstClick",true);
        // The view model must exist before the logout confirmation can call observeLogout.
        logoutViewModel = new ViewModelProvider(this).get(LogoutViewModel.class);
        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            // The dialog is dismissed and the reference dropped, so it cannot outlive the
            // activity's window.
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(DeleteCacheEvent event) {
        // Events may still arrive while the activity is being torn down; the guard skips the
        // refresh then.
        if (!isDestroyed()) {

            updateCacheSize();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        // Only event type -202 is acted on, finishing the screen unless it is already finishing;
        // all other types are ignored.
        if (notifyEvent.getEventType() == -202) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
    }

    private void observeLogout() {
        // Each confirmed logout adds an observer tied to this activity's lifecycle, which LiveData
        // removes when the activity is destroyed.
        logoutViewModel.getLogoutResult().observe(this, listResource -> {
            switch (listResource.status) {
                case SUCCESS:
                    // On success the global logout flag, account data and analytics identity are
                    // cleared before home opens; "SettingRemindTime" is then reset to -1.
                    AppConst.isLogout = true;
                    AccountUtils.logout();
                    SensorsDataAPI.sharedInstance().logout();
                    JumpService.openHome();
                    finish();
                    PreferenceUtils.putLong2("SettingRemindTime", -1L);
                    break;
                case ERROR:
                    // Errors are shown as a toast; loading and any other status fall through and
                    // do nothing.
                    Toast.makeText(SettingsActivity.this, listResource.message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        });
    }

    private void updateCacheSize() {
        // The size is computed inside RpcEngine.execute and the text is posted back with
        // runOnUiThread. The null and isDestroyed check drops results that arrive after the
        // activity is gone.
        RpcEngine.execute(() -> {
            final String size = MSFFileUtils.getCacheSize();
            SettingsActivity.this.runOnUiThread(() -> {
                if (cacheItem != null && !isDestroyed()) {
                    cacheItem.setRightContent(size);
                }
            });
        });
    }


}
