/*
 * Logs in with a mobile number and an SMS code, with a voice-code fallback. Every code request
 * goes through ImgVerifyDialog: once an image captcha is entered, requestSmsCode or
 * requestVoiceCode calls sendSms. A successful SMS request sets codeSent and starts a 60-second
 * countdown on the request button. Logging in needs codeSent plus a valid mobile and code, after
 * which the server's "isreg" value either sends the user to SettingPwdActivity or saves the
 * session through LoginUtils. An SMS receiver registered in initData fills in the code
 * automatically; it is unregistered in onDestroy, where the countdown is also stopped, and static
 * flags on LoginActivity decide whether leaving goes back to the home tab.
 */
package com.qualarel.smh.client.function.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.base.CommonWebViewServer;
import com.qualarel.smh.client.base.ResourceStrings;
import com.qualarel.smh.client.function.login.api.LoginApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.tabhome.TabHomeActivity;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.SafeClickListener;
import com.qualarel.smh.client.views.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyLoginActivity extends BaseActivity{
    private static final String TAG = VerifyLoginActivity.class.getSimpleName();
    private EditText mobileEdit, verifyEdit;
    private TextView getVerifyButton, loginButton,changePwdButton, serviceText,notGetVerifyText;
    private RelativeLayout closeLayout;
    private LoginApi loginApi;
    private SMSBroadcastReceiver smsReceiver;
    private boolean codeSent = false; //标识短信验证码是否已经请求发送，未发送不能登录。
    private CodeCountDownTimer countDownTimer = null;
    /**
     * Countdown length in milliseconds; 60000 shows as "60s" and drops once per second.
     */
    private int countdownMillis = 60000;

    @Override
    public void initView() {
        setContentView(R.layout.activity_verify_login);
        closeLayout = (RelativeLayout) findViewById(R.id.loginClose);
        mobileEdit = (EditText) findViewById(R.id.mobileEditText);
        getVerifyButton = (TextView) findViewById(R.id.getVerify);
        verifyEdit = (EditText) findViewById(R.id.verifyEditText);
        loginButton = (TextView) findViewById(R.id.verifyLogin);
        changePwdButton = (TextView) findViewById(R.id.changePwdLogin);
        serviceText = (TextView) findViewById(R.id.readServe);
        notGetVerifyText = (TextView)findViewById(R.id.notGetVerify);
    }

    @Override
    public void initData() {
        loginApi = ServiceFactory.createService(LoginApi.class);
        // Underlines the agreement link. serviceText must already be set here, so initView has to
        // run before initData.
        serviceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerSmsReceiver();
    }

    @Override
    public void initListener() {
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //获取验证码
        getVerifyButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                onGetVerifyClick();
            }
        });
        //登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClick();
            }
        });
        //密码登录
        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(VerifyLoginActivity.this ,LoginActivity.class));
                // Finishes this screen so that switching to password login replaces it instead of
                // stacking on top of it.
                finish();
            }
        });
        //收不到验证码
        notGetVerifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNotReceiveClick();
            }
        });
        //用户协议
        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VerifyLoginActivity.this, CommonWebViewServer.class);
                intent.putExtra("title", getString(R.string.service_regulation));
                intent.putExtra("url", "https://www.shop-app.example/home/config/preview?code=agreementU");
                startActivity(intent);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // returnToHome takes priority: home is brought up with CLEAR_TOP and SINGLE_TOP, which
        // under Android's rules removes activities above an existing home instance, and the flag
        // is reset so it applies once. finishAfterLogin opens home and finishes this screen;
        // otherwise normal back handling runs.
        if (LoginActivity.returnToHome) {
            Intent intent = new Intent(this, TabHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            LoginActivity.returnToHome = false;
        } else if (LoginActivity.finishAfterLogin) {
            startActivity(new Intent(VerifyLoginActivity.this, TabHomeActivity.class));
            LoginActivity.finishAfterLogin = false;
            finish();
        } else {
            super.onBackPressed();
        }
    }


    //点击  获取验证码按钮之后的操作
    private void onGetVerifyClick() {
        String mobile = mobileEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(mobile)) {
            // mobile is captured by the dialog callback below, so the number checked here is the
            // one sent, even if the field is edited while the dialog is open.
            if (mobile.matches(LoginActivity.mobileRegex)) {
                // Every click creates a new dialog, and with it a new captcha image.
                ImgVerifyDialog dialog = new ImgVerifyDialog(this);
                dialog.setCodeListener(new ImgVerifyDialog.ImgVerifyListener() {
                    @Override
                    public void onCodeEntered(String code) {
                        requestSmsCode(mobile, code);
                    }
                });
                dialog.show();

            } else {
                ToastUtil.show(loginButton, getString(R.string.pwdlogin_moble_error_tip), -1);
            }

        } else {
            ToastUtil.show(loginButton, getString(R.string.pwdlogin_moble_null_tip), -1);
        }

    }


    //点击后   登录的操作
    private void onLoginClick() {
        final String mobile = mobileEdit.getText().toString().trim();
        final String code = verifyEdit.getText().toString().trim();

        // Checks run in a fixed order and only the first problem is shown: empty mobile, then no
        // code requested yet, then empty code, then a mobile not matching
        // LoginActivity.mobileRegex, then a code under four characters.
        if (!TextUtils.isEmpty(mobile)) {
            if (codeSent) {
                if (!TextUtils.isEmpty(code)) {
                    if (mobile.matches(LoginActivity.mobileRegex)) {
                        if (code.length() >= 4) {
                            verifyCodeLogin(mobile, code);
                        } else {
                            ToastUtil.show(loginButton, getString(R.string.pwdlogin_yan_error_tip), -1);
                        }

                    } else {
                        ToastUtil.show(loginButton, getString(R.string.pwdlogin_moble_error_tip), -1);
                    }

                } else {
                    ToastUtil.show(loginButton, getString(R.string.pwdlogin_yan_null_tip), -1);
                }

            } else {
                ToastUtil.show(loginButton, getString(R.string.pwdlogin_get_yan_tip), -1);
            }

        } else {
            ToastUtil.show(loginButton, getString(R.string.pwdlogin_moble_null_tip), -1);
        }
    }

    //点击  收不到验证码的操作
    private void onNotReceiveClick() {
        // Mirrors onGetVerifyClick but ends in requestVoiceCode instead of requestSmsCode.
        final String mobile = mobileEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(mobile)) {
            if (mobile.matches(LoginActivity.mobileRegex)) {
                ImgVerifyDialog dialog = new ImgVerifyDialog(this);
                dialog.setCodeListener(new ImgVerifyDialog.ImgVerifyListener() {
                    @Override
                    public void onCodeEntered(String code) {
                        requestVoiceCode(mobile,code);
                    }
                });
                dialog.show();

            } else {
                ToastUtil.show(loginButton, getString(R.string.pwdlogin_moble_error_tip), -1);
            }

        } else {
            ToastUtil.show(loginButton, getString(R.string.pwdlogin_moble_null_tip), -1);
        }

    }


    //发送短信  (获取短信验证码)
    private void requestSmsCode(String mobile, String code) {
        // type "5" and app "1" are sent as given. The SMS and voice requests differ only in
        // isvoice, which is "0" here.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("type", "5");
        params.put("app", "1");
        params.put("isvoice", "0");
        loginApi.sendSms(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                LogUtil.log(TAG, "成功获取短信验证码");
                // Only a successful SMS request enables login. requestVoiceCode leaves codeSent
                // unchanged, so at least one SMS request must succeed before the login button
                // proceeds.
                codeSent = true;//将发送验证码成功的变量  赋值为true
                startCountDown();

            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(loginButton, result.getInfo(), -1);
                // Re-enables the request button after a failed request; on success, startCountDown
                // disables it until the countdown ends.
                getVerifyButton.setEnabled(true);   //失败了   获取验证码按钮可再次点击。

            }
        });
    }


    //输入验证码之后的登录操作
    private void verifyCodeLogin(final String mobile, final String verifyCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("verify", verifyCode);
        loginApi.loginAgain(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JsonHelper helper;
                    helper = new JsonHelper(new JSONObject(result.getJsonStr()));
                    LogUtil.log(TAG, "登录成功");
                    JSONObject object = helper.getJSONObject("data");
                    helper = new JsonHelper(object);
                    // "0" and "2" both lead to SettingPwdActivity with the mobile and code, told
                    // apart by the "from" extra (1 or 33), and this screen stays open in those
                    // cases. Any other value is treated as a registered account.
                    if("0".equals(helper.getString("isreg"))){//未注册，跳转到注册页。
                        Intent intent = new Intent(VerifyLoginActivity.this,SettingPwdActivity.class);
                        intent.putExtra("verify",verifyCode);
                        intent.putExtra("mobile",mobile);
                        intent.putExtra("from",1);
                        startActivity(intent);
                    } else if("2".equals(helper.getString("isreg"))){
                        Intent intent = new Intent(VerifyLoginActivity.this, SettingPwdActivity.class);
                        intent.putExtra("verify", verifyCode);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("from", 33);
                        startActivity(intent);
                    }
                    else{ //已注册，登录。
                        LoginUtils.saveLoginInfo(VerifyLoginActivity.this, object);
                        // Clears the password and open id data, so a later AutoLoginHelper run
                        // finds neither and clears the session instead of logging in again.
                        ClientApplication.getInstance().saveLoginPwd("");
                        ClientApplication.getInstance().saveOpenId("");
                        ClientApplication.getInstance().saveOpenType("");

                        // Either flag sends the user home with the same CLEAR_TOP and SINGLE_TOP
                        // pair and resets both flags. The screen is finished in every registered
                        // case.
                        if (LoginActivity.returnToHome || LoginActivity.finishAfterLogin) {
                            Intent intent = new Intent(VerifyLoginActivity.this, TabHomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            LoginActivity.returnToHome = false;
                            LoginActivity.finishAfterLogin = false;
                        }
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(loginButton, result.getInfo(), -1);

            }
        });
    }

    //获取语音验证码
    private void requestVoiceCode(String mobile, String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("type", "5");
        params.put("app", "1");
        params.put("isvoice", "1");
        loginApi.sendSms(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                LogUtil.log(TAG, "获取成功");
                // A successful voice request opens VerifyNotReceive, which closes itself after its
                // own short delay; no countdown starts here.
                Intent intent = new Intent(VerifyLoginActivity.this, VerifyNotReceive.class);
                startActivity(intent);
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(loginButton, result.getInfo(), -1);

            }
        });
    }


    private void startCountDown() {
        // Cancelling the previous timer keeps two timers from writing to the button at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getVerifyButton.setEnabled(false);
        // Sets the label before the timer's first tick; for example, 60000 / 1000 gives "60s".
        getVerifyButton.setText((countdownMillis / 1000) + "s");
        getVerifyButton.setTextColor(Color.parseColor("#999999"));
        countDownTimer = new CodeCountDownTimer(countdownMillis, 1000);
        countDownTimer.start();
    }

    /**
     * Cancels and drops the timer so no tick touches the views after destroy, and restores the
     * request label and colour. It does not re-enable the button.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        getVerifyButton.setText(ResourceStrings.getString(R.string.forget_pwd_second_fragment_yan));
        getVerifyButton.setTextColor(Color.parseColor("#fdb62d"));
    }


    private void registerSmsReceiver() {
        smsReceiver = new SMSBroadcastReceiver();
        // Listens for incoming SMS. The code that SMSBroadcastReceiver passes to the listener is
        // written into the code field, with the cursor placed after it.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);
        smsReceiver.setSmsListener(new SMSBroadcastReceiver.SmsCodeListener() {
            @Override
            public void onCodeReceived(String code) {
                verifyEdit.setText(code);
                verifyEdit.setSelection(code.length());
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountDown();
        // unregisterReceiver throws if the receiver is not registered, so the failure is caught
        // and only logged.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            LogUtil.log(TAG, "注销广播异常");
        }

    }


    /**
     * An inner class, so each tick can update the activity's button and hint text directly.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getVerifyButton != null) {
                getVerifyButton.setText(ResourceStrings.getString(R.string.forget_pwd_second_fragment_reSend));
                getVerifyButton.setTextColor(Color.parseColor("#fdb62d"));
            }
            // Re-enables the request button after the full countdown so a new code can be
            // requested.
            getVerifyButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getVerifyButton != null) {
                getVerifyButton.setText((millisUntilFinished / 1000) + "s");
                // Integer division counts any remaining time from 30000 to 30999 ms as 30, so the
                // hint appears around the halfway point of a 60-second countdown, for example at
                // 30400 ms left.
                if((millisUntilFinished / 1000) == 30){
                    notGetVerifyText.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
