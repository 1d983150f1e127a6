/*
 * Resets the password with an SMS code sent to the account's phone, then submits the code with the
 * new password typed twice. The phone number comes from the phonenum intent extra or the stored
 * account. Sending a code needs a captcha session: without sessionId the captcha page at
 * captchaUrl is opened, and its result comes back as a sticky NotifyEvent whose extras give
 * sessionId and captchaData. requestAuthCode then posts them through CaptchaCodeViewModel, and a
 * successful send locks the send button for a 60-second countdown. Submission mirrors the
 * old-password screen but sends the code in place of the old password; success opens login.
 */
package com.welnelin.mishifeng.user.account.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ColorUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.CaptchaCodeViewModel;
import com.welnelin.mishifeng.common.viewmodel.CaptchaViewModel;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.viewmodel.SettingsViewModel;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@Route(path = "/user/PwdPhone")
public class
PwdPhoneActivity extends MSFBaseActivity {

    private SimpleToolbar toolbar;
    private EditText verifyCodeEdit;
    private EditText newPwdEdit, confirmPwdEdit;
    private ImageView encryptToggle;
    /**
     * Covers only the two new-password fields; the code field is never masked.
     */
    private boolean passwordVisible = false;
    private SettingsViewModel  settingsViewModel;
    private LoadingDialog loadingDialog;
    private CaptchaCodeViewModel captchaCodeViewModel;
    private TextView phoneText,sendCodeButton;
    /**
     * Set in onCreate before initView, which needs it for the masked display; requestAuthCode
     * sends it unmasked.
     */
    private String phoneNumber;
    /**
     * Empty until a captcha event supplies it; requestVerifyCode uses it to pick between opening
     * the captcha and sending the code.
     */
    private String sessionId;
    /**
     * Filled asynchronously by the captchaInit observer and null until that succeeds.
     */
    private String captchaUrl;
    private CaptchaViewModel captchaViewModel;

    private void initView(){
        loadingDialog = LoadingDialog.create(this);
        /**导航栏部分*/
        toolbar = findViewById(R.id.toolbar);
        /**密码输入框部分*/
        encryptToggle = findViewById(R.id.iv_encrypted);
        verifyCodeEdit = findViewById(R.id.edit_verity);
        newPwdEdit = findViewById(R.id.edit_new_pwd);
        confirmPwdEdit = findViewById(R.id.tv_new_comfirm);
        phoneText = findViewById(R.id.tv_sendto_phonenum);
        sendCodeButton = findViewById(R.id.btn_sendverify);
        //设置导航栏
        toolbar.setInnerText(getResources().getString(R.string.user_settings_password_title));
        toolbar.setNavigationIcon(this.getResources().getDrawable(R.drawable.ic_btn_back));
        // 点击监听事件
        toolbar.setNavigationOnClickListener((view) -> {
            this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        List<SimpleToolbar.MenuEntity> menus = new ArrayList<>();
        SimpleToolbar.MenuEntity menu = new SimpleToolbar.MenuEntity();
        menu.title = "\u5b8c\u6210";
        menu.color = "#007AFF";
        menus.add(menu);
        toolbar.setMenuEntities(menus);
        // 顶部完成按钮
        toolbar.setOnMenuItemClickListener((menuItem) -> {
            submitChange();
            SensorsDataAutoTrackHelper.trackMenuItem(this, menuItem);
            return false;
        });
        //设置电话号
        if(!TextUtils.isEmpty(phoneNumber)){
            String fullPhoneNumber = phoneNumber;
            // The local name shadows the field, so the field keeps the full number that
            // requestAuthCode sends.
            String phoneNumber = fullPhoneNumber.substring(0,3)+"****"+fullPhoneNumber.substring(7);
            phoneText.setText("+86 "+phoneNumber);
        }
        //发送验证码
        sendCodeButton.setOnClickListener(v ->{
            requestVerifyCode();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //点击密码小眼睛，切换表示加密的图片，密码可见则不加密
        encryptToggle.setOnClickListener((view) -> {
            if (passwordVisible) {
                encryptToggle.setImageResource(R.drawable.ic_user_pwd_unencrypted);
                newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                encryptToggle.setImageResource(R.drawable.ic_user_pwd_encrypted);
                newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            passwordVisible = !passwordVisible;
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        setHintWithSize(verifyCodeEdit, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", 13);
        setHintWithSize(newPwdEdit, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801", 13);
        setHintWithSize(confirmPwdEdit, "\u91cd\u65b0\u8f93\u5165\u65b0\u5bc6\u7801", 13);
        //重新输入新密码的输入框，聚焦变大
        confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    confirmPwdEdit.setTextSize(18);
                }else {
                    confirmPwdEdit.setTextSize(13);
                }
            }
        });
    }

    /**
     * Same check order as the old-password screen: code present, new password at least 8
     * characters, confirmation equal; the first failure toasts and stops.
     */
    private void  submitChange(){
        String verifyCode = verifyCodeEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String newPwd2 = confirmPwdEdit.getText().toString();

        if(TextUtils.isEmpty(verifyCode)){
            ToastUtils.showToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
            return;
        }

        if (newPwd.length()< 8 ) {
            ToastUtils.showToast("\u60a8\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u65b0\u8f93\u5165");
            return;
        }

        if(!newPwd2.equals(newPwd)){
            ToastUtils.showToast("\u60a8\u4e24\u6b21\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u65b0\u8f93\u5165");
            return;
        }

        HashMap<String, String> p = new HashMap<>();
        // change_type is "1", and auth_code takes the place of old_password.
        p.put("change_type", String.valueOf(1));
        p.put("auth_code", verifyCode);
        p.put("password", newPwd);
        p.put("dbl_password", newPwd2);

        settingsViewModel.requestUpdate(p);
    }

    //发送验证码
    private void requestVerifyCode() {
        // Without a session the captcha page is opened with captchaUrl as loaded so far, and no
        // code is requested until the captcha event returns.
        if (TextUtils.isEmpty(sessionId)) {
            JumpService.openScheme(captchaUrl);
            return;
        }
        requestAuthCode(phoneNumber, sessionId);
    }

    /**
     * Sticky, so an event posted before this subscriber is registered is still delivered, on the
     * main thread. Only event type -292 is acted on.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void event(NotifyEvent event) {
        if (event.getEventType() == -292) {
            sessionId = (String) event.getExtras().get("session_id");
            // Stored before requestVerifyCode so that requestAuthCode serializes these extras.
            captchaData = event.getExtras();
            // With session_id now set the call goes to requestAuthCode; if the extras lacked it,
            // the captcha page is opened again.
            requestVerifyCode();
        }
        // Removes every received event, handled or not, so it is not redelivered as sticky.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_change_password_phone);

        //从intent获取phoneNum
        if (TextUtils.isEmpty(getIntent().getStringExtra("phonenum"))){
            phoneNumber = AccountUtils.getAccount().getMobile();
        }else {
            phoneNumber = getIntent().getStringExtra("phonenum");
        }

        WeakReference<Object> objectWeakReference = new WeakReference<>(this);
        captchaCodeViewModel = new ViewModelProvider(this).get(CaptchaCodeViewModel.class);
        captchaCodeViewModel.getCaptchaResult().observe(this, (resource) -> {
            switch (resource.status) {
                case SUCCESS:
                    ToastUtils.showToast("\u83b7\u53d6\u9a8c\u8bc1\u7801\u6210\u529f");
                    // Only a confirmed send starts the countdown, so a failed request leaves the
                    // button usable.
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

        settingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
        settingsViewModel.getUpdateResult().observe(this, (resource) -> {
            // Same guard as the old-password screen: results after onDestroy or before initView
            // are ignored.
            if (loadingDialog == null) return;
            switch (resource.status) {
                case LOADING:
                    loadingDialog.showSafely();
                    break;
                case ERROR:
                    loadingDialog.dismissSafely();
                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    ToastUtils.showToast("\u5bc6\u7801\u4fee\u6539\u6210\u529f");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ischangepwd",true);
                    JumpService.navigate("/user/login",bundle);
                    this.finish();
                    break;
                default:
                    break;
            }
        });

        // Runs after phoneNumber is resolved so the masked number can be shown.
        this.initView();
        captchaViewModel = new ViewModelProvider(this).get(CaptchaViewModel.class);
        captchaViewModel.getCaptchaInit().observe(this, (resource) -> {
            if (resource == null) return;
            switch (resource.status) {
                case SUCCESS:
                    if (resource.data != null) {
                        captchaUrl = ((CaptchaInitEntity) resource.data).getUrl();
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.message);
                    break;
                default:
                    break;
            }
        });
        // Passes an empty parameter map to CaptchaViewModel; the observer above keeps the URL from
        // a SUCCESS result with data.
        captchaViewModel.setCaptchaParams(new HashMap<String, Object>());
    }

    //传入手机号、session参数，发送验证码
    private void requestAuthCode(String phone, String sessionId) {
        HashMap<String, String> p = new HashMap<>();
        p.put("mobile", phone);
        // mobile is the full unmasked number; type is sent as the string "14".
        p.put("type", String.valueOf(14));
        p.put("afs_session_id", sessionId);
        // Gson turns the captcha extras map into a JSON string for one form field.
        p.put("captcha_data", new Gson().toJson(captchaData));
        captchaCodeViewModel.setCaptchaParams(p);
    }

    /**
     * 验证码重发倒计时
     * @param seconds 倒计时秒数
     */
    private void startCountdown(int seconds) {
        // Runs seconds × 1000 ms with one-second ticks; for 60 the label counts down from about
        // 60, and integer division truncates, so 59999 ms shows 59. The button stays disabled
        // during ticks.
        new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Skips UI updates once the activity is finishing; onFinish has no such check.
                if (!isFinishing()){
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setText(String.format("%ss\u91cd\u65b0\u53d1\u9001", String.valueOf(millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
            }
        }.start();
    }
//hint字形变化
    public static void setHintWithSize(EditText editText, String hint, int sizeInSp) {
        // The span covers the whole hint, and true makes the size device-independent, so the hint
        // size stays fixed whatever text size the field later gets.
        SpannableString spannableString = new SpannableString(hint);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(sizeInSp, true);
        spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The hint is set as an immutable SpannedString copy of the styled text.
        editText.setHint(new SpannedString(spannableString));
    }
    //滑动验证返回的数据
    HashMap<String, Object> captchaData = new HashMap<>();
}
