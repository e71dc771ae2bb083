/*
 * Shows the supplier's profile and bank details and lets the owner change the introduction, bank,
 * card number and holder name. initData hides the content and calls requestInfo, whose first
 * success parses a Supplier and fills the views through showInfo. Each row opens a child screen
 * with request code 1 to 4, and onActivityResult writes the returned value into the labels or into
 * bankId and bankAccount and sets edited. On back, an edited screen calls the same endpoint again
 * with action "update" and the collected values, then finishes; an unedited one just goes back.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.bean.Supplier;
import com.qualarel.smh.client.function.purse.SelectorBankActivity;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.CircleImageView;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;

import java.util.HashMap;

/**
 * 供应商信息界面
 */

public class SupplierInfo extends BaseActivity {

    private CircleImageView logoImage;
    private TextView supplierNameText;
    private TextView supplierAddressText;
    private TextView supplierIntroText;
    private RelativeLayout introRow;
    private TextView openAccountNameText;
    private RelativeLayout openAccountRow;
    private TextView openAccountNumberText;
    private RelativeLayout openNumberRow;
    private TextView openAccountPersonText;
    private RelativeLayout openPersonRow;
    private LinearLayout contentLayout;
    /**
     * Set by any accepted child result; switches requestInfo from fetching to updating and changes
     * back handling.
     */
    private boolean edited = false;
    /**
     * Bank id chosen on the bank selection screen; stays empty unless the bank was picked on this
     * visit.
     */
    private String bankId = "";
    /**
     * Full card number, kept apart from the masked label so the update request and the number
     * editor get the real digits.
     */
    private String bankAccount = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_supplier_info_edit);
        TitleBar.addTitle(SupplierInfo.this, "供应商信息", new
                View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SupplierInfo.this.onBackPressed();
                    }
                });
        logoImage = (CircleImageView) findViewById(R.id.logo_iv);
        supplierNameText = (TextView) findViewById(R.id.supplier_name);
        supplierAddressText = (TextView) findViewById(R.id.supplier_address);
        supplierIntroText = (TextView) findViewById(R.id.supplier_introduce);
        introRow = (RelativeLayout) findViewById(R.id.rl_supplier_introduce);
        openAccountNameText = (TextView) findViewById(R.id.open_account_name);
        openAccountRow = (RelativeLayout) findViewById(R.id.rl_open_account);
        openAccountNumberText = (TextView) findViewById(R.id.open_account_number);
        openNumberRow = (RelativeLayout) findViewById(R.id.rl_open_number);
        openAccountPersonText = (TextView) findViewById(R.id.open_account_personal);
        openPersonRow = (RelativeLayout) findViewById(R.id.rl_open_personal);
        contentLayout = (LinearLayout) findViewById(R.id.ll_all);
    }

    @Override
    public void onBackPressed() {
        // Sends the update and closes right away without waiting for the reply.
        if (edited) {
            requestInfo();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initData() {
        contentLayout.setVisibility(View.GONE);
        requestInfo();
    }

    private void requestInfo() {
        HashMap<String, String> map = new HashMap<>();
        // A logged-out user is sent as "0".
        map.put("userid", LoginUtils.isLoggedIn() ? ClientApplication.getInstance()
                .loadLoginInfo().getUserId() : "0");
        // The update takes the introduction and holder name from their labels, but the card number
        // from bankAccount because its label is masked.
        if (edited) {
            map.put("action", "update");
            map.put("desc", supplierIntroText.getText().toString());
            map.put("bid", bankId);
            map.put("bankaccount", bankAccount);
            map.put("accountname", openAccountPersonText.getText().toString());
        }
        ServiceFactory.ServiceBuilder builder = new ServiceFactory.ServiceBuilder();
        builder.build(SupplierApi.class)
                .getSupplierInfo(map)
                .enqueue(new DialogCallback<ResultBean>(SupplierInfo.this, true) {

                    @Override
                    public void onSuccess(ResultBean result) {
                        contentLayout.setVisibility(View.VISIBLE);
                        // After an update only the server message is shown, since the views
                        // already hold the edited values.
                        if (edited) {
                            TipsToast.showTips(SupplierInfo.this, result.getInfo(), Toast.LENGTH_SHORT);
                        } else {
                            // A first load parses the JSON payload into a Supplier and fills the
                            // screen.
                            final Supplier s = Supplier.parseSupplier(result.getJsonStr());
                            showInfo(s);
                        }
                    }

                    @Override
                    public void onFail(ResultBean result) {
                        TipsToast.showTips(SupplierInfo.this, result.getInfo(), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void showInfo(Supplier s) {
        bankAccount = s.getBankAccount();
        ImageLoader.loadWithPlaceholder(SupplierInfo.this, s.getLogo(), logoImage, R.drawable.smdd_place_120,
                R.drawable.smdd_place_120);
        supplierNameText.setText(s.getSupplierName());
        supplierAddressText.setText(s.getAddress());
        supplierIntroText.setText(s.getDescription());
        openAccountNameText.setText(s.getBankName());
        // Shows the first four characters and one star for each remaining one, e.g. "12345678"
        // becomes "1234****"; four characters or fewer are shown unmasked.
        if (s.getBankAccount().length() > 4) {
            StringBuilder maskedAccount = new StringBuilder();
            maskedAccount.append(s.getBankAccount().substring(0, 4));
            String hiddenDigits = s.getBankAccount().substring(4, s.getBankAccount().length());
            for (int i = 0; i < hiddenDigits.length(); i++) {
                maskedAccount.append("*");
            }
            openAccountNumberText.setText(maskedAccount);
        } else {
            openAccountNumberText.setText(s.getBankAccount());
        }
        openAccountPersonText.setText(s.getAccountName());
    }

    @Override
    public void initListener() {
        introRow.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SupplierEditInfo.start(SupplierInfo.this, "供应商简介",
                        supplierIntroText.getText().toString().trim(), 1);
            }
        });
        openAccountRow.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent();
                // The "from" extra tells the bank selector which screen opened it; its answer
                // comes back under code 2 with "bid" and "name".
                intent.putExtra("from", "SupplierInfo");
                intent.setClass(SupplierInfo.this, SelectorBankActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        openNumberRow.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Passes the unmasked number so the editor starts from the real value, not the
                // starred label.
                SupplierEditInfo.start(SupplierInfo.this, "开户行卡号", bankAccount, 3);
            }
        });
        openPersonRow.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SupplierEditInfo.start(SupplierInfo.this, "开户人名称",
                        openAccountPersonText.getText().toString().trim(), 4);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, or those without data, change nothing and leave edited as
        // it was.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // Any accepted result marks the screen edited, so the next back press sends an update.
            edited = true;
            switch (requestCode) {
                case 1:
                    supplierIntroText.setText(data.getStringExtra("SupplierEditInfo"));
                    break;
                case 2:
                    bankId = data.getStringExtra("bid");
                    openAccountNameText.setText(data.getStringExtra("name"));
                    break;
                case 3:
                    // The full number is stored first; the label is rewritten only when the number
                    // is longer than four characters, masked the same way as in showInfo.
                    bankAccount = data.getStringExtra("SupplierEditInfo");
                    StringBuilder maskedAccount = new StringBuilder();
                    //显示的4打星号
                    if (bankAccount.length() > 4) {
                        maskedAccount.append(bankAccount.substring(0,4));
                        String hiddenDigits = bankAccount.substring(4, bankAccount.length());
                        for (int i = 0; i < hiddenDigits.length(); i++) {
                            maskedAccount.append("*");
                        }
                        openAccountNumberText.setText(maskedAccount);
                    }
                    break;
                case 4:
                    openAccountPersonText.setText(data.getStringExtra("SupplierEditInfo"));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
