/*
 * Feeds a view pager from two parallel lists, with one fragment and one tab title per page. The
 * page count follows the fragment list alone, so the title list must have at least as many entries
 * as there are fragments.
 */
package com.qualarel.smh.client.function.supplier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 类    名：SupplierFragmentPagerAdapter <br/>
 * 功    能：供应商fragment适配器 <br/>
 */
public class SupplierFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public SupplierFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is past its end.
        return fragments != null && fragments.size() > position ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the title list with no bounds check, so it must be non-null and as long as the
        // fragment list.
        return titles.get(position);
    }
}
