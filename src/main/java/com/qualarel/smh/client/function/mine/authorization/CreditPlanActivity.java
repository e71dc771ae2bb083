/*
 * Shows a supplier's credit plan: a gauge of credit balance against available balance, monthly and
 * overall figures, and a selectable list of credit log entries that can be sent to PayActivity for
 * payment. loadCredits fetches the data for one range ("month" or "all") and rebuilds the list
 * adapter each time it succeeds. onResume and the two range tabs call it, and currentTime
 * remembers the range so that a resume reloads the same one. Row selection reports back through
 * the adapter's callback, which updates the selected total and slides the bottom bar in or out,
 * while select-all and submit act on the latest adapter.
 */
package com.qualarel.smh.client.function.mine.authorization;

import android.content.Intent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.MineApi;
import com.qualarel.smh.client.function.mine.adapter.CreditPlanAdapter;
import com.qualarel.smh.client.function.mine.bean.OrderGroup;
import com.qualarel.smh.client.function.mine.bean.OrderGroup.OrderItem;
import com.qualarel.smh.client.function.mine.records.callback.RecordsLoadedCallback;
import com.qualarel.smh.client.function.purchase.PayActivity;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.LimitView;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditPlanActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout monthLayout;
    private TextView monthText;
    private LinearLayout allLayout;
    private TextView allText;
    private CheckBox checkAll;
    private Button submitButton;

    private LimitView limitView;
    private View topView;
    private RelativeLayout bottomLayout;
    private ListView creditListView;
    /**
     * Comes from the "supplier_id" extra, which MySupplierActivity fills from the tapped row's
     * supplier id.
     */
    private String supplierId;
    private CreditPlanAdapter adapter;
    private MineApi service;
    /**
     * Holds the range last chosen with the tabs, so that onResume reloads that range rather than
     * going back to "month".
     */
    private String currentTime = "month";

    private void findViews() {
        monthLayout = (LinearLayout) findViewById(R.id.ll_month);
        monthText = (TextView) findViewById(R.id.tv_month);
        allLayout = (LinearLayout) findViewById(R.id.ll_all);
        allText = (TextView) findViewById(R.id.tv_all);
        checkAll = (CheckBox) findViewById(R.id.cb_check_all);
        submitButton = (Button) findViewById(R.id.bt_submit);

        limitView = (LimitView) findViewById(R.id.ltv);
        creditListView = (ListView) findViewById(R.id.lv_credits);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_buttom);
        topView = findViewById(R.id.top);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first display, so each return to this screen
        // (e.g. from PayActivity) fetches the data again, for the currently selected range.
        loadCredits(currentTime);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_creditplan);
        TitleBar.addTitle(this, "授信计划");
        findViews();
    }

    @Override
    public void initData() {
        service = ServiceFactory.createService(MineApi.class);
        supplierId = getIntent().getStringExtra("supplier_id");
        // Highlights the month tab to match the starting value of currentTime, since the tabs show
        // the selection only through their background colours.
        monthLayout.setBackgroundColor(0xFFF5F5F5);
    }

    private void loadCredits(String time) {
        HashMap<String, String> params = new HashMap<>();
        // The user id is added only for a logged-in user, so otherwise the request goes out with
        // just the supplier and range.
        if (LoginUtils.isLoggedIn()) {
            params.put("userid", "" + ClientApplication.getInstance().loadLoginInfo().getUserId());
        }
        // If the activity was started without the extra, supplierId is null and string
        // concatenation sends the literal text "null".
        params.put("supplier_id", "" + supplierId);
        params.put("time", "" + time);
        service.getCreditIndex(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    // The response is reused as OrderGroup and OrderItem objects, whose field
                    // names do not match what they hold, so the getters later read back by
                    // matching setter rather than by name.
                    JsonHelper json = new JsonHelper(new JSONObject(result.getJsonStr()));
                    OrderGroup orderGroup = new OrderGroup();
                    JsonHelper data = new JsonHelper(json.getJsonObject("data"));
                    // credit_balance is kept in orderNo and available_balance in orderDate; these
                    // two values later become the gauge's total and amount.
                    orderGroup.setOrderNo(data.getString("credit_balance"));
                    orderGroup.setOrderDate(data.getString("available_balance"));
                    orderGroup.setPayStatus(data.getString("month"));
                    orderGroup.setTotalAmount(data.getString("all"));
                    orderGroup.setOrderStatus(data.getString("status"));

                    ArrayList<OrderItem> orderItems;
                    JsonHelper item;
                    // Each log entry becomes one OrderItem, with its money in productCode, which
                    // sumAmount adds up; order and array position are kept as returned.
                    JSONArray arr = data.getJsonArray("log");
                    orderItems=new ArrayList<>();
                    for (int i=0;i<arr.length();i++){
                        item=new JsonHelper(arr.getJSONObject(i));
                        OrderItem orderItem=new OrderItem();
                        orderItem.setProductName(item.getString("id"));
                        orderItem.setUnitPrice(item.getString("order_id"));
                        orderItem.setRemark(item.getString("status"));
                        orderItem.setImageUrl(item.getString("lasttime"));
                        orderItem.setProductCode(item.getString("money"));
                        orderItem.setCount(item.getString("name"));
                        orderItems.add(orderItem);
                    }
                    orderGroup.setItems(orderItems);

                    // The gauge is given the credit balance as its total and the available balance
                    // as its amount, and then animated on every successful load.
                    limitView.setTotal(Float.parseFloat(orderGroup.getOrderNo()));
                    limitView.setAmount(Float.parseFloat(orderGroup.getOrderDate()));
                    limitView.startAnimation();
                    monthText.setText(orderGroup.getPayStatus());
                    allText.setText(orderGroup.getTotalAmount());

                    // A fresh adapter is created on each load, replacing the one that the
                    // select-all box and submit button use.
                    adapter = new CreditPlanAdapter(CreditPlanActivity.this, orderGroup.getItems());
                    adapter.setListener(new RecordsLoadedCallback() {
                        @Override
                        public void onRecordsLoaded(ArrayList<OrderItem> logBeen) {
                            LogUtil.debug("CreditPlanActivity", "logBeen:" + logBeen);
                            // For example, selected rows with money "12.5" and "7.5" show "已选 20.0
                            // 元".
                            checkAll.setText("已选 " + sumAmount(logBeen) + " 元");
                            // slide the bottom bar in when something is selected, out when nothing is
                            if (logBeen.size() > 0) {
                                if (bottomLayout.getVisibility() == View.GONE) {
                                    // The bar starts one bar-height below its resting place and
                                    // moves up to it over 300 ms, and only if it was hidden, so
                                    // further selections do not replay the slide.
                                    TranslateAnimation translateAnimation = new TranslateAnimation(
                                            0, 0,
                                            bottomLayout.getHeight(), 0);
                                    translateAnimation.setDuration(300);
                                    bottomLayout.startAnimation(translateAnimation);
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (bottomLayout.getVisibility() == View.VISIBLE) {
                                    // This is the reverse slide, from rest down by the bar's
                                    // height, run only when the last selection is cleared while
                                    // the bar is showing.
                                    TranslateAnimation translateAnimation = new TranslateAnimation(
                                            0, 0,
                                            0, bottomLayout.getHeight());
                                    translateAnimation.setDuration(300);
                                    bottomLayout.startAnimation(translateAnimation);
                                    bottomLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    creditListView.setAdapter(adapter);
                    // Each load hides the bottom bar, so it reappears only through the selection
                    // callback sliding it in.
                    bottomLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean result) {
                // The server's message is shown as a toast anchored to the top view; the gauge and
                // list keep whatever the previous load left.
                ToastUtil.showToast(topView, result.getInfo(), -1);
            }
        });
    }

    @Override
    public void initListener() {
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The adapter is null until the first load succeeds, so toggling select-all before
                // then does nothing.
                if (adapter != null) {
                    adapter.selectAll(isChecked);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CreditPlanActivity.this, PayActivity.class);
                // Passes the adapter's selected ids with TYPE 1 to PayActivity; when the user
                // returns, onResume reloads the plan.
                intent.putExtra("ORDER_ID", adapter.getSelectedIds());
                intent.putExtra("TYPE", 1);
                startActivity(intent);
            }
        });

        allLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
    }

    /**
     * Adds up the money of the given entries as floats and returns the result as a string. It
     * gives "0.00" when the list is null or any amount cannot be parsed, while an empty list gives
     * "0.0" from the loop.
     */
    private String sumAmount(ArrayList<OrderItem> logBeen) {
        String string = "0.00";
        if (logBeen != null) {
            try {
                float amount = 0f;
                for (int i=0;i<logBeen.size();i++) {
                    amount += Float.parseFloat(logBeen.get(i).getProductCode());
                }
                string = "" + amount;
            } catch (NumberFormatException nfe) {
            }
        }
        return string;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_month:
                // Each tab grays its own background and whitens the other's, records its range in
                // currentTime, and reloads right away.
                monthLayout.setBackgroundColor(0xFFF5F5F5);
                allLayout.setBackgroundColor(0xFFFFFFFF);
                currentTime = "month";
                loadCredits("month");
                break;
            case R.id.ll_all:
                allLayout.setBackgroundColor(0xFFF5F5F5);
                monthLayout.setBackgroundColor(0xFFFFFFFF);
                currentTime = "all";
                loadCredits("all");
                break;
        }
    }
}
