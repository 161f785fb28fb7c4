/*
 * Receives WeChat SDK callbacks. Each intent, whether it arrives first or on a reused activity, is
 * handed to the SDK, which calls onReq or onResp. The activity finishes after a request, a
 * response, an unrecognised intent or an error. A successful login response stores its
 * authorization code in the static ActivityPublicNull.code, where that screen reads it.
 */
package com.lannevio.uniapp.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lannevio.uniapp.activity.publicAct.ActivityPublicNull;
import com.lannevio.uniapp.base.ActivityBase;
import com.lannevio.uniapp.common.utils.LogerHelp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页：微信授权登录成功后把 code 交给 ActivityPublicNull，由它换取 unionId
 */
public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() matching the newest callback when the activity is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            // false means the intent was not a WeChat callback, so there is nothing to wait for.
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogerHelp.i("微信回调 errCode=" + baseResp.errCode);
        // Only a successful auth response carries a usable code; a cancelled or denied login
        // leaves the earlier value untouched.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            ActivityPublicNull.code = ((SendAuth.Resp) baseResp).code;
        }
        finish();
    }
}
