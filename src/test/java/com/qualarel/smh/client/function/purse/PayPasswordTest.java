/*
 * Walks the pay password flows from the wallet home under Robolectric and checks the wallet row
 * Backend stores afterwards. The first-time flow runs on a second account, wallet 1002, where the
 * settings entry opens the set-password screen directly. The other two flows run on user 1001,
 * where the same entry opens a settings screen with change and forgot choices. Every PIN is
 * entered through typePin, and each test waits for the screens it started to finish before reading
 * stored values. The OuterContextReceivers shadow lets the screens' finish receivers close the
 * activities that registered them.
 */
package com.qualarel.smh.client.function.purse;

import static com.qualarel.smh.client.function.purse.WalletSteps.await;
import static com.qualarel.smh.client.function.purse.WalletSteps.awaitStarted;
import static com.qualarel.smh.client.function.purse.WalletSteps.dialogText;
import static com.qualarel.smh.client.function.purse.WalletSteps.next;
import static com.qualarel.smh.client.function.purse.WalletSteps.openWallet;
import static com.qualarel.smh.client.function.purse.WalletSteps.shownDialog;
import static com.qualarel.smh.client.function.purse.WalletSteps.text;
import static com.qualarel.smh.client.function.purse.WalletSteps.toastText;
import static com.qualarel.smh.client.function.purse.WalletSteps.type;
import static com.qualarel.smh.client.function.purse.WalletSteps.typePin;
import static com.qualarel.smh.client.function.purse.WalletSteps.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.utils.PasswordEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Pay password: first set with a security question, change, and forgotten. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OuterContextReceivers.class)
public class PayPasswordTest {

  /**
   * Only the backend is reset here. Each test signs in itself, because the first one uses a
   * different account.
   */
  @Before
  public void reset() {
    Backend.get().reset();
  }

  @Test
  public void firstPasswordIsSetWithASecurityQuestion() throws Exception {
    TestLogin.login("13800000002");
    openWallet().findViewById(R.id.ll_set).performClick();
    SetPayPasswordActivity setPay = next(SetPayPasswordActivity.class);
    // The first entry switches the screen to the confirm prompt. A mismatching confirm shows a
    // toast and starts over, so the next two entries are a fresh first entry and its matching
    // confirm.
    typePin(setPay, "112233");
    assertEquals("请输入支付确认密码", text(setPay, R.id.tip_title));
    typePin(setPay, "445566");
    assertEquals("输入不一致,请重新输入", toastText());
    typePin(setPay, "112233");
    typePin(setPay, "112233");

    SetSecurityActivity security = next(SetSecurityActivity.class);
    assertEquals(View.VISIBLE, security.findViewById(R.id.tip).getVisibility());
    security.findViewById(R.id.problem).performClick();
    // The question list opens in a popup window, which Robolectric records as the latest one.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView questions = (ListView) popup.getContentView().findViewById(R.id.list_sort);
    // Builds the row view from the adapter and clicks its question view, which acts as a tap on
    // the fifth row (position 4). The backend later stores that choice as qid 5.
    questions.getAdapter().getView(4, null, questions).findViewById(R.id.problem).performClick();
    assertEquals("您高中班主任的姓名是？", text(security, R.id.problem));
    type(security, R.id.answer_ed, "王老师");
    security.findViewById(R.id.sure_security).performClick();
    // Saving the question closes both the set-password screen and the security screen.
    await("password set", () -> setPay.isFinishing() && security.isFinishing());

    // The backend stores the PIN encoded, so the check compares against PasswordEncoder's output
    // rather than the digits. The login info also records that a wallet password is now set.
    assertEquals(PasswordEncoder.encode("112233"), wallet("1002").getString("paypwd"));
    assertEquals("5", wallet("1002").getString("qid"));
    assertTrue(ClientApplication.getInstance().loadLoginInfo().getIsSetWalletPsw());
  }

  @Test
  public void passwordIsChangedAfterTheOldOne() throws Exception {
    TestLogin.login();
    openWallet().findViewById(R.id.ll_set).performClick();
    // Because a password is already set, the settings entry opens the screen that offers change
    // and forgot.
    next(PassWordSet.class).findViewById(R.id.rl_modify_pw).performClick();
    VerificationPwdActivity verify = next(VerificationPwdActivity.class);
    assertEquals("修改支付密码", ((android.widget.TextView) verify.findViewById(5)).getText());
    typePin(verify, "123456");
    // The new password is asked for only after the old one's check replies, so the test waits for
    // that start.
    awaitStarted("old password checked");
    SetPayPasswordActivity setPay = next(SetPayPasswordActivity.class);
    typePin(setPay, "654321");
    typePin(setPay, "654321");
    // Both the set screen and the verify screen close once the new password is saved.
    await("changed", () -> setPay.isFinishing() && verify.isFinishing());
    assertEquals(PasswordEncoder.encode("654321"), wallet("1001").getString("paypwd"));
  }

  @Test
  public void forgottenPasswordIsResetThroughTheQuestion() throws Exception {
    TestLogin.login();
    // wrongtries 3 is the count that locks the password in the withdraw tests. Resetting the
    // password through the question must still work from there, and it clears the count.
    wallet("1001").put("wrongtries", "3");
    openWallet().findViewById(R.id.ll_set).performClick();
    next(PassWordSet.class).findViewById(R.id.rl_forget_pw).performClick();
    SetSecurityActivity security = next(SetSecurityActivity.class);
    // The security screen shows the question user 1001 has stored, not a picker.
    assertEquals("您母亲的姓名是？", text(security, R.id.problem));
    type(security, R.id.answer_ed, "王芳");
    security.findViewById(R.id.sure_security).performClick();
    // A wrong answer shows an error dialog and leaves the security screen open for another try.
    await("wrong answer", () -> shownDialog().isShowing()
        && "密保答案错误".equals(dialogText(R.id.content)));
    shownDialog().findViewById(R.id.cancel).performClick();

    type(security, R.id.answer_ed, "李梅");
    security.findViewById(R.id.sure_security).performClick();
    // The set-password screen starts only after the right answer's reply arrives.
    awaitStarted("answer checked");
    SetPayPasswordActivity setPay = next(SetPayPasswordActivity.class);
    typePin(setPay, "777888");
    typePin(setPay, "777888");
    await("reset", () -> setPay.isFinishing() && security.isFinishing());
    // The new PIN replaces the old one, and the wrong try count goes back to 0.
    assertEquals(PasswordEncoder.encode("777888"), wallet("1001").getString("paypwd"));
    assertEquals("0", wallet("1001").getString("wrongtries"));
  }
}
