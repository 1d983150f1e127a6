/*
 * Lives only long enough for the WeChat SDK to read the intent that started it. onCreate hands
 * that intent to the SDK, the SDK calls back onResp with the answer, and onResp broadcasts the
 * result through LocalBroadcastManager, so only receivers in this app process get it.
 */
package com.welnelin.mishifeng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnelin.vendor.auth.AuthConst;

/**
 * WeChat hands its sign-in answer to this activity. The code is passed on to AuthHandler's
 * receiver ("action.auth.wx.sign", extra "result.auth.data"); a refused or cancelled sign-in
 * passes no code. Answers of other kinds are ignored.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wxAppId is read each time the activity starts, so a value assigned at run time is the
        // one used.
        WXAPIFactory.createWXAPI(this, AuthConst.wxAppId, false).handleIntent(getIntent(), this);
        // Finished at once; the activity has no layout of its own to show.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            return;
        }
        Intent intent = new Intent("action.auth.wx.sign");
        intent.putExtra("result.auth.data", resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : null);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
