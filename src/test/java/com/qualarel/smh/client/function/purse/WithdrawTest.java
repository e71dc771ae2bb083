/*
 * Covers a withdrawal from the change ledger: the amount screen, then a password dialog activity
 * that also picks the card, then the request to Backend. Each test starts from a reset backend
 * with user 1001 signed in; the change balance is 500.00 and the default card ends in 2233. The
 * wrong try count on the wallet row decides the answer to a bad PIN. With three tries in all, a
 * first miss leaves two and a third locks the password and leads to the security question. The
 * balance and the withdrawals table change only after the right PIN.
 */
package com.qualarel.smh.client.function.purse;

import static com.qualarel.smh.client.function.purse.WalletSteps.await;
import static com.qualarel.smh.client.function.purse.WalletSteps.dialogText;
import static com.qualarel.smh.client.function.purse.WalletSteps.next;
import static com.qualarel.smh.client.function.purse.WalletSteps.openWallet;
import static com.qualarel.smh.client.function.mine.MineSteps.returnResult;
import static com.qualarel.smh.client.function.purse.WalletSteps.shownDialog;
import static com.qualarel.smh.client.function.purse.WalletSteps.text;
import static com.qualarel.smh.client.function.purse.WalletSteps.type;
import static com.qualarel.smh.client.function.purse.WalletSteps.typePin;
import static com.qualarel.smh.client.function.purse.WalletSteps.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.TestLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Withdraw: amount, then pay password and card, then the request. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

  @Before
  public void signIn() {
    Backend.get().reset();
    TestLogin.login();
  }

  /**
   * Waiting for the 500 balance makes sure the ledger has loaded before its bottom button opens
   * the withdraw screen.
   */
  private WithdrawActivity openWithdraw() throws Exception {
    openWallet().findViewById(R.id.ll_change).performClick();
    final ChangeDkMtActivity ledger = next(ChangeDkMtActivity.class);
    await("change ledger", () -> text(ledger, R.id.balance).contains("500"));
    ledger.findViewById(R.id.recharge_money).performClick();
    return next(WithdrawActivity.class);
  }

  @Test
  public void wrongPasswordThenRightOneWithdraws() throws Exception {
    WithdrawActivity withdraw = openWithdraw();
    // the ledger's withdraw notice reaches the amount screen
    assertTrue(text(withdraw, R.id.needknowTxt).startsWith("提现申请提交后"));
    type(withdraw, R.id.moneyEd, "600");
    // 600 is above the 500.00 balance, so confirm stays disabled. 100.505 is cut to two decimals,
    // 100.50, which enables it.
    assertFalse("above the balance", withdraw.findViewById(R.id.confirmBtn).isEnabled());
    type(withdraw, R.id.moneyEd, "100.505");
    assertEquals("100.50", text(withdraw, R.id.moneyEd));
    assertTrue(withdraw.findViewById(R.id.confirmBtn).isEnabled());
    withdraw.findViewById(R.id.confirmBtn).performClick();

    final DialogForTiXianMima pay = next(DialogForTiXianMima.class);
    // The dialog loads the cards and shows the default one, along with the amount carried over
    // from the amount screen.
    await("default card", () -> text(pay, R.id.bank).equals("中国工商银行(尾号2233)"));
    assertEquals("100.50元", text(pay, R.id.mt));
    typePin(pay, "111111");
    // A wrong PIN closes the password dialog and shows an error dialog. Starting from 0 wrong
    // tries, one miss leaves 2 of 3, and the balance is untouched.
    await("wrong password answer", () -> pay.isFinishing());
    assertEquals("支付密码错误，还可以输入2次", dialogText(R.id.content));
    assertEquals("500.00", wallet("1001").getString("balance"));

    shownDialog().findViewById(R.id.sure).performClick(); // 重新输入
    // The reopened dialog loads the cards again before the PIN is typed.
    final DialogForTiXianMima again = next(DialogForTiXianMima.class);
    await("cards", () -> text(again, R.id.bank).contains("2233"));
    typePin(again, "123456");
    await("withdraw sent", () -> again.isFinishing());
    assertEquals("已提交申请", ShadowToast.getTextOfLatestToast());
    // The right PIN sends the request: 500.00 less 100.50 leaves 399.50. The row records the
    // amount and the default card's account.
    assertEquals("399.50", wallet("1001").getString("balance"));
    JSONObject row = Backend.get().db.find("withdrawals", "userid", "1001");
    assertEquals("100.50", row.getString("amount"));
    assertEquals("6222020200112233", row.getString("bankaccount"));
  }

  @Test
  public void thirdWrongPasswordLocksAndLeadsToTheSecurityQuestion() throws Exception {
    // Two misses are already recorded, so this test's single wrong PIN is the third.
    wallet("1001").put("wrongtries", "2");
    WithdrawActivity withdraw = openWithdraw();
    type(withdraw, R.id.moneyEd, "10");
    withdraw.findViewById(R.id.confirmBtn).performClick();
    final DialogForTiXianMima pay = next(DialogForTiXianMima.class);
    await("cards", () -> text(pay, R.id.bank).contains("2233"));
    typePin(pay, "000000");
    await("locked answer", () -> pay.isFinishing());
    assertEquals("支付密码已锁定，请通过密保找回", dialogText(R.id.content));
    shownDialog().findViewById(R.id.sure).performClick(); // 忘记密码
    // The lock dialog's confirm leads to the security screen with the user's question, and nothing
    // was withdrawn.
    SetSecurityActivity security = next(SetSecurityActivity.class);
    assertEquals("您母亲的姓名是？", text(security, R.id.problem));
    assertEquals("500.00", wallet("1001").getString("balance"));
  }

  @Test
  public void pickedCardIsTheOneWithdrawnTo() throws Exception {
    // Adds a second card that is not the default; it appears after the default one in the picker.
    Backend.get().db.insert("cards", new JSONObject().put("cid", "9").put("userid", "1001")
        .put("bid", "4").put("bankaccount", "6225880011117788").put("accountname", "张三")
        .put("address", "上海").put("isdefault", "0"));
    // Builds the password dialog directly with the amount extra, skipping the ledger and amount
    // screens.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogForTiXianMima.class)
        .putExtra("yuan", "20");
    final DialogForTiXianMima pay = Robolectric.buildActivity(DialogForTiXianMima.class, intent)
        .setup().get();
    await("cards", () -> text(pay, R.id.bank).contains("2233"));
    pay.findViewById(R.id.bank).performClick();
    DialogForBankList picker = next(DialogForBankList.class);
    ListView list = (ListView) picker.findViewById(R.id.listView);
    assertEquals(2, list.getAdapter().getCount());
    list.performItemClick(null, 1, 1);
    // The picked card replaces the default in the dialog, and the request is sent to that card.
    returnResult(pay, picker);
    assertEquals("招商银行(尾号7788)", text(pay, R.id.bank));
    typePin(pay, "123456");
    await("withdraw sent", () -> pay.isFinishing());
    assertEquals("6225880011117788",
        Backend.get().db.find("withdrawals", "userid", "1001").getString("bankaccount"));
  }
}
