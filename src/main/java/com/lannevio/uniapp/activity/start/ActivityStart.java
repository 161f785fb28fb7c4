/*
 * Runs the app's start screen: after a 2-second timer it either asks for consent to the user
 * agreement and privacy policy or checks whether the app version has risen since the last run.
 * Consent is kept through LogoutStatusHelper, which also stores the last recorded version code.
 * When the version has risen from a nonzero stored value, resetApp clears mini-program caches,
 * records the new version and relaunches the app. Otherwise, and right after consent, loadData
 * sets the cache paths and opens the mini program once push registration calls back. Declining the
 * consent dialog twice records the refusal and exits the app.
 */
package com.lannevio.uniapp.activity.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.applcation.CustomApplcation;
import com.lannevio.uniapp.base.ActivityBase;
import com.lannevio.uniapp.common.db.LogoutStatusHelper;
import com.lannevio.uniapp.common.dialog.BaseDialog;
import com.lannevio.uniapp.common.utils.APKUtil;
import com.lannevio.uniapp.common.utils.AppManager;
import com.lannevio.uniapp.common.utils.DCUniMPSDKUtil;
import com.lannevio.uniapp.common.utils.FileCachePathManager;
import com.lannevio.uniapp.common.utils.LogerHelp;
import com.lannevio.uniapp.common.utils.SharedpreferencesUtil;
import com.lannevio.uniapp.common.utils.UniMpCleaner;
import com.lannevio.uniapp.common.utils.Utils;

import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

/**
 * @FileName: com.lannevio.uniapp.activity.start.ActivityStart.java
 * @Description: 类的描述:启动界面
 */
public class ActivityStart extends ActivityBase {
    /**
     * Set to the latest instance in onCreate and never cleared here, so getInstance returns null
     * before the first onCreate.
     */
    public static ActivityStart mInstance;

    public Context context;

    {
        // Assigned in an instance initializer, so the listeners and dialog builders below can use
        // this activity as their Context.
        context = this;
    }

    public static ActivityStart getInstance() {
        return mInstance;
    }

    private String signture = "";

    private BaseDialog baseDialog = null;
    /**
     * Both buttons of the first consent dialog use this listener: agreeing calls passPermiss, and
     * declining closes this dialog and opens the second, final prompt.
     */
    View.OnClickListener listener = v -> {
        if (v.getId() == R.id.delete_button) {
            passPermiss();
        } else if (v.getId() == R.id.cancel_button) {
            if (baseDialog != null) {
                baseDialog.dismiss();
            }
            showPermisDialog2();
        }
    };

    private BaseDialog baseDialog2 = null;
    /**
     * On the second prompt, declining is final: it stores false for consent and exits through
     * AppManager, so the next launch asks again.
     */
    View.OnClickListener listener2 = v -> {
        if (v.getId() == R.id.delete_button) {
            passPermiss();
        } else if (v.getId() == R.id.cancel_button) {
            if (baseDialog2 != null) {
                baseDialog2.dismiss();
            }
            LogoutStatusHelper.getInstance(context).setRequestPermisSuccess(false);
            AppManager.getAppManager().AppExit(context);
        }
    };

    /**
     * Kept in a field so that onDestroy can cancel the pending onFinish.
     */
    private CountDownTimer mCountDownTimer;

