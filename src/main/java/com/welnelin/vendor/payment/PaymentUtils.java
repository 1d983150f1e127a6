/*
 * Starts Alipay and WeChat Pay payments and reports each outcome as a PayResult to a
 * PaymentResultListener. For Alipay, the blocking SDK call runs on RpcEngine's background
 * executor, and the parsed result is posted back to the main thread. For WeChat Pay, a request is
 * sent to the WeChat app, and the code then waits for a local broadcast that carries the result
 * JSON. A null PayResult means the payment could not be started, threw an error, or returned no
 * data. Callers get a single shared instance through getInstance().
 */
package com.welnelin.vendor.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.welnelin.vendor.RpcEngine;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PaymentUtils {
    private static PaymentUtils instance;

    private PaymentUtils() {
    }

    /**
     * The instance is created lazily on the first call, and the class lock is taken only while
     * instance is still null.
     */
    public static PaymentUtils getInstance() {
        if (instance == null) {
            synchronized (PaymentUtils.class) {
                if (instance == null) {
                    instance = new PaymentUtils();
                }
            }
        }
        return instance;
    }

    public void payWithAlipay(
            final Activity activity,
            final String payInfo,
            final PaymentResultListener listener
    ) {
        // With an invalid activity or null payInfo, the method returns without ever calling the
        // listener.
        if (activity == null || activity.isFinishing() || payInfo == null) {
            return;
        }
        RpcEngine.execute(new Runnable() {
            // This is kept as a field of the runnable so the finally block can read it. It stays
            // null if payV2 or parsing throws.
            PayResult result = null;

            @Override

            public void run() {
                try {
                    Timber.i("payment awaken alipay");
                    PayTask alipay = new PayTask(activity);
                    // payV2 blocks until the Alipay flow returns, which is why this runs on the
                    // background executor.
                    Map<String, String> resultMap = alipay.payV2(payInfo, true);
                    Timber.d(new JSONObject(resultMap).toString());
                    result = parseAlipayResult(resultMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                    Timber.i("payment failed: %s", e.getMessage());
                } finally {
                    // Because this is in finally, the listener is called once on the main thread
                    // on both success and failure.
                    RpcEngine.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            Timber.i("payment completed: alipay %s", result != null ? result.getResultStatus() : "");
                            if (listener != null) {
                                listener.onPaymentResult(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returning true only means the request reached WeChat; the payment outcome arrives later
     * through the listener.
     */
    public boolean payWithWechat(
            final Context context,
            final String payInfo,
            final PaymentResultListener resultListener
    ) {
        // Null arguments return false without calling the listener, unlike a JSON error, which
        // reports null.
        if (context == null || payInfo == null) {
            return false;
        }
        // The application context is used so the receiver registration does not depend on the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        JSONObject jsonInfo = null;
        try {
            jsonInfo = new JSONObject(payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            Timber.d(e, "illegal payment data");
            if (resultListener != null) {
                resultListener.onPaymentResult(null);
            }
            return false;
        }

        // optString returns an empty string for a missing key, so missing fields go into the
        // request as empty values and do not raise an exception.
        String appId = jsonInfo.optString("appid");
        String partnerId = jsonInfo.optString("partnerid");
        String nonceStr = jsonInfo.optString("noncestr");
        String prepayId = jsonInfo.optString("prepayid");
        String packageValue = jsonInfo.optString("package");
        String timeStamp = jsonInfo.optString("timestamp");
        String sign = jsonInfo.optString("sign");

        // This stores the app id of the most recent call in a shared public field.
        this.appId = appId;

        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.packageValue = packageValue;
        request.sign = sign;
        boolean pay = api.sendReq(request);

        Timber.i("payment awaken wechat: %s", pay);
        if (!pay) {
            if (resultListener != null) {
                resultListener.onPaymentResult(null);
            }
            return false;
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null ||
                        (!"inner_pay_result_wechat_notify".equals(intent.getAction()) && !"inner_pay_result_home_key_wechat_notify".equals(intent.getAction()))) {
                    return;
                }
                // Unregistering first removes both filter registrations, so only the first
                // matching broadcast is handled.
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
                PayResult payResult = null;
                try {
                    String result = intent.getStringExtra("pay_result_wechat_data");
                    // Returning inside try still runs finally, so an empty payload is reported as
                    // a null result.
                    if (TextUtils.isEmpty(result)) {
                        // reported as an empty result by the finally block
                        return;
                    }
                    payResult = parseWechatResult(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    Timber.i("payment failed: %s", e.getMessage());
                } finally {
                    Timber.i("payment completed: wechatpay %s",
                            payResult != null ? payResult.getResultStatus() : "");
                    if (resultListener != null) {
                        resultListener.onPaymentResult(payResult);
                    }
                }
            }
        };
        // The same receiver is registered for both actions, and either one can deliver the result.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter("inner_pay_result_wechat_notify"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter("inner_pay_result_home_key_wechat_notify"));
        return true;
    }

    /**
     * Only the resultStatus, result and memo keys are copied, and all other keys are ignored. If
     * the map has no resultStatus, the status stays null.
     */
    private PayResult parseAlipayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return null;
        }
        PayResult result = new PayResult("alipay");
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                result.setResultStatus(rawResult.get(key));
            } else if (TextUtils.equals(key, "result")) {
                result.setResult(rawResult.get(key));
            } else if (TextUtils.equals(key, "memo")) {
                result.setMemo(rawResult.get(key));
            }
        }
        return result;
    }

    /**
     * Invalid JSON still returns a PayResult, but its status is null. When errCode is missing, it
     * defaults to -1, so {"errStr":"x"} gives the status "-1", and {"errCode":0} gives "0".
     */
    private PayResult parseWechatResult(String json) {
        if (json == null) {
            return null;
        }
        PayResult result = new PayResult("wechatpay");
        try {
            JSONObject jsonObj = new JSONObject(json);
            result.setResultStatus(String.valueOf(jsonObj.optInt("errCode", -1)));
            result.setResult(String.valueOf(jsonObj.optString("errStr")));
            result.setMemo(String.valueOf(jsonObj.optString("transaction")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This is set by payWithWechat from the payment data's appid and is overwritten by every call.
     */
    public String appId;
}
