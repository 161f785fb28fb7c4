/*
 * Covers ShareUtils under Robolectric. It checks the WeChat entry points when WeChat is absent,
 * the size of the thumbnail bmpToByteArray builds, the SMS intent and the default query string.
 * The token and data source statics are captured at construction and put back in tearDown because
 * one test overwrites them. The thumbnail test uses the WeChat SDK's own checkArgs to judge the
 * result.
 */
package com.lannevio.uniapp.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lannevio.uniapp.TestSupport;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    /**
     * Read when the test instance is built, before any test writes to StaticData.
     */
    private final String token = StaticData.ERPTOKEN;
    private final String dataSource = StaticData.DATASOURCE;
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StaticData.ERPTOKEN = token;
        StaticData.DATASOURCE = dataSource;
    }

    @Test
    public void weChatSharesWithoutWeChatToastNotInstalled() throws Exception {
        // Five calls, each expected to raise the same not-installed toast, which is why the wait
        // counts to five.
        ShareUtils.openMiniProgram("pages/index", "gh_mini", app);
        ShareUtils.shareMiniProgram("pages/index", "gh_mini", null, "标题", app);
        ShareUtils.shareweixin(SendMessageToWX.Req.WXSceneSession, null, "内容", "https://share.example", "标题", app);
        ShareUtils.shareTextWeChat(true, "内容", app);
        ShareUtils.shareImageWeChat(false, "/sdcard/a.png", app);
        // 各自在新线程里检查，提示回到主线程显示
        TestSupport.await(() -> ShadowToast.shownToastCount() == 5);
        assertTrue(ShadowToast.showedToast("您还没有安装微信"));
    }

    @Test
    public void photoThumbnailFitsWeChatWebpageLimit() {
        // 普通照片：随机像素，JPEG 压不小
        int[] pixels = new Random(1).ints(1200 * 900).toArray();
        Bitmap photo = Bitmap.createBitmap(pixels, 1200, 900, Bitmap.Config.ARGB_8888);
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject("https://share.example"));
        msg.title = "标题";
        // The photo is 1200 by 900, so bmpToByteArray must shrink it far enough to pass the check
        // below.
        msg.thumbData = ShareUtils.bmpToByteArray(photo);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // checkArgs returns false when any field breaks the SDK's limits, thumbData size included.
        // The byte count goes into the message so a failure shows how large the data was.
        assertTrue(msg.thumbData.length + " bytes", req.checkArgs());
    }

    @Test
    public void shortMessageShareOpensSmsWithBody() {
        // A real activity is needed because shortMessageShare starts the SMS screen from it, and
        // its shadow reports the started intent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareUtils(activity).shortMessageShare("标题", "短信内容");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The address is an empty smsto:, and only the body is checked. The title argument is not
        // asserted.
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals("短信内容", sms.getStringExtra("sms_body"));
    }

    @Test
    public void appNeedDefaultUrlCarriesTokenAndDataCenter() {
        StaticData.ERPTOKEN = "tk1";
        StaticData.DATASOURCE = "dc2";
        // The order is fixed: source, then token, then dataCenter.
        assertEquals("source=APP&token=tk1&dataCenter=dc2", ShareUtils.getAppNeedDefaultUrl());
    }
}
