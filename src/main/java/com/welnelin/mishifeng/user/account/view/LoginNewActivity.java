/*
 * Drives the login screen, which offers four ways in: phone number with SMS code (type 1), phone
 * number with password (type 5), WeChat, and Alipay. Each way requires the agreement checkbox to
 * be ticked. Password, WeChat and Alipay logins all end in LoginViewModel.requestLogin, and the
 * result observer set up in onCreate saves the account, reports analytics and picks the next page.
 * Code login needs a captcha session first: submitPhoneLogin opens the captcha page in a browser,
 * a sticky NotifyEvent of type -292 brings back the session id and its data, and requestCaptcha
 * then asks CaptchaCodeViewModel to send the code. When the intent sets isNeedLogin, its scheme,
 * flags and uri are forwarded in a sticky -296 event or to the code-entry page.
 */
package com.welnelin.mishifeng.user.account.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alipay.sdk.app.AuthTask;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.CheckFraudUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.CaptchaCodeViewModel;
import com.welnelin.mishifeng.common.viewmodel.CaptchaViewModel;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.Login;
import com.welnelin.mishifeng.user.account.util.LoginUtil;
import com.welnelin.mishifeng.user.account.viewmodel.LoginViewModel;
import com.welnelin.vendor.RpcEngine;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import timber.log.Timber;

@Route(path = "/user/login")
public class LoginNewActivity extends MSFBaseActivity {
    private SimpleToolbar toolbar;
    LoginViewModel loginViewModel;
    private LoadingDialog loadingDialog;
    private CaptchaCodeViewModel captchaCodeViewModel;
    private CaptchaViewModel captchaViewModel;

    private boolean isVerifyMode = false;    // 切换登录方式的标记 默认点击后跳转到验证码登录
    /**
     * Read from the "ischangepwd" intent extra. When set, a successful login opens home with the
     * same flag and leaves this activity open.
     */
    private boolean isChangePwd = false;

    // 区分是验证码登录，还是密码登录
    //   1 ：手机验证码
    //   5 ：手机号密码
    private int loginType = 1;

    // 密码可见的标记
    private boolean isPwdVisible = false;

    private TextView changeLoginWayView;
    private ImageView encryptImage;
    private LinearLayout pwdLayout;
    private RelativeLayout agreementLayout;
    private TextView loginButton;
    private TextView callHelpView;
    private EditText pwdEdit, phoneEdit;
    /**
     * Holds the last successful login result. loginWithPassword copies its oauth id and open id
     * into the next request when either is non-empty.
     */
    private Login loginData;
    // 协议打勾
    private CheckBox agreeCheckBox;
    /**
     * Filled by the captcha-init observer in onCreate. submitPhoneLogin opens this URL in the
     * browser while no captcha session id exists yet.
     */
    private String captchaUrl;
    /**
     * Replaced by the extras of the -292 event. requestCaptcha serializes it to JSON as
     * captcha_data.
     */
    HashMap<String, Object> captchaData = new HashMap<>();
    /**
     * Holds the result of PhoneUtils.hasMultipleActivitiesRunning taken in onCreate. When true,
     * back and close are allowed, and a successful login does not open home itself.
     */
    private boolean isPhoneSupported = false;
    LoginUtil loginUtil;
    /**
     * The inverse of the stored isForceLogin preference, which defaults to false, so login is not
     * forced unless that preference is set.
     */
    private boolean notForceLogin;
    /**
     * Set from the isNeedLogin extra. Only when it is true are scheme, flags and uri read from the
     * intent; otherwise they stay null and -1.
     */
    private boolean needLogin = false;
    private int flags = -1;
    private String uri, scheme, pageSource, sessionId;
    // 协议是否已被打勾
    private boolean isAgreeChecked = false;


