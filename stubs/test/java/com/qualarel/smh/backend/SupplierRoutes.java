// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of the supplier tab: my suppliers, a supplier's shop page, company information, the
 * supplier detail, and adding a supplier (by its code, then applying as its distributor).
 * Tables: "suppliers" (seed-suppliers.json), "distributors" {id, userid, supplier_id, status
 * ("0" applied, "1" agent)}; reads "goods". The app sends the supplier id of the shop page under
 * the key "" and reads the ids under "" as well, so those are written that way here.
 */
final class SupplierRoutes implements Routes {

  @Override
  public void register(Router router, final Db db) {
    router.on("/Gold/purchase/supplierList", req -> {
      String uid = req.uid();
      if (uid.isEmpty()) {
        return Reply.fail("请先登录");
      }
      List<JSONObject> mine = new ArrayList<>();
      for (JSONObject link : db.where("distributors", "userid", uid)) {
        JSONObject supplier = db.find("suppliers", "id", link.optString("supplier_id"));
        if (supplier != null) {
          mine.add(supplier);
        }
      }
      JSONArray data = new JSONArray();
      for (JSONObject supplier : HomeRoutes.page(mine, req)) {
        List<JSONObject> goods = db.where("goods", "sid", supplier.optString("id"));
        JSONObject row = HomeRoutes.pick(supplier, "suppliername", "logo");
        row.put("", supplier.optString("id"));
        row.put("counts", String.valueOf(goods.size()));
        int sales = 0;
        JSONArray preview = new JSONArray();
        for (JSONObject g : goods) {
          sales += g.optInt("sales");
          JSONObject item = HomeRoutes.pick(g, "name", "price", "image", "sales");
          item.put("", g.optString("id"));
          preview.put(item);
        }
        row.put("sales", String.valueOf(sales));
        row.put("goods", preview);
        data.put(row);
      }
      return Reply.ok(data);
    });
    router.on("/gold/purchase/storeList", req -> {
      JSONObject supplier = db.find("suppliers", "id", req.p(""));
      if (supplier == null) {
        return Reply.fail("供应商不存在");
      }
      JSONObject info = HomeRoutes.pick(supplier, "userid", "username", "suppliername",
          "mobile", "image");
      info.put("", supplier.optString("id"));
      JSONObject link = link(db, req.uid(), supplier.optString("id"));
      info.put("store_status", link == null ? "0" : "1");
      info.put("status", link == null ? "" : link.optString("status"));
      JSONArray goods = new JSONArray();
      for (JSONObject g : HomeRoutes.page(db.where("goods", "sid", supplier.optString("id")),
          req)) {
        JSONObject item = HomeRoutes.pick(g, "name", "price");
        item.put("", g.optString("id"));
        item.put("face", g.optString("image"));
        goods.put(item);
      }
      JSONObject data = new JSONObject();
      data.put("info", info);
      data.put("goods", goods);
      return Reply.ok(data);
    });
    Router.Handler company = req -> {
      JSONObject supplier = db.find("suppliers", "id", req.p("supplier_id"));
      if (supplier == null) {
        return Reply.fail("供应商不存在");
      }
      JSONObject data = HomeRoutes.pick(supplier, "suppliername", "address", "logo", "desc",
          "contact", "mobile", "service_type", "mode", "services");
      data.put("", supplier.optString("id"));
      JSONObject link = link(db, req.uid(), supplier.optString("id"));
      data.put("is_agent", link != null && "1".equals(link.optString("status")) ? "1" : "0");
      return Reply.ok(data);
    };
    router.on("/Gold/Pur/companyInformation", company);
    router.on("/Gold/pur/supplierDeatil", company);
    router.on("/Gold/pur/addDistributor", req -> {
      if (!"1".equals(req.p("add"))) {
        // add=0: the code typed or scanned names the supplier
        JSONObject supplier = req.p("code").isEmpty() ? null
            : db.find("suppliers", "code", req.p("code"));
        if (supplier == null) {
          return Reply.fail("供应商邀请码不存在");
        }
        return Reply.ok(supplier.optString("id"));
      }
      String uid = req.uid();
      if (uid.isEmpty()) {
        return Reply.fail("请先登录");
      }
      String supplierId = req.p("supplier_id");
      if (db.find("suppliers", "id", supplierId) == null) {
        return Reply.fail("供应商不存在");
      }
      if (link(db, uid, supplierId) != null) {
        return Reply.fail("已添加过该供应商");
      }
      JSONObject row = new JSONObject();
      row.put("userid", uid);
      row.put("supplier_id", supplierId);
      row.put("status", "0");
      row.put("type_id", "");
      row.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
          .format(new Date()));
      db.insert("distributors", row);
      return Reply.ok("已提交申请", "");
    });
  }

  /** The user's distributor row for the supplier, or null. */
  static JSONObject link(Db db, String uid, String supplierId) {
    if (uid.isEmpty()) {
      return null;
    }
    for (JSONObject row : db.where("distributors", "userid", uid)) {
      if (supplierId.equals(row.optString("supplier_id"))) {
        return row;
      }
    }
    return null;
  }
}
