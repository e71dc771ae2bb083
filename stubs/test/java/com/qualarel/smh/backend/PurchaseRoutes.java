// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import static com.qualarel.smh.backend.Db.credit;
import static com.qualarel.smh.backend.Db.dec;
import static com.qualarel.smh.backend.Db.money;
import static com.qualarel.smh.backend.Db.now;
import static com.qualarel.smh.backend.Db.parseInt;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of cart, orders, payment, credit, addresses, regions (purchase area), on the tables
 * "cart", "orders", "order_tokens", "payments", "addresses", "towns", "credits", "credit_log".
 * Goods, specs and stock come from the goods area's "goods" and "products", shop names from
 * "suppliers", and wallet money moves through {@link WalletRoutes}. Lines are
 * added to the cart by the goods area's addToCart (GoodsRoutes).
 *
 * <p>External payments (WeChat 4, Alipay 5, UnionPay 6) are recorded here and settled by
 * /api4/pay/notify, which the payment stand-in (or a test) calls once the payment is made.
 */
final class PurchaseRoutes implements Routes {
  /** This stand-in's own merchant account, handed to the payment SDK. */
  static final String APP_ID = "wx-standin-app";
  static final String MCH_ID = "standin-merchant";
  static final String PARTNER = "standin-partner";
  static final String NOTIFY_URL = "https://www.mall.example/api4/pay/notify";
  private static final String MOBILE = "^1([0-9]{10})$";
  /** The region file the app ships (res/raw/city.json), read for province/city/area names. */
  private static final File CITY_FILE = new File("src/main/res/raw/city.json");
  private static JSONArray cities;

  @Override
  public void register(Router router, final Db db) {
    router.on("/Gold/cart/getCartInfo", req -> cartInfo(db, req));
    router.on("/Gold/cart/changeCartGoods", req -> changeCart(db, req));
    router.on("/Gold/cart/delCartGoods", req -> deleteCart(db, req));
    router.on("/Gold/purchase/confirm", req -> confirm(db, req));
    router.on("/Gold/purchase/createorder", req -> createOrder(db, req));
    router.on("/Gold/order/getOrderNo", req -> orderNo(db, req));
    router.on("/Gold/purchase/orderpay", req -> orderPay(db, req));
    router.on("/Gold/purchase/dopay", req -> doPay(db, req, false));
    router.on("/Gold/credit/repayment", req -> repayment(db, req));
    router.on("/Gold/credit/dopay", req -> doPay(db, req, true));
    router.on("/api4/pay/getPayParameter", req -> payParameter(db, req));
    router.on("/api4/pay/notify", req -> notifyPaid(db, req));
    router.on("/Gold/purchase/checkorder", req -> checkOrder(db, req, false));
    router.on("/Gold/purchase/orderresult", req -> checkOrder(db, req, true));
    router.on("/Gold/credit/checkcredit", req -> checkCredit(db, req, false));
    router.on("/Gold/credit/creditresult", req -> checkCredit(db, req, true));
    router.on("/api4/user/getAddressList", req -> addressList(db, req));
    router.on("/api4/user/addAddress", req -> saveAddress(db, req));
    router.on("/api4/public/getFourthAdress", req -> towns(db, req));
  }

  // ---------------------------------------------------------------- cart

  private static Reply cartInfo(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    Map<String, JSONObject> groups = new LinkedHashMap<>();
    int totalNum = 0;
    BigDecimal totalMoney = BigDecimal.ZERO;
    for (JSONObject row : db.where("cart", "userid", uid)) {
      if (!req.p("goods_type").isEmpty() && !req.p("goods_type").equals(row.optString("goods_type"))) {
        continue;
      }
      Line line = Line.of(db, row.optString("goods_id"), row.optString("product_id"), row.optInt("num"));
      if (line == null) {
        continue;
      }
      String sid = line.goods.optString("sid");
      JSONObject group = groups.get(sid);
      if (group == null) {
        group = new JSONObject().put("businessname", supplierName(db, sid)).put("mid", sid)
            .put("brandid", sid).put("totalNum", "0").put("totalMoney", "0.00").put("goods", new JSONArray());
        groups.put(sid, group);
      }
      boolean checked = "1".equals(row.optString("ischk"));
      boolean valid = line.onSale() && line.stock() > 0;
      JSONObject g = new JSONObject().put("goods_id", line.goodsId).put("product_id", line.productId)
          .put("goods_name", line.goods.optString("name")).put("img", line.img())
          .put("original_price", line.goods.optString("original_price"))
          .put("store_nums", String.valueOf(line.stock())).put("quota", "")
          .put("sell_price", money(line.price())).put("is_sell", line.onSale() ? "1" : "0")
          .put("is_pick", "0").put("is_del", "0").put("mid", sid)
          .put("businessname", group.optString("businessname")).put("brandid", sid)
          .put("num", String.valueOf(line.num)).put("ischk", checked ? "1" : "0").put("sync", "1")
          .put("isnum", "").put("stockStatus", valid ? "1" : "0").put("purchasenum", "")
          .put("plan_type", "0").put("arr", combinations(db, line.goods))
          .put("temp", temp(line.goods)).put("product", productOf(line));
      group.getJSONArray("goods").put(g);
      if (checked && valid) {
        BigDecimal sum = line.price().multiply(new BigDecimal(line.num));
        group.put("totalNum", String.valueOf(group.optInt("totalNum") + line.num));
        group.put("totalMoney", money(dec(group.optString("totalMoney")).add(sum)));
        totalNum += line.num;
        totalMoney = totalMoney.add(sum);
      }
    }
    JSONArray cartgoods = new JSONArray();
    for (JSONObject group : groups.values()) {
      cartgoods.put(group);
    }
    return Reply.ok(new JSONObject().put("totalNum", String.valueOf(totalNum))
        .put("totalMoney", money(totalMoney)).put("notice", "").put("cartgoods", cartgoods));
  }

