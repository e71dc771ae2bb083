/*
 * Shows one bank card passed in by the list screen and lets the user make it the default
 * withdrawal card or unbind it. The card fields arrive as intent extras in initData, and the card
 * id in cid is the key for both server calls. Unbinding is not sent from the dialog: confirming
 * opens VerificationPwdActivity, and the delete runs from onResume only when the static needReload
 * flag is true. Both successful calls set BankListActivity.needReload so the list reloads itself
 * when it is shown again.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//我的银行卡
public class BankDetailActivity extends BaseActivity {
    private ImageView bankIconView;
    private TextView bankNameView;
    private TextView bankNumView;
    private TextView nameView;
    private TextView bankSubNameView;
    private TextView setDefaultView;
    private TextView cancelBindView;
    /**
     * Card id from the "cid" extra, passed to both setDefault and deleteBank.
     */
    private String cid = "";

    //接口调用
    private WalletApi walletApi;

    /**
     * Static, so it is shared by every instance; it is read and cleared in onResume and also
     * cleared in onDestroy.
     */
    public static boolean needReload=false;
    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) {
            // The delete runs one second after resume on a Handler created here, and reads the cid
            // field when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteBank(cid);
                }
            }, 1000);
            // Cleared right after the delete is queued, so a second resume before the flag is set
            // again queues no second delete.
            needReload=false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing on destroy keeps a later instance of this screen from starting with a pending
        // delete.
        needReload=false;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_person_bank_detail);
        TitleBar.addTitle(this, "我的银行卡", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bankIconView = (ImageView) findViewById(R.id.bank_icon);
        bankNameView = (TextView) findViewById(R.id.bank_name);
        bankNumView = (TextView) findViewById(R.id.bank_num);
        nameView = (TextView) findViewById(R.id.name);
        bankSubNameView = (TextView) findViewById(R.id.bank_sub_name);
        setDefaultView = (TextView) findViewById(R.id.set_isdefault);
        cancelBindView = (TextView) findViewById(R.id.cancle_bind);
    }

    @Override
    public void initData() {
//      接口调用
        walletApi = ServiceFactory.createService(WalletApi.class);

        Intent intent = getIntent();
        // The icon is loaded only for a non-null, non-empty URL; otherwise the layout's own image
        // stays.
        if (intent.getStringExtra("bank_icon") != null && !"".equals(intent.getStringExtra("bank_icon"))) {
            //动态加载银行icon
            ImageLoader.load(this, intent.getStringExtra("bank_icon"), bankIconView);
        }
        bankNameView.setText(intent.getStringExtra("bank_name"));
        // Shows only the last four characters of the account, e.g. "6222021234567890" is shown as
        // "尾号7890".
        bankNumView.setText("尾号"+intent.getStringExtra("bank_num").substring(intent.getStringExtra("bank_num").length()-4));
        nameView.setText(intent.getStringExtra("name"));
        bankSubNameView.setText(intent.getStringExtra("bank_sub_name"));
        cid = intent.getStringExtra("cid");
    }

    @Override
    public void initListener() {
        setDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefault(cid);
            }
        });

        cancelBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountRemindDialog mAccountRemindDialog = new AccountRemindDialog(BankDetailActivity.this, "是否解除绑定该银行卡",
                        "取消", "确定", new AccountRemindDialog.RemindListener() {

                    @Override
                    public void onConfirm() {
                        // Confirming does not delete here; it sends the user to password
                        // verification marked FROM_BANK_DETAIL.
                        Intent intent = new Intent(BankDetailActivity.this, VerificationPwdActivity.class);
                        intent.putExtra("from", VerificationPwdActivity.FROM_BANK_DETAIL);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                mAccountRemindDialog.show();
            }
        });
    }

    /**
     * 设置默认提现银行卡
     */
    public void setDefault(String cid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", cid);
        params.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());

        walletApi.setDefaultCard(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    // If the response body is not a JSON object, the JSONException path skips
                    // setting the list's reload flag.
                    JsonHelper jsonHelper = new JsonHelper(new JSONObject(result.getJsonStr()));

                    // This screen stays open after setting the default; only the list is told to
                    // reload.
                    BankListActivity.needReload = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean result) {
                // The server's info message is shown as a toast anchored on the set-default view.
                ToastUtil.showToast(setDefaultView, result.getInfo(), -1);
            }
        });
    }

    /**
     * 解绑银行卡
     */
    public void deleteBank(String cid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());
        params.put("cid", cid);

        walletApi.deleteCard(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JsonHelper jsonHelper = new JsonHelper(new JSONObject(result.getJsonStr()));

                    // The flag is set before finishing, so the list screen reloads in its onResume
                    // when it comes back to the front.
                    BankListActivity.needReload = true;
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean result) {
                // Unbind failures also anchor their toast on setDefaultView.
                ToastUtil.showToast(setDefaultView, result.getInfo(), -1);
            }
        });
    }
}
