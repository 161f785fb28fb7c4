/*
 * Launches WXEntryActivity with an intent shaped like the one WeChat sends back after an auth
 * request, then checks how it handles the result. On ERR_OK the returned code is stored in
 * ActivityPublicNull.code. After a cancelled auth the code stays empty. In both cases the activity
 * finishes.
 */
package com.lannevio.uniapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.activity.publicAct.ActivityPublicNull;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void successfulAuthResponseStoresCodeAndFinishes() {
        WXEntryActivity activity = launch(BaseResp.ErrCode.ERR_OK);
        assertEquals("abc", ActivityPublicNull.code);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedAuthResponseLeavesCode() {
        WXEntryActivity activity = launch(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("", ActivityPublicNull.code);
        assertTrue(activity.isFinishing());
    }

    /** 按微信回传授权结果的方式构造 intent 启动回调页 */
    private static WXEntryActivity launch(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // Set even in the failure case, so an empty code afterwards shows the activity ignored it.
        resp.code = "abc";
        Bundle extras = new Bundle();
        // Writes errCode and code into the extras bundle.
        resp.toBundle(extras);
        // The same content string goes both into CONTENT and into the CHECK_SUM argument.
        String content = "weixin://sendresp";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, b.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        // setup runs the activity through create, start and resume, so the response is handled
        // before the test checks it.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }
}