  /** Sets count and check state of one line (goods_id, product_id, num, ischk) or of "param" lines. */
  private static Reply changeCart(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    List<String[]> changes = new ArrayList<>();
    if (!req.p("param").isEmpty()) {
      for (String item : req.p("param").split(",")) {
        String[] parts = item.split("_", -1);
        if (parts.length != 4) {
          return Reply.fail("参数错误");
        }
        changes.add(parts);
      }
    } else {
      changes.add(new String[] {req.p("goods_id"), req.p("product_id"), req.p("num"), req.p("ischk")});
    }
    // Checked in full first, so a refused request changes nothing.
    List<JSONObject> rows = new ArrayList<>();
    for (String[] c : changes) {
      JSONObject row = cartRow(db, uid, c[0], c[1]);
      if (row == null) {
        return Reply.fail("采购单中没有该商品");
      }
      Line line = Line.of(db, c[0], row.optString("product_id"), parseInt(c[2]));
      if (line == null || line.num < 1) {
        return Reply.fail("数量有误");
      }
      if (line.num > line.stock()) {
        return Reply.fail("库存不足");
      }
      rows.add(row);
    }
    for (int i = 0; i < rows.size(); i++) {
      rows.get(i).put("num", String.valueOf(parseInt(changes.get(i)[2])));
      rows.get(i).put("ischk", "1".equals(changes.get(i)[3]) ? "1" : "0");
    }
    return Reply.ok("", "");
  }

  /** Removes one line (goods_id, product_id; no product_id: every line of the goods) or "param" lines. */
  private static Reply deleteCart(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    List<String[]> keys = new ArrayList<>();
    if (!req.p("param").isEmpty()) {
      for (String item : req.p("param").split(",")) {
        keys.add(item.split("_", -1));
      }
    } else {
      keys.add(new String[] {req.p("goods_id"), req.p("product_id")});
    }
    int removed = 0;
    for (String[] key : keys) {
      for (Iterator<JSONObject> it = db.table("cart").iterator(); it.hasNext(); ) {
        JSONObject row = it.next();
        if (uid.equals(row.optString("userid")) && key[0].equals(row.optString("goods_id"))
            && (key.length < 2 || key[1].isEmpty() || key[1].equals(row.optString("product_id")))) {
          it.remove();
          removed++;
        }
      }
    }
    return removed == 0 ? Reply.fail("采购单中没有该商品") : Reply.ok("已删除", "");
  }

  private static JSONObject cartRow(Db db, String uid, String goodsId, String productId) {
    for (JSONObject row : db.where("cart", "userid", uid)) {
      if (goodsId.equals(row.optString("goods_id"))
          && (productId.isEmpty() || productId.equals(row.optString("product_id")))) {
        return row;
      }
    }
    return null;
  }

  // ---------------------------------------------------------------- confirm and create orders

  /** The lines to order: "param" (buy now, "goodsId_productId_num,...") or the checked cart lines. */
  private static List<Line> orderLines(Db db, Req req, String uid) {
    List<Line> lines = new ArrayList<>();
    if (!req.p("param").isEmpty()) {
      for (String item : req.p("param").split(",")) {
        String[] parts = item.split("_", -1);
        Line line = parts.length == 3 ? Line.of(db, parts[0], parts[1], parseInt(parts[2])) : null;
        if (line == null) {
          return null;
        }
        lines.add(line);
      }
    } else {
      for (JSONObject row : db.where("cart", "userid", uid)) {
        if ("1".equals(row.optString("ischk"))) {
          Line line = Line.of(db, row.optString("goods_id"), row.optString("product_id"), row.optInt("num"));
          if (line != null && line.onSale() && line.stock() > 0) {
            lines.add(line);
          }
        }
      }
    }
    return lines;
  }

  private static Map<String, List<Line>> byShop(List<Line> lines) {
    Map<String, List<Line>> shops = new LinkedHashMap<>();
    for (Line line : lines) {
      String sid = line.goods.optString("sid");
      if (!shops.containsKey(sid)) {
        shops.put(sid, new ArrayList<Line>());
      }
      shops.get(sid).add(line);
    }
    return shops;
  }

