/*
 * Account security screen that shows the bound phone, the password state and the wechat and Alipay
 * bindings, and lets the user bind or unbind each account. The settings field is the shared state:
 * SettingsViewModel replaces it on every resume, bind and unbind results flip its flags, and
 * initView redraws every row from it. Binding first runs an authorization step (AuthHandler for
 * wechat; for Alipay, an auth string from LoginViewModel.requestCode followed by AuthTask on a
 * background thread) and then calls requestBind. The LoginViewModel's bindType records which
 * account a bind or unbind result belongs to, so setBindType must be called before each request.
 */
package com.welnelin.mishifeng.user.account.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alipay.sdk.app.AuthTask;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.model.Account;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.StringUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.Settings;
import com.welnelin.mishifeng.user.account.viewmodel.LoginViewModel;
import com.welnelin.mishifeng.user.account.viewmodel.SettingsViewModel;
import com.welnelin.mishifeng.user.account.widget.TitleLayout;
import com.welnelin.vendor.RpcEngine;
import com.welnelin.vendor.auth.AuthConst;
import com.welnelin.vendor.auth.AuthHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/user/accountsecurity")
public class AccountSecurityActivity extends MSFBaseActivity {

    private SimpleToolbar toolbar;
    private TitleLayout phoneLayout;
    private TitleLayout passwordLayout;
    private TitleLayout wechatLayout;
    private TitleLayout alipayLayout;

    /**
     * Starts as an empty Settings so initView can run in onCreate before any settings arrive.
     */
    private Settings settings = new Settings();

    private SettingsViewModel settingsViewModel;
    private LoginViewModel loginViewModel;

    private LoadingDialog loadingDialog;

