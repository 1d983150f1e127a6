/*
 * Login screen that offers carrier one-key login through OneKeyLoginManager, plus WeChat, Alipay
 * and links to phone or password login. Every login path builds a parameter map and passes it to
 * LoginViewModel.requestLogin. The login-result observer then saves the account, updates
 * preferences and routes to phone binding, city selection or home. Alipay takes an extra step:
 * requestCode returns an auth string, AuthTask runs on an RpcEngine thread, and the parsed result
 * goes back to requestLogin on the main thread. onCreate reads the force-login and deep-link
 * extras before initView, because initView depends on them. The one-key, WeChat and Alipay buttons
 * work only while the agreement box is checked.
 */
package com.welnelin.mishifeng.user.account.view;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alipay.sdk.app.AuthTask;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.OneKeyLoginPhoneInfo;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.CheckFraudUtils;
import com.welnelin.mishifeng.common.util.PhoneUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.model.Login;
import com.welnelin.mishifeng.user.account.util.LoginUtil;
import com.welnelin.mishifeng.user.account.util.TextClick;
import com.welnelin.mishifeng.user.account.viewmodel.LoginViewModel;
import com.welnelin.vendor.RpcEngine;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@Route(path = "/user/onekeylogin")
public class OneKeyLoginActivity extends MSFBaseActivity {

    /**
     * Points to the most recently created instance; set in onCreate and cleared in onDestroy.
     */
    public static OneKeyLoginActivity instance = null   ;
    private SimpleToolbar toolbar;
    private TextView phoneNumText;
    private TextView oneKeyLoginButton;
    private TextView otherPhoneLoginButton;
    private ImageView passwordLoginIcon;
    private TextView protocolView;
    private ImageView wechatIcon;
    private ImageView alipayIcon;

    /**
     * Read from the "phoneInfo" extra. When it is null the number and protocol text stay empty
     * unless showPhoneInfo is called, which is public and can also be reached through instance.
     */
    private OneKeyLoginPhoneInfo phoneInfo;
    private CheckBox agreeCheckBox;

    /**
     * True unless the "isForceLogin" preference is set. Together with hasPhoneSim it decides
     * whether the close button and back key work.
     */
    private boolean notForceLogin = true;

    private LoadingDialog loadingDialog;
    private SpannableStringBuilder protocolText;

    private LoginViewModel loginViewModel;
    /**
     * The most recent successful login result. A later one-key request copies its oauth ids when
     * they are present.
     */
    private Login login;

    private LoginUtil loginUtil;
    /**
     * Set from PhoneUtils.hasMultipleActivitiesRunning in onCreate. When false, a successful login
     * explicitly opens /main/home before finishing.
     */
    private boolean hasPhoneSim = true;
    /**
     * When true, scheme, flags and uri are read from the intent and handed on after a successful
     * login as a sticky event.
     */
    private boolean isNeedLogin = false;
    private String scheme;
    /**
     * -1 means no flags extra was supplied.
     */
    private int flags = -1;
    private String uri;
    private FrameLayout agreementLayout;

