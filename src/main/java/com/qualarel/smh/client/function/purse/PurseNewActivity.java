/*
 * Wallet home screen: it shows the balance, mt and recharge totals with a paged list of money
 * records, and routes taps to the related wallet screens. initData creates the API and the adapter
 * and loads page 1. Pull-to-refresh resets to page 1, and load-more reuses the page counter, while
 * the loading flag keeps one request in flight. Each successful response refreshes the three
 * totals, replaces or appends log rows, and advances the page only when a full page of 10 arrives.
 * Bind and settings taps branch on the login info captured in initData.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.function.purse.adapter.PurseTradeAdapter;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.function.purse.beans.PurseBankCardBean;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;
import com.qualarel.smh.client.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:新钱包模块
 */
public class PurseNewActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = PurseNewActivity.class.getSimpleName();

    private View titleView;
    // 余额
    private TextView purseText;
    private LinearLayout changeLayout;
    // mt
    private TextView mtText;
    private LinearLayout mtLayout;
    // 充值余额
    private TextView dkText;
    private LinearLayout dkLayout;
    //绑定信息
    private LinearLayout bindLayout;
    //设置
    private LinearLayout setLayout;
    //充值
    private LinearLayout rechargeLayout;
    //交易记录
    private PurseTradeAdapter adapter;
    private List<PurseBankCardBean> logs;
    private XListView listView;
    //没有数据时显示的布局
    private LinearLayout emptyLayout;

    private String balance;
    private String mtAmount;
    private String rechargeAmount;

    private WalletApi purseApi;

    private String typeFilter = "" ;
    private String keyword = "";
    /**
     * Guards refresh and load-more so only one records request runs at a time. It is set before
     * each load and cleared in both callbacks.
     */
    private boolean loading = false;
    /**
     * Next page to request; a value of 1 makes the response replace the list instead of appending
     * to it.
     */
    private int page = 1;
    private boolean hasMore = true;
    /**
     * Login info read once in initData; the bind and settings branches read its flags.
     */
    MemberModel userInfo;

    @Override
    public void initView() {
        setContentView(R.layout.activity_purse_new);
        TitleBar.addTitle(this,"钱 包");
        initViews();
    }

    public void initViews(){
        titleView = findViewById(R.id.change_title);
        purseText = (TextView) findViewById(R.id.purse_change);
        changeLayout = (LinearLayout) findViewById(R.id.ll_change);
        mtText = (TextView) findViewById(R.id.purse_mati);
        mtLayout = (LinearLayout) findViewById(R.id.ll_mati);
        dkText = (TextView) findViewById(R.id.purse_dk);
        dkLayout = (LinearLayout) findViewById(R.id.ll_dk);
        bindLayout = (LinearLayout) findViewById(R.id.ll_bind);
        setLayout = (LinearLayout) findViewById(R.id.ll_set);
        rechargeLayout = (LinearLayout) findViewById(R.id.ll_recharge);
        listView = (XListView) findViewById(R.id.purse_list);
        emptyLayout = (LinearLayout) findViewById(R.id.sport_list_bg);


    }


    /**
     * Load-more starts disabled until a full page arrives. loading is set here by hand because
     * this first load bypasses the list listener.
     */
    @Override
    public void initData() {
        purseApi = ServiceFactory.createService(WalletApi.class);
        logs= new ArrayList<>();
        userInfo= ClientApplication.getInstance().loadLoginInfo();

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        loading = true;
        adapter= new PurseTradeAdapter(this,logs);
        listView.setAdapter(adapter);
        loadPurseData();
    }

    @Override
    public void initListener() {
        changeLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        dkLayout.setOnClickListener(this);
        mtLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                if(!loading){
                    loading = true;
                    listView.setPullLoadEnable(false);
                    // Refresh restarts from page 1; the old rows are replaced when it succeeds.
                    page = 1;
                    loadPurseData();
                }
            }

            // Requests the current page value, which the last full-page response has already
            // advanced.
            @Override
            public void onLoadMore() {
                if(!loading){
                    loading = true;
                    loadPurseData();
                }
            }
        });
    }

    /**
     * The total rows open ChangeDkMtActivity with "1" for ll_change, "2" for ll_mati and "3" for
     * ll_dk.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_change:
                ChangeDkMtActivity.start(this,"1");
                break;
            case R.id.ll_mati:
                ChangeDkMtActivity.start(this,"2");
                break;
            case R.id.ll_dk:
                ChangeDkMtActivity.start(this,"3");
                break;
            case R.id.ll_bind:
                // Binding a card needs a payment password. With no bound card, a set password
                // leads to verification in FROM_BIND mode and an unset one shows a toast; with a
                // bound card the card list opens.
                if(!userInfo.getIsBindCard()){
                    if (userInfo.getIsSetWalletPsw()){
                        Intent intent= new Intent(this,VerificationPwdActivity.class);
                        intent.putExtra("from",VerificationPwdActivity.FROM_BIND);
                        startActivity(intent);
                    }else {
                        ToastUtil.show(titleView,"请先设置支付密码",-1);
                    }
                }else {
                    startActivity(new Intent(this, BankListActivity.class));
                }

                break;
            case R.id.ll_set:
                // With no payment password this opens password creation; otherwise it opens the
                // settings screen.
                if(!userInfo.getIsSetWalletPsw()){
                    Intent intent =new Intent(this, SetPayPasswordActivity.class);
                    intent.putExtra("from",SetPayPasswordActivity.FROM_SET_PAY);
                    startActivity(intent);
                }else {
                    PassWordSet.start(this);
                }
                break;
            case R.id.ll_recharge:
                // Recharge needs a login; otherwise the login page opens.
                if(LoginUtils.isLoggedIn()){
                    Intent intent = new Intent(this, RechargeActivity.class);
                    intent.putExtra("RechargeActivity","");
                    startActivity(intent);
                }else{
                    LoginUtils.openLoginPage(this);
                }
                break;
        }
    }



    /**
     * Requests the current page for the user, reading the id from fresh login info on each call
     * rather than from userInfo.
     */
    public void loadPurseData() {
        Map<String, String> map = new HashMap<>();
        map.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());
        map.put("page", page + "");
        purseApi.getMoneyRecords(map).enqueue(new DialogCallback<ResultBean>(PurseNewActivity.this, true) {
            @Override
            public void onSuccess(ResultBean resultBean) {
                try {
                    JsonHelper json = new JsonHelper(new JSONObject(resultBean.getJsonStr()));
                    JsonHelper temp = new JsonHelper(json.getJSONObject("data"));
                    balance = temp.getString("balance");
                    mtAmount = temp.getString("mt");
                    rechargeAmount = temp.getString("recharge");
                    purseText.setText(balance);
                    mtText.setText(mtAmount);
                    dkText.setText(rechargeAmount);
                    JSONArray array = temp.getJSONArray("log");
                    // Page 1 clears the old rows only after its response has parsed, so a refresh
                    // keeps them visible until then; later pages append.
                    if (page == 1) {
                        logs.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JsonHelper t = new JsonHelper(array.getJSONObject(i));
                        // Each log field goes into the bean slot set here, e.g. addtime into name
                        // and amount into holder; code reading these beans must use the same
                        // mapping.
                        PurseBankCardBean bean= new PurseBankCardBean();
                        bean.setName(t.getString("addtime"));
                        bean.setAccount(t.getString("userid"));
                        bean.setBank(t.getString("id"));
                        bean.setBranch(t.getString("rid"));
                        bean.setHolder(t.getString("amount"));
                        bean.setPhone(t.getString("note"));
                        bean.setCardNo(t.getString("categoryname"));
                        bean.setRemark(t.getString("type"));
                        logs.add(bean);
                    }
                    if(logs.size() >0){
                        // INVISIBLE hides the empty layout but keeps its space in the layout.
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }else{
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // 本页满10条时才可能还有下一页
                    if(array.length() == 10){
                        // E.g. page 1 returning 10 rows moves page to 2 and enables load-more,
                        // while 7 rows keep page at 1 and disable it.
                        page = page+1;
                        listView.setPullLoadEnable(true);
                    }else{
                        listView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both stop calls run whichever gesture started the load, and they also run after
                // a caught JSONException, so the list leaves its loading state.
                listView.stopRefresh();
                listView.stopLoadMore();
                loading = false;
            }

            @Override
            public void onFail(ResultBean resultBean) {
                // On failure the page and the rows stay as they were; only the message is shown
                // and the gesture is stopped.
                ToastUtil.show(titleView, resultBean.getInfo(), -1);
                listView.stopRefresh();
                listView.stopLoadMore();
                loading = false;
            }
        });
    }

}
