/*
 * Lets a signed-in user change their password. A tap on the submit button runs a chain of checks
 * on the three trimmed inputs and stops at the first failure with a toast. Only when every check
 * passes does submitPassword send the user id and the encoded old and new passwords through
 * AccountApi. A successful reply forces a logout, and a failure shows the server's message.
 * initData must create passwordApi and initView must find the views before a submit can work.
 */
package com.qualarel.smh.client.function.mine.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.mine.setting.api.AccountApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.PasswordEncoder;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;

public class SettingModifyPassword extends BaseActivity {
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private TextView errorInfoText;
    private TextView submitButton;
    private LinearLayout errorTipsLayout;
    private AccountApi passwordApi;
    /**
     * Taken once at construction; submitPassword reads the logged-in user's id from it.
     */
    private ClientApplication app = ClientApplication.getInstance();

    @Override
    public void initData() {
        passwordApi = ServiceFactory.createService(AccountApi.class);
    }

    /**
     * Builds the request map with fixed keys. The confirmation text is not sent, because the click
     * handler has already matched it against the new password.
     */
    private void submitPassword() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", app.loadLoginInfo().getUserId());
        params.put("appid", "1");

        if (oldPwdInput.getText().toString().trim() == null) {
            params.put("oldpwd", "");
        } else {
            // Passwords are sent only after PasswordEncoder.encode is applied to the trimmed text,
            // so leading or trailing spaces never reach the server.
            params.put("oldpwd", PasswordEncoder.encode(oldPwdInput.getText().toString().trim()));
        }
        if (newPwdInput.getText().toString().trim() == null) {
            params.put("password", "");
        } else {
            params.put("password", PasswordEncoder.encode(newPwdInput.getText().toString().trim()));
        }

        // The request is queued asynchronously, and the reply arrives later in onSuccess or onFail
        // on this activity.
        passwordApi.editPassword(params).enqueue(new DialogCallback<ResultBean>(SettingModifyPassword.this, true) {

            @Override
            public void onSuccess(ResultBean result) {
                // After a successful change, the current session is ended through
                // LoginUtils.forceLogout rather than by simply closing this screen.
                LoginUtils.forceLogout(SettingModifyPassword.this);
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(submitButton, result.getInfo(), -1);
            }
        });
    }

    @Override
    public void initListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tips layout is made visible on every tap, before any check runs.
                errorTipsLayout.setVisibility(View.VISIBLE);
                if (oldPwdInput.getText().toString().trim().equals("") || oldPwdInput.getText().toString().trim() == null) {

                    ToastUtil.show(submitButton, getString(R.string.didi_setting_cen_logout_toast6), -1);
                } else if (oldPwdInput.getText().toString().trim().length() < 6) {
                    ToastUtil.show(submitButton, getString(R.string.didi_setting_cen_logout_toast7), -1);
                } else if (newPwdInput.getText().toString().trim().equals("") || oldPwdInput.getText().toString().trim() == null) {
                    ToastUtil.show(submitButton, getString(R.string.didi_setting_cen_logout_toast8), -1);
                } else if (newPwdInput.getText().toString().trim().length() < 6) {
                    ToastUtil.show(submitButton, getString(R.string.didi_setting_cen_logout_toast9), -1);
                } else if (confirmPwdInput.getText().toString().trim().equals("") || oldPwdInput.getText().toString().trim() == null) {
                    ToastUtil.show(submitButton, getString(R.string.didi_setting_cen_logout_toast10), -1);
                } else if (confirmPwdInput.getText().toString().trim().length() < 6) {
                    ToastUtil.show(submitButton, getString(R.string.didi_setting_cen_logout_toast13), -1);
                } else if (!newPwdInput.getText().toString().trim().equals(confirmPwdInput.getText().toString().trim())) {
                    ToastUtil.show(submitButton, getString(R.string.didi_setting_cen_logout_toast11), -1);
                } else if (oldPwdInput.getText().toString().trim().equals(confirmPwdInput.getText().toString().trim())) {
                    ToastUtil.show(submitButton, getString(R.string.didi_setting_cen_logout_toast12), -1);
                } else {
                    submitPassword();
                }
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_modify_password);
        TitleBar.addTitle(this, getResources().getString(R.string.didi_setting_cen_logout_title));

        oldPwdInput = (EditText) findViewById(R.id.etPSACurrentPwd);
        newPwdInput = (EditText) findViewById(R.id.etPSANewPwd);
        confirmPwdInput = (EditText) findViewById(R.id.etPSANewPwdConfirm);
        errorInfoText = (TextView) findViewById(R.id.tvPSAErrorInfo);
        submitButton = (TextView) findViewById(R.id.tvPSAConfirm);
        errorTipsLayout = (LinearLayout) findViewById(R.id.llPSAErrorTips);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown drops the button's background and the field reference after the base class has
        // run its own onDestroy.
        submitButton.setBackgroundResource(0);
        submitButton = null;
        System.gc();
    }
}
