/*
 * Collects a new bank card and sends it to the server. The user picks a bank in
 * SelectorBankActivity (request code 1), whose result fills bankId and the shown icon and name,
 * then types the branch address, holder name and card number. Both text inputs are filtered as the
 * user types by InputLimitWatcher. The confirm button checks the fields in order and calls
 * bindCard, which posts the card. On success it sets BankListActivity.needReload and finishes;
 * when the "isBind" extra is true, it also saves isBindCard = true, may open the card list and
 * broadcasts VerificationPwdActivity.ACTION_FINISH.
 */
package com.qualarel.smh.client.function.purse;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.function.purse.api.WalletApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.utils.InputUtils;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.ChatEditText;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//添加银行卡
public class BindCardActivity extends BaseActivity {
    private RelativeLayout selectBankLayout;
    /**
     * Placeholder shown before any bank is picked; the picked bank's layout replaces it.
     */
    private RelativeLayout selectBankEmptyLayout;
    private EditText bankNameEdit;
    private EditText nameEdit;
    private EditText bankNumEdit;
    private TextView sureView;

    private ImageView bankIconView;
    private TextView bankNameView;

    /**
     * Empty until a bank is returned from SelectorBankActivity; confirm refuses to send while it
     * is empty or null.
     */
    private String bankId = "";

    private WalletApi walletApi;

    /**
     * From the "isBind" extra; when true, a successful bind also updates the saved login info and
     * broadcasts the finish action.
     */
    private boolean isBind = false;
    /**
     * Compared with "fromlist" to decide whether to open the card list after a successful bind.
     */
    private String from = "";//页面跳转过来的标志

