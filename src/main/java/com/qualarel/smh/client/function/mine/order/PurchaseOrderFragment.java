/*
 * Lists purchase orders of one type in a paged, pull-to-refresh RecyclerView, loading each page
 * from SupplierApi.getOrderList. The "type" argument, the orders list and its adapter are set up
 * once in initView, which also registers the fragment with PayActivity so that onToggle can pass
 * the adapter's pay order id to a PurchaseOrder host. Pull-to-refresh resets the page to 1 and
 * replaces the list, load-more advances the page and appends, and a failed request rolls the page
 * back. updateStatus, removeOrders and insertOrders let the host edit the in-memory list by order
 * id and return the affected entries.
 */
package com.qualarel.smh.client.function.mine.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseLoadingFragment;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.adapter.PurchaseOrderAdapter;
import com.qualarel.smh.client.function.mine.bean.OrderEntry;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.function.purchase.PayActivity;
import com.qualarel.smh.client.function.purchase.ToggleCallback;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.PullToRefreshLayout;
import com.qualarel.smh.client.views.TipsToast;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 采购订单列表页
 */
public class PurchaseOrderFragment extends BaseLoadingFragment implements ToggleCallback {

    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    /**
     * Shared by reference with the adapter, so every change must be followed by refreshList; stays
     * null until initView runs, which is what the public helpers and the initView guard test.
     */
    private List<OrderEntry> orders;
    private PurchaseOrderAdapter adapter;

    private Context context;
    /**
     * Value of the "type" argument, sent unchanged with every list request.
     */
    private String type;
    /**
     * One-based page number: onRefresh sets it to 1, onLoadMore increments it and onFail steps it
     * back, never below 1.
     */
    private int page = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here for the layout manager, adapter, requests and toasts, so those rely on
        // onAttach having run first.
        this.context = context;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supplier_order, container, false);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_ll);
        recyclerView = (RecyclerView) view.findViewById(R.id.order_recycle);
        emptyLayout = (LinearLayout) view.findViewById(R.id.no_list_bg);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    /**
     * Called after every change, so a failed first load that leaves the list empty still shows the
     * empty view.
     */
    private void updateEmptyView() {
        if (orders.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void initView() {
        // The null check makes the PayActivity registration, adapter setup and first request
        // happen once per fragment instance even if initView runs again.
        if (orders == null) {
            // Paired with unregisterCallback in onDestroy().
            PayActivity.registerCallback(this);
            // getArguments() must be non-null and hold "type" when this first runs.
            type = getArguments().getString("type");
            orders = new ArrayList<>();
            adapter = new PurchaseOrderAdapter(orders, context);
            recyclerView.setAdapter(adapter);
            requestOrders();
        }
    }

    private void requestOrders() {
        HashMap<String, String> params = new HashMap<>();
        // The "userid" key is sent only for a logged-in user; otherwise it is left out.
        if (LoginUtils.isLoggedIn()) {
            params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        }
        params.put("type", type);
        params.put("page", page + "");
        new ServiceFactory.ServiceBuilder().build(SupplierApi.class)
                .getOrderList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(context, true) {
                    @Override
                    public void onSuccess(ResultBean resultBean) {
                        // A first-page response replaces the list; later pages are appended.
                        if (page == 1) {
                            orders.clear();
                        }
                        List<OrderEntry> items = OrderEntry.parseEntries(resultBean.getJsonStr());
                        orders.addAll(items);
                        // Only entries with kind 0 count toward the page size; load-more stays on
                        // only when at least 10 of them arrived, e.g. 12 entries with 9 of kind 0
                        // turn it off.
                        int size = 0;
                        for (OrderEntry OrderListItem : items) {
                            if (OrderListItem.getKind() == 0) {
                                ++size;
                            }
                        }
                        if (size < 10) {
                            refreshLayout.setCanLoadmore(false);
                        } else {
                            refreshLayout.setCanLoadmore(true);
                        }
                    }

                    @Override
                    public void onFail(ResultBean resultBean) {
                        // Undoes the increment made by onLoadMore so the next load-more asks for
                        // the same page again.
                        if (page > 1) {
                            page--;
                        }
                        TipsToast.showTips(PurchaseOrderFragment.this.context, resultBean.getInfo(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either outcome so the adapter and empty view match the list.
                        refreshList();
                    }
                });

    }

    @Override
    public void initData() {
        //下拉刷新监听
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        page = 1;
                        requestOrders();
                        // 千万别忘了告诉控件刷新完毕了哦！
                        pullToRefreshLayout.refreshFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // 加载更多操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The page is advanced before the request; onFail decrements it if the
                        // load fails.
                        page++;
                        requestOrders();
                        // 千万别忘了告诉控件加载完毕了哦！
                        pullToRefreshLayout.loadMoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    /**
     * Sets the status on each entry whose id equals orderId, redraws, and returns those same entry
     * objects; returns an empty list when nothing matches or initView has not run. Each entry's id
     * must be non-null.
     */
    public List<OrderEntry> updateStatus(String orderId, String status) {
        List<OrderEntry> result = new ArrayList<>();
        if (orders != null) {
            for (int i = 0; i < orders.size(); ++i) {
                OrderEntry item = orders.get(i);
                if (item.getId().equals(orderId)) {
                    item.setOrderStatus(status);
                    orders.get(i).setOrderStatus(status);
                    result.add(item);
                }
            }
            refreshList();
        }
        return result;
    }


    /**
     * Matches are collected first and removed afterwards with removeAll, so the index loop never
     * walks a list that is shrinking.
     */
    public List<OrderEntry> removeOrders(String orderId) {
        List<OrderEntry> result = new ArrayList<>();
        if (orders != null) {
            for (int i = 0; i < orders.size(); ++i) {
                OrderEntry item = orders.get(i);
                if (item.getId().equals(orderId)) {
                    result.add(item);
                }
            }
            orders.removeAll(result);
            refreshList();
        }
        return result;
    }

    /**
     * Overwrites the status on each given entry, changing the caller's objects, and prepends them
     * in their given order; a null items list or a fragment before initView does nothing and
     * returns an empty list.
     */
    public List<OrderEntry> insertOrders(List<OrderEntry> items, String status) {
        List<OrderEntry> result = new ArrayList<>();
        if (orders != null && items != null) {
            OrderEntry item;
            for (int i = 0; i < items.size(); ++i) {
                item = items.get(i);
                item.setOrderStatus(status);
                result.add(item);
            }
            orders.addAll(0, result);
            refreshList();
        }
        return result;
    }

    @Override
    public void onToggle(boolean isChecked) {
        // Acts only on a checked toggle and only when the host activity is a PurchaseOrder,
        // passing it the adapter's pay order id.
        if (isChecked) {
            if (getActivity() != null && getActivity() instanceof PurchaseOrder) {
                ((PurchaseOrder) getActivity()).refreshAfterPayment(adapter.getPayOrderId());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PayActivity.unregisterCallback(this);
    }
}
