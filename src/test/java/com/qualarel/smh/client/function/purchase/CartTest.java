package com.qualarel.smh.client.function.purchase;

import static com.qualarel.smh.client.function.purchase.Steps.await;
import static com.qualarel.smh.client.function.purchase.Steps.click;
import static com.qualarel.smh.client.function.purchase.Steps.find;
import static com.qualarel.smh.client.function.purchase.Steps.next;
import static com.qualarel.smh.client.function.purchase.Steps.row;
import static com.qualarel.smh.client.function.purchase.Steps.text;
import static com.qualarel.smh.client.function.purchase.Steps.toast;
import static com.qualarel.smh.client.function.purchase.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;

import com.qualarel.smh.backend.Backend;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.login.TestLogin;
import com.qualarel.smh.client.tabhome.TabHomeActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The purchase tab: the cart list, its edit mode, and confirming the cart's order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartTest {
  private static final String WRENCH = "铬钒钢扳手套装"; // goods 1, supplier 1, 58.00 / 60.00
  private static final String DRILL = "手持电钻"; // goods 2, supplier 1, 199.00, 6 in stock
  private static final String CEMENT = "普通硅酸盐水泥 50kg"; // goods 3, supplier 2, 32.00
  private static final String TOWEL = "纯棉毛巾"; // goods 4, supplier 3

  @Before
  public void reset() {
    Backend.get().reset();
    TestLogin.login();
  }

  @Test
  public void cartListsChecksDeletesAndClearsInvalidGoods() throws Exception {
    line("1", "101", 2, true);
    line("2", "201", 1, true);
    line("3", "0", 5, true);
    line("4", "0", 1, false);
    Steps.row("goods", "id", "4").put("store_nums", "0");
    PurchaseActivity cart = openCartTab();
    RecyclerView list = (RecyclerView) cart.findViewById(R.id.purchase_car_recyclerview);

    assertEquals(8, list.getAdapter().getItemCount());
    assertEquals("华东五金批发", text(row(list, 0), R.id.goods_car_businessname));
    assertEquals("南方建材供应", text(row(list, 3), R.id.goods_car_businessname));
    assertEquals(View.VISIBLE, row(list, find(list, R.id.goods_car_goods_name, TOWEL))
        .findViewById(R.id.goods_car_check_not).getVisibility());
    assertEquals("￥475.00", text(cart, R.id.purchase_car_total_price));

    click(row(list, find(list, R.id.goods_car_goods_name, DRILL)).findViewById(R.id.goods_car_check));
    await("unchecked on the server", () -> "0".equals(cartLine("2").optString("ischk")));
    assertEquals("￥276.00", text(cart, R.id.purchase_car_total_price));

    click(row(list, find(list, R.id.goods_car_goods_name, WRENCH)).findViewById(R.id.tv_delete));
    await("deleted on the server", () -> cartLine("1") == null);
    await("total without it", () -> "￥160.00".equals(text(cart, R.id.purchase_car_total_price)));

    click(row(list, list.getAdapter().getItemCount() - 1));
    await("invalid goods cleared", () -> cartLine("4") == null && list.getAdapter().getItemCount() == 4);

    click(cart.findViewById(R.id.purchase_car_sure_buy));
    next(PayCarOrderActivity.class);
  }

  @Test
  public void editModeCapsTheCountAtTheStockAndSyncsItOnLeaving() throws Exception {
    line("2", "201", 5, true);
    PurchaseActivity cart = openCartTab();
    RecyclerView list = (RecyclerView) cart.findViewById(R.id.purchase_car_recyclerview);

    click(row(list, 0).findViewById(R.id.item_goods_car_edit));
    View goods = row(list, 1);
    assertEquals(View.VISIBLE, goods.findViewById(R.id.item_change_num_ll).getVisibility());
    click(goods.findViewById(R.id.goods_car_add));
    click(goods.findViewById(R.id.goods_car_add));
    assertEquals("6", text(goods, R.id.goods_car_edit_num));
    type(row(list, 1).findViewById(R.id.goods_car_edit_num), "60");
    assertEquals("6", text(row(list, 1), R.id.goods_car_edit_num));
    assertEquals("￥1194.00", text(cart, R.id.purchase_car_total_price));
    assertEquals("5", cartLine("2").optString("num"));

    click(row(list, 0).findViewById(R.id.item_goods_car_edit));
    await("count synced", () -> "6".equals(cartLine("2").optString("num")));
    assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_change_num_ll).getVisibility());
  }

  @Test
  public void confirmingTheCartMakesOneOrderPerShopWithMessageCreditAndOfflinePay() throws Exception {
    line("1", "101", 2, true);
    System.out.println("T " + System.currentTimeMillis() + " line(1, 101, 2, true);");
    line("2", "201", 1, true);
    System.out.println("T " + System.currentTimeMillis() + " line(2, 201, 1, true);");
    line("3", "0", 5, true);
    System.out.println("T " + System.currentTimeMillis() + " line(3, 0, 5, true);");
    line("4", "0", 1, false);
    System.out.println("T " + System.currentTimeMillis() + " line(4, 0, 1, false);");
    PurchaseActivity cart = openCartTab();
    System.out.println("T " + System.currentTimeMillis() + " PurchaseActivity cart = openCartTab();");
    click(cart.findViewById(R.id.purchase_car_sure_buy));
    System.out.println("T " + System.currentTimeMillis() + " click(cart.findViewById(R.id.purchase_ca");
    PayCarOrderActivity confirm = next(PayCarOrderActivity.class);
    System.out.println("T " + System.currentTimeMillis() + " PayCarOrderActivity confirm = next(PayCa");
    RecyclerView list = (RecyclerView) confirm.findViewById(R.id.pay_order_ry);
    System.out.println("T " + System.currentTimeMillis() + " RecyclerView list = (RecyclerView) confi");
    await("order loaded", () -> list.getAdapter().getItemCount() == 8);
    System.out.println("T " + System.currentTimeMillis() + " await(order loaded, () -> list.getAdapte");

    assertEquals("张三", text(row(list, 0), R.id.pay_order_contact));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(张三, text(row(list, 0), R.id");
    assertEquals("总价：￥507.00", text(confirm, R.id.pay_order_total_price));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(总价：￥507.00, text(confirm, R");
    assertEquals("共8件商品", text(confirm, R.id.pay_order_total_num));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(共8件商品, text(confirm, R.id.p");
    View shop1 = row(list, 4);
    System.out.println("T " + System.currentTimeMillis() + " View shop1 = row(list, 4);");
    assertEquals("￥327.00", text(shop1, R.id.pay_order_credit_goods_total_price));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(￥327.00, text(shop1, R.id.p");
    assertEquals("￥12.00", text(shop1, R.id.pay_order_ship_price));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(￥12.00, text(shop1, R.id.pa");
    assertEquals("可支付订单金额 ￥157.50", text(shop1, R.id.credit_can_pay_tv));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(可支付订单金额 ￥157.50, text(shop1");
    type(shop1.findViewById(R.id.pay_order_credit_message), "周末送货");
    System.out.println("T " + System.currentTimeMillis() + " type(shop1.findViewById(R.id.pay_order_c");
    click(shop1.findViewById(R.id.credit_pay_layout));
    System.out.println("T " + System.currentTimeMillis() + " click(shop1.findViewById(R.id.credit_pay");
    assertEquals(View.VISIBLE, shop1.findViewById(R.id.pay_order_credit_ll).getVisibility());
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(View.VISIBLE, shop1.findVie");
    type(shop1.findViewById(R.id.pay_order_credit_made), "200");
    System.out.println("T " + System.currentTimeMillis() + " type(shop1.findViewById(R.id.pay_order_c");
    click(row(list, 7).findViewById(R.id.get_goods_pay_layout));
    System.out.println("T " + System.currentTimeMillis() + " click(row(list, 7).findViewById(R.id.get");

    click(confirm.findViewById(R.id.pay_order_confirm));
    System.out.println("T " + System.currentTimeMillis() + " click(confirm.findViewById(R.id.pay_orde");
    await("over-credit refused", () -> "授信金额超出可用额度".equals(toast()));
    System.out.println("T " + System.currentTimeMillis() + " await(over-credit refused, () -> 授信金额超出可");
    assertEquals(0, Backend.get().db.table("orders").size());
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(0, Backend.get().db.table(o");

    type(row(list, 4).findViewById(R.id.pay_order_credit_made), "100");
    System.out.println("T " + System.currentTimeMillis() + " type(row(list, 4).findViewById(R.id.pay_");
    assertEquals("还需支付现金215.00元 + 运费12.00元", text(row(list, 4), R.id.pay_order_credit_also));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(还需支付现金215.00元 + 运费12.00元, t");
    Steps.pause();
    System.out.println("T " + System.currentTimeMillis() + " Steps.pause();");
    click(confirm.findViewById(R.id.pay_order_confirm));
    System.out.println("T " + System.currentTimeMillis() + " click(confirm.findViewById(R.id.pay_orde");
    PayActivity cashier = next(PayActivity.class);
    System.out.println("T " + System.currentTimeMillis() + " PayActivity cashier = next(PayActivity.c");

    List<JSONObject> orders = Backend.get().db.table("orders");
    System.out.println("T " + System.currentTimeMillis() + " List<JSONObject> orders = Backend.get().");
    assertEquals(2, orders.size());
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(2, orders.size());");
    assertEquals(orders.get(0).optString("merge_no"), orders.get(1).optString("merge_no"));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(orders.get(0).optString(mer");
    assertEquals("100.00", orders.get(0).optString("credit_account"));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(100.00, orders.get(0).optSt");
    assertEquals("227.00", orders.get(0).optString("order_amount"));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(227.00, orders.get(0).optSt");
    assertEquals("周末送货", orders.get(0).optString("postscript"));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(周末送货, orders.get(0).optStri");
    assertEquals("1", orders.get(1).optString("payment"));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(1, orders.get(1).optString(");
    assertEquals("780.00", Steps.row("credits", "id", "1").optString("available_balance"));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(780.00, Steps.row(credits, ");
    assertNull(cartLine("1"));
    System.out.println("T " + System.currentTimeMillis() + " assertNull(cartLine(1));");
    assertEquals(1, Backend.get().db.where("cart", "userid", "1001").size());
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(1, Backend.get().db.where(c");

    await("merged orders to pay", () -> "￥507.00".equals(text(cashier, R.id.pay_total)));
    System.out.println("T " + System.currentTimeMillis() + " await(merged orders to pay, () -> ￥507.0");
    assertEquals("￥407.00", text(cashier, R.id.pay_order_amount));
    System.out.println("T " + System.currentTimeMillis() + " assertEquals(￥407.00, text(cashier, R.id");
  }

  private static void line(String goods, String product, int num, boolean checked) throws Exception {
    Backend.get().db.insert("cart", new JSONObject().put("userid", "1001").put("goods_id", goods)
        .put("product_id", product).put("num", String.valueOf(num)).put("ischk", checked ? "1" : "0")
        .put("goods_type", "0"));
  }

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
    Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
    PurchaseActivity cart = Steps.open(PurchaseActivity.class, tab);
    RecyclerView list = (RecyclerView) cart.findViewById(R.id.purchase_car_recyclerview);
    await("cart loaded", () -> list.getAdapter().getItemCount() > 0);
    return cart;
  }
}
