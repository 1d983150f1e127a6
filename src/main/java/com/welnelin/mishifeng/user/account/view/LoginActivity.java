/*
 * Logs the user in by phone number and SMS code, through AuthHandler authorization, or through
 * Alipay authorization; each path ends in LoginViewModel.requestLogin. Asking for an SMS code
 * first runs a slider verification to get a session id, then starts a 60-second countdown and
 * hands the phone and session to CaptchaCodeViewModel. If a successful login reports that a mobile
 * must be bound, setupViews(1) switches the screen into bind mode, and the login button then
 * resends a phone login that carries the oauth id. Any other successful login stores flags in
 * preferences, saves the account as JSON and finishes, and every finish posts a NotifyEvent first.
 */
package com.welnelin.mishifeng.user.account.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.alipay.sdk.app.AuthTask;
import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.arch.platform.EmptyActivityLifecycleCallbacks;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.CheckFraudUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.StringUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.CaptchaCodeViewModel;
import com.welnelin.mishifeng.common.widget.HexagonImageView;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.Login;
import com.welnelin.mishifeng.user.account.viewmodel.LoginViewModel;
import com.welnelin.vendor.RpcEngine;
import com.welnelin.vendor.auth.AuthConst;
import com.welnelin.vendor.auth.AuthHandler;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 登录
 */
public class LoginActivity extends MSFBaseActivity {
    /**
     * Read by startCaptchaVerify, which does nothing once the referent has been cleared.
     */
    WeakReference<LoginActivity> activityRef;
    private CaptchaCodeViewModel captchaViewModel;
    private LoginViewModel loginViewModel;
    private LoadingDialog loadingDialog;
    private EditText phoneEdit;
    private EditText verifyEdit;
    private TextView getCodeView;
    private TextView callHelpView;
    private Button loginButton;
    /**
     * Empty until the slider verification returns a sessionID. After that, each code request skips
     * the slider and reuses this id.
     */
    private String sessionId;

