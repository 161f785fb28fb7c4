/*
 * Checks two things in DataUtil under Robolectric. The first is how it parses a login response
 * into StaticData fields. The second is how it maps locale codes to language names.
 */
package com.lannevio.uniapp.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevio.uniapp.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataUtilTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void loginInfoFillsStaticData() throws Exception {
        // Preset to true so that clearing it can only come from parsing a response that lacks the
        // field.
        StaticData.isPersonnel = true;
        // The response covers each part the parser reads: top-level paramForceUp and imageBase,
        // and the nested oss, sysParams and PERSON objects.
        DataUtil.ParserLoginInfo(new JSONObject("{\"paramForceUp\":1,\"imageBase\":\"http://img/\","
                + "\"oss\":{\"ossa\":\"a\",\"ossb\":\"b.example\",\"ossc\":\"c\",\"ossd\":\"d\"},"
                + "\"sysParams\":{\"FOLLOWNUMLIMIT\":5,\"isNotChangeRoomType\":true,\"PRIVARYSET\":\"p\",\"ENABLE_MICROSHOP\":1},"
                + "\"PERSON\":{\"id\":\"u7\",\"name\":\"张三\",\"phone\":\"139\",\"orgName\":\"一部\","
                + "\"leadLevel\":2,\"fdjsq\":true,\"workflowCount\":3,\"openIM\":\"1\"}}"));
        assertEquals(1, StaticData.paramForceUp);
        assertEquals("http://img/", StaticData.imageBase);
        assertEquals("https://b.example", StaticData.ossb);
        assertEquals(5, StaticData.FOLLOWNUMLIMIT);
        assertTrue(StaticData.isNotChangeRoomType);
        assertEquals("p", StaticData.PRIVARYSET);
        assertEquals(1, StaticData.ENABLE_MICROSHOP);
        assertEquals("u7", StaticData.id);
        assertEquals("张三", StaticData.name);
        // PERSON's phone field is stored in phoneNumber.
        assertEquals("139", StaticData.phoneNumber);
        assertEquals("一部", StaticData.orgName);
        assertEquals(2, StaticData.leadLevel);
        assertTrue(StaticData.fdjsq);
        assertEquals(3, StaticData.workflowCount);
        assertEquals("1", StaticData.openIM);
        // 回答里没有的权限重置为 false，没有签名时用默认文字
        assertFalse(StaticData.isPersonnel);
        assertEquals("暂无签名", StaticData.mood);
    }

    @Test
    public void languageTypeNames() {
        // These names are the same strings DCUniMPSDKUtilTest sets as StaticData.languageType,
        // such as Chinese and English.
        assertEquals("Chinese", DataUtil.getLanguageType("zh-CN"));
        assertEquals("Tradition", DataUtil.getLanguageType("zh-TW"));
        assertEquals("English", DataUtil.getLanguageType("en"));
        assertEquals("Malaysia", DataUtil.getLanguageType("ms"));
        assertEquals("Japanese", DataUtil.getLanguageType("ja"));
    }
}