  private static Reply confirm(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    List<Line> lines = orderLines(db, req, uid);
    if (lines == null || lines.isEmpty()) {
      return Reply.fail("请选择要购买的商品");
    }
    JSONObject shop = new JSONObject();
    int totalNum = 0;
    BigDecimal totalMoney = BigDecimal.ZERO;
    for (Map.Entry<String, List<Line>> e : byShop(lines).entrySet()) {
      String sid = e.getKey();
      JSONArray goods = new JSONArray();
      int num = 0;
      for (Line line : e.getValue()) {
        JSONObject g = line.goods;
        goods.put(new JSONObject().put("id", line.goodsId).put("specification_id", line.productId)
            .put("brand", g.optString("brand")).put("name", g.optString("name"))
            .put("original_price", g.optString("original_price")).put("price", money(line.price()))
            .put("status", g.optString("status")).put("front_face", line.img()).put("face", line.img())
            .put("stock", String.valueOf(line.stock())).put("free_ship", g.optString("free_ship"))
            .put("ship_num", g.optString("ship_num")).put("ship_price", g.optString("ship_price"))
            .put("postage_add", g.optString("postage_add")).put("ship_price_add", g.optString("ship_price_add"))
            .put("num", String.valueOf(line.num)).put("product", productOf(line)));
        num += line.num;
      }
      BigDecimal freight = freight(e.getValue());
      BigDecimal total = goodsTotal(e.getValue()).add(freight);
      JSONObject credit = credit(db, uid, sid);
      shop.put(sid, new JSONObject().put("businessname", supplierName(db, sid)).put("mid", sid)
          .put("totalNum", String.valueOf(num)).put("totalMoney", money(total)).put("freight", money(freight))
          .put("payment", "1").put("credit", new JSONObject()
              .put("status", credit == null ? "0" : credit.optString("status"))
              .put("credit_balance", credit == null ? "" : credit.optString("credit_balance"))
              .put("available_balance", credit == null ? "0.00" : credit.optString("available_balance"))
              .put("rate", credit == null ? "0" : credit.optString("rate"))
              .put("max_quota", credit == null ? "0" : creditLimit(credit).toPlainString()))
          .put("goods", goods));
      totalNum += num;
      totalMoney = totalMoney.add(total);
    }
    String token = UUID.randomUUID().toString().replace("-", "");
    db.insert("order_tokens", new JSONObject().put("token", token).put("userid", uid).put("used", "0"));
    JSONObject address = pickAddress(db, uid, req.p("useraddress_id"));
    return Reply.ok(new JSONObject().put("iscart", req.p("param").isEmpty() ? "1" : "0")
        .put("order_token", token).put("totalNum", String.valueOf(totalNum))
        .put("totalMoney", money(totalMoney)).put("useraddress", new JSONObject()
            .put("id", address == null ? "" : address.optString("id"))
            .put("contact", address == null ? "" : address.optString("contact"))
            .put("mobile", address == null ? "" : address.optString("mobile"))
            .put("address", address == null ? "" : address.optString("detail"))
            .put("provincename", address == null ? "" : address.optString("province_name"))
            .put("cityname", address == null ? "" : address.optString("city_name"))
            .put("areaname", address == null ? "" : address.optString("area_name")))
        .put("shop", shop));
  }

  /**
   * Makes one order per shop from the lines, spends the order token, takes the stock, books the
   * credit used and clears the ordered cart lines. One shop answers its order id; several shops
   * share a merge number and answer status "2" with the token, which getOrderNo resolves.
   */
  private static Reply createOrder(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    JSONObject token = db.find("order_tokens", "token", req.p("order_token"));
    if (token == null || !uid.equals(token.optString("userid"))) {
      return Reply.fail("订单已失效，请重新提交");
    }
    if ("1".equals(token.optString("used"))) {
      return Reply.envelope("3", "订单已提交", "200", "");
    }
    JSONObject address = ownRow(db, "addresses", uid, req.p("useraddress_id"));
    if (address == null) {
      return Reply.fail("请填写收货地址");
    }
    List<Line> lines = orderLines(db, req, uid);
    if (lines == null || lines.isEmpty()) {
      return Reply.fail("请选择要购买的商品");
    }
    Map<String, List<Line>> shops = byShop(lines);
    Map<String, BigDecimal> credits = new LinkedHashMap<>();
    for (Map.Entry<String, List<Line>> e : shops.entrySet()) {
      for (Line line : e.getValue()) {
        if (!line.onSale()) {
          return Reply.fail(line.goods.optString("name") + "已下架");
        }
        if (line.num < 1 || line.num > line.stock()) {
          return Reply.fail(line.goods.optString("name") + "库存不足");
        }
      }
      BigDecimal use = dec(req.p("credit_account[" + e.getKey() + "]"));
      if (use.signum() < 0) {
        return Reply.fail("授信金额有误");
      }
      if (use.signum() > 0) {
        JSONObject credit = credit(db, uid, e.getKey());
        BigDecimal allowed = credit == null || !"1".equals(credit.optString("status")) ? BigDecimal.ZERO
            : creditLimit(credit).min(dec(credit.optString("available_balance")))
                .min(goodsTotal(e.getValue()).multiply(dec(credit.optString("rate"))));
        if (use.compareTo(allowed) > 0) {
          return Reply.fail("授信金额超出可用额度");
        }
      }
      credits.put(e.getKey(), use);
    }
    token.put("used", "1");
    String mergeNo = shops.size() > 1 ? "M" + stamp() + db.nextId("merges") : "";
    List<String> ids = new ArrayList<>();
    for (Map.Entry<String, List<Line>> e : shops.entrySet()) {
      String sid = e.getKey();
      BigDecimal freight = freight(e.getValue());
      BigDecimal total = goodsTotal(e.getValue()).add(freight);
      BigDecimal credit = credits.get(sid);
      JSONArray goods = new JSONArray();
      for (Line line : e.getValue()) {
        goods.put(new JSONObject().put("goods_id", line.goodsId).put("product_id", line.productId)
            .put("name", line.goods.optString("name")).put("specifications", specText(line))
            .put("nums", String.valueOf(line.num)).put("img", line.img()).put("price", money(line.price()))
            .put("status", "1"));
        line.takeStock();
      }
      String id = db.nextId("orders");
      JSONObject order = db.insert("orders", new JSONObject().put("id", id)
          .put("order_no", "PO" + stamp() + id).put("userid", uid).put("supplier_id", sid)
          .put("suppliername", supplierName(db, sid)).put("status", "0").put("is_delivery", "0")
          .put("aid", "0").put("pay_status", "0").put("order_total", money(total))
          .put("freight", money(freight)).put("credit_account", money(credit))
          .put("order_amount", money(total.subtract(credit)))
          .put("postscript", req.p("postscript[" + sid + "]"))
          .put("payment", "1".equals(req.p("payment[" + sid + "]")) ? "1" : "0").put("payid", "")
          .put("pay_time", "").put("addtime", now()).put("send_time", "")
          .put("useraddress_id", address.optString("id")).put("consignee", address.optString("contact"))
          .put("mobile", address.optString("mobile")).put("province", address.optString("province_name"))
          .put("city", address.optString("city_name")).put("area", address.optString("area_name"))
          .put("address", address.optString("detail")).put("token", token.optString("token"))
          .put("merge_no", mergeNo).put("goods", goods));
      if (credit.signum() > 0) {
        JSONObject c = credit(db, uid, sid);
        c.put("available_balance", money(dec(c.optString("available_balance")).subtract(credit)));
        db.insert("credit_log", new JSONObject().put("userid", uid).put("supplier_id", sid)
            .put("order_id", id).put("name", order.optString("order_no")).put("money", money(credit))
            .put("status", "0").put("lasttime", dueDate()).put("credit_no", "").put("time_end", ""));
      }
      ids.add(id);
    }
    if (req.p("param").isEmpty()) {
      for (Line line : lines) {
        for (Iterator<JSONObject> it = db.table("cart").iterator(); it.hasNext(); ) {
          JSONObject row = it.next();
          if (uid.equals(row.optString("userid")) && line.goodsId.equals(row.optString("goods_id"))
              && line.productId.equals(row.optString("product_id"))) {
            it.remove();
          }
        }
      }
    }
    if (ids.size() > 1) {
      return Reply.envelope("2", "订单已生成", "200", token.optString("token"));
    }
    return Reply.ok("订单已生成", new JSONObject().put("orderid", ids.get(0)));
  }

