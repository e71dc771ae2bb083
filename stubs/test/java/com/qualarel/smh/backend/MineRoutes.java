// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import static com.qualarel.smh.backend.Db.credit;
import static com.qualarel.smh.backend.Db.dec;
import static com.qualarel.smh.backend.Db.money;
import static com.qualarel.smh.backend.Db.now;
import static com.qualarel.smh.backend.Db.parseInt;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of the mine tab, the profile, the buyer's orders and credit (mine area). Orders are the
 * purchase area's "orders" rows (this area adds express_id, delivery_code and deleted to them);
 * logistics steps are kept in "order_traces" {id, order_id, content, addtime}. Credit reads the
 * purchase area's "credits" and "credit_log".
 */
final class MineRoutes implements Routes {
  static final int PAGE_SIZE = 10;

  @Override
  public void register(Router router, final Db db) {
    router.on("/gold/purchase/buyerInfo", req -> buyerInfo(db, req));
    router.on("/api4/user/update", req -> updateUser(db, req));
    router.on("/api4/public/uploadimage", req -> uploadImage(db, req));
    router.on("/gold/credit/supplier", req -> creditSuppliers(db, req));
    router.on("/gold/credit/index", req -> creditIndex(db, req));
    router.on("/Gold/purchase/orderList", req -> req.params.containsKey("supplier_id")
        ? SupplierSideRoutes.agents(db, req) : orderList(db, req));
    router.on("/Gold/purchase/orderDetail", req -> orderDetail(db, req));
    router.on("/Gold/purchase/confirmRecGoods", req -> confirmReceipt(db, req));
    router.on("/Gold/purchase/deleteOrder", req -> deleteOrder(db, req));
    router.on("/Gold/purchase/buyerCancel", req -> cancelOrder(db, req));
    router.on("/Gold/purchase/deliverdetail", req -> deliverDetail(db, req));
  }

  // ---------------------------------------------------------------- profile

  private static Reply buyerInfo(Db db, Req req) throws Exception {
    JSONObject user = req.user();
    if (user == null) {
      return Reply.fail("请先登录");
    }
    int[] counts = new int[4];
    for (JSONObject order : db.where("orders", "userid", user.optString("id"))) {
      int status = order.optInt("status", -1);
      if (!"1".equals(order.optString("deleted")) && status >= 0 && status < 4) {
        counts[status]++;
      }
    }
    String identity = user.optString("identity");
    return Reply.ok(new JSONObject().put("wait_give", String.valueOf(counts[0]))
        .put("wait_send", String.valueOf(counts[1])).put("confirm", String.valueOf(counts[2]))
        .put("finish", String.valueOf(counts[3]))
        .put("identity", identity.isEmpty() ? "1" : identity)
        .put("nickname", user.optString("nickname")).put("photo", user.optString("photo")));
  }

  private static Reply updateUser(Db db, Req req) throws Exception {
    JSONObject user = req.user();
    if (user == null) {
      return Reply.fail("请先登录");
    }
    if (req.params.containsKey("nickname")) {
      String nickname = req.p("nickname").trim();
      if (nickname.isEmpty() || nickname.length() > 10) {
        return Reply.fail("昵称须为1到10个字");
      }
      user.put("nickname", nickname);
    }
    if (req.params.containsKey("photo")) {
      if (req.p("photo").isEmpty()) {
        return Reply.fail("头像地址为空");
      }
      user.put("photo", req.p("photo"));
    }
    return Reply.ok("修改成功", "");
  }

  /** Stores the uploaded picture; data is a one-element array of its URL, as the app strips it. */
  private static Reply uploadImage(Db db, Req req) throws Exception {
    if (req.user() == null) {
      return Reply.fail("请先登录");
    }
    if (req.files.isEmpty()) {
      return Reply.fail("没有收到图片");
    }
    byte[] data = req.files.values().iterator().next();
    boolean png = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N';
    boolean jpeg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    if (!png && !jpeg) {
      return Reply.fail("图片格式不支持");
    }
    String url = CoreRoutes.storeImage(db, data, png ? "image/png" : "image/jpeg");
    return Reply.ok("上传成功", new JSONArray().put(url));
  }

