/*
 * Hosts a phone-call and contacts permission request that another part of the app starts by
 * posting an event with a matching code.
 */
package com.lannevio.uniapp.activity.start;

import android.Manifest;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.lannevio.uniapp.base.ActivityBase;
import com.lannevio.uniapp.common.utils.EventBusUtil.Event;
import com.lannevio.uniapp.common.utils.StaticData;

public class ActivityTranslucent extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isRegistEBS() {
        return true;
    }

    @Override
    protected void receiveEvent(Event e) {
        // The base handling runs before the null check, so it sees every event, null included.
        super.receiveEvent(e);
        if (e == null) {
            return;
        }
        // Only event code JPUSH_GET_PHONE_CALL_PERMS triggers the request. Results return with request code 11, and null
        // events are ignored.
        if (e.getCode() == StaticData.JPUSH_GET_PHONE_CALL_PERMS) {
            // 申请电话和联系人访问权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.READ_CONTACTS}, 11);
        }
    }
}
