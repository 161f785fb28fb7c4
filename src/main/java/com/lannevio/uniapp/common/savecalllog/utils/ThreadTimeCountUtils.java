/*
 * Measures outgoing call duration with static state. startTimeCount stores the number and a
 * monotonic start time, and endTimeCount computes the whole seconds since then and sends the
 * number and duration to the mini program callback. start must come before end, because end reads
 * whatever the last start stored.
 */
package com.lannevio.uniapp.common.savecalllog.utils;

import android.os.SystemClock;

import com.lannevio.uniapp.applcation.CustomApplcation;
import com.lannevio.uniapp.common.utils.LogerHelp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去电计时：接通时记录号码与时间，挂断时算出通话时长（秒）传给小程序
 */
public class ThreadTimeCountUtils {
    private static String callOutNumber;
    private static long startTime;

    public static void startTimeCount(String number) {
        callOutNumber = number;
        // elapsedRealtime is not affected by wall-clock changes, so the difference stays correct
        // if the clock is changed during the call.
        startTime = SystemClock.elapsedRealtime();
        LogerHelp.i("去电接通，开始计时 number=" + number);
    }

    public static void endTimeCount() {
        // Integer division truncates: 65,900 ms elapsed gives a duration of 65.
        long duration = (SystemClock.elapsedRealtime() - startTime) / 1000;
        LogerHelp.i("去电结束 number=" + callOutNumber + ", duration=" + duration);
        if (CustomApplcation.getInstance().dcUniMPJSCallback != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("callOutNumber", callOutNumber);
                data.put("duration", duration);
                CustomApplcation.getInstance().dcUniMPJSCallback.invokeAndKeepAlive(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
