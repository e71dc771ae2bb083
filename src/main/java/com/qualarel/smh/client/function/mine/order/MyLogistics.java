/*
 * Shows the tracking details of one order. It reads the order id and type from its launching
 * intent and posts them, with the logged-in user id, to the delivery-detail service. The returned
 * trace entries fill a pull-to-refresh list, under a header that shows the payment, carrier and
 * delivery code. Each pull-down repeats the same request, and each success replaces the parsed
 * info and builds a new adapter, so entries are never appended across refreshes. The root layout
 * stays hidden until a request starts, and an empty-state layout takes the list's place when no
 * traces come back.
 */
package com.qualarel.smh.client.function.mine.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.adapter.LogisticsAdapter;
import com.qualarel.smh.client.function.mine.bean.ExpressInfo;
import com.qualarel.smh.client.function.mine.supplier.SupplierApi;
import com.qualarel.smh.client.http.api.ObserverCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.XListView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;

public class MyLogistics extends BaseActivity {

    private XListView listView;

    private String orderId;
    private String orderType;
    private LinearLayout rootLayout;
    private LogisticsAdapter logisticsAdapter;
    /**
     * Holds the latest parsed response. Each successful load replaces it entirely, and
     * updateEmptyState reads it.
     */
    private ExpressInfo logisticsInfo;
    private TextView payText;
    private TextView nameText;
    private TextView numberText;
    private TextView noneText;
    private View topView;
    private boolean firstLoad = true;
    private LinearLayout nameLayout;
    private LinearLayout numberLayout;
    private String pendingValue = null;
    private LinearLayout emptyLayout;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_logistics);

        TitleBar.addTitle(this, "订单跟踪", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = (XListView) findViewById(R.id.logistics_list);
        // The header is inflated with no parent and added to the list, so its text views are
        // looked up through headView rather than the activity, and it scrolls with the traces.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_logistics_head, null);
        payText = (TextView) headView.findViewById(R.id.logistic_pay);
        nameText = (TextView) headView.findViewById(R.id.logistic_name);
        numberText = (TextView) headView.findViewById(R.id.logistic_number);
        noneText = (TextView) headView.findViewById(R.id.logistics_none_tv);
        listView.addHeaderView(headView);

        nameLayout = (LinearLayout) findViewById(R.id.logistic_name_ll);
        numberLayout = (LinearLayout) findViewById(R.id.logistic_number_ll);

        topView = findViewById(R.id.loPSATop);
        rootLayout = (LinearLayout) findViewById(R.id.quanju_ll);

        emptyLayout = (LinearLayout) findViewById(R.id.my_logistics_list_bg);

    }


    @Override
    public void initData() {
        // These keys must match the ones start() writes. rootLayout and listView used below are
        // assigned in initView, so that must already have run.
        orderId = getIntent().getStringExtra("order_id");
        orderType = getIntent().getStringExtra("type");
        // Kept hidden until onStart of the first request makes it visible.
        rootLayout.setVisibility(View.GONE);

        // This is a placeholder that onSuccess replaces with the parsed result.
        logisticsInfo = new ExpressInfo();
        listView.setPullRefreshEnable(true);
        // Load-more stays off, which matches the empty onLoadMore handler below.
        listView.setPullLoadEnable(false);
        listView.setVerticalScrollBarEnabled(false);
        loadLogistics();
    }

    @Override
    public void initListener() {
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // A pull-down reruns the whole request, and the response handlers end the refresh
                // indicator.
                loadLogistics();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Chooses between list and empty layout by trace count. Because the header belongs to the
     * list, zero traces also hide the payment, carrier and code text.
     */
    private void updateEmptyState() {
        if (logisticsInfo.getTraces().size() == 0) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void loadLogistics() {
        //loading data
        HashMap<String, String> map = new HashMap<>();
        // The request body holds the stored login's user id plus the order id and type taken from
        // the intent.
        map.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        map.put("orderid", orderId);
        map.put("type", orderType);

        // The call runs on the io scheduler, and its callbacks run on the main thread, so the
        // handlers below can update views directly.
        new ServiceFactory.ServiceBuilder().build(SupplierApi.class).getDeliverDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverCallback<ResultBean>(MyLogistics.this, false) {
                    @Override
                    public void onSuccess(ResultBean data) {
                        logisticsInfo = ExpressInfo.parseExpress(data.getJsonStr());
                        //更新界面
                        updateEmptyState();

                        payText.setText(logisticsInfo.getPaymentName());
                        nameText.setText(logisticsInfo.getExpressName());
                        numberText.setText(logisticsInfo.getDeliveryCode());
                        // A fresh adapter is built for each success, backed by this response's
                        // trace list, instead of refreshing the old one.
                        logisticsAdapter = new LogisticsAdapter(MyLogistics.this, logisticsInfo.getTraces());
                        listView.setAdapter(logisticsAdapter);
                        // Stopping the refresh here and in onFail means a pull-down finishes
                        // whichever way the request ends.
                        listView.stopRefresh();
                    }

                    @Override
                    public void onFail(ResultBean error) {
                        // On failure the previous data and adapter stay in place, and only the
                        // server's info message is shown.
                        TipsToast.showTips(MyLogistics.this, error.getInfo(), Toast.LENGTH_SHORT);
                        listView.stopRefresh();
                    }

                    @Override
                    public void onStart() {
                        // Shows the page.
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Launch helper. The extras it writes are exactly what initData reads back, so the keys must
     * stay in sync.
     */
    public static void start(Context context, String order_id, String orderType) {
        Intent intent = new Intent();
        intent.putExtra("order_id", order_id);
        intent.putExtra("type", orderType);
        intent.setClass(context, MyLogistics.class);
        context.startActivity(intent);
    }
}
