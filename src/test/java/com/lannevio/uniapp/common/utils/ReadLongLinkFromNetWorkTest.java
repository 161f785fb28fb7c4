/*
 * Checks that a chat request that fails in ReadLongLinkFromNetWork.readChatInfo reports an error
 * to the mini program through CustomApplcation's JS callback. setUp routes HTTPS through a proxy
 * on a local port that was just closed, so the request fails on the machine itself. tearDown
 * restores the proxy properties and clears the callback.
 */
package com.lannevio.uniapp.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.applcation.CustomApplcation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ReadLongLinkFromNetWorkTest {
    private String oldHost;
    private String oldPort;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Saved so tearDown can restore them. A null value means the property was unset, and it is
        // then cleared instead.
        oldHost = System.getProperty("https.proxyHost");
        oldPort = System.getProperty("https.proxyPort");
        // 代理指向已关闭的本地端口，请求在本机就失败，不会连到外部地址
        int closedPort;
        // Binding port 0 takes a free port from the system, and closing the socket at once leaves
        // nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
    }

    @After
    public void tearDown() {
        restore("https.proxyHost", oldHost);
        restore("https.proxyPort", oldPort);
        // The callback lives on the application instance, so it must be cleared or it would
        // outlive this test.
        CustomApplcation.getInstance().dcUniMPJSCallback = null;
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void failedRequestSendsErrorToMiniProgram() throws Exception {
        TestSupport.JsCallback cb = new TestSupport.JsCallback();
        CustomApplcation.getInstance().dcUniMPJSCallback = cb;
        ReadLongLinkFromNetWork.readChatInfo(new JSONObject(
                "{\"prompt\":\"你好\",\"history\":[{\"sender\":\"user\",\"type\":\"text\",\"message\":\"hi\"}]}"));
        TestSupport.await(() -> !cb.data.isEmpty());
        // Exactly one message is expected, with type error wrapped inside info.
        assertEquals(1, cb.data.size());
        assertEquals("{\"info\":{\"type\":\"error\"}}", cb.data.get(0).toString());
        assertTrue(TestSupport.logs("DJ").stream().anyMatch(m -> m.startsWith("异常1")));
    }
}
