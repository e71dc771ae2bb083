// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * An answer. API answers are the envelope the app parses: status, now, info and code are always
 * present (the app stops reading at the first missing one), then data.
 */
public final class Reply {
  private int httpCode;
  private final String contentType;
  private final byte[] body;
  private final Map<String, String> headers = new LinkedHashMap<>();

  private Reply(int httpCode, String contentType, byte[] body) {
    this.httpCode = httpCode;
    this.contentType = contentType;
    this.body = body;
  }

  /** status "1" with data (a JSONObject, JSONArray, String or null). */
  public static Reply ok(Object data) {
    return envelope("1", "", "200", data);
  }

  public static Reply ok(String info, Object data) {
    return envelope("1", info, "200", data);
  }

  /** status "0": the request was refused for the reason given. */
  public static Reply fail(String info) {
    return envelope("0", info, "400", "");
  }

  public static Reply envelope(String status, String info, String code, Object data) {
    try {
      JSONObject o = new JSONObject();
      o.put("status", status);
      o.put("now", String.valueOf(System.currentTimeMillis() / 1000));
      o.put("info", info == null ? "" : info);
      o.put("code", code);
      o.put("data", data == null ? JSONObject.NULL : data);
      return json(o.toString());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static Reply json(String json) {
    return bytes("application/json; charset=utf-8", json.getBytes(Req.UTF8));
  }

  public static Reply html(String html) {
    return bytes("text/html; charset=utf-8", html.getBytes(Req.UTF8));
  }

  public static Reply bytes(String contentType, byte[] body) {
    return new Reply(200, contentType, body);
  }

  /** Sets the HTTP status code (200 unless set); returns this reply. */
  public Reply withStatus(int code) {
    httpCode = code;
    return this;
  }

  /** Adds a response header; returns this reply. */
  public Reply withHeader(String name, String value) {
    headers.put(name, value);
    return this;
  }

  static Reply notFound() {
    return new Reply(404, "text/plain", "not found".getBytes(Req.UTF8));
  }

  MockResponse toResponse() {
    MockResponse response = new MockResponse().setResponseCode(httpCode)
        .setHeader("Content-Type", contentType).setBody(new Buffer().write(body));
    for (Map.Entry<String, String> h : headers.entrySet()) {
      response.setHeader(h.getKey(), h.getValue());
    }
    return response;
  }
}