    /**
     * Called from onCreate and again after every settings or binding change to redraw; each run
     * finds the views again and replaces the click listeners, which read the settings field at
     * click time.
     */
    private void initView(){

        // Each call creates a new dialog and replaces the field.
        loadingDialog = LoadingDialog.create(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText(getResources().getString(R.string.user_settings_accountsecurity_title));

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(v -> {
            finish();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        phoneLayout = findViewById(R.id.tl_bind_phone);
        phoneLayout.setRightContentColor(R.color.udesk_color_999999);
        passwordLayout = findViewById(R.id.tl_account_password);
        passwordLayout.setRightContentColor(R.color.color_628DB7);
        wechatLayout = findViewById(R.id.tl_account_wechat);
        alipayLayout = findViewById(R.id.tl_account_alipay);

        if(settings != null && !TextUtils.isEmpty(settings.getMobile())){
            // Masks the middle of the number, so "12345678901" becomes "123****8901"; substring(7)
            // needs a mobile string of at least 7 characters.
            String phoneStr = settings.getMobile().substring(0,3) + "****" + settings.getMobile().substring(7,settings.getMobile().length());
            phoneLayout.setRightContent(phoneStr);
        }

        if(settings.isPasswordSetted()){
            passwordLayout.setRightContent(getResources().getString(R.string.user_setting_change));
        }else{
            passwordLayout.setRightContent(getResources().getString(R.string.user_setting));
        }

        // Bound and unbound rows differ in both label and color; the unbound color is the same one
        // the password row uses.
        wechatLayout.setRightContent(settings.isWechatBind() ? getResources().getString(R.string.user_setting_bind) : getResources().getString(R.string.user_setting_dobind));
        wechatLayout.setRightContentColor(settings.isWechatBind() ? R.color.udesk_color_999999 : R.color.color_628DB7);

        alipayLayout.setRightContent(settings.isAlipayBind() ? getResources().getString(R.string.user_setting_bind) : getResources().getString(R.string.user_setting_dobind));
        alipayLayout.setRightContentColor(settings.isAlipayBind() ? R.color.udesk_color_999999 : R.color.color_628DB7);

        passwordLayout.setOnClickListener(v -> {
            // Both branches pass the mobile as phonenum; only the destination changes: the change
            // page when a password exists, otherwise the phone-based setup page.
            if(settings.isPasswordSetted()){

                Bundle bundle = new Bundle();
                bundle.putString("phonenum",settings.getMobile());
                JumpService.navigate("/user/passwordsetting",bundle);

            }else{
                Bundle bundle = new Bundle();
                bundle.putString("phonenum",settings.getMobile());
                JumpService.navigate("/user/PwdPhone",bundle);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        phoneLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // Takes the mobile from the stored account, not from settings; with no stored account
            // the page opens with an empty bundle.
            Account account = AccountUtils.getAccount();
            if (account!=null){
                bundle.putString("mobile",account.getMobile());
            }
            JumpService.navigate("/user/updatemobile",bundle);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        wechatLayout.setOnClickListener(v -> {
            if(settings.isWechatBind()){
                showUnbindDialog(2);
            }else{
                startWechatAuth();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        alipayLayout.setOnClickListener(v -> {
            if(settings.isAlipayBind()){
                showUnbindDialog(3);
            }else{
                // Alipay binding first requests an auth string; the result arrives in the
                // getCodeResult observer, which runs the Alipay authorization.
                loginViewModel.requestCode(new HashMap<>());
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_account_security);

        initView();

        // The ViewModels are created after the first initView; this works because the listeners
        // reach loginViewModel only when clicked.
        settingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        settingsViewModel.getSettingsResult().observe(this, result -> {
            if(loadingDialog == null || result == null){
                return;
            }
            switch (result.status){
                case LOADING:
                    loadingDialog.showSafely();
                    break;
                case SUCCESS:
                    // The server copy replaces the local one, so flags set by bind results are
                    // overwritten by the next fetch.
                    this.settings = result.data;

                    loadingDialog.dismissSafely();
                    initView();
                    break;
                case ERROR:
                    loadingDialog.dismissSafely();
                    Toast.makeText(AccountSecurityActivity.this,result.message,Toast.LENGTH_SHORT).show();
                    break;
            }
        });

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        loginViewModel.getBindResult().observe(this, result -> {
            switch (result.status){
                case SUCCESS:
                    // Only a data result of "success" counts; any other SUCCESS payload shows
                    // nothing.
                    if("success".equals(result.data.getResult())){
                        ToastUtils.showToast("绑定成功");

                        // bindType tells which row the result belongs to; any other value returns
                        // before initView, leaving the screen unchanged.
                        if(loginViewModel.getBindType() == 2){
                            settings.setWechatBind(true);
                        }else if(loginViewModel.getBindType() == 3){
                            settings.setAlipayBind(true);
                        }else{
                            return;
                        }
                        initView();
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(result.getMessage());
                    break;

            }
        });

        loginViewModel.getUnbindResult().observe(this, result -> {
            switch (result.status){
                case SUCCESS:
                    if("success".equals(result.data.getResult())){
                        ToastUtils.showToast("解绑成功");

                        if(loginViewModel.getBindType() == 2){
                            settings.setWechatBind(false);
                        }else if(loginViewModel.getBindType() == 3){
                            settings.setAlipayBind(false);
                        }else{
                            return;
                        }
                        initView();
                    }
                    break;
            }
        });

        loginViewModel.getCodeResult().observe(this, result -> {

            switch (result.status) {
                case SUCCESS:

                    String authInfo = result.data;

                    // AuthTask.authV2 waits for the user's authorization and must not run on the
                    // main thread, so it runs through RpcEngine.execute and the result is posted
                    // back to the main thread for handleAlipayResult, which touches views and the
                    // ViewModel.
                    Runnable authRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(AccountSecurityActivity.this);
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(authInfo, true);

                            RpcEngine.postToMain(() -> handleAlipayResult(result));
                        }
                    };

                    RpcEngine.execute(authRunnable);

                    break;

                case ERROR:
                    ToastUtils.showToast(result.getMessage());

                    break;

            }

            // Runs after either branch, so the dialog closes even while the auth task is still
            // running in the background.
            loadingDialog.dismissSafely();

        });

    }

    @Override
    protected void onDestroy() {
        // Clearing the field makes the settings observer skip any late results.
        if(loadingDialog != null){
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Settings are fetched again on every resume, so returning from the password, mobile or
        // auth pages redraws the screen from server state.
        settingsViewModel.requestSettings();
        super.onResume();
    }

    /**
     * type 2 selects the wechat texts and any other value the Alipay texts; the same value is
     * stored as bindType before requestUnbind so the unbind observer clears the right flag.
     */
    private void showUnbindDialog(final int type){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle((type == 2 ? getResources().getString(R.string.user_setting_unbind_wechat_title) : getResources().getString(R.string.user_setting_unbind_alipay_title)));
        builder.setMessage((type == 2 ? getResources().getString(R.string.user_setting_unbind_wechat_content) : getResources().getString(R.string.user_setting_unbind_alipay_content)));
        builder.setPositiveButton("确定解绑", (dialog, which) -> {
            loginViewModel.setBindType(type);
            loginViewModel.requestUnbind();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        // A null listener just closes the dialog.
        builder.setNegativeButton("取消", null);


        builder.create().show();
    }

    /**
     * Same AuthHandler flow as LoginUtil.authorizeWechat, but only auth_scope and auth_code go to
     * requestBind; codes other than 200 end without a message.
     */
    private void startWechatAuth(){
        // 微信授权
        AuthHandler authHandler = new AuthHandler();
        authHandler.setAppCredentials(AuthConst.APP_ID, AuthConst.APP_SECRET);

        authHandler.authorize(this,(code, data) -> {
            if (code != 200) {
                return;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("auth_scope", "auth_user");
            map.put("auth_code", data.toString());

            loginViewModel.setBindType(2);
            loginViewModel.requestBind(map);

        }, 0);
    }

    /**
     * Runs on the main thread. Same status checks as LoginUtil.parseAlipayResult: only
     * resultStatus "9000" with result_code "200" leads to a bind, while "4000" and other failures
     * only toast, the latter showing both codes.
     */
    private void handleAlipayResult(Map<String,String> result){

        Map<String, String> authMap = StringUtils.parseQuery(result.get("result"));

        if (TextUtils.equals(result.get("resultStatus"), "9000")
                && TextUtils.equals(authMap.get("result_code"), "200")) {
            ToastUtils.showToast("授权成功");

            HashMap<String, String> map = new HashMap<>();

            map.put("auth_code",authMap.get("auth_code"));
            loginViewModel.setBindType(3);
            loginViewModel.requestBind(map);

        } else if ("4000".equals(result.get("resultStatus"))) {
            ToastUtils.showToast("未安装支付宝App");
        } else {

            ToastUtils.showToast(String.format("授权失败(%s,%s)", authMap.get("result_code"), result.get("resultStatus")));
        }
    }
}
