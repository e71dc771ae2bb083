/*
 * Lists a supplier's agents, with a brand-type filter, two sortable columns and a keyword search.
 * Search, pull-to-refresh, load-more, filtering and sorting each reset or advance page and then
 * call loadAgents. loadAgents builds the request from the shared fields and posts
 * SupplierApi.getOrderList on the io scheduler, with results delivered on the main thread. The
 * loading flag lets only one request run at a time, and the refresh argument decides whether rows
 * are replaced or appended. Each response also rewrites supplierId and brandType and rebuilds the
 * filter popup from its type_list. Tapping a row opens AgentDetailActivity for that agent.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.adapter.AgentManageAdapter;
import com.qualarel.smh.client.function.mine.bean.PaymentInfo;
import com.qualarel.smh.client.function.mine.bean.ProductItem;
import com.qualarel.smh.client.function.purchase.MorePopupWindow;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.XListView;
import com.qualarel.smh.client.views.TitleBar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentManageActivity extends BaseActivity implements View.OnClickListener {
    private View purchaseTimeLine;
    private EditText searchInput;
    /**
     * Null until the first successful loadAgents calls loadTypes. Until then, tapping the filter
     * tab only highlights it.
     */
    private MorePopupWindow typeFilterPopup;

    private SupplierApi api;
    /**
     * Sent as brand_type only when not empty. Each response overwrites it with the server's
     * brand_type.
     */
    private String brandType;
    /**
     * The search keyword, sent as brand_name only when not empty.
     */
    private String brandName;
    private XListView listView;
    private AgentManageAdapter adapter;
    /**
     * The same list object the adapter holds, so it is cleared and filled in place and never
     * replaced.
     */
    private List<ProductItem> items;
    private LinearLayout goldAgentLayout;
    private LinearLayout purchaseLayout;
    private LinearLayout timeLayout;
    private ImageView purchaseIcon;
    private ImageView timeIcon;
    private TextView goldAgentText;
    private TextView purchaseText;
    private TextView timeText;
    private View goldAgentLine;
    private View purchaseLine;
    /**
     * Sort state for each column: 0 is default, 1 ascending, 2 descending. Each column keeps its
     * own state, so returning to a column continues its toggle from where it was.
     */
    private int purchaseOrder = 0;
    private int timeOrder = 0;

    private String supplierId = "0";
    /**
     * Sent as "order". Holds the active column's sort state as a string.
     */
    private String orderState = "0";
    /**
     * Sent as "order_type": "1" sorts by purchase amount, "2" by time.
     */
    private String orderType = "0";
    /**
     * Starts at 1. Load-more advances it and a failed load-more steps it back.
     */
    private int page = 1;
    /**
     * Set true while a request is in flight. loadAgents sends nothing while it is set.
     */
    private Boolean loading = false;
    /**
     * Passed to ObserverCallback as its second argument when a request is subscribed. Filter and
     * sort set it true, and the pull gestures set it false.
     */
    private Boolean refreshing = true;

    @Override
    public void initView() {
        setContentView(R.layout.activity_agent_manage);
        TitleBar.addTitle(this, "代理商管理");
        listView = (XListView)findViewById(R.id.agent_manage_list);
        goldAgentLayout = (LinearLayout) findViewById(R.id.gold_agent_layout);
        purchaseLayout = (LinearLayout) findViewById(R.id.purchase_layout);
        timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        purchaseIcon = (ImageView) findViewById(R.id.purchase_iv);
        timeIcon = (ImageView) findViewById(R.id.time_iv);
        goldAgentText = (TextView)findViewById(R.id.gold_agent_tv);
        purchaseText = (TextView) findViewById(R.id.purchase_tv);
        timeText = (TextView) findViewById(R.id.purchase_time_tv);
        goldAgentLine = findViewById(R.id.gold_agent_view);
        purchaseLine = findViewById(R.id.purchase_view);
        purchaseTimeLine = findViewById(R.id.purchase_time_view);
        searchInput = (EditText) findViewById(R.id.research_goods);

        // Load-more stays off until a response returns at least 10 rows.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        highlightTab(0);
    }

    @Override
    public void initData() {
        // Set by start(). The first response replaces it with the server's supplier_id.
        supplierId = getIntent().getStringExtra("supplier_id");
        api = ServiceFactory.createService(SupplierApi.class);

        items = new ArrayList<>();
        adapter = new AgentManageAdapter(items, this);
        listView.setAdapter(adapter);
        // The first load uses refresh mode, which clears the list before filling it.
        loadAgents(true);
    }

    @Override
    public void initListener() {
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key code is checked, so the down and up events of one Enter press both
                // run this. While the first request is still in flight, loadAgents drops the
                // second.
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    brandName = searchInput.getText().toString();
                    // A new keyword starts again from the first page, and refresh mode replaces
                    // the rows.
                    page = 1;
                    loadAgents(true);
                    return true;
                }
                return false;
            }
        });

        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 and replaces the rows.
                page = 1;
                refreshing = false;
                loadAgents(true);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request is made. A call made while a request
                // is in flight is dropped without advancing it.
                if (loading) {
                    return;
                }
                // If this request fails, onFail steps the page back. For example, a failed page 3
                // leaves page at 2, so the next load-more asks for 3 again.
                page++;
                refreshing = false;
                loadAgents(false);
            }
        });

        goldAgentLayout.setOnClickListener(this);
        purchaseLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions count the list's header rows; the pull footer maps to no row.
                int row = i - listView.getHeaderViewsCount();
                if (row >= 0 && row < items.size()) {
                    Intent intent = new Intent(AgentManageActivity.this, AgentDetailActivity.class);
                    // ProductItem fields are reused here: quantity holds the agent's userid and
                    // image holds its supplier_id, as loadAgents fills them.
                    intent.putExtra("store_userid", items.get(row).getQuantity());
                    intent.putExtra("supplier_id", items.get(row).getImage());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Launches the screen with the supplier_id extra that initData reads.
     */
    public static void start(Context context, String supplierId) {
        Intent intent = new Intent(context, AgentManageActivity.class);
        intent.putExtra("supplier_id", supplierId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gold_agent_layout:
                // The filter tab is highlighted even when the popup does not exist yet.
                highlightTab(0);
                // 根据代理品牌过滤
                if (typeFilterPopup != null) {
                    typeFilterPopup.showAtAnchor();
                }
                break;
            case R.id.purchase_layout:
                // 根据采购价排序
                toggleSort(1, purchaseIcon);
                break;
            case R.id.time_layout:
                // 根据创建时间排序
                toggleSort(2, timeIcon);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the filter label and brand id and goes back to page 1 with order "0". It leaves
     * orderType and the per-column toggle states alone. An empty id leaves brand_type out of the
     * request, because loadAgents skips empty values.
     */
    public void filterByBrand(String name, String id) {
        goldAgentText.setText(name);
        brandType = id;
        page = 1;
        refreshing = true;
        highlightTab(0);
        // 默认排序
        orderState = "0";
        loadAgents(true);
    }

    // 排序方式变更
    public void toggleSort(int position, ImageView icon) {
        page = 1;
        refreshing = true;
        highlightTab(position);
        int state = 0;
        if (position == 1) {
            state = purchaseOrder;
        } else if (position == 2) {
            state = timeOrder;
        }

        switch (state) {
            case 0:
                // 由默认状态变为升序
                state = 1;
                break;
            case 1:
                // 由升序变为降序
                state = 2;
                break;
            case 2:
                // 由降序变为升序
                state = 1;
                break;
        }

        if (position == 1) {
            purchaseOrder = state;
        } else if (position == 2) {
            timeOrder = state;
        }

        orderState = "" + state;
        // 1 sorts by purchase amount, 2 by time
        orderType = "" + position;
        // A position of 0 updates the fields but sends no request.
        if (position != 0) {
            loadAgents(true);
        }

        // After the toggle above, state is 1 or 2 here, so the icon shows ascending or descending.
        switch (state) {
            case 0:
                // 默认排序
                icon.setImageResource(R.drawable.btn_unselected);
                break;
            case 1:
                // 升序
                icon.setImageResource(R.drawable.btn_increase_sel);
                break;
            case 2:
                // 降序
                icon.setImageResource(R.drawable.btn_decrease_sel);
                break;
        }
    }

    // 高亮选中项
    private void highlightTab(int position) {
        // Marks one tab as selected and shows its underline. Values other than 0, 1 and 2 change
        // nothing.
        switch (position) {
            case 0:
                goldAgentText.setSelected(true);
                purchaseText.setSelected(false);
                timeText.setSelected(false);
                goldAgentLine.setVisibility(View.VISIBLE);
                purchaseLine.setVisibility(View.GONE);
                purchaseTimeLine.setVisibility(View.GONE);
                break;
            case 1:
                goldAgentText.setSelected(false);
                purchaseText.setSelected(true);
                timeText.setSelected(false);
                goldAgentLine.setVisibility(View.GONE);
                purchaseLine.setVisibility(View.VISIBLE);
                purchaseTimeLine.setVisibility(View.GONE);
                break;
            case 2:
                goldAgentText.setSelected(false);
                purchaseText.setSelected(false);
                timeText.setSelected(true);
                goldAgentLine.setVisibility(View.GONE);
                purchaseLine.setVisibility(View.GONE);
                purchaseTimeLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the filter popup from type_list, reusing PaymentInfo: cardNo holds the brand_type
     * id and bankName the display name. The first entry is "全部" with an empty id. Each successful
     * load replaces the popup. If parsing throws, the earlier popup is kept.
     */
    public void loadTypes(JsonHelper data) {
        try {
            JSONArray types = data.getJSONArray("type_list");
            List<PaymentInfo> items = new ArrayList<>();
            PaymentInfo info = new PaymentInfo();
            info.setCardNo("");
            info.setBankName("全部");
            items.add(info);
            for (int i = 0; i < types.length(); i++) {
                info = new PaymentInfo();
                JsonHelper item = new JsonHelper(types.getJSONObject(i));
                String id = item.getString("brand_type");
                String name = item.getString("name");
                info.setCardNo(id);
                info.setBankName(name);
                items.add(info);
            }
            typeFilterPopup = new MorePopupWindow(this, goldAgentLayout, items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取代理商列表
    public void loadAgents(final Boolean refresh) {
        // The map is built before the loading check. If a request is in flight, this call returns
        // without sending, but any page or sort change the caller made stays in the fields and
        // goes out with the next request.
        Map<String, String> data = new HashMap<>();
        if (!TextUtils.isEmpty(brandType)) {
            data.put("brand_type", brandType);
        }
        data.put("supplier_id", supplierId);
        data.put("order", orderState);
        data.put("order_type", orderType);
        data.put("page", "" + page);
        if (!TextUtils.isEmpty(brandName)) {
            data.put("brand_name", brandName);
        }

        if (!loading) {
            loading = true;
            // The request runs on the io scheduler and callbacks arrive on the main thread, so
            // they can touch the views and the list.
            api.getOrderList(data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ObserverCallback<ResultBean>(this, refreshing) {
                @Override
                public void onSuccess(ResultBean result) {
                    // Cleared first, so onFail, reached from the catch below, and any later call
                    // both see it cleared.
                    loading = false;
                    try {
                        // The rows are cleared before parsing. If parsing then throws, onFail
                        // redraws the list without the old rows.
                        if (refresh) {
                            items.clear();
                        }

                        JsonHelper obj = new JsonHelper(new JSONObject(result.getJsonStr()));
                        JsonHelper data = new JsonHelper(obj.getJSONObject("data"));
                        // The server's supplier_id and brand_type replace the local values, so the
                        // next request uses them.
                        supplierId = data.getString("supplier_id");
                        brandType = data.getString("brand_type");
                        goldAgentText.setText(data.getString("type_name"));
                        loadTypes(data);

                        JSONArray info = data.getJSONArray("info");
                        for (int i = 0; i < info.length(); i++) {
                            // Field mapping read by the adapter and the row click: id is brand_id,
                            // price is type_name, quantity is userid, image is supplier_id, status
                            // is sid, specifications is real_amount, and remark is new_time.
                            ProductItem product = new ProductItem();
                            JsonHelper item = new JsonHelper(info.getJSONObject(i));
                            product.setId(item.getString("brand_id"));
                            product.setName(item.getString("name"));
                            product.setPrice(item.getString("type_name"));
                            product.setQuantity(item.getString("userid"));
                            product.setImage(item.getString("supplier_id"));
                            product.setStatus(item.getString("sid"));
                            product.setSpecifications(item.getString("real_amount"));
                            product.setRemark(item.getString("new_time"));
                            items.add(product);
                        }

                        adapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        // Ten rows count as a full page. For example, 7 rows disable load-more,
                        // while exactly 10 enable it, and a later short or empty page disables it
                        // again.
                        if (info.length() < 10) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error is treated as a failure, so a load-more page is stepped
                        // back.
                        onFail(result);
                    }
                }

                @Override
                public void onFail(ResultBean result) {
                    // Failure clears the loading flag, steps back a load-more page and stops both
                    // list indicators. Rows already shown are kept.
                    loading = false;
                    // A refresh request reset page to 1 and did not advance it, so only a
                    // load-more is stepped back.
                    if (!refresh) {
                        page--;
                    }
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            });
        }
    }
}
