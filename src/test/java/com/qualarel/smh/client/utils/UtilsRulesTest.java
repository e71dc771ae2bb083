package com.qualarel.smh.client.utils;

import com.qualarel.smh.client.views.ChatEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the parsers, the sign-in and the input screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void jsonHelperGivesEmptyValuesForMissingKeysAndNeverThrows() throws Exception {
        JsonHelper h = new JsonHelper(new JSONObject(
                "{\"name\":\"a\",\"n\":5,\"flag\":true,\"nil\":null,\"data\":{\"x\":\"1\"},\"list\":[1,2]}"));
        assertEquals("a", h.getString("name"));
        assertEquals("5", h.getString("n"));
        assertEquals(5, h.getInt("n"));
        assertTrue(h.getBoolean("flag"));
        assertEquals("1", new JsonHelper(h.getJsonObject("data")).getString("x"));
        assertEquals(2, h.getArray("list").length());

        for (String key : new String[]{"missing", "nil"}) {
            assertEquals("", h.getString(key));
            assertEquals("", h.optString(key));
            assertNull(h.getJSONObject(key));
            assertNull(h.getObject(key));
            assertNull(h.optJSONObject(key));
            assertNull(h.getJsonArray(key));
            assertNull(h.get(key));
            assertEquals(0, h.getInt(key));
            assertFalse(h.getBoolean(key));
        }
        // A wrong type is "absent" for the object/array getters.
        assertNull(h.getJSONObject("name"));
        assertNull(h.getJSONArray("data"));
        // A helper over a missing object (or anything else) reads as empty.
        JsonHelper empty = new JsonHelper(h.getJsonObject("missing"));
        assertEquals("", empty.getString("x"));
        assertNull(new JsonHelper("not json").getJSONArray("x"));
    }

    @Test
    public void passwordEncoderIsLowerCaseMd5OfUtf8() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", PasswordEncoder.encode("123456"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", PasswordEncoder.encode("中文"));
    }

    @Test
    public void textFiltersDropEmojiAndKeepText() {
        String typed = "ab\uD83D\uDE00c\u2600\uFE0F 中文12";
        assertEquals("abc 中文12", TextFilter.filter(typed));
        assertEquals("好&#x1F600;吧", ChatEditText.encodeText("好\uD83D\uDE00吧"));
        assertEquals("plain 中文", ChatEditText.encodeText("plain 中文"));
    }

    @Test
    public void formatNumberNormalisesServerNumbers() {
        assertEquals("0", NumberUtils.formatNumber(""));
        assertEquals("0", NumberUtils.formatNumber("abc"));
        assertEquals("0", NumberUtils.formatNumber(null));
        assertEquals("0", NumberUtils.formatNumber("0.00"));
        assertEquals("1", NumberUtils.formatNumber("1"));
        assertEquals("12.5", NumberUtils.formatNumber("12.50"));
        assertEquals("100", NumberUtils.formatNumber("100.00"));
        assertEquals("-3.25", NumberUtils.formatNumber(" -3.250 "));
    }
}
