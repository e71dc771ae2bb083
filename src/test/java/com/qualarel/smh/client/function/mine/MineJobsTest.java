/*
 * Exercises the mine tab under Robolectric against the in-process Backend, which each test resets
 * and seeds with buyer 1002's orders before any screen opens. Screens are reached as a user
 * reaches them: a tap in MineActivity, then the started intent is taken through Ui.next or
 * Ui.open. Backend rows read with MineSteps.order confirm that a tap reached the server. Order
 * lists mix three row kinds per order (head, goods, foot), so rows are addressed by order index
 * and kind through MineSteps.position rather than by raw adapter position. Server answers arrive
 * asynchronously, so checks after a request poll with Ui.waitUntil.
 */
package com.qualarel.smh.client.function.mine;

import static com.qualarel.smh.client.function.mine.MineSteps.click;
import static com.qualarel.smh.client.function.mine.MineSteps.dialog;
import static com.qualarel.smh.client.function.mine.MineSteps.order;
import static com.qualarel.smh.client.function.mine.MineSteps.orders;
import static com.qualarel.smh.client.function.mine.MineSteps.position;
import static com.qualarel.smh.client.function.mine.MineSteps.row;
import static com.qualarel.smh.client.function.mine.MineSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.LoginActivity;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.function.mine.authorization.AuthorizationPlanActivity;
import com.qualarel.smh.client.function.mine.authorization.CreditPlanActivity;
import com.qualarel.smh.client.function.mine.authorization.MySupplierActivity;
import com.qualarel.smh.client.function.mine.order.MyLogistics;
import com.qualarel.smh.client.function.mine.order.PurchaseOrder;
import com.qualarel.smh.client.function.mine.order.PurchaseOrderDetailActivity;
import com.qualarel.smh.client.function.mine.replenishment.ReplenishmentActivity;
import com.qualarel.smh.client.function.purchase.PayActivity;
import com.qualarel.smh.client.function.purchase.PayResultActivity;
import com.qualarel.smh.client.views.AccountRemindDialog;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The mine tab, buyer orders, logistics and credit, each from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

  /**
   * The reset runs before the fixture insert, so every test sees the same six orders whatever an
   * earlier test cancelled, deleted or paid.
   */
  @Before
  public void setUp() throws Exception {
    Backend.start();
    Backend.get().reset();
    MineSteps.fixtureOrders();
  }

  private static MineActivity mineTab() {
    return MineSteps.mineTab();
  }

  /**
   * Logs in as the buyer named buyer2 and waits for that name in the profile header. Until the
   * profile answer arrives the tab is still in its guest state, and the order entry would lead to
   * the login screen, as the first test's guest part shows.
   */
  private static MineActivity buyerTab() {
    TestLogin.login("13800000002");
    final MineActivity mine = mineTab();
    Ui.waitUntil("profile", () -> "buyer2".equals(Ui.text(mine, R.id.personal_main_name)));
    return mine;
  }

  @Test
  public void mineTabShowsProfileAndCountsAndOpensItsEntries() {
    // Without a login the mine tab shows the login box, and the order entry opens LoginActivity
    // instead of the order list.
    MineActivity guest = mineTab();
    assertEquals(View.VISIBLE, guest.findViewById(R.id.personal_main_rl_login).getVisibility());
    Ui.click(guest, R.id.personal_main_order_rl);
    Ui.next(LoginActivity.class);

    MineActivity mine = buyerTab();
    GridView grid = (GridView) mine.findViewById(R.id.order_gride);
    // Each label carries one status count for this buyer. The counts add up to five while the
    // all-orders list holds six orders, so one order sits under none of these four statuses.
    String[] labels = {"待付款(2)", "待发货(1)", "待确认收货(1)", "已完成(1)"};
    for (int i = 0; i < labels.length; i++) {
      assertEquals(labels[i], text(grid.getAdapter().getView(i, null, grid), R.id.tv_name));
    }
    // Grid cell 2 opens the order pager at index 3, one more than the cell position; the supplier
    // grid passes its cell position unchanged.
    grid.performItemClick(grid, 2, 2);
    PurchaseOrder orders = Ui.next(PurchaseOrder.class);
    assertEquals(3, orders.getIntent().getIntExtra("index", 0));

    // A buyer who is not a supplier gets a toast from the supplier entry and no new screen.
    Ui.click(mine, R.id.personal_main_rl_supplier);
    assertEquals("目前您还不是供应商", Ui.toast());
    Ui.click(mine, R.id.personal_main_rl_replenishment);
    Ui.next(ReplenishmentActivity.class);
    Ui.click(mine, R.id.personal_main_rl_authorizationPlan);
    Ui.next(MySupplierActivity.class);
    // The plan screen is opened directly rather than by a tap, then checked by finding a view
    // whose text is exactly its title.
    AuthorizationPlanActivity plan = Ui.open(AuthorizationPlanActivity.class,
        new Intent(mine, AuthorizationPlanActivity.class));
    assertTrue(MineSteps.find(plan.getWindow().getDecorView(), "授权计划") != null);
  }

  @Test
  public void aRefusedProfileLoadShowsTheLoginBoxAgain() {
    // Clearing the session table after login leaves the client with a token the backend no longer
    // knows, so the profile request is refused. The screen then shows the login toast, brings back
    // the login box and hides the profile centre.
    TestLogin.login("13800000002");
    Backend.get().db.table("sessions").clear();
    final MineActivity mine = mineTab();
    Ui.waitForToast("请先登录");
    assertEquals(View.VISIBLE, mine.findViewById(R.id.personal_main_rl_login).getVisibility());
    assertEquals(View.GONE, mine.findViewById(R.id.personal_main_rl_center).getVisibility());
  }

  @Test
  public void buyerOrdersAreListedByTabAndActedOn() throws Exception {
    MineActivity mine = buyerTab();
    Ui.click(mine, R.id.personal_main_order_rl);
    final PurchaseOrder orders = Ui.next(PurchaseOrder.class);
    // Waits for at least 18 rows: three per order (head, goods, foot) for six orders. The to-pay
    // tab needs six rows for its two orders.
    RecyclerView all = MineSteps.list(orders.allOrdersFragment, 18);
    RecyclerView toPay = MineSteps.list(orders.pendingPaymentFragment, 6);
    assertEquals(6, orders(all));
    assertEquals(2, orders(toPay));
    // newest first: 906, 903, 902, 901, 904, 905
    assertEquals("待收货", text(row(all, position(all, 1, 0)), R.id.status));

    // The second order is 903, awaiting receipt, so its foot hides the pay button. Confirming
    // receipt sets the backend status to 3, and the reloaded list then shows the completed status
    // on its head.
    View shipped = row(all, position(all, 1, 2));
    assertEquals(View.GONE, shipped.findViewById(R.id.purchase_order_pay).getVisibility());
    click(shipped.findViewById(R.id.purchase_order_confim_reception));
    click(dialog(AccountRemindDialog.class).findViewById(R.id.sure));
    Ui.waitUntil("receipt", () -> "3".equals(order("903").optString("status")));
    Ui.waitUntil("list updated", () -> "已完成".equals(text(row(all, position(all, 1, 0)), R.id.status)));

    // The first order, 906, is unpaid. Cancelling it stores status 4 and drops the all list from
    // six orders to five. It also drops the to-pay tab from two orders to one, so the cancel
    // refreshes both tabs.
    click(row(all, position(all, 0, 2)).findViewById(R.id.purchase_order_cancel));
    click(dialog(AccountRemindDialog.class).findViewById(R.id.sure));
    Ui.waitUntil("cancel", () -> orders(all) == 5);
    assertEquals("4", order("906").optString("status"));
    assertEquals(1, orders(toPay));

    // After the cancel the list reads 903, 902, 901, 904, 905, so order index 4 is 905. Deleting
    // it sets its deleted flag while the backend row stays findable, and the list falls to four.
    click(row(all, position(all, 4, 2)).findViewById(R.id.purchase_order_delete));
    click(dialog(AccountRemindDialog.class).findViewById(R.id.sure));
    Ui.waitUntil("delete", () -> orders(all) == 4);
    assertEquals("1", order("905").optString("deleted"));

    // Order 903 is now first. Its contact button starts an ACTION_DIAL intent with a tel: URI,
    // which opens the dialer without placing the call.
    click(row(all, position(all, 0, 2)).findViewById(R.id.purchase_order_interrelation));
    Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, call.getAction());
    assertEquals("tel:13900001001", call.getDataString());

    // The progress button opens MyLogistics for 903. Its trace list fills asynchronously, so the
    // wait checks for an adapter and for all four traces before the carrier name, waybill number
    // and first trace are read.
    click(row(all, position(all, 0, 2)).findViewById(R.id.purchase_order_progress));
    final MyLogistics track = Ui.next(MyLogistics.class);
    final ListView steps = (ListView) track.findViewById(R.id.logistics_list);
    Ui.waitUntil("traces", () -> steps.getAdapter() != null && MineSteps.rows(steps).getCount() == 4);
    assertEquals("顺丰速运", Ui.text(track, R.id.logistic_name));
    assertEquals("SF1234567890", Ui.text(track, R.id.logistic_number));
    assertEquals("买家已确认收货，交易完成",
        text(MineSteps.item(steps, 0), R.id.content_tv));

    // Index 2 is now 901, still unpaid, and its pay button hands that id to PayActivity. The test
    // then plays the cashier: it marks 901 paid in the backend and opens the result screen with
    // payment type 0.
    click(row(all, position(all, 2, 2)).findViewById(R.id.purchase_order_pay));
    Intent cashier = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(PayActivity.class.getName(), cashier.getComponent().getClassName());
    assertEquals("901", cashier.getStringExtra("ORDER_ID"));
    // paid at the cashier; the result screen confirms it and the lists follow
    order("901").put("status", "1").put("pay_status", "1").put("pay_time", "2024-07-06 10:00:00");
    final PayResultActivity result = Ui.open(PayResultActivity.class,
        new Intent(orders, PayResultActivity.class).putExtra("ORDER_ID", "901").putExtra("TYPE", 0));
    Ui.waitUntil("paid", () -> "支付成功".equals(Ui.text(result, R.id.pay_result_status)));
    // Leaving the result screen makes the lists reload. 901 leaves the to-pay tab (one order to
    // none), and its head in the all list shows the awaiting-shipment status.
    result.onBackPressed();
    Ui.waitUntil("moved", () -> orders(toPay) == 0);
    assertEquals("待发货", text(row(all, position(all, 2, 0)), R.id.status));
  }

  @Test
  public void orderDetailActsAndTheListFollowsItsResult() throws Exception {
    MineActivity mine = buyerTab();
    Ui.click(mine, R.id.personal_main_order_rl);
    PurchaseOrder orders = Ui.next(PurchaseOrder.class);
    final RecyclerView all = MineSteps.list(orders.allOrdersFragment, 18);

    // The goods row of 906 opens the detail for a result. Peeking leaves that intent queued, so
    // MineSteps.returnResult can take the same one when the detail finishes.
    click(row(all, position(all, 0, 1)).findViewById(R.id.order_common_ll));
    Intent open = shadowOf(orders).peekNextStartedActivityForResult().intent;
    final PurchaseOrderDetailActivity detail = Ui.open(PurchaseOrderDetailActivity.class, open);
    Ui.waitUntil("detail", () -> "待付款".equals(Ui.text(detail, R.id.purchase_order_detail_state)));
    // The total of 398.00 is two items at 199.00 each, the same figures the locale test reads from
    // the list rows.
    assertEquals("订单金额：￥398.00", Ui.text(detail, R.id.purchase_order_detail_order_total));
    assertEquals("共2件商品", Ui.text(detail, R.id.purchase_order_detail_number));
    assertEquals("华东五金批发", Ui.text(detail, R.id.detail_shop_name));
    assertEquals(View.GONE, detail.findViewById(R.id.purchase_order_pay).getVisibility());

    // Cancelling in the detail closes the order there and hides the cancel button. Back then
    // finishes the detail, and the all list drops to five orders only once that result reaches the
    // pager.
    Ui.click(detail, R.id.purchase_order_cancel);
    click(dialog(AccountRemindDialog.class).findViewById(R.id.sure));
    Ui.waitUntil("closed", () -> "已关闭".equals(Ui.text(detail, R.id.purchase_order_detail_state)));
    assertEquals(View.GONE, detail.findViewById(R.id.purchase_order_cancel).getVisibility());
    detail.onBackPressed();
    MineSteps.returnResult(orders, detail);
    assertEquals(5, orders(all));

    // a receipt the server refuses (already received elsewhere) leaves the order as it was
    order("903").put("status", "3");
    // With 906 gone, 903 is first. The backend already holds status 3 for it, so the receipt is
    // refused with a toast. The row keeps the awaiting-receipt status that the list loaded before
    // the backend edit.
    click(row(all, position(all, 0, 2)).findViewById(R.id.purchase_order_confim_reception));
    click(dialog(AccountRemindDialog.class).findViewById(R.id.sure));
    Ui.waitForToast("该订单不能确认收货");
    assertEquals("待收货", text(row(all, position(all, 0, 0)), R.id.status));
  }

  @Test
  public void pricesShowInListAndDetailWithACommaLocale() throws Exception {
    // Switches the default locale to one that writes decimals with a comma. The finally block
    // restores it, so later tests in the same JVM keep the original.
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);
    try {
      MineActivity mine = buyerTab();
      Ui.click(mine, R.id.personal_main_order_rl);
      PurchaseOrder orders = Ui.next(PurchaseOrder.class);
      RecyclerView all = MineSteps.list(orders.allOrdersFragment, 18);
      // Prices must still use a dot. The goods row shows the unit price 199.00 and the foot shows
      // the total 398.00, which is two items at that price.
      assertEquals("￥199.00", text(row(all, position(all, 0, 1)), R.id.order_common_price));
      assertEquals("总价:￥398.00", text(row(all, position(all, 0, 2)), R.id.total_price));
      click(row(all, position(all, 0, 1)).findViewById(R.id.order_common_ll));
      Intent open = shadowOf(orders).peekNextStartedActivityForResult().intent;
      final PurchaseOrderDetailActivity detail = Ui.open(PurchaseOrderDetailActivity.class, open);
      Ui.waitUntil("detail", () -> "待付款".equals(Ui.text(detail, R.id.purchase_order_detail_state)));
      assertTrue(MineSteps.find(detail.getWindow().getDecorView(), "￥199.00") != null);
    } finally {
      Locale.setDefault(locale);
    }
  }

  @Test
  public void creditPlanListsDebtsAndSendsTheChosenOnesToTheCashier() {
    // login() without a number logs in buyer1. The assertions below expect one credit supplier and
    // a single debt of 120.00 for that user.
    TestLogin.login();
    final MineActivity mine = mineTab();
    Ui.waitUntil("profile", () -> "buyer1".equals(Ui.text(mine, R.id.personal_main_name)));
    Ui.click(mine, R.id.personal_main_rl_authorizationPlan);
    MySupplierActivity suppliers = Ui.next(MySupplierActivity.class);
    final ListView list = (ListView) suppliers.findViewById(R.id.my_supplier_list);
    Ui.waitUntil("suppliers", () -> MineSteps.rows(list).getCount() == 1);
    View supplier = MineSteps.item(list, 0);
    assertEquals("华东五金批发", text(supplier, R.id.pingtai_tv));
    click(supplier.findViewById(R.id.shouxin_ll));

    final CreditPlanActivity plan = Ui.next(CreditPlanActivity.class);
    Ui.waitUntil("credit", () -> "120.00".equals(Ui.text(plan, R.id.tv_all)));
    // The screen opens on a range that lists no debts and a zero month amount; only the all range
    // lists the debt.
    assertEquals("0.00", Ui.text(plan, R.id.tv_month));
    final ListView debts = (ListView) plan.findViewById(R.id.lv_credits);
    assertEquals(0, MineSteps.rows(debts).getCount());
    Ui.click(plan, R.id.ll_all);
    Ui.waitUntil("all debts", () -> MineSteps.rows(debts).getCount() == 1);
    View debt = MineSteps.item(debts, 0);
    assertEquals("PO201900000", text(debt, R.id.tv_name));
    ((CheckBox) debt.findViewById(R.id.cb_select)).setChecked(true);
    // Checking the debt shows the bottom bar. It gives the chosen sum with one decimal (120.0),
    // while the total above uses two (120.00).
    assertEquals(View.VISIBLE, plan.findViewById(R.id.rl_buttom).getVisibility());
    assertEquals("已选 120.0 元", Ui.text(plan, R.id.cb_check_all));
    // Submit sends the chosen debt ids, here just id 1, to PayActivity with TYPE 1. The order
    // payment result screen was opened with TYPE 0.
    Ui.click(plan, R.id.bt_submit);
    Intent cashier = shadowOf(plan).getNextStartedActivity();
    assertEquals(PayActivity.class.getName(), cashier.getComponent().getClassName());
    assertEquals("1", cashier.getStringExtra("ORDER_ID"));
    assertEquals(1, cashier.getIntExtra("TYPE", 0));
  }

  @Test
  public void creditPlanSelectsEveryDebtAndKeepsTheChosenRangeOnReturn() throws Exception {
    // Adds debts 2 to 16 for user 1001 and supplier 1, each 10.00 and due well ahead. The all
    // total becomes 120.00 + 15 × 10.00 = 270.00 over 16 debts.
    for (int i = 2; i <= 16; i++) {
      Backend.get().db.insert("credit_log", new JSONObject().put("id", "" + i).put("userid", "1001")
          .put("supplier_id", "1").put("order_id", "").put("name", "PO2019000" + i).put("money", "10.00")
          .put("status", "0").put("lasttime", "2030-01-31").put("credit_no", "").put("time_end", ""));
    }
    TestLogin.login();
    // Builds the plan screen directly with supplier_id 1, skipping the tab and the supplier list.
    ActivityController<CreditPlanActivity> screen = Robolectric.buildActivity(CreditPlanActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), CreditPlanActivity.class).putExtra("supplier_id", "1")).setup();
    final CreditPlanActivity plan = screen.get();
    final ListView debts = (ListView) plan.findViewById(R.id.lv_credits);
    Ui.waitUntil("credit", () -> "270.00".equals(Ui.text(plan, R.id.tv_all)));
    Ui.click(plan, R.id.ll_all);
    Ui.waitUntil("all debts", () -> MineSteps.rows(debts).getCount() == 16);
    ((CheckBox) MineSteps.item(debts, 0).findViewById(R.id.cb_select)).setChecked(true);
    // One row is already checked, so check-all must select all 16 rather than clear the partial
    // selection. The submit then sends 16 comma-separated ids.
    Ui.click(plan, R.id.cb_check_all);
    assertEquals("已选 270.0 元", Ui.text(plan, R.id.cb_check_all));
    Ui.click(plan, R.id.bt_submit);
    assertEquals(16, shadowOf(plan).getNextStartedActivity().getStringExtra("ORDER_ID").split(",").length);
    // back from the cashier, the chosen "all" range is loaded again
    final ListAdapter before = MineSteps.rows(debts);
    // The lifecycle pass stands for coming back from the cashier. The adapter kept just before it
    // lets the wait tell a fresh load from the old rows. A count of 16 shows that the all range
    // was reloaded, not the empty opening range.
    screen.pause().stop().restart().start().resume();
    Ui.waitUntil("reloaded", () -> MineSteps.rows(debts) != before);
    assertEquals(16, MineSteps.rows(debts).getCount());
  }
}