  /** The orders made with a token: one order's id, or the merge number of several. */
  private static Reply orderNo(Db db, Req req) throws Exception {
    String uid = req.uid();
    List<JSONObject> orders = new ArrayList<>();
    for (JSONObject order : db.where("orders", "token", req.p("token"))) {
      if (!uid.isEmpty() && uid.equals(order.optString("userid"))) {
        orders.add(order);
      }
    }
    if (orders.isEmpty()) {
      return Reply.fail("订单不存在");
    }
    boolean open = false;
    for (JSONObject order : orders) {
      open |= "0".equals(order.optString("status"));
    }
    if (!open) {
      return Reply.envelope("3", "订单已处理", "200", "");
    }
    return Reply.ok(new JSONObject().put("orderid", orders.size() == 1 ? orders.get(0).optString("id") : "")
        .put("merge_no", orders.get(0).optString("merge_no")));
  }

  /** The user's unpaid orders named by orderid or merge_no; null when none or any is not payable. */
  private static List<JSONObject> payableOrders(Db db, Req req, String uid) {
    List<JSONObject> orders = new ArrayList<>();
    if (!req.p("orderid").isEmpty()) {
      JSONObject order = ownRow(db, "orders", uid, req.p("orderid"));
      if (order != null) {
        orders.add(order);
      }
    } else if (!req.p("merge_no").isEmpty()) {
      for (JSONObject order : db.where("orders", "merge_no", req.p("merge_no"))) {
        if (uid.equals(order.optString("userid"))) {
          orders.add(order);
        }
      }
    }
    return orders;
  }

  private static Reply orderPay(Db db, Req req) throws Exception {
    String uid = req.uid();
    List<JSONObject> orders = payableOrders(db, req, uid);
    if (orders.isEmpty()) {
      return Reply.fail("订单不存在");
    }
    BigDecimal total = BigDecimal.ZERO;
    BigDecimal amount = BigDecimal.ZERO;
    BigDecimal credit = BigDecimal.ZERO;
    BigDecimal available = BigDecimal.ZERO;
    String productStatus = "1";
    for (JSONObject order : orders) {
      if (!"0".equals(order.optString("status"))) {
        return Reply.fail("订单已支付或已关闭");
      }
      total = total.add(dec(order.optString("order_total")));
      amount = amount.add(dec(order.optString("order_amount")));
      credit = credit.add(dec(order.optString("credit_account")));
      JSONObject c = credit(db, uid, order.optString("supplier_id"));
      available = available.add(c == null ? BigDecimal.ZERO : dec(c.optString("available_balance")));
      JSONArray goods = order.optJSONArray("goods");
      for (int i = 0; goods != null && i < goods.length(); i++) {
        JSONObject g = db.find("goods", "id", goods.getJSONObject(i).optString("goods_id"));
        if (g == null || !"1".equals(g.optString("status"))) {
          productStatus = "0";
        }
      }
    }
    JSONObject wallet = WalletRoutes.wallet(db, uid);
    BigDecimal balance = wallet == null ? BigDecimal.ZERO : dec(wallet.optString("balance"));
    JSONObject first = orders.get(0);
    return Reply.ok(new JSONObject()
        .put("order_no", orders.size() == 1 ? first.optString("order_no") : first.optString("merge_no"))
        .put("status", first.optString("status")).put("real_amount", money(amount))
        .put("order_total", money(total)).put("order_amount", money(amount))
        .put("credit_account", money(credit)).put("available_balance", money(available))
        .put("balance", money(balance)).put("is_balance", balance.compareTo(amount) >= 0 ? "1" : "0")
        .put("recharge", wallet == null ? "0.00" : wallet.optString("recharge")).put("is_recharge", "0")
        .put("product_status", productStatus));
  }

