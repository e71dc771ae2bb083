// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Endpoints of sign-in, SMS codes, registration and account settings (login area), on the shared
 * "users" and "sessions" tables and this area's "sms" and "feedback" tables.
 * Passwords are kept as the app sends them (already one-way encoded by the app).
 */
public final class AccountRoutes implements Routes {
  /** Every SMS the stand-in "sends" starts with the prefix the app's SMS reader looks for. */
  public static final String SMS_PREFIX = "【示例应用】";
  /** How long a sent code stays valid. */
  static final long CODE_MILLIS = 10 * 60 * 1000L;
  private static final String MOBILE = "^1([0-9]{10})$";
  private static final SecureRandom RANDOM = new SecureRandom();

  @Override
  public void register(Router router, final Db db) {
    router.on("/api4/user/login", req -> login(db, req));
    router.on("/api4/user/openlogin", req -> openLogin(db, req));
    router.on("/api4/public/sms", req -> sendSms(db, req));
    router.on("/api4/user/checkverify", req -> {
      if (findCode(db, req.p("mobile"), req.p("verify")) == null) {
        return Reply.fail("验证码错误或已过期");
      }
      return Reply.ok("验证通过", "");
    });
    router.on("/api4/user/setpwd", req -> setPassword(db, req));
    router.on("/api4/user/reg", req -> registerUser(db, req));
    router.on("/api4/user/editpwd", req -> editPassword(db, req));
    router.on("/api4/public/feedback", req -> feedback(db, req));
    router.on("/api4/user/bind", req -> bind(db, req));
    router.on("/api4/user/editmobile", req -> editMobile(db, req));
  }

  /**
   * Opens a session for the user with this mobile and returns what a successful login answers
   * as data (tests use it to sign a user in without the login screen).
   */
  public static JSONObject signIn(Db db, String mobile) throws Exception {
    JSONObject user = db.find("users", "mobile", mobile);
    if (user == null) {
      throw new IllegalArgumentException("no user with mobile " + mobile);
    }
    return loginData(db, user);
  }

  /** The text of the last SMS sent to this mobile, as the phone would receive it, or null. */
  public static String lastSms(Db db, String mobile) {
    List<JSONObject> sent = db.where("sms", "mobile", mobile);
    return sent.isEmpty() ? null : sent.get(sent.size() - 1).optString("text");
  }

  private static Reply login(Db db, Req req) throws Exception {
    String mobile = req.p("mobile");
    JSONObject user = db.find("users", "mobile", mobile);
    if (!req.p("verify").isEmpty()) {
      JSONObject code = findCode(db, mobile, req.p("verify"));
      if (code == null) {
        return Reply.fail("验证码错误或已过期");
      }
      if (user == null) {
        return Reply.ok(new JSONObject().put("isreg", "0"));
      }
      if (user.optString("password").isEmpty()) {
        return Reply.ok(new JSONObject().put("isreg", "2"));
      }
      code.put("used", "1");
      return Reply.ok("登录成功", loginData(db, user));
    }
    if (user == null) {
      return Reply.ok(new JSONObject().put("isreg", "0"));
    }
    if (req.p("password").isEmpty() || !req.p("password").equals(user.optString("password"))) {
      return Reply.fail("手机号或密码错误");
    }
    return Reply.ok("登录成功", loginData(db, user));
  }

  private static Reply openLogin(Db db, Req req) throws Exception {
    String type = req.p("type");
    String openid = req.p("openid");
    if (openid.isEmpty() || !("qq".equals(type) || "wechat".equals(type) || "sina".equals(type))) {
      return Reply.fail("第三方账号信息有误");
    }
    JSONObject bound = db.find("users", type, openid);
    if (req.p("mobile").isEmpty()) {
      // Not bound yet: empty data sends the app to bind a phone number.
      return bound == null ? Reply.ok(new JSONObject()) : Reply.ok("登录成功", loginData(db, bound));
    }
    JSONObject code = findCode(db, req.p("mobile"), req.p("verify"));
    if (code == null) {
      return Reply.fail("验证码错误或已过期");
    }
    JSONObject user = db.find("users", "mobile", req.p("mobile"));
    if (bound != null && bound != user) {
      return Reply.fail("该账号已绑定其他手机号");
    }
    if (user == null) {
      user = newUser(db, req.p("mobile"), "");
    } else if (!user.optString(type).isEmpty() && !openid.equals(user.optString(type))) {
      return Reply.fail("该手机号已绑定其他账号");
    }
    user.put(type, openid);
    code.put("used", "1");
    return Reply.ok("绑定成功", loginData(db, user));
  }

