/*
 * Passes a click to onSafeClick only when more than 1000 ms have passed since the last accepted
 * click on this listener; others are dropped.
 */
package com.qualarel.smh.client.views;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if(now - lastClickTime > 1000) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