    // 版本更新相关变量
    private BaseDialog versionUpdateDialog = null;
    View.OnClickListener versionUpdateListener = v -> {
        if (v.getId() == R.id.delete_button) {
            // 确定按钮不做处理
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // Opens the private preference store named REQUEST_PERMIS_SUCCESS and keeps it in the
        // inherited sUtil field.
        sUtil = new SharedpreferencesUtil(context, "REQUEST_PERMIS_SUCCESS", Context.MODE_PRIVATE);

        // A non-root instance started by the launcher's MAIN/LAUNCHER intent means the app already
        // has a task, so this duplicate finishes at once and return skips all setup below.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        try {
            // Clears every activity AppManager tracks before registering this one; any failure is
            // printed and ignored so startup continues.
            AppManager.getAppManager().clearAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_intro);

        // Read once and captured as final, so the timer acts on the value from creation time.
        final boolean requestPermisSuccess = LogoutStatusHelper.getInstance(context).getRequestPermisSuccess();
        LogerHelp.i("requestPermisSuccess=" + requestPermisSuccess);

        // 2000 ms total with 1000 ms ticks; onTick is empty, so only onFinish matters, about 2
        // seconds after start.
        mCountDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (requestPermisSuccess) {
                    // 检查版本更新
                    checkVersionNeedRestart();
                } else {
                    showPermisDialog();
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开启动页后不再弹出对话框或打开小程序
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * 检查版本是否需要重启
     */
    private void checkVersionNeedRestart() {
        int oldVersonCode = LogoutStatusHelper.getInstance(context).getOldVersonCode();
        int thisVersonCode = APKUtil.getVersionCode(context);
        LogerHelp.i("------------oldVersonCode==" + oldVersonCode + "=thisVersonCode==" + thisVersonCode);

        // Stored 0 means no version was recorded yet and takes the normal path. Example: stored 5,
        // current 6 goes to resetApp; stored 6, current 6 goes normal; stored 7, current 6 also
        // goes normal, and 6 is then stored.
        if (thisVersonCode > oldVersonCode && oldVersonCode != 0) {
            LogerHelp.i("有新版本，要升级应用");
            // 自动处理版本更新
            resetApp();
        } else {
            LogerHelp.i("应用无新版本");
            // 正常流程
            setOldVersonCode();
            loadData();
        }
    }

    private void showPermisDialog() {
        // Touching outside and Back are both disabled, so the user can leave this dialog only
        // through one of its two buttons.
        baseDialog = new BaseDialog.Builder(context)
                .style(R.style.myDialog)
                .type(1)
                .height(FrameLayout.LayoutParams.WRAP_CONTENT)
                .width(FrameLayout.LayoutParams.MATCH_PARENT)
                .view(R.layout.dialog_show_comment_delete)
                .addViewOnclick(R.id.delete_button, listener)
                .addViewOnclick(R.id.cancel_button, listener)
                .setTextValue(R.id.title_tv, 1, "用户协议和隐私政策")
                .setTextValue(R.id.delete_button, 2, "同意")
                .setTextValue(R.id.cancel_button, 2, "不同意")
                .setTextValue(R.id.show_title_tv, -1, "")
                .cancelTouchout(false)
                .isCancelable(false)
                .build();
        baseDialog.show();
    }

    /**
     * Either consent dialog may be open, so both are dismissed. Storing consent skips the dialogs
     * on later launches, and storing the version sets the baseline for the next update check.
     */
    private void passPermiss() {
        if (baseDialog != null) {
            baseDialog.dismiss();
        }
        if (baseDialog2 != null) {
            baseDialog2.dismiss();
        }
        LogoutStatusHelper.getInstance(context).setRequestPermisSuccess(true);
        setOldVersonCode();
        loadData();
    }

    /**
     * This value is what checkVersionNeedRestart compares against on the next start.
     */
    private void setOldVersonCode() {
        int thisVersonCode = APKUtil.getVersionCode(context);
        LogoutStatusHelper.getInstance(context).setOldVersonCode(thisVersonCode);
    }

    private void showPermisDialog2() {
        baseDialog2 = new BaseDialog.Builder(context)
                .style(R.style.myDialog)
                .type(1)
                .height(FrameLayout.LayoutParams.WRAP_CONTENT)
                .width(FrameLayout.LayoutParams.MATCH_PARENT)
                .view(R.layout.dialog_show_comment_delete)
                .addViewOnclick(R.id.delete_button, listener2)
                .addViewOnclick(R.id.cancel_button, listener2)
                .setTextValue(R.id.title_tv, 1, "温馨提示")
                .setTextValue(R.id.delete_button, 2, "同意")
                .setTextValue(R.id.cancel_button, 2, "不同意")
                .setTextValue(R.id.show_title_tv, -2, "您需要同意示例软件《用户协议》及《隐私政策》，才能继续使用我们的服务")
                .cancelTouchout(false)
                .isCancelable(false)
                .build();
        baseDialog2.show();
    }

    /**
     * 显示版本更新提示对话框
     */
    private void showVersionUpdateDialog() {
        versionUpdateDialog = new BaseDialog.Builder(context)
                .style(R.style.myDialog)
                .type(1)
                .height(FrameLayout.LayoutParams.WRAP_CONTENT)
                .width(FrameLayout.LayoutParams.MATCH_PARENT)
                .view(R.layout.dialog_show_comment_delete)
                .addViewOnclick(R.id.delete_button, versionUpdateListener)
                .setTextValue(R.id.title_tv, 1, "数据已更新，请手动重启应用")
                .setTextValue(R.id.delete_button, 2, "确定")
                .setIsVisible(R.id.cancel_button, View.GONE)
                .setIsVisible(R.id.show_title_tv, View.GONE)
                .cancelTouchout(false)
                .isCancelable(false)
                .build();

        // 隐藏取消按钮
        if (versionUpdateDialog != null) {
            View cancelButton = versionUpdateDialog.findViewById(R.id.cancel_button);
            if (cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }
        }

        versionUpdateDialog.show();
    }

    /**
     * 重启应用
     */
    private void resetApp() {
        // 先关闭版本更新对话框
        if (versionUpdateDialog != null) {
            versionUpdateDialog.dismiss();
        }

        LogerHelp.i("用户点击确定，准备清空缓存并重启应用");

        // 延迟后清理缓存并重启应用
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String packageName = getApplicationContext().getPackageName();
                // Both branches write the UUID back and record the version, so a failed cache
                // clean still stores the current version and the next launch does not run resetApp
                // again.
                try {
                    // 清空应用缓存
                    new UniMpCleaner(context).cleanAllMiniProgramCache();

                    // 写回UUID
                    writeUUIDBack();

                    // 记录当前版本号
                    setOldVersonCode();

                    LogerHelp.i("清空缓存成功，UUID已写回");
                } catch (Exception e) {
                    // 清空缓存失败也要写回UUID
                    writeUUIDBack();

                    // 记录当前版本号
                    setOldVersonCode();

                    LogerHelp.i("清空缓存异常，但UUID已写回: " + e.getMessage());
                    e.printStackTrace();
                }

                // 延迟后重启应用
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogerHelp.i("版本更新，开始重启应用");

                        // 重启应用
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // getLaunchIntentForPackage may return null, and then nothing is
                                // started. This activity is not finished here.
                                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                                if (intent != null) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    LogerHelp.i("应用重启Intent已启动");
                                }
                            }
                        }, 300);
                    }
                }, 300);
            }
        }, 200);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        try {
            //初始化文件缓存目录地址
            FileCachePathManager.SDCARD_LILIAO_PATH = this.getExternalFilesDir("dingjian_cache").getPath() + File.separator;
            // Every cache directory derives from the base path with a trailing separator, e.g.
            // base ".../dingjian_cache/" gives ".../dingjian_cache/dingjian_image/".
            FileCachePathManager.PIC_PATH = FileCachePathManager.SDCARD_LILIAO_PATH + "dingjian_image" + File.separator;
            FileCachePathManager.FILE_PATH = FileCachePathManager.SDCARD_LILIAO_PATH + "dingjian_file" + File.separator;
            FileCachePathManager.FILE_APK_PATH = FileCachePathManager.SDCARD_LILIAO_PATH + "dingjian_apk_file" + File.separator;
            FileCachePathManager.DING_JIAN_IMAGE_CACHE_PATH = FileCachePathManager.SDCARD_LILIAO_PATH + "image_cache" + File.separator;

            //历史聊天地址
            FileCachePathManager.FILE_LS_PATH = FileCachePathManager.SDCARD_LILIAO_PATH + "dingjian_ls_file" + File.separator;
            LogerHelp.i("FileCachePathManager.FILE_PATH=" + FileCachePathManager.FILE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after consent is stored now or was stored earlier, so the SDK is told that
        // privacy was agreed before push setup and the mini program start.
        SDK.setAgreePrivacy(getApplicationContext(), true);
        // Opening the mini program waits for the callback passed to initPushRegister instead of
        // running here.
        CustomApplcation.initPushRegister(() -> DCUniMPSDKUtil.openUniMPOptionNew(context));
    }

    private void writeUUIDBack() {
        // getOrCreateUUID is evaluated as part of the log message, so the call runs whenever this
        // method does.
        LogerHelp.i("`将UUID写回app_uuid.txt文件=" + Utils.getOrCreateUUID(getApplicationContext()));
    }
}
