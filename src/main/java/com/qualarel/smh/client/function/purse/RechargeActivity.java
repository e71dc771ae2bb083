/*
 * Shows a two-page recharge screen: a card-recharge fragment and a coupon fragment in a ViewPager,
 * with two text tabs above it. initView binds the views, initData builds both fragments, hands
 * them to the inner pager adapter and opens page 0, and initListener keeps the tab highlight and
 * the current page in step whether the user swipes or taps a tab. The activity also keeps an
 * amount string from the launching intent, writes a balance into both fragments, and passes
 * permission results on to the card fragment.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity {
    private TextView cardTab;
    private TextView discountTab;
    private ViewPager viewPager;

    private List<Fragment> fragments;
    private DikaRechargeFragment cardFragment;
    private CouponFragment discountFragment;

    private String amount = "0";

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_recharge);
        TitleBar.addTitle(this, "嘀卡");
        cardTab = (TextView) findViewById(R.id.recharge_dika_tv);
        discountTab = (TextView) findViewById(R.id.recharge_youhui_tv);
        viewPager = (ViewPager) findViewById(R.id.recharge_view_pager);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // getStringExtra returns null when no extra was supplied, and that null replaces the
        // default "0".
        setAmount(intent.getStringExtra("RechargeActivity"));
        fragments = new ArrayList<>();
        cardFragment = new DikaRechargeFragment();
        discountFragment = new CouponFragment();
        fragments.add(cardFragment);
        fragments.add(discountFragment);
        // The order of the list fixes the page indexes: 0 is the card fragment and 1 the coupon
        // fragment, matching the numbers selectTab uses.
        RechargePagerAdapter adapter = new RechargePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        selectTab(0);
        viewPager.setCurrentItem(0);


    }

    @Override
    public void initListener() {
        // Swipes reach selectTab through onPageSelected, while the tab taps below set both the
        // highlight and the page themselves.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        cardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        discountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Exactly one tab ends up selected: 1 picks the coupon tab, and 0 or any other value falls
     * back to the card tab, so selectTab(5) looks the same as selectTab(0).
     */
    public void selectTab(int position) {
        switch (position) {
            case 0:
                cardTab.setSelected(true);
                discountTab.setSelected(false);
                break;

            case 1:
                cardTab.setSelected(false);
                discountTab.setSelected(true);
                break;

            default:
                cardTab.setSelected(true);
                discountTab.setSelected(false);
                break;
        }
    }

    /**
     * Serves the shared fragment list by index; with the two fragments from initData, getCount is
     * 2 and getItem(1) is the coupon fragment.
     */
    class RechargePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public RechargePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    //显示余额
    public void showAmount(String balance) {
        // Writes the same figure into both pages with a currency sign in front, so a balance of
        // "12.50" reads ￥12.50 on either page.
        cardFragment.getBalanceText().setText("￥" + balance);
        discountFragment.getBalanceText().setText("￥" + balance);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the card fragment gets the result; the null check covers a callback that arrives
        // before initData has created it.
        if (cardFragment != null)
            cardFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
