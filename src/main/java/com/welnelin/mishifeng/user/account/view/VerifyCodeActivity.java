/*
 * Logs a user in with a texted verification code, with two third-party authorization buttons as
 * alternatives. Every path ends in LoginViewModel.requestLogin with a different "login_type": 1
 * for the code, 2 for the AuthHandler flow, 3 for the AuthTask flow. onCreate reads the intent
 * extras, registers the login and code observers, then calls initView, which starts a 60-second
 * resend countdown and wires the listeners. The AuthTask path first asks requestCode for an
 * authorization string, runs the SDK on a background thread, and posts the result back to
 * handleAlipayAuthResult. A successful login saves the account, writes registration preferences,
 * navigates home, may post a sticky navigation event, and finishes.
 */
package com.welnelin.mishifeng.user.account.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alipay.sdk.app.AuthTask;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.CheckFraudUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.StringUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.Login;
import com.welnelin.mishifeng.user.account.viewmodel.LoginViewModel;
import com.welnelin.mishifeng.user.account.widget.VerifyCodeView;
import com.welnelin.vendor.RpcEngine;
import com.welnelin.vendor.auth.AuthConst;
import com.welnelin.vendor.auth.AuthHandler;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@Route(path = "/user/verifycode")
public class VerifyCodeActivity extends MSFBaseActivity {

    private VerifyCodeView verifyCodeView;
    private TextView callHelpView;
    private TextView phoneNumView;
    private TextView timerView;
    private String mobile;
    private LoginViewModel loginViewModel;
    private LoadingDialog loadingDialog;
    private SimpleToolbar toolbar;
    /**
     * When true, the scheme, flags, uri and bundle extras are captured so they can be re-posted
     * after login as the navigation target that required it.
     */
    private boolean needLogin = false;
    /**
     * Stays -1 if the "flags" extra is absent or login is not needed.
     */
    private int flags = -1;
    private Bundle bundleExtra;
    private String scheme;
    private String uri;

