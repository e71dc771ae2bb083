/*
 * Plain LinearLayout subclass with no added behaviour beyond its layout constructor.
 */
package com.qualarel.smh.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holder for a pager's page indicator.
 */
public class IndexView extends LinearLayout {

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
