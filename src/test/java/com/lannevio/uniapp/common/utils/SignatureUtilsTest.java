/*
 * Checks SignatureUtils.getAppSignatureInfo by giving the app's package a known certificate in
 * Robolectric. The MD5, SHA-1 and SHA-256 fields are compared with digests computed here in the
 * expected text form. A package that is not installed must give null.
 */
package com.lannevio.uniapp.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.lannevio.uniapp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** 大写十六进制、冒号分隔的摘要 */
    private static String digest(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            // A colon goes before every byte except the first, and each byte is two uppercase hex
            // digits, so the bytes 0x0A and 0xFF give 0A:FF.
            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Test
    public void readsOwnSignatureDigests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] cert = "lannevio-cert".getBytes(StandardCharsets.UTF_8);
        // Replaces the signatures Robolectric reports for this package with one built from the
        // test bytes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature(cert)};

        SignatureUtils.AppSignatureInfo info = SignatureUtils.getAppSignatureInfo(app, "com.lannevio.uniapp");
        assertEquals("com.lannevio.uniapp", info.packageName);
        assertEquals(digest("MD5", cert), info.md5);
        assertEquals(digest("SHA-1", cert), info.sha1);
        assertEquals(digest("SHA-256", cert), info.sha256);
        // MD5 has 16 bytes, and 16 pairs of hex digits plus 15 colons make 47 characters.
        assertEquals(47, info.md5.length());
        assertNull(SignatureUtils.getAppSignatureInfo(app, "com.example.missing"));
    }
}
