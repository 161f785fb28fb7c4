/*
 * Records microphone audio to an AAC file in an MPEG-4 container and plays recordings back. All
 * callers share one instance, which holds at most one MediaRecorder and one MediaPlayer at a time.
 * startRecording creates a timestamped file in the app's files storage and stores its path in
 * currentRecordPath. stopRecording returns that stored path, and deleteRecordingFile and
 * playRecording fall back to it when given none. The isRecording and isPlaying flags block double
 * starts and are cleared when the matching object is released; starting a recording first stops
 * any playback, and release stops both and drops the path.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具类
 * 使用方法：
 * 1. 开始录音：SpeechRecorderUtils.getInstance().startRecording(context)
 * 2. 停止录音：SpeechRecorderUtils.getInstance().stopRecording()
 * 3. 播放录音：SpeechRecorderUtils.getInstance().playRecording(filePath)
 * 4. 停止播放：SpeechRecorderUtils.getInstance().stopPlaying()
 */
public class SpeechRecorderUtils {
    /**
     * Created lazily by getInstance, so every caller shares one recorder, one player and one
     * stored path.
     */
    private static SpeechRecorderUtils instance;

    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private String currentRecordPath; // 当前录音文件路径
    /**
     * Set only after MediaRecorder.start returns and cleared on both paths of stopRecording; both
     * start and stop branch on it.
     */
    private boolean isRecording = false;
    /**
     * Set when playback starts and cleared by stopPlaying and by both player listeners;
     * stopPlaying does nothing while it is false.
     */
    private boolean isPlaying = false;

    private SpeechRecorderUtils() {
    }

