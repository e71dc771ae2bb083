/*
 * Exercises the recharge screen reached from the wallet home and checks the wallet and order rows
 * in Backend after each step. Each test starts from a reset backend with user 1001 signed in,
 * whose dika balance is 80.00. openRecharge waits until the amount grid has loaded. In the first
 * test the first payment comes back unpaid, and DiDiPayUtil.setNextPaymentPaid(true) makes the
 * next one paid. WeChat pay is followed only as far as the location request and the start of
 * WXPayEntryActivity.
 */
package com.qualarel.smh.client.function.purse;

import static com.qualarel.smh.client.function.purse.WalletSteps.await;
import static com.qualarel.smh.client.function.purse.WalletSteps.dialogText;
import static com.qualarel.smh.client.function.purse.WalletSteps.next;
import static com.qualarel.smh.client.function.purse.WalletSteps.openWallet;
import static com.qualarel.smh.client.function.purse.WalletSteps.shownDialog;
import static com.qualarel.smh.client.function.purse.WalletSteps.text;
import static com.qualarel.smh.client.function.purse.WalletSteps.type;
import static com.qualarel.smh.client.function.purse.WalletSteps.wallet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.GridView;

import com.qualarel.didi.payment.pay.util.DiDiPayUtil;
import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.TestLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dika recharge through the payment stand-in, and the coupon code exchange. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

  @Before
  public void signIn() {
    Backend.get().reset();
    TestLogin.login();
  }

  /**
   * Mine tab, then wallet, then recharge. The grid stays empty until the amounts reply arrives.
   */
  private RechargeActivity openRecharge() throws Exception {
    openWallet().findViewById(R.id.ll_recharge).performClick();
    final RechargeActivity recharge = next(RechargeActivity.class);
    await("amounts", () -> ((GridView) recharge.findViewById(R.id.dika_recharge_gv)).getCount() > 0);
    return recharge;
  }

  @Test
  public void dikaIsCreditedOnlyWhenThePaymentIsPaid() throws Exception {
    final RechargeActivity recharge = openRecharge();
    GridView amounts = (GridView) recharge.findViewById(R.id.dika_recharge_gv);
    // four amounts, padded to full rows of three
    assertEquals(6, amounts.getCount());
    assertEquals("￥80.00", text(recharge, R.id.dika_balance_tv));
    // Position 1 is the second amount, 100, as the order row confirms.
    amounts.performItemClick(null, 1, 1);

    recharge.findViewById(R.id.dika_recharge_bt).performClick();
    // Tapping recharge creates the order row before any payment answer comes back.
    await("order", () -> Backend.get().db.find("dika_orders", "userid", "1001") != null);
    JSONObject unpaid = Backend.get().db.find("dika_orders", "userid", "1001");
    assertEquals("100", unpaid.getString("amount"));
    // Waiting half a second of real time lets the unpaid answer run on the looper. Afterwards
    // nothing may have changed: the screen stays open, the order is unpaid and the balance is
    // still 80.00.
    final long answered = System.currentTimeMillis() + 500;
    await("the unpaid answer", () -> System.currentTimeMillis() > answered);
    assertFalse(recharge.isFinishing());
    assertEquals("0", unpaid.getString("status"));
    assertEquals("80.00", wallet("1001").getString("recharge"));

    // The next payment is reported paid. The second tap credits 100, so 80.00 becomes 180.00 and
    // the screen closes, while the first order row stays unpaid.
    DiDiPayUtil.setNextPaymentPaid(true);
    recharge.findViewById(R.id.dika_recharge_bt).performClick();
    await("paid", () -> recharge.isFinishing());
    assertEquals("180.00", wallet("1001").getString("recharge"));
    assertEquals("0", unpaid.getString("status"));
  }

  @Test
  public void weChatPayAsksForLocationThenGoesToWeChat() throws Exception {
    final RechargeActivity recharge = openRecharge();
    recharge.findViewById(R.id.weixin_layout).performClick();
    recharge.findViewById(R.id.dika_recharge_bt).performClick();
    // Choosing WeChat and tapping recharge asks for coarse and fine location before going on.
    await("permission asked", () -> shadowOf(recharge).getLastRequestedPermission() != null);
    String[] asked = shadowOf(recharge).getLastRequestedPermission().requestedPermissions;
    assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION}, asked);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
    // The test grants both permissions and calls the result callback itself with request code 10
    // and two grants. Only then is the WeChat pay entry started.
    recharge.onRequestPermissionsResult(10, asked,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    await("WeChat opened", () -> shadowOf(RuntimeEnvironment.getApplication())
        .peekNextStartedActivity() != null);
    assertEquals("com.qualarel.smh.client.wxapi.WXPayEntryActivity", shadowOf(
        RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void couponCodeIsExchangedOnce() throws Exception {
    RechargeActivity recharge = openRecharge();
    // The coupon tab shows the code field and its own exchange button.
    recharge.findViewById(R.id.recharge_youhui_tv).performClick();
    type(recharge, R.id.youhuima_et, "DIKA2024");
    recharge.findViewById(R.id.youhuima_recharge_bt).performClick();
    // The code adds 20 to the dika balance, taking 80.00 to 100.00. Confirming the success dialog
    // closes the screen.
    await("exchanged", () -> "100.00".equals(wallet("1001").getString("recharge")));
    await("dialog", () -> shownDialog().isShowing() && "嘀卡优惠码".equals(dialogText(R.id.content)));
    shownDialog().findViewById(R.id.sure).performClick();
    assertEquals(true, recharge.isFinishing());

    // Exchanging the same code again on a fresh screen is refused with a dialog, and the balance
    // stays at 100.00.
    RechargeActivity again = openRecharge();
    again.findViewById(R.id.recharge_youhui_tv).performClick();
    type(again, R.id.youhuima_et, "DIKA2024");
    again.findViewById(R.id.youhuima_recharge_bt).performClick();
    await("refused", () -> shownDialog().isShowing() && "优惠码已使用".equals(dialogText(R.id.content)));
    assertEquals("100.00", wallet("1001").getString("recharge"));
  }
}
