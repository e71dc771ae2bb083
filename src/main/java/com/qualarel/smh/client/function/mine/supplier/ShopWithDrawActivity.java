/*
 * Collects a withdrawal amount for the shop balance and submits it to the supplier withdrawal
 * endpoint. The launching intent supplies the withdrawable maximum, logo URL, bank account and
 * holder name, which initData shows as a hint, an icon and labels. A text watcher keeps the amount
 * in money form as it is typed, and the confirm button checks it against the maximum before
 * withdraw sends it. On success the screen returns RESULT_OK to its caller and closes; on failure
 * it only shows the server message.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.mine.purse.api.SupplierKitingApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ShopWithDrawActivity extends BaseActivity {

    private LinearLayout amountLayout;
    private EditText amountEdit;
    private ImageView logoIcon;
    private TextView sureButton;
    private TextView accountNumText;
    private TextView nameText;
    private SupplierKitingApi shopService;
    /**
     * Upper limit kept as text and parsed with Double.valueOf on confirm; initData overwrites it
     * from the "can_carry" extra.
     */
    private String maxMoney = "0";
    private String remark = "";
    /**
     * Guards the amount watcher against its own setText calls, which fire the watcher callbacks
     * again while a reformat is still in progress.
     */
    private boolean canFormat = true;
    private String logoUrl = "";
    private String bankAccount = "";
    private String accountName = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_shop_with_draw);
        TitleBar.addTitle(ShopWithDrawActivity.this, "我要提现", new
                View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShopWithDrawActivity.this.onBackPressed();
                    }
                });
        amountLayout = (LinearLayout) findViewById(R.id.shop_with_draw_crash_ll);
        amountEdit = (EditText) findViewById(R.id.shop_with_draw_crash);
        logoIcon = (ImageView) findViewById(R.id.shop_with_draw_crash_icon);
        sureButton = (TextView) findViewById(R.id.shop_with_draw_sure);
        accountNumText = (TextView) findViewById(R.id.shop_with_draw_crash_account_num);
        nameText = (TextView) findViewById(R.id.shop_with_draw_crash_name);
    }

    @Override
    public void initData() {
        shopService = ServiceFactory.createService(SupplierKitingApi.class);
        maxMoney = getIntent().getStringExtra("can_carry");
        logoUrl = getIntent().getStringExtra("logo");
        bankAccount = getIntent().getStringExtra("bankaccount");
        accountName = getIntent().getStringExtra("accountname");
        if (!TextUtils.isEmpty(logoUrl)) {
            //商家
            ImageLoader.loadWithPlaceholder(ShopWithDrawActivity.this,
                    logoUrl, logoIcon, R.drawable.smdd_place_120, R.drawable.smdd_place_120);
        }
        if (!TextUtils.isEmpty(maxMoney)) {
            amountEdit.setHint("本次最多可提现" + maxMoney + "元");
        }
        if (!TextUtils.isEmpty(bankAccount)) {
            // Only the last four characters of the account are shown, e.g. an account ending 5678
            // reads "尾号5678".
            accountNumText.setText("尾号" + bankAccount.substring(bankAccount.length() - 4));
        }
        if (!TextUtils.isEmpty(accountName)) {
            nameText.setText(accountName);
        }
    }

    @Override
    public void initListener() {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String money = amountEdit.getText().toString().trim();
                if ("".equals(money)) {
                    ToastUtil.show(amountLayout, "请输入提现金额", Toast.LENGTH_SHORT);
                } else {
                    // A zero maximum blocks every request; otherwise only amounts above the
                    // maximum are refused, so entering exactly the limit, e.g. "100" with limit
                    // "100", goes ahead while "100.5" is rejected.
                    if (Double.valueOf(maxMoney) == 0 || Double.valueOf(money) > Double.valueOf(maxMoney)) {
                        ToastUtil.show(amountLayout, "店铺余额不足", Toast.LENGTH_SHORT);
                    } else {
                        withdraw(money);
                    }
                }
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            // Text as it stood before the current edit, used to tell whether this edit is the one
            // that introduced the decimal point.
            String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Skipped during a programmatic setText so previousText keeps the user's pre-edit
                // value.
                if (!canFormat) return;
                previousText = amountEdit.getText().toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!canFormat) return;
                canFormat = false;
                String text = amountEdit.getText().toString().trim();
                int tlen = text.length();
                int start = amountEdit.getSelectionStart();
                // Repeats once per original character so several leading zeros are each stripped,
                // e.g. "007" becomes "07" then "7"; "0.5" is kept because a zero followed by a
                // point is allowed.
                for (int i = 0; i < tlen; i++) {
                    if (!text.startsWith("0.") && text.startsWith("0") && text.length() >= 2) {
                        //0开头的只能输入一位，随后必须接字符
                        text = text.substring(1, text.length());
                    }
                    if (text.contains(".")) {
                        int point = text.lastIndexOf(".");
                        // Keeps at most two digits after the point: in "12.345" the point is at
                        // index 2, so the text is cut at index 5, giving "12.34".
                        if (text.length() >= point + 3) {
                            //有小数点且小数点后只能输入两位
                            text = text.substring(0, point + 3);
                        }
                    }
                }
                // A leading point gets a zero in front, e.g. ".5" becomes "0.5"; this branch
                // always rewrites the field.
                if (text.startsWith(".")) {
                    //小数点开头的，在前面加一个0
                    text = "0" + text;
                    amountEdit.setText(text);
                } else {
                    // Rewrites only when the cleaned text differs, so an unchanged value does not
                    // reset the field and caret.
                    if (!text.equals(amountEdit.getText().toString().trim())) {
                        amountEdit.setText(text);
                    }
                }
                // Moves the caret left by the number of characters removed, so typing a third
                // decimal at the end of "1.23" leaves the caret at the end of "1.23".
                int dif = tlen - text.length();
                start -= dif;
                // When the point has just appeared, the caret goes right after it so the user
                // continues with the decimals.
                if (!previousText.contains(".") && text.contains(".")) {
                    amountEdit.setSelection(text.indexOf(".") + 1);
                } else {
                    amountEdit.setSelection(start);
                }
                canFormat = true;
            }
        });
    }

    /**
     * Sends the logged-in user's id and the amount string exactly as typed; the dialog callback
     * reports the outcome.
     */
    private void withdraw(String withdrawValue) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", ClientApplication.getInstance().loadLoginInfo().getUserId());
        map.put("money", withdrawValue);
        shopService.requestSupplierKiting(map).enqueue(new DialogCallback<ResultBean>(ShopWithDrawActivity.this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                // Raises the static flag on MyAccountActivity before closing, and the empty
                // RESULT_OK intent tells the caller the withdrawal was accepted.
                MyAccountActivity.isActive = true;
                ToastUtil.show(amountLayout, result.getInfo(), Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(amountLayout, result.getInfo(), Toast.LENGTH_SHORT);
            }
        });
    }
}