  private static Reply repayment(Db db, Req req) throws Exception {
    String uid = req.uid();
    List<JSONObject> debts = debts(db, uid, req.p("id"));
    if (debts == null) {
      return Reply.fail("还款记录不存在");
    }
    JSONObject wallet = WalletRoutes.wallet(db, uid);
    return Reply.ok(new JSONObject().put("money", money(sum(debts, "money")))
        .put("balance", wallet == null ? "0.00" : wallet.optString("balance")));
  }

  /** The user's open credit debts of the comma-joined ids; null when any is missing or repaid. */
  private static List<JSONObject> debts(Db db, String uid, String ids) {
    List<JSONObject> debts = new ArrayList<>();
    for (String id : ids.split(",")) {
      JSONObject debt = ownRow(db, "credit_log", uid, id.trim());
      if (debt == null || !"0".equals(debt.optString("status"))) {
        return null;
      }
      debts.add(debt);
    }
    return debts;
  }

  /**
   * Pays orders (orderid / merge_no) or credit debts (id) by payid: "2" from the wallet with the
   * pay password, "4"/"5"/"6" through an external payment (answered with a token for
   * getPayParameter), "11" by offline transfer (left unpaid until the supplier collects it).
   */
  private static Reply doPay(Db db, Req req, boolean repay) throws Exception {
    String uid = req.uid();
    List<JSONObject> rows;
    BigDecimal amount;
    if (repay) {
      rows = debts(db, uid, req.p("id"));
      if (rows == null) {
        return Reply.fail("还款记录不存在");
      }
      amount = sum(rows, "money");
    } else {
      rows = payableOrders(db, req, uid);
      if (rows.isEmpty()) {
        return Reply.fail("订单不存在");
      }
      for (JSONObject order : rows) {
        if (!"0".equals(order.optString("status"))) {
          return Reply.fail("订单已支付或已关闭");
        }
      }
      amount = sum(rows, "order_amount");
    }
    String payid = req.p("payid");
    List<String> ids = new ArrayList<>();
    for (JSONObject row : rows) {
      ids.add(row.optString("id"));
    }
    if ("2".equals(payid)) {
      // The cashier sends the pay password as typed; the wallet keeps it one-way encoded.
      Reply refused = WalletRoutes.checkPayPassword(db, uid, md5(req.p("paymentpwd")));
      if (refused != null) {
        return refused;
      }
      if (!WalletRoutes.post(db, uid, "balance", amount.negate().toPlainString(), repay ? "授信还款" : "采购付款",
          repay ? "还款" : "采购", String.join(",", ids))) {
        return Reply.fail("零钱余额不足");
      }
      settle(db, rows, repay, payid);
      return Reply.ok("支付成功", new JSONObject().put("sync", "1"));
    }
    if ("11".equals(payid)) {
      if (!repay) {
        for (JSONObject order : rows) {
          order.put("payid", "11");
        }
      }
      return Reply.ok(new JSONObject().put("sync", "1"));
    }
    if (!"4".equals(payid) && !"5".equals(payid) && !"6".equals(payid)) {
      return Reply.fail("请选择支付方式");
    }
    String id = "P" + stamp() + db.nextId("payments");
    db.insert("payments", new JSONObject().put("id", id).put("userid", uid)
        .put("orders", String.join(",", ids)).put("kind", repay ? "credit" : "order").put("payid", payid)
        .put("amount", money(amount)).put("status", "0"));
    return Reply.ok(new JSONObject().put("sync", "0").put("token", id));
  }

  /** The SDK parameters of an external payment started by dopay. */
  private static Reply payParameter(Db db, Req req) throws Exception {
    JSONObject payment = db.find("payments", "id", req.p("token"));
    if (payment == null || !payment.optString("userid").equals(req.uid())) {
      return Reply.fail("支付信息不存在");
    }
    String id = payment.optString("id");
    JSONObject result = new JSONObject();
    if ("4".equals(payment.optString("payid"))) {
      result.put("id", id).put("appid", APP_ID).put("mch_id", MCH_ID).put("prepay_id", id)
          .put("key", Integer.toHexString(id.hashCode()));
    } else if ("5".equals(payment.optString("payid"))) {
      result.put("partner", PARTNER).put("seller_id", MCH_ID).put("notify_url", NOTIFY_URL)
          .put("out_trade_no", id).put("subject", "采购付款").put("body", payment.optString("orders"))
          .put("total_fee", payment.optString("amount")).put("it_b_pay", "30m");
    } else {
      result.put("tn", id);
    }
    return Reply.ok(new JSONObject().put("result", result));
  }

