/*
 * Drives SpeechRecorderUtils through recording, stopping, playing, stopping playback and deleting,
 * and through a stop that throws. tearDown releases the recorder after each test. Robolectric's
 * MediaPlayer only plays sources registered with ShadowMediaPlayer, so the first test writes the
 * file and registers it before playing.
 */
package com.lannevio.uniapp.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;

import com.lannevio.uniapp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecorderUtilsTest {
    /**
     * Taken from getInstance when the test instance is built, and released in tearDown.
     */
    private final SpeechRecorderUtils recorder = SpeechRecorderUtils.getInstance();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        recorder.release();
    }

    @Test
    public void stopPlayAndDeleteTheRecordedFile() throws Exception {
        String path = recorder.startRecording(RuntimeEnvironment.getApplication());
        assertTrue(recorder.isRecording());
        assertEquals(path, recorder.stopRecording());
        assertFalse(recorder.isRecording());

        // Robolectric 的 MediaRecorder 不写文件：补上录出的文件，并登记给 MediaPlayer
        Files.write(new File(path).toPath(), new byte[]{1, 2, 3});
        // Registers the path with a length of 1000 ms and no preparation delay. Without this entry
        // Robolectric cannot play the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A null path is expected to play the file just recorded.
        assertTrue(recorder.playRecording(null));
        assertTrue(recorder.isPlaying());
        recorder.stopPlaying();
        assertFalse(recorder.isPlaying());

        // null again targets the current recording. Afterwards no path is kept, so playing the old
        // path fails.
        assertTrue(recorder.deleteRecordingFile(null));
        assertFalse(new File(path).exists());
        assertNull(recorder.getCurrentRecordPath());
        assertFalse(recorder.playRecording(path));
    }

    @Test
    public void failedStopReturnsNoPathAndDeletesTheFile() throws Exception {
        String path = recorder.startRecording(RuntimeEnvironment.getApplication());
        // Creates the file so the test can see the failed stop delete it.
        Files.write(new File(path).toPath(), new byte[0]);
        // 真机上刚开始就停止：没有录到数据，stop 抛出异常
        Field field = SpeechRecorderUtils.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        field.set(recorder, new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed.");
            }
        });
        assertNull(recorder.stopRecording());
        assertFalse(recorder.isRecording());
        assertFalse(new File(path).exists());
        // A second stop after the failure is also expected to return null.
        assertNull(recorder.stopRecording());
    }
}
