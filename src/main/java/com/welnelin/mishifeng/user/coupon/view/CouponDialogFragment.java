/*
 * Shows a dialog that cannot be cancelled, listing coupons from a serialized popup model passed as
 * the "data" argument, and handles its confirm button according to the model's type. A
 * "userCouponRemind" popup closes, asks the popup plugin for the next dialog and opens the model's
 * link. A "mk-coupon-activity" popup sends a logged-out user to login, or otherwise asks the
 * coupon view model to redeem the model's coupon bag. Redeem results arrive through LiveData
 * observed in onCreate: success replaces this dialog with GetCouponSuccessDialogFragment, and an
 * error shows a toast. A sticky EventBus event can also start a redeem, using a session id and
 * parameters taken from its extras.
 */
package com.welnelin.mishifeng.user.coupon.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.CaptchaInitEntity;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.viewmodel.CaptchaViewModel;
import com.welnelin.mishifeng.coupon.model.CouponItem;
import com.welnelin.mishifeng.coupon.view.adapter.CouponListAdapter;
import com.welnelin.mishifeng.coupon.viewmodel.CouponViewModel;
import com.welnelin.mishifeng.popup.model.PopupCouponListModel;
import com.welnelin.mishifeng.user.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;

import org.cn.plugin.PluginException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SensorsDataFragmentTitle(title = "优惠券列表弹窗")
public class CouponDialogFragment extends DialogFragment {

    private View closeButton;
    private RecyclerView couponRecycler;
    private TextView confirmButton;
    private CouponListAdapter couponAdapter;

    private CouponViewModel couponViewModel;
    /**
     * Read from the arguments in onCreate and again in onViewCreated; when it is null, the event
     * handler does nothing and the confirm button gets no listener.
     */
    private PopupCouponListModel popupModel;
    private String sessionId;
    private CaptchaViewModel captchaViewModel;
    private ConstraintLayout couponListLayout;
    private TextView titleText;

    /**
     * Asks the "popup" plugin to run "showNextDialog"; a PluginException is only printed, so the
     * caller carries on as if the call succeeded.
     */
    private void showNextPopup() {
        try {
            PluginUtils.invokePlugin("popup", "showNextDialog");
        } catch (PluginException e) {
            e.printStackTrace();
        }
    }

    private void initView(View root) {
        couponListLayout = root.findViewById(R.id.cl_coupon_list);
        titleText = root.findViewById(R.id.tv_dialog_title);
        couponRecycler = root.findViewById(R.id.recycler_view);
        confirmButton = root.findViewById(R.id.btn_confirm);
        closeButton = root.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Dismisses before asking for the next popup, so the two dialogs are not on screen
                // together.
                dismiss();
                showNextPopup();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Vertical, top-to-bottom list.
        couponRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        couponAdapter = new CouponListAdapter(getContext(), couponRecycler, 2);
        couponRecycler.setAdapter(couponAdapter);
    }

