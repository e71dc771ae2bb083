/*
 * Drives the buy-now confirmation, the cashier and the pay result screens under Robolectric
 * against the in-process backend. Tests either open PayOrderActivity with a buy-now param through
 * buyNow and go on to the cashier, or seed an unpaid order with order and open the cashier through
 * PayActivity.launch with cashier. Outcomes are checked on screen and in the backend's orders,
 * wallets, credits, credit_log and payments tables. The orderScreen callback, registered by one
 * test, records each toggle in toggles, and unregister removes it after each test.
 */
package com.qualarel.smh.client.function.purchase;

import static com.qualarel.smh.client.function.purchase.Steps.await;
import static com.qualarel.smh.client.function.purchase.Steps.click;
import static com.qualarel.smh.client.function.mine.MineSteps.dialog;
import static com.qualarel.smh.client.function.purchase.Steps.next;
import static com.qualarel.smh.client.function.purchase.Steps.open;
import static com.qualarel.smh.client.function.mine.MineSteps.returnResult;
import static com.qualarel.smh.client.function.purchase.Steps.row;
import static com.qualarel.smh.client.function.purchase.Steps.text;
import static com.qualarel.smh.client.function.purchase.Steps.toast;
import static com.qualarel.smh.client.function.purchase.Steps.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.mine.MineSteps;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.mine.order.PurchaseOrder;
import com.qualarel.didi.payment.pay.util.DiDiPayUtil;
import com.qualarel.smh.client.views.AccountRemindDialog;
import com.qualarel.smh.client.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Buy now, the cashier (wallet, offline transfer, credit repayment) and the pay result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PayTest {
  /**
   * Values passed to the callback in call order; the wallet test expects exactly one true after
   * the result screen is completed.
   */
  private final List<Boolean> toggles = new ArrayList<>();
  private final ToggleCallback orderScreen = new ToggleCallback() {
    @Override
    public void onToggle(boolean paid) {
      toggles.add(paid);
    }
  };

  @Before
  public void reset() {
    // No login here: each test logs in itself, since one of them needs a different user.
    Backend.get().reset();
  }

  @After
  public void unregister() {
    // Registration goes through a static method of PayActivity, so it is removed after each test
    // to keep later tests from recording into this list.
    PayActivity.unregisterCallback(orderScreen);
  }

  @Test
  public void buyNowRecountsFreightThenWalletPaysAfterAWrongPassword() throws Exception {
    TestLogin.login();
    // A copy of address 1 as a second, non-default address with another contact, to pick from the
    // address list.
    Backend.get().db.insert("addresses", new JSONObject(Steps.row("addresses", "id", "1").toString())
        .put("id", "2").put("contact", "李四").put("default", "0"));
    // The param names goods 3, product 0 and 10 pieces: 10 × 32.00 = 320.00 plus 20.00 freight
    // gives 340.00.
    PayOrderActivity confirm = buyNow("3_0_10");
    RecyclerView list = (RecyclerView) confirm.findViewById(R.id.pay_order_ry);
    assertEquals("总价：￥340.00", text(confirm, R.id.pay_order_total_price));

    // Row 2 holds the count stepper; one more piece gives 11 × 32.00 = 352.00, and the freight
    // recounted to 21.00 makes 373.00.
    click(row(list, 2).findViewById(R.id.pay_order_add));
    assertEquals("总价：￥373.00", text(confirm, R.id.pay_order_total_price));
    assertEquals("共11件商品", text(confirm, R.id.pay_order_total_num));
    assertEquals("￥21.00", text(row(list, 3), R.id.pay_order_ship_price));

    click(row(list, 0).findViewById(R.id.pay_order_adress_ll));
    PersonalAddressManagement addresses = next(PersonalAddressManagement.class);
    ListView rows = (ListView) addresses.findViewById(R.id.personal_address_management_list);
    await("addresses", () -> Steps.count(rows) == 2);
    click(MineSteps.item(rows, 1).findViewById(R.id.personal_address_management_list_item_all));
    // The picked address comes back to the confirm screen as an activity result.
    returnResult(confirm, addresses);
    assertEquals("李四", text(row(list, 0), R.id.pay_order_contact));

    click(confirm.findViewById(R.id.pay_order_confirm));
    PayActivity cashier = next(PayActivity.class);
    JSONObject order = Backend.get().db.table("orders").get(0);
    assertEquals("李四", order.optString("consignee"));
    // The order stores the stepped count, not the param's 10.
    assertEquals("11", order.getJSONArray("goods").getJSONObject(0).optString("nums"));
    await("order to pay", () -> "￥373.00".equals(text(cashier, R.id.pay_total)));
    assertEquals("您的账户零钱余额：￥500.00", text(cashier, R.id.pay_balance));

    // Registered only now, so only the payment below can toggle it.
    PayActivity.registerCallback(orderScreen);
    click(cashier.findViewById(R.id.pay_change_ll));
    click(cashier.findViewById(R.id.pay_dopay));
    // A wrong password leaves two more tries, told in a reminder dialog; cancelling it lets the
    // password be typed again.
    typePassword("111111");
    await("wrong password told", () -> isShown(AccountRemindDialog.class));
    Dialog retry = dialog(AccountRemindDialog.class);
    assertEquals("支付密码错误，还可以输入2次", ((android.widget.TextView) retry.findViewById(R.id.content)).getText());
    click(retry.findViewById(R.id.cancel));
    typePassword("123456");

    PayResultActivity result = next(PayResultActivity.class);
    await("paid", () -> "支付成功".equals(text(result, R.id.pay_result_status)));
    assertEquals("￥373.00", text(result, R.id.pay_result_money));
    assertEquals("交易编号：" + order.optString("order_no"), text(result, R.id.pay_result_no));
    // 500.00 − 373.00 = 127.00 left in the wallet.
    assertEquals("127.00", Steps.row("wallets", "userid", "1001").optString("balance"));
    assertEquals("1", order.optString("pay_status"));

    click(result.findViewById(R.id.pay_result_complete));
    // Completing opens the purchase order list and toggles the callback once, with paid true.
    assertEquals(PurchaseOrder.class.getName(), shadowNext().getComponent().getClassName());
    assertEquals(1, toggles.size());
    assertTrue(toggles.get(0));
  }

  @Test
  public void anOrderNeedsAnAddress() throws Exception {
    // This user has no address, so the contact shows none and confirming is refused without an
    // order.
    TestLogin.login("13800000002");
    PayOrderActivity confirm = buyNow("4_0_2");
    RecyclerView list = (RecyclerView) confirm.findViewById(R.id.pay_order_ry);
    assertEquals("暂无收货人", text(row(list, 0), R.id.pay_order_contact));
    click(confirm.findViewById(R.id.pay_order_confirm));
    assertEquals("请填写收货地址", toast());
    assertEquals(0, Backend.get().db.table("orders").size());
  }

  @Test
  public void offlineTransferShowsAmountAndOrderNumberAndLeavesTheOrderUnpaid() throws Exception {
    TestLogin.login();
    JSONObject order = order("60", "180.00");
    PayActivity cashier = cashier("60");
    assertEquals("￥180.00", text(cashier, R.id.pay_order_amount));

    // With no method chosen, tapping pay only toasts.
    click(cashier.findViewById(R.id.pay_dopay));
    assertEquals("请选择支付方式", toast());
    click(cashier.findViewById(R.id.pay_offline));
    // The app ignores a repeat tap on pay within 1 s.
    Steps.pause();
    click(cashier.findViewById(R.id.pay_dopay));
    PayInfoActivity info = next(PayInfoActivity.class);
    assertEquals("￥180.00", text(info, R.id.pay_info_money));
    assertEquals("PO60", text(info, R.id.pay_info_order));
    assertEquals("PO60", text(info, R.id.note_numb));
    // Offline transfer records payid 11 on the order but leaves it unpaid.
    assertEquals("11", order.optString("payid"));
    assertEquals("0", order.optString("pay_status"));
  }

  @Test
  public void creditRepaymentFromTheWalletGivesTheCreditBack() throws Exception {
    TestLogin.login();
    Intent repay = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
    repay.putExtra("ORDER_ID", "1");
    // TYPE 1 opens the cashier for repaying the credit_log row with this id instead of paying an
    // order.
    repay.putExtra("TYPE", 1);
    PayActivity cashier = open(PayActivity.class, repay);
    await("debt to repay", () -> "￥120.00".equals(text(cashier, R.id.pay_total)));
    assertEquals("还款总额", text(cashier, R.id.pay_total_name));

    click(cashier.findViewById(R.id.pay_change_ll));
    click(cashier.findViewById(R.id.pay_dopay));
    typePassword("123456");
    PayResultActivity result = next(PayResultActivity.class);
    await("repaid", () -> "还款成功".equals(text(result, R.id.pay_result_status)));
    assertEquals("￥120.00", text(result, R.id.pay_result_money));
    assertEquals("1", Steps.row("credit_log", "id", "1").optString("status"));
    assertEquals("1000.00", Steps.row("credits", "id", "1").optString("available_balance"));
    // Wallet 500.00 − 120.00 = 380.00, and the credit's available balance goes back up to 1000.00.
    assertEquals("380.00", Steps.row("wallets", "userid", "1001").optString("balance"));
  }

  @Test
  public void weChatPayIsRelayedAndCountsOnlyOnceItsServerTellsOurs() throws Exception {
    TestLogin.login();
    JSONObject order = order("70", "50.00");
    PayActivity cashier = cashier("70");
    click(cashier.findViewById(R.id.pay_wechat_ll));
    click(cashier.findViewById(R.id.pay_dopay));
    ActivityController<WXPayEntryActivity> weChat = Steps.nextController(WXPayEntryActivity.class);
    // The first payment is not paid: the entry activity relays that and finishes, the order stays
    // unpaid and the cashier stays open.
    await("unpaid answer relayed", weChat.get()::isFinishing);
    weChat.pause().stop().destroy();
    assertEquals("0", order.optString("pay_status"));
    assertFalse(cashier.isFinishing());

    // Makes the next payment come back paid.
    DiDiPayUtil.setNextPaymentPaid(true);
    Steps.pause();
    click(cashier.findViewById(R.id.pay_dopay));
    await("paid answer relayed", next(WXPayEntryActivity.class)::isFinishing);
    PayResultActivity result = next(PayResultActivity.class);
    // Six seconds of polling: the client's paid answer alone does not make the result paid before
    // the server is notified.
    passSeconds(6);
    assertFalse("支付成功".equals(text(result, R.id.pay_result_status)));

    List<JSONObject> payments = Backend.get().db.table("payments");
    // The payment row the backend created last belongs to this payment.
    tellPaid(payments.get(payments.size() - 1).optString("id"));
    // Eleven more seconds let the result screen's polling see the notified payment.
    passSeconds(11);
    assertEquals("支付成功", text(result, R.id.pay_result_status));
    assertEquals("4", order.optString("payid"));
  }

  @Test
  public void alipayReportsThePaymentToTheNotifyUrlItIsGiven() throws Exception {
    TestLogin.login();
    JSONObject order = order("71", "66.00");
    PayActivity cashier = cashier("71");
    click(cashier.findViewById(R.id.pay_alipay_ll));
    // No tellPaid here: the payment reports itself to the notify URL it is given, so the result
    // turns paid on its own.
    DiDiPayUtil.setNextPaymentPaid(true);
    click(cashier.findViewById(R.id.pay_dopay));
    PayResultActivity result = next(PayResultActivity.class);
    await("paid", () -> "支付成功".equals(text(result, R.id.pay_result_status)));
    assertEquals("￥66.00", text(result, R.id.pay_result_money));
    assertEquals("5", order.optString("payid"));
  }

  /** The cashier for one order, opened as the order list's pay button opens it. */
  private static PayActivity cashier(String orderId) throws Exception {
    // A plain activity plays the order list that calls launch.
    Activity orderList = Robolectric.buildActivity(Activity.class).setup().get();
    PayActivity.launch(orderList, "1", orderId, "0", false);
    PayActivity cashier = next(PayActivity.class);
    // The amount field holds more than one character once the order's amount has been shown.
    await("order to pay", () -> text(cashier, R.id.pay_order_amount).length() > 1);
    return cashier;
  }

  /** What the pay provider's server does once a payment is made: tells ours. */
  private static void tellPaid(String paymentId) throws Exception {
    // Posts the payment id as out_trade_no and expects status 1 in the reply.
    try (Response answer = new OkHttpClient().newCall(new Request.Builder()
        .url("https://www.mall.example/api4/pay/notify")
        .post(new FormBody.Builder().add("out_trade_no", paymentId).build()).build()).execute()) {
      assertTrue(answer.body().string().contains("\"status\":\"1\""));
    }
  }

  private static PayOrderActivity buyNow(String param) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class);
    intent.putExtra("param", param);
    PayOrderActivity confirm = open(PayOrderActivity.class, intent);
    RecyclerView list = (RecyclerView) confirm.findViewById(R.id.pay_order_ry);
    // The screen's four rows: address at 0, count stepper at 2, freight at 3.
    await("order loaded", () -> list.getAdapter().getItemCount() == 4);
    return confirm;
  }

  /** An unpaid order of user 1001 at supplier 2, as createorder leaves it. */
  private static JSONObject order(String id, String amount) throws Exception {
    // Returns the inserted row; later reads of it expect the changes the backend makes when the
    // order is paid.
    return Backend.get().db.insert("orders", new JSONObject().put("id", id).put("order_no", "PO" + id)
        .put("userid", "1001").put("supplier_id", "2").put("status", "0").put("pay_status", "0")
        .put("order_total", amount).put("order_amount", amount).put("credit_account", "0.00")
        .put("payid", "").put("merge_no", "").put("goods", new JSONArray()
            .put(new JSONObject().put("goods_id", "3").put("product_id", "0").put("nums", "1"))));
  }

  /** Lets time pass on the main looper in small steps, so the answers of the polls come in. */
  private static void passSeconds(int seconds) throws Exception {
    // Ten 100 ms looper steps per second, so 6 s is 60 steps; the 15 ms real sleep gives replies
    // from other threads time to be posted.
    for (int i = 0; i < seconds * 10; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(15);
    }
  }

  private static boolean isShown(Class<? extends Dialog> type) {
    // True when a dialog of this type was shown and is still showing.
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (type.isInstance(d) && d.isShowing()) {
        return true;
      }
    }
    return false;
  }

  private static Intent shadowNext() {
    // Takes the next started activity's intent, so a later read gets the one after it.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }
}
