/*
 * Lets the user enter a redeem code and claim a coupon, with a captcha step when the server
 * returns certain error codes. Submitting sends the code through a fragment-scoped CouponViewModel
 * without captcha data. An error with either of two specific codes feeds CaptchaViewModel, whose
 * init result opens a URL at the /main/browser route. A sticky NotifyEvent of type -292 then
 * resends the redeem with its session id and extras. A successful redeem posts CouponNotifyEvent
 * type 2, which makes CouponListFragment reload, and then closes the dialog.
 */
package com.welnelin.mishifeng.coupon.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welnelin.android.common.utils.KeyboardUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.CouponNotifyEvent;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.CaptchaViewModel;
import com.welnelin.mishifeng.coupon.viewmodel.CouponViewModel;
import com.welnelin.mishifeng.main.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCodeDialog extends DialogFragment {

    private EditText redeemCodeInput;
    private View closeButton;
    private TextView submitButton;
    private CouponViewModel viewModel;
    private CaptchaViewModel captchaViewModel;
    private String sessionId;
    private String url;

    private void initView(View contentView) {
        redeemCodeInput = (EditText) contentView.findViewById(R.id.edit_redeemcode);
        submitButton = (TextView) contentView.findViewById(R.id.btn_redeem_submit);
        closeButton = contentView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Empty or all-whitespace input shows a toast and stops; otherwise the text is sent
        // untrimmed.
        submitButton.setOnClickListener(v -> {
            String couponCode = redeemCodeInput.getText().toString();
            if (TextUtils.isEmpty(couponCode) || couponCode.trim().isEmpty()) {
                ToastUtils.showToast("请输入兑换码");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            viewModel.setCouponCode(couponCode);
            // 验证码参数
            viewModel.requestRedeem(null, null);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        KeyboardUtil.showKeyboardDelayed(redeemCodeInput);
    }

    /**
     * Sticky, so an event posted while the dialog was unregistered is still delivered when it
     * registers in onCreateView. Only type -292 resends: session_id comes from the extras, the
     * whole extras map goes along as parameters, and the code is read again from the input. Every
     * NotifyEvent received is removed from the sticky store, so it is not replayed on the next
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void event(NotifyEvent event) {
        if (-292 == event.getEventType()) {
            sessionId = (String) event.getExtras().get("session_id");
            HashMap<String, Object> params = event.getExtras();
            String couponCode = redeemCodeInput.getText().toString();
            viewModel.setCouponCode(couponCode);
            viewModel.requestRedeem(sessionId, params);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CouponViewModel.class);
        // Errors always toast the server message. SUCCESS toasts only when the JSON field result
        // is "success", but any success, even unparseable JSON, still notifies the list, closes
        // the dialog and unregisters.
        viewModel.getRedeemResult().observe(this, new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> stringResource) {
                switch (stringResource.status) {
                    case ERROR:
                        int code = stringResource.code;
                        // Only these two codes reach captchaViewModel, with an empty parameter
                        // map; the getCaptchaInit observer below handles what follows.
                        if (code == 9125103 || code == 9125102) {
                            HashMap<String, Object> params = new HashMap<>();
                            captchaViewModel.setCaptchaParams(params);
                        }
                        ToastUtils.showToast(stringResource.message);
                        break;
                    case SUCCESS:
                        try {
                            JSONObject resultObj = new JSONObject(stringResource.data);
                            String result = resultObj.optString("result");
                            if ("success".equals(result)) {
                                ToastUtils.showToast("优惠券领取成功");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Type 2 makes CouponListFragment reset paging. After this unregister,
                        // onDestroyView finds the dialog unregistered and skips its own call.
                        EventBus.getDefault().post(new CouponNotifyEvent(2));
                        dismiss();
                        EventBus.getDefault().unregister(RedeemCodeDialog.this);
                        break;
                    default:
                        break;
                }
            }
        });

        captchaViewModel = new ViewModelProvider(this).get(CaptchaViewModel.class);
        // On success the captcha URL is stored in url and opened through JumpService at
        // /main/browser; an error toasts its message.
        captchaViewModel.getCaptchaInit().observe(this, resource -> {
            if (resource == null) {
                return;
            }

            switch (resource.status) {
                case SUCCESS:
                    Object data = resource.data;
                    if (data != null) {
                        CaptchaInitEntity entity = (CaptchaInitEntity) data;
                        url = entity.getUrl();
                        Bundle params = new Bundle();
                        params.putString("url", url);
                        JumpService.navigate("/main/browser", params);

                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.message);
                    break;
                default:
                    break;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.main_dialog_redeemcode, container, false);
        initView(contentView);
        // Registered each time the view is created and unregistered in onDestroyView, so the
        // sticky event is handled only while the input view exists.
        EventBus.getDefault().register(this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets a transparent background and a full-width, content-height window; done in onStart
        // because the dialog window exists by then.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * This override and the ones below forward view creation, visibility and resume changes to the
     * analytics helper for page tracking.
     */
    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }
    
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
