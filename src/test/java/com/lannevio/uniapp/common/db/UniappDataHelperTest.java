/*
 * Checks that checkAndClearUserDataIfDomainChanged keeps the stored login fields when the given
 * domain matches the saved one and blanks them when it differs. The lambda callback records each
 * call's changed and cleared flags in order, so a single list comparison shows both calls reported
 * as expected.
 */
package com.lannevio.uniapp.common.db;

import static org.junit.Assert.assertEquals;

import com.lannevio.uniapp.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UniappDataHelperTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void changedDomainClearsUserData() throws Exception {
        UniappDataHelper helper = UniappDataHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.saveFromJson(new JSONObject("{\"unionId\":\"u1\",\"phone\":\"139\"}"));
        // a.example becomes the saved domain that later calls are compared against.
        helper.saveDomainVersion("a.example", "1.0");
        List<String> results = new ArrayList<>();
        // Each call appends "changed/cleared"; the expected list shows false/false for the same
        // domain and true/true after the domain changes.
        UniappDataHelper.OnDomainCheckCallback callback = (changed, cleared) -> results.add(changed + "/" + cleared);

        // 域名相同：保留登录数据
        helper.checkAndClearUserDataIfDomainChanged("a.example", callback);
        assertEquals("u1", helper.getData().getString("unionId"));
        assertEquals("139", helper.getData().getString("phone"));

        // 域名变了：清空登录数据并回报
        helper.checkAndClearUserDataIfDomainChanged("b.example", callback);
        // Cleared fields read back as empty strings rather than as missing keys, which would make
        // getString throw.
        assertEquals("", helper.getData().getString("unionId"));
        assertEquals("", helper.getData().getString("phone"));
        assertEquals("[false/false, true/true]", results.toString());
    }
}
