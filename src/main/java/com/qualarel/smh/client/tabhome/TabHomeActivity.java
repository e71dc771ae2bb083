/*
 * Hosts the app's main tabs, filling TabHostActivity's hooks from the TabItem list that TabData
 * provides: each tab's intent, label, icon and a fixed tag. On every resume it selects the tab
 * TabData records as current. Callers switch tabs by storing an index in TabData and starting this
 * activity, and start does that for tab 0.
 */
package com.qualarel.smh.client.tabhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.qualarel.smh.client.utils.LogUtil;

import java.util.List;

/**
 * tabhost实例
 * <p/>
 */
public class TabHomeActivity extends TabHostActivity {

    List<TabItem> tabItems;

    @Override
    protected void initTabBar() {
        // tabItems is null until this runs; createTabIntent, bindTabView and getTabCount all read
        // it.
        tabItems = TabData.getInstance(this).getTabItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("TabHomeActivity", "tabHome create");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("TabHomeActivity", "tabHome resume");
        LogUtil.log("TabHomeActivity", "tabHome CURRENT_TAB" + TabData.getInstance(this).getCurrentTab());
        selectTab(TabData.getInstance(this).getCurrentTab());
    }

    @Override
    protected Intent createTabIntent(int tabIndex) {
        return tabItems.get(tabIndex).getIntent();
    }

    @Override
    protected void bindTabView(TextView textView, int tabIndex) {
        // Gives 15 px top and 5 px bottom padding, with the tab icon drawn above the label.
        textView.setPadding(0, 15, 0, 5);
        textView.setText(tabItems.get(tabIndex).getTitle());
        textView.setCompoundDrawablesWithIntrinsicBounds(0, tabItems.get(tabIndex).getIconRes(), 0, 0);
    }

    @Override
    protected String getTabTag(int tabIndex) {
        // Tags are fixed for indices 0 to 3; any other index also gets "index".
        switch (tabIndex) {
            case 0:
                return "index";
            case 1:
                return "supplier";
            case 2:
                return "purchase";
            case 3:
                return "mine";
            default:
                return "index";

        }
    }

    @Override
    protected int getTabCount() {
        return tabItems.size();
    }

    private static void startAtTab(Context context, int tabIndex) {
        if (context != null) {
            Intent intent = new Intent(context, TabHomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing instance forward and finishes the
            // activities above it. The tab index is stored first so that onResume selects it. A
            // null context does nothing.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            TabData.getInstance(context).setCurrentTab(tabIndex);
            context.startActivity(intent);

        }
    }

    public static void start(Context context) {
        startAtTab(context, 0);
    }

}