  /** Settles an external payment (out_trade_no = the payment id), as its provider reports it paid. */
  private static Reply notifyPaid(Db db, Req req) throws Exception {
    JSONObject payment = db.find("payments", "id", req.p("out_trade_no"));
    if (payment == null) {
      return Reply.fail("支付信息不存在");
    }
    if ("0".equals(payment.optString("status"))) {
      payment.put("status", "1");
      boolean repay = "credit".equals(payment.optString("kind"));
      List<JSONObject> rows = new ArrayList<>();
      for (String id : payment.optString("orders").split(",")) {
        JSONObject row = db.find(repay ? "credit_log" : "orders", "id", id);
        if (row != null) {
          rows.add(row);
        }
      }
      settle(db, rows, repay, payment.optString("payid"));
    }
    return Reply.ok("success", "");
  }

  private static void settle(Db db, List<JSONObject> rows, boolean repay, String payid) throws Exception {
    for (JSONObject row : rows) {
      if (repay) {
        row.put("status", "1").put("credit_no", "CR" + stamp() + row.optString("id")).put("time_end", now());
        JSONObject credit = credit(db, row.optString("userid"), row.optString("supplier_id"));
        if (credit != null) {
          credit.put("available_balance", money(dec(credit.optString("available_balance"))
              .add(dec(row.optString("money")))));
        }
      } else {
        row.put("status", "1").put("pay_status", "1").put("payid", payid).put("pay_time", now());
      }
    }
  }

  /** checkorder (status "1" once every named order is paid) and orderresult (its receipt). */
  private static Reply checkOrder(Db db, Req req, boolean receipt) throws Exception {
    List<JSONObject> orders = payableOrders(db, req, req.uid());
    if (orders.isEmpty()) {
      return Reply.fail("订单不存在");
    }
    for (JSONObject order : orders) {
      if (!"1".equals(order.optString("pay_status"))) {
        return Reply.fail("订单未支付");
      }
    }
    if (!receipt) {
      return Reply.ok("已支付", "");
    }
    JSONObject first = orders.get(0);
    return Reply.ok(new JSONObject()
        .put("order_no", orders.size() == 1 ? first.optString("order_no") : first.optString("merge_no"))
        .put("pay_time", first.optString("pay_time")).put("order_total", money(sum(orders, "order_total"))));
  }

  private static Reply checkCredit(Db db, Req req, boolean receipt) throws Exception {
    String uid = req.uid();
    List<JSONObject> rows = new ArrayList<>();
    for (String id : req.p("id").split(",")) {
      JSONObject row = ownRow(db, "credit_log", uid, id.trim());
      if (row == null) {
        return Reply.fail("还款记录不存在");
      }
      if (!"1".equals(row.optString("status"))) {
        return Reply.fail("尚未还款");
      }
      rows.add(row);
    }
    if (!receipt) {
      return Reply.ok("已还款", "");
    }
    return Reply.ok(new JSONObject().put("credit_no", rows.get(0).optString("credit_no"))
        .put("time_end", rows.get(0).optString("time_end")).put("money", money(sum(rows, "money"))));
  }

  // ---------------------------------------------------------------- addresses and regions

  private static Reply addressList(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    JSONArray data = new JSONArray();
    for (JSONObject row : sortedAddresses(db, uid)) {
      data.put(new JSONObject(row.toString()));
    }
    return Reply.ok(data);
  }

  /** The user's addresses, the default one first. */
  private static List<JSONObject> sortedAddresses(Db db, String uid) {
    List<JSONObject> rows = new ArrayList<>();
    for (JSONObject row : db.where("addresses", "userid", uid)) {
      if ("1".equals(row.optString("default"))) {
        rows.add(0, row);
      } else {
        rows.add(row);
      }
    }
    return rows;
  }

  private static JSONObject pickAddress(Db db, String uid, String id) {
    JSONObject chosen = ownRow(db, "addresses", uid, id);
    if (chosen != null) {
      return chosen;
    }
    List<JSONObject> rows = sortedAddresses(db, uid);
    return rows.isEmpty() ? null : rows.get(0);
  }

