// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of the supplier side in the mine tab (mine area): supplier home and info, the
 * supplier's orders (the purchase area's "orders" rows of its shop), agents (the start area's
 * "distributors" rows with status "1", to which this area adds type_id), agent types
 * ("agent_types"), the share code, the account ("supplier_income") and withdrawals, and the
 * express company lookup ("express_companies").
 */
final class SupplierSideRoutes implements Routes {

  @Override
  public void register(Router router, final Db db) {
    router.on("/Gold/purchase/supplierInfo", req -> supplierInfo(db, req));
    router.on("/Gold/purchase/supplierOrderList", req -> orderList(db, req));
    router.on("/Gold/purchase/supplierSure", req -> confirmOrder(db, req));
    router.on("/Gold/purchase/supplierEditPrice", req -> editPrice(db, req));
    router.on("/Gold/purchase/supplierPrepare", req -> prepare(db, req));
    router.on("/Gold/purchase/supplierSend", req -> send(db, req));
    router.on("/Gold/purchase/supplierGathering", req -> gathering(db, req));
    router.on("/api4/public/expressauto", req -> expressAuto(db, req));
    router.on("/Gold/pur/agentList", req -> agentTypes(db, req));
    router.on("/Gold/pur/delAgentType", req -> deleteAgentType(db, req));
    router.on("/Gold/pur/showCode", req -> showCode(db, req));
    router.on("/Gold/pur/getStoreInfo", req -> storeInfo(db, req));
    router.on("/gold/purchase/supplierAccount", req -> account(db, req));
    router.on("/gold/purchase/supplierKiting", req -> withdraw(db, req));
  }

  /** The shop the user runs, or null when the user is no supplier. */
  static JSONObject supplierOf(Db db, String uid) {
    return uid.isEmpty() ? null : db.find("suppliers", "userid", uid);
  }

  // ---------------------------------------------------------------- home and info

  /** The supplier's own shop with its order counts; action=update saves intro and bank account. */
  private static Reply supplierInfo(Db db, Req req) throws Exception {
    JSONObject supplier = supplierOf(db, req.uid());
    if (supplier == null) {
      return Reply.fail("您还不是供应商");
    }
    if ("update".equals(req.p("action"))) {
      String account = req.p("bankaccount").trim();
      if (!account.isEmpty() && !account.matches("\\d{12,24}")) {
        return Reply.fail("银行卡号格式不正确");
      }
      if (!req.p("bid").isEmpty()) {
        if (db.find("banks", "bid", req.p("bid")) == null) {
          return Reply.fail("请选择开户银行");
        }
        supplier.put("bid", req.p("bid"));
      }
      supplier.put("desc", req.p("desc")).put("bankaccount", account)
          .put("accountname", req.p("accountname").trim());
      return Reply.ok("保存成功", "");
    }
    int[] counts = new int[4];
    for (JSONObject order : db.where("orders", "supplier_id", supplier.optString("id"))) {
      int status = Db.parseInt(order.optString("status", "-1"));
      if (status >= 0 && status < 4) {
        counts[status]++;
      }
    }
    JSONObject bank = db.find("banks", "bid", supplier.optString("bid"));
    return Reply.ok(new JSONObject().put("id", supplier.optString("id"))
        .put("logo", supplier.optString("logo")).put("suppliername", supplier.optString("suppliername"))
        .put("address", supplier.optString("address")).put("desc", supplier.optString("desc"))
        .put("bankname", bank == null ? "" : bank.optString("name"))
        .put("bankaccount", supplier.optString("bankaccount"))
        .put("accountname", supplier.optString("accountname"))
        .put("wait_give", String.valueOf(counts[0])).put("wait_send", String.valueOf(counts[1]))
        .put("confirm", String.valueOf(counts[2])).put("finish", String.valueOf(counts[3])));
  }

  // ---------------------------------------------------------------- orders

  private static Reply orderList(Db db, Req req) throws Exception {
    JSONObject supplier = supplierOf(db, req.uid());
    if (supplier == null) {
      return Reply.fail("您还不是供应商");
    }
    return MineRoutes.orderPage(db, db.where("orders", "supplier_id", supplier.optString("id")),
        req.p("type"), req.p("page"));
  }

