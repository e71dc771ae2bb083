/*
 * Masks a field's displayed text with a wrapper the same length as the source, with the same dot
 * at every position. The real text stays in the source. The wrapper reads source.length() on each
 * call, so its length follows later edits.
 */
package com.qualarel.smh.client.utils;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows every character of a PIN box as a dot at once (no last-character preview).
 */
public class MaskTransformation implements TransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                // index is ignored, because every position shows the same dot.
                return '\u25CF';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Builds end minus start dots, so start equal to end gives an empty string.
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    sb.append('\u25CF');
                }
                return sb.toString();
            }

            @Override
            public String toString() {
                return subSequence(0, length()).toString();
            }
        };
    }

    /**
     * Does nothing, so masking stays the same whether or not the field has focus.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
    }
}