    @Override
    public void initView() {
        setContentView(R.layout.activity_person_bindcard);
        TitleBar.addTitle(this, "添加银行卡", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectBankLayout = (RelativeLayout) findViewById(R.id.selectBank);
        bankNameEdit = (EditText) findViewById(R.id.bankName);
        nameEdit = (EditText) findViewById(R.id.name);
        bankNumEdit = (EditText) findViewById(R.id.bankNum);
        sureView = (TextView) findViewById(R.id.sure);
        bankIconView = (ImageView) findViewById(R.id.bank_icon);
        bankNameView = (TextView) findViewById(R.id.bank_name);
        selectBankEmptyLayout = (RelativeLayout) findViewById(R.id.selectBank_no);
    }

    @Override
    public void initData() {
//      接口调用
        walletApi = ServiceFactory.createService(WalletApi.class);

        isBind = getIntent().getBooleanExtra("isBind", false);
        from = getIntent().getStringExtra("from");
    }

    @Override
    public void initListener() {
        // Branch address keeps digits and Han characters up to 25; the holder name keeps only Han
        // characters up to 25.
        bankNameEdit.addTextChangedListener(new InputLimitWatcher(bankNameEdit, 25, 1));
        nameEdit.addTextChangedListener(new InputLimitWatcher(nameEdit, 25, 2));
        // The card number input is given a limit of 24.
        InputUtils.limitLength(this, bankNumEdit, 24);
        selectBankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindCardActivity.this, SelectorBankActivity.class);
                // Request code 1 is the one onActivityResult checks for the picked bank.
                startActivityForResult(intent, 1);
            }
        });
        selectBankEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindCardActivity.this, SelectorBankActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //绑定银行卡，调用接口
                LogUtil.d("BindCardActivity", "mobile=" + "" +
                        ",bid=" + bankId +
                        ",银行卡号=" + bankNumEdit.getText().toString().trim() +
                        ",姓名=" + nameEdit.getText().toString().trim() +
                        ",开户行地址=" + bankNameEdit.getText().toString().trim());
                // Checks run in order (bank, card number, name), and only the first failure is
                // shown.
                if (bankId == null || "".equals(bankId)) {
                    ToastUtil.showToast(sureView, "请选择银行", -1);
                } else if (bankNumEdit.getText().toString().trim() == null || "".equals(bankNumEdit.getText().toString().trim())) {
                    ToastUtil.showToast(sureView, "银行卡号不能为空", -1);
                } else if (nameEdit.getText().toString().trim() == null || "".equals(nameEdit.getText().toString().trim())) {
                    ToastUtil.showToast(sureView, "姓名不能为空", -1);
                } else {
                    // Length is checked on the digits left after non-digits are removed. Only
                    // the digits are sent.
                    if (bankNumEdit.getText().toString().trim().replaceAll("[^0-9]", "").length() >= 7) {
                        // Mobile and verify are passed as null, so bindCard leaves them out of the
                        // request.
                        bindCard(null, bankId, bankNumEdit.getText().toString().trim().replaceAll("[^0-9]", ""), nameEdit.getText().toString().trim(), null, bankNameEdit.getText().toString().trim());
                        // Disabled to block repeat taps; both onSuccess and onFail enable it
                        // again.
                        sureView.setEnabled(false);
                    } else {
                        ToastUtil.showToast(sureView, "卡号长度须在6～24之间", -1);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a request-1 result with RESULT_OK is used; a cancelled pick keeps the previous
        // selection.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            LogUtil.d("BindCardActivity", "返回数据成功");
            //接收传过来的银行名称和icon图标
            selectBankEmptyLayout.setVisibility(View.GONE);
            selectBankLayout.setVisibility(View.VISIBLE);

            // The bank id, icon URL and name come back under the extras "bid", "icon" and "name".
            bankId = data.getStringExtra("bid");
            LogUtil.d("BindCardActivity", "bid=" + bankId);
            String icon = data.getStringExtra("icon");
            String bankName = data.getStringExtra("name");
            LogUtil.d("BindCardActivity", "icon=" + icon);
            // With no icon URL, the icon view is hidden instead of showing an old image.
            if (icon != null && !"".equals(icon)) {
                bankIconView.setVisibility(View.VISIBLE);
                ImageLoader.load(this, icon, bankIconView);
                ImageLoader.load(this, icon, bankIconView);
            } else {
                bankIconView.setVisibility(View.GONE);
            }
            bankNameView.setText(bankName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 绑定银行卡
     *
     * @param mobile      手机号，可为空
     * @param bank        银行Id
     * @param bankAccount 银行卡号
     * @param accountName 银行卡账户名
     * @param verify      验证码，可为空
     * @param address     开户行地址
     */
    public void bindCard(String mobile, String bank, String bankAccount, String accountName, String verify, String address) {
        Map<String, String> params = new HashMap<String, String>();
        // Optional fields are added only when non-empty; bid, bankaccount, accountname and address
        // are always put.
        params.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());

        if (mobile != null && !"".equals(mobile)) {
            params.put("mobile", mobile);
        }
        params.put("bid", bank);
        params.put("bankaccount", bankAccount);
        params.put("accountname", accountName);
        if (verify != null && !"".equals(verify)) {
            params.put("verify", verify);
        }
        params.put("address", address);

        walletApi.addCard(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JsonHelper jsonHelper = new JsonHelper(new JSONObject(result.getJsonStr()));
                    // The server's "info" text is shown as the success message.
                    String info = jsonHelper.getString("info");

                    ToastUtil.showMessage(sureView, info, -1);
                    sureView.setEnabled(true);

                    // Set before finishing, so the card list reloads when it is shown again.
                    BankListActivity.needReload = true;

                    if (isBind) {
                        MemberModel memberModel = ClientApplication.getInstance().loadLoginInfo();
                        memberModel.setIsBindCard(true);
                        ClientApplication.getInstance().saveLoginInfo(memberModel);

                        // When the extra is "fromlist" the list is already under this screen, so
                        // no new one is started.
                        if (!"fromlist".equals(from)) {
                            startActivity(new Intent(BindCardActivity.this, BankListActivity.class));
                        }
                        notifyAndFinish();
                        finish();
                    } else {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean result) {
                sureView.setEnabled(true);
                ToastUtil.showToast(sureView, result.getInfo(), -1);
            }
        });
    }

    /**
     * 发送关闭广播并结束当前界面
     */
    public void notifyAndFinish() {
        Intent intent = new Intent();
        // Sent with VerificationPwdActivity's finish action for whatever receiver is registered
        // for it.
        intent.setAction(VerificationPwdActivity.ACTION_FINISH);
        sendBroadcast(intent);

        finish();
    }

    /**
     * 用于限制输入框可输入的字符
     * 1：数字和汉字
     * 2：汉字
     */
    private class InputLimitWatcher implements TextWatcher {
        private EditText editText;
        private int maxLength;
        private int inputType;

        public InputLimitWatcher(EditText editText, int maxLength, int inputType) {
            this.editText = editText;
            this.maxLength = maxLength;
            this.inputType = inputType;
        }

        /**
         * Re-entry guard: setText inside onTextChanged fires this watcher again, and while this is
         * false that nested call does nothing.
         */
        private boolean updating = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.d("BindCardActivity", "onTextChanged is run");
            if (updating) {
                updating = false;
                String string = ChatEditText.filterInput(editText.getText().toString());
                if (inputType == 1) {
                    string = string.replaceAll("[^0-9\\u4e00-\\u9fa5]", "");
                }
                if (inputType == 2) {
                    string = string.replaceAll("[^\\u4e00-\\u9fa5]", "");
                }
                // Cursor moves back by the number of characters the filters removed, e.g. "工a行"
                // with the cursor at 2 under type 2 becomes "工行" with removeNum 1 and the cursor
                // at 1.
                int removeNum = editText.getText().toString().length() - string.length();
                int index = editText.getSelectionStart() - removeNum;
                //输入框原有字数是否已超上限
                if (editText.getText().length() >= maxLength) {//已经超过上限
                    if (string.length() >= maxLength) {//过滤后仍超过上限，则截串
                        string = string.substring(0, maxLength);
                        // After cutting, the cursor is clamped to the new end, e.g. 27 filtered
                        // characters with limit 25 and the cursor at 27 leave 25 characters and
                        // the cursor at 25.
                        index = index <= string.length() ? index : string.length();
                        ToastUtil.showToast(sureView, "不能超过" + maxLength + "个字", -1);
                    }
                    editText.setText(string);
                    editText.setSelection(index);
                } else {//尚未超上限
                    editText.setText(string);
                    editText.setSelection(index);
                }
                // Turned back on only after setText and setSelection, so their own change events
                // are ignored.
                updating = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
