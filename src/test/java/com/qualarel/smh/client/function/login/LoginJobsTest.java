/*
 * Runs each sign-in flow from the screen that starts it against the in-process Backend: password
 * login, quick re-login, SMS sign-up, password reset, WeChat binding and sign-in, auto-login at
 * start and the WeChat callback screen. setUp starts and resets the backend but signs no one in;
 * tests that need a user signed in call TestLogin.login. Each step is checked through toasts, the
 * next started screen via Ui.next, the users, sessions and sms tables, and the login state
 * ClientApplication keeps. passCaptcha and TestLogin.lastSmsCode stand in for a user reading the
 * captcha picture and the phone.
 */
package com.qualarel.smh.client.function.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.backend.Db;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.CommonWebViewServer;
import com.qualarel.smh.client.function.mine.setting.SettingActivity;
import com.qualarel.smh.client.tabhome.TabHomeActivity;
import com.qualarel.smh.client.tabhome.WelcomeActivity;
import com.qualarel.smh.client.utils.PasswordEncoder;
import com.qualarel.smh.client.views.AccountRemindDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.qualarel.smh.client.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each sign-in job from its real starter against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
  /**
   * The application singleton, which holds the saved member, token, password and last mobile that
   * the tests check.
   */
  private ClientApplication app;
  /**
   * The backend's tables, read to check what each request stored.
   */
  private Db db;

  @Before
  public void setUp() {
    db = Backend.start().db;
    Backend.get().reset();
    app = ClientApplication.getInstance();
  }

  /** The settings screen, a screen that opens the login pages. */
  private SettingActivity settings() {
    // Used as the starting screen whenever a test needs the app to open a login page.
    return Ui.open(SettingActivity.class, new Intent(app, SettingActivity.class));
  }

  private String password(String mobile) {
    // Passwords are stored encoded, so tests compare this with PasswordEncoder.encode of the
    // expected password.
    return db.find("users", "mobile", mobile).optString("password");
  }

  /** Opens the captcha dialog with the given button and enters the picture's code. */
  private void passCaptcha(android.app.Activity screen, int button) {
    Ui.click(screen, button);
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The button must have opened the image captcha dialog, or the code below would go to the
    // wrong dialog.
    assertTrue(dialog instanceof ImgVerifyDialog);
    ((TextView) dialog.findViewById(R.id.imgVerify)).setText(Ui.captcha());
    dialog.findViewById(R.id.sure).performClick();
  }

  @Test
  public void passwordLoginChecksTheMobileAndThePassword() {
    // With no one signed in, the account settings entry opens LoginActivity.
    Ui.click(settings(), R.id.flMyAccountSetting);
    LoginActivity login = Ui.next(LoginActivity.class);
    // A mobile of ten digits is rejected on the screen with a tip toast, before any request.
    Ui.type(login, R.id.mobileEditText, "1380000000");
    Ui.type(login, R.id.pwdEditText, "123456");
    Ui.click(login, R.id.pwdLogin);
    assertEquals(app.getString(R.string.pwdlogin_moble_error_tip), Ui.toast());

    Ui.type(login, R.id.mobileEditText, TestLogin.MOBILE);
    Ui.type(login, R.id.pwdEditText, "654321");
    Ui.click(login, R.id.pwdLogin);
    // A wrong password is refused by the server, whose message arrives asynchronously as a toast.
    Ui.waitForToast("手机号或密码错误");
    assertFalse(LoginUtils.isLoggedIn());

    Ui.type(login, R.id.pwdEditText, TestLogin.PASSWORD);
    Ui.click(login, R.id.pwdLogin);
    Ui.waitUntil("login", login::isFinishing);
    // A successful login saves user 1001, a session row for the new token, and the typed password.
    assertEquals("1001", app.loadLoginInfo().getUserId());
    assertEquals("1001", db.find("sessions", "token", ClientApplication.loginToken).optString("userid"));
    assertEquals(TestLogin.PASSWORD, app.getLoginPwd());
  }

  @Test
  public void quickReLoginUsesTheLastMobile() {
    TestLogin.login();
    // Logging out starts SecondLoginActivity, taken by Ui.next below.
    LoginUtils.logout(settings());
    assertFalse(LoginUtils.isLoggedIn());
    // The flag is set before the screen is built, so it shows the expired auto-login toast when
    // created.
    SecondLoginActivity.autoLoginExpired = true;
    SecondLoginActivity second = Ui.next(SecondLoginActivity.class);
    // The last mobile 13800000001 is shown masked, keeping its first three and last four digits.
    assertEquals("138****0001", Ui.text(second, R.id.mobile));
    assertEquals("自动登录失效", Ui.toast());

    Ui.type(second, R.id.pwdEditText, TestLogin.PASSWORD);
    Ui.click(second, R.id.pwdLogin);
    Ui.waitUntil("re-login", second::isFinishing);
    assertTrue(LoginUtils.isLoggedIn());

    SecondLoginActivity again = Ui.open(SecondLoginActivity.class, new Intent(app, SecondLoginActivity.class));
    Ui.click(again, R.id.switchAccount);
    // Switching account opens the full login screen and closes the quick one.
    Ui.next(LoginActivity.class);
    assertTrue(again.isFinishing());
  }

  @Test
  public void smsCodeSignUpRegistersANewUser() {
    // A mobile with no seeded user, so the SMS login registers a new account.
    String mobile = "13912345678";
    LoginActivity login = Ui.open(LoginActivity.class, new Intent(app, LoginActivity.class));
    Ui.click(login, R.id.verifyLogin);
    VerifyLoginActivity verify = Ui.next(VerifyLoginActivity.class);
    Ui.click(verify, R.id.readServe);
    Intent agreement = shadowOf(app).getNextStartedActivity();
    assertEquals(CommonWebViewServer.class.getName(), agreement.getComponent().getClassName());
    // The agreement link opens the in-app web page on the agreement url.
    assertTrue(agreement.getStringExtra("url").contains("agreementU"));
    Ui.type(verify, R.id.mobileEditText, mobile);
    Ui.click(verify, R.id.verifyLogin);
    // Logging in before asking for a code only shows a tip.
    assertEquals(app.getString(R.string.pwdlogin_get_yan_tip), Ui.toast());

    passCaptcha(verify, R.id.getVerify);
    Ui.waitUntil("the code sent", () -> TestLogin.lastSmsCode(mobile) != null);
    // The code button turns into a countdown whose text ends in "s" once the code is sent.
    Ui.waitUntil("the countdown", () -> Ui.text(verify, R.id.getVerify).endsWith("s"));
    // Types a code certain to differ from the real one: "1111" if the sent code is "0000",
    // otherwise "0000".
    Ui.type(verify, R.id.verifyEditText, "0000".equals(TestLogin.lastSmsCode(mobile)) ? "1111" : "0000");
    Ui.click(verify, R.id.verifyLogin);
    Ui.waitForToast("验证码错误或已过期");

    // Delivering the SMS to the phone makes the screen read the code out of it and fill the code
    // field.
    Ui.receiveSms(TestLogin.lastSms(mobile));
    assertEquals(TestLogin.lastSmsCode(mobile), Ui.text(verify, R.id.verifyEditText));
    Ui.click(verify, R.id.verifyLogin);
    // peekNextStartedActivity leaves the intent queued, so Ui.next can still take it.
    Ui.waitUntil("the set-password screen", () -> shadowOf(app).peekNextStartedActivity() != null);
    SettingPwdActivity setPwd = Ui.next(SettingPwdActivity.class);
    // Sign-up shows the invite code field.
    assertEquals(View.VISIBLE, setPwd.findViewById(R.id.recommendLL).getVisibility());

    Ui.type(setPwd, R.id.pwdFirst, "abc123");
    Ui.type(setPwd, R.id.pwdSecond, "abc124");
    Ui.click(setPwd, R.id.setPwdFinish);
    // Differing passwords are refused on the screen before any request.
    assertEquals(app.getString(R.string.pwdlogin_pwd_no_same), Ui.toast());

    Ui.type(setPwd, R.id.pwdSecond, "abc123");
    Ui.type(setPwd, R.id.recommendEditText, "12345");
    Ui.click(setPwd, R.id.setPwdFinish);
    // Entering an invite code brings up a reminder dialog that must be confirmed before
    // registration completes.
    Ui.waitUntil("the invite code dialog", () -> ShadowDialog.getLatestDialog() instanceof AccountRemindDialog);
    ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
    Ui.waitUntil("registration", setPwd::isFinishing);
    assertEquals(mobile, app.loadLoginInfo().getMobile());
    // The new user is stored with the encoded password from the sign-up.
    assertEquals(PasswordEncoder.encode("abc123"), password(mobile));
  }

  @Test
  public void forgotPasswordResetsItThroughTheSmsCode() {
    LoginActivity login = Ui.open(LoginActivity.class, new Intent(app, LoginActivity.class));
    Ui.click(login, R.id.forgetPwd);
    ForgetPwdFirstActivity first = Ui.next(ForgetPwdFirstActivity.class);
    Ui.type(first, R.id.mobileEditText, "1380000");
    Ui.click(first, R.id.next);
    // The reset flow checks the mobile the same way the login screen does.
    assertEquals(app.getString(R.string.pwdlogin_moble_error_tip), Ui.toast());

    Ui.type(first, R.id.mobileEditText, TestLogin.MOBILE);
    passCaptcha(first, R.id.next);
    Ui.waitUntil("the code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
    ForgetPwdSecondActivity second = Ui.next(ForgetPwdSecondActivity.class);
    // The reset code is sent with type "2".
    assertEquals("2", db.where("sms", "mobile", TestLogin.MOBILE).get(0).optString("type"));

    // After 30 seconds the link for a code that did not arrive appears.
    Ui.advance(30_000);
    assertEquals(View.VISIBLE, second.findViewById(R.id.not_receive).getVisibility());
    passCaptcha(second, R.id.noReceive);
    Ui.waitUntil("the voice code", () -> shadowOf(app).peekNextStartedActivity() != null);
    VerifyNotReceive notice = Ui.next(VerifyNotReceive.class);
    // Asking again sends a second sms row marked as a voice code.
    assertEquals("1", db.where("sms", "mobile", TestLogin.MOBILE).get(1).optString("isvoice"));
    // The notice screen closes itself after 3 seconds.
    Ui.advance(3_000);
    assertTrue(notice.isFinishing());

    Ui.type(second, R.id.verifyEditText, TestLogin.lastSmsCode(TestLogin.MOBILE));
    Ui.click(second, R.id.next);
    Ui.waitUntil("the set-password screen", () -> shadowOf(app).peekNextStartedActivity() != null);
    SettingPwdActivity setPwd = Ui.next(SettingPwdActivity.class);
    // A reset hides the invite code field shown at sign-up.
    assertEquals(View.GONE, setPwd.findViewById(R.id.recommendLL).getVisibility());
    Ui.type(setPwd, R.id.pwdFirst, "newpass1");
    Ui.type(setPwd, R.id.pwdSecond, "newpass1");
    Ui.click(setPwd, R.id.setPwdFinish);
    Ui.waitUntil("the reset", setPwd::isFinishing);
    assertEquals(PasswordEncoder.encode("newpass1"), password(TestLogin.MOBILE));
    // Finishing the reset closes both earlier screens of the flow and clears the last mobile.
    assertTrue(first.isFinishing() && second.isFinishing());
    assertNull(app.getLastMobile());
  }

  @Test
  public void weChatSignInBindsAPhoneThenSignsInDirectly() {
    LoginActivity login = Ui.open(LoginActivity.class, new Intent(app, LoginActivity.class));
    Ui.click(login, R.id.QQLogin);
    // Without a QQ client the QQ button only shows a tip.
    assertEquals(app.getString(R.string.pwdlogin_no_qq_tip), Ui.toast());

    // Registers a WeChat client with this id, which the binding then stores in the users row.
    ShareSDK.installClient(Wechat.NAME, "wx-union-77");
    Ui.click(login, R.id.weChatLogin);
    Ui.waitUntil("the bind screen", () -> shadowOf(app).peekNextStartedActivity() != null);
    // A WeChat account with no bound phone is sent to the mobile screen to bind one.
    ForgetPwdFirstActivity first = Ui.next(ForgetPwdFirstActivity.class);
    // The mobile of seeded user 1002.
    Ui.type(first, R.id.mobileEditText, "13800000002");
    passCaptcha(first, R.id.next);
    Ui.waitUntil("the code screen", () -> shadowOf(app).peekNextStartedActivity() != null);
    ForgetPwdSecondActivity second = Ui.next(ForgetPwdSecondActivity.class);
    // In the binding flow the confirm button reads as a binding action.
    assertEquals("确定绑定", Ui.text(second, R.id.next));
    Ui.type(second, R.id.verifyEditText, TestLogin.lastSmsCode("13800000002"));
    Ui.click(second, R.id.next);
    Ui.waitUntil("the binding", second::isFinishing);
    assertEquals("1002", app.loadLoginInfo().getUserId());
    assertEquals("wx-union-77", db.find("users", "id", "1002").optString("wechat"));
    // The app remembers WeChat as the way this user signed in.
    assertEquals("wechat", app.getOpenType());

    LoginUtils.logout(settings());
    SecondLoginActivity again = Ui.next(SecondLoginActivity.class);
    // Once bound, WeChat signs in straight away with no binding screens.
    Ui.click(again, R.id.weChatLogin);
    Ui.waitUntil("the WeChat sign-in", again::isFinishing);
    assertEquals("1002", app.loadLoginInfo().getUserId());

    // after a forced log-out (every screen closed) the WeChat sign-in lands on the home screen
    LoginUtils.logoutAll(settings());
    SecondLoginActivity quick = Ui.next(SecondLoginActivity.class);
    Ui.click(quick, R.id.weChatLogin);
    Ui.waitUntil("the WeChat sign-in", quick::isFinishing);
    Ui.next(TabHomeActivity.class);
    // The same holds when WeChat sign-in is started from the full login screen reached by
    // switching account.
    LoginUtils.logoutAll(settings());
    Ui.click(Ui.next(SecondLoginActivity.class), R.id.switchAccount);
    LoginActivity other = Ui.next(LoginActivity.class);
    Ui.click(other, R.id.weChatLogin);
    Ui.waitUntil("the WeChat sign-in", other::isFinishing);
    Ui.next(TabHomeActivity.class);
    // After landing on the home screen the return-to-home flag is cleared again.
    assertFalse(LoginActivity.returnToHome);
  }

  @Test
  public void autoLoginAtStartRenewsTheSessionOrDropsIt() throws Exception {
    TestLogin.login();
    // The saved password and the current version name are what the welcome screen uses to sign in
    // again at start.
    app.saveLoginPwd(TestLogin.PASSWORD);
    app.saveVersionName(app.getAppVersionName());
    // Storage permissions are granted so the welcome screen does not stop to ask for them.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    String oldToken = ClientApplication.loginToken;
    WelcomeActivity welcome = Ui.open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
    // Moves the main looper past the welcome screen's delay, after which it logs in again.
    Ui.advance(3500);
    Ui.waitUntil("a new session", () -> !oldToken.equals(ClientApplication.loginToken));
    // The renewed token belongs to a new session row for user 1001.
    assertEquals("1001", db.find("sessions", "token", ClientApplication.loginToken).optString("userid"));
    assertTrue(welcome.isFinishing());
    Ui.next(TabHomeActivity.class);

    // Changing the stored password makes the next automatic login fail.
    db.find("users", "id", "1001").put("password", PasswordEncoder.encode("changed"));
    Ui.open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
    Ui.advance(3500);
    Ui.waitUntil("the session dropped", () -> !LoginUtils.isLoggedIn());
    // A failed automatic login also clears the saved password to an empty string.
    assertEquals("", app.getLoginPwd());
  }

  @Test
  public void weChatCallbackScreenShowsAndOpensTheApp() {
    WXMediaMessage message = new WXMediaMessage();
    WXAppExtendObject ext = new WXAppExtendObject();
    ext.extInfo = "来自微信的消息";
    message.mediaObject = ext;
    // A show request carrying a message with extended info makes the callback screen toast that
    // text.
    Intent show = new Intent(app, WXEntryActivity.class)
        .putExtra(WechatHandlerActivity.EXTRA_MESSAGE, message)
        .putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_SHOW);
    Ui.open(WXEntryActivity.class, show);
    assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());

    Intent get = new Intent(app, WXEntryActivity.class)
        .putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_GET);
    Ui.open(WXEntryActivity.class, get);
    Intent launched = shadowOf(app).getNextStartedActivity();
    // A get request makes the callback screen start the app's launcher activity.
    assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
        launched.getComponent());
  }
}
