/*
 * Holds one shared list of four bottom tabs, each pairing an empty title, a selector drawable and
 * an Intent to a screen, plus the index of the selected tab. getInstance builds it on the first
 * call and returns the same object afterwards. The tab-change listener in TabHostActivity writes
 * the selected index through setCurrentTab.
 */
package com.qualarel.smh.client.tabhome;

import android.content.Context;
import android.content.Intent;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.index.IndexActivity;
import com.qualarel.smh.client.function.mine.MineActivity;
import com.qualarel.smh.client.function.purchase.PurchaseActivity;
import com.qualarel.smh.client.function.supplier.SupplierActivity;
import com.qualarel.smh.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TabData {
    /**
     * Created by the first getInstance call; the Context passed on that call is the one kept here.
     */
    private static TabData instance;
    List<TabItem> tabItems;
    private Context context;

    //记录当前选中的tab
    private int currentTab = 0;

    private TabData(Context context) {
        this.context = context;
        tabItems = new ArrayList<>();
        // Each Intent is built from the application context rather than from the caller's context.
        TabItem itemIndex = new TabItem("", R.drawable.selector_main_tab_index,
                new Intent(context.getApplicationContext(), IndexActivity.class));
        TabItem itemSupplier = new TabItem("", R.drawable.selector_main_tab_supplier,
                new Intent(context.getApplicationContext(), SupplierActivity.class));
        TabItem itemPurchase = new TabItem("", R.drawable.selector_main_tab_purchase,
                new Intent(context.getApplicationContext(), PurchaseActivity.class));
        TabItem itemMine = new TabItem("", R.drawable.selector_main_tab_mine,
                new Intent(context.getApplicationContext(), MineActivity.class));

        // Insertion order fixes each tab's index: 0 index, 1 supplier, 2 purchase, 3 mine, the
        // same numbers TabHostActivity maps the tab tags to.
        tabItems.add(itemIndex);
        tabItems.add(itemSupplier);
        tabItems.add(itemPurchase);
        tabItems.add(itemMine);
    }

    /**
     * Only the first call uses its argument; every later call returns the existing object and
     * ignores the Context it is given.
     */
    public static TabData getInstance(Context context) {
        if (instance == null) {
            instance = new TabData(context);
        }
        return instance;
    }

    public List<TabItem> getTabItems() {
        return tabItems;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * The value is logged and stored as given, with no range check against the four tabs.
     */
    public void setCurrentTab(int currentTab) {
        LogUtil.info("TabData", "currentTab:" + currentTab);
        this.currentTab = currentTab;
    }
}