  /** action "add" (new), "save" (change id) or "del" (remove id) one of the user's addresses. */
  private static Reply saveAddress(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    String action = req.p("action");
    JSONObject row = null;
    if (!"add".equals(action)) {
      row = ownRow(db, "addresses", uid, req.p("id"));
      if (row == null) {
        return Reply.fail("收货地址不存在");
      }
    }
    if ("del".equals(action)) {
      db.delete("addresses", "id", row.optString("id"));
      List<JSONObject> rest = db.where("addresses", "userid", uid);
      if ("1".equals(row.optString("default")) && !rest.isEmpty()) {
        rest.get(0).put("default", "1");
      }
      return Reply.ok("删除成功", "");
    }
    if (!"add".equals(action) && !"save".equals(action)) {
      return Reply.fail("参数错误");
    }
    String contact = req.p("contact").trim();
    String detail = req.p("address").trim();
    if (contact.isEmpty()) {
      return Reply.fail("请填写收货人");
    }
    if (!req.p("mobile").matches(MOBILE)) {
      return Reply.fail("手机号码格式不正确");
    }
    if (detail.isEmpty()) {
      return Reply.fail("请填写详细地址");
    }
    String[] names = regionNames(db, req.p("province"), req.p("city"), req.p("area"), req.p("town"));
    if (names == null) {
      return Reply.fail("请选择所在地区");
    }
    if (row == null) {
      row = db.insert("addresses", new JSONObject().put("userid", uid));
    }
    boolean makeDefault = "1".equals(req.p("default")) || db.where("addresses", "userid", uid).size() == 1;
    if (makeDefault) {
      for (JSONObject other : db.where("addresses", "userid", uid)) {
        other.put("default", "0");
      }
    }
    row.put("contact", contact).put("mobile", req.p("mobile")).put("code", "").put("detail", detail)
        .put("default", makeDefault ? "1" : row.optString("default", "0"))
        .put("province", req.p("province")).put("city", req.p("city")).put("area", req.p("area"))
        .put("town", req.p("town")).put("province_name", names[0]).put("city_name", names[1])
        .put("area_name", names[2]).put("town_name", names[3])
        .put("address", names[0] + names[1] + names[2] + names[3] + detail);
    return Reply.ok("保存成功", new JSONObject().put("id", row.optString("id")));
  }

  /**
   * Names of a region picked from the app's region file (province and city required; area and
   * town optional, but each must belong to the level above); null when it does not match.
   */
  private static String[] regionNames(Db db, String province, String city, String area, String town)
      throws Exception {
    if (province.isEmpty() || city.isEmpty()) {
      return null;
    }
    JSONArray rows = cities();
    for (int i = 0; i < rows.length(); i++) {
      JSONObject row = rows.getJSONObject(i);
      if (!province.equals(row.optString("provinceid")) || !city.equals(row.optString("cityid"))) {
        continue;
      }
      String areaName = "";
      if (!area.isEmpty()) {
        JSONArray districts = row.getJSONArray("district");
        for (int j = 0; j < districts.length(); j++) {
          if (area.equals(districts.getJSONObject(j).optString("districtid"))) {
            areaName = districts.getJSONObject(j).optString("districtname");
          }
        }
        if (areaName.isEmpty()) {
          return null;
        }
      }
      String townName = "";
      if (!town.isEmpty()) {
        JSONObject t = db.find("towns", "id", town);
        if (t == null || !area.equals(t.optString("third"))) {
          return null;
        }
        townName = t.optString("name");
      }
      return new String[] {row.optString("provincename"), row.optString("cityname"), areaName, townName};
    }
    return null;
  }

  private static synchronized JSONArray cities() throws Exception {
    if (cities == null) {
      cities = new JSONArray(new String(Files.readAllBytes(CITY_FILE.toPath()), Req.UTF8));
    }
    return cities;
  }

  /** The fourth-level regions (towns) of a district; status "0" when it has none. */
  private static Reply towns(Db db, Req req) throws Exception {
    JSONArray data = new JSONArray();
    for (JSONObject town : db.where("towns", "third", req.p("third"))) {
      data.put(new JSONObject().put("id", town.optString("id")).put("name", town.optString("name")));
    }
    return data.length() == 0 ? Reply.fail("该地区没有下级地区") : Reply.ok(data);
  }

  // ---------------------------------------------------------------- goods, specs, money

  /** One line to buy or in the cart: a goods, its spec combination (null without specs) and a count. */
  static final class Line {
    final JSONObject goods;
    final JSONObject product;
    final String goodsId;
    final String productId;
    final int num;

    private Line(JSONObject goods, JSONObject product, int num) {
      this.goods = goods;
      this.product = product;
      this.goodsId = goods.optString("id");
      this.productId = product == null ? "0" : product.optString("id");
      this.num = num;
    }

    /** Null when the goods is unknown, or the product is not one of its combinations. */
    static Line of(Db db, String goodsId, String productId, int num) {
      JSONObject goods = db.find("goods", "id", goodsId);
      if (goods == null) {
        return null;
      }
      if (productId.isEmpty() || "0".equals(productId)) {
        return new Line(goods, null, num);
      }
      JSONObject product = db.find("products", "id", productId);
      if (product == null || !goodsId.equals(product.optString("goods_id"))) {
        return null;
      }
      return new Line(goods, product, num);
    }

    BigDecimal price() {
      return dec(product == null ? goods.optString("price") : product.optString("price"));
    }

    int stock() {
      return parseInt(product == null ? goods.optString("store_nums") : product.optString("store_num"));
    }

    String img() {
      String img = product == null ? "" : product.optString("img");
      return img.isEmpty() ? goods.optString("image") : img;
    }

    boolean onSale() {
      return "1".equals(goods.optString("status"));
    }

    void takeStock() throws Exception {
      if (product == null) {
        goods.put("store_nums", String.valueOf(stock() - num));
      } else {
        product.put("store_num", String.valueOf(stock() - num));
      }
    }
  }

