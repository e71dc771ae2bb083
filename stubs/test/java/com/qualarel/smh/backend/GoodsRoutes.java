// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import static com.qualarel.smh.backend.Db.money;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of goods detail and the spec panel's add to cart (goods area). Tables: "goods" and
 * "products" (seed-goods.json); reads "suppliers" and "distributors" (start area)
 * and writes the purchase area's "cart".
 */
final class GoodsRoutes implements Routes {
  @Override
  public void register(Router router, final Db db) {
    router.on("/gold/purchase/productDetail", req -> productDetail(db, req));
    router.on("/Gold/cart/addToCart", req -> addToCart(db, req));
  }

  private static Reply productDetail(Db db, Req req) throws Exception {
    JSONObject goods = db.find("goods", "id", req.p("id"));
    if (goods == null) {
      return Reply.fail("商品不存在或已下架");
    }
    JSONObject supplier = db.find("suppliers", "id", goods.optString("sid"));
    JSONObject data = new JSONObject();
    for (String key : new String[] {"name", "brand", "detail", "price", "original_price", "free_ship",
        "ship_price", "ship_price_add", "status", "postage_add", "ship_num", "is_special"}) {
      data.put(key, goods.optString(key));
    }
    data.put("logo", goods.optString("image"));
    data.put("supplierid", goods.optString("sid"));
    if (supplier != null) {
      data.put("suppliername", supplier.optString("suppliername"));
      data.put("userid", supplier.optString("userid"));
      JSONArray phones = supplier.optJSONArray("mobile");
      data.put("mobile", phones == null ? "" : phones.optString(0));
      data.put("tel", phones == null ? "" : phones.optString(0));
    }
    JSONObject link = SupplierRoutes.link(db, "0".equals(req.p("userid")) ? "" : req.p("userid"),
        goods.optString("sid"));
    data.put("store_status", link == null ? "0" : "1");
    data.put("check_status", link == null ? "0" : link.optString("status"));

    JSONArray images = new JSONArray();
    JSONArray paths = goods.optJSONArray("images");
    for (int i = 0; paths != null && i < paths.length(); i++) {
      images.put(new JSONObject().put("path", paths.getString(i)));
    }
    data.put("images", images);

    JSONObject temp = goods.optJSONObject("temp");
    List<JSONObject> products = db.where("products", "goods_id", goods.optString("id"));
    JSONArray arr = new JSONArray();
    int stock = 0;
    double min = Double.MAX_VALUE;
    double max = 0;
    for (JSONObject product : products) {
      JSONObject item = new JSONObject();
      item.put("product_id", product.optString("id"));
      item.put("goods_id", goods.optString("id"));
      item.put("combineid", product.optString("id"));
      item.put("store_num", product.optString("store_num"));
      item.put("price", product.optString("price"));
      item.put("img", product.optString("img"));
      item.put("specification", product.optString("specification"));
      item.put("specification_value", specValues(temp, product.optString("specification")));
      arr.put(item);
      stock += product.optInt("store_num");
      min = Math.min(min, product.optDouble("price"));
      max = Math.max(max, product.optDouble("price"));
    }
    data.put("arr", arr);
    data.put("temp", temp == null ? new JSONObject() : temp);
    if (products.isEmpty()) {
      data.put("store_nums", goods.optString("store_nums"));
      data.put("min_price", goods.optString("price"));
      data.put("max_price", goods.optString("price"));
    } else {
      data.put("store_nums", String.valueOf(stock));
      data.put("min_price", money(BigDecimal.valueOf(min)));
      data.put("max_price", money(BigDecimal.valueOf(max)));
    }
    return Reply.ok(data);
  }

  /** The spec values a combination is made of, named from the goods' spec template. */
  private static JSONArray specValues(JSONObject temp, String specification) throws Exception {
    JSONArray values = new JSONArray();
    for (String valueId : specification.split(",")) {
      for (Iterator<String> keys = temp == null ? null : temp.keys(); keys != null && keys.hasNext(); ) {
        String specId = keys.next();
        JSONObject spec = temp.getJSONObject(specId);
        JSONObject list = spec.optJSONObject("list");
        if (list != null && list.has(valueId)) {
          values.put(new JSONObject().put("sv_id", valueId).put("key_name", spec.optString("key_name"))
              .put("value_name", list.optString(valueId)).put("sid", specId));
        }
      }
    }
    return values;
  }

  /**
   * Puts lines in the user's purchase list. The spec panel sends "param" as
   * "goodsId_productId_count[,...]"; the cart screen sends one line as goods_id, product_id, num.
   */
  private static Reply addToCart(Db db, Req req) throws Exception {
    String uid = req.uid();
    if (uid.isEmpty()) {
      return Reply.fail("请先登录");
    }
    String[] lines;
    if (!req.p("param").isEmpty()) {
      lines = req.p("param").split(",");
    } else {
      String product = req.p("product_id").isEmpty() ? "0" : req.p("product_id");
      lines = new String[] {req.p("goods_id") + "_" + product + "_" + req.p("num")};
    }
    // Checked in full first, so a refused request changes nothing.
    int[] counts = new int[lines.length];
    for (int i = 0; i < lines.length; i++) {
      String[] parts = lines[i].split("_");
      if (parts.length != 3) {
        return Reply.fail("请选择规格和数量");
      }
      JSONObject goods = db.find("goods", "id", parts[0]);
      int stock;
      if (goods == null) {
        return Reply.fail("商品不存在或已下架");
      } else if ("0".equals(parts[1])) {
        if (!db.where("products", "goods_id", parts[0]).isEmpty()) {
          return Reply.fail("请选择规格");
        }
        stock = goods.optInt("store_nums");
      } else {
        JSONObject product = db.find("products", "id", parts[1]);
        if (product == null || !parts[0].equals(product.optString("goods_id"))) {
          return Reply.fail("商品规格不存在");
        }
        stock = product.optInt("store_num");
      }
      try {
        counts[i] = Integer.parseInt(parts[2]);
      } catch (NumberFormatException e) {
        return Reply.fail("数量有误");
      }
      JSONObject line = cartLine(db, uid, parts[0], parts[1]);
      int total = counts[i] + (line == null ? 0 : line.optInt("num"));
      if (counts[i] <= 0 || total > stock) {
        return Reply.fail("库存不足");
      }
    }
    for (int i = 0; i < lines.length; i++) {
      String[] parts = lines[i].split("_");
      JSONObject line = cartLine(db, uid, parts[0], parts[1]);
      if (line == null) {
        line = new JSONObject().put("userid", uid).put("goods_id", parts[0]).put("product_id", parts[1])
            .put("num", "0").put("ischk", "1")
            .put("goods_type", req.p("goods_type").isEmpty() ? "0" : req.p("goods_type"));
        db.insert("cart", line);
      }
      line.put("num", String.valueOf(line.optInt("num") + counts[i]));
    }
    return Reply.ok("已加入进货单", "");
  }

  private static JSONObject cartLine(Db db, String uid, String goodsId, String productId) {
    for (JSONObject line : db.where("cart", "userid", uid)) {
      if (goodsId.equals(line.optString("goods_id")) && productId.equals(line.optString("product_id"))) {
        return line;
      }
    }
    return null;
  }
}
