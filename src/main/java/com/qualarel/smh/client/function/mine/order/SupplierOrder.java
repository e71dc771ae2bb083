/*
 * Hosts five SupplierOrderFragment tabs (all, pending payment, pending shipment, pending receipt,
 * completed) in a ViewPager, with a horizontal title strip kept in step with the pager in both
 * directions. Each tab gets a "type" argument, and the index passed to launch is offset by one in
 * initData to pick the first page. When a child screen returns with request code 1101,
 * onActivityResult maps the "operation" extra to confirmOrder, confirmPay, sendOrder or markReady,
 * which patch the tab lists locally through updateStatus, removeOrders and insertOrders instead of
 * reloading them. The "is_delivery" extra chooses between two status paths in those methods.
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
import android.view.View;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.adapter.SecondTitleTabAdapter;
import com.qualarel.smh.client.function.mine.bean.OrderListItem;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SupplierOrder extends BaseActivity {

    RecyclerView tabRecycler; //标题栏
    ViewPager viewPager; //订单列表的fragment分页

    /**
     * Title order must match the fragments list, since a strip position is used directly as a
     * pager position.
     */
    private List<String> titles;
    private List<Fragment> fragments;
    /**
     * Tabs are addressed directly by the order operation methods below and exist only after
     * initData has run.
     */
    public SupplierOrderFragment allFragment;
    public SupplierOrderFragment pendingPayFragment;
    public SupplierOrderFragment pendingShipFragment;
    public SupplierOrderFragment pendingReceiveFragment;
    public SupplierOrderFragment completedFragment;
    private SecondTitleTabAdapter tabAdapter; //标题栏适配器
    private int selectedIndex = 0; //选中下标

    OrderPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    public static int startIndex = 0;
    private View titleView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_supplie_order);
        TitleBar.addTitle(SupplierOrder.this, "订单");
        tabRecycler = (RecyclerView) findViewById(R.id.order_title);
        viewPager = (ViewPager) findViewById(R.id.view_page);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tabRecycler.setLayoutManager(manager);
        titleView = findViewById(R.id.title);
    }

    /**
     * The index is stored as the "index" extra; initData adds one to it before selecting a page.
     */
    public static void launch(Context context, int index) {
        Intent intent = new Intent();
        intent.putExtra("index", index);
        intent.setClass(context, SupplierOrder.class);
        context.startActivity(intent);
    }


    /**
     * 确认订单操作
     */
    public void confirmOrder(String id, String isDelivery) {
        // With is_delivery "1" the order gets status "0" and aid "1" in the all tab, leaves
        // pending payment, and the same entry objects from the all tab are prepended to pending
        // shipment with status "0", so those two tabs then share them; otherwise status "1" and
        // aid "1" are set in the all and pending-shipment tabs.
        if ("1".equals(isDelivery)) {
            List<OrderListItem> items = allFragment.updateStatus(id, "0", "1");
            pendingPayFragment.removeOrders(id);
            pendingShipFragment.insertOrders(items, "0");
        } else {
            allFragment.updateStatus(id, "1", "1");
            pendingShipFragment.updateStatus(id, "1", "1");
        }
    }

    /**
     * 备货操作
     */
    public void markReady(String id, String isDelivery) {
        // Both paths set aid "2" in the all and pending-shipment tabs; is_delivery "1" sets status
        // "0", anything else status "1".
        if ("1".equals(isDelivery)) {
            allFragment.updateStatus(id, "0", "2");
            pendingShipFragment.updateStatus(id, "0", "2");
        } else {
            allFragment.updateStatus(id, "1", "2");
            pendingShipFragment.updateStatus(id, "1", "2");
        }

    }

    /**
     * 送货操作
     */
    public void sendOrder(String id, String isDelivery) {
        // With is_delivery "1" the all tab gets status "0" and aid "3" and the order leaves
        // pending shipment; otherwise it gets status "2" and aid "3", leaves pending shipment, and
        // the updated all-tab entries are prepended to completed with status "2".
        if ("1".equals(isDelivery)) {
            allFragment.updateStatus(id, "0", "3");
            pendingShipFragment.removeOrders(id);
        } else {
            List<OrderListItem> items = allFragment.updateStatus(id, "2", "3");
            pendingShipFragment.removeOrders(id);
            completedFragment.insertOrders(items, "2");
        }
    }

    /**
     * 确认付款操作
     */
    public void confirmPay(String id) {
        // The entries returned from the all tab are the ones prepended to completed, so both tabs
        // hold the same objects.
        List<OrderListItem> items = allFragment.updateStatus(id, "2", "3");
        completedFragment.insertOrders(items, "2");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that came back with RESULT_OK are handled here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1101:
                    if (data != null) {
                        // The "operation" extra must be present, since switching on a null String
                        // throws NullPointerException.
                        String s = data.getStringExtra("operation");
                        // Stays -1 for an operation name not listed below, in which case nothing
                        // is changed.
                        int t = -1;
                        String id = data.getStringExtra("id");
                        String isDelivery = data.getStringExtra("is_delivery");
                        switch (s) {
                            case "confirmorder":
                                t = 0;
                                break;
                            case "confirmpay":
                                t = 1;
                                break;
                            case "send":
                                t = 2;
                                break;
                            case "ready":
                                t = 3;
                                break;
                        }
                        switch (t) {
                            case 0:
                                confirmOrder(id, isDelivery);
                                break;
                            case 1:
                                confirmPay(id);
                                break;
                            case 2:
                                sendOrder(id, isDelivery);
                                break;
                            case 3:
                                markReady(id, isDelivery);
                                break;
                        }

                    } else {
                        // With null data the method returns before super.onActivityResult, so the
                        // superclass never receives this result.
                        return;
                    }
                    break;

            }
        }
        // Every other request code or result code reaches the superclass here.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void initData() {
        // The extra is shifted by one tab, e.g. launch(context, 1) opens position 2, pending
        // shipment, and no extra opens position 1, pending payment.
        selectedIndex = getIntent().getIntExtra("index", 0) + 1;
        //初始化数据
        titles = new ArrayList<String>();
        titles.add("全部");
        titles.add("待付款");
        titles.add("待发货");
        titles.add("待收货");
        titles.add("已完成");

        fragments = new ArrayList<Fragment>();

        allFragment = new SupplierOrderFragment();
        pendingPayFragment = new SupplierOrderFragment();
        pendingShipFragment = new SupplierOrderFragment();
        pendingReceiveFragment = new SupplierOrderFragment();

        completedFragment=new SupplierOrderFragment();
        // Type values do not follow tab order: all "1", pending payment "5", pending shipment "2",
        // pending receipt "3", completed "4".
        setFragmentType(allFragment, "1");
        setFragmentType(pendingPayFragment, "5");
        setFragmentType(pendingShipFragment, "2");
        setFragmentType(pendingReceiveFragment, "3");
        setFragmentType(completedFragment, "4");
        fragments.add(allFragment);
        fragments.add(pendingPayFragment);
        fragments.add(pendingShipFragment);
        fragments.add(pendingReceiveFragment);
        fragments.add(completedFragment);
        //初始化ViewPager
        fragmentManager = getSupportFragmentManager();
        // The adapter serves pages straight from the fragments list, so the list order decides
        // which page each tab appears on.
        pagerAdapter = new OrderPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(selectedIndex);
        //初始化标题栏
        tabAdapter = new SecondTitleTabAdapter(titles, this);
        tabRecycler.setAdapter(tabAdapter);
        // The strip is scrolled and highlighted to match the page chosen above.
        tabRecycler.scrollToPosition(selectedIndex);
        tabAdapter.setSelectedIndex(selectedIndex);
        tabAdapter.notifyDataSetChanged();

    }

    /**
     * Arguments must be set before the fragment is attached; the fragment reads "type" in its
     * initView.
     */
    public void setFragmentType(Fragment fragment, String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
    }

    @Override
    public void initListener() {
        // A swipe moves and re-highlights the strip; the click listener below does the reverse, so
        // the two stay aligned.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabRecycler.scrollToPosition(position);
                //刷新selectedIndex
                tabAdapter.setSelectedIndex(position);
                tabAdapter.notifyDataSetChanged();
            }
        });
        tabAdapter.setOnTitleClickListener(new SecondTitleTabAdapter.OnSecondTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
    }

    /**
     * Returns the fragment at each position from the list it was given, and its count is that
     * list's size.
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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

}