  private static JSONObject order(Db db, Req req) {
    return MineRoutes.visibleOrder(db, req, req.p("id"), "1");
  }

  /**
   * Confirms an order: a paid one (status 1), or an unpaid cash-on-delivery one (is_delivery 1),
   * that has not been confirmed yet (aid 0).
   */
  private static Reply confirmOrder(Db db, Req req) throws Exception {
    JSONObject order = order(db, req);
    if (order == null) {
      return Reply.fail("订单不存在");
    }
    boolean payable = "1".equals(order.optString("status"))
        || ("0".equals(order.optString("status")) && "1".equals(order.optString("is_delivery")));
    if (!payable || !"0".equals(order.optString("aid", "0"))) {
      return Reply.fail("该订单不能确认");
    }
    order.put("aid", "1");
    MineRoutes.trace(db, order, "商家已确认订单");
    return Reply.ok("确认成功", "");
  }

  private static Reply editPrice(Db db, Req req) throws Exception {
    JSONObject order = order(db, req);
    if (order == null) {
      return Reply.fail("订单不存在");
    }
    if (!"0".equals(order.optString("status")) || !"0".equals(order.optString("pay_status", "0"))) {
      return Reply.fail("只有待付款的订单可以改价");
    }
    BigDecimal money = Db.dec(req.p("money"));
    BigDecimal credit = Db.dec(order.optString("credit_account"));
    if (money.signum() <= 0 || money.compareTo(credit) < 0) {
      return Reply.fail("价格不正确");
    }
    order.put("order_total", Db.money(money))
        .put("order_amount", Db.money(money.subtract(credit)));
    return Reply.ok("修改成功", "");
  }

  private static Reply prepare(Db db, Req req) throws Exception {
    JSONObject order = order(db, req);
    if (order == null) {
      return Reply.fail("订单不存在");
    }
    if (!"1".equals(order.optString("aid"))) {
      return Reply.fail("订单尚未确认");
    }
    order.put("aid", "2");
    MineRoutes.trace(db, order, "商家已备货");
    return Reply.ok("备货成功", "");
  }

  /** Ships the prepared goods; a paid order then waits for the buyer's receipt. */
  private static Reply send(Db db, Req req) throws Exception {
    JSONObject order = order(db, req);
    if (order == null) {
      return Reply.fail("订单不存在");
    }
    if (!"2".equals(order.optString("aid"))) {
      return Reply.fail("订单尚未备货");
    }
    JSONObject company = db.find("express_companies", "id", req.p("express_id"));
    String code = req.p("delivery_code").trim();
    if (code.isEmpty() || (company == null && !"4".equals(req.p("express_id")))) {
      return Reply.fail("快递信息不全");
    }
    order.put("aid", "3").put("express_id", req.p("express_id")).put("delivery_code", code)
        .put("send_time", Db.now());
    if ("1".equals(order.optString("status"))) {
      order.put("status", "2");
    }
    MineRoutes.trace(db, order, "商家已发货，" + (company == null ? "快递" : company.optString("name"))
        + "单号 " + code);
    return Reply.ok("出库成功", "");
  }

  /** Collects the money of a cash-on-delivery order after delivery; the order is then done. */
  private static Reply gathering(Db db, Req req) throws Exception {
    JSONObject order = order(db, req);
    if (order == null) {
      return Reply.fail("订单不存在");
    }
    if (!"0".equals(order.optString("status")) || !"0".equals(order.optString("pay_status", "0"))
        || !"3".equals(order.optString("aid"))) {
      return Reply.fail("该订单不能确认收款");
    }
    order.put("status", "3").put("pay_status", "1").put("pay_time", Db.now());
    MineRoutes.trace(db, order, "商家已收款，交易完成");
    income(db, order);
    return Reply.ok("确认收款成功", "");
  }

