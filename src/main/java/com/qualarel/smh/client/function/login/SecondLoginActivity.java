/*
 * Re-login screen for a returning user. It shows the last-used mobile number masked, the saved
 * avatar and any saved password. From here the user can log in by password, switch to
 * verification-code login, password recovery or another account, or authorize through WeChat or QQ
 * via ShareSDK. Password login is validated in loginWithPassword and sent by loginByPassword;
 * social login runs startThirdAuth, whose authListener captures an open id and passes it to
 * loginWithSocialId. Both success paths save the session with LoginUtils.saveLoginInfo, record
 * which method was used, go to TabHomeActivity when LoginActivity.returnToHome is set, and finish.
 * openType, openId, loadingDialog and authCancelled carry state between click handlers, ShareSDK
 * callbacks and network callbacks.
 */
package com.qualarel.smh.client.function.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.base.ResourceStrings;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.function.login.api.LoginApi;
import com.qualarel.smh.client.imgloader.ImageLoader;
import com.qualarel.smh.client.tabhome.TabHomeActivity;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.utils.PasswordEncoder;
import com.qualarel.smh.client.views.LoadingDialog;
import com.qualarel.smh.client.views.ToastUtil;
import com.ihengtu.xmpp.core.helper.XmppNetworkHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see:类描述:再次登录界面
 */
public class SecondLoginActivity extends BaseActivity {
    private static final String TAG = SecondLoginActivity.class.getSimpleName();
    /**
     * Set from outside this class; onResume shows the expiry toast once and clears the flag, so
     * the message does not repeat on later resumes.
     */
    public static boolean autoLoginExpired = false;
    public static boolean goHomeAfterLogin = false;
    private RelativeLayout loginCloseView;
    private ImageView userIconView;
    private TextView mobileView;
    private EditText pwdEditText;
    private TextView pwdLoginView;
    private TextView verifyLoginView;
    private TextView forgetPwdView;
    private LinearLayout weChatLoginView;
    private LinearLayout qqLoginView;
    private LinearLayout switchAccountView;

    private LoginApi loginApi;

    private String mobile = ""; // 手机号
    private String headUrl = ""; // 头像

    /**
     * Set to "wechat" or "qq" by the click handlers just before startThirdAuth and sent as the
     * "type" parameter by loginWithSocialId, so it has to be assigned before authorization begins.
     */
    private String openType = ""; // 第三方账号登陆
    /**
     * Filled in by authListener.onComplete: the WeChat unionid, or the platform user id for other
     * platforms.
     */
    private String openId = "";

