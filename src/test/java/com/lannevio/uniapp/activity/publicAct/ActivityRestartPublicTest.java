/*
 * Checks that creating the restart activity reports a single JSON result to the mini-program
 * callback and then opens the mini-program exactly one second later on Robolectric's simulated
 * clock. setUp resets the shared TestSupport state. The test installs the callback on the
 * application singleton before building the activity, so the report made during onCreate is
 * captured. opened() filters the captured DCUniMPSDK log down to open calls for this one app id.
 */
package com.lannevio.uniapp.activity.publicAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.applcation.CustomApplcation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityRestartPublicTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static List<String> opened() {
        List<String> opened = new ArrayList<>();
        for (String msg : TestSupport.logs("DCUniMPSDK")) {
            // The trailing space after the app id makes the match exact, so an id that merely
            // starts with these characters is not counted.
            if (msg.startsWith("openUniMP appId=__UNI__3A05A3E ")) {
                opened.add(msg);
            }
        }
        return opened;
    }

    @Test
    public void answersResultTypeOneAndReopensAfterOneSecond() throws Exception {
        TestSupport.JsCallback callback = new TestSupport.JsCallback();
        CustomApplcation.getInstance().dcUniMPJSCallback = callback;
        Robolectric.buildActivity(ActivityRestartPublic.class).create();

        assertEquals(1, callback.data.size());
        JSONObject result = (JSONObject) callback.data.get(0);
        // The result object must hold only the resultType key.
        assertEquals(1, result.length());
        assertEquals(1, result.getInt("resultType"));

        // Idling 999 ms and then 1 ms pins the reopen delay to exactly 1000 ms: there is no open
        // at 999 ms and one open at 1000 ms.
        TestSupport.idle(999);
        assertTrue(opened().isEmpty());
        TestSupport.idle(1);
        assertEquals(1, opened().size());
    }
}