    /**
     * Sticky, so an event posted before this fragment registers is still delivered when register
     * runs in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void event(NotifyEvent event) {
        // Only events of type -292 start a redeem, and only when a popup model was read from the
        // arguments.
        if (event.getEventType() == -292 && popupModel != null) {
            sessionId = (String) event.getExtras().get("session_id");
            // The whole extras map, including its session_id entry, is passed on as the captcha
            // parameters.
            HashMap<String, Object> captchaParam = event.getExtras();
            // Relies on popupModel, which is read in onCreate and onViewCreated when the arguments
            // hold a model.
            couponViewModel.setCouponBagCode(popupModel.getCouponBagCode());
            couponViewModel.requestRedeem(sessionId, captchaParam);
        }
        // Every event that reaches this handler is removed from the sticky store, whether or not
        // it started a redeem, so it is not delivered again to a later instance.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            popupModel = (PopupCouponListModel) args.getSerializable("data");
        }
        // The view model is scoped to this fragment, and the observer below is bound to the
        // fragment's lifecycle.
        couponViewModel = new ViewModelProvider(this).get(CouponViewModel.class);
        couponViewModel.getRedeemResult().observe(this, new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> resource) {
                if (resource == null) return;
                switch (resource.status) {
                    case SUCCESS:
                        dismiss();
                        // The success dialog is attached to the app's current activity, looked up
                        // through BaseApplication; if that activity is not an AppCompatActivity,
                        // no success dialog is shown.
                        Activity activity = BaseApplication.getInstance().getCurrentActivity();
                        if (activity instanceof AppCompatActivity) {
                            Bundle bundle = new Bundle();
                            // An empty bundle is still set, because the success dialog wires its
                            // confirm button only when it has arguments.
                            DialogFragment dialogFragment = new GetCouponSuccessDialogFragment();
                            dialogFragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = ((AppCompatActivity) activity).getSupportFragmentManager()
                                    .beginTransaction();
                            fragmentTransaction.add(dialogFragment, "popup-show-coupon-dialog-success");
                            // Committing while allowing state loss avoids the exception a normal
                            // commit throws after the activity has saved its state.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        break;
                    case ERROR:
                        // For codes 9125103 and 9125102, an empty parameter map is passed to the
                        // captcha view model before the toast; other errors only show the toast.
                        if (resource.code == 9125103 || resource.code == 9125102) {
                            HashMap<String, Object> params = new HashMap<>();
                            captchaViewModel.setCaptchaParams(params);
                        }
                        ToastUtils.showToast(resource.getMessage());
                        break;
                    default:
                        break;
                }
            }
        });

        captchaViewModel = new ViewModelProvider(this).get(CaptchaViewModel.class);
        // On success with a non-null entity, navigates to "/main/browser" with the returned url;
        // errors show the message as a toast.
        captchaViewModel.getCaptchaInit().observe(this, resource -> {
            if (null == resource) return;
            switch (resource.status) {
                default:
                    break;
                case SUCCESS:
                    CaptchaInitEntity entity = resource.data;
                    if (null != entity) {
                        String url = entity.getUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        JumpService.navigate("/main/browser", bundle);
                    }
                    break;
                case ERROR:
                    ToastUtils.showToast(resource.message);
                    break;
            }
        });
        // Registration comes after popupModel and both view models are set, because a pending
        // sticky event can be delivered during register and its handler uses them; it is paired
        // with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.user_fragment_coupon_dialog, container, false);
        initView(root);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Colour 0 is fully transparent, so only the inflated layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // Back presses and outside taps are both ignored, so the user leaves through the close or
        // confirm buttons.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Both early returns still report the view to the tracker, which is why each repeats that
        // call.
        if (bundle == null) {
            SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
            return;
        }
        popupModel = (PopupCouponListModel) bundle.getSerializable("data");
        if (popupModel == null || popupModel.getContent() == null) {
            SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
            return;
        }
        ArrayList<CouponItem> coupons = popupModel.getContent();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) couponListLayout.getLayoutParams();
        // The height grows with up to three coupons and stops there: 5 coupons give 3 × 78 + 169 =
        // 403 dp, and 1 coupon gives 247 dp.
        params.height = Math.min(coupons.size(), 3) * DipUtil.dipToPx(view.getContext(), 78) + DipUtil.dipToPx(view.getContext(), 169);
        couponListLayout.setLayoutParams(params);
        titleText.setText(popupModel.getTitle());
        couponAdapter.replaceItems(coupons);
        // An empty or null text keeps the button label from the layout.
        if (!TextUtils.isEmpty(popupModel.getConfirmButtonText())) {
            confirmButton.setText(popupModel.getConfirmButtonText());
        }
        confirmButton.setOnClickListener(v -> {
            // Types other than the two handled here only record the click.
            if ("userCouponRemind".equals(popupModel.getType())) {
                dismiss();
                showNextPopup();
                if (!TextUtils.isEmpty(popupModel.getLink())) {
                    JumpService.openScheme(popupModel.getLink());
                }
            } else if ("mk-coupon-activity".equals(popupModel.getType())) {
                if (!AccountUtils.isLoggedIn()) {
                    // Returns after opening login without redeeming, so the user has to tap
                    // confirm again once logged in.
                    JumpService.startLogin((Bundle) null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                couponViewModel.setCouponBagCode(popupModel.getCouponBagCode());
                // Passes a null session and null parameters here; the event handler calls the same
                // redeem with values from the event.
                couponViewModel.requestRedeem(null, null);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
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
