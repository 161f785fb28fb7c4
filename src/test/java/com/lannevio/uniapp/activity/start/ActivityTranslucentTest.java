/*
 * Checks that the translucent activity, which subscribes to the global EventBus while it lives,
 * requests the phone-call, call-log and contacts permissions with request code 11 when event 9799
 * arrives, and requests nothing for event 9798. setUp builds the activity fully for each test, and
 * tearDown destroys it so that its subscription does not carry over into later tests.
 */
package com.lannevio.uniapp.activity.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.common.utils.EventBusUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class ActivityTranslucentTest {
    private ActivityController<ActivityTranslucent> controller;

    @Before
    public void setUp() {
        TestSupport.reset();
        controller = Robolectric.buildActivity(ActivityTranslucent.class).setup();
    }

    @After
    public void tearDown() {
        // EventBus 是全局单例，销毁页面以注销
        controller.pause().stop().destroy();
    }

    @Test
    public void event9799RequestsPhoneAndContactsPermissions() {
        EventBusUtil.sendEvent(new EventBusUtil.Event(9799));
        // idle(0) runs any delivery posted to the main looper before the shadow is read.
        TestSupport.idle(0);
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        // assertArrayEquals also fixes the order in which the three permissions are requested.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
    }

    @Test
    public void otherEventRequestsNothing() {
        EventBusUtil.sendEvent(new EventBusUtil.Event(9798));
        TestSupport.idle(0);
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
    }
}