  // ---------------------------------------------------------------- credit

  private static Reply creditSuppliers(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    List<String> ids = new ArrayList<>();
    for (JSONObject credit : db.where("credits", "userid", uid)) {
      if (!ids.contains(credit.optString("supplier_id"))) {
        ids.add(credit.optString("supplier_id"));
      }
    }
    for (JSONObject link : db.where("distributors", "userid", uid)) {
      if ("1".equals(link.optString("status")) && !ids.contains(link.optString("supplier_id"))) {
        ids.add(link.optString("supplier_id"));
      }
    }
    JSONArray data = new JSONArray();
    for (String id : ids) {
      JSONObject supplier = db.find("suppliers", "id", id);
      if (supplier == null) {
        continue;
      }
      JSONObject credit = credit(db, uid, id);
      data.put(new JSONObject().put("supplier_id", id).put("desc", supplier.optString("desc"))
          .put("suppliername", supplier.optString("suppliername"))
          .put("logo", supplier.optString("logo"))
          .put("credit_type", credit != null && "1".equals(credit.optString("status")) ? "1" : "0"));
    }
    return Reply.ok(data);
  }

  /**
   * The credit line at one supplier and the debts still owed: "month" lists those due by the end
   * of this month, "all" every one. Due dates go out as "yyyy-MM-dd HH:mm:ss" (end of that day).
   */
  private static Reply creditIndex(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    JSONObject credit = credit(db, uid, req.p("supplier_id"));
    if (credit == null) {
      return Reply.fail("未开通授信");
    }
    Calendar end = Calendar.getInstance();
    end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
    String monthEnd = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
    boolean monthOnly = !"all".equals(req.p("time"));
    BigDecimal month = BigDecimal.ZERO;
    BigDecimal all = BigDecimal.ZERO;
    JSONArray log = new JSONArray();
    for (JSONObject debt : db.where("credit_log", "userid", uid)) {
      if (!req.p("supplier_id").equals(debt.optString("supplier_id"))
          || !"0".equals(debt.optString("status"))) {
        continue;
      }
      String due = debt.optString("lasttime");
      boolean thisMonth = due.substring(0, Math.min(10, due.length())).compareTo(monthEnd) <= 0;
      BigDecimal money = dec(debt.optString("money"));
      all = all.add(money);
      if (thisMonth) {
        month = month.add(money);
      }
      if (thisMonth || !monthOnly) {
        log.put(new JSONObject().put("id", debt.optString("id"))
            .put("order_id", debt.optString("order_id")).put("status", debt.optString("status"))
            .put("lasttime", due.length() == 10 ? due + " 23:59:59" : due)
            .put("money", money(money)).put("name", debt.optString("name")));
      }
    }
    return Reply.ok(new JSONObject().put("credit_balance", credit.optString("credit_balance"))
        .put("available_balance", credit.optString("available_balance"))
        .put("month", money(month)).put("all", money(all))
        .put("status", credit.optString("status")).put("log", log));
  }

  // ---------------------------------------------------------------- buyer orders

  /** Order list type (the tab) to order status: 1 all, 5 to pay, 2 to ship, 3 to receive, 4 done. */
  static boolean ofType(JSONObject order, String type) {
    String status = order.optString("status");
    switch (type) {
      case "5":
        return "0".equals(status);
      case "2":
        return "1".equals(status);
      case "3":
        return "2".equals(status);
      case "4":
        return "3".equals(status);
      default:
        return true;
    }
  }

  /** One page of orders, newest first, each as the list row the app flattens. */
  static Reply orderPage(Db db, List<JSONObject> orders, String type, String page) throws Exception {
    List<JSONObject> shown = new ArrayList<>();
    for (JSONObject order : orders) {
      if (ofType(order, type)) {
        shown.add(order);
      }
    }
    newestFirst(shown);
    int from = (Math.max(1, parseInt(page)) - 1) * PAGE_SIZE;
    JSONArray data = new JSONArray();
    for (int i = from; i < shown.size() && i < from + PAGE_SIZE; i++) {
      JSONObject order = shown.get(i);
      JSONObject supplier = db.find("suppliers", "id", order.optString("supplier_id"));
      data.put(new JSONObject().put("id", order.optString("id"))
          .put("status", order.optString("status"))
          .put("suppliername", order.optString("suppliername"))
          .put("is_delivery", order.optString("is_delivery", "0"))
          .put("aid", order.optString("aid", "0"))
          .put("pay_status", order.optString("pay_status", "0"))
          .put("order_total", order.optString("order_total"))
          .put("supplier_tel", supplier == null ? "" : supplier.optString("tel"))
          .put("supplier_mobile", supplierMobile(supplier))
          .put("goods", order.optJSONArray("goods") == null ? new JSONArray() : order.getJSONArray("goods")));
    }
    return Reply.ok(data);
  }

