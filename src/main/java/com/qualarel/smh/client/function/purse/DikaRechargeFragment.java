/*
 * Shows the balance, a grid of preset recharge amounts and a choice of three payment channels,
 * then starts a payment for the chosen amount. initView sets up the grid and calls
 * loadRechargeAmounts, which refills the shared amountOptions list from the server and pushes the
 * balance back to RechargeActivity. Taps on the channel rows change payType and the check icons,
 * and the recharge button calls submitRecharge, which asks the server for an order and picks a
 * PayModel from the payid it returns. The weixin and unionpay paths first need runtime
 * permissions, so the order and the parameter map are kept in fields and
 * onRequestPermissionsResult resumes from them; payCallback closes the activity once a payment
 * succeeds.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.didi.payment.model.PayModel;
import com.qualarel.didi.payment.pay.callback.PayResult;
import com.qualarel.didi.payment.pay.callback.PayResultListener;
import com.qualarel.didi.payment.pay.util.DiDiPayUtil;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseLoadingFragment;
import com.qualarel.smh.client.function.purse.adapter.DikaGridAdapter;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.AlertUtil;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TipsToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 迪卡
 */
public class DikaRechargeFragment extends BaseLoadingFragment implements View.OnClickListener{

    /**
     * Host context saved in onAttach; initView casts it to RechargeActivity, so any other host
     * throws there.
     */
    private Context context;
    private RechargeActivity rechargeActivity;

    private TextView balanceText;
    private GridView rechargeGrid;
    private ImageView wechatSelectIcon;
    private ImageView alipaySelectIcon;
    private ImageView unionpaySelectIcon;
    private Button rechargeButton;
    private LinearLayout wechatLayout;
    private LinearLayout alipayLayout;
    private LinearLayout unionpayLayout;

    /**
     * Hidden when the view is built and made visible only by a successful amount load, so a failed
     * load keeps the form out of sight.
     */
    private LinearLayout contentLayout;

    /**
     * Backing list that the grid adapter shares by reference: the server amounts, followed by
     * empty padding cells.
     */
    private List<String> amountOptions;
    private DikaGridAdapter amountAdapter;
    private WalletApi rechargeApi;

    /**
     * Channel code sent as payid: 4 from the wechatLayout row, 5 from alipayLayout and 6 from
     * unionpayLayout; initView sets 5 before any tap.
     */
    private String payType="";
    /**
     * Amount sent with the order. It is set to the first option after a load and changed only by
     * taps on non-blank cells, and it stays empty if no options arrived.
     */
    private String selectedAmount="";