    private void initView() {
        loadingDialog = LoadingDialog.create(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener((view) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        callHelpView = findViewById(R.id.tv_call_help);
        phoneNumView = findViewById(R.id.phone_num);
        // Only an exact empty string skips setText; a null mobile still reaches it.
        if (!"".equals(mobile)) {
            phoneNumView.setText(mobile);
        }
        // The countdown starts on every creation of the activity, including recreation, since
        // savedInstanceState is not consulted.
        startCountDown(60);
        verifyCodeView = findViewById(R.id.verify_codeview);
        timerView = findViewById(R.id.start_verfity_timer);
        //联系客服
        callHelpView.setOnClickListener((view) -> {
            JumpService.openCustomerService();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // Each completed code triggers a new login request; there is no guard against repeated
        // completions.
        verifyCodeView.setOnVerifyCodeListener(new VerifyCodeView.OnVerifyCodeListener() {
            @Override
            public void onCodeComplete(String code) {
                loginByVerifyCode(code);
            }
        });
        ImageView imgWeChatLogin = findViewById(R.id.iv_wechat);
        ImageView imgAlipayLogin = findViewById(R.id.iv_alipay);
        imgWeChatLogin.setOnClickListener((v) -> {
            loginByWechat();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        imgAlipayLogin.setOnClickListener((v) -> {
            // Sends an empty parameter map; the response arrives in the getCodeResult observer,
            // which then starts the AuthTask authorization.
            loginViewModel.requestCode(new HashMap<String, String>());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        TextView textView = findViewById(R.id.tv_agreement);
        AppConfig appConfig = AppConfig.getInstance();
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "服务条款");
                // If the config or its protocols are not loaded, the tap only records the tracking
                // click.
                if (appConfig != null && appConfig.getProtocols() != null) {
                    bundle.putString("url", appConfig.getProtocols().getUser_service());
                    JumpService.navigate("/main/browser", bundle);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "隐私政策");
                if (appConfig != null && appConfig.getProtocols() != null) {
                    bundle.putString("url", appConfig.getProtocols().getUser_privacy());
                    JumpService.navigate("/main/browser", bundle);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Registers an application-wide lifecycle callback that acts on the next activity of any type
     * to resume, then unregisters itself. It runs whether or not the dialog could be scheduled.
     * Because this activity finishes right after navigating home, the dialog is aimed at whichever
     * activity comes next.
     */
    private void registerResumeCallback() {
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                //检查activity是否可用
                try {
                    // Requires the activity to be alive, its content view attached to a window,
                    // and a FragmentActivity so a FragmentManager exists. A null content view
                    // would throw here and be caught below.
                    if (!activity.isDestroyed() && activity.findViewById(android.R.id.content).getWindowToken() != null && activity instanceof FragmentActivity) {
                        // The plugin call runs 200 ms later on the main thread; a PluginException
                        // at that point is only printed.
                        RpcEngine.postToMainDelayed(() -> {
                            try {
                                PluginUtils.invokePlugin("main", "showNewUserDialog", ((FragmentActivity) activity).getSupportFragmentManager());
                            } catch (PluginException e) {
                                e.printStackTrace();
                            }
                        }, 200L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unregistering inside the callback limits it to a single resume event.
                BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
            }
        });
    }

    private void loginByWechat() {
        AuthHandler authHandler = new AuthHandler();
        authHandler.setAppCredentials(AuthConst.APP_ID, AuthConst.APP_SECRET);
        // Any status other than 200 is dropped silently. On 200, arg1's string form becomes
        // auth_code with login_type 2.
        authHandler.authorize(this, (statusCode, arg1) -> {
            if (statusCode != 200) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("login_type", String.valueOf(2));
            params.put("auth_scope", "auth_user");
            params.put("app_id", AuthConst.APP_ID);
            params.put("auth_code", arg1.toString());
            loginViewModel.requestLogin(params);
        }, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_putin_verifitycode);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            needLogin = bundle.getBoolean("isNeedLogin", false);
            if (needLogin) {
                scheme = bundle.getString("scheme");
                flags = bundle.getInt("flags", -1);
                uri = bundle.getString("uri");
                bundleExtra = bundle.getBundle("bundle");
            }
        }
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // SUCCESS with null data does nothing except dismiss the dialog. The dialog is dismissed
        // after every status, including ones the switch does not handle.
        loginViewModel.getLoginResult().observe(this, (resource) -> {
            switch (resource.status) {
                case SUCCESS: {
                    Login login = (Login) resource.data;
                    if (login != null) {
                        // A new registration sets SettingRemindTime to -1, an existing account
                        // sets it to 0.
                        PreferenceUtils.putBoolean2("REGISTER_PROFILE_COMPLETE", login.isProfileComplete());
                        if (login.isRegister()) {
                            TrackManager.trackUserRegistration(getString(R.string.user_success), getString(R.string.user_mobil_register), getString(R.string.user_android), login.getRegisterTime());
                            PreferenceUtils.putLong2("SettingRemindTime", -1L);
                        } else {
                            PreferenceUtils.putLong2("SettingRemindTime", 0L);
                        }
                        if (login.isRegister() && login.getId() > 0) {
                            // Converts the register time from seconds to milliseconds, e.g. 1,000
                            // becomes 1,000,000. It is stored only for new registrations with a
                            // positive id.
                            PreferenceUtils.putLong2("REGISTER_TIME", login.getRegisterTime() * 1000L);
                        }
                        if (login.isShowBenefit()) {
                            // Registered before navigating home so the callback sees the home
                            // screen's resume.
                            registerResumeCallback();
                        }
                        // The account must be saved before the analytics login so that
                        // AccountUtils.getUserId reads the new user's id.
                        AccountUtils.saveAccount(new Gson().toJson(login));
                        //登录成功
                        SensorsDataAPI.sharedInstance().login(AccountUtils.getUserId());
                        //跳转到首页
                        JumpService.navigate("/main/home", Bundle.EMPTY);
                        //需要登录时,通知登录后的跳转信息
                        if (needLogin) {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("scheme", scheme);
                            hashMap.put("flags", flags);
                            hashMap.put("uri", uri);
                            hashMap.put("bundle", bundleExtra);
                            // Posted sticky so a subscriber that registers after this activity has
                            // finished still receives the pending navigation.
                            EventBus.getDefault().postSticky(new NotifyEvent(-296, hashMap));
                        }
                        finish();
                    }
                }
                break;
                case ERROR:
                    Timber.d("login failed: %s", resource.getMessage());
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
            loadingDialog.dismissSafely();
        });
        loginViewModel.getCodeResult().observe(this, (resource) -> {
            switch (resource.status) {
                case SUCCESS: {
                    // On success the data is the authorization string handed to AuthTask.authV2.
                    final String authCode = (String) resource.data;
                    Runnable authRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // authV2 is a synchronous SDK call, so it runs on the thread used by
                            // RpcEngine.execute. Its result map is posted back to the main thread
                            // before any UI is touched.
                            AuthTask authTask = new AuthTask(VerifyCodeActivity.this);
                            Map<String, String> result = authTask.authV2(authCode, true);
                            RpcEngine.postToMain(() -> {
                                VerifyCodeActivity.this.handleAlipayAuthResult(result);
                            });
                        }
                    };
                    RpcEngine.execute(authRunnable);
                }
                break;
                case ERROR:
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
            loadingDialog.dismissSafely();
        });
        initView();
    }

    private void loginByVerifyCode(String verifyCode) {
        HashMap<String, String> params = new HashMap<>();
        // black_box is added only when the config enables it and the fraud utility returns a
        // non-empty value.
        if (AppConfig.getInstance().isTongdunFingerprint()) {
            String blackBox = CheckFraudUtils.getInstance().getBlackBox();
            if (!TextUtils.isEmpty(blackBox)) {
                params.put("black_box", blackBox);
            }
        }
        // Shown before the request; the login observer dismisses it whatever the outcome.
        loadingDialog.showSafely();
        params.put("login_type", String.valueOf(1));
        params.put("mobile", mobile);
        params.put("auth_code", verifyCode);
        params.put("remember", "1");
        loginViewModel.requestLogin(params);
    }

    private void handleAlipayAuthResult(Map<String, String> result) {
        // The SDK's "result" entry is a query string parsed into key/value pairs. Success needs
        // both resultStatus "9000" and result_code "200", and then auth_code is sent with
        // login_type 3.
        Map<String, String> resultObj = StringUtils.parseQuery(result.get("result"));
        String resultStatus = result.get("resultStatus");
        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultObj.get("result_code"), "200")) {
            ToastUtils.showToast("授权成功");
            HashMap<String, String> alipayParams = new HashMap<>();
            alipayParams.put("login_type", String.valueOf(3));
            alipayParams.put("auth_code", resultObj.get("auth_code"));
            loginViewModel.requestLogin(alipayParams);
        } else if ("4000".equals(result.get("resultStatus"))) {
            ToastUtils.showToast("未安装支付宝App");
        } else {
            ToastUtils.showToast(String.format("授权失败(%s,%s)", resultObj.get("result_code"), result.get("resultStatus")));
        }
    }

    private void startCountDown(int i) {

        // Converts seconds to milliseconds and ticks every second. For startCountDown(60) the
        // timer runs 60,000 ms, and a tick with 59,400 ms left shows 59 because of integer
        // division.
        CountDownTimer countDownTimer = new CountDownTimer(i * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Updates are skipped once the activity is finishing; onFinish has no such check.
                if (!isFinishing()) {
                    timerView.setEnabled(false);
                    timerView.setText(String.format("重新发送(%s)", String.valueOf(millisUntilFinished / 1000)));
                    timerView.setTextColor(getResources().getColor(R.color.udesk_color_333333));
                    timerView.setTextSize(12);
                }
            }

            @Override
            public void onFinish() {
                // When the count ends, the view is re-enabled with larger text and a different
                // color to show that a new code can be requested.
                timerView.setEnabled(true);
                timerView.setText("重新获取");
                timerView.setTextColor(getResources().getColor(R.color.text_yellow_dark));
                timerView.setTextSize(14);
            }
        }.start();
    }
}