  private static Reply sendSms(Db db, Req req) throws Exception {
    String mobile = req.p("mobile");
    if (!mobile.matches(MOBILE)) {
      return Reply.fail("手机号格式不正确");
    }
    if (req.params.containsKey("code") && !takeCaptcha(db, req.p("code"))) {
      return Reply.fail("图形验证码错误");
    }
    String type = req.p("type");
    JSONObject user = db.find("users", "mobile", mobile);
    if ("2".equals(type) && user == null) {
      return Reply.fail("该手机号未注册");
    }
    if ("1".equals(type) && user != null) {
      return Reply.fail("该手机号已被使用");
    }
    String code = String.valueOf(1000 + RANDOM.nextInt(9000));
    JSONObject row = new JSONObject();
    row.put("mobile", mobile);
    row.put("code", code);
    row.put("type", type);
    row.put("isvoice", req.p("isvoice").isEmpty() ? "0" : req.p("isvoice"));
    row.put("time", System.currentTimeMillis());
    row.put("used", "0");
    row.put("text", SMS_PREFIX + "您的验证码是" + code + "，10分钟内有效。");
    db.insert("sms", row);
    // The app reads the sent code back from data as a number.
    return Reply.ok("验证码已发送", Integer.parseInt(code));
  }

  private static Reply setPassword(Db db, Req req) throws Exception {
    JSONObject user = db.find("users", "mobile", req.p("mobile"));
    if (user == null) {
      return Reply.fail("该手机号未注册");
    }
    JSONObject code = findCode(db, req.p("mobile"), req.p("verify"));
    if (code == null) {
      return Reply.fail("验证码错误或已过期");
    }
    if (req.p("password").isEmpty()) {
      return Reply.fail("请输入密码");
    }
    user.put("password", req.p("password"));
    code.put("used", "1");
    return Reply.ok("密码设置成功", "");
  }

  private static Reply registerUser(Db db, Req req) throws Exception {
    String mobile = req.p("mobile");
    JSONObject code = findCode(db, mobile, req.p("verify"));
    if (code == null) {
      return Reply.fail("验证码错误或已过期");
    }
    if (req.p("password").isEmpty()) {
      return Reply.fail("请输入密码");
    }
    JSONObject user = db.find("users", "mobile", mobile);
    if (user != null && !user.optString("password").isEmpty()) {
      return Reply.fail("该手机号已注册");
    }
    String invite = req.p("didinumber");
    if (!invite.isEmpty() && db.find("users", "didinumber", invite) == null) {
      return Reply.envelope("2", "邀请码不存在", "2", "");
    }
    if (user == null) {
      user = newUser(db, mobile, req.p("password"));
    } else {
      user.put("password", req.p("password"));
    }
    if (!invite.isEmpty()) {
      user.put("inviter", db.find("users", "didinumber", invite).optString("id"));
    }
    code.put("used", "1");
    return Reply.ok("注册成功", loginData(db, user));
  }

  private static Reply editPassword(Db db, Req req) throws Exception {
    JSONObject user = req.user();
    if (user == null || !user.optString("id").equals(req.p("id"))) {
      return Reply.envelope("-1", "登录已失效，请重新登录", "401", "");
    }
    if (!req.p("oldpwd").equals(user.optString("password"))) {
      return Reply.fail("原密码错误");
    }
    if (req.p("password").isEmpty()) {
      return Reply.fail("请输入新密码");
    }
    user.put("password", req.p("password"));
    return Reply.ok("密码修改成功", "");
  }

  private static Reply feedback(Db db, Req req) throws Exception {
    JSONObject user = req.user();
    if (user == null) {
      return Reply.envelope("-1", "登录已失效，请重新登录", "401", "");
    }
    String content = req.p("content").trim();
    if (content.isEmpty()) {
      return Reply.fail("请输入反馈内容");
    }
    JSONObject row = new JSONObject();
    row.put("userid", user.optString("id"));
    row.put("content", content);
    row.put("time", System.currentTimeMillis());
    db.insert("feedback", row);
    return Reply.ok("意见反馈成功", "");
  }

