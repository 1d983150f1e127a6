/*
 * Runs a two-step mobile-number change for the signed-in account. In step 0 the user proves
 * ownership of the current number, taken from the "mobile" intent extra, with an SMS code; in step
 * 1 they enter and verify a new 11-digit number. A code is requested only when a captcha session
 * id is held: without one, the captcha page opens in the browser at captchaUrl, and a sticky
 * NotifyEvent of type -292 later supplies "session_id" and retries the request. Code requests send
 * server step 1 or 3, and submissions send step 2 or 4. A successful step-0 submission moves the
 * tab to step 1, and a successful step-1 submission logs out and returns home.
 */
package com.welnelin.mishifeng.user.account.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.CaptchaViewModel;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.user.R;
import com.welnelin.mishifeng.user.account.viewmodel.UpdateMobileViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@Route(path = "/user/updatemobile")
public class UpdateMobileActivity extends MSFBaseActivity {
    private EditText verifyCodeEdit;
    private EditText phoneEdit;
    private TextView changeButton;
    private TextView verifyCodeButton;
    private CountDownTimer countDownTimer;
    private UpdateMobileViewModel updateMobileViewModel;
    private CaptchaViewModel captchaViewModel;
    private LoadingDialog loadingDialog;
    /**
     * Filled from the -292 event and cleared after a successful code request, so every code
     * request needs a fresh captcha pass.
     */
    private String afsSessionId;
    /**
     * Set only when the captcha init call succeeds with data; until then the browser is opened
     * with a null url.
     */
    private String captchaUrl;
    private TextView udeskText;
    private TabLayout stepTabs;
    /**
     * 0 while verifying the current number and 1 while entering the new one; it selects which
     * phone is used and which server step is sent.
     */
    private int currentStep = 0;
    private RelativeLayout checkPhoneLayout;
    private RelativeLayout inputPhoneLayout;
    /**
     * Extras of the last -292 event, sent as JSON in "captcha_data"; while the map is empty the
     * field is left out.
     */
    HashMap<String, Object> notifyData = new HashMap<>();

