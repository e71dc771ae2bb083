// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import static com.qualarel.smh.backend.Db.amount;
import static com.qualarel.smh.backend.Db.money;
import static com.qualarel.smh.backend.Db.now;
import static com.qualarel.smh.backend.Db.parseInt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of wallet: balance, ledgers, cards, pay password, recharge (wallet area). The user is
 * the one the request names (the app sends its user id as "id", and under other keys on a few
 * calls). Tables: wallets, wallet_log, banks, cards, withdrawals, dika_orders, di_codes,
 * wallet_settings. The pay password is kept as the app sends it, encoded.
 */
final class WalletRoutes implements Routes {
  private static final String API = "/api4/";
  /** Wrong pay-password tries in a row that lock the password. */
  static final int MAX_TRIES = 3;
  private static final int PAGE = 10;

  @Override
  public void register(Router router, final Db db) {
    router.on(API + "user/moneryRecord", req -> {
      JSONObject w = wallet(db, req.p("id"));
      if (w == null) {
        return Reply.fail("用户不存在");
      }
      int page = Math.max(1, parseInt(req.p("page")));
      List<JSONObject> rows = ledger(db, w.optString("userid"), null);
      JSONArray log = new JSONArray();
      for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
        log.put(rows.get(i));
      }
      return Reply.ok(new JSONObject().put("balance", w.optString("balance"))
          .put("mt", w.optString("mt")).put("recharge", w.optString("recharge")).put("log", log));
    });
    router.on(API + "user/wallet", req -> {
      JSONObject w = wallet(db, req.p("id"));
      if (w == null) {
        return Reply.fail("用户不存在");
      }
      JSONObject settings = settings(db);
      return Reply.ok(cursorPage(db, w, "2", req.p("lastid"))
          .put("balance", w.optString("balance")).put("needknow", settings.optString("needknow")));
    });
    router.on(API + "user/mt", req -> {
      JSONObject w = wallet(db, req.p("id"));
      if (w == null) {
        return Reply.fail("用户不存在");
      }
      // the app reads the MT balance under the blank key
      return Reply.ok(cursorPage(db, w, "1", req.p("lastid")).put("", w.optString("mt"))
          .put("mt", w.optString("mt")));
    });
    router.on(API + "user/recharge", req -> {
      JSONObject w = wallet(db, req.p("id"));
      if (w == null) {
        return Reply.fail("用户不存在");
      }
      return Reply.ok(cursorPage(db, w, "3", req.p("lastid"))
          .put("recharge", w.optString("recharge")));
    });
    router.on(API + "user/moreinfo", req -> {
      // the app sends the user id under the blank key
      JSONObject w = wallet(db, req.p(""));
      if (w == null) {
        return Reply.fail("用户不存在");
      }
      return Reply.ok(new JSONObject().put("recharge", w.optString("recharge"))
          .put("recharge_amount", settings(db).optJSONObject("recharge_amount")));
    });
    router.on(API + "user/paymentpwd", req -> paymentPassword(db, req));
    router.on(API + "user/mycard", req -> {
      JSONObject w = wallet(db, req.p("id"));
      if (w == null) {
        return Reply.fail("用户不存在");
      }
      JSONArray cards = new JSONArray();
      for (JSONObject card : db.where("cards", "userid", w.optString("userid"))) {
        JSONObject bank = db.find("banks", "bid", card.optString("bid"));
        cards.put(new JSONObject().put("bid", card.optString("bid")).put("cid", card.optString("cid"))
            .put("icon", bank == null ? "" : bank.optString("icon"))
            .put("bankaccount", card.optString("bankaccount"))
            .put("bankname", bank == null ? "" : bank.optString("name"))
            .put("accountname", card.optString("accountname"))
            .put("isdefault", card.optString("isdefault")).put("address", card.optString("address")));
      }
      return Reply.ok(cards);
    });
    router.on(API + "user/defaultcard", req -> {
      JSONObject card = ownCard(db, req.p("id"), req.p("cid"));
      if (card == null) {
        return Reply.fail("银行卡不存在");
      }
      for (JSONObject c : db.where("cards", "userid", card.optString("userid"))) {
        c.put("isdefault", c == card ? "1" : "0");
      }
      return Reply.ok("设置成功", "");
    });
    router.on(API + "user/deletecard", req -> {
      JSONObject card = ownCard(db, req.p("id"), req.p("cid"));
      if (card == null) {
        return Reply.fail("银行卡不存在");
      }
      db.table("cards").remove(card);
      List<JSONObject> left = db.where("cards", "userid", card.optString("userid"));
      if ("1".equals(card.optString("isdefault")) && !left.isEmpty()) {
        left.get(0).put("isdefault", "1");
      }
      return Reply.ok("解绑成功", "");
    });
    router.on(API + "user/addcard", req -> {
      JSONObject w = wallet(db, req.p("id"));
      if (w == null) {
        return Reply.fail("用户不存在");
      }
      String uid = w.optString("userid");
      String account = req.p("bankaccount");
      if (db.find("banks", "bid", req.p("bid")) == null) {
        return Reply.fail("请选择银行");
      }
      if (!account.matches("\\d{7,24}")) {
        return Reply.fail("银行卡号有误");
      }
      if (req.p("accountname").isEmpty()) {
        return Reply.fail("姓名不能为空");
      }
      for (JSONObject c : db.where("cards", "userid", uid)) {
        if (account.equals(c.optString("bankaccount"))) {
          return Reply.fail("该银行卡已绑定");
        }
      }
      boolean first = db.where("cards", "userid", uid).isEmpty();
      JSONObject card = db.insert("cards", new JSONObject().put("userid", uid)
          .put("bid", req.p("bid")).put("bankaccount", account)
          .put("accountname", req.p("accountname")).put("address", req.p("address"))
          .put("isdefault", first ? "1" : "0"));
      card.put("cid", card.optString("id"));
      return Reply.ok("绑定成功", "");
    });
    router.on(API + "public/getbank", req -> {
      JSONArray banks = new JSONArray();
      for (JSONObject bank : db.table("banks")) {
        banks.put(bank);
      }
      return Reply.ok(banks);
    });
    router.on(API + "user/withdraw", req -> withdraw(db, req));
    router.on(API + "pay/dkrecharge", req -> {
      JSONObject w = wallet(db, req.p("userid"));
      if (w == null) {
        return Reply.fail("用户不存在");
      }
      BigDecimal amount = amount(req.p("amount"));
      if (amount == null || amount.signum() <= 0) {
        return Reply.fail("请选择充值金额");
      }
      String payid = req.p("payid");
      if (!payid.equals("4") && !payid.equals("5") && !payid.equals("6")) {
        return Reply.fail("请选择支付方式");
      }
      JSONObject order = db.insert("dika_orders", new JSONObject().put("userid", w.optString("userid"))
          .put("amount", amount.toPlainString()).put("payid", payid).put("status", "0"));
      String orderId = order.optString("id");
      JSONObject result = new JSONObject().put("orderid", orderId).put("out_trade_no", orderId)
          .put("partner", "stand-in-partner").put("seller_id", "stand-in-seller")
          .put("notify_url", "https://www.shop-service.example" + API + "pay/dknotify")
          .put("subject", "嘀卡充值").put("body", "嘀卡充值" + amount.toPlainString() + "元")
          .put("total_fee", amount.toPlainString()).put("it_b_pay", "30m")
          .put("appid", "stand-in-app").put("prepay_id", "prepay-" + orderId)
          .put("key", "stand-in-key").put("", orderId);
      return Reply.ok(new JSONObject().put("payid", payid).put("result", result));
    });
    router.on(API + "pay/dknotify", req -> {
      JSONObject order = db.find("dika_orders", "id", req.p("out_trade_no"));
      if (order == null) {
        return Reply.fail("订单不存在");
      }
      BigDecimal fee = amount(req.p("total_fee"));
      if (fee != null && fee.compareTo(new BigDecimal(order.optString("amount"))) != 0) {
        return Reply.fail("金额不符");
      }
      if (!"1".equals(order.optString("status"))) {
        order.put("status", "1");
        post(db, order.optString("userid"), "recharge", order.optString("amount"), "嘀卡充值",
            "充值", order.optString("id"));
      }
      return Reply.ok("");
    });
    router.on(API + "user/di_code_exchange", req -> {
      JSONObject w = wallet(db, req.p("user_id"));
      if (w == null) {
        return Reply.fail("用户不存在");
      }
      JSONObject code = db.find("di_codes", "code", req.p("code"));
      if (code == null) {
        return Reply.fail("优惠码无效");
      }
      if (!code.optString("userid").isEmpty()) {
        return Reply.fail("优惠码已使用");
      }
      code.put("userid", w.optString("userid"));
      post(db, w.optString("userid"), "recharge", code.optString("amount"), "优惠码兑换", "优惠码",
          code.optString("code"));
      return Reply.ok("兑换成功，嘀卡增加" + code.optString("amount") + "元", code.optString("title"));
    });
  }

  private static Reply paymentPassword(Db db, Req req) throws Exception {
    JSONObject w = wallet(db, req.p("id"));
    if (w == null) {
      return Reply.fail("用户不存在");
    }
    String uid = w.optString("userid");
    switch (req.p("type")) {
      case "1": { // verify
        Reply refused = checkPayPassword(db, uid, req.p("password"));
        return refused != null ? refused : Reply.ok("验证成功", "");
      }
      case "2": { // change: the old one must be right
        Reply refused = checkPayPassword(db, uid, req.p("oldpwd"));
        if (refused != null) {
          return refused;
        }
        if (req.p("password").isEmpty()) {
          return Reply.fail("请输入新的支付密码");
        }
        w.put("paypwd", req.p("password"));
        return Reply.ok("修改成功", "");
      }
      case "5": { // first time, with the security question
        if (!w.optString("paypwd").isEmpty()) {
          return Reply.fail("已设置过支付密码");
        }
        if (req.p("password").isEmpty() || req.p("answer").isEmpty() || !validQid(req.p("qid"))) {
          return Reply.fail("请填写密保问题和答案");
        }
        w.put("paypwd", req.p("password")).put("qid", req.p("qid")).put("answer", req.p("answer"))
            .put("wrongtries", "0");
        return Reply.ok("设置成功", "");
      }
      case "6": { // forgotten: the answer checks, and with a password it also resets
        if (w.optString("paypwd").isEmpty() || w.optString("qid").isEmpty()) {
          return Reply.fail("没有设置过密保");
        }
        if (!req.p("qid").equals(w.optString("qid"))
            || !req.p("answer").equals(w.optString("answer"))) {
          return Reply.fail("密保答案错误");
        }
        if (!req.p("password").isEmpty()) {
          w.put("paypwd", req.p("password")).put("wrongtries", "0");
          return Reply.ok("支付密码已重置", "");
        }
        return Reply.ok("验证成功", "");
      }
      default:
        return Reply.fail("参数错误");
    }
  }

  private static Reply withdraw(Db db, Req req) throws Exception {
    JSONObject w = wallet(db, req.p("id"));
    if (w == null) {
      return Reply.fail("用户不存在");
    }
    String uid = w.optString("userid");
    BigDecimal amount = amount(req.p("amount"));
    if (amount == null || amount.signum() <= 0 || amount.scale() > 2) {
      return Reply.fail("请输入正确的提现金额");
    }
    if (amount.compareTo(new BigDecimal(w.optString("balance", "0"))) > 0) {
      return Reply.fail("提现金额超过零钱余额");
    }
    JSONObject card = null;
    for (JSONObject c : db.where("cards", "userid", uid)) {
      if (c.optString("bankaccount").equals(req.p("bankaccount"))
          && c.optString("bid").equals(req.p("bid"))) {
        card = c;
      }
    }
    if (card == null) {
      return Reply.fail("请选择已绑定的银行卡");
    }
    Reply refused = checkPayPassword(db, uid, req.p("password"));
    if (refused != null) {
      return refused;
    }
    JSONObject row = db.insert("withdrawals", new JSONObject().put("userid", uid)
        .put("amount", amount.setScale(2).toPlainString()).put("bid", card.optString("bid"))
        .put("bankaccount", card.optString("bankaccount"))
        .put("accountname", req.p("accountname")).put("status", "0").put("addtime", now()));
    post(db, uid, "balance", amount.negate().toPlainString(), "提现", "提现", row.optString("id"));
    return Reply.ok("已提交申请", "");
  }

  /** The user's wallet row, made (empty) on first use; null when no such user. */
  static JSONObject wallet(Db db, String userid) {
    if (userid == null || userid.isEmpty() || db.find("users", "id", userid) == null) {
      return null;
    }
    JSONObject w = db.find("wallets", "userid", userid);
    if (w == null) {
      try {
        w = new JSONObject().put("userid", userid).put("balance", "0.00").put("mt", "0")
            .put("recharge", "0.00").put("paypwd", "").put("qid", "").put("answer", "")
            .put("wrongtries", "0");
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      db.table("wallets").add(w);
    }
    return w;
  }

  /**
   * Checks a pay password as the app sends it (encoded). Null when right; else the refusal:
   * status "0" none set, "3" wrong (tries left), "2" locked after {@link #MAX_TRIES} wrong ones.
   */
  static Reply checkPayPassword(Db db, String userid, String encoded) throws Exception {
    JSONObject w = wallet(db, userid);
    if (w == null) {
      return Reply.fail("用户不存在");
    }
    if (w.optString("paypwd").isEmpty()) {
      return Reply.fail("请先设置支付密码");
    }
    int tries = parseInt(w.optString("wrongtries"));
    if (tries >= MAX_TRIES) {
      return Reply.envelope("2", "支付密码已锁定，请通过密保找回", "400", "");
    }
    if (w.optString("paypwd").equals(encoded)) {
      w.put("wrongtries", "0");
      return null;
    }
    tries++;
    w.put("wrongtries", String.valueOf(tries));
    if (tries >= MAX_TRIES) {
      return Reply.envelope("2", "支付密码已锁定，请通过密保找回", "400", "");
    }
    return Reply.envelope("3", "支付密码错误，还可以输入" + (MAX_TRIES - tries) + "次", "400", "");
  }

  /**
   * Moves a signed amount on one of the wallet's balances ("balance", "mt" or "recharge") and
   * writes its ledger row. False (and nothing done) when it would go below zero.
   */
  static boolean post(Db db, String userid, String field, String signedAmount, String note,
      String categoryname, String rid) throws Exception {
    JSONObject w = wallet(db, userid);
    BigDecimal amount = amount(signedAmount);
    if (w == null || amount == null) {
      return false;
    }
    BigDecimal now = new BigDecimal(w.optString(field, "0")).add(amount);
    if (now.signum() < 0) {
      return false;
    }
    w.put(field, "mt".equals(field) ? plain(now) : money(now));
    String type = "mt".equals(field) ? "1" : "balance".equals(field) ? "2" : "3";
    String shown = "mt".equals(field) ? plain(amount) : money(amount);
    db.insert("wallet_log", new JSONObject().put("userid", userid).put("type", type)
        .put("amount", shown).put("note", note)
        .put("categoryname", categoryname).put("rid", rid).put("addtime", now()));
    return true;
  }

  /** Puts the wallet flags the login data carries: paymentpwd, binding, qid. */
  static void loginFlags(Db db, String userid, JSONObject data) throws Exception {
    JSONObject w = wallet(db, userid);
    boolean pwd = w != null && !w.optString("paypwd").isEmpty();
    data.put("paymentpwd", pwd ? "1" : "0");
    data.put("binding", db.where("cards", "userid", userid).isEmpty() ? "0" : "1");
    data.put("qid", w == null ? "" : w.optString("qid"));
  }

  /** One ledger's rows newer-first after the cursor (the id of the last row shown; "0" = top). */
  private static JSONObject cursorPage(Db db, JSONObject w, String type, String lastid)
      throws Exception {
    long cursor = parseInt(lastid);
    JSONArray log = new JSONArray();
    for (JSONObject row : ledger(db, w.optString("userid"), type)) {
      if (log.length() == PAGE) {
        break;
      }
      if (cursor <= 0 || parseInt(row.optString("id")) < cursor) {
        // the app reads the row id (its paging cursor) and the serial under the blank key
        log.put(new JSONObject(row.toString()).put("", row.optString("id")));
      }
    }
    return new JSONObject().put("log", log);
  }

  /** The user's ledger rows of one type (all when null), newest first. */
  private static List<JSONObject> ledger(Db db, String userid, String type) {
    List<JSONObject> rows = new ArrayList<>();
    for (JSONObject row : db.where("wallet_log", "userid", userid)) {
      if (type == null || type.equals(row.optString("type"))) {
        rows.add(row);
      }
    }
    Collections.sort(rows, (a, b) -> Integer.compare(parseInt(b.optString("id")),
        parseInt(a.optString("id"))));
    return rows;
  }

  private static JSONObject ownCard(Db db, String userid, String cid) {
    JSONObject card = db.find("cards", "cid", cid);
    return card != null && card.optString("userid").equals(userid) ? card : null;
  }

  private static JSONObject settings(Db db) {
    List<JSONObject> rows = db.table("wallet_settings");
    return rows.isEmpty() ? new JSONObject() : rows.get(0);
  }

  private static boolean validQid(String qid) {
    int n = parseInt(qid);
    return n >= 1 && n <= 11;
  }

  private static String plain(BigDecimal d) {
    return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
  }
}
