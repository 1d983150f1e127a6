/*
 * The same relay as the sign-in entry, for payment. onCreate passes the launching intent to the
 * WeChat SDK under the payment app id, and the SDK calls onResp. onResp packs the answer's fields
 * into one JSON string and broadcasts it within the app.
 */
package com.welnelin.mishifeng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnelin.vendor.payment.PaymentUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat hands its payment answer to this activity. errCode, errStr and transaction are passed on
 * to PaymentUtils' receiver ("inner_pay_result_wechat_notify", extra "pay_result_wechat_data").
 * Answers of other kinds are ignored.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is taken from PaymentUtils' singleton at the moment the activity starts.
        WXAPIFactory.createWXAPI(this, PaymentUtils.getInstance().appId, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        // The three fields go into a map so Gson writes them as one JSON object; the receiver gets
        // that text, not the BaseResp.
        Map<String, Object> map = new HashMap<>();
        map.put("errCode", resp.errCode);
        map.put("errStr", resp.errStr);
        map.put("transaction", resp.transaction);
        Intent intent = new Intent("inner_pay_result_wechat_notify");
        intent.putExtra("pay_result_wechat_data", new Gson().toJson(map));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
