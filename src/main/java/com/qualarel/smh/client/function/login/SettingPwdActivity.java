/*
 * Final step of registration or password reset: the user types a password twice and, on one entry
 * path, an optional invite code, and the screen submits them. The integer extra "from" selects the
 * mode twice: in initData it sets which views show, and in validateAndSubmit it picks the request.
 * Value 1 registers with an optional invite code, 2 resets the password, and 33 registers without
 * one; any other value keeps the default layout and submits nothing. The "mobile" and "verify"
 * extras are held in fields and sent with every request. On success, registration and reset each
 * close earlier login or recovery screens through ActivityStack.
 */
package com.qualarel.smh.client.function.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ActivityStack;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.function.login.api.LoginApi;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.PasswordEncoder;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.views.TitleBar;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see:类描述: 设置密码页面
 */
public class SettingPwdActivity extends BaseActivity {
    private static final String TAG = SettingPwdActivity.class.getSimpleName();

    private TextView settingPwdMobileView;
    private EditText pwdFirstEditText;
    private EditText pwdSecondEditText;
    private EditText recommendEditText;
    private TextView setPwdFinishView;
    private LinearLayout recommendLayout;
    private LoginApi loginApi;

    /**
     * -1 when the "from" extra is absent, which matches no switch case.
     */
    private int fromType;
    /**
     * Read from the launching Intent in initData and null when the extra is missing;
     * showRetryDialog's confirm path reuses it together with verifyCode.
     */
    private String mobile;
    private String verifyCode;

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_pwd);
        settingPwdMobileView = (TextView) findViewById(R.id.settingPwdMobile);
        pwdFirstEditText = (EditText) findViewById(R.id.pwdFirst);
        pwdSecondEditText = (EditText) findViewById(R.id.pwdSecond);
        recommendEditText = (EditText) findViewById(R.id.recommendEditText);
        setPwdFinishView = (TextView) findViewById(R.id.setPwdFinish);
        recommendLayout = (LinearLayout) findViewById(R.id.recommendLL);
    }

    @Override
    public void initData() {
        loginApi = ServiceFactory.createService(LoginApi.class);
        fromType = getIntent().getIntExtra("from", -1);
        mobile = getIntent().getStringExtra("mobile");
        verifyCode = getIntent().getStringExtra("verify");
        TitleBar.addTitle(this, "设置密码");
        if (!TextUtils.isEmpty(mobile)) {                                       // 把带来的手机号显示出来
            settingPwdMobileView.setText(mobile);
        }

        // Without a matching case the layout's default visibility is kept.
        switch (fromType) {
            case 1:                                                             // 显示邀请码输入框
                settingPwdMobileView.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.VISIBLE);
                break;
            case 2:                                                             // 显示手机号,不需要邀请码
                settingPwdMobileView.setVisibility(View.VISIBLE);
                recommendLayout.setVisibility(View.GONE);
                break;
            case 33:                                                            // 手机号和邀请码都不显示
                recommendLayout.setVisibility(View.GONE);
                settingPwdMobileView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void initListener() {
        setPwdFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                                       // 完成按钮
                validateAndSubmit();
            }
        });
    }

    /**
     * 验证密码输入是否合法
     */
    private void validateAndSubmit() {
        // All three inputs are trimmed before checking, so spaces around a password or code are
        // dropped.
        String pwd = pwdFirstEditText.getText().toString().trim();
        String pwdAgain = pwdSecondEditText.getText().toString().trim();
        String recommendCode = recommendEditText.getText().toString().trim();
        // Checks stop at the first failure: first entry present and at least 6 characters, second
        // entry present and at least 6, then both equal. Only after that does fromType choose the
        // request, and since the two entries are equal, pwdAgain is the one sent.
        if (!TextUtils.isEmpty(pwd)) {
            if (pwd.length() >= 6) {
                if (!TextUtils.isEmpty(pwdAgain)) {
                    if (pwdAgain.length() >= 6) {
                        if (pwd.equals(pwdAgain)) {
                            switch (fromType) {
                                case 1:
                                    if (TextUtils.isEmpty(recommendCode)) {     // 没有填写邀请码
                                        // 注册
                                        submitPassword(mobile, pwdAgain, verifyCode, "");
                                    } else {                                    // 填写了邀请码
                                        // The invite code must be 4 to 11 characters: "abc" (3) or
                                        // a 12-character code opens the retry dialog, while "abcd"
                                        // registers.
                                        if (recommendCode.length() < 4 || recommendCode.length() > 11) {
                                            showRetryDialog(getString(R.string.pwdlog_recomd_number_error), pwdAgain);
                                        } else {
                                            // 注册
                                            submitPassword(mobile, pwdAgain, verifyCode, recommendCode);
                                        }
                                    }
                                    break;
                                case 2:                                         // 重新设置密码,不需要邀请码
                                    resetPassword(mobile, pwdAgain, verifyCode);
                                    break;
                                // Mode 33 registers like mode 1 but never sends an invite code.
                                case 33:
                                    submitPassword(mobile, pwdAgain, verifyCode, "");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            ToastUtil.show(setPwdFinishView, getString(R.string.pwdlogin_pwd_no_same), -1);
                        }
                    } else {
                        ToastUtil.show(setPwdFinishView, getString(R.string.pwdlogin_pwd_error_tip), -1);
                    }
                } else {
                    ToastUtil.show(setPwdFinishView, getString(R.string.pwdlogin_reset_pwd_null_tip), -1);
                }
            } else {
                ToastUtil.show(setPwdFinishView, getString(R.string.pwdlogin_pwd_error_tip), -1);
            }
        } else {
            ToastUtil.show(setPwdFinishView, getString(R.string.pwdlogin_pwd_null_tip), -1);
        }
    }

    /**
     * 重置密码
     *
     * @param phone  手机号
     * @param pwd    密码
     * @param verify 验证码
     */
    private void resetPassword(String phone, String pwd, String verify) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("password", PasswordEncoder.encode(pwd));
        // The verification code carried in from the earlier step is sent with the new encoded
        // password.
        params.put("verify", verify);
        params.put("appid", "1");
        // SecondLoginActivity.initData reads the last mobile and avatar to prefill its screen, so
        // after a reset it shows neither.
        loginApi.resetPassword(params).enqueue(new DialogCallback<ResultBean>(this, true ) {
            @Override
            public void onSuccess(ResultBean result) {
                // 重置成功后需要清除手机号和头像缓存
                ClientApplication.getInstance().saveLastMobile(null);
                ClientApplication.getInstance().saveAvatarUrl(null);
                // 重置成功后需要关闭忘记密码页面
                ActivityStack.getInstance().finishActivityByClass(ForgetPwdFirstActivity.class);
                ActivityStack.getInstance().finishActivityByClass(ForgetPwdSecondActivity.class);
                finish();
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(setPwdFinishView, result.getInfo(), -1);
            }
        });
    }

    /**
     * 请求提交密码,注册
     *
     * @param phone        手机号
     * @param password     密码
     * @param verify       验证码
     * @param didiNumber 邀请码
     */
    private void submitPassword(String phone, final String password, String verify, String didiNumber) {
        HashMap<String, String> p = new HashMap<>();
        p.put("mobile", phone);
        p.put("password", PasswordEncoder.encode(password));
        p.put("verify", verify);
        // The didinumber parameter is left out entirely, not sent empty, when no invite code is
        // given; the retry dialog's confirm path relies on this.
        if (didiNumber != null && !"".equals(didiNumber)) {
            p.put("didinumber", didiNumber);
        }

        loginApi.register(p).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JSONObject json = new JSONObject(result.getJsonStr());
                    JSONObject obj = new JsonHelper(json).optJSONObject("data");
                    // The returned data is saved as the session, and then the verification, login
                    // and re-login screens are closed so back does not return to them.
                    LoginUtils.saveLoginInfo(SettingPwdActivity.this, obj);
                    ActivityStack.getInstance().finishActivityByClass(VerifyLoginActivity.class);   // 关闭验证码登录页面
                    ActivityStack.getInstance().finishActivityByClass(LoginActivity.class);         // 关闭登录页面
                    ActivityStack.getInstance().finishActivityByClass(SecondLoginActivity.class);   // 关闭二次登录页面
                    finish();
                } catch (JSONException e) {
                    // A parse failure is only printed; the screen stays open with no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ResultBean result) {
                // Result code "2" is treated as a bad invite code and opens the retry dialog with
                // the same password; any other failure shows the server's info text.
                if ("2".equals(result.getCode())) {                     // 邀请码输入错误
                    showRetryDialog(result.getInfo(), password);
                } else {
                    ToastUtil.show(setPwdFinishView, result.getInfo(), -1);
                }
            }
        });
    }

    /**
     * 显示重新填写或继续注册对话框
     *
     * @param info     提示信息
     * @param password 密码
     */
    private void showRetryDialog(String info, final String password) {
        // Used both when the invite code length is rejected locally and when the server returns
        // code "2".
        new AccountRemindDialog(this, info, "重新填写", "继续注册", new AccountRemindDialog.RemindListener() {
            @Override
            public void onCancel() {
                // Clearing the field lets the user type a new code and tap finish again.
                recommendEditText.setText("");
            }                                     // 重新填写,取消

            @Override
            public void onConfirm() {                                     // 继续注册,确认
                // Registers again with the stored mobile and verifyCode and an empty invite code,
                // which submitPassword leaves out of the request.
                submitPassword(mobile, password, verifyCode, "");
            }
        }).show();
    }
}
