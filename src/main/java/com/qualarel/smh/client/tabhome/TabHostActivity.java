/*
 * Base class for a TabActivity screen whose tabs are defined by subclasses. onCreate sets the
 * layout, takes the TabHost, calls initTabBar and then setupTabs. setupTabs asks getTabCount for
 * the number of tabs, and for each index it inflates an indicator, lets bindTabView style the
 * title, and attaches the Intent from createTabIntent under the tag from getTabTag. A change
 * listener then maps the tags "index", "supplier", "purchase" and "mine" to 0 through 3 in the
 * shared TabData. onDestroy resets the static workMode and drops the view references.
 */
package com.qualarel.smh.client.tabhome;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualarel.smh.client.R;

import java.util.ArrayList;

public abstract class TabHostActivity extends TabActivity {

    /**
     * Title views kept so that onDestroy can strip their drawables and backgrounds.
     */
    private ArrayList<TextView> tabTitles;

    /**
     * Static, so it is shared by every instance; onDestroy puts it back to "work".
     */
    public static String workMode = "work";

    protected abstract void initTabBar();

    protected abstract void bindTabView(TextView textView, int tabIndex);

    protected abstract int getTabCount();

    protected abstract String getTabTag(int tabIndex);

    protected abstract Intent createTabIntent(int tabIndex);

    private LayoutInflater inflater;

    public TabHost tabHost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        inflater = getLayoutInflater();
        tabHost = getTabHost();

        // initTabBar runs first so that subclass setup is finished before setupTabs calls
        // getTabCount, getTabTag and createTabIntent.
        this.initTabBar();
        this.setupTabs();
    }
    private void setupTabs() {
        int count = getTabCount();

        tabTitles = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // Inflated with no parent, so the TabHost attaches it as the indicator below.
            View tabView = inflater.inflate(R.layout.tab_item, null);
            TextView textView = (TextView) tabView.findViewById(R.id.tab_title);
            String tag = getTabTag(i);
            //每一个tabSpec对应一个页面
            final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
            //自定义方法，可以通过View对象来更改里面的布局属性
            bindTabView(textView, i);
            tabTitles.add(textView);

            tabSpec.setIndicator(tabView);
            tabSpec.setContent(createTabIntent(i));

            // Adding a tab to an empty TabHost selects it at once.
            tabHost.addTab(tabSpec);
        }

        // The listener is registered after all tabs are added, so the automatic selection of the
        // first tab is not passed to TabData.
        setupTabListener();
    }
    /**
     * Goes through the TabHost, so a real change of tab also reaches the listener and updates
     * TabData.
     */
    public void selectTab(int pos) {
        tabHost.setCurrentTab(pos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        workMode = "work";
        inflater = null;
        tabHost = null;
        // The loop needs setupTabs to have run, because tabTitles is created there.
        for (TextView tv : tabTitles) {
            tv.setCompoundDrawables(null, null, null, null);
            tv.setBackgroundResource(0);
        }
        tabTitles.clear();
        tabTitles = null;

        System.gc();
    }

    private void setupTabListener() {
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // A tag outside these four leaves TabData's index as it was. For example,
                // "purchase" stores 2.
                switch (tabId) {
                    case "index":
                        TabData.getInstance(TabHostActivity.this).setCurrentTab(0);
                        break;
                    case "supplier":
                        TabData.getInstance(TabHostActivity.this).setCurrentTab(1);
                        break;
                    case "purchase":
                        TabData.getInstance(TabHostActivity.this).setCurrentTab(2);
                        break;
                    case "mine":
                        TabData.getInstance(TabHostActivity.this).setCurrentTab(3);
                        break;
                }
            }
        });
    }
}