    /**
     * One watcher is attached to both the phone and the code fields, so editing either one
     * re-checks whether the change button is enabled.
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (this.isInputValid()) {
                changeButton.setEnabled(true);
            } else {
                changeButton.setEnabled(false);
            }

        }

        private boolean isInputValid() {
            String phone;
            if (currentStep == 0) {
                phone = getMobileFromIntent();
            } else {
                phone = phoneEdit.getText().toString();
            }
            String code = verifyCodeEdit.getText().toString();
            // Step 0 ignores the typed phone because the number comes from the intent; step 1
            // needs exactly 11 characters after trimming. Both steps need a non-blank code. For
            // example, in step 1 the 10-digit "1380000000" with code "1234" keeps the button
            // disabled.
            return (TextUtils.getTrimmedLength(phone) == 11 || currentStep == 0)
                    && TextUtils.getTrimmedLength(code) > 0;

        }
    };

    private void setupUdeskLink() {
        SpannableString tip = new SpannableString("手机已停用或者收不到验证码？请联系客服。");
        // The span starts five characters before the end and stops before the last character, so
        // only that stretch of the tip is a tappable customer-service link.
        tip.setSpan(new ClickableSpan() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                JumpService.openCustomerService();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4E9FF8"));
                ds.setUnderlineText(true);
            }

        }, tip.length() - 5, tip.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A highlight color of 0 removes the tint that would otherwise flash over the link when it
        // is tapped.
        udeskText.setHighlightColor(0);
        udeskText.setText(tip);
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan.
        udeskText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void requestVerifyCode() {
        String phone ;
        if (currentStep == 0){
            phone = getMobileFromIntent();
        } else {
            phone = phoneEdit.getText().toString();
        }
        // In step 0 the stored number is trusted, so only a typed new number is length-checked.
        if (currentStep != 0 && TextUtils.getTrimmedLength(phone) != 11) {
            ToastUtils.showToastById(R.string.user_hint_input_new_phone);
            return;
        }
        //判断afsSessionId是否存在,不存在调用验证码
        if (TextUtils.isEmpty(afsSessionId)) {
            // The captcha page opens and the method returns with no countdown; the -292 event
            // calls back in here once a session id is available.
            Bundle bundle = new Bundle();
            bundle.putString("url",captchaUrl);
            JumpService.navigate("/main/browser",bundle);
            return;
        }
        // The 60-second countdown starts before the request is sent and runs whatever the
        // request's outcome.
        startCountdown(60);
        sendVerifyRequest(phone);
    }

    private void submitNewMobile() {
        // The update observer in onCreate dismisses this dialog on every result while the activity
        // is not finishing.
        loadingDialog.showSafely();
        String mobile;
        if (currentStep == 0) {
            mobile = getMobileFromIntent();
        } else {
            mobile = phoneEdit.getText().toString();
        }
        String verifyCode = verifyCodeEdit.getText().toString();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("mobile", mobile);
        hashMap.put("captcha", verifyCode);
        // Submissions use server step 2 for the current number and 4 for the new one, paired with
        // code steps 1 and 3 in sendVerifyRequest.
        hashMap.put("step", currentStep == 0 ? 2 : 4);
        hashMap.put("password", "");
        updateMobileViewModel.requestUpdate(hashMap);
    }

    @SuppressLint("SetTextI18n")
    private void initView() {

        stepTabs = (TabLayout) findViewById(R.id.tabs);
        stepTabs.addTab(stepTabs.newTab().setText("验证身份"));
        stepTabs.addTab(stepTabs.newTab().setText("更改手机号"));

        // Making each tab view unclickable means the step can only change through select() after a
        // successful step 0.
        ViewGroup slidingTabStrip = (ViewGroup) stepTabs.getChildAt(0);
        for (int i = 0; i < slidingTabStrip.getChildCount(); i++) {
            View v = slidingTabStrip.getChildAt(i);
            if (v != null) {
                v.setClickable(false);
            }
        }

        // Tabs are added before this listener, so the automatic selection of the first tab does
        // not call switchStep before the layouts are looked up.
        stepTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onTabSelected(TabLayout.Tab tab) {
                currentStep = tab.getPosition();
                switchStep(currentStep);
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        loadingDialog = LoadingDialog.create(this);
        SimpleToolbar simpleToolbar = findViewById(R.id.toolbar);
        simpleToolbar.setNavigationIcon(R.drawable.ic_btn_back);
        simpleToolbar.setNavigationOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        simpleToolbar.setInnerText("修改手机号");
        String oldMobile = getMobileFromIntent();
        udeskText = (TextView) findViewById(R.id.tv_udesk);
        setupUdeskLink();
        checkPhoneLayout = (RelativeLayout) findViewById(R.id.rv_check_phone);
        TextView currentPhoneView = (TextView) findViewById(R.id.tv_hit_cur_phone_value);
        currentPhoneView.setText(oldMobile);

        inputPhoneLayout = (RelativeLayout) findViewById(R.id.layout_input_phone);
        phoneEdit = findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        verifyCodeEdit = findViewById(R.id.et_verify);
        verifyCodeEdit.addTextChangedListener(phoneTextWatcher);
        verifyCodeEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The keyboard's done action submits only under the same validity rule that
                // enables the button.
                if (changeButton.isEnabled()) {
                    submitNewMobile();
                    return true;
                }
            }
            return false;
        });

        // 发送验证码
        verifyCodeButton = findViewById(R.id.tv_verify);
        verifyCodeButton.setOnClickListener(view -> {
            requestVerifyCode();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // 修改按钮 ，提交验证码
        changeButton = findViewById(R.id.bt_change);
        changeButton.setOnClickListener(view -> {
            submitNewMobile();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // Called last because switchStep uses changeButton and both layouts, which are all
        // assigned above.
        currentStep = 0;
        switchStep(currentStep);

    }

    /**
     * Being sticky, an event posted while this screen was in the browser is still delivered.
     * Removing it afterwards keeps it from being delivered again on a later registration, and this
     * is done for every NotifyEvent received, not only -292.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void event(NotifyEvent event) {
        if (event.getEventType() == -292) {
            afsSessionId = (String) event.getExtras().get("session_id");
            notifyData = event.getExtras();
            requestVerifyCode();
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Never returns null: a missing extra becomes "", which fails the 11-digit check nowhere in
     * step 0 because that step skips it.
     */
    public String getMobileFromIntent() {
        String mobNum = getIntent().getStringExtra("mobile");
        return mobNum == null ? "" : mobNum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeakReference<UpdateMobileActivity> activity = new WeakReference<>(this);
        StatusBarCompat.setStatusBarColor(activity.get(), getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.user_activity_change_mobile);

        // Views are built before the observers below, because those observers write to the views.
        initView();

        updateMobileViewModel = new ViewModelProvider(this).get(UpdateMobileViewModel.class);
        updateMobileViewModel.getVerifyResult().observe(this, verifyResult -> {
            if (verifyResult == null) {
                return;
            }
            switch (verifyResult.status) {
                case SUCCESS:
                    // Clearing the session id means the next "get code" tap goes through the
                    // captcha page again.
                    afsSessionId = null;
                    break;
                case ERROR:
                    Timber.d("get auth code failed: %s", verifyResult.getMessage());
                    ToastUtils.showToast(verifyResult.getMessage());
                    break;
                default:
                    break;
            }
        });

        updateMobileViewModel.getUpdateResult().observe(this, updateResult -> {
            if (updateResult == null) {
                return;
            }
            // Results that arrive while finishing are dropped, and the loading dialog is left as
            // it is.
            if (!UpdateMobileActivity.this.isFinishing()) {
                switch (updateResult.status) {
                    case SUCCESS:
                        if (currentStep == 0) {

                            // 第一步验证通过，切换到输入新手机号
                            try {
                                // currentStep is set before select() so the state is already 1
                                // when the tab listener runs switchStep. Any exception in this
                                // reset is caught and printed, so the step switch cannot crash the
                                // screen.
                                currentStep = 1;
                                stepTabs.getTabAt(1).select();
                                verifyCodeEdit.setText("");
                                countDownTimer.cancel();
                                verifyCodeButton.setText("获取验证码");
                                verifyCodeButton.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Changing the number ends the session: the account is logged out and
                            // the home screen is opened.
                            ToastUtils.showToast("更改手机号成功，请重新登录。");
                            AccountUtils.logout();
                            JumpService.openHome();
                            finish();
                        }
                        break;
                    case ERROR:
                        ToastUtils.showToast(updateResult.message);
                        Timber.d("login failed: %s", updateResult.getMessage());
                        break;
                    default:
                        break;
                }
                // Runs for success, error and any other status.
                loadingDialog.dismissSafely();
            }
        });

        captchaViewModel = new ViewModelProvider(this).get(CaptchaViewModel.class);
        captchaViewModel.getCaptchaInit().observe(this, captchaInit -> {
            if (captchaInit == null) {
                return;
            }
            switch (captchaInit.status) {
                case SUCCESS:
                    if (captchaInit.data != null) {
                        captchaUrl = ((CaptchaInitEntity) captchaInit.data).getUrl();
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(captchaInit.message);
                    break;
                default:
                    break;
            }
        });
        // Sent with an empty parameter map after the captchaInit observer is attached, so the
        // returned url is caught by that observer.
        captchaViewModel.setCaptchaParams(new HashMap<String, Object>());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 通过短信验证码 修改手机号之前需要倒计时
     *
     * @param number 倒计时秒数
     */
    private void startCountdown(int number) {
        // With number 60 the timer runs for 60000 ms and ticks once a second. A tick at 42500 ms
        // left shows "42s" through integer division, and onFinish re-enables the button as "重新获取".
        countDownTimer = new CountDownTimer(number * 1000, 1000) {
            @Override
            public void onFinish() {
                if (!UpdateMobileActivity.this.isFinishing()) {
                    verifyCodeButton.setEnabled(true);
                    verifyCodeButton.setText("重新获取");
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (!UpdateMobileActivity.this.isFinishing()) {
                    verifyCodeButton.setEnabled(false);
                    verifyCodeButton.setText(String.format("%ss", millisUntilFinished / 1000));
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * The parameter shadows the field; the step shown follows the argument passed in.
     */
    public void switchStep(int currentStep) {
        if (currentStep == 0) {
            inputPhoneLayout.setVisibility(View.GONE);
            checkPhoneLayout.setVisibility(View.VISIBLE);
            changeButton.setText("下一步");
        } else {
            inputPhoneLayout.setVisibility(View.VISIBLE);
            checkPhoneLayout.setVisibility(View.GONE);
            changeButton.setText("确定");
        }
    }

    private void sendVerifyRequest(String newMobile) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Code requests use server step 1 to verify the current number and 3 to verify the new
        // one, and carry the captcha session id obtained from the -292 event.
        hashMap.put("step", currentStep == 0 ? 1 : 3);
        hashMap.put("mobile", newMobile);
        hashMap.put("afs_session_id", afsSessionId);
        if (!notifyData.isEmpty()) {
            hashMap.put("captcha_data", new Gson().toJson(notifyData));
        }
        updateMobileViewModel.requestVerify(hashMap);

    }
}
