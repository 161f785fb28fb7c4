/*
 * Forwards phone call state codes to the mini program through the application's stored JS
 * callback, sending a JSON object with a single status field. The single instance is created
 * lazily without locking.
 */
package com.lannevio.uniapp.common.savecalllog.medio;

import com.lannevio.uniapp.applcation.CustomApplcation;
import com.lannevio.uniapp.common.utils.LogerHelp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把来电状态传给小程序：1 响铃，2 接通，0 挂断
 */
public class ListenerManager {
    private static ListenerManager listenerManager;

    public static ListenerManager getInstance() {
        if (listenerManager == null) {
            listenerManager = new ListenerManager();
        }
        return listenerManager;
    }

    public void sendInComingBroadCast(int status) {
        LogerHelp.i("来电状态 status=" + status);
        // Nothing is sent while no callback has been handed over; invokeAndKeepAlive keeps the
        // callback alive so it can be invoked again on the next state change.
        if (CustomApplcation.getInstance().dcUniMPJSCallback != null) {
            try {
                CustomApplcation.getInstance().dcUniMPJSCallback.invokeAndKeepAlive(new JSONObject().put("status", status));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
