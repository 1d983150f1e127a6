/*
 * Exposes home-screen actions through @Action methods. One fetches a remote configuration and
 * applies its domain lists, external scheme mappings and feedback types to shared static holders.
 * The others show several dialog fragments or a profile reminder that appears at most once a day.
 * The methods share no instance state; the reminder's throttling lives in PreferenceUtils under
 * the keys SettingRemindTime, REGISTER_TIME and REGISTER_PROFILE_COMPLETE.
 */
package com.welnelin.mishifeng.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.http.BaseResult;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.RouteMapped;
import com.welnelin.mishifeng.common.api.ApiService;
import com.welnelin.mishifeng.common.model.CanaryConfigModel;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.PreferenceUtils;
import com.welnelin.mishifeng.main.home.widget.PublishSuccessDialogFragment;
import com.welnelin.mishifeng.main.home.widget.SettingSuccessDialogFragment;
import com.welnelin.mishifeng.main.widget.FirstOrderBenefitDialogFragment;
import com.welnelin.mishifeng.main.widget.NewUserGreetedDialogFragment;
import com.welnelin.mishifeng.main.widget.ProductTipDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.cn.plugin.Action;
import org.cn.plugin.Plugin;

public class MainPlugin implements Plugin {

    /**
     * Issues the config request, then handles only the first value the returned LiveData emits.
     */
    @Action(value = "getCanaryConfig")
    public void getCanaryConfig() {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", "YOUR_APP_ID");
        LiveData<BaseResult<CanaryConfigModel>> data = HttpUtils.createService(ApiService.class).fetchCanaryConfig(
                params);

        // handle asynchronous
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // observeForever must be called on the main thread, hence the post to the main looper;
        // with no lifecycle owner, the observer stays attached until it removes itself.
        mainHandler.post(() -> {
            data.observeForever(new Observer<BaseResult<CanaryConfigModel>>() {
                @Override
                public void onChanged(BaseResult<CanaryConfigModel> responseResult) {
                    // Removing the observer first means a failed or null result is dropped as
                    // well, and nothing here retries the request.
                    data.removeObserver(this);
                    if (responseResult != null && responseResult.isSuccess()) {
                        try {
                            CanaryConfigModel configModel = responseResult.payload;
                            if (configModel == null) {
                                return;
                            }
                            // The config is saved before its parts are applied, so an exception in
                            // the steps below does not undo the save.
                            configModel.saveCanaryConfig();
                            // 域名策略配置
                            if (configModel.domainList != null) {
                                // Each list is replaced wholesale only when present: a null list
                                // keeps the earlier entries, while an empty list clears them.
                                if (configModel.domainList.whiteList != null) {
                                    RouteMapped.DomainList.clearAllowedDomains();
                                    for (String whiteDomain : configModel.domainList.whiteList) {
                                        RouteMapped.DomainList.addAllowedDomain(whiteDomain);
                                    }
                                }
                                if (configModel.domainList.blackList != null) {
                                    RouteMapped.DomainList.clearBlockedDomains();
                                    for (String blackDomain : configModel.domainList.blackList) {
                                        RouteMapped.DomainList.addBlockedDomain(blackDomain);
                                    }
                                }
                            }
                            //外链scheme
                            if (configModel.outsideScheme != null) {
                                // Scheme mappings are applied only for a non-empty map, and
                                // entries with an empty key or value are skipped; existing
                                // mappings are not cleared first.
                                if (configModel.outsideScheme.schemePrefix != null && !configModel.outsideScheme.schemePrefix.isEmpty()) {
                                    RouteMapped.OutsideScheme.setScheme(configModel.outsideScheme.message);
                                    for (Map.Entry<String, String> entry : configModel.outsideScheme.schemePrefix.entrySet()) {
                                        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                                            RouteMapped.OutsideScheme.putScheme(entry.getKey(), entry.getValue());
                                        }
                                    }
                                }
                            }
                            // feedback type
                            AppConst.feedbackTypes = configModel.feedbackTypeList;
                        } catch (Throwable e) {
                            // Any failure while applying the config is only logged.
                            e.printStackTrace();
                        }
                    }
                }
            });
        });
    }

    @Action(value = "showSettingSuccessDialog")
    public void getSettingSuccesshDialog(FragmentManager fm) {
        new SettingSuccessDialogFragment().show(fm, "showSettingSuccessDialog");
    }

    @Action(value = "showNewUserDialog")
    public void showNewUserDialog(FragmentManager fm) {
        new NewUserGreetedDialogFragment().show(fm, "showNewUserDialog");
    }

    @Action(value = "showFirstOrderBenefitDialog")
    public void showFirstOrderBenefitDialog(BaseActivity baseActivity) {
        FirstOrderBenefitDialogFragment.showPopupDelayed(baseActivity);
    }

    @Action("showSettingRemind")
    public void getSettingRemind(Activity baseActivity) {
        // Shows nothing when the activity is missing or its content view has no window token, that
        // is, when it is not attached to a window.
        if (baseActivity == null || !(baseActivity.findViewById(android.R.id.content).getWindowToken() != null)) {
            return;
        }

        // A negative SettingRemindTime turns the reminder off, while the default of 0 lets this
        // check pass.
        if (PreferenceUtils.getLong("SettingRemindTime", 0) < 0) {
            return;
        }

        // Reminds at most once per 86,400,000 ms (24 hours) since the stored time, and only within
        // 604,800,000 ms (7 days) of REGISTER_TIME while the profile is incomplete. Example:
        // registered 3 days ago, last reminded 2 days ago, profile incomplete, so the dialog shows
        // and SettingRemindTime becomes now.
        if (System.currentTimeMillis() - PreferenceUtils.getLong("SettingRemindTime", 0) > 86400000) {
            if (System.currentTimeMillis() - PreferenceUtils.getLong("REGISTER_TIME", 0) <= 604800000
                    && !PreferenceUtils.getBoolean("REGISTER_PROFILE_COMPLETE", false)) {
                // The time is stored before the dialog shows, so the 24-hour wait starts even if
                // the user dismisses it.
                PreferenceUtils.putLong2("SettingRemindTime", System.currentTimeMillis());
                String remindContent = "记得在注册后7天内完成个人资料的填写才能领取到新手礼包哦～";
                SpannableString builder = new SpannableString(remindContent);
                // 设置颜色
                ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.parseColor("#FDCC02"));
                // Colours the characters at indices 6 and 7 of the message, because end index 8 is
                // exclusive.
                builder.setSpan(yellowSpan, 6, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                SpannableString negativeBuilder = new SpannableString("暂时放弃");
                // 设置颜色
                ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(
                        baseActivity.getResources().getColor(R.color.text_gray));
                negativeBuilder.setSpan(grayColorSpan, 0, negativeBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // The negative button has no listener and only closes the dialog. The positive one
                // opens the "/user/settings" route with first=false and then reports the click to
                // the analytics helper.
                new AlertDialog.Builder(baseActivity)
                        .setTitle("新手任务")
                        .setMessage(builder)
                        .setNegativeButton(negativeBuilder, null)
                        .setPositiveButton("去完善资料", (dialog, which) -> {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("first", false);
                            JumpService.navigate("/user/settings", bundle);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }).create().show();
            } else {
                // Outside the 7-day window, or once the profile is complete, REGISTER_TIME is
                // reset to 0. From then on, now minus 0 always exceeds 7 days, so this branch
                // repeats and the dialog stays off until REGISTER_TIME is written again.
                PreferenceUtils.putLong2("REGISTER_TIME", 0);
            }
        }
    }

    @Action("showProductTipDialogFragment")
    public void showProductTipDialogFragment(FragmentManager fragmentManager, String desc) {
        // The dialog's text comes from desc through the fragment's factory method.
        ProductTipDialogFragment dialogFragment = ProductTipDialogFragment.createWithDesc(desc);
        dialogFragment.show(fragmentManager, "showProductTipDialogFragment");
    }

    @Action("showPublishSuccessDialog")
    public void showPublishSuccessDialog(FragmentManager fragmentManager) {
        PublishSuccessDialogFragment fragment = new PublishSuccessDialogFragment();
        fragment.show(fragmentManager, "PublishSuccessDialogFragment");
    }

    @Override
    public void init() {

    }
}
