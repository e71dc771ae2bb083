/*
 * Static helpers for session state: checking whether a member is stored, choosing and opening a
 * login screen, clearing the session in three strengths, saving a fresh login response, and naming
 * share platforms. Each logout variant stops the XMPP session, clears the stored password, the
 * member and the in-memory token, then calls openLoginPage. The two stronger variants first set
 * static flags on LoginActivity (and, for logoutAll, SecondLoginActivity) and close the activities
 * held by ActivityStack.
 */
package com.qualarel.smh.client.function.login;

import android.content.Context;
import android.content.Intent;

import com.qualarel.smh.client.ActivityStack;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.ResourceStrings;
import com.qualarel.smh.client.function.login.bean.MemberModel;
import com.qualarel.smh.client.xmpp.manager.XmppSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    public static boolean isLoggedIn() {
        MemberModel loginInfo = ClientApplication.getInstance().loadLoginInfo();
        // Logged in means a stored member with a non-null, non-empty user id.
        return loginInfo != null && loginInfo.getUserId() != null && !"".equals(loginInfo.getUserId());
    }

    public static void openLoginPage(Context context) {
        String lastMobile = ClientApplication.getInstance().getLastMobile();
        if (context != null) {
            // A remembered mobile number selects SecondLoginActivity; with none stored,
            // LoginActivity opens. A null context opens nothing.
            if (lastMobile == null || "".equals(lastMobile)) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                context.startActivity(new Intent(context, SecondLoginActivity.class));
            }
        }
    }

    public static void logout(Context context) {
        XmppSessionManager.logoutXmpp();
        ClientApplication.getInstance().saveLoginPwd("");
        ClientApplication.getInstance().saveLoginInfo((MemberModel) null);
        ClientApplication.loginToken = "";
        openLoginPage(context);
    }

    public static void forceLogout(Context context) {
        // The flag is set before the login page opens so that screen can read it, and finishAll
        // runs before openLoginPage so the login page is started after the existing screens are
        // closed.
        LoginActivity.returnToHome = true;
        XmppSessionManager.logoutXmpp();
        ClientApplication.getInstance().saveLoginPwd("");
        ClientApplication.getInstance().saveLoginInfo((MemberModel) null);
        ClientApplication.loginToken = "";
        ActivityStack.getInstance().finishAll();
        openLoginPage(context);
    }

    public static void logoutAll(Context context) {
        SecondLoginActivity.goHomeAfterLogin = true;
        LoginActivity.returnToHome = true;
        XmppSessionManager.logoutXmpp();
        ClientApplication.getInstance().saveLoginPwd("");
        ClientApplication.getInstance().saveLoginInfo((MemberModel) null);
        ClientApplication.loginToken = "";
        ActivityStack.getInstance().finishAll();
        openLoginPage(context);
    }

    /**
     * 登录成功后，保存登录信息到本地，并更新数据模型。
     */
    public static void saveLoginInfo(Context context, JSONObject object) {
        try {
            // logintoken is read first, so a response without it throws before anything is stored.
            // A failure later, in MemberModel.parse, leaves the token saved but no member.
            ClientApplication.getInstance().saveLoginToken(object.getString("logintoken"));
            ClientApplication.loginToken = object.getString("logintoken");
            MemberModel loginModel = MemberModel.parse(object);
            // XMPP login uses the parsed user id. The mobile is remembered so that openLoginPage
            // chooses SecondLoginActivity after a later logout.
            XmppSessionManager.loginXmpp(loginModel.getUserId());
            ClientApplication.getInstance().saveLoginInfo(loginModel);
            ClientApplication.getInstance().saveLastMobile(loginModel.getMobile());
            ClientApplication.getInstance().saveAvatarUrl(loginModel.getPhoto());
            ClientApplication.getInstance().setFirstLaunch(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getPlatformTitle(String platform) {
        // Names are matched exactly and case-sensitively, and any other name returns null. A null
        // platform throws NullPointerException.
        if (platform.equals("SinaWeibo")) {
            return ResourceStrings.getString(R.string.weibo_text);
        } else if (platform.equals("Wechat")) {
            return ResourceStrings.getString(R.string.wechat_text);
        } else if (platform.equals("WechatMoments")) {
            return ResourceStrings.getString(R.string.wechat_moments_text);
        } else if (platform.equals("QQ")) {
            return ResourceStrings.getString(R.string.qq_text);
        }
        return null;
    }

}
