/*
 * Screen where the user types an amount to withdraw from a balance. initData reads the intro text
 * and the balance from the launching Intent. A TextWatcher then cleans the typed amount and
 * enables the confirm button only while the amount does not exceed that balance. Confirming with a
 * non-empty amount opens DialogForTiXianMima, passing the amount as the yuan extra.
 */
package com.qualarel.smh.client.function.purse;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    private EditText moneyEdit;

    private TextView needKnowText;

    private String title;

    private Button confirmButton;

    /**
     * 为 true 时才处理输入变化；处理期间置为 false，避免 setText 再次触发
     */
    private boolean formatting = true;

    /**
     * Balance string from the Intent. While it is null or empty, the cleaned amount is never
     * written back and the button state is left unchanged.
     */
    private String balance = "";

    /**
     * Set in the constructor, so it refers to the most recently created WithdrawActivity.
     */
    public static Context instance;

    public WithdrawActivity() {
        instance = WithdrawActivity.this;
    }

    @Override
    public void initView() {
        setContentView(R.layout.personal_withdraw_base);
        confirmButton = (Button) findViewById(R.id.confirmBtn);

        TitleBar.addTitle(WithdrawActivity.this, "", new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        moneyEdit = (EditText) findViewById(R.id.moneyEd);
        needKnowText = (TextView) findViewById(R.id.needknowTxt);
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("");
        needKnowText.setText(title);


        balance = getIntent().getStringExtra("balance");
        moneyEdit.setHint("当前零钱余额" + balance + "");
    }

    @Override
    public void initListener() {
        confirmButton.setOnClickListener(this);

        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    formatting = false;
                    String str = moneyEdit.getText().toString().trim();

                    int posDot = -1;
                    // Repeats once per original character, so leading zeros are removed one per
                    // pass: "007" becomes "07" and then "7". Text after the last dot is cut to two
                    // digits, so "12.345" becomes "12.34", while "0.5" is kept because it starts
                    // with "0.".
                    for (int i = 0, len = str.length(); i < len; i++) {

                        if (!str.startsWith("0.") && str.startsWith("0") && str.length() >= 2) {
                            str = str.substring(1, str.length());
                        }
                        if (str.contains(".")) {

                            posDot = str.lastIndexOf(".");

                            if (str.length() >= posDot + 3) {
                                str = str.substring(0, posDot + 3);

                            }
                        }

                    }

                    if (balance != null && !"".equals(balance) && str != null && !"".equals(str)) {

                        // A lone dot is turned into "0.", so the field shows a leading zero before
                        // the decimal point.
                        if (".".equals(str)) {
                            moneyEdit.setText("0.");
                            str = "0.";

                        } else {

                            // Compares as doubles: with a balance of 50, typing 60 disables the
                            // button and 50 enables it.
                            if (Double.valueOf(str) > Double.valueOf(balance)) {
                                confirmButton.setEnabled(false);
                                confirmButton.setBackgroundResource(R.drawable.selector_common_btn_bg_invalid_solid);


                            } else {
                                confirmButton.setEnabled(true);
                                confirmButton.setBackgroundResource(R.drawable.selector_common_btn_bg_light_yellow_solid);

                            }


                            // Writing the cleaned text back fires this watcher again; the flag is
                            // false at that moment, so the nested call makes no changes.
                            moneyEdit.setText(str);


                        }
                    }

                    // Keeps the caret at the end of the text after any rewrite.
                    moneyEdit.setSelection(str.length());
                    formatting = true;
                }
            }


        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtn:
                String num = moneyEdit.getText().toString().trim();

                LogUtil.log("WithdrawActivity", "num=" + num);

                // An empty amount shows a toast instead of moving on; the amount is passed on as
                // text, without parsing.
                if (num.length() > 0) {

                    Intent intent = new Intent(WithdrawActivity.this, DialogForTiXianMima.class);
                    intent.putExtra("yuan", num);

                    startActivity(intent);
                } else {
                    ToastUtil.show(confirmButton, "", -1);
                }

                break;

            default:
                break;
        }
    }

}
