/*
 * Plays a video from the "url" intent extra and lets the user save it to the gallery. The save
 * button opens a loading dialog that can't be cancelled and starts dowLoadFile. Its response
 * callback copies the body on a new thread into the app's external "dowloadVideoTemp" directory.
 * That thread reports to mHandler by message code: 101 with a percentage, 100 when the file is
 * complete, and -100 on failure. mHandler updates the dialog text and shows a toast; on success it
 * passes the shared file field to MediaStoreUtils, and on failure it closes the screen.
 */
package com.lannevio.uniapp.activity.publicAct;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.base.ActivityBase;
import com.lannevio.uniapp.common.dialog.HelpContentDialog;
import com.lannevio.uniapp.common.utils.MediaStoreUtils;
import com.lannevio.uniapp.common.utils.ToastUtil;
import com.lannevio.uniapp.common.utils.Utils;
import com.lannevio.uniapp.common.utils.http.service.BaseService;
import com.lannevio.uniapp.common.utils.http.service.ParSrviceObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public class ActivitoVideoShow extends ActivityBase {
    private String url = "";
    private JZVideoPlayerStandard jzVideoPlayerStandard;
    private String fileSizeStr = "";
    private Context context = this;
    private HelpContentDialog dialog;
    private Button down_btn;
    private String tpsStr = "视频下载";
    private String fileName = "";
    private File file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_show);
        down_btn = findViewById(R.id.down_btn);
        down_btn.setText("保存视频");
        url = getIntent().getStringExtra("url");
        fileSizeStr = getIntent().getStringExtra("videoSize");
        jzVideoPlayerStandard = findViewById(R.id.videoplayer);
        jzVideoPlayerStandard.setUp(url, JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
        findViewById(R.id.back_linear).setOnClickListener(v -> finish());
        TextView textView = findViewById(R.id.center_title);
        textView.setText(Utils.getLanguage("视频播放"));
        if (!TextUtils.isEmpty(fileSizeStr)) {
            // The size extra is shown as given, so a value of "12.5" gives the label 保存视频(12.5Mb).
            down_btn.setText("保存视频" + "(" + fileSizeStr + "Mb)");
        }
        down_btn.setOnClickListener(v -> {
            dialog = new HelpContentDialog(context);
            dialog.setContentText("视频下载中,请稍后");
            dialog.setViewVisible(R.id.iv_loding, View.VISIBLE);
            dialog.setViewVisible(R.id.btn_ensure, View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            dowLoadFile();
        });
    }

    private void dowLoadFile() {
        BaseService.getNetWorkUtil().downLoadFile(context, url, new ParSrviceObject() {
            @Override
            public void Error(Exception e) {
                super.Error(e);
                mHandler.sendEmptyMessage(-100);
            }

            @Override
            public void Success(Response response) {
                super.Success(response);
                InputStream inputStream = response.body().byteStream();
                // If the server sends no length this is -1, and no percentage is shown.
                long totlLength = response.body().contentLength();
                if (inputStream != null) {
                    new Thread(() -> {
                        FileOutputStream outputStream = null;
                        try {
                            // The name is everything after the last slash, so a URL ending in
                            // /media/clip.mov gives clip.mov, which is saved as clip.mp4; any
                            // query string stays part of the name.
                            fileName = url.substring(url.lastIndexOf("/") + 1);
                            file = new File(getExternalFilesDir("dowloadVideoTemp"), fileName.replace(".mov", ".mp4"));
                            outputStream = new FileOutputStream(file);
                            byte[] bs = new byte[1024];
                            long currLength = 0;
                            int length;
                            while (true) {
                                length = inputStream.read(bs);
                                if (length == -1) break;
                                outputStream.write(bs, 0, length);
                                currLength += length;
                                // The percentage comes from the running total, e.g. 500,000 of
                                // 2,000,000 bytes gives 25; it is computed even for an unknown
                                // length but only sent when the length is positive.
                                int rate = (int) (currLength * 1.0f / totlLength * 100.0f);
                                if (totlLength > 0) {
                                    mHandler.sendMessage(mHandler.obtainMessage(101, rate));
                                }
                            }
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                            // Message 100 is sent only after both streams are closed, so the file
                            // is complete when the handler hands it to the gallery.
                            mHandler.sendEmptyMessage(100);
                        } catch (Exception e) {
                            // 关闭并删掉下载了一半的文件
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Exception ignored) {
                                }
                                // file is assigned before the stream is opened, so it is set
                                // whenever outputStream is.
                                file.delete();
                            }
                            mHandler.sendEmptyMessage(-100);
                        }
                    }).start();
                } else {
                    mHandler.sendEmptyMessage(-100);
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * messages posted by the download thread are handled there and can touch the dialog and views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // The toast and the gallery save happen only while the loading dialog is still
                    // showing.
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showShortToast(baseContext, tpsStr + "成功");
                        MediaStoreUtils.saveVideoToGallery(context, file);
                    }
                    break;
                case -100:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ToastUtil.showShortToast(baseContext, tpsStr + "失败");
                    // A failed download also closes the player screen.
                    finish();
                    break;
                case 101:
                    // msg.obj is the Integer percentage sent by the download loop.
                    dialog.setContentText(tpsStr + "中 " + msg.obj + "%");

                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // When the player consumes the back press by returning true, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing all players stops playback whenever the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }
}
