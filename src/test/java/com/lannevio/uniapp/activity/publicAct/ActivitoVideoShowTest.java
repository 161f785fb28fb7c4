/*
 * Tests the video screen against a local MockWebServer started and stopped around each test. A
 * successful download shows a progress dialog, then saves the bytes to the gallery through a
 * shadowed ContentResolver. A failed status or a body cut off mid-transfer shows a toast and
 * closes the screen. The player can enter and leave fullscreen and be destroyed without crashing.
 */
package com.lannevio.uniapp.activity.publicAct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.common.dialog.HelpContentDialog;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActivitoVideoShowTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ActivitoVideoShow start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitoVideoShow.class)
                .putExtra("url", server.url(path).toString()).putExtra("videoSize", "12.5");
        return Robolectric.buildActivity(ActivitoVideoShow.class, intent).setup().get();
    }

    /** 等后台网络与线程，同时推进主线程 */
    @Test
    public void downloadsWithProgressDialogAndSavesToGallery() throws Exception {
        // The bytes run 0, 1, 2 and so on, wrapping past 127, giving a varied body so a truncated
        // or reordered copy fails the array comparison.
        byte[] video = new byte[5000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(video)));
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The shadow resolver increments this counter before each insert, so the first inserted
        // row's URI ends in 1, matching galleryUri below.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        Uri galleryUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");
        // Whatever the screen writes to that URI lands in this in-memory stream, which the last
        // assertions compare with the served bytes.
        resolver.registerOutputStream(galleryUri, gallery);

        ActivitoVideoShow activity = start("/media/clip.mov");
        Button down = activity.findViewById(R.id.down_btn);
        assertEquals("保存视频(12.5Mb)", down.getText().toString());
        down.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HelpContentDialog);
        assertTrue(dialog.isShowing());
        assertEquals("视频下载中,请稍后", ((TextView) dialog.findViewById(R.id.tv_show_error)).getText().toString());

        // The success toast appears only after the background download and the gallery save both
        // finish, so it is the signal to wait on.
        TestSupport.await(() -> "视频下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("/media/clip.mov", server.takeRequest().getPath());
        // The stored display name keeps the URL's base name with an .mp4 extension, so clip.mov is
        // saved as clip.mp4.
        assertEquals("clip.mp4", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertArrayEquals(video, gallery.toByteArray());
        // A successful save leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedRequestOrBrokenBodyToastsAndFinishes() throws Exception {
        // Two failures are queued and used one per loop pass: first an HTTP 500, then a 200 whose
        // connection drops partway through a 200 000-byte body.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[200_000]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        for (int i = 0; i < 2; i++) {
            // Toasts are reset so the check below cannot pass on the previous pass's toast.
            ShadowToast.reset();
            ActivitoVideoShow activity = start("/media/v" + i + ".mp4");
            activity.findViewById(R.id.down_btn).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Finishing is the signal that the failure path has run.
            TestSupport.await(activity::isFinishing);
            assertEquals("视频下载失败", ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
        }
    }

    /** 播放、全屏进出、离开界面：播放器按 support 库的 AppCompatActivity 找界面，不能崩溃 */
    @Test
    public void playFullscreenAndLeaveDoNotCrash() {
        // A local file URL is used because this test drives only the player, not the download.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitoVideoShow.class)
                .putExtra("url", "file:///sdcard/clip.mp4");
        ActivityController<ActivitoVideoShow> controller =
                Robolectric.buildActivity(ActivitoVideoShow.class, intent).setup();
        JZVideoPlayerStandard player = controller.get().findViewById(R.id.videoplayer);
        // Starting playback and then pressing fullscreen moves the video into a second, fullscreen
        // player held by the player manager.
        player.startButton.performClick();
        player.fullscreenButton.performClick();
        JZVideoPlayer fullscreen = JZVideoPlayerManager.getSecondFloor();
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, fullscreen.currentScreen);
        // 播放器在切换全屏后 300 毫秒内（按真实时间）不响应再次切换与释放
        JZVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = 0;
        // Pressing fullscreen on the fullscreen player leaves fullscreen and clears the second
        // floor.
        fullscreen.fullscreenButton.performClick();
        assertNull(JZVideoPlayerManager.getSecondFloor());
        // Leaving fullscreen counts as another switch, so the time is zeroed again or the release
        // during destroy would be skipped.
        JZVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = 0;
        controller.pause().stop().destroy();
        // After destroy, no player remains registered in the manager.
        assertNull(JZVideoPlayerManager.getFirstFloor());
    }
}
