/*
 * Binds a phone number to a third-party login identity, which also logs the user in. onCreate
 * reads the oauth ids and optional follow-up jump data, registers the SMS-code, login and
 * captcha-init observers, and fetches the captcha page URL. "Get code" calls requestCaptchaVerify.
 * Without a captcha session it opens that URL in the in-app browser. A sticky -292 event later
 * supplies session_id and captcha data and retries, which sends the SMS request and starts a
 * 60-second countdown on success. Confirm submits phone, code and oauth ids; a successful login
 * saves the account and navigates onward.
 */
package com.welnelin.mishifeng.user.account.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.CaptchaCodeViewModel;
import com.welnelin.mishifeng.common.viewmodel.CaptchaViewModel;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.Login;
import com.welnelin.mishifeng.user.account.viewmodel.LoginViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Expects "oauthId" and "openId" extras; "isNeedLogin" adds "scheme", "flags" and "uri" for a jump
 * after login.
 */
@Route(path = "/user/bindphone")
public class BindPhoneActivity extends MSFBaseActivity {

    private LoadingDialog loadingDialog;

    private CaptchaCodeViewModel captchaCodeViewModel;
    private LoginViewModel loginViewModel;
    private SimpleToolbar toolbar;
    private TextView confirmButton;
    private TextView getCodeButton;

    private EditText phoneEdit;

    /**
     * Must be non-empty, or bindPhone returns without sending anything.
     */
    private String oauthId;
    private String openId;
    /**
     * Empty until a -292 event supplies it; while empty, requesting a code opens the captcha
     * browser instead of sending the SMS.
     */
    private String sessionId;

