/*
 * Shows one paged list of a supplier's goods for a given order type, as one tab of the supplier
 * home page. newInstance packs the supplier id and order type into arguments; initView reads them,
 * creates the adapter over the items list and loads page 1 only on first creation. Pull-to-refresh
 * resets to page 1 and pull-up loads the next page, both guarded by the loading flag, which the
 * request's onFinish clears. Each reply adds goods, toggles the empty view and keeps load-more
 * enabled only while full pages arrive.
 */
package com.qualarel.smh.client.function.supplier;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseFragment;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.supplier.adapter.GoodsPairAdapter;
import com.qualarel.smh.client.function.supplier.model.SupplierPageResult;
import com.qualarel.smh.client.function.supplier.api.SupplierApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.ToastUtil;
import com.qualarel.smh.client.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplierListFragment extends BaseFragment {

    private LinearLayout emptyLayout;
    private XListView listView;
    private GoodsPairAdapter adapter;
    private String orderType;
    /**
     * Created once per fragment instance and kept when the view is re-created, so returning to the
     * tab reuses the loaded goods instead of reloading.
     */
    private List<SupplierPageResult.SupplierItem> items;
    private SupplierApi supplierApi;
    private String supplierId;
    /**
     * Current page; it is raised before a load-more and lowered again on failure, so the next
     * attempt asks for the same page.
     */
    private int page = 1;
    /**
     * Set by the listener before each pull request and cleared in onFinish, so a refresh or
     * load-more started while a request is running is ignored. The first load from initView
     * doesn't set it.
     */
    private boolean loading;
    private boolean hasMore;
    private Context context;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.supplier_home_list, null, false);
        listView = (XListView) view.findViewById(R.id.home_list);
        emptyLayout = (LinearLayout) view.findViewById(R.id.home_list_bg);
        return view;
    }

    @Override
    public void initView() {
        // These keys must match the ones newInstance writes.
        supplierId = getArguments().getString("");
        orderType = getArguments().getString("TYPE");
        supplierApi = ServiceFactory.createService(SupplierApi.class);
        if (items == null) {
            items =  new ArrayList<>();
            loadData();
        }
        adapter = new GoodsPairAdapter(context, items);
        listView.setAdapter(adapter);
        // hasMore stays false until a reply brings a full page, so pull-up loading starts
        // disabled.
        listView.setPullLoadEnable(hasMore);
        listView.setVerticalScrollBarEnabled(false);
        refreshAdapter();
    }

    public void loadData() {
        String userId = "0";
        if (LoginUtils.isLoggedIn()) {
            userId =
                  ClientApplication.getInstance().loadLoginInfo().getUserId();
        }
        Map<String, String> map = new HashMap<>();
        map.put("", supplierId);
        map.put("userid", userId);
        map.put("order", orderType);
        map.put("page", String.valueOf(page));

        supplierApi.fetchStoreList(map)
              .enqueue(new DialogCallback<ResultBean>(context, false) {
                  @Override
                  public void onSuccess(ResultBean result) {
                      // Page 1 replaces the list; later pages are appended to it.
                      if (page == 1) {
                          items.clear();
                      }
                      SupplierPageResult pageResult = SupplierPageResult.parse(result.getJsonStr());
                      items.addAll(pageResult.getGoods());
                      refreshAdapter();
                      // a page with fewer than 10 items is the last one
                      hasMore = pageResult.getGoods().size() < 10 ? false : true;
                      listView.setPullLoadEnable(hasMore);
                  }

                  @Override
                  public void onFail(ResultBean result) {
                      // Undoes the page++ from onLoadMore so a retry fetches the failed page; page
                      // 1 is never lowered.
                      if (page > 1) {
                          page--;
                      }
                      ToastUtil.showError(emptyLayout, result.getInfo(), -1);
                  }

                 @Override
                  public void onFinish() {
                     // Runs after both success and failure, releasing the guard and ending
                     // whichever pull animation is running.
                     loading = false;
                     listView.stopRefresh();
                     listView.stopLoadMore();
                  }
              });
    }

    @Override
    public void initData() {
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    loading = true;
                    page = 1;
                    loadData();
                }
            }

            @Override
            public void onLoadMore() {
                if (!loading) {
                    loading = true;
                    page++;
                    loadData();
                }
            }
        });
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    public void updateEmptyView() {
        // The empty layout is visible whenever no goods are held, including before the first
        // reply.
        if (items.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public static SupplierListFragment newInstance(String supplierId, String orderType) {
        SupplierListFragment fragment = new SupplierListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("", supplierId);
        bundle.putString("TYPE",orderType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved for the adapter and the request callbacks, which use it after the fragment is
        // attached.
        this.context = context;
    }
}
