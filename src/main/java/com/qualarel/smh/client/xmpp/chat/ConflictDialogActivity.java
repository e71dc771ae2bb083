/*
 * Shows a blocking dialog after the session was taken over, offering to sign in again or to log
 * out. On confirm, while logged in, retryLogin queues an HTTP login with the stored password, or
 * else with the stored open ID and type, and the chat connection is reopened; on cancel every
 * login is cleared. A reply whose isreg is not "0" saves the returned data and writes the three
 * stored credentials back. A failed reply, an isreg of "0" or missing credentials wipe them
 * through clearLoginState. The activity finishes as soon as either callback runs, without waiting
 * for the reply.
 */
package com.qualarel.smh.client.xmpp.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.function.login.api.LoginApi;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.utils.PasswordEncoder;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.ihengtu.xmpp.core.manager.ConnectionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConflictDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any content view is set, the only point at which Android accepts a
        // window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AccountRemindDialog remindDialog = createConflictDialog(this);
        // Touch outside, cancel and back are all turned off, so the dialog can only be left
        // through one of its two buttons.
        remindDialog.setCanceledOnTouchOutside(false);
        remindDialog.setCancelable(false);
        remindDialog.setCanceledOnBack(false);
        remindDialog.show();
    }

    public AccountRemindDialog createConflictDialog(final Context context) {

        AccountRemindDialog accountRemindDialog = new AccountRemindDialog(context, // 上下文
                getString(R.string.xmpp_other_login), // 标题
                getString(R.string.xmpp_other_login_exit), // 左边的按钮上显示的内容
                getString(R.string.xmpp_other_login_retry),// 右边的按钮上显示的内容
                new AccountRemindDialog.RemindListener() { // 监听事件
                    @Override
                    public void onConfirm() {

                        // The login request is only queued, so connect() runs before its reply
                        // arrives; the reply handlers then update or clear the stored credentials
                        // on their own.
                        if (LoginUtils.isLoggedIn()) {
                            // 冲突重新登录
                            retryLogin();
                            // 重新连接会话
                            ConnectionManager.getInstance().connect();
                        }
                        ConflictDialogActivity.this.finish();

                    }

                    @Override
                    public void onCancel() {
                        LoginUtils.logoutAll(context);
                        ConflictDialogActivity.this.finish();

                        // Passing 0 for both animations right after finish() suppresses the
                        // closing transition.
                        overridePendingTransition(0, 0);
                    }
                });
        return accountRemindDialog;
    }

    /**
     * 冲突重新登录
     */
    private void retryLogin() {

        // 本地存储登录用户信息
        MemberModel loginInfo = ClientApplication.getInstance().loadLoginInfo();

        LogUtil.log("ConflictDialogActivity", "本地存储loginInfo=" + loginInfo);

        // 判断用户是否已登录，若登录则重新登录
        if (LoginUtils.isLoggedIn()) {

            // 获取登录密码
            String loginPwd = ClientApplication.getInstance().getLoginPwd();
            // 获取第三方登录OpenID
            String openID = ClientApplication.getInstance().getOpenId();
            // All three values are read before the request so the success handlers can write the
            // same ones back.
            String openType = ClientApplication.getInstance().getOpenType();

            LoginApi loginApi = ServiceFactory.createService(LoginApi.class);
            Map<String, String> params = new HashMap<>();

            // 有登录密码用登录密码进行登录
            if (!TextUtils.isEmpty(loginPwd)) {
                // The password goes out through PasswordEncoder.encode rather than as stored, and
                // the phone number comes from the locally saved MemberModel.
                params.put("mobile", loginInfo.getMobile());
                params.put("password", PasswordEncoder.encode(loginPwd));
                loginApi.login(params).enqueue(new DialogCallback<ResultBean>(this, false) {
                    @Override
                    public void onSuccess(ResultBean t) {
                        LogUtil.log("ConflictDialogActivity", "冲突重新登录成功");
                        try {
                            // The reply body is parsed as JSON and its data object holds the
                            // member fields; a JSONException is only printed.
                            JsonHelper jsonHelper = new JsonHelper(new JSONObject(t.getJsonStr()));
                            JSONObject data = jsonHelper.getJsonObject("data");

                            JsonHelper dataHelper = new JsonHelper(data);
                            String isReg = dataHelper.getString("isreg");
                            // An isreg of "0" is handled like a failure and wipes the credentials;
                            // any other result from getString saves the returned data.
                            if ("0".equals(isReg)) {
                                // 清除登录信息
                                clearLoginState();
                            } else {
                                // 保存登录信息
                                LoginUtils.saveLoginInfo(ConflictDialogActivity.this, data);
                                // The same password, open type and open ID that were just used are
                                // stored again next to the new member data.
                                ClientApplication.getInstance().saveLoginPwd(loginPwd);
                                ClientApplication.getInstance().saveOpenType(openType);
                                ClientApplication.getInstance().saveOpenId(openID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ResultBean t) {
                        // 清除登录信息
                        clearLoginState();
                    }
                });


                // openid进行第三方登录
            } else if (!TextUtils.isEmpty(openID) && !TextUtils.isEmpty(openType)) {
                // Both stored open-ID values must be non-empty to get here.
                params.put("openid", openID);
                // The open-ID login sends only openid and type, with no phone number.
                params.put("type", openType);
                loginApi.openLogin(params).enqueue(new DialogCallback<ResultBean>(this, false) {
                    @Override
                    public void onSuccess(ResultBean t) {
                        LogUtil.log("ConflictDialogActivity", "冲突重新登录成功");
                        try {
                            // Handled like the password reply, except that the password written
                            // back on success is the empty or null value checked above.
                            JsonHelper jsonHelper = new JsonHelper(new JSONObject(t.getJsonStr()));
                            JSONObject data = jsonHelper.getJsonObject("data");

                            JsonHelper dataHelper = new JsonHelper(data);
                            String isReg = dataHelper.getString("isreg");
                            if ("0".equals(isReg)) {
                                // 清除登录信息
                                clearLoginState();
                            } else {
                                // 保存登录信息
                                LoginUtils.saveLoginInfo(ConflictDialogActivity.this, data);
                                ClientApplication.getInstance().saveLoginPwd(loginPwd);
                                ClientApplication.getInstance().saveOpenType(openType);
                                ClientApplication.getInstance().saveOpenId(openID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ResultBean t) {
                        // 清除登录信息
                        clearLoginState();
                    }
                });
            } else {
                // 清除登录信息
                clearLoginState();
            }
        }
    }

    /**
     * 清除登录信息
     */
    private static void clearLoginState() {
        // Static and free of activity state, so the queued callbacks can still call it after the
        // activity has finished.
        LogUtil.log("ConflictDialogActivity", "冲突重新登录失败");
        ClientApplication.getInstance().saveLoginPwd("");
        ClientApplication.getInstance().saveOpenId("");
        ClientApplication.getInstance().saveOpenType("");
        ClientApplication.getInstance().saveLoginInfo(null);
    }
}