  static void newestFirst(List<JSONObject> orders) {
    Collections.sort(orders, new Comparator<JSONObject>() {
      @Override
      public int compare(JSONObject a, JSONObject b) {
        int byTime = b.optString("addtime").compareTo(a.optString("addtime"));
        return byTime != 0 ? byTime : parseInt(b.optString("id")) - parseInt(a.optString("id"));
      }
    });
  }

  static String supplierMobile(JSONObject supplier) {
    JSONArray mobiles = supplier == null ? null : supplier.optJSONArray("mobile");
    return mobiles == null || mobiles.length() == 0 ? "" : mobiles.optString(0);
  }

  private static Reply orderList(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    List<JSONObject> mine = new ArrayList<>();
    for (JSONObject order : db.where("orders", "userid", uid)) {
      if (!"1".equals(order.optString("deleted"))) {
        mine.add(order);
      }
    }
    return orderPage(db, mine, req.p("type"), req.p("page"));
  }

  /** The buyer's own order (not deleted), or null. */
  private static JSONObject buyerOrder(Db db, Req req, String id) {
    JSONObject order = db.find("orders", "id", id);
    if (order == null || !order.optString("userid").equals(req.uid())
        || "1".equals(order.optString("deleted"))) {
      return null;
    }
    return order;
  }

  /** The order as the buyer (type "0") or its supplier (type "1") may see it, or null. */
  static JSONObject visibleOrder(Db db, Req req, String id, String type) {
    if ("1".equals(type)) {
      JSONObject supplier = SupplierSideRoutes.supplierOf(db, req.uid());
      JSONObject order = db.find("orders", "id", id);
      return supplier == null || order == null
          || !supplier.optString("id").equals(order.optString("supplier_id")) ? null : order;
    }
    return buyerOrder(db, req, id);
  }

  private static Reply orderDetail(Db db, Req req) throws Exception {
    if (req.uid().isEmpty()) {
      return Reply.fail("请先登录");
    }
    JSONObject order = visibleOrder(db, req, req.p("id"), req.p("type"));
    if (order == null) {
      return Reply.fail("订单不存在");
    }
    JSONArray goods = order.optJSONArray("goods") == null ? new JSONArray() : order.getJSONArray("goods");
    int count = 0;
    for (int i = 0; i < goods.length(); i++) {
      count += parseInt(goods.getJSONObject(i).optString("nums"));
    }
    JSONObject supplier = db.find("suppliers", "id", order.optString("supplier_id"));
    return Reply.ok(new JSONObject().put("id", order.optString("id"))
        .put("order_no", order.optString("order_no")).put("status", order.optString("status"))
        .put("is_delivery", order.optString("is_delivery", "0")).put("aid", order.optString("aid", "0"))
        .put("pay_status", order.optString("pay_status", "0"))
        .put("supplier_id", order.optString("supplier_id"))
        .put("suppliername", order.optString("suppliername"))
        .put("supplier_tel", supplier == null ? "" : supplier.optString("tel"))
        .put("supplier_mobile", supplierMobile(supplier))
        .put("nickname", order.optString("consignee")).put("mobile", order.optString("mobile"))
        .put("province", order.optString("province")).put("city", order.optString("city"))
        .put("area", order.optString("area")).put("address", order.optString("address"))
        .put("addtime", order.optString("addtime")).put("send_time", order.optString("send_time"))
        .put("count", String.valueOf(count)).put("order_total", order.optString("order_total"))
        .put("freight", order.optString("freight", "0.00"))
        .put("credit_account", order.optString("credit_account", "0.00"))
        .put("postscript", order.optString("postscript")).put("goods", goods));
  }

