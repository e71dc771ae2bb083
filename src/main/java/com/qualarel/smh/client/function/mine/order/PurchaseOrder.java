/*
 * Shows purchase orders in five tabs: a horizontal RecyclerView of titles above a ViewPager of
 * PurchaseOrderFragment pages, each kept in step with the other. initData uses the views found in
 * initView, and initListener uses the title adapter built in initData, so the three must run in
 * that order. Results returned from other screens are matched by their "operation" string and
 * passed to helpers. Those helpers move or drop orders across the fragments through updateStatus,
 * removeOrders and insertOrders.
 */
package com.qualarel.smh.client.function.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.adapter.TitleTabAdapter;
import com.qualarel.smh.client.function.mine.bean.OrderEntry;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrder extends BaseActivity {
    RecyclerView titleRecyclerView;
    ViewPager viewPager;
    OrderPagerAdapter pagerAdapter;
    /**
     * The refresh helpers reach each tab's fragment through these fields. Each field's position in
     * fragments matches its title's position in titles.
     */
    public PurchaseOrderFragment allOrdersFragment;
    public PurchaseOrderFragment pendingPaymentFragment;
    public PurchaseOrderFragment pendingShipmentFragment;
    public PurchaseOrderFragment pendingReceiptFragment;
    public PurchaseOrderFragment completedOrdersFragment;
    private FragmentManager fragmentManager;
    private TitleTabAdapter orderTitleAdapter;
    private List<String> titles;
    private List<Fragment> fragments;
    /**
     * Read from the "index" extra and used for both the pager and the title strip, so both start
     * on the same tab. Without the extra it is 0, the first tab.
     */
    private int initialIndex = 0;
    private boolean isFromPay = false;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_supplie_order);
        TitleBar.addTitle(this, "采购订单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleRecyclerView = (RecyclerView) findViewById(R.id.order_title);
        viewPager = (ViewPager) findViewById(R.id.view_page);
        // A horizontal layout lets the five titles scroll sideways as a tab strip.
        titleRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        
    }


    @Override
    public void initData() {
        isFromPay = getIntent().getBooleanExtra("is_from_pay", false);
        initialIndex = getIntent().getIntExtra("index", 0);
        titles = new ArrayList<>();
        titles.add("全部");
        titles.add("待付款");
        titles.add("待发货");
        titles.add("待收货");
        titles.add("已完成");
        fragments = new ArrayList<>();

        allOrdersFragment = new PurchaseOrderFragment();
        pendingPaymentFragment = new PurchaseOrderFragment();
        pendingShipmentFragment = new PurchaseOrderFragment();
        pendingReceiptFragment = new PurchaseOrderFragment();
        completedOrdersFragment = new PurchaseOrderFragment();

        // Each fragment gets its "type" argument before the pager attaches it. The codes don't
        // follow tab order: the second tab gets "5" and the later tabs get "2" to "4".
        bindTypeArgument(allOrdersFragment, "1");
        bindTypeArgument(pendingPaymentFragment, "5");
        bindTypeArgument(pendingShipmentFragment, "2");
        bindTypeArgument(pendingReceiptFragment, "3");
        bindTypeArgument(completedOrdersFragment, "4");

        fragments.add(allOrdersFragment);
        fragments.add(pendingPaymentFragment);
        fragments.add(pendingShipmentFragment);
        fragments.add(pendingReceiptFragment);
        fragments.add(completedOrdersFragment);

        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new OrderPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Passing initialIndex both here and to the title adapter keeps them in agreement. With
        // index 3, the fourth page opens and the fourth title is highlighted.
        viewPager.setCurrentItem(initialIndex);
        orderTitleAdapter = new TitleTabAdapter(titles, this);
        titleRecyclerView.setAdapter(orderTitleAdapter);
        titleRecyclerView.scrollToPosition(initialIndex);
        orderTitleAdapter.setSelectedIndex(initialIndex);
        // A full redraw is needed so the previously highlighted title loses its highlight as well.
        orderTitleAdapter.notifyDataSetChanged();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void initListener() {
        // A swipe moves the highlight. A title tap only changes the pager page, and that change
        // fires onPageSelected, which then updates the highlight, so taps don't call back into
        // themselves.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                titleRecyclerView.scrollToPosition(position);
                orderTitleAdapter.setSelectedIndex(position);
                orderTitleAdapter.notifyDataSetChanged();
            }
        });
        orderTitleAdapter.setOnTitleClickListener(new TitleTabAdapter.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
    }

    /**
     * getItem returns the prebuilt instances from the list by position. The count is the list
     * size, five here.
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {


        private List<Fragment> fragmentList;


        public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a non-empty "operation" triggers an update. Any other operation
        // string is ignored, and super is called in every case.
        if (resultCode == RESULT_OK) {
            String operation = data.getStringExtra("operation");
            if (!TextUtils.isEmpty(operation)) {
                String id = data.getStringExtra("id");
                if (operation.equals("receipt")) {
                    refreshAfterReceipt(id);
                } else if (operation.equals("delete")) {
                    removeOrderFromAll(id);
                } else if (operation.equals("pay_finish")) {//刷新
                    refreshAfterPayment(id);
                } else if (operation.equals("cancel")) {
                    removeOrderFromTabs(id);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the screen with no extras, so it opens on the first tab and is_from_pay reads false.
     */
    public static void start(Context context){
        Intent intent = new Intent();
        intent.setClass(context,PurchaseOrder.class);
        context.startActivity(intent);
    }

    /**
     * Sets a new Bundle as the fragment's arguments, holding only the given code under "type".
     */
    public void bindTypeArgument(Fragment fragment, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
    }

    /**
     * Marks the order "3" in the first tab and removes it from the fourth. The first tab's updated
     * list is preferred, with the removed list used only when that one is null. The result is
     * inserted into the last tab.
     */
    public void refreshAfterReceipt(String id) {
        List<OrderEntry> completeOrders = allOrdersFragment.updateStatus(id, "3");
        List<OrderEntry> removedOrders = pendingReceiptFragment.removeOrders(id);
        if (completeOrders == null && removedOrders != null)
            completeOrders = removedOrders;
        completedOrdersFragment.insertOrders(completeOrders, "3");
    }

    /**
     * Sets the order to "1" in the first tab and drops it from the second tab. The first tab's
     * updated list is then inserted into the third tab.
     */
    public void refreshAfterPayment(String id) {
        List<OrderEntry> updatedOrders = allOrdersFragment.updateStatus(id, "1");
        pendingPaymentFragment.removeOrders(id);
        pendingShipmentFragment.insertOrders(updatedOrders, "1");
    }

    /**
     * A cancel clears the order from the first two tabs only. The other three tabs are left
     * untouched.
     */
    public void removeOrderFromTabs(String id) {
        allOrdersFragment.removeOrders(id);
        pendingPaymentFragment.removeOrders(id);
    }

    /**
     * A delete removes the order from the first tab alone.
     */
    public void removeOrderFromAll(String id) {
        allOrdersFragment.removeOrders(id);
    }

}
