/*
 * On any broadcast it reads the application's dcUniMPJSCallback. If that callback is set, it is
 * invoked with {"resultType":1} and FileUtil.delDyShareFiles then deletes files. If it is not set,
 * the broadcast is only logged.
 */
package com.lannevio.uniapp.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lannevio.uniapp.applcation.CustomApplcation;
import com.lannevio.uniapp.common.utils.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StayInDyReceiver extends BroadcastReceiver {
    private static final String TAG = "DJ:";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "收到了留在抖音广播" + intent);
        // The callback is not cleared after use, so each later broadcast invokes it again.
        // Deletion runs only after invoke returns, and is skipped if building the JSON throws.
        if(null!=CustomApplcation.getInstance().dcUniMPJSCallback){
            JSONObject jsonObjectRs = new JSONObject();
            try {
                jsonObjectRs.put("resultType",1);
                CustomApplcation.getInstance().dcUniMPJSCallback.invoke(jsonObjectRs);
                FileUtil.delDyShareFiles(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
