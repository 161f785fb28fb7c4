/*
 * Requests runtime permissions from an activity and reports the outcome through
 * IPermissionsResult. chekPermissions stores the listener, then either calls passPermissons at
 * once or requests just the missing permissions with code 100. The activity must forward its
 * onRequestPermissionsResult here so that the stored listener gets pass or forbid. The one shared
 * instance holds one listener, so a second request made before the first answer replaces it.
 */
package com.lannevio.uniapp.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请工具：已全部授权直接回调 passPermissons，否则申请缺少的权限
 */
public class PermissionsUtils {
    /**
     * onRequestPermissionsResult ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils permissionsUtils;
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> needPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Example: asking for CAMERA and RECORD_AUDIO when CAMERA is already granted requests
            // only RECORD_AUDIO.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }
        if (needPermissions.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            ActivityCompat.requestPermissions(context, needPermissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        // A single denied permission is enough to report forbid, and the loop returns at the first
        // denial.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                mPermissionsResult.forbitPermissons();
                return;
            }
        }
        mPermissionsResult.passPermissons();
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();

        void disnablePermissons();
    }
}
