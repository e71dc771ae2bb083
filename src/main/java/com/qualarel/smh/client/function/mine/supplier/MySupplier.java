/*
 * Supplier home screen. It shows the supplier's logo, name and order counts, and routes taps to
 * the shop, order, account, member, agent-type and command screens. initData fetches the supplier
 * info, which fills the header and the titles of the first four order-grid items, and stores
 * shopId. onResume reloads the agent-type list into commandBeans each time the screen becomes
 * visible. onClick sends every tap to the login page when no user is logged in. The shop and
 * member entries also need a loaded shopId, and the command entry needs at least one agent type.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.adapter.FunctionGridAdapter;
import com.qualarel.smh.client.function.mine.bean.PaymentInfo;
import com.qualarel.smh.client.function.mine.order.SupplierOrder;
import com.qualarel.smh.client.function.supplier.SupplierHomeActivity;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.CircleImageView;
import com.qualarel.smh.client.views.LineGridView;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应商主页
 */

public class MySupplier extends BaseActivity implements View.OnClickListener {
    private ImageView backButton, messageButton;
    private CircleImageView photoView;
    private TextView companyNameText, myShopText;
    private RelativeLayout allOrderLayout, myAccountLayout, goodsManageLayout, myAgentLayout, agentTypeLayout, commerceManageLayout, commandLayout, supplierInfoLayout;
    private LineGridView orderGridView;
    /**
     * The adapter supplies the order-status grid items; initData retitles its first four and
     * delegates grid taps to its onItemClick.
     */
    FunctionGridAdapter orderGridAdapter;
    private SupplierApi supplierApi;
    /**
     * Each PaymentInfo here holds one agent type; it is rebuilt on every resume and handed to the
     * command screen.
     */
    private List<PaymentInfo> commandBeans;//口令类表
    /**
     * Stays "0" until the supplier info request succeeds; the shop and member screens do not
     * open while it is "0".
     */
    private String shopId="0";
    @Override
    public void initView() {
        setContentView(R.layout.activity_my_supplier_);
        bindViews();
    }

