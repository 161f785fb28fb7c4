/*
 * Tests the plain-URL web page screen, which is started with url and title extras and an optional
 * noCache flag. Through Robolectric's WebView shadow, the tests check the loading dialog, the
 * title, the loaded URL, the cache mode and back handling. Static app state is reset before each
 * test.
 */
package com.lannevio.uniapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.TestSupport;
import com.lannevio.uniapp.common.dialog.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ActivityNotAppendUrlVebViewTest {
    private static final String URL = "https://h5.example/page";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private ActivityNotAppendUrlVebView start(boolean noCache) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNotAppendUrlVebView.class)
                .putExtra("url", URL).putExtra("title", "帮助中心");
        // The noCache extra is added only when true, so the default case also covers a missing
        // extra.
        if (noCache) {
            intent.putExtra("noCache", true);
        }
        return Robolectric.buildActivity(ActivityNotAppendUrlVebView.class, intent).setup().get();
    }

    @Test
    public void showsTitleLoadsUrlAndPageFinishedClosesDialog() {
        ActivityNotAppendUrlVebView activity = start(false);
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView shadowWeb = shadowOf(web);
        // At this point the latest dialog is the one the screen showed during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomProgressDialog);
        assertTrue(dialog.isShowing());
        assertEquals("帮助中心", ((TextView) activity.findViewById(R.id.web_title_name_tv)).getText().toString());
        assertEquals(URL, shadowWeb.getLastLoadedUrl());
        // 默认保留缓存
        assertNotEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());

        // The page-finished hook is called by hand because the shadow WebView never loads pages
        // itself.
        shadowWeb.getWebViewClient().onPageFinished(web, URL);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backButtonAndBackKeyGoBackInHistoryElseFinish() {
        ActivityNotAppendUrlVebView activity = start(false);
        ShadowWebView shadowWeb = shadowOf((WebView) activity.findViewById(R.id.webview));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With history available, the on-screen back button and the back key both navigate back.
        // goBack is therefore counted twice and the screen stays open, and onKeyDown returning
        // true means the key was consumed.
        shadowWeb.setCanGoBack(true);
        activity.findViewById(R.id.web_CustomerAdd_back_btn).performClick();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(2, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Without history, the button finishes the screen instead.
        shadowWeb.setCanGoBack(false);
        activity.findViewById(R.id.web_CustomerAdd_back_btn).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first is already finishing. Its WebView starts
        // with no history, so the back key finishes it too.
        ActivityNotAppendUrlVebView other = start(false);
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(other.isFinishing());
    }

    @Test
    public void noCacheDisablesCache() {
        ActivityNotAppendUrlVebView activity = start(true);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        // Besides the cache mode, the existing cache must also be cleared.
        assertTrue(shadowOf(web).wasClearCacheCalled());
    }
}
