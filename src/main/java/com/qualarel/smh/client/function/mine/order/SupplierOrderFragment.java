/*
 * Shows supplier orders of one type in a paged, pull-to-refresh list loaded from
 * SupplierApi.getSupplierOrderList, and keeps it current in two ways. The SupplierOrder host edits
 * the in-memory list through insertOrders, removeOrders and updateStatus after an order operation,
 * while received system messages with certain priorities make the fragment reload from page 1. The
 * orders list and adapter are built once in initView from the "type" argument, which is parsed as
 * an integer for the adapter. The page field is shared by refresh, load-more, the message-driven
 * reload and the failure rollback.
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
import com.qualarel.smh.client.function.mine.adapter.SupplierOrderAdapter;
import com.qualarel.smh.client.function.mine.bean.OrderListItem;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.PullToRefreshLayout;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.xmpp.beans.Msg;
import com.qualarel.smh.client.xmpp.beans.SystemMsgBean;
import com.qualarel.smh.client.xmpp.manager.MessageDispatcher;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 供货商订单列表页
 */
public class SupplierOrderFragment extends BaseLoadingFragment implements MessageDispatcher.MessageListener {

    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    /**
     * Shared by reference with the adapter; stays null until initView, so the public edit methods
     * do nothing before then.
     */
    private List<OrderListItem> orders;
    private SupplierOrderAdapter adapter;

    private Context context;
    private String type;
    /**
     * One-based page number; set to 1 by refresh and message reloads, incremented by load-more,
     * stepped back on failure.
     */
    private int page = 1;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Removed again in onDestroy(). Each view creation adds the listener once more.
        MessageDispatcher.getInstance().addListener(this);
        return view;
    }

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

    /**
     * Overwrites each given entry's status, changing the caller's objects, and prepends them in
     * their given order; a null items list or a fragment before initView returns an empty list.
     */
    public List<OrderListItem> insertOrders(List<OrderListItem> items, String status) {
        List<OrderListItem> result = new ArrayList<>();
        if (orders != null && items != null) {
            OrderListItem item;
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

    /**
     * The size is read once before the loop; the loop only reads, and matches are removed
     * afterwards with removeAll.
     */
    public List<OrderListItem> removeOrders(String orderId) {
        ArrayList<OrderListItem> result = new ArrayList<>();
        if (orders != null) {
            int size = orders.size();
            for (int i = 0; i < size; ++i) {
                OrderListItem item = orders.get(i);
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
     * Sets both the status and the aid (from kind) on entries whose id equals orderId, e.g.
     * markReady's (id, "0", "2"), and returns those same objects so the caller can insert them
     * into another tab.
     */
    public List<OrderListItem> updateStatus(String orderId, String status, String kind) {
        List<OrderListItem> result = new ArrayList<>();
        if (orders != null) {
            for (int i = 0; i < orders.size(); ++i) {
                OrderListItem item = orders.get(i);
                if (item.getId().equals(orderId)) {
                    item.setOrderStatus(status);
                    item.setAid(kind);
                    orders.get(i).setOrderStatus(status);
                    orders.get(i).setAid(kind);
                    result.add(item);
                }
            }
            refreshList();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void initView() {
        // The null check makes setup and the first request happen once per fragment instance.
        if (orders == null) {
            type = getArguments().getString("type");
            orders = new ArrayList<>();
            // type must be a decimal integer string; a null or non-numeric argument makes
            // Integer.valueOf throw NumberFormatException.
            adapter = new SupplierOrderAdapter(orders, context, Integer.valueOf(type));
            recyclerView.setAdapter(adapter);
            requestOrders();
        }
    }

    private void requestOrders() {
        HashMap<String, String> params = new HashMap<>();
        // A user who is not logged in is sent as userid "0".
        if (LoginUtils.isLoggedIn()) {
            params.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        } else {
            params.put("userid", "0");

        }
        params.put("type", type);
        params.put("page", page + "");
        new ServiceFactory.ServiceBuilder().build(SupplierApi.class)
                .getSupplierOrderList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(context, true) {
                    @Override
                    public void onSuccess(ResultBean resultBean) {
                        // A first-page response replaces the list; later pages are appended.
                        if (page == 1) {
                            orders.clear();
                        }
                        List<OrderListItem> items = OrderListItem.parseListItems(resultBean.getJsonStr());
                        orders.addAll(items);

                        // Only entries with kind 0 count; at least 10 of them keep load-more on,
                        // e.g. 10 entries with one of another kind count 9 and turn it off.
                        int size = 0;
                        for (OrderListItem OrderListItem : items) {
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
                        // Undoes the increment made by onLoadMore so the same page is asked for
                        // again next time.
                        if (page > 1) {
                            page--;
                        }
                        TipsToast.showTips(SupplierOrderFragment.this.context, resultBean.getInfo(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFinish() {
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                        // Hides the loading state that a message-driven reload turned on with
                        // showLoading.
                        hideLoading();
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
                        page++;
                        requestOrders();
                        // 千万别忘了告诉控件加载完毕了哦！
                        pullToRefreshLayout.loadMoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    @Override
    public void onMessageEvent(Msg msg, MessageDispatcher.MessageListener.MessageAction action) {
        // Only received messages of type SystemMsgBean are considered; any other action or message
        // type is ignored.
        if (MessageDispatcher.MessageListener.MessageAction.RECEIVE_MSG == action && msg instanceof SystemMsgBean) {
            SystemMsgBean systemMsgBean = (SystemMsgBean) msg;
            int priority = systemMsgBean.getPriority();
            // Only these three priority values trigger a reload; any other priority leaves the
            // list as it is.
            if (priority == 638
                    || priority == 249
                    || priority == 221
                    ) {
                // The page, list and loading views are changed on the UI thread, so the reload is
                // posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        showLoading();
                        requestOrders();
                    }
                });
            }

        }
    }
}
