/*
 * Shows the supplier's account balances and a paged list of income and expense records, and lets
 * the supplier withdraw funds once a bank card is bound. initView and initData build the list and
 * start the first load, and initListener wires withdrawal, pull-to-refresh and load-more. Every
 * load goes through loadIncomeRecords. Each load refreshes the totals, the bank details and the
 * bind state, and appends one page of records. onLoadFinished then updates the adapter and clears
 * the isLoading flag, which keeps requests from overlapping.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.bean.Address;
import com.qualarel.smh.client.function.mine.purse.adapter.PurseRecordAdapter;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.SafeClickListener;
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
 * 我的账户
 */

public class MyAccountActivity extends BaseActivity {
    public static boolean isActive = false;
    /**
     * These account fields are overwritten from every successful response; bindState "1" is the
     * only value that opens the withdrawal screen.
     */
    private String bindState="";
    private String canCarryAmount="";
    private String postingAmount="";
    private String totalAmount="";
    private String logoUrl="";
    private String bankAccount="";
    private String accountName="";
    /**
     * Set before each guarded load and cleared only in onLoadFinished, so refresh and load-more do
     * nothing while a request is in flight.
     */
    private boolean isLoading =false;
    //提现、总收益
    private RelativeLayout extractMoneyLayout;
    private TextView allMoneyText, extractMoneyText, enterMoneyText;
    //收益记录列表（支出明细）
    private LinearLayout emptyLayout;
    private XListView recordListView;
    private PurseRecordAdapter incomeAdapter;
    private List<Address> incomeList;
    /**
     * The page sent with the next request; it starts at 1 and advances only after a response
     * returns a full page.
     */
    private int pageIndex=1;
    private SupplierApi supplierApi;
    private String defaultAmount="0";
    @Override
    public void initView() {
        setContentView(R.layout.activity_account);
        //金额
        extractMoneyLayout = (RelativeLayout) findViewById(R.id.account_extract_money_rl);
        allMoneyText = (TextView) findViewById(R.id.account_all_money_tv);
        extractMoneyText = (TextView) findViewById(R.id.account_extract_money_tv);
        enterMoneyText = (TextView) findViewById(R.id.account_enter_money_tv);
        //收入记录(支出明细)
        emptyLayout = (LinearLayout) findViewById(R.id.ll_purse_no);
        recordListView = (XListView) findViewById(R.id.account_revenue_record_listView);
        // Load-more stays off until a response proves a full page exists.
        recordListView.setPullLoadEnable(false);
        TitleBar.addTitle(this, "我的账户", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void initData() {
        supplierApi= ServiceFactory.createService(SupplierApi.class);
        // Only the first initData creates the list and adapter and starts the first page load;
        // later calls just reattach the existing adapter.
        if (incomeList == null) {
            incomeList = new ArrayList<Address>();
            incomeAdapter = new PurseRecordAdapter(this, incomeList);
            if (!isLoading){
                isLoading=true;
                loadIncomeRecords();
            }
        }
        recordListView.setAdapter(incomeAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initListener() {
        extractMoneyLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Any bind value other than "1", including empty, shows the bind-card prompt
                // instead of the withdrawal screen.
                if (!TextUtils.isEmpty(bindState)&&"1".equals(bindState)){
                    Intent i = new Intent(MyAccountActivity.this, ShopWithDrawActivity.class);
                    // The withdrawal screen gets the account name, bank account, withdrawable
                    // amount and logo from the last loaded response.
                    i.putExtra("accountname",accountName);
                    i.putExtra("bankaccount",bankAccount);
                    i.putExtra("can_carry",canCarryAmount);
                    i.putExtra("logo",logoUrl);
                    // Request code 1001 is matched in onActivityResult to reload after a
                    // withdrawal.
                    startActivityForResult(i,1001);
                }else {
                    new AccountRemindDialog(MyAccountActivity.this,"你还未绑定银行卡，暂不能提现", "取消", "现在绑定", new AccountRemindDialog.RemindListener() {
                        @Override
                        public void onConfirm() {
                            // Binding a card needs a logged-in user; otherwise the login page
                            // opens instead of the supplier info screen.
                            if (LoginUtils.isLoggedIn()) {
                                startActivity(new Intent(MyAccountActivity.this, SupplierInfo.class));
                            } else {
                                LoginUtils.openLoginPage(MyAccountActivity.this);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            }
        });
        recordListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                //当前收益列表
                if (incomeList == null) {
                    // The list is created here too, in case a refresh fires before initData has
                    // built it.
                    incomeList = new ArrayList<Address>();
                    incomeAdapter = new PurseRecordAdapter(MyAccountActivity.this, incomeList);
                }
                if (!isLoading){
                    // A refresh restarts at page 1, which makes onSuccess clear the list before
                    // adding the fresh records.
                    pageIndex=1;
                    isLoading=true;
                    loadIncomeRecords();
                }
                recordListView.setAdapter(incomeAdapter);
            }

            @Override
            public void onLoadMore() {
                // Load-more sends the pageIndex that the previous full page already advanced.
                if (!isLoading){
                    isLoading=true;
                    loadIncomeRecords();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled withdrawal leaves the shown figures unchanged.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                // After a successful withdrawal, page 1 is reloaded so the balances and the newest
                // records are refreshed together.
                case 1001://提现页面返回
                    pageIndex=1;
                    loadIncomeRecords();
                    break;

            }
        }
    }

    /**
     * Requests the account summary and one page of records for the logged-in user, using the
     * current pageIndex; the response updates the amounts and either replaces the list (page 1) or
     * appends to it.
     */
    public void loadIncomeRecords() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        paramsMap.put("page",String.valueOf(pageIndex));
        supplierApi.getSupplierAccount(paramsMap).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean value) {
                try {
                    // Clearing here, after the response arrives, keeps the old records on screen
                    // while a refresh is pending.
                    if (pageIndex==1){
                        incomeList.clear();
                    }
                    JSONObject jsonObject = new JsonHelper(new JSONObject(value.getJsonStr())).getJsonObject("data");
                    JsonHelper jsonHelper = new JsonHelper(jsonObject);

                    canCarryAmount=jsonHelper.getString("can_carry");
                    postingAmount=jsonHelper.getString("posting");
                    totalAmount=jsonHelper.getString("total");
                    bindState=jsonHelper.getString("bind");
                    logoUrl=jsonHelper.getString("logo");
                    bankAccount=jsonHelper.getString("bankaccount");
                    accountName=jsonHelper.getString("accountname");

                    // The arguments go in the order total, withdrawable, posting, matching
                    // showAmounts' total, withdraw, entry parameters.
                    showAmounts(totalAmount,canCarryAmount,postingAmount);
                    JSONArray jsonArray = jsonHelper.getJsonArray("income");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each record's account, addtime, note and type are kept in the Address
                        // province, city, district and street fields, in that order.
                        JsonHelper commandsHelper = new JsonHelper(jsonArray.getJSONObject(i));
                        Address address = new Address();
                        String account = commandsHelper.getString("account");
                        String addTime = commandsHelper.getString("addtime");
                        String note = commandsHelper.getString("note");
                        String type = commandsHelper.getString("type");
                        address.setProvince(account);
                        address.setCity(addTime);
                        address.setDistrict(note);
                        address.setStreet(type);
                        incomeList.add(address);
                    }
                    // a full page means more records may follow
                    if (jsonArray.length()>=10){
                        recordListView.setPullLoadEnable(true);
                        // For example, page 1 returns 10 records, so load-more is enabled and
                        // pageIndex becomes 2; page 2 returns 4 records, which are appended,
                        // load-more is disabled and pageIndex stays 2.
                        pageIndex++;
                    }else {
                        recordListView.setPullLoadEnable(false);
                    }
                } catch (JSONException e) {
                    // On malformed JSON, records parsed before the error stay in the list;
                    // onFinish still runs onLoadFinished.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean error) {
                ToastUtil.show(extractMoneyLayout,error.getInfo(),-1);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after the superclass finish handling, so the UI and the isLoading flag are
                // reset after each request.
                onLoadFinished();
            }
        });
    }
    /**
     * Fills the three amount views exactly as the server strings arrive, with no formatting.
     */
    public void showAmounts(String total,String withdraw,String entry) {
        allMoneyText.setText(total);
        //可提现
        extractMoneyText.setText(withdraw);
        enterMoneyText.setText(entry);
    }
    /**
     * Updates the adapter, toggles the empty view and ends both list animations.
     */
    private void onLoadFinished() {
        if (incomeAdapter != null) {
            LogUtil.debug("MyAccountActivity", "updateAdapter is run");
            incomeAdapter.notifyDataSetChanged();
        }
        // The empty view shows only when no records are held, including after a failed first load.
        if (incomeList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        recordListView.stopRefresh();
        recordListView.stopLoadMore();
        // Clearing the flag last lets the next refresh or load-more proceed.
        isLoading =false;
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    /**
     * Launches this screen with no extras; all data comes from the server.
     */
    public static void start(Context context) {
        Intent intent=new Intent();
        intent.setClass(context,MyAccountActivity.class);
        context.startActivity(intent);
    }
}