  /** Books a finished order's cash into its supplier's account. */
  static void income(Db db, JSONObject order) throws Exception {
    BigDecimal cash = Db.dec(order.optString("order_total"))
        .subtract(Db.dec(order.optString("credit_account")));
    db.insert("supplier_income", new JSONObject().put("supplier_id", order.optString("supplier_id"))
        .put("account", Db.money(cash)).put("addtime", Db.now())
        .put("note", "订单 " + order.optString("order_no")).put("type", "订单收入"));
  }

  /** The express companies whose number pattern the tracking number fits. */
  private static Reply expressAuto(Db db, Req req) throws Exception {
    String number = req.p("nu").trim();
    JSONArray data = new JSONArray();
    for (JSONObject company : db.table("express_companies")) {
      if (!number.isEmpty() && number.matches(company.optString("pattern"))) {
        data.put(new JSONObject().put("id", company.optString("id")).put("name", company.optString("name")));
      }
    }
    if (data.length() == 0) {
      return Reply.fail("未能识别快递公司，请选择");
    }
    return Reply.ok(data);
  }

  // ---------------------------------------------------------------- agents

  private static List<JSONObject> agentsOf(Db db, String supplierId) {
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject link : db.where("distributors", "supplier_id", supplierId)) {
      if ("1".equals(link.optString("status"))) {
        out.add(link);
      }
    }
    return out;
  }

  private static Reply agentTypes(Db db, Req req) throws Exception {
    JSONObject supplier = supplierOf(db, req.uid());
    if (supplier == null) {
      return Reply.fail("您还不是供应商");
    }
    JSONArray data = new JSONArray();
    for (JSONObject type : db.where("agent_types", "supplier_id", supplier.optString("id"))) {
      int num = 0;
      for (JSONObject agent : agentsOf(db, supplier.optString("id"))) {
        if (type.optString("id").equals(agent.optString("type_id"))) {
          num++;
        }
      }
      data.put(new JSONObject().put("id", type.optString("id")).put("name", type.optString("name"))
          .put("remarks", type.optString("remarks")).put("add_time", type.optString("add_time"))
          .put("num", String.valueOf(num)));
    }
    return Reply.ok(data);
  }

  /** Deletes one of the caller's agent types; its agents are left without a type. */
  private static Reply deleteAgentType(Db db, Req req) throws Exception {
    JSONObject supplier = supplierOf(db, req.uid());
    JSONObject type = db.find("agent_types", "id", req.p("type_id"));
    if (supplier == null || type == null
        || !supplier.optString("id").equals(type.optString("supplier_id"))) {
      return Reply.fail("代理商类型不存在");
    }
    for (JSONObject agent : agentsOf(db, supplier.optString("id"))) {
      if (type.optString("id").equals(agent.optString("type_id"))) {
        agent.put("type_id", "");
      }
    }
    db.delete("agent_types", "id", type.optString("id"));
    return Reply.ok("删除成功", "");
  }

  /** What an agent bought from the supplier: the sum of its paid orders and the latest order time. */
  private static String[] purchases(Db db, String userid, String supplierId) {
    BigDecimal sum = BigDecimal.ZERO;
    String last = "";
    for (JSONObject order : db.where("orders", "userid", userid)) {
      if (!supplierId.equals(order.optString("supplier_id")) || "4".equals(order.optString("status"))) {
        continue;
      }
      if ("1".equals(order.optString("pay_status"))) {
        sum = sum.add(Db.dec(order.optString("order_total")));
      }
      if (order.optString("addtime").compareTo(last) > 0) {
        last = order.optString("addtime");
      }
    }
    return new String[] {Db.money(sum), last};
  }

  private static String typeName(Db db, String typeId) {
    JSONObject type = db.find("agent_types", "id", typeId);
    return type == null ? "未分类" : type.optString("name");
  }

  /**
   * The supplier's agents (AgentManageActivity, on the orderList path with supplier_id): filtered
   * by agent type (brand_type) and a name or type text (brand_name), sorted by purchase amount
   * (order_type 1) or latest order time (order_type 2), ascending (order 1) or descending (order
   * 2), ten a page.
   */
  static Reply agents(Db db, Req req) throws Exception {
    final JSONObject supplier = supplierOf(db, req.uid());
    if (supplier == null || !supplier.optString("id").equals(req.p("supplier_id"))) {
      return Reply.fail("您还不是供应商");
    }
    String sid = supplier.optString("id");
    String brandType = req.p("brand_type");
    String search = req.p("brand_name").trim();
    List<JSONObject> rows = new ArrayList<>();
    for (JSONObject agent : agentsOf(db, sid)) {
      if (!brandType.isEmpty() && !brandType.equals(agent.optString("type_id"))) {
        continue;
      }
      JSONObject user = db.find("users", "id", agent.optString("userid"));
      String name = user == null ? agent.optString("userid") : user.optString("nickname");
      String type = typeName(db, agent.optString("type_id"));
      if (!search.isEmpty() && !name.contains(search) && !type.contains(search)) {
        continue;
      }
      String[] bought = purchases(db, agent.optString("userid"), sid);
      rows.add(new JSONObject().put("brand_id", agent.optString("type_id")).put("name", name)
          .put("type_name", type).put("userid", agent.optString("userid")).put("supplier_id", sid)
          .put("sid", agent.optString("id")).put("real_amount", bought[0])
          .put("new_time", bought[1].isEmpty() ? agent.optString("addtime") : bought[1]));
    }
    final boolean byTime = "2".equals(req.p("order_type"));
    final int sign = "2".equals(req.p("order")) ? -1 : 1;
    if (!"0".equals(req.p("order")) && !req.p("order").isEmpty()) {
      Collections.sort(rows, new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
          return sign * (byTime ? a.optString("new_time").compareTo(b.optString("new_time"))
              : Db.dec(a.optString("real_amount")).compareTo(Db.dec(b.optString("real_amount"))));
        }
      });
    }
    int from = (Math.max(1, Db.parseInt(req.p("page"))) - 1) * MineRoutes.PAGE_SIZE;
    JSONArray info = new JSONArray();
    for (int i = from; i < rows.size() && i < from + MineRoutes.PAGE_SIZE; i++) {
      info.put(rows.get(i));
    }
    JSONArray types = new JSONArray();
    for (JSONObject type : db.where("agent_types", "supplier_id", sid)) {
      types.put(new JSONObject().put("brand_type", type.optString("id")).put("name", type.optString("name")));
    }
    return Reply.ok(new JSONObject().put("supplier_id", sid).put("brand_type", brandType)
        .put("type_name", brandType.isEmpty() ? "全部" : typeName(db, brandType))
        .put("type_list", types).put("info", info));
  }

  private static Reply storeInfo(Db db, Req req) throws Exception {
    JSONObject supplier = supplierOf(db, req.uid());
    if (supplier == null || !supplier.optString("id").equals(req.p("supplier_id"))) {
      return Reply.fail("您还不是供应商");
    }
    JSONObject agent = null;
    for (JSONObject link : agentsOf(db, supplier.optString("id"))) {
      if (req.p("store_userid").equals(link.optString("userid"))) {
        agent = link;
      }
    }
    JSONObject user = db.find("users", "id", req.p("store_userid"));
    if (agent == null || user == null) {
      return Reply.fail("代理商不存在");
    }
    JSONObject address = null;
    for (JSONObject row : db.where("addresses", "userid", user.optString("id"))) {
      if (address == null || "1".equals(row.optString("default"))) {
        address = row;
      }
    }
    return Reply.ok(new JSONObject().put("name", user.optString("nickname"))
        .put("addtime", agent.optString("addtime"))
        .put("commencial_deputy", address == null ? user.optString("nickname") : address.optString("contact"))
        .put("deputy_phone", user.optString("mobile"))
        .put("address", address == null ? "" : address.optString("address"))
        .put("real_amount", purchases(db, user.optString("id"), supplier.optString("id"))[0])
        .put("type_name", typeName(db, agent.optString("type_id"))));
  }

  /** The share code of one agent type: agents who type it join the supplier as that type. */
  private static Reply showCode(Db db, Req req) throws Exception {
    JSONObject supplier = supplierOf(db, req.uid());
    JSONObject type = db.find("agent_types", "id", req.p("type_id"));
    if (supplier == null || type == null
        || !supplier.optString("id").equals(type.optString("supplier_id"))) {
      return Reply.fail("代理商类型不存在");
    }
    String code = type.optString("code");
    String name = supplier.optString("suppliername");
    return Reply.ok(new JSONObject().put("logo", supplier.optString("logo"))
        .put("qrcode", CoreRoutes.IMAGE_BASE + "qr-" + code + ".png").put("suppliername", name)
        .put("code", code).put("type_name", type.optString("name"))
        .put("share_title", name + "邀您成为" + type.optString("name"))
        .put("share_image", supplier.optString("logo"))
        .put("share_content", "输入口令 " + code + " 即可加入" + name)
        .put("share_link", "https://www.share-site.example/agent?code=" + code));
  }

  // ---------------------------------------------------------------- account

  private static BigDecimal balance(Db db, String supplierId) {
    BigDecimal sum = BigDecimal.ZERO;
    for (JSONObject row : db.where("supplier_income", "supplier_id", supplierId)) {
      sum = sum.add(Db.dec(row.optString("account")));
    }
    return sum;
  }

  /**
   * Balance (can_carry), money of paid orders not finished yet (posting), all income ever (total),
   * the bank account, and ten records a page, newest first.
   */
  private static Reply account(Db db, Req req) throws Exception {
    JSONObject supplier = supplierOf(db, req.uid());
    if (supplier == null) {
      return Reply.fail("您还不是供应商");
    }
    String sid = supplier.optString("id");
    BigDecimal total = BigDecimal.ZERO;
    List<JSONObject> records = new ArrayList<>(db.where("supplier_income", "supplier_id", sid));
    for (JSONObject row : records) {
      if (Db.dec(row.optString("account")).signum() > 0) {
        total = total.add(Db.dec(row.optString("account")));
      }
    }
    BigDecimal posting = BigDecimal.ZERO;
    for (JSONObject order : db.where("orders", "supplier_id", sid)) {
      if ("1".equals(order.optString("pay_status"))
          && ("1".equals(order.optString("status")) || "2".equals(order.optString("status")))) {
        posting = posting.add(Db.dec(order.optString("order_total"))
            .subtract(Db.dec(order.optString("credit_account"))));
      }
    }
    Collections.reverse(records);
    int from = (Math.max(1, Db.parseInt(req.p("page"))) - 1) * MineRoutes.PAGE_SIZE;
    JSONArray income = new JSONArray();
    for (int i = from; i < records.size() && i < from + MineRoutes.PAGE_SIZE; i++) {
      JSONObject row = records.get(i);
      income.put(new JSONObject().put("account", row.optString("account"))
          .put("addtime", row.optString("addtime")).put("note", row.optString("note"))
          .put("type", row.optString("type")));
    }
    return Reply.ok(new JSONObject().put("can_carry", Db.money(balance(db, sid)))
        .put("posting", Db.money(posting)).put("total", Db.money(total))
        .put("bind", supplier.optString("bankaccount").isEmpty() ? "0" : "1")
        .put("logo", supplier.optString("logo")).put("bankaccount", supplier.optString("bankaccount"))
        .put("accountname", supplier.optString("accountname")).put("income", income));
  }

  private static Reply withdraw(Db db, Req req) throws Exception {
    JSONObject supplier = supplierOf(db, req.uid());
    if (supplier == null) {
      return Reply.fail("您还不是供应商");
    }
    String account = supplier.optString("bankaccount");
    if (account.isEmpty()) {
      return Reply.fail("请先绑定银行卡");
    }
    BigDecimal money = Db.dec(req.p("money"));
    if (money.signum() <= 0) {
      return Reply.fail("请输入提现金额");
    }
    if (money.compareTo(balance(db, supplier.optString("id"))) > 0) {
      return Reply.fail("店铺余额不足");
    }
    db.insert("supplier_income", new JSONObject().put("supplier_id", supplier.optString("id"))
        .put("account", "-" + Db.money(money)).put("addtime", Db.now())
        .put("note", "提现到尾号" + account.substring(Math.max(0, account.length() - 4)))
        .put("type", "提现"));
    return Reply.ok("提现申请已提交", "");
  }
}