    private LoadingDialog loadingDialog;
    /**
     * Reset to false when an authorization starts and set true by onError or onCancel; onComplete
     * checks it and does nothing once the attempt has failed or been cancelled.
     */
    private boolean authCancelled = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (autoLoginExpired) {
            ToastUtil.show(loginCloseView, "自动登录失效", -1);
            autoLoginExpired = false;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_second_login);
        loginCloseView = (RelativeLayout) findViewById(R.id.loginClose);
        userIconView = (ImageView) findViewById(R.id.userIcon);
        mobileView = (TextView) findViewById(R.id.mobile);
        pwdEditText = (EditText) findViewById(R.id.pwdEditText);
        pwdLoginView = (TextView) findViewById(R.id.pwdLogin);
        verifyLoginView = (TextView) findViewById(R.id.verifyLogin);
        forgetPwdView = (TextView) findViewById(R.id.forgetPwd);
        weChatLoginView = (LinearLayout) findViewById(R.id.weChatLogin);
        qqLoginView = (LinearLayout) findViewById(R.id.QQLogin);
        switchAccountView = (LinearLayout) findViewById(R.id.switchAccount);
    }

    @Override
    public void initData() {
        loginApi = ServiceFactory.createService(LoginApi.class);
        // Prefills the screen from values the application stored at the last login.
        mobile = ClientApplication.getInstance().getLastMobile();               // 手机号 + 头像
        headUrl = ClientApplication.getInstance().getAvatarUrl();
        String savedPwd = ClientApplication.getInstance().getLoginPwd();
        if (!TextUtils.isEmpty(mobile)) {
            // Masks the middle digits of an 11-digit number, e.g. 13812345678 is shown as
            // 138****5678; the substring calls need a value of at least 11 characters.
            mobileView.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, 11));
        }
        if (!TextUtils.isEmpty(savedPwd)) {                                     // 密码
            // The saved password is non-empty only after a password login, because the social
            // login path saves an empty one; the cursor is placed after its last character.
            pwdEditText.setText(savedPwd);
            pwdEditText.setSelection(savedPwd.length());
        }
        if (!TextUtils.isEmpty(headUrl)) {
            ImageLoader.loadWithPlaceholder(this, headUrl, userIconView, R.drawable.login_default_head, R.drawable.login_default_head);
        }
    }

    @Override
    public void initListener() {
        loginCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pwdLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithPassword();
            }
        });
        verifyLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verification-code login replaces this screen instead of stacking on top of it.
                startActivity(new Intent(SecondLoginActivity.this, VerifyLoginActivity.class));
                finish();
            }
        });
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password recovery is pushed on top without finishing, so back returns here.
                startActivity(new Intent(SecondLoginActivity.this, ForgetPwdFirstActivity.class));
            }
        });
        weChatLoginView.setOnClickListener(new View.OnClickListener() {         // 微信登录
            @Override
            public void onClick(View v) {

                LogUtil.log(TAG, "微信登录监听");
                // The client check comes before the network check, and openType is only touched
                // once both pass, so a failed check just shows a toast.
                Platform wechat = ShareSDK.getPlatform(SecondLoginActivity.this, Wechat.NAME);
                // 先判断微信有没有安装
                if (wechat.isClientValid()) {
                    if (XmppNetworkHelper.isConnectingToInternet(SecondLoginActivity.this)) {

                        openType = "wechat";
                        startThirdAuth(Wechat.NAME);
                    } else {
                        ToastUtil.show(loginCloseView, getString(R.string.network_error), -1);
                    }
                } else {
                    ToastUtil.show(loginCloseView, getString(R.string.pwdlogin_no_wechat_tip), -1);
                }
            }
        });
        qqLoginView.setOnClickListener(new View.OnClickListener() {             // QQ登录
            @Override
            public void onClick(View v) {
                Platform qq = ShareSDK.getPlatform(SecondLoginActivity.this, QQ.NAME);
                // 先判断QQ有没有安装
                if (qq.isClientValid()) {
                    if (XmppNetworkHelper.isConnectingToInternet(SecondLoginActivity.this)) {
                        openType = "qq";
                        startThirdAuth(QQ.NAME);
                    } else {
                        ToastUtil.show(loginCloseView, getString(R.string.network_error), -1);
                    }
                } else {
                    ToastUtil.show(loginCloseView, getString(R.string.pwdlogin_no_qq_tip), -1);
                }
            }
        });

        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                                       // 其它账号登录
                startActivity(new Intent(SecondLoginActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * 重写返回按钮监听
     */
    @Override
    public void onBackPressed() {
        // When the flag is set, back goes to the home tab; CLEAR_TOP with SINGLE_TOP reuses an
        // existing TabHomeActivity and drops activities above it. The flag is reset so the
        // redirect happens only once.
        if (LoginActivity.returnToHome) {          // 返回时进入首页
            Intent intent = new Intent(SecondLoginActivity.this, TabHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            LoginActivity.returnToHome = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 第三方账号登录后处理授权平台listener
     */
    PlatformActionListener authListener = new PlatformActionListener() {
        // Each callback posts its work through runOnUiThread, so dialog, toast and field updates
        // run on the main thread.
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtil.log(TAG, "loginSec onError");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authCancelled = true;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // A toast appears only when LoginUtils returns a display title for the
                    // platform name; otherwise the dialog is just dismissed.
                    if (LoginUtils.getPlatformTitle(String.valueOf(platform.getName())) != null) {
                        ToastUtil.show(loginCloseView, LoginUtils.getPlatformTitle(String.valueOf(platform.getName())) + SecondLoginActivity.this.getString(R.string.get_auth_failed), -1);
                    }
                }
            });
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            LogUtil.log(TAG, "loginSec onComplete");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!authCancelled) {
                            LogUtil.log(TAG, "socialId=" + openId);
                            LogUtil.log(TAG, "name=" + platform.getName());
                            LogUtil.log(TAG, "unionid=" + String.valueOf(platform.getDb().get("unionid")));

                            // For WeChat the unionid from the platform's stored data becomes the
                            // open id; for QQ and others the platform user id does.
                            if ("Wechat".equals(platform.getName())) {
                                openId = platform.getDb().get("unionid");
                            } else {
                                openId = platform.getDb().getUserId();
                            }

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }

                            // Hands over to the server login with the open id just captured and
                            // the openType set by the click handler.
                            loginWithSocialId();
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LogUtil.log(TAG, "loginSec cancel");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authCancelled = true;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (LoginUtils.getPlatformTitle(String.valueOf(platform.getName())) != null) {
                        ToastUtil.show(loginCloseView, SecondLoginActivity.this.getString(R.string.share_cancel) + LoginUtils.getPlatformTitle(String.valueOf(platform.getName())) + SecondLoginActivity.this.getString(R.string.get_auth_cancel), -1);
                    }
                }
            });
        }
    };

    /**
     * 调用ShareSDK,第三方账号快速登录
     *
     * @param platformName 平台名
     */
    private void startThirdAuth(String platformName) {
        LogUtil.log(TAG, "openThirdAuth is run");
        // The dialog stays up until one of authListener's callbacks dismisses it and sets the
        // field to null.
        loadingDialog = new LoadingDialog(this, ResourceStrings.getString(R.string.get_auth_ing));
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Cleared before authorize() so a cancel from an earlier attempt cannot block this
        // attempt's onComplete.
        authCancelled = false;
        Platform platform = ShareSDK.getPlatform(this, platformName);
        // Results arrive in authListener; the listener is attached before authorize() is called.
        platform.setPlatformActionListener(authListener);

        if (platformName.equals(SinaWeibo.NAME)) {
            platform.SSOSetting(false);
        }
        platform.authorize();
    }

    /**
     * 验证并提交密码登录
     */
    private void loginWithPassword() {
        // The password is trimmed, so surrounding spaces neither count toward the length nor get
        // sent.
        String password = pwdEditText.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // mobile present, password present, mobile matches LoginActivity.mobileRegex, password at
        // least 6 characters; e.g. "12345" fails only the last check.
        if (!TextUtils.isEmpty(mobile)) {
            if (!TextUtils.isEmpty(password)) {
                if (mobile.matches(LoginActivity.mobileRegex)) {
                    if (password.length() >= 6) {
                        loginByPassword(mobile, password);
                    } else {
                        ToastUtil.show(loginCloseView, getString(R.string.pwdlogin_pwd_error), -1);
                    }
                } else {
                    ToastUtil.show(loginCloseView, getString(R.string.pwdlogin_moble_error_tip), -1);
                }
            } else {
                ToastUtil.show(loginCloseView, getString(R.string.pwdlogin_pwd_null_tip), -1);
            }
        } else {
            ToastUtil.show(loginCloseView, getString(R.string.pwdlogin_moble_null_tip), -1);
        }
    }

    /**
     * 用第三方获取到的openid登录APP
     */
    private void loginWithSocialId() {
        HashMap<String, String> params = new HashMap<>();
        // Sends the captured open id together with its platform type.
        params.put("openid", openId);
        params.put("type", openType);
        loginApi.openLogin(params).enqueue(new DialogCallback<ResultBean>(this, true) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JsonHelper jsonHelper = new JsonHelper(new JSONObject(result.getJsonStr()));
                    JSONObject obj = jsonHelper.optJSONObject("data");
                    // An empty or missing data object means no account is linked to this open id.
                    // The user is sent to ForgetPwdFirstActivity with from=55 and the open id and
                    // type as extras, and this screen stays open.
                    if (obj == null || obj.length() == 0) {
                        // 第三方登录尚未绑定
                        Intent intent = new Intent(SecondLoginActivity.this, ForgetPwdFirstActivity.class);
                        intent.putExtra("from", 55);
                        intent.putExtra("openid", openId);
                        intent.putExtra("openType", openType);
                        startActivity(intent);
                    } else {
                        // 保存登录信息
                        LoginUtils.saveLoginInfo(SecondLoginActivity.this, obj);
                        // A social login saves its open id and type and blanks the saved password,
                        // so initData on a later visit does not prefill a password.
                        ClientApplication.getInstance().saveLoginPwd("");
                        ClientApplication.getInstance().saveOpenId(openId);
                        ClientApplication.getInstance().saveOpenType(openType);
                        // Same one-shot returnToHome routing as onBackPressed; finish() runs in
                        // both cases.
                        if (LoginActivity.returnToHome) {
                            Intent intent = new Intent(SecondLoginActivity.this, TabHomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            LoginActivity.returnToHome = false;
                        }
                        // 登录结束
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON in the response only produces a generic failure toast.
                    ToastUtil.show(loginCloseView, "登录失败", -1);
                }
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(loginCloseView, result.getInfo(), -1);

            }
        });
    }

    /**
     * 请求密码登录
     *
     * @param phone 手机号码
     * @param password 密码
     */
    private void loginByPassword(String phone, final String password) {
        HashMap<String, String> p = new HashMap<>();
        p.put("mobile", phone);
        // Only the output of PasswordEncoder.encode is sent; the raw password is kept so it can be
        // passed to saveLoginPwd on success.
        p.put("password", PasswordEncoder.encode(password));
        loginApi.login(p).enqueue(new DialogCallback<ResultBean>(this, true, "", pwdLoginView) {
            @Override
            public void onSuccess(ResultBean result) {
                try {
                    JSONObject json = new JSONObject(result.getJsonStr());
                    // An isreg of "0" stops here with a toast and leaves the screen open; any
                    // other value is handled as a successful login.
                    JSONObject obj = new JsonHelper(json).optJSONObject("data");
                    // isreg值为0时，表示未注册
                    if ("0".equals(new JsonHelper(obj).optString("isreg"))) {
                        LogUtil.log(TAG, "未注册");
                        ToastUtil.show(loginCloseView, getString(R.string.pwdlogin_on_reg_tip), -1);
                    } else {
                        LogUtil.log(TAG, "登录成功");
                        LoginUtils.saveLoginInfo(SecondLoginActivity.this, obj);
                        // Mirrors the social path: the raw password is saved for prefill, and the
                        // open id and type are blanked.
                        ClientApplication.getInstance().saveLoginPwd(password);
                        ClientApplication.getInstance().saveOpenId("");
                        ClientApplication.getInstance().saveOpenType("");

                        if (LoginActivity.returnToHome) {
                            Intent intent = new Intent(SecondLoginActivity.this, TabHomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            LoginActivity.returnToHome = false;
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows the server's info text instead of a generic message.
                    ToastUtil.show(loginCloseView, result.getInfo(), -1);
                }
            }

            @Override
            public void onFail(ResultBean result) {
                ToastUtil.show(loginCloseView, result.getInfo(), -1);
            }
        });
    }
}