    /**
     * Receives the sticky result of the captcha page. Type -292 carries the captcha session id and
     * data, and it re-runs the code-login submit, which now gets past the session check and
     * requests the SMS code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void event(NotifyEvent event) {
        if (event.getEventType() == -292) {
            sessionId = (String) event.getExtras().get("session_id");
            captchaData = event.getExtras();
            submitPhoneLogin(5);
        }
        // Removes the sticky event whatever its type, so it is not delivered again to a later
        // subscriber.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Swallows back presses while login is forced. Back works only if the page came from one-key
     * login, login is not forced, isPhoneSupported is true, or AppConst.canSkipLogin is set.
     */
    @Override
    public void onBackPressed() {
        if (!"one_key".equals(pageSource) && !notForceLogin && !isPhoneSupported && !AppConst.canSkipLogin) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Reads the intent and preferences before initViews, because toolbar visibility and the
     * initial login mode depend on pageSource, notForceLogin, isPhoneSupported and loginType. It
     * then wires the four LiveData observers that finish each login flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.user_login_new);
        WeakReference<LoginNewActivity> weakReference = new WeakReference<>(this);
        isChangePwd = getIntent().getBooleanExtra("ischangepwd", false);
        loginType = getIntent().getIntExtra("loginType", 1);
        pageSource = getIntent().getStringExtra("pageSource");
        notForceLogin = !PreferenceUtils.getBoolean("isForceLogin", false);
        isPhoneSupported = PhoneUtils.hasMultipleActivitiesRunning(this);
        needLogin = getIntent().getBooleanExtra("isNeedLogin", false);
        if (needLogin) {
            scheme = getIntent().getStringExtra("scheme");
            flags = getIntent().getIntExtra("flags", -1);
            uri = getIntent().getStringExtra("uri");
        }
        initViews();
        loginUtil = new LoginUtil();
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // Handles every result of requestLogin, whichever way it was started. SUCCESS with data
        // saves the account and navigates; ERROR shows the server message.
        loginViewModel.getLoginResult().observe(this, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    loginData = resource.data;
                    if (loginData != null) {
                        // An oauth login with no bound phone goes to the bind-phone page with the
                        // oauth ids. The account is saved first and this screen closes. The return
                        // skips the dialog dismiss at the end of the observer, but finish leads to
                        // onDestroy, which dismisses it.
                        if (loginData.needBindMobile()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("oauthId", loginData.getOauthInfo().getId());
                            bundle.putString("openId", loginData.getOauthInfo().getOpenId());

                            JumpService.navigate("/user/bindphone", bundle);
                            AccountUtils.saveAccount(new Gson().toJson(loginData));
                            finish();
                            return;
                        } else {
                            // A new registration and a plain login differ only in the registration
                            // tracking, the new-user dialog, and SettingRemindTime being -1 rather
                            // than 0.
                            PreferenceUtils.putBoolean2("REGISTER_PROFILE_COMPLETE", loginData.isProfileComplete());
                            if (loginData.isRegister()) {
                                // 注册成功
                                TrackManager.trackUserRegistration(getString(R.string.user_success), getString(R.string.user_mobil_register), getString(R.string.user_android), loginData.getRegisterTime());
                                loginUtil.registerNewUserDialog();
                                PreferenceUtils.putLong2("SettingRemindTime", -1L);
                            } else {
                                //登录成功
                                PreferenceUtils.putLong2("SettingRemindTime", 0L);
                            }
                            // The register time is scaled by 1000 to milliseconds, with long
                            // arithmetic because of 1000L. For example, 1500 becomes 1500000. Zero
                            // or negative times are not stored.
                            if (loginData.getRegisterTime() > 0) {
                                PreferenceUtils.putLong2("REGISTER_TIME", loginData.getRegisterTime() * 1000L);
                            }
                            if(loginData.isShowBenefit()){
                                loginUtil.registerNewUserDialog();
                            }
                            AccountUtils.saveAccount(new Gson().toJson(loginData));
                            // The analytics user is bound to the id read back from the account
                            // just saved, so saveAccount must come first.
                            SensorsDataAPI.sharedInstance().login(AccountUtils.getUserId());
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("user_level", loginData.getLevelId());
                                SensorsDataAPI.sharedInstance().profileSet(jsonObject);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            // The break leaves the switch, so in change-password mode this
                            // activity is not finished. The one-key screen stays open and no -296
                            // event is posted; only the loading dialog is dismissed.
                            if (isChangePwd) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("ischangepwd", isChangePwd);
                                JumpService.navigate("/main/home", bundle);
                                break;
                            } else if (!Settings.getBoolean("UserSelectedCity", false)) {
                                JumpService.navigate("/city/list", Bundle.EMPTY);
                                finish();
                                return;
                            } else {
                                // When isPhoneSupported is true, home is not opened here, and
                                // finishing only uncovers whatever screen lies below.
                                if (!isPhoneSupported) {
                                    JumpService.navigateFrom(this, "/main/home", Bundle.EMPTY, false);
                                }
                            }
                            finish();
                            // Also closes the one-key login screen if its static instance is still
                            // set, so neither login page remains after success.
                            if (OneKeyLoginActivity.instance != null) {
                                OneKeyLoginActivity.instance.finish();
                            }
                            // Posts the deferred target sticky, with type -296, so it is still
                            // delivered to a subscriber that registers after this screen has
                            // finished.
                            if (needLogin) {
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("scheme", scheme);
                                hashMap.put("flags", flags);
                                hashMap.put("uri", uri);
                                hashMap.put("bundle", getIntent().getExtras());
                                EventBus.getDefault().postSticky(new NotifyEvent(-296, hashMap));
                            }
                        }

                    }
                    break;
                case ERROR:
                    Timber.d("login failed: %s", resource.getMessage());
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
            // Runs after both SUCCESS and ERROR, and for any other status, but is skipped by the
            // returns in the bind-phone and city branches.
            loadingDialog.dismissSafely();
        });

        captchaCodeViewModel = new ViewModelProvider(this).get(CaptchaCodeViewModel.class);
        // Result of requestCaptcha. On success it opens the code-entry page with the phone number
        // the server echoed, plus the deferred navigation values and the original intent extras.
        captchaCodeViewModel.getCaptchaResult().observe(this, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    ToastUtils.showToast("获取验证码成功");
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", resource.data.getMobile());
                    bundle.putString("scheme", scheme);
                    bundle.putInt("flags", flags);
                    bundle.putString("uri", uri);
                    bundle.putBoolean("isNeedLogin", needLogin);
                    bundle.putBundle("bundle", getIntent().getExtras());
                    JumpService.navigate("/user/verifycode", bundle);
                    break;
                case ERROR:
                    Timber.d("get auth code failed: %s", resource.getMessage());
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
        });

        // First step of Alipay login. The server returns the auth string for the Alipay SDK.
        loginViewModel.getCodeResult().observe(this, resource -> {
            switch (resource.status) {
                case SUCCESS:
                    final String data = resource.data;
                    // AuthTask.authV2 blocks until the user finishes or cancels Alipay
                    // authorization, so it runs through RpcEngine.execute. Its result map is
                    // handed back through RpcEngine.postToMain before requestLogin is called.
                    RpcEngine.execute(new Runnable() {
                        @Override
                        public void run() {
                            AuthTask authTask = new AuthTask(LoginNewActivity.this);
                            Map<String, String> result = authTask.authV2(data, true);
                            RpcEngine.postToMain(() -> {
                                loginViewModel.requestLogin(loginUtil.parseAlipayResult(result));
                            });
                        }
                    });
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.getMessage());
                    break;
            }
            loadingDialog.dismissSafely();
        });
        captchaViewModel = new ViewModelProvider(this).get(CaptchaViewModel.class);
        // A null resource is ignored. On success only a non-null URL is stored, so an earlier
        // captchaUrl survives an empty reply.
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
        // Starts the captcha-init request with empty params; its observer above receives the URL.
        captchaViewModel.setCaptchaParams(new HashMap<>());
    }

    /**
     * Dismisses the dialog on the way out, which covers the observer paths that finish and return
     * before their own dismiss.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on a button tap in code mode and again when the -292 event arrives. The argument is not
     * read; the body uses the phone field and sessionId.
     */
    private void submitPhoneLogin(int loginType) {
        if (phoneEdit == null) {
            return;
        }
        String mobile = phoneEdit.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(LoginNewActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only numbers shorter than 11 characters are rejected here; longer input passes. For
        // example, "1380013800" has 10 characters and shows the format toast.
        if (mobile.length() < 11) {
            Toast.makeText(LoginNewActivity.this, "您输入的手机号格式不正确，请检查后再次输入", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a captcha session, the captcha page opens first and nothing is requested. The
        // session id comes back through the -292 event, which calls this method again.
        if (TextUtils.isEmpty(sessionId)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", captchaUrl);
            JumpService.navigate("/main/browser", bundle);
            return;
        }
        loginButton.setBackground(getResources().getDrawable(R.drawable.user_login_btn_fde));
        requestCaptcha(mobile, sessionId);
    }


    /**
     * Builds the views and all click and text listeners. It must run after pageSource,
     * notForceLogin, isPhoneSupported and loginType are read in onCreate.
     */
    private void initViews() {
        loadingDialog = LoadingDialog.create(this);
        toolbar = findViewById(R.id.toolbar);
        // With no pageSource or "one_key", a back arrow shows if skipping login is allowed or
        // pageSource is set, which here means "one_key". With any other pageSource, a close icon
        // shows if login is not forced or isPhoneSupported is true. Every other case hides the
        // toolbar while keeping its space, matching the cases where onBackPressed is swallowed.
        if (pageSource == null || "one_key".equals(pageSource)) {
            if (AppConst.canSkipLogin || pageSource != null) {
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setNavigationIcon(R.drawable.ali_vsdk_back);
                toolbar.setNavigationOnClickListener(view -> {
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
            } else {
                toolbar.setVisibility(View.INVISIBLE);
            }
        } else if (notForceLogin || isPhoneSupported) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.ic_user_close);
            toolbar.setNavigationOnClickListener(view -> {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        } else {
            toolbar.setVisibility(View.INVISIBLE);
        }

        agreementLayout = findViewById(R.id.rl_agreement);
        phoneEdit = findViewById(R.id.edit_phone);
        loginButton = findViewById(R.id.btn_login);
        pwdEdit = findViewById(R.id.edit_pwd);
        pwdLayout = findViewById(R.id.layout_edit_pwd);
        encryptImage = findViewById(R.id.image_encrypted);
        agreeCheckBox = findViewById(R.id.cb_agree);

        // Each tap flips between masked (PasswordTransformationMethod) and plain text
        // (HideReturnsTransformationMethod), and isPwdVisible records the new state.
        encryptImage.setOnClickListener(view -> {
            if (isPwdVisible) {
                encryptImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_pwd_unencrypted));
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                encryptImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_pwd_encrypted));
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            isPwdVisible = !isPwdVisible;
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        changeLoginWayView = findViewById(R.id.change_login_way);

        // Type 1 hides the password row and offers password login. Type 5 and any other value show
        // the row and offer code login.
        switch (loginType) {
            case 1:
                pwdLayout.setVisibility(View.GONE);
                changeLoginWayView.setText(getResources().getString(R.string.user_login_pwd));
                break;
            case 5:
                pwdLayout.setVisibility(View.VISIBLE);
                changeLoginWayView.setText(getResources().getString(R.string.user_login_verify));
                break;
            default:
                pwdLayout.setVisibility(View.VISIBLE);
                changeLoginWayView.setText(getResources().getString(R.string.user_login_verify));
                break;
        }

        // Tapping the agreement row toggles the checkbox, and its change listener keeps
        // isAgreeChecked in step.
        agreementLayout.setOnClickListener(view -> {
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        changeLoginWayView.setOnClickListener(view -> {

            // The branch depends only on isVerifyMode, not on the current loginType. Starting from
            // false, successive taps give 1, 5, 1, and so on.
            if (isVerifyMode) {
                loginType = 5;
                pwdLayout.setVisibility(View.VISIBLE);
                changeLoginWayView.setText(getResources().getString(R.string.user_login_verify));
            } else {
                loginType = 1;
                loginButton.setEnabled(true);
                pwdLayout.setVisibility(View.GONE);
                changeLoginWayView.setText(getResources().getString(R.string.user_login_pwd));
            }

            isVerifyMode = !isVerifyMode;
            // After each switch, the button is enabled only for an 11-character phone number. This
            // overrides the setEnabled(true) above, and the password length is not checked here.
            String mobile = phoneEdit.getText().toString();
            if (!TextUtils.isEmpty(mobile)) {
                if (mobile.length() != 11) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            } else {
                loginButton.setEnabled(false);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });


        ImageView ivWechat = findViewById(R.id.iv_wechat);
        ImageView ivAlipay = findViewById(R.id.iv_alipay);

        // Without the agreement ticked, only a centered toast appears. Login types other than 1
        // and 5 do nothing.
        loginButton.setOnClickListener(v -> {
            if (isAgreeChecked) {
                if (loginType == 5) {
                    loginWithPassword();
                } else if (loginType == 1) {
                    submitPhoneLogin(loginType);
                }
            } else {
                ToastUtils.showToastCenter("请先勾选下方协议", false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // WeChat authorization returns a parameter map that goes straight to requestLogin; the
        // result arrives in the login observer.
        ivWechat.setOnClickListener(v -> {
            if (isAgreeChecked) {
                LoginUtil.authorizeWechat(LoginNewActivity.this, (map) -> loginViewModel.requestLogin(map));
            } else {
                ToastUtils.showToastCenter("请先勾选下方协议", false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Requests the Alipay auth string; the getCodeResult observer in onCreate continues the
        // flow.
        ivAlipay.setOnClickListener(v -> {
            if (isAgreeChecked) {
                loginViewModel.requestCode(new HashMap<>());
            } else {
                ToastUtils.showToastCenter("请先勾选下方协议", false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        callHelpView = findViewById(R.id.tv_call_help);
        callHelpView.setOnClickListener(v -> {
            JumpService.openCustomerService();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // 密码输入框改用软件层绘制
        pwdEdit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enables the button only for an 11-character phone and a password of at least 8
                // characters. For example, a 7-character password keeps it disabled.
                String mobile = phoneEdit.getText().toString();
                String psd = pwdEdit.getText().toString();
                // 手机号为11位且密码不少于8位时，变成可点
                if (!TextUtils.isEmpty(mobile) && mobile.length() == 11 && psd.length() >= 8) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher ignores the password, so editing the phone field can enable the
                // button while the password is short. loginWithPassword rejects that case when
                // tapped.
                String mobile = phoneEdit.getText().toString();
                // 手机号为11位时，变成可点
                if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        final TextView mAgreement = (TextView) findViewById(R.id.tv_agreement);
        final AppConfig appConfig = AppConfig.getInstance();
        mAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Bundle bunle = new Bundle();
                bunle.putString("title", "服务条款");
                // Without app config or its protocol links, the tap opens nothing and is only
                // tracked.
                if (appConfig != null && appConfig.getProtocols() != null) {
                    bunle.putString("url", appConfig.getProtocols().getUser_service());
                    JumpService.navigate("/main/browser", bunle);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Bundle bunle = new Bundle();
                bunle.putString("title", "隐私政策");
                if (appConfig != null && appConfig.getProtocols() != null) {
                    bunle.putString("url", appConfig.getProtocols().getUser_privacy());
                    JumpService.navigate("/main/browser", bunle);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Sole writer of isAgreeChecked, which every login button checks.
        agreeCheckBox.setOnCheckedChangeListener((view, check) -> {
            isAgreeChecked = check;
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Validates the password, then sends a type-5 login. The loading dialog shown here is
     * dismissed by the login observer.
     */
    private void loginWithPassword() {
        HashMap<String, String> params = new HashMap<>();

        // A non-empty Tongdun black box is attached only when the app config enables it.
        if (AppConfig.getInstance().isTongdunFingerprint()) {
            String blackBox = CheckFraudUtils.getInstance().getBlackBox();
            if (!TextUtils.isEmpty(blackBox)) {
                params.put("black_box", blackBox);
            }
        }
        if (pwdEdit == null) {
            return;
        }
        String password = pwdEdit.getText().toString();

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(LoginNewActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Passwords shorter than 8 characters are refused locally, matching the watcher's enable
        // rule. The phone number is sent without a length check here.
        if (password.length() < 8) {
            Toast.makeText(LoginNewActivity.this, "您输入的密码不正确，请重新输入密码或使用验证码登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String mobile = phoneEdit.getText().toString();
        loadingDialog.showSafely();
        params.put("login_type", String.valueOf(5));
        params.put("mobile", mobile);
        params.put("password", password);
        // Oauth ids from an earlier result in this activity are attached when at least one of them
        // is non-empty. Both keys are then sent, even if one value is empty or null.
        if (loginData != null && loginData.getOauthInfo() != null && (!TextUtils.isEmpty(loginData.getOauthInfo().getId()) || !TextUtils.isEmpty(loginData.getOauthInfo().getOpenId()))) {
            params.put("oauth_id", loginData.getOauthInfo().getId());
            params.put("oauth_open_id", loginData.getOauthInfo().getOpenId());
        }
        params.put("remember", "1");
        loginViewModel.requestLogin(params);
    }

    /**
     * Asks for the SMS code, with type "1", the captcha session id, and the captcha data from the
     * -292 event serialized as JSON. The reply reaches the getCaptchaResult observer in onCreate.
     */
    private void requestCaptcha(String mobile, String sessionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", String.valueOf(1));
        params.put("afs_session_id", sessionId);
        params.put("captcha_data", new Gson().toJson(captchaData));
        captchaCodeViewModel.setCaptchaParams(params);
    }
}
