package com.qualarel.smh.client.utils;

/**
 * Removes emoji from typed text, since the server stores only plain text. Emoji here are the
 * characters outside the basic plane (surrogate pairs), the symbol and dingbat blocks
 * U+2600-27BF and U+2B00-2BFF, and the joiners and selectors that build emoji sequences
 * (U+200D, U+20E3, U+FE0F).
 */
public class TextFilter {

    public static String filter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!isEmoji(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    public static boolean isEmoji(int cp) {
        return cp > 0xFFFF
                || (cp >= 0xD800 && cp <= 0xDFFF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F;
    }
}
