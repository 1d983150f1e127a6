/*
 * Drives a queue of home-page popups. observe asks a PopupViewModel for a JSON string, loadPopups
 * keeps the coupon-reminder entries in items, and showNextDialog shows them one at a time by
 * passing each to the user plugin's showCouponListDialog action. These calls share items and
 * currentIndex, and showNextDialog must be invoked again, after a dialog closes, to reach the next
 * entry. getCouponBagPopupData stands apart: it builds one coupon-bag model from a query and hands
 * it to the same dialog action without touching the queue.
 */
package com.welnelin.mishifeng.main;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.PluginUtils;
import com.welnelin.mishifeng.coupon.model.CouponPkgModel;
import com.welnelin.mishifeng.popup.model.PopupBaseModel;
import com.welnelin.mishifeng.popup.model.PopupCouponListModel;
import com.welnelin.mishifeng.popup.viewmodel.PopupViewModel;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.cn.plugin.Action;
import org.cn.plugin.Plugin;
import org.cn.plugin.PluginException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupPlugin implements Plugin {

    private ArrayList<PopupBaseModel> items = new ArrayList<>();
    /**
     * A value of -1 means nothing has been shown yet; showNextDialog increments before reading, so
     * the first call shows index 0.
     */
    private int currentIndex = -1;

    /**
     * Both observe overloads share this action name and differ only in whether the ViewModel is
     * scoped to an activity or to a fragment.
     */
    @Action(value = "getHomePopupData")
    public void observe(AppCompatActivity activity) {
        //重置
        currentIndex = -1;
        items.clear();

        PopupViewModel model = new ViewModelProvider(activity).get(PopupViewModel.class);
        LiveData<Resource<String>> data = model.getStringResult();
        // handle asynchronous
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The observer attaches on a later main-loop turn; because LiveData hands a new observer
        // its current value, a result set in the meantime is not lost.
        mainHandler.post(() -> {
            data.observeForever(new Observer<Resource<String>>() {
                @Override
                public void onChanged(Resource<String> resource) {
                    if (resource == null) {
                        return;
                    }
                    // The observer stays through LOADING updates and detaches on the first other
                    // status. Only SUCCESS is parsed, so an error ends this load with no popups.
                    if (resource.status != Resource.Status.LOADING) {
                        data.removeObserver(this);
                    }
                    if (resource.status == Resource.Status.SUCCESS) {
                        try {
                            // A finishing activity gets no dialogs.
                            if (activity.isFinishing()) {
                                return;
                            }
                            loadPopups(resource.data);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        });
        model.resetStringQuery();
    }

    @Action(value = "getHomePopupData")
    public void observe(Fragment fragment) {
        //重置
        currentIndex = -1;
        items.clear();

        PopupViewModel model = new ViewModelProvider(fragment).get(PopupViewModel.class);
        LiveData<Resource<String>> data = model.getStringResult();
        // handle asynchronous
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            data.observeForever(new Observer<Resource<String>>() {
                @Override
                public void onChanged(Resource<String> resource) {
                    if (resource == null) {
                        return;
                    }
                    if (resource.status != Resource.Status.LOADING) {
                        data.removeObserver(this);
                    }
                    if (resource.status == Resource.Status.SUCCESS) {
                        try {
                            // The fragment may be detached, in which case getActivity() is null
                            // and nothing is shown.
                            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                                return;
                            }
                            loadPopups(resource.data);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        });
        model.resetStringQuery();
    }

    final void loadPopups(String dataString) throws JSONException {
        // Expects an object with a "list" array. If it is absent, optJSONArray yields null and the
        // length call throws, which both observe callers catch and log.
        JSONObject object = new JSONObject(dataString);
        JSONArray array = object.optJSONArray("list");
        items.clear();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject json = array.optJSONObject(i);
            // Only "userCouponRemind" entries are queued, and other types are skipped. The stored
            // position is the index in the source array, not in items: for [other,
            // userCouponRemind] the queued model has position 1 but sits at items index 0.
            switch (json.optString("type")) {
                case "userCouponRemind":
                    PopupCouponListModel obj = new Gson().fromJson(json.toString(), PopupCouponListModel.class);
                    obj.setPosition(i);
                    items.add(obj);
                    break;
                default:
                    break;
            }
        }
        // Restarts the queue and shows its first entry right away.
        currentIndex = -1;
        showNextDialog();
    }

    /**
     * 显示下一个弹框
     */
    @Action(value = "showNextDialog")
    public void showNextDialog() {
        currentIndex++;
        // Past the end the index keeps growing and the call does nothing. Example: with two items,
        // successive calls show index 0 and 1, and the third returns at 2.
        if (currentIndex < 0 || currentIndex >= items.size()) {
            return;
        }
        PopupBaseModel model = items.get(currentIndex);
        String type = model.getType();
        switch (type) {
            case "userCouponRemind":
                try {
                    // A failure to reach the user plugin is only logged, and the queue does not
                    // advance on its own.
                    PluginUtils.invokePlugin("user", "showCouponListDialog", model);
                } catch (PluginException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Action(value = "getCouponBagPopupData")
    public void getCouponBagPopupData(AppCompatActivity activity, String code) {
        // Built directly with the Application rather than through ViewModelProvider, so this
        // ViewModel is not tied to the activity's lifecycle.
        PopupViewModel model = new PopupViewModel(activity.getApplication());
        LiveData<Resource<CouponPkgModel>> data = model.getCouponPkgResult();
        // handle asynchronous
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            data.observeForever(new Observer<Resource<CouponPkgModel>>() {
                @Override
                public void onChanged(Resource<CouponPkgModel> resource) {
                    if (resource == null) {
                        return;
                    }
                    if (resource.status != Resource.Status.LOADING) {
                        data.removeObserver(this);
                    }
                    if (resource.status == Resource.Status.SUCCESS) {
                        try {
                            CouponPkgModel couponModel = resource.data;
                            if (couponModel == null) {
                                return;
                            }
                            // The model handed to the dialog combines a fixed type, title and
                            // button text with the response's link, its coupon list copied into a
                            // new ArrayList, and its bag code.
                            PopupCouponListModel bagModel = new PopupCouponListModel();
                            bagModel.setType("mk-coupon-activity");
                            bagModel.setTitle("以下优惠券待领取");
                            bagModel.setConfirmButtonText("立即领取");
                            bagModel.setLink(couponModel.getLink());
                            bagModel.setContent(new ArrayList<>(couponModel.getList()));
                            bagModel.setCouponBagCode(couponModel.getCouponBagCode());
                            try {
                                PluginUtils.invokePlugin("user", "showCouponListDialog", bagModel);
                            } catch (PluginException e) {
                                e.printStackTrace();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        });
        // The query is issued after the observer has been queued on the main looper, and the
        // observer detaches on the first non-LOADING result.
        model.queryCouponBag(code);
    }

    @Override
    public void init() {

    }
}