    @Override
    public void initData() {
        commandBeans=new ArrayList<>();
        supplierApi = ServiceFactory.createService(SupplierApi.class);
        // Grid line color, width and paint style are set before the adapter so the grid draws with
        // these settings.
        orderGridView.setColorColum(0xffeeeeee);
        orderGridView.setWidth(1.0f);
        orderGridView.setStyle(Paint.Style.FILL);
        orderGridAdapter=new FunctionGridAdapter(this);
        orderGridView.setAdapter(orderGridAdapter);

        // The supplier info request sends an empty parameter map.
        Map<String, String> params = new HashMap<>();
        supplierApi.getSupplierInfo(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean value) {
                try {
                    JsonHelper jsonHelper = new JsonHelper(new JSONObject(value.getJsonStr()));
                    JsonHelper dataHelper = new JsonHelper(jsonHelper.getJsonObject("data"));
                    String logo = dataHelper.getString("logo");
                    ImageLoader.loadWithFallback(MySupplier.this, logo, photoView, R.drawable.morengoods_shouye, R.drawable.morengoods_shouye);
                    companyNameText.setText(dataHelper.getString("suppliername"));
                    shopId=dataHelper.getString("id");
                    // Each title adds a count from the response; for example wait_give "3" gives
                    // "待付款(3)". This expects the adapter to already hold at least four items.
                    orderGridAdapter.getItems().get(0).setTitle("待付款("+dataHelper.getString("wait_give")+")");
                    orderGridAdapter.getItems().get(1).setTitle("待发货("+dataHelper.getString("wait_send")+")");
                    orderGridAdapter.getItems().get(2).setTitle("待确认收货("+dataHelper.getString("confirm")+")");
                    orderGridAdapter.getItems().get(3).setTitle("已完成("+dataHelper.getString("finish")+")");
                    orderGridAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(ResultBean error) {
                // On failure shopId keeps "0", so the shop and member entries will refuse to open.
                ToastUtil.show(companyNameText,"获取供应商信息失败",Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void initListener() {
        //我的商圈
        commerceManageLayout.setOnClickListener(this);
        //我的店铺
        myShopText.setOnClickListener(this);
        //供应商信息
        supplierInfoLayout.setOnClickListener(this);
        //全部订单
        allOrderLayout.setOnClickListener(this);
        //代理商类型管理
        agentTypeLayout.setOnClickListener(this);
        //会员管理
        myAgentLayout.setOnClickListener(this);
        //我的账户
        myAccountLayout.setOnClickListener(this);
        //口令生成
        commandLayout.setOnClickListener(this);


        orderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid taps need a logged-in user; the adapter handles the navigation itself.
                if (LoginUtils.isLoggedIn()){
                    orderGridAdapter.onItemClick(parent,view,position,id);
                }else {
                    LoginUtils.openLoginPage(MySupplier.this);
                }

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onBackPressed();
            }
        });

    }

    public static void start(Context context) {
        Intent intent=new Intent(context,MySupplier.class);
        context.startActivity(intent);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back_iv);
        messageButton = (ImageView) findViewById(R.id.msg_iv);
        photoView = (CircleImageView) findViewById(R.id.photo);
        companyNameText = (TextView) findViewById(R.id.company_name);
        myShopText = (TextView) findViewById(R.id.my_shop);
        allOrderLayout = (RelativeLayout) findViewById(R.id.rl_all_order);
        myAccountLayout = (RelativeLayout) findViewById(R.id.rl_my_account);
        goodsManageLayout = (RelativeLayout) findViewById(R.id.rl_goods_manage);
        myAgentLayout = (RelativeLayout) findViewById(R.id.rl_my_agent);
        agentTypeLayout = (RelativeLayout) findViewById(R.id.rl_agent_type);
        commerceManageLayout = (RelativeLayout) findViewById(R.id.rl_commerce_manage);
        commandLayout = (RelativeLayout) findViewById(R.id.rl_command);
        supplierInfoLayout= (RelativeLayout) findViewById(R.id.supplier_info);
        orderGridView=findViewById(R.id.order_gride);
    }

    @Override
    public void onClick(View v) {
        // Every entry in this switch needs a logged-in user; otherwise the login page opens and
        // nothing else happens.
        if (LoginUtils.isLoggedIn()){
            switch (v.getId()){
                case R.id.supplier_info:
                    //供应商信息
                    startActivity(new Intent(MySupplier.this,SupplierInfo.class));
                    break;
                case R.id.my_shop://我的店铺
                    // "0" means the supplier info has not loaded, so a toast is shown instead of
                    // opening the shop.
                    if ("0".equals(shopId)){
                        ToastUtil.show(myShopText,"获取供应商信息失败",Toast.LENGTH_SHORT);
                        break;
                    }
                    SupplierHomeActivity.start(this,shopId);
                    break;
                case R.id.rl_all_order:
                    //供应商-全部订单
                    SupplierOrder.launch(MySupplier.this, -1);
                    break;
                case R.id.rl_my_account:
                    MyAccountActivity.start(this);
                    break;
                case R.id.rl_my_agent:
                    //我的会员管理(我的代理商)
                    if ("0".equals(shopId)){
                        ToastUtil.show(myAgentLayout,"获取供应商信息失败",Toast.LENGTH_SHORT);
                        break;
                    }
                    AgentManageActivity.start(this,shopId);
                    break;
                case R.id.rl_agent_type:
                    //代理商类型管理
                    AgentTypeManageActivity.start(MySupplier.this);
                    break;
                case R.id.rl_command:
                    //口令生成
                    if (commandBeans.size()!=0){
                        MySuppliserCommand.start(MySupplier.this,0,commandBeans);
                    }else {
                        ToastUtil.show(commandLayout,"暂无代理商类型，无法生成口令",Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }else {
            LoginUtils.openLoginPage(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume keeps commandBeans current after returning from other screens,
        // such as agent type management.
        loadCommandList();
    }

    private void loadCommandList() {
        //获取代理类型表
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        supplierApi.getAgentList(paramsMap).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean value) {
                try {
                    // The list is cleared only after the "data" array is read, so a parse failure
                    // before that point keeps the previous types.
                    JSONArray jsonArray=new JsonHelper(new JSONObject(value.getJsonStr())).getJsonArray("data");
                    commandBeans.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PaymentInfo paymentInfo=new PaymentInfo();
                        JsonHelper jsonHelper=new JsonHelper(jsonArray.getJSONObject(i));
                        // Agent-type fields are stored in PaymentInfo: id as card number, name as
                        // bank name, remarks as branch, add_time as holder and num as note; the
                        // command screen reads getCardNo as the type id and getBankName as the
                        // display name.
                        String id=jsonHelper.getString("id");
                        String aName=jsonHelper.getString("name");
                        String note=jsonHelper.getString("remarks");
                        String add_time=jsonHelper.getString("add_time");
                        String num=jsonHelper.getString("num");
                        paymentInfo.setCardNo(id);
                        paymentInfo.setBankName(aName);
                        paymentInfo.setBranch(note);
                        paymentInfo.setHolder(add_time);
                        paymentInfo.setNote(num);
                        commandBeans.add(paymentInfo);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean error) {
            }
        });
    }
}