    /**
     * The outer null check skips the lock once the instance exists, and the inner check under the
     * class lock stops two threads that both saw null from each building an instance.
     */
    public static SpeechRecorderUtils getInstance() {
        if (instance == null) {
            synchronized (SpeechRecorderUtils.class) {
                if (instance == null) {
                    instance = new SpeechRecorderUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 开始录音
     *
     * @param context 上下文
     * @return 录音文件路径，失败返回null
     */
    public String startRecording(Context context) {
        // A repeated start keeps the running recorder and hands back the same path as the first
        // call.
        if (isRecording) {
            LogerHelp.i( "已经在录音中，无法重复开始");
            return currentRecordPath;
        }

        // Playback is stopped before the microphone is opened, so recording and playing never
        // overlap.
        try {
            // 停止播放（如果正在播放）
            stopPlaying();

            // 创建录音文件目录
            File recordDir = context.getExternalFilesDir("speech_records");
            // getExternalFilesDir returns null when shared storage is unavailable, and the
            // fallback is the private files directory itself, with no speech_records subfolder.
            if (recordDir == null) {
                // 如果外部存储不可用，使用内部存储
                recordDir = context.getFilesDir();
            }
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }

            // 生成唯一的文件名
            String fileName = "speech_" + System.currentTimeMillis() + ".m4a";
            // The name is speech_ plus the millisecond clock plus .m4a, so a clock reading of 1000
            // gives speech_1000.m4a.
            File recordFile = new File(recordDir, fileName);
            // The path is stored before the recorder exists so that the catch blocks can clear it
            // and stopRecording can return it later.
            currentRecordPath = recordFile.getAbsolutePath();

            // 初始化MediaRecorder
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare and start; a different order throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(currentRecordPath);

            mediaRecorder.prepare();
            mediaRecorder.start();

            isRecording = true;
            LogerHelp.i( "开始录音，文件路径: " + currentRecordPath);
            return currentRecordPath;
        } catch (IOException e) {
            LogerHelp.i( "开始录音失败: " + e.getMessage());
            e.printStackTrace();
            releaseRecorder();
            currentRecordPath = null;
            return null;
        } catch (Exception e) {
            LogerHelp.i( "录音初始化失败: " + e.getMessage());
            e.printStackTrace();
            releaseRecorder();
            currentRecordPath = null;
            return null;
        }
    }

    /**
     * 停止录音
     *
     * @return 当前录音文件路径，停止失败返回null
     */
    public String stopRecording() {
        // With nothing recording, the last stored path is returned, either a finished file or
        // null, so a repeated stop changes nothing.
        if (!isRecording || mediaRecorder == null) {
            LogerHelp.i( "当前没有在录音");
            return currentRecordPath;
        }

        try {
            // MediaRecorder.stop throws a RuntimeException when no audio data was captured, such
            // as a stop right after start. The catch releases, clears the flag, deletes the
            // unplayable file and returns null.
            mediaRecorder.stop();
            releaseRecorder();
            isRecording = false;
            // The path stays stored after a good stop so that playRecording and
            // deleteRecordingFile can default to it.
            String recordPath = currentRecordPath;
            LogerHelp.i( "停止录音，文件路径: " + recordPath);
            return recordPath;
        } catch (Exception e) {
            LogerHelp.i( "停止录音失败: " + e.getMessage());
            e.printStackTrace();
            releaseRecorder();
            isRecording = false;
            deleteRecordingFile(currentRecordPath);
            currentRecordPath = null;
            return null;
        }
    }

    /**
     * 删除录音文件
     *
     * @param filePath 文件路径，如果为空则删除当前录音文件
     * @return 是否删除成功
     */
    public boolean deleteRecordingFile(String filePath) {
        // A null or empty argument means the stored recording, so deleteRecordingFile(null) right
        // after a stop deletes that file.
        String pathToDelete = TextUtils.isEmpty(filePath) ? currentRecordPath : filePath;
        if (TextUtils.isEmpty(pathToDelete)) {
            LogerHelp.i( "文件路径为空，无法删除");
            return false;
        }

        try {
            File file = new File(pathToDelete);
            if (file.exists()) {
                boolean deleted = file.delete();
                if (deleted) {
                    LogerHelp.i( "删除录音文件成功: " + pathToDelete);
                    // 如果删除的是当前录音文件，清空路径
                    if (pathToDelete.equals(currentRecordPath)) {
                        // The stored path is cleared only on a match, so deleting some other file
                        // leaves it usable.
                        currentRecordPath = null;
                    }
                } else {
                    LogerHelp.i( "删除录音文件失败: " + pathToDelete);
                }
                return deleted;
            } else {
                LogerHelp.i( "文件不存在: " + pathToDelete);
                return false;
            }
        } catch (Exception e) {
            LogerHelp.i( "删除录音文件异常: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 播放录音文件
     *
     * @param filePath 文件路径，如果为空则播放当前录音文件
     * @return 是否开始播放成功
     */
    public boolean playRecording(String filePath) {
        String pathToPlay = TextUtils.isEmpty(filePath) ? currentRecordPath : filePath;
        if (TextUtils.isEmpty(pathToPlay)) {
            LogerHelp.i( "文件路径为空，无法播放");
            return false;
        }

        File file = new File(pathToPlay);
        // This check runs before stopPlaying, so a missing file leaves the current playback
        // running.
        if (!file.exists()) {
            LogerHelp.i( "文件不存在: " + pathToPlay);
            return false;
        }

        try {
            stopPlaying(); // 停止当前播放

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(pathToPlay);
            // prepare blocks until the file is parsed; a failure goes to the catch, which releases
            // the half-built player.
            mediaPlayer.prepare();

            // At the end of playback the player releases itself, so a later stopPlaying finds no
            // player and does nothing.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                releasePlayer();
            });

            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                LogerHelp.i( "播放录音出错: what=" + what + ", extra=" + extra);
                isPlaying = false;
                releasePlayer();
                // Returning false makes MediaPlayer call the completion listener as well, and its
                // release then finds the field already null.
                return false;
            });

            mediaPlayer.start();
            isPlaying = true;
            LogerHelp.i( "开始播放录音: " + pathToPlay);
            return true;
        } catch (Exception e) {
            LogerHelp.i( "播放录音失败: " + e.getMessage());
            e.printStackTrace();
            releasePlayer();
            return false;
        }
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        // Checking the player's own isPlaying before stop avoids calling stop in a state that does
        // not allow it.
        if (mediaPlayer != null && isPlaying) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                LogerHelp.i( "停止播放异常: " + e.getMessage());
            }
            isPlaying = false;
            releasePlayer();
        }
    }

    /**
     * 获取当前录音文件路径
     */
    public String getCurrentRecordPath() {
        return currentRecordPath;
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * 释放MediaRecorder
     */
    private void releaseRecorder() {
        // The field is set to null even when reset or release throws, so a broken recorder is
        // never used again.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                LogerHelp.i( "释放MediaRecorder异常: " + e.getMessage());
            }
            mediaRecorder = null;
        }
    }

    /**
     * 释放MediaPlayer
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                LogerHelp.i( "释放MediaPlayer异常: " + e.getMessage());
            }
            mediaPlayer = null;
        }
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // A finished file stays on disk; only the stored path is dropped, so delete the file
        // before this if it is not wanted.
        stopRecording();
        stopPlaying();
        currentRecordPath = null;
    }
}
