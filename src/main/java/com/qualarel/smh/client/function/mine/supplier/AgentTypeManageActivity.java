/*
 * Lists the logged-in user's agent types in a RecyclerView. initData takes the user id from the
 * application's login info and creates SupplierApi. It gives the adapter the shared list together
 * with that api and user id. loadTypes then posts userid to getAgentList and replaces the list
 * with the parsed "data" array. Both pull gestures are turned off, so the list is filled only when
 * loadTypes runs from initData. Other screens open it through start().
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.adapter.AgentTypeManageAdapter;
import com.qualarel.smh.client.function.mine.bean.ContactInfo;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.PullToRefreshLayout;
import com.qualarel.smh.client.views.ViewUtil.PullableRecyclerView;
import com.qualarel.smh.client.views.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentTypeManageActivity extends BaseActivity {
    private PullableRecyclerView typeList;
    private PullToRefreshLayout refreshLayout;
    private AgentTypeManageAdapter adapter;
    private List<ContactInfo> items;
    private LinearLayoutManager layoutManager;
    private SupplierApi api;
    /**
     * Replaced in initData by the logged-in user's id.
     */
    private String userId = "0";

    @Override
    public void initView() {
        setContentView(R.layout.activity_agent_type_manage);
        TitleBar.addTitle(this, "代理商类型管理");
        typeList = (PullableRecyclerView) findViewById(R.id.agent_type_list);
        refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_ll));
        // Both pull directions are off, so the layout never asks for more or fresher data.
        refreshLayout.setCanLoadmore(false);
        refreshLayout.setCanRefresh(false);
    }

    @Override
    public void initData() {
        userId = ClientApplication.getInstance().loadLoginInfo().getUserId();

        api = ServiceFactory.createService(SupplierApi.class);
        layoutManager = new LinearLayoutManager(this);
        typeList.setLayoutManager(layoutManager);
        typeList.setItemAnimator(new DefaultItemAnimator());
        items = new ArrayList<>();
        // The adapter holds this same list, which loadTypes clears and fills in place.
        adapter = new AgentTypeManageAdapter(items, this, api, userId);
        typeList.setAdapter(adapter);

        loadTypes();
    }

    @Override
    public void initListener() {

    }

    /**
     * No extras are needed, because the screen takes the user from the login info.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AgentTypeManageActivity.class);
        context.startActivity(intent);
    }

    private void loadTypes() {
        Map<String, String> data = new HashMap<>();
        data.put("userid", userId);
        api.getAgentList(data).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JsonHelper obj = new JsonHelper(new JSONObject(result.getJsonStr()));
                    // This local array hides the items field, which is why the list below is
                    // reached as AgentTypeManageActivity.this.items.
                    JSONArray items = obj.getJSONArray("data");
                    // Clearing before the fill stops repeated loads from duplicating rows.
                    AgentTypeManageActivity.this.items.clear();
                    for (int i = 0; i < items.length(); i++) {
                        ContactInfo info = new ContactInfo();
                        JsonHelper item = new JsonHelper(items.getJSONObject(i));
                        // ContactInfo fields are reused: name is the type id, phone is the name,
                        // email is remarks, address is add_time, and zipCode is num.
                        info.setName(item.getString("id"));
                        info.setPhone(item.getString("name"));
                        info.setEmail(item.getString("remarks"));
                        info.setAddress(item.getString("add_time"));
                        info.setZipCode(item.getString("num"));
                        AgentTypeManageActivity.this.items.add(info);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean result) {

            }
        });
    }
}