    private String scheme;
    /**
     * Stays -1 unless isNeedLogin is set and the intent carries "flags".
     */
    private int loginFlags = -1;
    private String uri;
    private boolean needLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WeakReference<>(this);
        oauthId = getIntent().getStringExtra("oauthId");
        openId = getIntent().getStringExtra("openId");
        needLogin = getIntent().getBooleanExtra("isNeedLogin", false);
        if (needLogin) {
            scheme = getIntent().getStringExtra("scheme");
            loginFlags = getIntent().getIntExtra("flags", -1);
            uri = getIntent().getStringExtra("uri");
        }
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.user_bind_phone);
        captchaCodeViewModel = new ViewModelProvider(this).get(CaptchaCodeViewModel.class);
        captchaCodeViewModel.getCaptchaResult().observe(this, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    ToastUtils.showToast("获取验证码成功");
                    // The countdown starts only after the server accepts the SMS request.
                    startCountdown(60);
                    break;
                case ERROR:
                    Timber.d("get auth code failed: %s", resource.getMessage());
                    ToastUtils.showToast(resource.getMessage());
                    break;
                default:
                    break;
            }
        });

        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        loginViewModel.getLoginResult().observe(this, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    Login login = resource.data;
                    if (login != null) {
                        ToastUtils.showToast("绑定成功");
                        // Records whether the profile is complete. New registrations are tracked
                        // and get remind time -1; existing users get 0.
                        PreferenceUtils.putBoolean2("REGISTER_PROFILE_COMPLETE", login.isProfileComplete());
                        if (login.isRegister()) {
                            TrackManager.trackUserRegistration(getString(R.string.user_success), getString(R.string.user_mobil_register),
                                    getString(R.string.user_android), login.getRegisterTime());
                            PreferenceUtils.putLong2("SettingRemindTime", -1L);
                        } else {
                            PreferenceUtils.putLong2("SettingRemindTime", 0L);
                        }
                        if (login.isRegister() && login.getId() > 0) {
                            // The register time is multiplied by 1000 before storing, e.g. 100
                            // becomes 100000, apparently converting seconds to milliseconds.
                            PreferenceUtils.putLong2("REGISTER_TIME", login.getRegisterTime() * 1000L);
                        }
                        AccountUtils.saveAccount(new Gson().toJson(login));
                        if (!Settings.getBoolean("UserSelectedCity", false)) {
                            JumpService.navigate("/city/list", Bundle.EMPTY);
                            finish();
                            return;
                        } else {
                            // Opens home only when no other activities are running; otherwise
                            // finishing returns to the existing stack.
                            if (!PhoneUtils.hasMultipleActivitiesRunning(this)) {
                                JumpService.navigateFrom(this, "/main/home", Bundle.EMPTY, false);
                            }
                            finish();
                        }
                        if (needLogin) {
                            HashMap<String, Object> jump = new HashMap<>();
                            jump.put("scheme", scheme);
                            jump.put("flags", loginFlags);
                            jump.put("uri", uri);
                            // The full original intent extras travel with the sticky jump event
                            // for whoever handles it.
                            jump.put("bundle", getIntent().getExtras());
                            EventBus.getDefault().postSticky(new NotifyEvent(-296, jump));
                        }
                    }
                    break;
                case ERROR:
                    Timber.d("login failed: %s", resource.getMessage());
                    ToastUtils.showToast(resource.getMessage());
                    break;
                default:
                    break;
            }
            loadingDialog.dismissSafely();
        });
        initView();


        // captchaUrl is set only when this init succeeds; the browser route in
        // requestCaptchaVerify passes whatever value it holds.
        captchaViewModel = new ViewModelProvider(this).get(CaptchaViewModel.class);
        captchaViewModel.getCaptchaInit().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    if (resource.data != null) {
                        captchaUrl = resource.data.getUrl();
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.message);
                    break;
            }
        });
        captchaViewModel.setCaptchaParams(new HashMap<>());
    }

    private CaptchaViewModel captchaViewModel;

    private void initView() {
        loadingDialog = LoadingDialog.create(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("绑定手机号");
        toolbar.setNavigationOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        phoneEdit = findViewById(R.id.edit_bindphone);
        EditText verityEdit = findViewById(R.id.edit_verity);
        getCodeButton = findViewById(R.id.btn_get_verify);
        confirmButton = findViewById(R.id.btn_comfirm);
        getCodeButton.setOnClickListener(view -> {
            requestCaptchaVerify(9);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // Sets the initial enabled state once; the watcher below keeps it current. Both require
        // exactly 11 characters.
        String phone = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
        confirmButton.setOnClickListener(view -> {
            bindPhone(oauthId, openId);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String phone = phoneEdit.getText().toString();
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Delivered on the main thread, including a sticky event posted before registration. Only -292
     * is acted on, but every delivered event is removed from the sticky store so it is not
     * replayed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void event(NotifyEvent notifyEvent) {
        if (notifyEvent.getEventType() == -292) {
            sessionId = (String) notifyEvent.getExtras().get("session_id");
            captchaData = notifyEvent.getExtras();
            requestCaptchaVerify(5);
        }
        EventBus.getDefault().removeStickyEvent(notifyEvent);
    }

    /**
     * Extras of the latest -292 event; sendSmsCode sends them as JSON under "captcha_data" when
     * non-empty.
     */
    HashMap<String, Object> captchaData = new HashMap<>();
    private String captchaUrl;

    /**
     * Validates in order: an empty phone shows a prompt, and fewer than 11 characters shows a
     * format message. Longer input passes this check, unlike the confirm button's exact-11 rule.
     * It then either opens the captcha page or sends the SMS request with the stored session.
     */
    private void requestCaptchaVerify(int code) {
        if (phoneEdit == null) {
            return;
        }
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(BindPhoneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.length() < 11) {
            Toast.makeText(BindPhoneActivity.this, "您输入的手机号格式不正确，请检查后再次输入", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(sessionId)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", captchaUrl);
            JumpService.navigate("/main/browser", bundle);
        } else {
            confirmButton.setBackground(getResources().getDrawable(R.drawable.user_login_btn_fde));
            sendSmsCode(phone, sessionId);
        }
    }


    private void startCountdown(int time) {
        // Ticks every second for time seconds. The label shows whole seconds left, e.g. 42500 ms
        // remaining gives "42S". onFinish re-enables the button and restores its text.
        new CountDownTimer(time * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (!isFinishing()) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(String.format("%sS", String.valueOf(millisUntilFinished / 1000)));
                }
            }

            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
            }
        }.start();
    }

    /**
     * Called with oauthId and openId. It reads the phone and code fresh from the layout, shows the
     * dialog, and sends a login request of type 1 with remember set. The login observer handles
     * the result.
     */
    private void bindPhone(final String userOpenId, String openId) {
        if (TextUtils.isEmpty(userOpenId)) {
            return;
        }
        EditText phoneEdit = findViewById(R.id.edit_bindphone);
        String mobile = phoneEdit.getText().toString();

        EditText verityEdit = findViewById(R.id.edit_verity);
        String verity = verityEdit.getText().toString();

        loadingDialog.showSafely();

        HashMap<String, String> bindParams = new HashMap<>();
        bindParams.put("login_type", String.valueOf(1));
        bindParams.put("mobile", mobile);
        bindParams.put("auth_code", verity);
        bindParams.put("oauth_id", userOpenId);
        bindParams.put("oauth_open_id", openId);
        bindParams.put("remember", "1");

        loginViewModel.requestLogin(bindParams);
    }

    /**
     * 发送验证码
     *
     * @param mobile
     * @param sessionId
     */
    private void sendSmsCode(String mobile, String sessionId) {
        HashMap<String, String> signupParams = new HashMap<>();
        signupParams.put("mobile", mobile);
        signupParams.put("type", String.valueOf(1));
        signupParams.put("afs_session_id", sessionId);
        // captcha_data is sent only after a -292 event has filled captchaData.
        if (!captchaData.isEmpty()) {
            signupParams.put("captcha_data", new Gson().toJson(captchaData));
        }
        captchaCodeViewModel.setCaptchaParams(signupParams);
    }
}