  /** The goods' spec combinations in the "arr" shape. */
  private static JSONArray combinations(Db db, JSONObject goods) throws Exception {
    JSONArray arr = new JSONArray();
    for (JSONObject product : db.where("products", "goods_id", goods.optString("id"))) {
      JSONArray values = new JSONArray();
      JSONObject temp = temp(goods);
      for (String valueId : product.optString("specification").split(",")) {
        for (Iterator<String> keys = temp.keys(); keys.hasNext(); ) {
          String specId = keys.next();
          JSONObject list = temp.getJSONObject(specId).optJSONObject("list");
          if (list != null && list.has(valueId)) {
            values.put(new JSONObject().put("sv_id", valueId)
                .put("key_name", temp.getJSONObject(specId).optString("key_name"))
                .put("value_name", list.optString(valueId)).put("sid", specId));
          }
        }
      }
      arr.put(new JSONObject().put("product_id", product.optString("id"))
          .put("goods_id", goods.optString("id")).put("combineid", product.optString("id"))
          .put("store_num", product.optString("store_num")).put("price", product.optString("price"))
          .put("img", product.optString("img")).put("specification", product.optString("specification"))
          .put("specification_value", values));
    }
    return arr;
  }

  private static JSONObject temp(JSONObject goods) {
    JSONObject temp = goods.optJSONObject("temp");
    return temp == null ? new JSONObject() : temp;
  }

  /** The chosen combination as the cart and the order show it (specification = its value names). */
  private static JSONObject productOf(Line line) throws Exception {
    JSONObject p = new JSONObject();
    if (line.product == null) {
      return p.put("id", "0").put("goods_id", line.goodsId).put("combineid", "").put("specification", "")
          .put("store_num", String.valueOf(line.stock())).put("price", money(line.price())).put("img", line.img());
    }
    return p.put("id", line.productId).put("goods_id", line.goodsId).put("combineid", line.productId)
        .put("store_num", line.product.optString("store_num")).put("price", line.product.optString("price"))
        .put("img", line.img()).put("specification", specText(line));
  }

  /** The value names of a line's combination, e.g. "8件套 银色"; "" without specs. */
  private static String specText(Line line) throws Exception {
    if (line.product == null) {
      return "";
    }
    StringBuilder text = new StringBuilder();
    JSONObject temp = temp(line.goods);
    for (String valueId : line.product.optString("specification").split(",")) {
      for (Iterator<String> keys = temp.keys(); keys.hasNext(); ) {
        JSONObject list = temp.getJSONObject(keys.next()).optJSONObject("list");
        if (list != null && list.has(valueId)) {
          text.append(text.length() == 0 ? "" : " ").append(list.optString(valueId));
        }
      }
    }
    return text.toString();
  }

  private static BigDecimal goodsTotal(List<Line> lines) {
    BigDecimal total = BigDecimal.ZERO;
    for (Line line : lines) {
      total = total.add(line.price().multiply(new BigDecimal(line.num)));
    }
    return total;
  }

  /**
   * A shop's freight: for each goods not shipped free ("free_ship" "0"), ship_price covers up to
   * ship_num pieces, and every further postage_add pieces (or part of them) add ship_price_add.
   */
  static BigDecimal freight(List<Line> lines) {
    Map<String, Integer> counts = new LinkedHashMap<>();
    Map<String, JSONObject> goods = new LinkedHashMap<>();
    for (Line line : lines) {
      Integer n = counts.get(line.goodsId);
      counts.put(line.goodsId, (n == null ? 0 : n) + line.num);
      goods.put(line.goodsId, line.goods);
    }
    BigDecimal total = BigDecimal.ZERO;
    for (Map.Entry<String, Integer> e : counts.entrySet()) {
      JSONObject g = goods.get(e.getKey());
      if (!"0".equals(g.optString("free_ship"))) {
        continue;
      }
      BigDecimal fee = dec(g.optString("ship_price"));
      int extra = e.getValue() - parseInt(g.optString("ship_num"));
      int step = parseInt(g.optString("postage_add"));
      BigDecimal add = dec(g.optString("ship_price_add"));
      if (extra > 0 && step > 0 && add.signum() > 0) {
        fee = fee.add(add.multiply(new BigDecimal((extra + step - 1) / step)));
      }
      total = total.add(fee);
    }
    return total;
  }

  /** The most one order may put on credit. */
  private static BigDecimal creditLimit(JSONObject credit) {
    return dec(credit.optString("max_quota"));
  }

  private static String supplierName(Db db, String sid) {
    JSONObject supplier = db.find("suppliers", "id", sid);
    return supplier == null ? "" : supplier.optString("suppliername");
  }

  private static JSONObject ownRow(Db db, String table, String uid, String id) {
    JSONObject row = id.isEmpty() ? null : db.find(table, "id", id);
    return row != null && !uid.isEmpty() && uid.equals(row.optString("userid")) ? row : null;
  }

  private static BigDecimal sum(List<JSONObject> rows, String field) {
    BigDecimal total = BigDecimal.ZERO;
    for (JSONObject row : rows) {
      total = total.add(dec(row.optString(field)));
    }
    return total;
  }

  /** Lower-case hex MD5, the encoding the wallet keeps pay passwords in. */
  private static String md5(String text) throws Exception {
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(Req.UTF8))) {
      hex.append(String.format("%02x", b & 0xff));
    }
    return hex.toString();
  }

  private static String stamp() {
    return new SimpleDateFormat("yyyyMMdd").format(new Date());
  }

  /** Credit is due 30 days after the order. */
  private static String dueDate() {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DAY_OF_MONTH, 30);
    return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
  }
}
