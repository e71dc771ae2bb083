/*
 * Provides a one-field editor reused for the supplier introduction, the bank card number and the
 * account holder name. The request code passed to start is both the startActivityForResult code
 * and the mode: it picks the hint, the allowed keys and the length cap. Every edit is filtered and
 * capped by the text watcher, and the confirm button returns the text under the "SupplierEditInfo"
 * extra with RESULT_OK. Codes other than 1, 3 and 4 get the character filter but no hint or cap.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.purchase.SimpleTextWatcher;
import com.qualarel.smh.client.views.ChatEditText;
import com.qualarel.smh.client.views.TipsToast;
import com.qualarel.smh.client.views.TitleBar;

/**
 * 供应商信息编辑页
 */

public class SupplierEditInfo extends BaseActivity {

    EditText inputEdit;
    private TextView confirmButton;
    /**
     * Mode selector read from the "requestcode" extra; 0 when the extra is absent.
     */
    private int requestCode;
    private String title = "";
    /**
     * Starting value; confirming text equal to it returns nothing and leaves the screen open.
     */
    private String content = "";
    private boolean canFormat = true;

    @Override
    public void initView() {
        setContentView(R.layout.activity_me_edit);
        title = getIntent().getStringExtra("title");
        TitleBar.addTitle(SupplierEditInfo.this, title);
        inputEdit = (EditText) findViewById(R.id.act_me_edit_nickname);
        confirmButton = (TextView) findViewById(R.id.act_me_edit_btn);
    }

    @Override
    public void initData() {
        requestCode = getIntent().getIntExtra("requestcode", 0);
        content = getIntent().getStringExtra("content");
        inputEdit.setText(content);
        // Places the caret after the prefilled text.
        inputEdit.setSelection(inputEdit.length());
        switch (requestCode) {
            case 1:
                //供应商简介
                inputEdit.setHint("请输入供应商简介");
                break;
            case 3:
                //开户行卡号
                inputEdit.setHint("请输入开户行卡号");
                break;
            case 4:
                //开户人名称
                inputEdit.setHint("请输入开户人名称");
                break;
        }
    }

    @Override
    public void initListener() {
        switch (requestCode) {
            case 3:
                // Unsigned with decimals: only digits and a point can be typed, and the watcher
                // below then strips the point because it is not a letter, digit or CJK ideograph.
                inputEdit.setKeyListener(new DigitsKeyListener(false, true));
                break;
        }
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (canFormat) {
                    canFormat = false;
                    // Keeps only ASCII letters, digits and CJK ideographs in U+4E00 to U+9FA5
                    // after ChatEditText's own filtering, e.g. "ab c!中" becomes "abc中".
                    String text = ChatEditText.filterText(inputEdit.getText()
                            .toString()).replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]", "");
                    // Number of characters dropped by the filter; the caret moves left by that
                    // many so it stays beside what the user typed.
                    int dif = inputEdit.getText().toString().length() - text.length();
                    int selection = inputEdit.getSelectionStart() - dif;
                    switch (requestCode) {
                        case 1:
                            //供应商简介
                            if (text.length() >= 200) {
                                TipsToast.showTips(SupplierEditInfo.this, "最多可以输入200个字符", Toast.LENGTH_SHORT);
                                text = text.substring(0, 200);
                                if (selection > text.length()) {
                                    selection = text.length();
                                }
                            }
                            break;
                        case 3:
                            //开户行卡号
                            if (text.length() >= 24) {
                                TipsToast.showTips(SupplierEditInfo.this, "最多可以输入24个字符", Toast.LENGTH_SHORT);
                                text = text.substring(0, 24);
                                if (selection > text.length()) {
                                    selection = text.length();
                                }
                            }
                            break;
                        case 4:
                            //开户人名称
                            if (text.length() >= 10) {
                                TipsToast.showTips(SupplierEditInfo.this, "最多可以输入10个字符", Toast.LENGTH_SHORT);
                                text = text.substring(0, 10);
                                if (selection > text.length()) {
                                    selection = text.length();
                                }
                            }
                            break;
                    }
                    // Keeps the caret from going negative when more characters were removed than
                    // lay before it.
                    if (selection < 0) {
                        selection = 0;
                    }
                    // Always rewrites the field in this branch, even when nothing was filtered.
                    inputEdit.setText(text);
                    inputEdit.setSelection(selection);
                }
                // setText re-enters this watcher, which also resets the flag
                canFormat = true;
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputEdit.getText().toString().trim().length() == 0) {
                    TipsToast.showTips(SupplierEditInfo.this, "输入内容不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                // Only a changed value is returned; an unchanged one leaves the screen open.
                if (!content.equals(inputEdit.getText().toString().trim())) {
                    switch (requestCode) {
                        case 3:
                            // Card numbers shorter than 12 characters are refused before any
                            // result is sent.
                            if (inputEdit.getText().toString().trim().length() < 12) {
                                TipsToast.showTips(SupplierEditInfo.this, "银行卡号最少12位", Toast.LENGTH_SHORT);
                                return;
                            }
                            break;
                    }
                    Intent intent = new Intent();
                    // Returns the untrimmed text, although the emptiness and length checks used
                    // the trimmed one.
                    intent.putExtra("SupplierEditInfo", inputEdit.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }


    /**
     * 进入该页面
     */
    public static void start(Activity context, String title, String content, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("requestcode", requestCode);
        intent.setClass(context, SupplierEditInfo.class);
        // The caller must be an Activity because the value comes back through its onActivityResult
        // under this same code.
        context.startActivityForResult(intent, requestCode);
    }
}
