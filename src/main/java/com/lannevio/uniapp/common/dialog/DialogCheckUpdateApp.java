/*
 * Asks the Play app update service whether a newer build exists and, when one does, shows an
 * update prompt whose buttons report back to the caller. checkAppUpdate creates a manager and
 * attaches failure and success listeners to its info task. A failure or an unavailable update
 * calls updateCallback.dismiss. An available update shows a ShowUpdateView that is built once and
 * then kept; confirming it passes the stored manager and info to updateCallback.success, and
 * cancelling calls updateCallback.dismiss. setUpdateCallback must run before checkAppUpdate, since
 * these paths call updateCallback without a null check.
 */
package com.lannevio.uniapp.common.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.lannevio.uniapp.common.utils.LogerHelp;
import com.lannevio.uniapp.common.utils.StaticData;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

public class DialogCheckUpdateApp {
    private Context context;
    private ShowUpdateView refhreshAppDialog;
    private HelpContentDialog dialog;
    public UpdateCallback updateCallback;
    // 最近一次检查的结果，复用的对话框确认时交给 updateCallback
    private AppUpdateManager lastUpdateManager;
    private AppUpdateInfo lastUpdateInfo;
    public DialogCheckUpdateApp(Context context) {
        this.context = context;
    }
    public void checkAppUpdate(){
        // A new manager is created on every call, so repeated checks each send their own info
        // request.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnFailureListener(e -> {
            LogerHelp.i("addOnFailureListener======"+e.toString());
            updateCallback.dismiss();
        });

        appUpdateInfoTask.addOnSuccessListener( appUpdateInfo -> {
            LogerHelp.i("addOnSuccessListener=====");
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.UPDATE_AVAILABLE) {
                // The dialog is built only on the first successful check and then reused. Its
                // listener confirms with the appUpdateManager and appUpdateInfo of the latest check.
                lastUpdateManager = appUpdateManager;
                lastUpdateInfo = appUpdateInfo;
                if(refhreshAppDialog == null){
                    refhreshAppDialog = new ShowUpdateView(context);
                    refhreshAppDialog.setCallbakcListener(new ShowContentDialog.ShowContentDialogListener() {
                        @Override
                        public void confirmDialogClickCallback() {
                            updateCallback.success(lastUpdateManager,lastUpdateInfo);
                            refhreshAppDialog.dismiss();
                        }

                        @Override
                        public void dismissContentDialog() {
                            refhreshAppDialog.dismiss();
                            updateCallback.dismiss();
                        }
                    });

                    // Title and body are set only when the dialog is first built, so later checks
                    // reuse the StaticData values read at that moment. An empty remark falls back
                    // to a fixed default description.
                    refhreshAppDialog.setVersionCode("新版本升级！ (V."+StaticData.androidVirsion+")");
                    refhreshAppDialog.setApkUpdateContent(!TextUtils.isEmpty(StaticData.uniandroidRemark) ? StaticData.uniandroidRemark : "优化了一些性能问题，提升用户体验");
                }
                refhreshAppDialog.show();
            }else{
                updateCallback.dismiss();
            }


        });
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    /**
     * success receives the manager and info of the check the user confirmed. dismiss covers a
     * failed check, no available update, and cancellation.
     */
    public interface UpdateCallback{
        void success(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo);
        void dismiss();
    }
}
