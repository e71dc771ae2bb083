/*
 * Feedback screen: the user types a message, limited to 70 characters by CharLimitWatcher with a
 * live "n/70" counter, and submits it with their user id. The submit click rejects empty text and
 * text shorter than 8 characters, sends the page to login when no one is logged in, and otherwise
 * calls sendFeedback; a successful send shows a toast and closes the screen.
 */
package com.qualarel.smh.client.function.mine.setting;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.setting.api.AccountApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.TextFilter;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class PersonalSettingFeedback extends BaseActivity {
    private AccountApi api;
    private TextView countText;//字数统计
    private EditText contentEdit;
    private TextView submitText;

    @Override
    public void initData() {
        api = ServiceFactory.createService(AccountApi.class);
    }

    private void submitFeedback() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", "1");
        // Content is sent trimmed, matching the trimmed checks in the submit listener.
        params.put("content", contentEdit.getText().toString().trim());
        params.put("id", ClientApplication.getInstance().loadLoginInfo().getUserId());
        api.sendFeedback(params).enqueue(new DialogCallback<ResultBean>(this, true) {

            @Override
            public void onSuccess(ResultBean result) {
                ToastUtil.show(submitText, "意见反馈成功", Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(submitText, result.getInfo(), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.personal_setting_feedback);
        TitleBar.addTitle(this, getString(R.string.didi_setting_about_feedback), new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentEdit = (EditText) findViewById(R.id.etPSFContent);
        countText = (TextView) findViewById(R.id.tvPSFContentNum);
        submitText = (TextView) findViewById(R.id.tvPSFSubmit);
    }

    @Override
    public void initListener() {
        // The limit passed here is 70, the same number used in the counter label.
        contentEdit.addTextChangedListener(new CharLimitWatcher(contentEdit, 70, this));
        submitText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty, then fewer than 8 characters after trimming, then
                // login state.
                if (contentEdit.getText().toString().trim().equals("")) {
                    ToastUtil.show(submitText, getString(R.string.notice_edit_feedback), Toast.LENGTH_SHORT);
                } else if (contentEdit.getText().toString().trim().length() < 8) {
                    ToastUtil.show(submitText, "反馈字数不能少于8个字", Toast.LENGTH_SHORT);
                } else if (LoginUtils.isLoggedIn()) {
                    submitFeedback();
                } else {
                    LoginUtils.openLoginPage(PersonalSettingFeedback.this);
                }

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Text watcher that passes each edit through TextFilter.filter, cuts the result to maxLength,
     * restores a cursor position and updates the counter.
     */
    public class CharLimitWatcher implements TextWatcher {
        private EditText editText;
        /**
         * Re-entry guard: setText inside onTextChanged fires this watcher again, and the false
         * value makes that nested call skip its work.
         */
        private boolean updating = true;

        private int maxLength = 70;
        private Context context;

        public CharLimitWatcher(EditText editText, int maxLength, Context context) {
            this.editText = editText;
            this.maxLength = maxLength;
            this.context = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (updating) {
                updating = false;
                String newString = editText.getText().toString();
                String filteredString = TextFilter.filter(newString);
                if (!newString.equals(filteredString)) {
                    // When the filter changed the text, count is set to 0 so the cursor code below
                    // places the cursor at start.
                    count = 0;
                }
                int currentLength = filteredString.length();
                if (filteredString.length() > maxLength) {
                    ToastUtil.show(submitText, getString(R.string.didi_setting_feedback_toast), -1);
                    if (start <= maxLength)
                        //如果字符串长度大于指定长度,并且新输入的字符的起始位置小于等于指定长度(如:指定长度为70,新字符的起始位置为10,起始位置小于70)
                    {
                        // Removes the overflow from the end of the inserted run: with 65
                        // characters, 10 pasted at start 20 gives 75, so it deletes from 10 - 75 +
                        // 70 + 20 = 25 to 30, leaving 70 and keeping 5 of the pasted characters.
                        filteredString = new StringBuffer(filteredString).delete(
                                count - filteredString.length() + maxLength + start,
                                start + count).toString();
                        // count becomes the number of inserted characters kept, 10 - 75 + 70 = 5
                        // in that example, so the cursor lands at 25.
                        count = count - currentLength + maxLength;
                    } else {
                        // When the edit began beyond maxLength, the text is simply cut to its
                        // first maxLength characters.
                        filteredString = filteredString.substring(0, maxLength);
                    }
                    editText.setText(filteredString);
                    if (before > 0) {
                        editText.setSelection(start - before + 1);
                    }
                    if (count > 0) {
                        // The cursor is clamped to maxLength so it never points past the shortened
                        // text.
                        if (start + count >= maxLength) {
                            editText.setSelection(maxLength);
                        } else {
                            editText.setSelection(start + count);
                        }
                    } else {
                        editText.setSelection(start);
                    }
                } else if (!newString.equals(filteredString)) {
                    editText.setText(filteredString);
                    editText.setSelection(Math.min(start, filteredString.length()));
                }
                // The label always shows a denominator of 70, whatever maxLength is.
                countText.setText(filteredString.length() + "/70");
            }
            updating = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
