/*
 * Checks what the call-state receiver reports to the mini-program callback. An incoming call
 * reports status 1, 2 and 0 for ringing, off-hook and idle. An outgoing call reports its number
 * and its duration in seconds, once only. state() sets the shadow TelephonyManager's call state
 * and then broadcasts PHONE_STATE_CHANGED with no state extra, so the receiver has to take the
 * state from the manager.
 */
package com.lannevio.uniapp.common.savecalllog.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.applcation.CustomApplcation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {
    private Application app;
    private TestSupport.JsCallback cb;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // The permission is granted before the first broadcast, including the idle reset that
        // follows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // 接收器的通话状态是静态的：先以空闲收尾，清掉上个测试留下的状态
        state(TelephonyManager.CALL_STATE_IDLE);
        // The callback is installed after the idle reset, so the reset's own reports are not
        // recorded.
        cb = new TestSupport.JsCallback();
        CustomApplcation.getInstance().dcUniMPJSCallback = cb;
    }

    @Test
    public void incomingCallReportsRingingAnsweredAndHungUp() {
        state(TelephonyManager.CALL_STATE_RINGING);
        state(TelephonyManager.CALL_STATE_OFFHOOK);
        state(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("[{\"status\":1}, {\"status\":2}, {\"status\":0}]", cb.data.toString());
    }

    @Test
    public void outgoingCallReportsNumberAndDurationOnce() {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
        state(TelephonyManager.CALL_STATE_OFFHOOK);
        // 3000 ms of simulated time between off-hook and idle produces the expected duration of 3.
        TestSupport.idle(3000);
        state(TelephonyManager.CALL_STATE_IDLE);
        // A second idle broadcast must not produce a second report.
        state(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("[{\"callOutNumber\":\"10086\",\"duration\":3}]", cb.data.toString());
    }

    private void state(int callState) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(callState);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TestSupport.idle(0);
    }
}