  private static Reply confirmReceipt(Db db, Req req) throws Exception {
    JSONObject order = buyerOrder(db, req, req.p("id"));
    if (order == null) {
      return Reply.fail("订单不存在");
    }
    if (!"2".equals(order.optString("status"))) {
      return Reply.fail("该订单不能确认收货");
    }
    order.put("status", "3");
    trace(db, order, "买家已确认收货，交易完成");
    SupplierSideRoutes.income(db, order);
    return Reply.ok("确认收货成功", "");
  }

  private static Reply deleteOrder(Db db, Req req) throws Exception {
    JSONObject order = buyerOrder(db, req, req.p("id"));
    if (order == null) {
      return Reply.fail("订单不存在");
    }
    if (!"3".equals(order.optString("status")) && !"4".equals(order.optString("status"))) {
      return Reply.fail("只能删除已完成或已关闭的订单");
    }
    order.put("deleted", "1");
    return Reply.ok("删除成功", "");
  }

  /** Closes an order nobody has paid or confirmed yet; credit it used goes back to the line. */
  private static Reply cancelOrder(Db db, Req req) throws Exception {
    JSONObject order = buyerOrder(db, req, req.p("id"));
    if (order == null) {
      return Reply.fail("订单不存在");
    }
    if (!"0".equals(order.optString("status")) || !"0".equals(order.optString("pay_status", "0"))
        || !"0".equals(order.optString("aid", "0"))) {
      return Reply.fail("该订单不能取消");
    }
    order.put("status", "4");
    for (JSONObject debt : new ArrayList<>(db.where("credit_log", "order_id", order.optString("id")))) {
      if ("0".equals(debt.optString("status"))) {
        JSONObject credit = credit(db, order.optString("userid"), order.optString("supplier_id"));
        if (credit != null) {
          credit.put("available_balance",
              money(dec(credit.optString("available_balance")).add(dec(debt.optString("money")))));
        }
        db.delete("credit_log", "id", debt.optString("id"));
      }
    }
    trace(db, order, "买家已取消订单");
    return Reply.ok("取消成功", "");
  }

  private static Reply deliverDetail(Db db, Req req) throws Exception {
    if (req.uid().isEmpty()) {
      return Reply.fail("请先登录");
    }
    JSONObject order = visibleOrder(db, req, req.p("orderid"), req.p("type"));
    if (order == null) {
      return Reply.fail("订单不存在");
    }
    JSONObject company = db.find("express_companies", "id", order.optString("express_id"));
    List<JSONObject> steps = new ArrayList<>(db.where("order_traces", "order_id", order.optString("id")));
    Collections.sort(steps, new Comparator<JSONObject>() {
      @Override
      public int compare(JSONObject a, JSONObject b) {
        int byTime = b.optString("addtime").compareTo(a.optString("addtime"));
        return byTime != 0 ? byTime : parseInt(b.optString("id")) - parseInt(a.optString("id"));
      }
    });
    JSONArray traces = new JSONArray();
    for (JSONObject step : steps) {
      traces.put(new JSONObject().put("content", step.optString("content"))
          .put("addtime", step.optString("addtime")));
    }
    return Reply.ok(new JSONObject().put("payment_name", paymentName(order))
        .put("express_name", company == null ? "" : company.optString("name"))
        .put("delivery_code", order.optString("delivery_code")).put("traces", traces));
  }

  private static String paymentName(JSONObject order) {
    switch (order.optString("payid")) {
      case "2":
        return "余额支付";
      case "4":
        return "微信支付";
      case "5":
        return "支付宝支付";
      case "6":
        return "银联支付";
      case "11":
        return "线下支付";
      default:
        return "1".equals(order.optString("is_delivery")) ? "货到付款" : "未支付";
    }
  }

  // ---------------------------------------------------------------- shared

  /** Adds a logistics step to the order, stamped now. */
  static void trace(Db db, JSONObject order, String content) throws Exception {
    db.insert("order_traces", new JSONObject().put("order_id", order.optString("id"))
        .put("content", content).put("addtime", now()));
  }
}
