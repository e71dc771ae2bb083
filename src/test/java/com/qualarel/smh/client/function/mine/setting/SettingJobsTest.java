/*
 * Robolectric tests that walk the settings screens reached from the mine tab against an in-process
 * backend, checking each job's effect both on screen and in the backend's Db rows. setUp starts
 * and resets the backend before every test and keeps its Db handle. Each test then reaches a
 * screen through openSettings or opens it directly, drives it with Ui calls, and asserts on
 * toasts, pop-ups, dialogs, app flags, started activities and services, and stored rows.
 * tapInPopup and find confirm pop-up choices by matching row text, and slideOn fakes a drag on a
 * switch.
 */
package com.qualarel.smh.client.function.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.backend.Db;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.download.NewVersionService;
import com.qualarel.smh.client.function.login.LoginActivity;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.login.SecondLoginActivity;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.mine.MineActivity;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.utils.PasswordEncoder;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Each settings job from the mine tab's settings entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
  private ClientApplication app;
  private Db db;

  @Before
  public void setUp() {
    // The tests read this Db handle to check what the server side stored, for example the encoded
    // password and the bound WeChat id.
    db = Backend.start().db;
    Backend.get().reset();
    app = ClientApplication.getInstance();
  }

  private SettingActivity openSettings() {
    // Settings is reached the way a user gets there: the mine screen's set-up row starts
    // SettingActivity, which Ui.next then expects.
    MineActivity mine = Ui.open(MineActivity.class, new Intent(app, MineActivity.class));
    Ui.click(mine, R.id.personal_main_rl_setUp);
    return Ui.next(SettingActivity.class);
  }

  /** Taps the row with this text in the pop-up on screen. */
  private static void tapInPopup(String text) {
    // Only the most recently shown pop-up is searched, so this must run right after the tap that
    // opens the pop-up; if no pop-up was shown, the assertion fails.
    PopupWindow popup = shadowOf(ClientApplication.getInstance()).getLatestPopupWindow();
    assertNotNull(popup);
    View row = find(popup.getContentView(), text);
    assertNotNull("no " + text, row);
    row.performClick();
  }

  private static View find(View view, String text) {
    // contentEquals compares the view's CharSequence text exactly, so a row whose text only
    // contains the target, such as one with extra spaces, does not match.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    // Depth-first search in child order that returns the first match. The instanceof test sits in
    // the loop condition, so a leaf view skips the loop and the method returns null.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static void slideOn(View slipButton) {
    long t = SystemClock.uptimeMillis();
    // Both events share the down time t. The finger goes down at x=1 and lifts 50 ms later at
    // x=1000, a rightward drag across the whole switch.
    slipButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    slipButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1000, 1, 0));
  }

  @Test
  public void hubAsksForLoginClearsTheCacheAndLogsOut() throws Exception {
    SettingActivity settings = openSettings();
    // No one is logged in yet, so the account row leads to LoginActivity instead of account
    // management.
    Ui.click(settings, R.id.flMyAccountSetting);
    Ui.next(LoginActivity.class);

    File cached = new File(Environment.getExternalStorageDirectory() + "/didiSmhCache/img/a.png");
    cached.getParentFile().mkdirs();
    // createNewFile must return true, so the file did not exist before the test, and its deletion
    // below can only come from clearing the cache.
    assertTrue(cached.createNewFile());
    Ui.click(settings, R.id.flPSCCacheSetting);
    tapInPopup("确定");
    Ui.waitForToast("清除缓存成功");
    assertFalse(cached.exists());

    // Logging out needs a logged-in user, so the test logs in on the settings screen it already
    // has open.
    TestLogin.login();
    Ui.click(settings, R.id.login_out);
    tapInPopup("确定");
    assertFalse(LoginUtils.isLoggedIn());
    assertTrue(settings.isFinishing());
    Ui.next(SecondLoginActivity.class);
  }

  @Test
  public void changingThePasswordChecksItThenLogsOut() {
    TestLogin.login();
    SettingActivity settings = openSettings();
    Ui.click(settings, R.id.flMyAccountSetting);
    SettingAccountManage account = Ui.next(SettingAccountManage.class);
    Ui.click(account, R.id.flPasswork);
    SettingModifyPassword modify = Ui.next(SettingModifyPassword.class);
    // A three-character new password is refused with toast9 before any request is sent.
    Ui.type(modify, R.id.etPSACurrentPwd, "123456");
    Ui.type(modify, R.id.etPSANewPwd, "abc");
    Ui.type(modify, R.id.etPSANewPwdConfirm, "abc");
    Ui.click(modify, R.id.tvPSAConfirm);
    assertEquals(app.getString(R.string.didi_setting_cen_logout_toast9), Ui.toast());
    // Retyping the new fields as "123456", the same as the current password, gives toast12.
    Ui.type(modify, R.id.etPSANewPwd, "123456");
    Ui.type(modify, R.id.etPSANewPwdConfirm, "123456");
    Ui.click(modify, R.id.tvPSAConfirm);
    assertEquals(app.getString(R.string.didi_setting_cen_logout_toast12), Ui.toast());

    // With a valid new password but a wrong current one, the refusal only shows up after a round
    // trip, so the test waits for that toast.
    Ui.type(modify, R.id.etPSACurrentPwd, "111111");
    Ui.type(modify, R.id.etPSANewPwd, "abcdef");
    Ui.type(modify, R.id.etPSANewPwdConfirm, "abcdef");
    Ui.click(modify, R.id.tvPSAConfirm);
    Ui.waitForToast("原密码错误");

    // Only the current-password field is retyped; both new-password fields still hold "abcdef".
    Ui.type(modify, R.id.etPSACurrentPwd, "123456");
    Ui.click(modify, R.id.tvPSAConfirm);
    Ui.waitUntil("the forced logout", () -> !LoginUtils.isLoggedIn());
    // The stored password is compared in its PasswordEncoder form, not as plain text.
    assertEquals(PasswordEncoder.encode("abcdef"), db.find("users", "id", "1001").optString("password"));
    assertTrue(LoginActivity.returnToHome);
    Ui.next(SecondLoginActivity.class);
  }

  @Test
  public void noticeSwitchesAreKeptAndRingAndVibrate() {
    TestLogin.login();
    // Every media source reports a 200 ms duration and no preparation delay, so the bell can be
    // prepared under Robolectric.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    SettingActivity settings = openSettings();
    Ui.click(settings, R.id.flNoticeSetting);
    PersonalSettingNotice notice = Ui.next(PersonalSettingNotice.class);
    slideOn(notice.findViewById(R.id.sbPSNMsgNotice));
    slideOn(notice.findViewById(R.id.sbPSNBellNotice));
    slideOn(notice.findViewById(R.id.sbPSNVibratorNotice));
    // Sliding each of the three switches sets the matching flag on the application.
    assertTrue(app.isReceiveEnabled() && app.isBellEnabled() && app.isVibratorEnabled());
    Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    assertEquals(200, shadowOf(vibrator).getMilliseconds());
  }

  @Test
  public void feedbackNeedsEightToSeventyCharacters() {
    TestLogin.login();
    SettingActivity settings = openSettings();
    Ui.click(settings, R.id.flFeedbackSetting);
    PersonalSettingFeedback feedback = Ui.next(PersonalSettingFeedback.class);
    // Three characters are below the eight-character minimum, so submitting only shows a toast.
    Ui.type(feedback, R.id.etPSFContent, "太慢了");
    Ui.click(feedback, R.id.tvPSFSubmit);
    assertEquals("反馈字数不能少于8个字", Ui.toast());

    StringBuilder longText = new StringBuilder();
    // Ten characters appended 8 times gives 80, ten more than the field may hold.
    for (int i = 0; i < 8; i++) {
      longText.append("一二三四五六七八九十");
    }
    // The field is cleared first. The text is then appended straight to the EditText so the
    // field's own length cap applies: 80 characters become 70, and the counter shows "70/70".
    Ui.type(feedback, R.id.etPSFContent, "");
    ((EditText) feedback.findViewById(R.id.etPSFContent)).append(longText);
    assertEquals(70, Ui.text(feedback, R.id.etPSFContent).length());
    assertEquals("70/70", Ui.text(feedback, R.id.tvPSFContentNum));
    Ui.click(feedback, R.id.tvPSFSubmit);
    Ui.waitUntil("the feedback", feedback::isFinishing);
    // The stored feedback has the same 70 characters, so the cut text is what was sent.
    assertEquals(70, db.find("feedback", "userid", "1001").optString("content").length());
  }

  @Test
  public void aboutChecksTheVersionAndStartsTheUpdate() throws Exception {
    SettingActivity settings = openSettings();
    Ui.click(settings, R.id.flAboutSetting);
    PersonalSettingAbout about = Ui.next(PersonalSettingAbout.class);
    // The version check fills tvVersionsNew asynchronously, so the test waits for non-empty text
    // before comparing.
    Ui.waitUntil("the version check", () -> Ui.text(about, R.id.tvVersionsNew).length() > 0);
    assertEquals(app.getString(R.string.didi_setting_cen_logout_toast3), Ui.text(about, R.id.tvVersionsNew));
    // While the stored version is current, the update row stays disabled.
    assertFalse(about.findViewById(R.id.flVersionsUpdate).isEnabled());
    boolean logging = LogUtil.enabled;
    // Five taps on the icon flip LogUtil.enabled. The old value is restored afterwards because the
    // flag is static and would otherwise carry into later tests.
    for (int i = 0; i < 5; i++) {
      about.findViewById(R.id.ivPSAIcon).performClick();
    }
    assertEquals(!logging, LogUtil.enabled);
    LogUtil.enabled = logging;

    // Changing the first versions row to "1.1" and opening a new about screen makes the check run
    // again and offer the update.
    db.table("versions").get(0).put("version", "1.1");
    PersonalSettingAbout again = Ui.open(PersonalSettingAbout.class, new Intent(app, PersonalSettingAbout.class));
    Ui.waitUntil("the new version", () -> Ui.text(again, R.id.tvVersionsNew).endsWith("1.1"));
    Ui.click(again, R.id.flVersionsUpdate);
    PersonalSettingUpdate update = Ui.next(PersonalSettingUpdate.class);
    Ui.click(update, R.id.btn_update);
    Intent service = shadowOf(app).getNextStartedService();
    assertEquals(NewVersionService.class.getName(), service.getComponent().getClassName());
    // The update screen starts NewVersionService, and the service intent carries the url from that
    // same versions row.
    assertEquals(db.table("versions").get(0).optString("url"), service.getStringExtra("url"));
  }

  @Test
  public void bindingWeChatMarksItBound() throws Exception {
    TestLogin.login();
    SettingActivity settings = openSettings();
    Ui.click(settings, R.id.flMyAccountSetting);
    SettingAccountManage account = Ui.next(SettingAccountManage.class);
    Ui.click(account, R.id.flBindOther);
    PersonSettingBindingThird bind = Ui.next(PersonSettingBindingThird.class);
    // The phone number is masked as 3 digits, four stars, then the last 4 digits.
    assertEquals("138****0001", Ui.text(bind, R.id.bindingthird_phonenumber_text));
    Ui.click(bind, R.id.relativelayout_weixin);
    // With no WeChat client installed yet, the tap only shows toast3.
    assertEquals(app.getString(R.string.personal_info_update_toast3), Ui.toast());

    // Once a client is installed under Wechat.NAME with id "wx-union-5", the same tap binds, and
    // the users row stores that id.
    ShareSDK.installClient(Wechat.NAME, "wx-union-5");
    Ui.click(bind, R.id.relativelayout_weixin);
    String bound = app.getString(R.string.didi_setting_accout_bangdin);
    Ui.waitUntil("the binding", () -> bound.equals(Ui.text(bind, R.id.bindingthird_weixin_text)));
    assertEquals("wx-union-5", db.find("users", "id", "1001").optString("wechat"));
  }

  @Test
  public void changingThePhoneTakesTwoStepsThenLogsOut() throws Exception {
    TestLogin.login();
    String mobile = "13700000000";
    PersonSettingBindingThird bind = Ui.open(PersonSettingBindingThird.class,
        new Intent(app, PersonSettingBindingThird.class));
    Ui.click(bind, R.id.relativelayout_phonenumber);
    PersonalSettingChagePhoneOne one = Ui.next(PersonalSettingChagePhoneOne.class);
    // Seven digits are refused with toast1 before any captcha dialog appears.
    Ui.type(one, R.id.etPhone, "1370000");
    Ui.click(one, R.id.tvNext);
    assertEquals(app.getString(R.string.didi_setting_cen_logout_update_toast1), Ui.toast());
    Ui.type(one, R.id.etPhone, mobile);
    Ui.click(one, R.id.tvNext);
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ((TextView) dialog.findViewById(R.id.imgVerify)).setText(Ui.captcha());
    dialog.findViewById(R.id.sure).performClick();
    Ui.waitUntil("step two", () -> shadowOf(app).peekNextStartedActivity() != null);
    PersonalSettingChagePhoneTwo two = Ui.next(PersonalSettingChagePhoneTwo.class);
    // Step two shows the number as +86 followed by 3-4-4 groups: 13700000000 becomes "+86
    // 137-0000-0000".
    assertEquals("+86 137-0000-0000", Ui.text(two, R.id.tvPhone));

    // This always picks a code other than the last one sent: "1111" if that code was "0000",
    // otherwise "0000".
    Ui.type(two, R.id.etCode, "0000".equals(TestLogin.lastSmsCode(mobile)) ? "1111" : "0000");
    Ui.click(two, R.id.tvOver);
    Ui.waitForToast("验证码错误或已过期");

    Ui.click(two, R.id.send_identifying_code);
    // The resend adds a second sms row for this mobile, so the wait ends at exactly 2.
    Ui.waitUntil("the code sent again", () -> db.where("sms", "mobile", mobile).size() == 2);
    // Delivering the latest SMS fills etCode by itself; the assertion checks it matches the sent
    // code.
    Ui.receiveSms(TestLogin.lastSms(mobile));
    assertEquals(TestLogin.lastSmsCode(mobile), Ui.text(two, R.id.etCode));
    Ui.click(two, R.id.tvOver);
    Ui.waitUntil("the logout", () -> !LoginUtils.isLoggedIn());
    assertEquals(mobile, db.find("users", "id", "1001").optString("mobile"));
    // After the change both the users row and the application's last-used mobile hold the new
    // number.
    assertEquals(mobile, app.getLastMobile());
  }
}
