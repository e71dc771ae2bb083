/*
 * Holds one tab's title text, icon drawable resource id and the Intent that opens its screen; the
 * fields are private and have no setters.
 */
package com.qualarel.smh.client.tabhome;

import android.content.Intent;

public class TabItem {
    private String title;
    private int iconRes;
    private Intent intent;

    public TabItem(String title, int iconRes, Intent intent) {
        this.title = title;
        this.iconRes = iconRes;
        this.intent = intent;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Intent getIntent() {
        return intent;
    }

}