    private void initView() {
        // The dialog is shown at once and dismissed by showPhoneInfo, by a failed token fetch or
        // by any login result.
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.showSafely();
        phoneInfo = (OneKeyLoginPhoneInfo) getIntent().getSerializableExtra("phoneInfo");

        toolbar = (SimpleToolbar) findViewById(R.id.toolbar);
        agreementLayout = (FrameLayout) findViewById(R.id.fl_agreement);
        toolbar.setNavigationIcon(R.drawable.ic_user_close);
        phoneNumText = (TextView) findViewById(R.id.text_phone_num);
        oneKeyLoginButton = (TextView) findViewById(R.id.btn_one_key_login);
        otherPhoneLoginButton = (TextView) findViewById(R.id.btn_other_phone_login);
        passwordLoginIcon = (ImageView) findViewById(R.id.iv_password_login);
        protocolView = (TextView) findViewById(R.id.tv_protocol);
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        alipayIcon = (ImageView) findViewById(R.id.iv_alipay);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        // The screen can be closed unless login is forced and hasPhoneSim is false. INVISIBLE
        // hides the toolbar but keeps its layout space.
        if (notForceLogin || hasPhoneSim) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationOnClickListener(v ->  {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            toolbar.setVisibility(View.INVISIBLE);
            toolbar.setNavigationOnClickListener(null);
        }
        // Tapping anywhere in the agreement area toggles the checkbox, which fires the change
        // listener that updates agreed.
        agreementLayout.setOnClickListener(v -> {
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        oneKeyLoginButton.setOnClickListener(v -> {
            // agreed changes only through the checkbox listener registered at the end of initView.
            if (agreed) {
                loadingDialog.showSafely();
                // A callback code of 1000 is treated as success. The "token" from the JSON result
                // becomes auth_code, sent with login_type "12".
                OneKeyLoginManager.getInstance().loginAuth((i, s) -> {
                    if (1000 == i) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String token = object.optString("token");
                            HashMap<String, String> params = new HashMap<>();
                            params.put("login_type", String.valueOf(12));
                            params.put("auth_code", token);
                            // black_box is added only when the feature is enabled and the SDK
                            // returns a non-empty value.
                            if (AppConfig.getInstance().isTongdunFingerprint()) {
                                String blackBox = CheckFraudUtils.getInstance().getBlackBox();
                                if (!TextUtils.isEmpty(blackBox)) {
                                    params.put("black_box", blackBox);
                                }
                            }
                            // If an earlier login carried an oauth id or open id, both ids are
                            // added, even when one of them is empty.
                            if (null != login && null != login.getOauthInfo() && (!TextUtils.isEmpty(
                                    login.getOauthInfo().getId()) || !TextUtils.isEmpty(
                                    login.getOauthInfo().getOpenId()))) {
                                // 有 oauth_id 或者 oauth_open_id
                                params.put("oauth_id", login.getOauthInfo().getId());
                                params.put("oauth_open_id", login.getOauthInfo().getOpenId());
                            }
                            loginViewModel.requestLogin(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other code only logs and dismisses the dialog. No toast is shown.
                        Timber.e("秒验获取token失败");
                        loadingDialog.dismissSafely();
                    }
                });
            } else {
                ToastUtils.showToastCenter("请先勾选下方协议", false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Both alternative entries open /user/login with pageSource "one_key". Only loginType
        // differs: 1 here and 5 for the password icon.
        otherPhoneLoginButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("loginType", 1);
            bundle.putString("pageSource", "one_key");
            JumpService.navigate("/user/login", bundle);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        passwordLoginIcon.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("loginType", 5);
            bundle.putString("pageSource", "one_key");
            JumpService.navigate("/user/login", bundle);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        wechatIcon.setOnClickListener(v -> {
            if (agreed) {
                // The WeChat authorization callback passes its map straight to requestLogin, so it
                // ends in the same result observer as one-key login.
                LoginUtil.authorizeWechat(this, (paramsMap) -> {
                    loginViewModel.requestLogin(paramsMap);
                });
            } else {
                ToastUtils.showToastCenter("请先勾选上方协议", false);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        alipayIcon.setOnClickListener(v -> {
            // Alipay first asks the server for an auth string. The getCodeResult observer carries
            // the flow on from there.
            if (agreed) {
                /** 获取授权码 **/
                loginViewModel.requestCode(new HashMap<>());
            } else {
                ToastUtils.showToastCenter("请先勾选上方协议", false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Fills in the number and agreement text when the caller supplied them.
        if (phoneInfo != null) {
            showPhoneInfo(phoneInfo);
        }

        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            agreed = isChecked;
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });

    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while login is forced and hasPhoneSim is false, the same rule
        // that hides the close button.
        if (notForceLogin || hasPhoneSim) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.user_activity_one_key_login);
        notForceLogin = !PreferenceUtils.getBoolean("isForceLogin", false);
        // Must run before initView, because initView reads hasPhoneSim and notForceLogin to set up
        // the toolbar.
        hasPhoneSim = PhoneUtils.hasMultipleActivitiesRunning(this);
        isNeedLogin = getIntent().getBooleanExtra("isNeedLogin", false);
        if (isNeedLogin) {
            scheme = getIntent().getStringExtra("scheme");
            flags = getIntent().getIntExtra("flags", -1);
            uri = getIntent().getStringExtra("uri");
        }
        // Set before initView so other code can call showPhoneInfo through instance while this
        // screen is alive.
        instance = this;
        AppConfig.getInstance();
        initView();

        loginUtil = new LoginUtil();
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // A null resource is ignored.
        loginViewModel.getLoginResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    loadingDialog.dismissSafely();
                    login = (Login) resource.data;
                    if (login != null) {
                        // Accounts that must bind a mobile go to /user/bindphone with both oauth
                        // ids and all original extras. Because putAll runs last, an extra with the
                        // same key overrides those values. The account is saved, the screen
                        // finishes, and break skips the rest of the handling.
                        if (login.needBindMobile()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("oauthId", login.getOauthInfo().getId());
                            bundle.putString("openId", login.getOauthInfo().getOpenId());
                            bundle.putBoolean("isNeedLogin", isNeedLogin);
                            bundle.putAll(getIntent().getExtras());
                            JumpService.navigate("/user/bindphone", bundle);
                            AccountUtils.saveAccount(new Gson().toJson(login));
                            finish();
                            break;
                        }
                        PreferenceUtils.putBoolean2("REGISTER_PROFILE_COMPLETE", login.isProfileComplete());
                        // New registrations are tracked, show the new-user dialog and store
                        // SettingRemindTime -1. Returning users store 0.
                        if (login.isRegister()) {
                            TrackManager.trackUserRegistration(getString(R.string.user_success),
                                getString(R.string.user_one_key_register), getString(R.string.user_android),
                                login.getRegisterTime());
                            loginUtil.registerNewUserDialog();
                            PreferenceUtils.putLong2("SettingRemindTime", -1L);
                        } else {
                            PreferenceUtils.putLong2("SettingRemindTime", 0L);
                        }
                        //返回注册时间
                        if (login.getRegisterTime() > 0) {
                            // The server time is multiplied by 1000 in long arithmetic, for
                            // example 2 becomes 2000. Only positive values are stored.
                            PreferenceUtils.putLong2("REGISTER_TIME", login.getRegisterTime() * 1000L);
                        }

                        // This is independent of isRegister, so a new user whose flag is also set
                        // sees registerNewUserDialog called a second time.
                        if (login.isShowBenefit()) {
                            loginUtil.registerNewUserDialog();
                        }
                        AccountUtils.saveAccount(new Gson().toJson(login));
                        // Runs after saveAccount, so the analytics login uses the user id of the
                        // account just saved.
                        SensorsDataAPI.sharedInstance().login(AccountUtils.getUserId());
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("user_level", login.getLevelId());
                            SensorsDataAPI.sharedInstance().profileSet(jsonObject);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        // Without a chosen city, the user is sent to /city/list and the handler
                        // returns without finishing. On this path the deep-link event is not
                        // posted.
                        if (!Settings.getBoolean("UserSelectedCity", false)) {
                            JumpService.navigate("/city/list", Bundle.EMPTY);
                            return;
                        }
                        if (!hasPhoneSim) {
                            JumpService.navigateFrom(this, "/main/home", Bundle.EMPTY, false);
                        }
                        finish();
                        // The event is sticky (code -296), so a subscriber registered after this
                        // screen closes still receives scheme, flags, uri and extras.
                        if (isNeedLogin) {
                            HashMap<String, Object> map = new HashMap();
                            map.put("scheme", scheme);
                            map.put("flags", flags);
                            map.put("uri", uri);
                            map.put("bundle", getIntent().getExtras());
                            EventBus.getDefault().postSticky(new NotifyEvent(-296, map));
                        }
                    }
                    break;
                case ERROR:
                    // Shows the server message and dismisses the dialog, so the user can retry.
                    ToastUtils.showToast(resource.getMessage());
                    loadingDialog.dismissSafely();
                    break;
                default:
                    break;
            }
        });

        loginViewModel.getCodeResult().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    // authV2 blocks, so it runs on an RpcEngine worker. Its result map is parsed
                    // into login params back on the main thread.
                    String authInfo = (String) resource.data;
                    RpcEngine.execute(() -> {
                        AuthTask authTask = new AuthTask(this);
                        Map<String, String> result = authTask.authV2(authInfo, true);
                        RpcEngine.postToMain(() -> loginViewModel.requestLogin(loginUtil.parseAlipayResult(result)));
                    });
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.getMessage());
                    break;
                default:
                    break;
            }
            // Runs for every code result, so the dialog closes before the Alipay authorization
            // finishes.
            loadingDialog.dismissSafely();
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the dialog before destruction. instance is reset only if it still points here, so
        // a newer instance is left in place.
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Starts false, so the one-key, WeChat and Alipay buttons refuse to work until the box is
     * checked.
     */
    private boolean agreed = false;

    /**
     * Fills in the number and builds the agreement text with three clickable spans. The fixed
     * prefix is 12 characters, and the spans follow it in order: the wrapped protocol name, then
     * "《用户协议》" after the one-character "和", then "《隐私政策》", each of those two 6 characters long.
     */
    public void showPhoneInfo(OneKeyLoginPhoneInfo phoneInfo) {
        loadingDialog.dismissSafely();
        if (phoneInfo != null) {
            // A missing number shows as empty text rather than "null".
            phoneNumText.setText(TextUtils.isEmpty(phoneInfo.getNumber()) ? "" : phoneInfo.getNumber());
            // The name is wrapped in 《》, which adds 2 to its length. For a 4-character name,
            // protocolName.length() is 6.
            String protocolName = String.format("《%s》", phoneInfo.getProtocolName());
            protocolText = new SpannableStringBuilder(
                "登录注册即表示同意乐享家" + protocolName + "和《用户协议》《隐私政策》并授权闪验获取本机号码");
            // LinkMovementMethod is needed for the TextClick spans to receive taps.
            protocolView.setMovementMethod(LinkMovementMethod.getInstance());
            TextClick spam = new TextClick();
            spam.setRoute(phoneInfo.getProtocolUrl());
            spam.setType(1);
            // With length 6, the protocol span covers 12–18, the user-agreement span 19–25 and the
            // privacy span 25–31. These offsets depend on the exact prefix text above.
            protocolText.setSpan(spam, 12, protocolName.length() + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextClick spamUser = new TextClick();
            spamUser.setType(2);
            protocolText.setSpan(spamUser, protocolName.length() + 12 + 1, protocolName.length() + 12 + 1 + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextClick spamPrivacy = new TextClick();
            spamPrivacy.setType(3);
            protocolText.setSpan(spamPrivacy, protocolName.length() + 12 + 1 + 6,
                protocolName.length() + 12 + 1 + 6 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolView.setText(protocolText);
        }
    }

}
