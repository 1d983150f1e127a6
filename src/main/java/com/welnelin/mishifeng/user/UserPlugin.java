/*
 * Exposes user-module operations to the plugin action framework: showing the coupon list dialog on
 * the current activity and binding a Weixin account through LoginRepository, with the result
 * passed back through a Retrofit callback. init registers the instance with the default EventBus,
 * which has to happen before NotifyEvent posts can reach it.
 */
package com.welnelin.mishifeng.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.popup.model.PopupCouponListModel;
import com.welnelin.mishifeng.user.account.model.Weixin;
import com.welnelin.mishifeng.user.account.repository.LoginRepository;
import com.welnelin.mishifeng.user.coupon.view.CouponDialogFragment;
import com.google.gson.Gson;

import java.util.HashMap;

import org.cn.plugin.Action;
import org.cn.plugin.Plugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Callback;
import retrofit2.Response;

public class UserPlugin implements Plugin {

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
    }

    @Action("showCouponListDialog")
    public void showCouponListDialog(PopupCouponListModel data){
        // Nothing is shown when there is no current activity or it is not an AppCompatActivity,
        // since the dialog needs a support FragmentManager.
        Activity currentActivity = BaseApplication.getInstance().getCurrentActivity();
        if (currentActivity instanceof AppCompatActivity) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            Fragment dialogFragment = new CouponDialogFragment();
            dialogFragment.setArguments(bundle);
            FragmentTransaction beginTransaction = ((AppCompatActivity) currentActivity).getSupportFragmentManager().beginTransaction();

            // Added without a container under a fixed tag; commitAllowingStateLoss lets the commit
            // proceed even after the activity saved its state, at the cost of this change being
            // lost on restore.
            beginTransaction.add(dialogFragment, "popup-show-coupon-dialog");
            beginTransaction.commitAllowingStateLoss();
        }
    }

    @Action("bindWeixin")
    public void bindWeixin(final Context context, HashMap<String, String> data, final Callback<String> callback) {
        try {
            final LoginRepository repository = new LoginRepository();
            final LiveData<Resource<Weixin>> bindLiveData = repository.bindWeixin(data);
            // observeForever must be called on the main thread, so the observer is attached
            // through a post to the main looper, whatever thread calls this action.
            new Handler(Looper.getMainLooper()).post(() -> {
                bindLiveData.observeForever(new Observer<Resource<Weixin>>() {
                    @Override
                    public void onChanged(Resource<Weixin> weixinResource) {
                        if (weixinResource != null && context != null) {
                            // The observer removes itself on the first SUCCESS or ERROR, so the
                            // callback fires at most once per call; LOADING keeps it attached, and
                            // a null resource or null context is ignored without removing it.
                            if (weixinResource.status != Resource.Status.LOADING) {
                                bindLiveData.removeObserver(this);
                            }
                            switch (weixinResource.status) {
                            case SUCCESS:
                                if (weixinResource.data != null) {
                                    // The Call argument is null and the body is the result
                                    // serialized to JSON with Gson.
                                    callback.onResponse(null, Response.success(new Gson().toJson(weixinResource.data)));
                                    break;
                                }
                                // a success without data is reported as a failure
                            case ERROR:
                                // The failure carries neither a Call nor a Throwable; the
                                // resource's message is shown as a toast instead.
                                callback.onFailure(null, null);
                                ToastUtils.showToast(weixinResource.getMessage());
                                break;
                            case LOADING:
                                break;
                            }
                        }
                    }
                });
            });
        } catch (Exception e) {
            // If creating the repository or the request throws, the exception is only printed and
            // the callback is never called.
            e.printStackTrace();
        }
    }


}
