/*
 * Checks the wallet home and the change, MT and dika ledgers it leads to, against user 1001's
 * seeded backend rows. The home shows three totals and a trade list that pages ten rows at a time,
 * with a load-more footer and pull-down refresh. The change ledger pages by the last row's id
 * instead. All three ledgers open ChangeDkMtActivity, which shows the balance for whichever entry
 * was tapped.
 */
package com.qualarel.smh.client.function.purse;

import static com.qualarel.smh.client.function.purse.WalletSteps.await;
import static com.qualarel.smh.client.function.purse.WalletSteps.loadMore;
import static com.qualarel.smh.client.function.purse.WalletSteps.next;
import static com.qualarel.smh.client.function.purse.WalletSteps.openWallet;
import static com.qualarel.smh.client.function.purse.WalletSteps.rows;
import static com.qualarel.smh.client.function.purse.WalletSteps.text;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.TestLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wallet home and the three ledgers, from the mine tab's wallet entry. */
@RunWith(RobolectricTestRunner.class)
public class WalletHomeTest {

  @Before
  public void signIn() {
    Backend.get().reset();
    TestLogin.login();
  }

  @Test
  public void homeShowsTotalsAndPagesAllTrades() throws Exception {
    PurseNewActivity home = openWallet();
    // The seeded totals are 500.00 change, 120 MT and 80.00 dika.
    assertEquals("500.00", text(home, R.id.purse_change));
    assertEquals("120", text(home, R.id.purse_mati));
    assertEquals("80.00", text(home, R.id.purse_dk));
    final ListView list = (ListView) home.findViewById(R.id.purse_list);
    assertEquals(10, rows(list));
    loadMore(list);
    // 18 seeded rows: the second page holds the last 8
    await("page 2", () -> rows(list) == 18);
    // the user pulls the list down to refresh: the rows shown stay until page 1 replaces them
    long t = SystemClock.uptimeMillis();
    // Down at y 10, move to y 400, then up: a 390 pixel drag downward that pulls the list into
    // refresh.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    assertEquals(18, rows(list));
    await("page 1 again", () -> rows(list) == 10);
  }

  @Test
  public void changeLedgerPagesByCursor() throws Exception {
    openWallet().findViewById(R.id.ll_change).performClick();
    final ChangeDkMtActivity ledger = next(ChangeDkMtActivity.class);
    final ListView list = (ListView) ledger.findViewById(R.id.dk_mati_balance_list);
    await("change ledger", () -> rows(list) == 10);
    // On the change ledger the bottom button reads as withdraw, while on the dika ledger the same
    // view opens recharge.
    assertEquals("¥500.00元", text(ledger, R.id.balance));
    assertEquals("我要提现", text(ledger, R.id.recharge_money));
    loadMore(list);
    // the cursor is the last row's id: the rest of the 12 come, none twice
    await("next rows", () -> rows(list) == 12);
  }

  @Test
  public void mtAndDikaLedgersShowTheirBalance() throws Exception {
    PurseNewActivity home = openWallet();
    home.findViewById(R.id.ll_mati).performClick();
    final ChangeDkMtActivity mt = next(ChangeDkMtActivity.class);
    // Each ledger waits for its own three seeded rows before its balance is checked.
    await("MT ledger", () -> rows((ListView) mt.findViewById(R.id.dk_mati_balance_list)) == 3);
    assertEquals("120MT", text(mt, R.id.balance));

    home.findViewById(R.id.ll_dk).performClick();
    final ChangeDkMtActivity dika = next(ChangeDkMtActivity.class);
    await("dika ledger", () -> rows((ListView) dika.findViewById(R.id.dk_mati_balance_list)) == 3);
    assertEquals("¥80.00元", text(dika, R.id.balance));
    dika.findViewById(R.id.recharge_money).performClick();
    next(RechargeActivity.class);
  }
}
