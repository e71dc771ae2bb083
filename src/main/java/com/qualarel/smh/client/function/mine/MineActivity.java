/*
 * Shows the "mine" tab: a header with avatar, nickname and an identity-dependent background, an
 * order-count grid, and rows that open orders, purchasing, suppliers, settings, authorization and
 * wallet screens. initView binds the views, initData creates the MineApi service and styles the
 * grid, and initListener wires the clicks, so initView has to run before the other two because
 * they use the views it finds. Every onResume checks login state: logged-in users see the center
 * layout and trigger loadUserInfo, and others see the login layout. loadUserInfo fills the header,
 * the grid adapter and the identity field that the supplier row checks later. Most rows send a
 * logged-out user to the login page instead of their screen.
 */
package com.qualarel.smh.client.function.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.adapter.MineFunctionAdapter;
import com.qualarel.smh.client.function.mine.authorization.MySupplierActivity;
import com.qualarel.smh.client.function.mine.bean.OrderSummary;
import com.qualarel.smh.client.function.mine.order.PurchaseOrder;
import com.qualarel.smh.client.function.mine.replenishment.ReplenishmentActivity;
import com.qualarel.smh.client.function.mine.setting.SettingActivity;
import com.qualarel.smh.client.function.mine.supplier.MySupplier;
import com.qualarel.smh.client.function.purse.PurseNewActivity;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.tabhome.BaseTabActivity;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.CircleImageView;
import com.qualarel.smh.client.views.LineGridView;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseTabActivity {
    // 网络请求的接口
    private MineApi mineApi;
    private ImageView backgroundImage;
    private TextView nameText, supplierText;
    //显示头像
    private CircleImageView avatarImage;
    private RelativeLayout orderLayout, replenishmentLayout, supplierLayout, storeLayout, setUpLayout, authorizationLayout, purseLayout, loginLayout, centerLayout;
    /**
     * Created only in loadUserInfo's success callback, each time over a fresh one-item list, and
     * set on orderGrid there.
     */
    MineFunctionAdapter adapter;
    // 结果集
    private List<OrderSummary> orderList;
    private ImageView messageImage;
    //九宫格
    private LineGridView orderGrid;
    /**
     * All three start as empty strings and are overwritten from the buyer-info response. An
     * identity of "2" or "3" marks a supplier for both the supplier row and the header background.
     */
    private String nickName = "", photoUrl = "", identity = "";

    @Override
    public void initView() {

        setContentView(R.layout.activity_mine);

        orderGrid= (LineGridView) findViewById(R.id.order_gride);
        avatarImage = (CircleImageView) findViewById(R.id.personal_main_img_photo);// 头像
        nameText = (TextView) findViewById(R.id.personal_main_name);//姓名
        supplierText = (TextView) findViewById(R.id.personal_main_tv_supplier);//申请供应商
        messageImage = (ImageView) findViewById(R.id.personal_main_img_message);// 信息
        backgroundImage = (ImageView) findViewById(R.id.personal_main_img_backgorund);// 背景图
        // Hands the background image to the inherited anchorView field.
        anchorView = backgroundImage;
        orderLayout = (RelativeLayout) findViewById(R.id.personal_main_order_rl);// 订单管理
        replenishmentLayout = (RelativeLayout)findViewById(R.id.personal_main_rl_replenishment);// 采购订单
        supplierLayout = (RelativeLayout) findViewById(R.id.personal_main_rl_supplier);// 供应商
        storeLayout = (RelativeLayout) findViewById(R.id.personal_main_rl_store);// 收藏街店
        setUpLayout = (RelativeLayout) findViewById(R.id.personal_main_rl_setUp);// 设置
        authorizationLayout = (RelativeLayout) findViewById(R.id.personal_main_rl_authorizationPlan);// 授权方案
        purseLayout = (RelativeLayout) findViewById(R.id.personal_main_rl_purse);// 钱包pay
        loginLayout = (RelativeLayout) findViewById(R.id.personal_main_rl_login);//用户登陆框
        centerLayout = (RelativeLayout) findViewById(R.id.personal_main_rl_center);//个人中心
    }

    @Override
    public void initData() {
        mineApi = ServiceFactory.createService(MineApi.class);
        // 0xffeeeeee is ARGB with full alpha, which is an opaque light grey.
        orderGrid.setColorColum(0xffeeeeee);// 线的颜色
        orderGrid.setWidth(1);	//线宽
        orderGrid.setStyle(Paint.Style.FILL);//线的样式
    }
    //刷新页面
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the tab, so the header and counts are fetched again each time.
        // Logging in or out elsewhere switches which layout shows.
        if(LoginUtils.isLoggedIn()){
            loadUserInfo();
            loginLayout.setVisibility(View.GONE);//登陆后的gone
            centerLayout.setVisibility(View.VISIBLE);
        }else{
            loginLayout.setVisibility(View.VISIBLE);// 登陆的visible
            centerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {

        //点头像
        centerLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(LoginUtils.isLoggedIn()){
                    // Falls back to empty strings when either value is null, so this call passes
                    // PersonInfoActivity non-null photo and name values.
                    if(nickName!=null&&photoUrl!=null){
                        PersonInfoActivity.start(MineActivity.this,photoUrl,nickName);
                    }else{
                        PersonInfoActivity.start(MineActivity.this,"","");
                    }
                }else{
                    LoginUtils.openLoginPage(MineActivity.this);
                }
            }
        });


        // 订单管理点击
        orderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LoginUtils.isLoggedIn()) {
                    // Passes the grid's own click arguments to MineFunctionAdapter, which handles
                    // the per-position action.
                    adapter.openItem(parent, view, position, id);
                } else {
                    LoginUtils.openLoginPage(MineActivity.this);
                }
            }
        });

        //用户登陆
        loginLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                LoginUtils.openLoginPage(MineActivity.this);
            }
        });

        // 订单管理点击
        orderLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (LoginUtils.isLoggedIn()) {
                    PurchaseOrder.start(MineActivity.this);
                } else {
                    LoginUtils.openLoginPage(MineActivity.this);
                }
            }
        });

        // 采购订单
        replenishmentLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (LoginUtils.isLoggedIn()) {
                    ReplenishmentActivity.start(MineActivity.this);
                } else {
                    LoginUtils.openLoginPage(MineActivity.this);
                }
            }
        });

        // 供应商
        supplierLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (LoginUtils.isLoggedIn()) {
                    // Only identity "2" or "3" opens the supplier list. Any other value, including
                    // the empty default before loadUserInfo succeeds, shows a toast instead.
                    if (!TextUtils.isEmpty(identity)
                            && ("2".equals(identity)||"3".equals(identity))) {
                        MySupplier.start(MineActivity.this);
                    } else {
                        ToastUtil.show(supplierLayout, "目前您还不是供应商", -1);
                    }

                } else {
                    LoginUtils.openLoginPage(MineActivity.this);
                }
            }
        });

        // 收藏的街店
        storeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (LoginUtils.isLoggedIn()) {
                } else {
                    LoginUtils.openLoginPage(MineActivity.this);
                }
            }
        });

        // 设置
        setUpLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Settings open without a login check, unlike the other feature rows.
                SettingActivity.start(MineActivity.this);

            }
        });

        // 授权方案
        authorizationLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (LoginUtils.isLoggedIn()) {
                    startActivity(new Intent(MineActivity.this,MySupplierActivity.class));
                } else {
                    LoginUtils.openLoginPage(MineActivity.this);
                }
            }
        });
        // 我的钱包
        purseLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (LoginUtils.isLoggedIn()) {
                    startActivity(new Intent(MineActivity.this,PurseNewActivity.class));
                } else {
                    LoginUtils.openLoginPage(MineActivity.this);
                }
            }
        });


    }

    /**
     * 显示用户信息
     */
    private void loadUserInfo() {
        Map<String, String> map = new HashMap<>();
        // The user id comes from the login info stored in ClientApplication and is sent as the
        // only map entry, "userid".
        String userId = ClientApplication.getInstance().loadLoginInfo().getUserId();
        map.put("userid", userId);
        mineApi.getBuyerInfo(map).enqueue(new DialogCallback<ResultBean>(this, true) {

            @Override
            public void onSuccess(ResultBean data) {
                try {
                    // A new list holding exactly one OrderSummary is built per response, so
                    // repeated resumes replace the grid data instead of appending to it.
                    orderList = new ArrayList<>();
                    JsonHelper jsonObj = new JsonHelper(new JSONObject(data.getJsonStr()));
                    JsonHelper jsonData = new JsonHelper(jsonObj.getJsonObject("data"));
                    // The OrderSummary setters are reused as slots: wait_give goes to orderNo,
                    // wait_send to orderTotal, confirm to status, finish to createTime, identity
                    // to paymentMethod, nickname to remark and photo to invoice.
                    OrderSummary orderSummary = new OrderSummary();
                    // 采购订单
                    orderSummary.setOrderNo(jsonData.getString("wait_give"));
                    // 订单管理
                    orderSummary.setOrderTotal(jsonData.getString("wait_send"));
                    // 我的买分类
                    orderSummary.setStatus(jsonData.getString("confirm"));
                    // 我的卖分类
                    orderSummary.setCreateTime(jsonData.getString("finish"));
                    // 用户身份（2、3为供应商）
                    orderSummary.setPaymentMethod(jsonData.getString("identity"));
                    orderSummary.setRemark(jsonData.getString("nickname"));
                    orderSummary.setInvoice(jsonData.getString("photo"));
                    // Stored in a field so the supplier-row click can check it later without
                    // another request.
                    identity = jsonData.getString("identity");
                    orderList.add(orderSummary);
                    adapter = new MineFunctionAdapter(MineActivity.this, orderList);
                    orderGrid.setAdapter(adapter);
                    // 获取的头像和昵称
                    nickName = jsonData.getString("nickname");
                    photoUrl = jsonData.getString("photo");
                    nameText.setText(nickName);
                    // R.drawable.login_default_head is passed for both fallback arguments, so the
                    // same default head serves either fallback case.
                    ImageLoader.loadWithFallback(MineActivity.this, photoUrl, avatarImage,
                            R.drawable.login_default_head, R.drawable.login_default_head);
                    // A supplier gets the bg2 header and the apply-for-supplier text is hidden.
                    // Everyone else gets bg1 and sees that text.
                    if ("2".equals(identity)||"3".equals(identity)) {
                        backgroundImage.setImageResource(R.drawable.bg2);
                        supplierText.setVisibility(View.GONE);
                    } else {
                        backgroundImage.setImageResource(R.drawable.bg1);
                        supplierText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginLayout.setVisibility(View.VISIBLE);// 登陆的
                    centerLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFail(ResultBean data) {
                ToastUtil.show(supplierLayout, data.getInfo(), -1);
                loginLayout.setVisibility(View.VISIBLE);// 登陆的
                centerLayout.setVisibility(View.GONE);
            }
        });
    }


}