  private static Reply bind(Db db, Req req) throws Exception {
    JSONObject user = req.user();
    if (user == null || !user.optString("id").equals(req.p("id"))) {
      return Reply.envelope("-1", "登录已失效，请重新登录", "401", "");
    }
    String type = req.p("type");
    String openid = req.p("openid");
    if (openid.isEmpty() || !("qq".equals(type) || "wechat".equals(type) || "sina".equals(type))) {
      return Reply.fail("第三方账号信息有误");
    }
    JSONObject other = db.find("users", type, openid);
    if (other != null && other != user) {
      return Reply.fail("该账号已绑定其他用户");
    }
    user.put(type, "1".equals(req.p("isbind")) ? openid : "");
    return Reply.ok("绑定成功", "");
  }

  private static Reply editMobile(Db db, Req req) throws Exception {
    JSONObject user = req.user();
    if (user == null || !user.optString("id").equals(req.p("id"))) {
      return Reply.envelope("-1", "登录已失效，请重新登录", "401", "");
    }
    String mobile = req.p("mobile");
    JSONObject code = findCode(db, mobile, req.p("verify"));
    if (code == null) {
      return Reply.fail("验证码错误或已过期");
    }
    JSONObject owner = db.find("users", "mobile", mobile);
    if (owner != null && owner != user) {
      return Reply.fail("该手机号已被使用");
    }
    user.put("mobile", mobile);
    code.put("used", "1");
    return Reply.ok("手机号修改成功，请重新登录", "");
  }

  /** The newest unused, unexpired code sent to this mobile, if it is the one given; else null. */
  private static JSONObject findCode(Db db, String mobile, String verify) {
    List<JSONObject> sent = db.where("sms", "mobile", mobile);
    if (verify.isEmpty() || sent.isEmpty()) {
      return null;
    }
    JSONObject last = sent.get(sent.size() - 1);
    boolean fresh = System.currentTimeMillis() - last.optLong("time") < CODE_MILLIS;
    return fresh && "0".equals(last.optString("used")) && verify.equals(last.optString("code"))
        ? last : null;
  }

  /** Uses up the captcha image whose code was typed (letter case ignored); false if none matches. */
  private static boolean takeCaptcha(Db db, String typed) {
    for (Iterator<JSONObject> it = db.table("captcha").iterator(); it.hasNext(); ) {
      JSONObject row = it.next();
      if (!typed.isEmpty() && typed.toLowerCase(Locale.ROOT)
          .equals(row.optString("code").toLowerCase(Locale.ROOT))) {
        it.remove();
        return true;
      }
    }
    return false;
  }

  private static JSONObject newUser(Db db, String mobile, String password) throws Exception {
    String id = db.nextId("users");
    JSONObject user = new JSONObject();
    user.put("id", id);
    user.put("userid", id);
    user.put("mobile", mobile);
    user.put("password", password);
    user.put("nickname", mobile.substring(0, 3) + "****" + mobile.substring(7));
    user.put("sex", "0");
    user.put("photo", "");
    user.put("didinumber", mobile.substring(5));
    return db.insert("users", user);
  }

  /**
   * A new session and the login data: the user's fields (password apart) plus the token, the bind
   * object and the wallet's flags (paymentpwd, binding, qid).
   */
  private static JSONObject loginData(Db db, JSONObject user) throws Exception {
    String token = UUID.randomUUID().toString().replace("-", "");
    db.insert("sessions", new JSONObject().put("token", token).put("userid", user.optString("id")));
    JSONObject data = new JSONObject();
    for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
      String key = keys.next();
      if (!"password".equals(key)) {
        data.put(key, user.get(key));
      }
    }
    data.put("logintoken", token);
    data.put("isreg", "1");
    data.put("bind", new JSONObject().put("qq", user.optString("qq"))
        .put("sina", user.optString("sina")).put("wechat", user.optString("wechat")));
    WalletRoutes.loginFlags(db, user.optString("id"), data);
    return data;
  }
}
