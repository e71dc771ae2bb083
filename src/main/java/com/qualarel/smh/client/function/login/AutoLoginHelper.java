/*
 * Restores a saved session at launch and then moves on to the home tab. autoLogin reads the stored
 * member, password, open id and open type from ClientApplication. When LoginUtils.isLoggedIn
 * holds, it logs in again either with mobile and encoded password or with the open id and type.
 * Both branches handle the reply the same way: an "isreg" of "0" or any failed request wipes the
 * stored credentials through clearLoginInfo, and any other reply refreshes the session through
 * LoginUtils.saveLoginInfo. The home screen is opened and the caller finished right away, so the
 * requests complete in the background after navigation.
 */
package com.qualarel.smh.client.function.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.function.login.api.LoginApi;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.http.api.DialogCallback;
import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.http.api.ServiceFactory;
import com.qualarel.smh.client.tabhome.TabHomeActivity;
import com.qualarel.smh.client.utils.JsonHelper;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.utils.PasswordEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginHelper {
    private static final String TAG = AutoLoginHelper.class.getSimpleName();

    /**
     * 已登录时自动登录，然后打开首页并 finish 传入的 activity。
     */
    public static void autoLogin(final Activity activity) {
        // The stored member is read before the login check so it can be logged and so its mobile
        // is available to the password branch.
        MemberModel memberModel = ClientApplication.getInstance().loadLoginInfo();
        LogUtil.log(TAG, "本地存储loginInfo=" + memberModel);
        if (LoginUtils.isLoggedIn()) {
            final String pwd = ClientApplication.getInstance().getLoginPwd();
            final String openId = ClientApplication.getInstance().getOpenId();
            final String openType = ClientApplication.getInstance().getOpenType();
            LoginApi loginApi = ServiceFactory.createService(LoginApi.class);
            Map<String, String> params = new HashMap<>();
            // Password login takes precedence. The open id branch is tried only when no password
            // is stored, and with neither available the stored login is cleared.
            if (!TextUtils.isEmpty(pwd)) {
                params.put("mobile", memberModel.getMobile());
                params.put("password", PasswordEncoder.encode(pwd));
                loginApi.login(params).enqueue(new DialogCallback<ResultBean>() {
                    @Override
                    public void onSuccess(ResultBean result) {
                        LogUtil.log(TAG, "自动登录成功");
                        try {
                            // The response is parsed again from its raw JSON string. Only its
                            // "data" object is used, both for the registration check and as the
                            // input to saveLoginInfo.
                            JsonHelper helper = new JsonHelper(new JSONObject(result.getJsonStr()));
                            JSONObject object = helper.getJSONObject("data");
                            helper = new JsonHelper(object);
                            if ("0".equals(helper.getString("isreg"))) {//未注册,清除所有数据。
                                clearLoginInfo();
                            } else {
                                LoginUtils.saveLoginInfo(activity, object);
                                // The credentials are written back after saveLoginInfo so the next
                                // launch can take the same branch; in this branch pwd is
                                // non-empty.
                                ClientApplication.getInstance().saveLoginPwd(pwd);
                                ClientApplication.getInstance().saveOpenType(openType);
                                ClientApplication.getInstance().saveOpenId(openId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ResultBean result) {
                        clearLoginInfo();
                    }
                });
            } else if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openType)) {
                params.put("openid", openId);
                params.put("type", openType);
                loginApi.openLogin(params).enqueue(new DialogCallback<ResultBean>() {
                    @Override
                    public void onSuccess(ResultBean result) {
                        LogUtil.log(TAG, "自动登录成功");
                        try {
                            JsonHelper helper = new JsonHelper(new JSONObject(result.getJsonStr()));
                            JSONObject object = helper.getJSONObject("data");
                            helper = new JsonHelper(object);
                            if ("0".equals(helper.getString("isreg"))) {//未注册,清除所有数据。
                                clearLoginInfo();
                            } else {
                                LoginUtils.saveLoginInfo(activity, object);
                                // In this branch pwd is empty, so this keeps the stored password
                                // empty.
                                ClientApplication.getInstance().saveLoginPwd(pwd);
                                ClientApplication.getInstance().saveOpenType(openType);
                                ClientApplication.getInstance().saveOpenId(openId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(ResultBean result) {
                        clearLoginInfo();
                    }
                });
            } else {
                clearLoginInfo();
            }
        }

        // Runs whether or not a request was sent and does not wait for any callback, so the caller
        // is always replaced by the home screen.
        Intent intent = new Intent(activity, TabHomeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Empties the stored password, open id and open type and stores a null member, logging the
     * failure message each time. Used for unregistered accounts, failed requests and the case
     * where no credentials are stored.
     */
    private static void clearLoginInfo() {
        LogUtil.log(TAG, "自动登录失败");
        ClientApplication.getInstance().saveLoginPwd("");
        ClientApplication.getInstance().saveOpenId("");
        ClientApplication.getInstance().saveOpenType("");
        ClientApplication.getInstance().saveLoginInfo((MemberModel) null);
    }
}
