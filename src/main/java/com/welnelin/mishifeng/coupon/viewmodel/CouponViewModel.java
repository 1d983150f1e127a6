/*
 * Builds the request parameters for a paged coupon list and for a coupon redeem call, and exposes
 * both results as LiveData. Setters store the code, bag code, status and activity id. nextPage,
 * resetPaging and requestRedeem read these into a fresh map and post it to a params LiveData, and
 * a switchMap turns each posted map into a repository call. Setters must therefore run before the
 * request they should affect.
 */
package com.welnelin.mishifeng.coupon.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.model.Page;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.util.CheckFraudUtils;
import com.welnelin.mishifeng.common.viewmodel.PageViewModel;
import com.welnelin.mishifeng.coupon.model.CouponItem;
import com.welnelin.mishifeng.coupon.repository.CouponRepository;
import com.google.gson.Gson;

import java.util.HashMap;

public class CouponViewModel extends PageViewModel {
    private MutableLiveData<HashMap<String, Object>> pageParams = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> redeemParams = new MutableLiveData<>();
    private CouponRepository repository = CouponRepository.getInstance();
    private final LiveData<Resource<Page<CouponItem>>> couponPage;
    private final LiveData<Resource<String>> redeemResult;

    private String couponCode;
    private String couponBagCode;
    private String status;
    private String activityId;

    public CouponViewModel(@NonNull Application application) {
        super(application);
        // switchMap calls the repository for each new params map and drops the source left from
        // the previous map, so only the latest request's result reaches observers. Nothing is
        // fetched until couponPage is observed.
        couponPage = Transformations.switchMap(pageParams, new Function<HashMap<String, Object>, LiveData<Resource<Page<CouponItem>>>>() {
            @Override
            public LiveData<Resource<Page<CouponItem>>> apply(HashMap<String, Object> input) {
                return repository.getCouponList(input);
            }
        });

        // Each requestRedeem call posts a new map, so the redeem call runs again even when the
        // parameters are unchanged.
        redeemResult = Transformations.switchMap(redeemParams, new Function<HashMap<String, Object>, LiveData<Resource<String>>>() {
            @Override
            public LiveData<Resource<String>> apply(HashMap<String, Object> input) {
                return repository.drawCoupon(input);
            }
        });
    }

    public void setCouponBagCode(String couponBagCode) {
        this.couponBagCode = couponBagCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setActivityId(String activityId) {
     this.activityId = activityId;
    }

    @Override
    public void nextPage() {
        // While a request is in flight, further nextPage calls do nothing, so repeated triggers
        // cannot post duplicate page requests. The flag is set before the params are posted.
        if (isLoading()) {
            return;
        }
        setLoading(true);
        super.nextPage();
        // getCouponList
        HashMap<String, Object> queryParams = buildQueryParams();
        // Status and activity_id are added only when non-empty, so an empty filter is left out of
        // the query instead of being sent blank.
        if (!TextUtils.isEmpty(status)) {
            queryParams.put("status", status);
        }
        if (!TextUtils.isEmpty(activityId)) {
            queryParams.put("activity_id", activityId);
        }
        pageParams.setValue(queryParams);
    }

    @Override
    public void resetPaging() {
        // Unlike nextPage, there is no loading guard. A reset always posts a request, and the
        // switchMap then replaces any page request still running.
        super.resetPaging();
        setLoading(true);
        // getCouponList
        HashMap<String, Object> queryParams = buildQueryParams();
        if (!TextUtils.isEmpty(status)) {
            queryParams.put("status", status);
        }
        if (!TextUtils.isEmpty(activityId)) {
            queryParams.put("activity_id", activityId);
        }
        pageParams.setValue(queryParams);
    }

    public LiveData<Resource<Page<CouponItem>>> getCouponPage() {
        return couponPage;
    }

    public LiveData<Resource<String>> getRedeemResult() {
        return redeemResult;
    }

    public void requestRedeem(String afsSessionId, HashMap<String, Object>captchaResult) {
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(couponCode)) {
            params.put("coupon_code", couponCode);
        }
        if (!TextUtils.isEmpty(couponBagCode)) {
            params.put("coupon_bag_code", couponBagCode);
        }
        // The fingerprint value is sent only when the app config turns it on and the fingerprint
        // call returns non-empty text.
        if (AppConfig.getInstance().isTongdunFingerprint()) {
            String blackBox = CheckFraudUtils.getInstance().getBlackBox();
            if (!TextUtils.isEmpty(blackBox)) {
                params.put("black_box", blackBox);
            }
        }
        if (!TextUtils.isEmpty(afsSessionId)) {
            params.put("afs_session_id", afsSessionId);
        }
        // A null or empty captcha map is left out. Otherwise it is sent as one JSON string, so a
        // map with key a and value b becomes {"a":"b"}.
        if (captchaResult != null && !captchaResult.isEmpty()) {
            Gson gson = new Gson();
            params.put("captcha_data", gson.toJson(captchaResult));
        }
        // setValue has to run on the main thread, so requestRedeem, nextPage and resetPaging must
        // be called from it.
        redeemParams.setValue(params);
    }



}
