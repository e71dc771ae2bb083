/*
 * Drives the bank card screens end to end under Robolectric and checks Backend's card rows after
 * each step. Each test starts from a reset backend and a signed-in user. openCards walks from the
 * wallet home to the card list and waits for its rows. Each screen is taken as the activity the
 * app started last, through next, or nextController when the test must pause and resume it, so the
 * steps must follow the app's own order. The OuterContextReceivers shadow gives broadcast
 * receivers the registering activity as their context, which the screens' finish receivers cast
 * and close.
 */
package com.qualarel.smh.client.function.purse;

import static com.qualarel.smh.client.function.purse.WalletSteps.await;
import static com.qualarel.smh.client.function.purse.WalletSteps.awaitStarted;
import static com.qualarel.smh.client.function.purse.WalletSteps.dialogText;
import static com.qualarel.smh.client.function.purse.WalletSteps.next;
import static com.qualarel.smh.client.function.purse.WalletSteps.nextController;
import static com.qualarel.smh.client.function.purse.WalletSteps.openWallet;
import static com.qualarel.smh.client.function.mine.MineSteps.returnResult;
import static com.qualarel.smh.client.function.purse.WalletSteps.rows;
import static com.qualarel.smh.client.function.purse.WalletSteps.shownDialog;
import static com.qualarel.smh.client.function.purse.WalletSteps.text;
import static com.qualarel.smh.client.function.purse.WalletSteps.type;
import static com.qualarel.smh.client.function.purse.WalletSteps.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.TestLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** Bank cards: list, add through the bank picker, set default, delete after the password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OuterContextReceivers.class)
public class BankCardTest {

  /**
   * needReload is a static flag, so it is cleared before each test. That way the add test's final
   * assertTrue and the default test's await can only pass because of what that test did.
   */
  @Before
  public void signIn() {
    Backend.get().reset();
    TestLogin.login();
    BankListActivity.needReload = false;
  }

  /**
   * Wallet home, then its card entry. The wait makes sure the list's first load has arrived before
   * a test taps or counts rows.
   */
  private BankListActivity openCards() throws Exception {
    openWallet().findViewById(R.id.ll_bind).performClick();
    final BankListActivity cards = next(BankListActivity.class);
    await("cards", () -> rows((ListView) cards.findViewById(R.id.listView)) > 0);
    return cards;
  }

  @Test
  public void addCardThroughTheBankPicker() throws Exception {
    BankListActivity cards = openCards();
    ((ViewGroup) cards.findViewById(R.id.layout_right)).getChildAt(0).performClick();
    // The first child of the right layout opens the pay password check, which comes before a card
    // can be added. 123456 is user 1001's PIN.
    final VerificationPwdActivity verify = next(VerificationPwdActivity.class);
    assertEquals("验证支付密码", ((android.widget.TextView) verify.findViewById(5)).getText());
    typePin(verify, "123456");
    // The password screen starts the bind screen only after the check's reply arrives, so the test
    // waits for that start before taking it.
    awaitStarted("password checked");

    BindCardActivity bind = next(BindCardActivity.class);
    bind.findViewById(R.id.selectBank_no).performClick();
    final SelectorBankActivity banks = next(SelectorBankActivity.class);
    final ListView bankList = (ListView) banks.findViewById(R.id.listView);
    // The picker loads four banks, and typing into the search field filters them down to one
    // match.
    await("banks", () -> rows(bankList) == 4);
    type(banks, R.id.search_bank, "建设");
    assertEquals(1, rows(bankList));
    bankList.performItemClick(null, 0, 0);
    // The picker's choice goes back to the bind screen, which then shows the picked bank's name.
    returnResult(bind, banks);
    assertEquals("中国建设银行", text(bind, R.id.bank_name));

    type(bind, R.id.bankName, "朝阳支行");
    type(bind, R.id.name, "张三");
    type(bind, R.id.bankNum, "6217000010002222");
    bind.findViewById(R.id.sure).performClick();
    // The bind screen finishes once the backend accepts the card. The new row keeps the picked
    // bank's bid, is not the default, and flags the list for reload.
    await("card added", () -> bind.isFinishing());
    JSONObject card = Backend.get().db.find("cards", "bankaccount", "6217000010002222");
    assertEquals("2", card.getString("bid"));
    assertEquals("0", card.getString("isdefault"));
    assertTrue(BankListActivity.needReload);
  }

  @Test
  public void setDefaultThenDeleteAfterThePassword() throws Exception {
    // Adds a second card for user 1001 that is not the default. The list then shows two rows: card
    // cid 1 first and this one at position 1.
    Backend.get().db.insert("cards", new JSONObject().put("cid", "7").put("userid", "1001")
        .put("bid", "4").put("bankaccount", "6225880011117788").put("accountname", "张三")
        .put("address", "上海").put("isdefault", "0"));
    BankListActivity cards = openCards();
    ListView list = (ListView) cards.findViewById(R.id.listView);
    assertEquals(2, rows(list));
    list.performItemClick(null, 1, 1);
    // The controller is kept so the detail can be paused and resumed around the password screen,
    // as Android does when another screen covers it.
    ActivityController<BankDetailActivity> detailController = nextController(BankDetailActivity.class);
    final BankDetailActivity detail = detailController.get();
    // Only the account's last four digits are shown: 7788, from 6225880011117788.
    assertEquals("尾号7788", text(detail, R.id.bank_num));

    detail.findViewById(R.id.set_isdefault).performClick();
    await("default set", () -> BankListActivity.needReload);
    // The default flag moves rather than being added. Card 7 reads 1 and card 1 drops to 0, so
    // only one default remains.
    assertEquals("1", Backend.get().db.find("cards", "cid", "7").getString("isdefault"));
    assertEquals("0", Backend.get().db.find("cards", "cid", "1").getString("isdefault"));

    // Unbinding first asks for confirmation in a dialog, then for the pay password.
    detail.findViewById(R.id.cancle_bind).performClick();
    shownDialog().findViewById(R.id.sure).performClick();
    detailController.pause();
    final VerificationPwdActivity verify = next(VerificationPwdActivity.class);
    // A wrong PIN keeps the password screen open under an error dialog. Cancelling the dialog lets
    // the user type again on the same screen.
    typePin(verify, "654321");
    await("wrong password answer", () -> shownDialog().isShowing()
        && dialogText(R.id.content).startsWith("支付密码错误"));
    shownDialog().findViewById(R.id.cancel).performClick();
    typePin(verify, "123456");
    await("password checked", () -> verify.isFinishing());
    // The detail's finish is awaited only after it is resumed, which is the order Android uses
    // once the password screen closes.
    detailController.resume();
    await("card deleted", () -> detail.isFinishing());
    // Only card 7 is removed; user 1001 still has a card row.
    assertNull(Backend.get().db.find("cards", "cid", "7"));
    assertFalse(Backend.get().db.where("cards", "userid", "1001").isEmpty());
  }
}
