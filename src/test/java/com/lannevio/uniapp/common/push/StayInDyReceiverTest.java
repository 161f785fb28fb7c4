/*
 * Checks that StayInDyReceiver, when a callback is installed, reports resultType 1 to it and
 * deletes share.mp4 and share.jpg from dy_share in the external files dir. It also checks that
 * with no callback installed, the receiver leaves both files in place. setUp creates both files
 * before each test.
 */
package com.lannevio.uniapp.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.applcation.CustomApplcation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StayInDyReceiverTest {
    private Application app;
    private File video;
    private File image;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "dy_share");
        dir.mkdirs();
        video = new File(dir, "share.mp4");
        image = new File(dir, "share.jpg");
        // createNewFile returns false for an existing file, so the assertion requires both files
        // to be newly created.
        assertTrue(video.createNewFile() && image.createNewFile());
    }

    @Test
    public void stayInDouyinReportsAndDeletesShareFiles() {
        TestSupport.JsCallback cb = new TestSupport.JsCallback();
        CustomApplcation.getInstance().dcUniMPJSCallback = cb;
        send();
        // The callback gets exactly one result, holding only resultType 1.
        assertEquals("[{\"resultType\":1}]", cb.data.toString());
        assertFalse(video.exists());
        assertFalse(image.exists());
    }

    @Test
    public void withoutCallbackShareFilesAreKept() {
        // No callback is installed in this test before broadcasting.
        send();
        assertTrue(video.exists());
        assertTrue(image.exists());
    }

    /** 清单里的接收器没有 intent-filter，只能显式发送 */
    private void send() {
        // The intent names the receiver class explicitly, so it reaches the receiver without any
        // matching filter.
        app.sendBroadcast(new Intent(app, StayInDyReceiver.class));
        TestSupport.idle(0);
    }
}
