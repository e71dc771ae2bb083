// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of the start path and the home tab: the version check (a client below the lowest
 * version still served is told to upgrade, status "-2"), banners, supplier logos, commodities,
 * the page a banner opens, and the new version's APK file.
 * Tables: "versions" (one row: version, min, url, intro), "banners"; reads "suppliers" and "goods".
 */
public final class HomeRoutes implements Routes {
  static final int PAGE_SIZE = 10;
  static final String APK_PATH = "/download/client.apk";
  static final String APK_TYPE = "application/vnd.android.package-archive";

  @Override
  public void register(Router router, final Db db) {
    router.on("/api4/Public/version", req -> {
      JSONObject latest = latest(db);
      if (tooOld(db, req)) {
        return upgrade(db);
      }
      return Reply.ok(latest.optString("version"), versionData(latest));
    });
    router.on("/Gold/index/getBanner", req -> {
      if (tooOld(db, req)) {
        return upgrade(db);
      }
      JSONArray data = new JSONArray();
      for (JSONObject banner : db.table("banners")) {
        data.put(pick(banner, "id", "name", "image", "url", "url_type", "url_id"));
      }
      return Reply.ok(data);
    });
    router.on("/Gold/purchase/supplier_logo", req -> {
      if (tooOld(db, req)) {
        return upgrade(db);
      }
      JSONArray data = new JSONArray();
      for (JSONObject supplier : page(db.table("suppliers"), req)) {
        data.put(pick(supplier, "id", "userid", "logo", "suppliername"));
      }
      return Reply.ok(data);
    });
    router.on("/Gold/purchase/commodity", req -> {
      if (tooOld(db, req)) {
        return upgrade(db);
      }
      JSONArray data = new JSONArray();
      for (JSONObject goods : page(db.table("goods"), req)) {
        data.put(pick(goods, "id", "sid", "name", "price", "image"));
      }
      return Reply.ok(data);
    });
    router.on("/Gold/index/bannerPage", req -> {
      JSONObject banner = db.find("banners", "id", req.p("id"));
      String name = banner == null ? "" : banner.optString("name");
      return Reply.html("<html><head><title>" + name + "</title></head><body><h1>" + name
          + "</h1></body></html>");
    });
    router.on(APK_PATH, req -> {
      byte[] apk = apk();
      String range = req.header("Range");
      if (range == null || !range.matches("bytes=\\d+-\\d*")) {
        return Reply.bytes(APK_TYPE, apk).withHeader("Accept-Ranges", "bytes");
      }
      // one range "bytes=from-[to]": answered 206 with those bytes
      String[] ends = range.substring(6).split("-", -1);
      int from = Integer.parseInt(ends[0]);
      int to = ends[1].isEmpty() ? apk.length - 1
          : Math.min(apk.length - 1, Integer.parseInt(ends[1]));
      if (from > to) {
        return Reply.bytes("text/plain", new byte[0]).withStatus(416)
            .withHeader("Content-Range", "bytes */" + apk.length);
      }
      return Reply.bytes(APK_TYPE, Arrays.copyOfRange(apk, from, to + 1)).withStatus(206)
          .withHeader("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
    });
  }

  /** The stand-in APK: a fixed byte pattern, large enough to be fetched in several ranges. */
  public static byte[] apk() {
    byte[] bytes = new byte[200 * 1024 + 17];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) (i * 31 + (i >> 8));
    }
    return bytes;
  }

  static JSONObject latest(Db db) {
    List<JSONObject> rows = db.table("versions");
    return rows.isEmpty() ? new JSONObject() : rows.get(0);
  }

  /** A client that sends a version below the lowest one still served must upgrade. */
  static boolean tooOld(Db db, Req req) {
    String min = latest(db).optString("min");
    return !req.p("version").isEmpty() && !min.isEmpty() && compare(req.p("version"), min) < 0;
  }

  static Reply upgrade(Db db) throws Exception {
    JSONObject latest = latest(db);
    return Reply.envelope("-2", latest.optString("version"), "200", versionData(latest));
  }

  private static JSONObject versionData(JSONObject latest) throws Exception {
    JSONObject data = new JSONObject();
    data.put("url", latest.optString("url"));
    data.put("intro", latest.optString("intro"));
    return data;
  }

  /** Compares dotted version numbers part by part ("1.10" is above "1.9"). */
  static int compare(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int u = i < x.length ? number(x[i]) : 0;
      int v = i < y.length ? number(y[i]) : 0;
      if (u != v) {
        return u < v ? -1 : 1;
      }
    }
    return 0;
  }

  private static int number(String part) {
    try {
      return Integer.parseInt(part.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** The rows of the requested page (param "page", from 1; PAGE_SIZE rows a page). */
  static List<JSONObject> page(List<JSONObject> rows, Req req) {
    int page = Math.max(1, number(req.p("page")));
    List<JSONObject> out = new ArrayList<>();
    for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++) {
      out.add(rows.get(i));
    }
    return out;
  }

  /** A new object with just the given fields of row (absent ones as ""). */
  static JSONObject pick(JSONObject row, String... fields) throws Exception {
    JSONObject out = new JSONObject();
    for (String field : fields) {
      out.put(field, row.has(field) ? row.get(field) : "");
    }
    return out;
  }
}