    @Override
    public void finish() {
        // Every exit through finish, whether the close button or a successful login, posts event
        // type -204 before closing.
        EventBus.getDefault().post(new NotifyEvent(-204));
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        activityRef = new WeakReference<>(this);
        // Mode 0 builds the normal login screen with the phone, WeChat-style auth and Alipay entry
        // points.
        setupViews(0);

        captchaViewModel = new ViewModelProvider(this).get(CaptchaCodeViewModel.class);
        captchaViewModel.getCaptchaResult().observe(this, new Observer<Resource<String>>() {

            @Override
            public void onChanged(final Resource<String> data) {
                // Only errors are handled here, by logging and showing the server message. Success
                // needs no action because the countdown already started.
                switch (data.status) {
                    case ERROR:
                        Timber.d("get auth code failed: %s", data.getMessage());
                        ToastUtils.showToast(data.getMessage());
                        break;
                    default:
                        break;
                }
            }
        });
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        loginViewModel.getLoginResult().observe(this, new Observer<Resource<Login>>() {

            @Override
            public void onChanged(final Resource<Login> data) {
                switch (data.status) {
                    case ERROR:
                        Timber.d("login failed: %s", data.getMessage());
                        ToastUtils.showToast(data.getMessage());
                        break;
                    case SUCCESS:
                        Login account = data.data;
                        if (account != null) {
                            // This branch returns without finishing, so the activity stays open in
                            // bind mode until the user submits again.
                            if (account.needBindMobile()) {
                                setupViews(1);
                                bindProfile(account);
                                return;
                            } else {
                                PreferenceUtils.putBoolean2("REGISTER_PROFILE_COMPLETE",
                                                            account.isProfileComplete());
                                // A newly registered account stores -1 under SettingRemindTime,
                                // and any other login stores 0.
                                if (account.isRegister()) {
                                    PreferenceUtils.putLong2("SettingRemindTime", -1L);
                                } else {
                                    PreferenceUtils.putLong2("SettingRemindTime", 0L);
                                }
                                // The register time is multiplied by 1000, treating it as seconds.
                                // For example, 1500 becomes 1500000 ms. It is stored only for new
                                // accounts with a positive id.
                                if (account.isRegister() && account.getId() > 0L) {
                                    PreferenceUtils
                                            .putLong2("REGISTER_TIME",
                                                      account.getRegisterTime() * 1000L);
                                }
                                // Registered before finish, so the next activity that resumes can
                                // show the new-user dialog.
                                if (account.isShowBenefit()) {
                                    registerBenefitCallback();
                                }
                                AccountUtils.saveAccount(new Gson().toJson(account));
                                finish();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every status except the bind branch, which has already returned.
                loadingDialog.dismissSafely();
            }
        });
        loginViewModel.getCodeResult().observe(this, new Observer<Resource<String>>() {

            @Override
            public void onChanged(final Resource<String> data) {
                switch (data.status) {
                    case SUCCESS:
                        // authV2 blocks, so it runs on RpcEngine's executor off the main thread.
                        // The result map is posted back to the main thread for handleAlipayResult.
                        String authInfo = data.data;
                        Runnable authRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造AuthTask 对象
                                AuthTask authTask = new AuthTask(LoginActivity.this);
                                // 调用授权接口，获取授权结果
                                Map<String, String> result = authTask.authV2(authInfo, true);
                                RpcEngine.postToMain(new Runnable() {

                                    @Override
                                    public void run() {
                                        handleAlipayResult(result);
                                    }
                                });
                            }
                        };
                        RpcEngine.execute(authRunnable);
                        break;
                    case ERROR:
                        ToastUtils.showToast(data.getMessage());
                        break;
                    default:
                        break;
                }
                loadingDialog.dismissSafely();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and dropped before super.onDestroy. Any verification screen
        // still open is closed afterwards.
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
        super.onDestroy();
        VerifyActivity.finishVerifyUI();
    }

    private void requestVerifyCode() {
        // Empty input and input shorter than 11 characters each stop with a toast. For example,
        // "1380013" (7 characters) is rejected, while anything of 11 or more characters passes.
        if (phoneEdit == null) return;
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.length() < 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // On the first tap no session exists, so the slider runs. Its success calls back into this
        // method with sessionId set, and the second pass takes the else branch.
        if (TextUtils.isEmpty(sessionId)) {
            startCaptchaVerify();
        } else {
            // The countdown starts before the code request's result is known, so the button stays
            // disabled even if that request fails.
            startCountdown(60);
            requestCaptcha(phone, sessionId);
        }
    }

    /**
     * Result 0 only closes the verify UI, and result 1 stores "sessionID" and retries the code
     * request. Any other value is ignored.
     */
    public void onVerifyResult(int result, Map data) {
        switch (result) {
            case 0:
                // 关闭验证界面
                VerifyActivity.finishVerifyUI();
                break;
            case 1:
                // 取得会话 ID 后重新请求验证码
                sessionId = (String) data.get("sessionID");
                requestVerifyCode();
                break;
            default:
                break;
        }
    }

    private void startAuthLogin() {
        // Only callback code 200 leads to a login, with login_type 2 and the callback's info as
        // auth_code. Any other code ends silently.
        AuthHandler authHandler = new AuthHandler();
        authHandler.setAppCredentials(AuthConst.APP_ID, AuthConst.APP_SECRET);
        authHandler.authorize(this, (code, info) -> {
            if (code == 200) {
                HashMap<String, String> data = new HashMap<>();
                data.put("login_type", String.valueOf(2));
                data.put("auth_scope", "auth_user");
                data.put("app_id", AuthConst.APP_ID);
                data.put("auth_code", info.toString());
                loginViewModel.requestLogin(data);
            }
        }, 0);
    }

    /**
     * Mode 1 relabels the button, shows the agreement row and hides the third-party entries.
     * Because it reuses the same views, listeners set earlier remain unless replaced, and
     * bindProfile replaces the login button's listener.
     */
    private void setupViews(int type) {
        // A new dialog is created on each call, so after switching to bind mode the field refers
        // to the new one.
        loadingDialog = LoadingDialog.create(this);
        findViewById(R.id.iv_close).setOnClickListener((v) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        HexagonImageView imageView = findViewById(R.id.iv_head);
        imageView.setBitmapResource(this, R.drawable.ic_user_default_profile);
        phoneEdit = findViewById(R.id.et_phone);
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneEdit.setBackground(getDrawable(R.drawable.user_round_border_yellow));
                } else {
                    phoneEdit.setBackground(getDrawable(R.drawable.user_round_border_gray));
                }
            }
        });
        callHelpView = findViewById(R.id.tv_call_help);
        callHelpView.setOnClickListener((v) -> {
            JumpService.openCustomerService();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
        verifyEdit = findViewById(R.id.et_verify);
        verifyEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                phoneEdit.setBackground(getDrawable(R.drawable.user_round_border_yellow));
            } else {
                phoneEdit.setBackground(getDrawable(R.drawable.user_round_border_gray));
            }
        });
        verifyEdit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button's enabled state follows only the phone length and is recomputed on
                // each change to the code field. For example, a 10-digit phone keeps it disabled
                // whatever code is typed.
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getCodeView = findViewById(R.id.tv_verify);
        getCodeView.setOnClickListener((v) -> {
            requestVerifyCode();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        TextView guideView = findViewById(R.id.tv_invite);
        loginButton = findViewById(R.id.bt_join);
        View otherView = findViewById(R.id.tv_other);
        ImageView wechatView = findViewById(R.id.iv_wechat);
        ImageView alipayView = findViewById(R.id.iv_alipay);
        switch (type) {
            case 0:
                guideView.setText(getResources().getText(R.string.user_login_invite));
                loginButton.setOnClickListener((v) -> {
                    submitLogin();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                wechatView.setOnClickListener((v) -> {
                    startAuthLogin();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                alipayView.setOnClickListener((v) -> {
                    // Asks the server for the Alipay auth string with no parameters. The reply is
                    // handled by the getCodeResult observer.
                    loginViewModel.requestCode(new HashMap<String, String>());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                break;
            case 1:
                loginButton.setText(getResources().getText(R.string.user_bind));
                findViewById(R.id.rl_agreement).setVisibility(View.VISIBLE);
                wechatView.setVisibility(View.GONE);
                alipayView.setVisibility(View.GONE);
                otherView.setVisibility(View.GONE);
                break;
        }
        TextView agreementView = findViewById(R.id.tv_agreement);
        // The config is read once at setup. If it or its protocols are null, the two links below
        // only record the click.
        AppConfig appConfig = AppConfig.getInstance();
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("title", "服务条款");
                if (appConfig != null && appConfig.getProtocols() != null) {
                    params.putString("url", appConfig.getProtocols().getUser_service());
                    JumpService.navigate("/main/browser", params);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("title", "隐私政策");
                if (appConfig != null && appConfig.getProtocols() != null) {
                    params.putString("url", appConfig.getProtocols().getUser_privacy());
                    JumpService.navigate("/main/browser", params);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void submitLogin() {
        HashMap<String, String> data = new HashMap<>();
        // black_box is added only when the fingerprint flag is on and the value is non-empty.
        if (AppConfig.getInstance().isTongdunFingerprint()) {
            String blackBox = CheckFraudUtils.getInstance().getBlackBox();
            if (!TextUtils.isEmpty(blackBox)) {
                data.put("black_box", blackBox);
            }
        }
        String phone = phoneEdit.getText().toString();
        String verifyCode = verifyEdit.getText().toString();
        // Shown before the request and dismissed by the login result observer.
        loadingDialog.showSafely();
        // Login type 1 is the phone-and-code path. The same value is reused by loginWithOauth,
        // while the other paths send 2 and 3.
        data.put("login_type", String.valueOf(1));
        data.put("mobile", phone);
        data.put("auth_code", verifyCode);
        data.put("remember", "1");
        loginViewModel.requestLogin(data);
    }

    public void startCaptchaVerify() {
        // Does nothing if the activity behind the weak reference is gone.
        if (activityRef.get() == null) {
            return;
        }
        // Back press only logs a message. Results go to onVerifyResult, which acts on codes 0 and
        // 1.
        VerifyActivity.startSimpleVerifyUI(activityRef.get(), VerifyType.NOCAPTCHA, "0335", null,
                                           new IActivityCallback() {
                                               @Override
                                               public void onNotifyBackPressed() {
                                                   Timber.d("操作取消");
                                               }

                                               @Override
                                               public void onResult(
                                                       final int result,
                                                       final Map data) {
                                                   LoginActivity.this.onVerifyResult(result, data);
                                               }
                                           });
    }

    private void requestCaptcha(String phone, String sessionId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", phone);
        data.put("type", String.valueOf(1));
        data.put("afs_session_id", sessionId);
        captchaViewModel.setCaptchaParams(data);
    }

    private void startCountdown(int seconds) {
        // For 60 seconds this is 60000 ms with a tick every second. Each tick shows
        // millisUntilFinished / 1000, truncated, so 59400 ms shows "59".
        CountDownTimer timer = new CountDownTimer(seconds * 1000, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Skips view updates while the activity is finishing. onFinish restores the button
                // with the resend label.
                if (!isFinishing()) {
                    getCodeView.setEnabled(false);
                    getCodeView.setText(String.valueOf(millisUntilFinished / 1000L));
                }
            }

            @Override
            public void onFinish() {
                getCodeView.setEnabled(true);
                getCodeView.setText("重新发送验证码");
            }
        };
        timer.start();
    }

    private void loginWithOauth(String oauthId, String openId) {
        // Without an oauth id nothing is sent, and the loading dialog is not shown.
        if(TextUtils.isEmpty(oauthId)) {
            return;
        }
        // Reads the same two fields as phoneEdit and verifyEdit, looking them up by id again.
        String phone = ((EditText) (findViewById(R.id.et_phone))).getText().toString();
        String verifyCode = ((EditText) (findViewById(R.id.et_verify))).getText().toString();
        loadingDialog.showSafely();
        HashMap<String, String> data = new HashMap<>();
        data.put("login_type", String.valueOf(1));
        data.put("mobile", phone);
        data.put("auth_code", verifyCode);
        data.put("oauth_id", oauthId);
        data.put("oauth_open_id", openId);
        data.put("remember", "1");
        loginViewModel.requestLogin(data);
    }

    private void bindProfile(Login account) {
        HexagonImageView imageView = findViewById(R.id.iv_head);
        // Posting defers the avatar load until the view has been laid out.
        imageView.post(new Runnable() {

            @Override
            public void run() {
                imageView.loadImage(account.getAvatar());
            }
        });
        ((TextView) findViewById(R.id.tv_invite)).setText(account.getNickname());
        // In bind mode the button sends the phone login plus oauth_id and oauth_open_id from the
        // account's oauth info.
        loginButton.setOnClickListener((v) -> {
            loginWithOauth(account.getOauthInfo().getId(), account.getOauthInfo().getOpenId());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 注册有大礼弹窗回调，用于登录完成单次回调
     */
    private void registerBenefitCallback() {
        // The callback unregisters itself after the first onActivityResumed, whatever that call
        // did, so the dialog is tried at most once.
        BaseApplication.getInstance()
                .registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(final Activity activity) {
                        super.onActivityResumed(activity);
                        try {
                            // The dialog is attempted only on a live FragmentActivity whose
                            // content view has a window token. It is then requested 200 ms later
                            // through the "main" plugin with that activity's fragment manager, and
                            // plugin and other exceptions are only printed.
                            if (!activity.isDestroyed()
                                    && activity.findViewById(android.R.id.content)
                                    .getWindowToken() != null
                                    && activity instanceof FragmentActivity) {
                                RpcEngine.postToMainDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            PluginUtils.invokePlugin("main",
                                                                     "showNewUserDialog",
                                                                     ((FragmentActivity) activity)
                                                                             .getSupportFragmentManager());
                                        } catch (PluginException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }, 200L);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        BaseApplication.getInstance()
                                .unregisterActivityLifecycleCallbacks(this);
                    }
                });
    }

    private void handleAlipayResult(Map<String, String> result) {
        // Parses the "result" query string into params. A login with type 3 and the returned
        // auth_code is sent only when resultStatus is "9000" and result_code is "200". Status
        // "4000" shows an app-not-installed toast, and any other outcome shows both codes.
        Map<String, String> params = StringUtils.parseQuery(result.get("result"));
        if (TextUtils.equals(result.get("resultStatus"), "9000")
                && TextUtils.equals(params.get("result_code"), "200")) {
            ToastUtils.showToast("授权成功");
            // 授权成功后发起登录
            HashMap<String, String> data = new HashMap<>();
            data.put("login_type", String.valueOf(3));
            data.put("auth_code", params.get("auth_code"));
            loginViewModel.requestLogin(data);
        } else if ("4000".equals(result.get("resultStatus"))) {
            ToastUtils.showToast("未安装支付宝App");
        } else {
            ToastUtils.showToast(
                    String.format("授权失败(%s,%s)", params.get("result_code"), result.get("resultStatus")));
        }
    }
}
