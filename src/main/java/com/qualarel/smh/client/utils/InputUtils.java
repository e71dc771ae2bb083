package com.qualarel.smh.client.utils;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

public class InputUtils {

    /**
     * Caps the text of edit at maxLength characters, keeping its other input filters.
     */
    public static void limitLength(Activity activity, EditText edit, int maxLength) {
        InputFilter[] old = edit.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter.LengthFilter(maxLength);
        edit.setFilters(filters);
    }
}
