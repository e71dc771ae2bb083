// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's in-memory state: named tables of JSON rows. Tables and their fields are each
 * area's own (see the Routes classes); "users" and "sessions" are shared by all.
 */
public final class Db {
  private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
  private final Map<String, Integer> sequences = new LinkedHashMap<>();

  public synchronized List<JSONObject> table(String name) {
    List<JSONObject> rows = tables.get(name);
    if (rows == null) {
      rows = new ArrayList<>();
      tables.put(name, rows);
    }
    return rows;
  }

  /** The first row whose field equals value (compared as text), or null. */
  public synchronized JSONObject find(String table, String field, Object value) {
    for (JSONObject row : table(table)) {
      if (String.valueOf(value).equals(row.optString(field))) {
        return row;
      }
    }
    return null;
  }

  /** Every row whose field equals value (compared as text), in table order. */
  public synchronized List<JSONObject> where(String table, String field, Object value) {
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject row : table(table)) {
      if (String.valueOf(value).equals(row.optString(field))) {
        out.add(row);
      }
    }
    return out;
  }

  /** Adds a row, giving it the next "id" of the table when it has none; returns it. */
  public synchronized JSONObject insert(String table, JSONObject row) {
    try {
      if (!row.has("id")) {
        row.put("id", nextId(table));
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    table(table).add(row);
    return row;
  }

  /** Removes every row whose field equals value; returns how many went. */
  public synchronized int delete(String table, String field, Object value) {
    int n = 0;
    for (Iterator<JSONObject> it = table(table).iterator(); it.hasNext(); ) {
      if (String.valueOf(value).equals(it.next().optString(field))) {
        it.remove();
        n++;
      }
    }
    return n;
  }

  /** A new id for the table, above every id it holds. */
  public synchronized String nextId(String table) {
    int max = sequences.containsKey(table) ? sequences.get(table) : 0;
    for (JSONObject row : table(table)) {
      try {
        max = Math.max(max, Integer.parseInt(row.optString("id")));
      } catch (NumberFormatException ignored) {
        // ids that are not numbers take no part in the sequence
      }
    }
    sequences.put(table, max + 1);
    return String.valueOf(max + 1);
  }

  synchronized void clear() {
    tables.clear();
    sequences.clear();
  }

  /** Loads {"table": [rows...], ...} from a class-path resource, if it exists. */
  synchronized void loadSeed(String resource) {
    try (InputStream in = Db.class.getClassLoader().getResourceAsStream(resource)) {
      if (in == null) {
        return;
      }
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      for (int n; (n = in.read(chunk)) > 0; ) {
        buf.write(chunk, 0, n);
      }
      JSONObject seed = new JSONObject(new String(buf.toByteArray(), Req.UTF8));
      for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
        String name = names.next();
        JSONArray rows = seed.getJSONArray(name);
        for (int i = 0; i < rows.length(); i++) {
          table(name).add(rows.getJSONObject(i));
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException("bad seed " + resource, e);
    }
  }

  // Value helpers that the areas' handlers share.

  /** The time now, as rows carry it. */
  static String now() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }

  /** A number field as a decimal, zero when it is none. */
  static BigDecimal dec(String s) {
    BigDecimal d = amount(s);
    return d == null ? BigDecimal.ZERO : d;
  }

  /** An amount a request gives, or null when it is no number (the request is then refused). */
  static BigDecimal amount(String s) {
    try {
      return new BigDecimal(s.trim());
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** Money as the app shows it: two places. */
  static String money(BigDecimal d) {
    return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
  }

  static int parseInt(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  /** The user's credit line at one supplier, or null. */
  static JSONObject credit(Db db, String uid, String supplierId) {
    for (JSONObject row : db.where("credits", "userid", uid)) {
      if (supplierId.equals(row.optString("supplier_id"))) {
        return row;
      }
    }
    return null;
  }
}
