package com.qualarel.smh.client.views;

import com.qualarel.smh.client.utils.TextFilter;

/**
 * Text rules for typed input: the filters drop emoji (see TextFilter); encodeText keeps them for
 * the server by writing each as a numeric character reference ("&#x1F600;").
 */
public class ChatEditText {

    public static String filterText(String text) {
        return TextFilter.filter(text);
    }

    public static String filterInput(String text) {
        return TextFilter.filter(text);
    }

    public static String encodeText(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (TextFilter.isEmoji(cp)) {
                sb.append("&#x").append(Integer.toHexString(cp).toUpperCase()).append(';');
            } else {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