    /**
     * Kept as fields so that a permission result arriving after submitRecharge has returned can
     * still finish paying the same order.
     */
    private HashMap<String, String> payParams;
    private JsonHelper payOrder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dika, container, false);

        balanceText = (TextView) view.findViewById(R.id.dika_balance_tv);
        rechargeGrid = (GridView) view.findViewById(R.id.dika_recharge_gv);

        wechatSelectIcon = (ImageView) view.findViewById(R.id.wechat_select_img);
        alipaySelectIcon = (ImageView) view.findViewById(R.id.zhifubao_select_img);
        unionpaySelectIcon = (ImageView) view.findViewById(R.id.yinlian_select_img);

        wechatLayout = (LinearLayout) view.findViewById(R.id.weixin_layout);
        alipayLayout = (LinearLayout) view.findViewById(R.id.zhifubao_layout);
        unionpayLayout = (LinearLayout) view.findViewById(R.id.yinlian_layout);
        rechargeButton = (Button) view.findViewById(R.id.dika_recharge_bt);

        contentLayout = (LinearLayout) view.findViewById(R.id.fragment_dika_layout);

        contentLayout.setVisibility(View.GONE);
        return view;
    }

    public TextView getBalanceText() {
        return balanceText;

    }

    @Override
    public void initView() {
        rechargeActivity = (RechargeActivity)this.context;
        amountOptions = new ArrayList<String>();
        amountAdapter = new DikaGridAdapter(amountOptions,context);
        rechargeGrid.setAdapter(amountAdapter);

        payType = "5";
        // Shows the activity's cached amount at once; the load below replaces it with the server's
        // value.
        balanceText.setText(rechargeActivity.getAmount());

        rechargeApi = ServiceFactory.createService(WalletApi.class);
        loadRechargeAmounts();
    }

    /**
     * 迪卡余额及充值的选项
     */
    public void loadRechargeAmounts(){
        Map<String, String> map = new HashMap<>();
        map.put("", ClientApplication.getInstance().loadLoginInfo().getUserId());
        rechargeApi.getUserInfo(map).enqueue(new DialogCallback<ResultBean>(rechargeActivity,true) {
            @Override
            public void onSuccess(ResultBean response) {
                contentLayout.setVisibility(View.VISIBLE);

                try{
                    // Cleared first so that a retry replaces the old options instead of appending
                    // to them.
                    amountOptions.clear();

                    JsonHelper json = new JsonHelper(new JSONObject(response.getJsonStr()));
                    JsonHelper jsonObject = new JsonHelper(json.get("data"));

                    String recharge_dika =jsonObject.getString("recharge");
                    balanceText.setText(recharge_dika);

                    // Stores the fresh balance in the host activity, where the coupon tab reads it
                    // back through getAmount on resume.
                    rechargeActivity.setAmount(recharge_dika);

                    rechargeActivity.showAmount(recharge_dika);

                    String rechargeAmountString = jsonObject.get("recharge_amount").toString();
                    // recharge_amount is JSON object text; splitting it on commas only counts its
                    // entries, and the loop then reads the keys 1 to n. For {"1":"50","2":"100"}
                    // the split gives 2 parts, so the keys 1 and 2 are read.
                    String[] numbers = rechargeAmountString.split(",");

                    LogUtil.log("RechargeDikaFragment",rechargeAmountString);

                    JsonHelper amountsJSON = new JsonHelper(new JSONObject(rechargeAmountString));

                    for (int i = 1; i < numbers.length+1; i++) {
                        amountOptions.add(amountsJSON.getString(""+i)+"");
                    }

                    // Preselects the first amount, then pads the list with blank cells up to a
                    // multiple of 3: 4 options give 4 % 3 = 1, so 2 blanks are added, making 6.
                    if(amountOptions.size()>0){
                        amountAdapter.setSelectedPosition(0);

                        selectedAmount = amountOptions.get(0);

                        int add = amountOptions.size()%3;

                        if(add != 0){
                            for(int j=0; j < 3-add; j++){
                                amountOptions.add("");
                            }
                        }
                    }
                    amountAdapter.notifyDataSetChanged();

                }catch(Exception e){
                    // Any parsing error is only printed; the content layout was already made
                    // visible above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean response) {
                // A failed load shows the server message as a toast; the content stays hidden, and
                // the retry listener set in initData can reload.
                TipsToast.showTips(rechargeActivity,response.getInfo(), Toast.LENGTH_SHORT);
            }
        });

    }

    @Override
    public void initData() {
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        unionpayLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        rechargeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.log("RechargeDikaFragment",amountOptions.get(position));

                    // Blank padding cells are ignored, so only real amounts can be selected.
                    if(!TextUtils.isEmpty(amountOptions.get(position))){
                        selectedAmount = amountOptions.get(position);

                        amountAdapter.setSelectedPosition(position);
                        amountAdapter.notifyDataSetChanged();
                    }
            }
        });

        // Retry reruns the amount load, which clears and refills the options.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRechargeAmounts();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("RechargeDikaFragment","onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.log("RechargeDikaFragment","onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        LogUtil.log("RechargeDikaFragment","onStop");
    }

    @Override
    public void onClick(View v) {
        // Each row click sets payType, marks its own icon as selected and the other two as gray;
        // the button click places the order.
        switch (v.getId()) {

            case R.id.weixin_layout:
                payType = "4";
                wechatSelectIcon.setImageResource(R.drawable.pay_sel_btn);
                alipaySelectIcon.setImageResource(R.drawable.pay_sel_btn_gray);
                unionpaySelectIcon.setImageResource(R.drawable.pay_sel_btn_gray);
                break;

            case R.id.zhifubao_layout:
                payType = "5";
                wechatSelectIcon.setImageResource(R.drawable.pay_sel_btn_gray);
                alipaySelectIcon.setImageResource(R.drawable.pay_sel_btn);
                unionpaySelectIcon.setImageResource(R.drawable.pay_sel_btn_gray);
                break;

            case R.id.yinlian_layout:
                payType = "6";
                wechatSelectIcon.setImageResource(R.drawable.pay_sel_btn_gray);
                alipaySelectIcon.setImageResource(R.drawable.pay_sel_btn_gray);
                unionpaySelectIcon.setImageResource(R.drawable.pay_sel_btn);
                break;
            case R.id.dika_recharge_bt:
                submitRecharge();
                break;

            default:
                break;
        }
    }

    private void submitRecharge(){
        Map<String, String> map = new HashMap<>();
        map.put("userid",ClientApplication.getInstance().loadLoginInfo().getUserId());
        map.put("amount",selectedAmount);
        map.put("payid",payType);

        // On success, the response's data object carries result, the order details used for
        // payment, and payid, the channel to pay with.
        rechargeApi.rechargeDika(map).enqueue(new DialogCallback<ResultBean>(rechargeActivity,true) {
            @Override
            public void onSuccess(ResultBean response) {
                try {
                    JsonHelper json = new JsonHelper(new JSONObject(response.getJsonStr()));
                    JsonHelper jsonObject = new JsonHelper(json.get("data"));

                    payOrder = new JsonHelper(jsonObject.get("result"));

                    ClientApplication.getInstance().setChannel(""+payOrder.getString(""));

                    ClientApplication.getInstance().setDeviceId("1");

                    LogUtil.log("RechargeDikaFragment","PayState:"+ClientApplication.getInstance().getAppDeviceId());

                    // This local payType shadows the field and holds the server's payid: 4 maps to
                    // weixin, 6 to unionpay, and any other value to zhifubaoLite.
                    String payType = jsonObject.getString("payid");

                    LogUtil.log("RechargeDikaFragment","payType:"+payType);

                    payParams = new HashMap<>();

                    PayModel payModel;

                    if(payType.equals("4")){
                        payModel = PayModel.weixin;
                    }else if(payType.equals("6")){
                        payModel = PayModel.unionpay;
                    }else{
                        payModel = PayModel.zhifubaoLite;
                    }

                    // weixin and unionpay go through a permission check that may defer payment;
                    // zhifubaoLite copies the order fields straight into payParams and pays at
                    // once.
                    if(payModel == PayModel.weixin){
                        checkLocationPermissionThenPay(payParams,payOrder,payModel);

                    }else if(payModel == PayModel.unionpay){
                        checkPhonePermissionThenPay(payParams,payOrder,payModel);

                    }else if(payModel == PayModel.zhifubaoLite){
                        payParams.put("partner",payOrder.getString("partner"));
                        payParams.put("seller_id",payOrder.getString("seller_id"));

                        payParams.put("notify_url",payOrder.getString("notify_url"));

                        payParams.put("out_trade_no",payOrder.getString("out_trade_no"));
                        payParams.put("subject",payOrder.getString("subject"));
                        payParams.put("body",payOrder.getString("body"));

                        payParams.put("",payOrder.getString("total_fee"));

                        payParams.put("it_b_pay",payOrder.getString("it_b_pay"));

                        DiDiPayUtil.payDirectly(context,payParams,payModel,payCallback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(ResultBean response) {
                TipsToast.showTips(context,response.getInfo(), Toast.LENGTH_SHORT);
            }
        });
    }

    private void checkLocationPermissionThenPay(final HashMap<String, String> map, final JsonHelper data, final PayModel payModel){
        // Pays at once only when both coarse and fine location are granted; otherwise it asks for
        // both with request code 10, and payment continues in onRequestPermissionsResult.
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(rechargeActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (android.support.v4.content.ContextCompat.checkSelfPermission(rechargeActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            payWeixin(map,data,payModel);

        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(rechargeActivity, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 10);
        }
    }

    /**
     * 微信支付
     */
    public void payWeixin(final HashMap<String, String> map, final JsonHelper data, final PayModel payModel) {
        // Copies order fields from the result object into the shared map, then hands it to
        // DiDiPayUtil with the common callback.
        map.put("order",data.getString("orderid"));
        map.put("appid",data.getString("appid"));
        map.put("",data.getString(""));
        map.put("prepay_id",data.getString("prepay_id"));
        map.put("key",data.getString("key"));
        map.put("","2.0");

        DiDiPayUtil.payDirectly(context,map,payModel,payCallback);
    }

    private void checkPhonePermissionThenPay(final HashMap<String, String> map, final JsonHelper data, final PayModel payModel){
        // Without READ_PHONE_STATE, it requests that permission with code 9, and payment continues
        // in onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(rechargeActivity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(rechargeActivity, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 9);
        } else {
            payUnionpay(map,data,payModel);
        }
    }

    /**
     * 银联支付方式
     */
    public void payUnionpay(final HashMap<String, String> map, final JsonHelper data, final PayModel payModel) {

        map.put("order",data.getString("orderid"));
        map.put("",data.getString(""));
        map.put("","2.0");

        DiDiPayUtil.payDirectly(context,map,payModel,payCallback);
    }

    /**
     * 同一类权限多个权限罗列请求，返回结果是以这些权限索引的集合。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The codes match the check methods: 9 resumes the unionpay payment and 10 the weixin one,
        // each reusing the stored payParams and payOrder. A denial shows an alert instead, and the
        // order is not paid.
        switch (requestCode) {
            case 9: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    payUnionpay(payParams,payOrder,PayModel.unionpay);
                } else {
                    AlertUtil.show(rechargeActivity, "启用银联支付需要获取手机状态权限", false);
                }
                return;
            }

            case 10:{
                // Both location permissions are requested together, so both entries must be
                // granted, in the order they were requested.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    payWeixin(payParams,payOrder,PayModel.weixin);
                } else {
                    AlertUtil.show(rechargeActivity, "启用微信支付需要获取手机定位权限", false);
                }
                return;
            }
        }
    }

    /**
     * Shared by every payDirectly call here; only success has an effect, closing the host
     * activity, while onFailure and onResult do nothing.
     */
    private PayResultListener payCallback = new PayResultListener(){

        @Override
        public void onSuccess(PayResult result, PayModel payModel, String message, String orderId) {
            if(rechargeActivity != null){
                rechargeActivity.finish();
            }
        }

        @Override
        public void onFailure(PayResult result, PayModel payModel, String message, String orderId) {
        }

        @Override
        public void onResult(String sdk, String status, HashMap<?, ?> map) {
        }
    };
}
