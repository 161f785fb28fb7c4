/*
 * Tracks call state across broadcasts in static fields, because each broadcast may reach a new
 * receiver instance. NEW_OUTGOING_CALL stores the dialled number. PHONE_STATE broadcasts are
 * routed by the TelephonyManager call state. Incoming calls are reported to ListenerManager as 1
 * (ringing), 2 (answered) and 0 (gone idle). An outgoing call starts ThreadTimeCountUtils on its
 * first OFFHOOK and stops it on IDLE.
 */
package com.lannevio.uniapp.common.savecalllog.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lannevio.uniapp.common.savecalllog.medio.ListenerManager;
import com.lannevio.uniapp.common.savecalllog.utils.ThreadTimeCountUtils;
import com.lannevio.uniapp.common.utils.LogerHelp;

// 广播接收器接收电话状态变化
public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = "DJ:";
    private static boolean incomingFlag = false;
    private static String incoming_number = null;
    private static boolean isCallSuccess;
    private static String out_number;

    public PhoneStateReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "action===" + intent.getAction());
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The two action checks are independent, not else-if. Clearing incomingFlag here makes the
        // later OFFHOOK take the outgoing branch.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) { // 呼出状态

            incomingFlag = false;
            out_number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            Log.e(TAG, "call out:" +out_number);

        }


        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            // 电话状态变化时，记录开始或结束时间
            phoneState(telephonyManager.getCallState(), intent);
        }
    }

    /**
     * 根据通话状态分发来电/去电事件
     *
     * @param state  当前通话状态
     * @param intent 电话状态广播
     */
    private void phoneState(int state, Intent intent) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // 空闲，包括拨号结束和拒绝接听
                LogerHelp.i(TAG, "----挂断---");
                // An incoming call reaches this, whether answered or not, because answering an
                // incoming call never sets isCallSuccess. Clearing the flag lets the next call
                // start fresh.
                if (incomingFlag && !isCallSuccess) {
                    // 来电挂机
                    Log.e(TAG, "call in idle :" + incoming_number);
                    ListenerManager.getInstance().sendInComingBroadCast(0);
                    incomingFlag = false;
                }

                // Only an outgoing call that reached OFFHOOK gets here. Clearing the flag lets the
                // next outgoing call start a new count.
                if (isCallSuccess) {
                    Log.e(TAG, "call out idle :" + out_number);
                    ThreadTimeCountUtils.endTimeCount();
                    isCallSuccess = false;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 接通电话
                LogerHelp.i(TAG, "----接通---");
                if (incomingFlag) {
                    Log.e(TAG, "call in offhook :" + incoming_number);
                    ListenerManager.getInstance().sendInComingBroadCast(2);
                } else if (!isCallSuccess) {
                    // A repeated OFFHOOK during the same outgoing call keeps the running timer.
                    Log.e(TAG, "call out offhook :" + out_number);
                    // Passes the last number stored from NEW_OUTGOING_CALL, or null if none has
                    // arrived in this process.
                    ThreadTimeCountUtils.startTimeCount(out_number);
                    isCallSuccess = true;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // 振铃
                // 来电号码
                LogerHelp.i(TAG, "----响铃---");
                // 同一次响铃重复送来、不带号码的广播：保留号码，不再通知
                if (incomingFlag && !intent.hasExtra("incoming_number")) {
                    break;
                }
                // Example: a first ring without the extra still gets here (flag false), stores
                // null and reports 1. A later ring with the extra passes the check, replaces the
                // number and reports 1 again.
                incoming_number = intent.getStringExtra("incoming_number");
                Log.e(TAG, "call in:" + incoming_number);
                incomingFlag = true;
                ListenerManager.getInstance().sendInComingBroadCast(1);
                break;
        }
    }
}
