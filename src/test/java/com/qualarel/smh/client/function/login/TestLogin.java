package com.qualarel.smh.client.function.login;

import com.qualarel.smh.backend.AccountRoutes;
import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.function.login.bean.MemberModel;

import org.json.JSONObject;

/**
 * Test helper for every area: signs a seeded user in through the app's own LoginUtils with the
 * data the backend stand-in's login answers, and reads what the stand-in "sent" to a phone.
 */
public final class TestLogin {
  /** Seeded user 1001 (password "123456"). */
  public static final String MOBILE = "13800000001";
  public static final String PASSWORD = "123456";

  private TestLogin() {
  }

  public static MemberModel login() {
    return login(MOBILE);
  }

  /** Opens a stand-in session for the seeded user with this mobile and saves it in the app. */
  public static MemberModel login(String mobile) {
    try {
      JSONObject data = AccountRoutes.signIn(Backend.start().db, mobile);
      LoginUtils.saveLoginInfo(ClientApplication.getInstance(), data);
      return ClientApplication.getInstance().loadLoginInfo();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The text of the last SMS sent to this mobile, as the phone gets it, or null. */
  public static String lastSms(String mobile) {
    return AccountRoutes.lastSms(Backend.start().db, mobile);
  }

  /** The code of the last SMS sent to this mobile, or null. */
  public static String lastSmsCode(String mobile) {
    String text = AccountRoutes.lastSms(Backend.start().db, mobile);
    return text == null ? null : text.replaceAll("[^0-9]", "").substring(0, 4);
  }
}
