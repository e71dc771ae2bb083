/*
 * Drives the cart screen under Robolectric against the in-process backend. Each test resets the
 * backend, logs in, seeds cart rows for user 1001 with line, then opens the purchase tab through
 * the home tab host and acts on it through Steps. Assertions read both the screen (totals, row
 * views, the spec popup) and the backend's cart and orders tables. Server-side effects are waited
 * for with await before they are checked. openCartTab returns only after both initial loads are
 * in, so a test never acts on a half-loaded list.
 */
package com.qualarel.smh.client.function.purchase;

import static com.qualarel.smh.client.function.purchase.Steps.await;
import static com.qualarel.smh.client.function.purchase.Steps.click;
import static com.qualarel.smh.client.function.purchase.Steps.find;
import static com.qualarel.smh.client.function.purchase.Steps.next;
import static com.qualarel.smh.client.function.purchase.Steps.row;
import static com.qualarel.smh.client.function.purchase.Steps.swipeOpen;
import static com.qualarel.smh.client.function.purchase.Steps.text;
import static com.qualarel.smh.client.function.purchase.Steps.toast;
import static com.qualarel.smh.client.function.purchase.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TabHost;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.mine.MineSteps;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.function.login.Ui;
import com.qualarel.smh.client.tabhome.TabHomeActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The purchase tab: the cart list, its edit mode, and confirming the cart's order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartTest {
  /**
   * Product names as the seeded backend shows them; find locates rows by these exact
   * goods_car_goods_name texts.
   */
  private static final String WRENCH = "铬钒钢扳手套装"; // goods 1, supplier 1, 58.00 / 60.00
  private static final String DRILL = "手持电钻"; // goods 2, supplier 1, 199.00, 6 in stock
  private static final String CEMENT = "普通硅酸盐水泥 50kg"; // goods 3, supplier 2, 32.00
  /**
   * Goods 4 is the line the tests seed unchecked; the first test also zeroes its stock, making it
   * the invalid line.
   */
  private static final String TOWEL = "纯棉毛巾"; // goods 4, supplier 3

  @Before
  public void reset() {
    // Resetting before login restores the seeded tables, so rows inserted by line in one test do
    // not reach the next.
    Backend.get().reset();
    TestLogin.login();
  }

  @Test
  public void cartListsChecksDeletesAndClearsInvalidGoods() throws Exception {
    line("1", "101", 2, true);
    line("2", "201", 1, true);
    line("3", "0", 5, true);
    line("4", "0", 1, false);
    // Zero stock on goods 4 is what gives the towel row its not-available mark and lets it be
    // cleared as invalid.
    Steps.row("goods", "id", "4").put("store_nums", "0");
    PurchaseActivity cart = openCartTab();
    RecyclerView list = (RecyclerView) cart.findViewById(R.id.purchase_car_recyclerview);

    // 8 rows: a shop header for each of the 3 suppliers, the 4 goods rows, and one closing row,
    // the one tapped later to clear invalid goods.
    assertEquals(8, list.getAdapter().getItemCount());
    assertEquals("华东五金批发", text(row(list, 0), R.id.goods_car_businessname));
    assertEquals("南方建材供应", text(row(list, 3), R.id.goods_car_businessname));
    assertEquals(View.VISIBLE, row(list, find(list, R.id.goods_car_goods_name, TOWEL))
        .findViewById(R.id.goods_car_check_not).getVisibility());
    // Only checked lines count: 2 × 58.00 + 199.00 + 5 × 32.00 = 475.00; the unchecked towel adds
    // nothing.
    assertEquals("￥475.00", text(cart, R.id.purchase_car_total_price));

    click(row(list, find(list, R.id.goods_car_goods_name, DRILL)).findViewById(R.id.goods_car_check));
    // The check box sends ischk 0 to the server as well as changing the total; awaiting the server
    // row makes the total read after the reply. 475.00 − 199.00 = 276.00.
    await("unchecked on the server", () -> "0".equals(cartLine("2").optString("ischk")));
    assertEquals("￥276.00", text(cart, R.id.purchase_car_total_price));

    View wrench = row(list, find(list, R.id.goods_car_goods_name, WRENCH));
    // swipeOpen returns the width of the delete area, so a scroll equal to it means the row is
    // fully open and tv_delete is reachable.
    assertEquals(swipeOpen(list, wrench), wrench.getScrollX());
    click(wrench.findViewById(R.id.tv_delete));
    await("deleted on the server", () -> cartLine("1") == null);
    // 276.00 − 2 × 58.00 = 160.00; the total changes only after the list reloads, hence a second
    // await.
    await("total without it", () -> "￥160.00".equals(text(cart, R.id.purchase_car_total_price)));
    // A delete must leave every remaining row closed.
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      assertEquals("row " + i + " open after the delete", 0, row(list, i).getScrollX());
    }
    View drill = row(list, find(list, R.id.goods_car_goods_name, DRILL));
    swipeOpen(list, drill);
    // A fresh swipe must still open a row after the delete.
    assertTrue("the next swipe opens its row", drill.getScrollX() > 0);

    click(row(list, list.getAdapter().getItemCount() - 1));
    // Clearing removes the towel line and its shop and closing rows, leaving two headers and two
    // goods rows.
    await("invalid goods cleared", () -> cartLine("4") == null && list.getAdapter().getItemCount() == 4);

    click(cart.findViewById(R.id.purchase_car_sure_buy));
    next(PayCarOrderActivity.class);
  }

  @Test
  public void editModeCapsTheCountAtTheStockSyncsItAndChangesTheSpecThenSwipes() throws Exception {
    // The drill line starts at 5 of the 6 in stock.
    line("2", "201", 5, true);
    PurchaseActivity cart = openCartTab();
    RecyclerView list = (RecyclerView) cart.findViewById(R.id.purchase_car_recyclerview);

    // Row 0 is the supplier header; its edit button puts the shop's goods rows into edit mode,
    // showing the count stepper.
    click(row(list, 0).findViewById(R.id.item_goods_car_edit));
    View goods = row(list, 1);
    assertEquals(View.VISIBLE, goods.findViewById(R.id.item_change_num_ll).getVisibility());
    click(goods.findViewById(R.id.goods_car_add));
    click(goods.findViewById(R.id.goods_car_add));
    // 5 + 1 = 6 reaches the stock, so the second add leaves the count at 6.
    assertEquals("6", text(goods, R.id.goods_car_edit_num));
    // Typed counts are capped the same way: 60 falls back to 6, and the total follows (6 × 199.00
    // = 1194.00).
    type(row(list, 1).findViewById(R.id.goods_car_edit_num), "60");
    assertEquals("6", text(row(list, 1), R.id.goods_car_edit_num));
    assertEquals("￥1194.00", text(cart, R.id.purchase_car_total_price));
    // While edit mode is on, count changes stay on screen only; the server still holds 5.
    assertEquals("5", cartLine("2").optString("num"));

    click(row(list, 0).findViewById(R.id.item_goods_car_edit));
    // Leaving edit mode is what sends the new count to the server.
    await("count synced", () -> "6".equals(cartLine("2").optString("num")));
    assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_change_num_ll).getVisibility());

    click(row(list, 0).findViewById(R.id.item_goods_car_edit));
    click(row(list, 1).findViewById(R.id.goods_car_product_type_edit));
    // The spec panel is a popup window, so it is reached through the application's latest popup,
    // not the activity's views.
    View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    View group = MineSteps.item((ListView) panel.findViewById(R.id.productTypeList), 0);
    click(tag(group, "800W"));
    // Picking 800W sets the panel's count to 4, the count the cart line ends with below.
    assertEquals("4", text(panel, R.id.shopNumTv));
    click(panel.findViewById(R.id.sure));
    // The null check comes first because cartLine returns null when user 1001 has no line for
    // goods 2.
    await("spec changed", () -> cartLine("2") != null
        && "202".equals(cartLine("2").optString("product_id")));
    // Ui.settled waits out the reload too, so the row read next is the rebuilt one.
    await("reloaded", () -> "800W".equals(text(row(list, 1), R.id.goods_car_product_type))
        && Ui.settled());
    assertEquals("4", cartLine("2").optString("num"));
    View changed = row(list, 1);
    // Rows rebuilt after the spec change must swipe open like any other row.
    assertEquals("swiping is on again after the reload", swipeOpen(list, changed), changed.getScrollX());
  }

  @Test
  public void editModeSpecPanelOfASoldOutLineOpensAndKeepsInStockSpecsOpen() throws Exception {
    line("1", "102", 2, true);
    Steps.row("products", "id", "102").put("store_num", "0"); // 8件套 黑色 sold out
    PurchaseActivity cart = openCartTab();
    RecyclerView list = (RecyclerView) cart.findViewById(R.id.purchase_car_recyclerview);

    click(row(list, 0).findViewById(R.id.item_goods_car_edit));
    click(row(list, 1).findViewById(R.id.goods_car_product_type_edit));
    View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    // Even with the line's spec sold out, the panel opens, showing a count of 1.
    assertEquals("1", text(panel, R.id.shopNumTv));
    ListView groups = (ListView) panel.findViewById(R.id.productTypeList);
    // Choosing the colour in group 1 decides which sizes in group 0 are enabled: only pairs with
    // stock.
    click(tag(MineSteps.item(groups, 1), "黑色"));
    assertFalse("8件套 黑色 is sold out", tag(MineSteps.item(groups, 0), "8件套").isEnabled());
    assertTrue("12件套 黑色 is in stock", tag(MineSteps.item(groups, 0), "12件套").isEnabled());
  }

  /** The tag of a spec group's panel row that shows this value. */
  private static View tag(View group, String value) {
    // Each child of the sort container is one tag whose tag_txt holds the value; the first match
    // is returned and no match fails the test.
    ViewGroup tags = (ViewGroup) group.findViewById(R.id.sort);
    for (int i = 0; i < tags.getChildCount(); i++) {
      View tag = tags.getChildAt(i).findViewById(R.id.tag_txt);
      if (value.equals(((TextView) tag).getText().toString())) {
        return tag;
      }
    }
    throw new AssertionError("no tag " + value);
  }

  @Test
  public void confirmingTheCartMakesOneOrderPerShopWithMessageCreditAndOfflinePay() throws Exception {
    // The same four lines as the first test, but goods 4 keeps its stock; it stays unchecked, so
    // it is not ordered.
    line("1", "101", 2, true);
    line("2", "201", 1, true);
    line("3", "0", 5, true);
    line("4", "0", 1, false);
    PurchaseActivity cart = openCartTab();
    click(cart.findViewById(R.id.purchase_car_sure_buy));
    PayCarOrderActivity confirm = next(PayCarOrderActivity.class);
    RecyclerView list = (RecyclerView) confirm.findViewById(R.id.pay_order_ry);
    await("order loaded", () -> list.getAdapter().getItemCount() == 8);

    assertEquals("张三", text(row(list, 0), R.id.pay_order_contact));
    // 507.00 is the checked goods' 475.00 plus the shops' freight; shop 1 alone is 116.00 + 199.00
    // + 12.00 freight = 327.00.
    assertEquals("总价：￥507.00", text(confirm, R.id.pay_order_total_price));
    assertEquals("共8件商品", text(confirm, R.id.pay_order_total_num));
    // Row 4 carries shop 1's totals, message field and credit controls.
    View shop1 = row(list, 4);
    assertEquals("￥327.00", text(shop1, R.id.pay_order_credit_goods_total_price));
    assertEquals("￥12.00", text(shop1, R.id.pay_order_ship_price));
    assertEquals("可支付订单金额 ￥157.50", text(shop1, R.id.credit_can_pay_tv));
    type(shop1.findViewById(R.id.pay_order_credit_message), "周末送货");
    click(shop1.findViewById(R.id.credit_pay_layout));
    assertEquals(View.VISIBLE, shop1.findViewById(R.id.pay_order_credit_ll).getVisibility());
    // 200 exceeds the available credit shown above, so confirming must be refused and no order
    // written.
    type(shop1.findViewById(R.id.pay_order_credit_made), "200");
    // Row 7 carries the other ordered shop's pay choice; picking offline pay there gives its order
    // payment 1.
    click(row(list, 7).findViewById(R.id.get_goods_pay_layout));

    click(confirm.findViewById(R.id.pay_order_confirm));
    await("over-credit refused", () -> "授信金额超出可用额度".equals(toast()));
    assertEquals(0, Backend.get().db.table("orders").size());

    type(row(list, 4).findViewById(R.id.pay_order_credit_made), "100");
    // 327.00 − 100.00 credit − 12.00 freight = 215.00 in cash, with the freight shown apart.
    assertEquals("还需支付现金215.00元 + 运费12.00元", text(row(list, 4), R.id.pay_order_credit_also));
    // The app ignores a second tap on the confirm button within 1 s.
    Steps.pause();
    click(confirm.findViewById(R.id.pay_order_confirm));
    PayActivity cashier = next(PayActivity.class);

    List<JSONObject> orders = Backend.get().db.table("orders");
    assertEquals(2, orders.size());
    // Both shops' orders share one merge number, which lets the cashier show them as one payment.
    assertEquals(orders.get(0).optString("merge_no"), orders.get(1).optString("merge_no"));
    assertEquals("100.00", orders.get(0).optString("credit_account"));
    // order_amount is what remains after credit: 327.00 − 100.00 = 227.00.
    assertEquals("227.00", orders.get(0).optString("order_amount"));
    assertEquals("周末送货", orders.get(0).optString("postscript"));
    assertEquals("1", orders.get(1).optString("payment"));
    assertEquals("780.00", Steps.row("credits", "id", "1").optString("available_balance"));
    assertNull(cartLine("1"));
    // Only the unchecked line is left in the cart; ordered lines are removed.
    assertEquals(1, Backend.get().db.where("cart", "userid", "1001").size());

    await("merged orders to pay", () -> "￥507.00".equals(text(cashier, R.id.pay_total)));
    // The cashier owes the merged total less the credit used: 507.00 − 100.00 = 407.00.
    assertEquals("￥407.00", text(cashier, R.id.pay_order_amount));
  }

  /**
   * Inserts a cart row for user 1001 with count and check flag stored as strings, goods_type 0.
   */
  private static void line(String goods, String product, int num, boolean checked) throws Exception {
    Backend.get().db.insert("cart", new JSONObject().put("userid", "1001").put("goods_id", goods)
        .put("product_id", product).put("num", String.valueOf(num)).put("ischk", checked ? "1" : "0")
        .put("goods_type", "0"));
  }

  /**
   * The first cart row of user 1001 with this goods id, or null when there is none, which is how
   * deletions are seen.
   */
  private static JSONObject cartLine(String goods) {
    for (JSONObject line : Backend.get().db.where("cart", "userid", "1001")) {
      if (goods.equals(line.optString("goods_id"))) {
        return line;
      }
    }
    return null;
  }

  /** The home tabs, then a tap on the purchase tab, whose screen the host starts. */
  private static PurchaseActivity openCartTab() throws Exception {
    TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    TabHost host = home.getTabHost();
    host.setCurrentTab(2); // the tap on the tab (Robolectric's TabHost draws no indicators)
    // The tab's content is an intent for PurchaseActivity, which the test then starts itself with
    // Steps.open.
    Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
    PurchaseActivity cart = Steps.open(PurchaseActivity.class, tab);
    RecyclerView list = (RecyclerView) cart.findViewById(R.id.purchase_car_recyclerview);
    // It loads twice on opening (initData and onResume): both answers are in before the user acts.
    await("cart loaded", () -> list.getAdapter().getItemCount() > 0 && Ui.settled());
    return cart;
  }
}
