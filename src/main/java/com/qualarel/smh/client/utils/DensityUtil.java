package com.qualarel.smh.client.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dp and sp sizes to pixels for one context's display.
 */
public class DensityUtil {

    private final DisplayMetrics metrics;

    public DensityUtil(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public float dpToPx(float dp) {
        return dp * metrics.density;
    }

    public float spToPx(float sp) {
        return sp * metrics.scaledDensity;
    }
}
