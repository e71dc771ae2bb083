/*
 * Shows one agent's details. initData reads the store_userid and supplier_id extras and posts them
 * to SupplierApi.getStoreInfo. On success it fills the text views from the "data" object of the
 * JSON body. On failure, or if the body cannot be parsed, the views keep whatever the layout gave
 * them.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.TitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentDetailActivity extends BaseActivity {
    private TextView nameView;
    private TextView timeView;
    private TextView typeView;
    private TextView leaderView;
    private TextView phoneView;
    private TextView addressView;
    private TextView purchaseView;
    private TextView policyView;
    private SupplierApi api;

    /**
     * These defaults are replaced in initData. getStringExtra returns null when an extra is
     * missing, so a missing extra becomes null here, not "0".
     */
    private String storeUserId = "0";
    private String supplierId = "0";

    @Override
    public void initView() {
        setContentView(R.layout.activity_agent_detail);
        TitleBar.addTitle(this, "代理商详情");
        nameView = (TextView) findViewById(R.id.agent_detail_name);
        timeView = (TextView) findViewById(R.id.agent_detail_time);
        typeView = (TextView) findViewById(R.id.agent_detail_type);
        leaderView = (TextView) findViewById(R.id.agent_detail_leader);
        phoneView = (TextView) findViewById(R.id.agent_detail_phone);
        addressView = (TextView) findViewById(R.id.agent_detail_address);
        purchaseView = (TextView) findViewById(R.id.agent_detail_purchase);
        policyView = (TextView) findViewById(R.id.agent_detail_policy);
    }

    @Override
    public void initData() {
        // AgentManageActivity sets both extras from the tapped row's userid and supplier_id.
        storeUserId = getIntent().getStringExtra("store_userid");
        supplierId = getIntent().getStringExtra("supplier_id");

        api = ServiceFactory.createService(SupplierApi.class);

        Map<String, String> data = new HashMap<>();
        data.put("store_userid", storeUserId);
        data.put("supplier_id", supplierId);
        api.getStoreInfo(data).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    // A malformed body or a missing "data" object throws JSONException, which is
                    // caught below. Views set before the failing field keep their new text.
                    JsonHelper obj = new JsonHelper(new JSONObject(result.getJsonStr()));
                    JsonHelper item = new JsonHelper(obj.getJSONObject("data"));
                    nameView.setText(item.getString("name"));
                    timeView.setText(item.getString("addtime"));
                    leaderView.setText(item.getString("commencial_deputy"));
                    phoneView.setText(item.getString("deputy_phone"));
                    addressView.setText(item.getString("address"));
                    // The yuan sign is put in front of the raw amount string, for example "120.00"
                    // becomes "￥120.00".
                    purchaseView.setText("￥" + item.getString("real_amount"));
                    policyView.setText(item.getString("type_name"));
                    // The type view and the policy view both show type_name.
                    typeView.setText(item.getString("type_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean result) {

            }
        });
    }

    @Override
    public void initListener() {

    }
}
