/*
 * A tab screen that lists suppliers in a single XListView, fed from one of two sources. A
 * logged-in user gets their own paged supplier list from SupplierApi, while a logged-out user gets
 * paged supplier logos from GoldApi. onResume resets page to 1 and rebuilds the adapter for the
 * current login state, which also fires the first load. Pull-to-refresh and load-more share the
 * page counter and the loading flag; each request's onFinish clears the flag and stops both list
 * indicators. When the logged-in list's first page is empty, the screen adds the add-entry header
 * and switches the list over to the logos.
 */
package com.qualarel.smh.client.function.supplier;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.index.api.GoldApi;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.supplier.adapter.LogoPairAdapter;
import com.qualarel.smh.client.function.supplier.adapter.SupplierListAdapter;
import com.qualarel.smh.client.function.supplier.api.SupplierApi;
import com.qualarel.smh.client.function.supplier.model.SupplierBean;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.tabhome.BaseTabActivity;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.ToastUtil;
import com.qualarel.smh.client.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplierActivity extends BaseTabActivity {

    private TextView addButton;
    private XListView listView;
    private List<SupplierBean> supplierList;
    /**
     * Holds the index-package SupplierBean used for logos, which is a different type from the one
     * in supplierList.
     */
    private List<com.qualarel.smh.client.function.index.bean.SupplierBean> indexList;
    private LogoPairAdapter indexAdapter;
    private SupplierListAdapter supplierAdapter;
    private SupplierApi supplierApi;
    private GoldApi indexApi;
    /**
     * Starts false, so the first setPullLoadEnable call keeps load-more off until a full page has
     * arrived.
     */
    private boolean hasMore;
    /**
     * Set by the refresh and load-more handlers before they send a request, and cleared in
     * onFinish. While it is true, further pulls are ignored.
     */
    private boolean loading;
    /**
     * One-based page number sent to the server. It is raised before a load-more request and
     * lowered again if that request fails, so the same page is asked for next time.
     */
    private int page = 1;

    private View noDataHeadView;
    private TextView addTipView;
    private TextView logoTipView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_supplier);
        anchorView = findViewById(R.id.titleBar);
        addButton = (TextView) findViewById(R.id.add);
        listView = (XListView) findViewById(R.id.supplier_list);
        // Inflated without a parent and kept detached until showAddEntry adds it as a list header.
        noDataHeadView = LayoutInflater.from(this).inflate(R.layout.supplier_no_data_head_layout, null);
        addTipView = (TextView) noDataHeadView.findViewById(R.id.add_tv);
        logoTipView = (TextView) noDataHeadView.findViewById(R.id.logo_tv);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (LoginUtils.isLoggedIn()) {
                    SupplierAddActivity.start(SupplierActivity.this);
                } else {
                    LoginUtils.openLoginPage(SupplierActivity.this);
                }

            }
        });
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Drops the pull while a request is still running, so refresh and load-more cannot
                // overlap.
                if (!loading) {
                    loading = true;
                    // Going back to page 1 makes onSuccess clear the list, so a refresh replaces
                    // the data instead of appending to it.
                    page = 1;
                    if (LoginUtils.isLoggedIn()) {
                        loadSupplierList(false);
                    } else {
                        loadIndexList(false);
                    }

                }
            }

            @Override
            public void onLoadMore() {
                if (!loading) {
                    loading = true;
                    // The page is advanced before the request. onFail undoes the increment.
                    page++;
                    if (LoginUtils.isLoggedIn()) {
                        loadSupplierList(false);
                    } else {
                        loadIndexList(false);
                    }
                }
            }
        });
    }

    public void loadSupplierList(boolean showProgress) {
        String userid = "0";
        if (LoginUtils.isLoggedIn()) {
            userid = ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userid", userid);
        paramsMap.put("page", String.valueOf(page));
        supplierApi.fetchSupplierList(paramsMap).enqueue(new DialogCallback<ResultBean>(this, showProgress) {
            @Override
            public void onSuccess(ResultBean result) {
                // Only the first page clears the list; later pages are appended after the items
                // already shown.
                if (page == 1) {
                    supplierList.clear();
                }
                List<SupplierBean> list = SupplierBean.parseList(result.getJsonStr());
                if (list.size() > 0) {
                    supplierList.addAll(list);
                    supplierAdapter.notifyDataSetChanged();
                    // A page with fewer than 10 items is taken as the last one. For example, 10
                    // items leave load-more on, while 7 turn it off.
                    hasMore = list.size() < 10 ? false : true;
                    listView.setPullLoadEnable(hasMore);
                    // Once real data arrives, the add-entry header is taken off the list.
                    listView.removeHeaderView(noDataHeadView);
                } else if (page == 1) {
                    showAddEntry();
                    initIndexAdapter(false);
                } else {
                    // An empty later page ends paging, and page stays on that empty page number.
                    hasMore = false;
                    listView.setPullLoadEnable(hasMore);
                }
            }

            @Override
            public void onFail(ResultBean result) {
                // Undoes the load-more increment, so the failed page is requested again. Page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }
                ToastUtil.show(addButton, result.getInfo(), -1);
            }

            @Override
            public void onFinish() {
                // Runs for every request started here, including the ones started from onResume.
                loading = false;
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    public void loadIndexList(boolean showProgress) {
        String userid = "0";
        if (LoginUtils.isLoggedIn()) {
            userid = ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userid", userid);
        paramsMap.put("page", String.valueOf(page));
        indexApi.getSupplierLogo(paramsMap).enqueue(new DialogCallback<ResultBean>(this, showProgress) {
            @Override
            public void onSuccess(ResultBean result) {
                if (page == 1) {
                    indexList.clear();
                }
                List<com.qualarel.smh.client.function.index.bean.SupplierBean> list =
                        com.qualarel.smh.client.function.index.bean.SupplierBean.parseList(result.getJsonStr());
                if (list.size() > 0) {
                    // The logo tip is shown only while logos are present. This path leaves hasMore
                    // and the load-more setting unchanged.
                    logoTipView.setVisibility(View.VISIBLE);
                    logoTipView.setText("");
                    indexList.addAll(list);
                    indexAdapter.notifyDataSetChanged();

                } else {
                    logoTipView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(ResultBean result) {
                if (page > 1) {
                    page--;
                }
                ToastUtil.show(addButton, result.getInfo(), -1);

            }

            @Override
            public void onFinish() {
                loading = false;
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * Creates a fresh service, list and adapter on every call, so each onResume drops the old
     * items and fetches page 1 with a progress dialog. loadSupplierList depends on the supplierApi
     * and supplierList set here.
     */
    public void initSupplierAdapter() {
        supplierApi = ServiceFactory.createService(SupplierApi.class);
        supplierList = new ArrayList<>();
        supplierAdapter = new SupplierListAdapter(this, supplierList);
        listView.setAdapter(supplierAdapter);
        listView.setPullLoadEnable(hasMore);
        listView.setVerticalScrollBarEnabled(false);
        loadSupplierList(true);
    }

    /**
     * Like initSupplierAdapter, but for logos; loadIndexList depends on the indexApi and indexList
     * set here. The progress flag is true from onResume and false when switching from an empty
     * supplier list.
     */
    public void initIndexAdapter(boolean showProgress) {
        indexApi = ServiceFactory.createService(GoldApi.class);
        indexList = new ArrayList<>();
        indexAdapter = new LogoPairAdapter(this, indexList);
        listView.setAdapter(indexAdapter);
        listView.setPullLoadEnable(hasMore);
        listView.setVerticalScrollBarEnabled(false);
        loadIndexList(showProgress);
    }

    //显示品目配对添加入口
    public void showAddEntry() {
        // The header is added only while the list reports exactly one header, so repeated calls do
        // not stack copies of noDataHeadView.
        if (listView.getHeaderViewsCount() == 1) {
            listView.addHeaderView(noDataHeadView);
        }
        // The click handler is set again on every call. Adding requires a login, just like the add
        // button in initListener.
        addTipView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (LoginUtils.isLoggedIn()) {
                    SupplierAddActivity.start(SupplierActivity.this);
                } else {
                    LoginUtils.openLoginPage(SupplierActivity.this);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        // the list is rebuilt from its first page
        page = 1;
        // The data source is chosen again on every resume, so logging in or out elsewhere switches
        // the list on return.
        if (!LoginUtils.isLoggedIn()) {
            showAddEntry();
            initIndexAdapter(true);
        } else {
            initSupplierAdapter();
        }
        super.onResume();
    }
}
