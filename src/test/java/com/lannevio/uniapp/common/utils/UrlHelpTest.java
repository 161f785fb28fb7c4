/*
 * Checks three UrlHelp builders with Const.host set to a short test value, which tearDown
 * restores.
 */
package com.lannevio.uniapp.common.utils;

import static org.junit.Assert.assertEquals;

import com.lannevio.uniapp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UrlHelpTest {
    private final String oldHost = Const.host;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        Const.host = oldHost;
    }

    @Test
    public void buildsRequestUrlsAndParams() {
        Const.host = "http://h/api?apiNumber=";
        // The params text follows the api number on the host: cancel and 7 give
        // apiNumber=cancel&params={condition:{'id':'7'}}.
        assertEquals("http://h/api?apiNumber=cancel&params={condition:{'id':'7'}}",
                UrlHelp.getCancelReport("cancel", "7"));
        // This URL does not start from Const.host, and a null code turns into an empty quoted
        // string.
        assertEquals("https://www.erp-service.example/erpapi/api/?apiNumber=701_getDemoApplyStatus&params={code:''}",
                UrlHelp.getApplyRequestUrl(null));
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "2");
        // Names and values are paired by index.
        assertEquals(expected, UrlHelp.getRequestParams(new String[]{"a", "b"}, new String[]{"1", "2"}));
    }
}
