// Part of the stand-in for the app's HTTP backend, which can't be had (see Backend).
package com.qualarel.smh.backend;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A request as the handlers see it: path, host, and the parameters of the query, the
 * form-urlencoded body or the multipart parts (files apart, by part name).
 */
public final class Req {
  static final Charset UTF8 = Charset.forName("UTF-8");

  public final String method;
  public final String host;
  public final String path;
  public final Map<String, String> params = new LinkedHashMap<>();
  public final Map<String, byte[]> files = new LinkedHashMap<>();
  /** The raw form body as sent (signed requests are checked against it). */
  public final String rawBody;
  /** The raw query as sent, or "" (a signed GET is checked against it). */
  final String rawQuery;
  private final Headers headers;
  private final Db db;

  Req(RecordedRequest request, Db db) {
    this.db = db;
    this.method = request.getMethod();
    HttpUrl url = request.getRequestUrl();
    String hostHeader = request.getHeader("Host");
    this.host = hostHeader != null ? hostHeader.replaceAll(":\\d+$", "") : url.host();
    this.path = url.encodedPath();
    this.rawQuery = url.encodedQuery() == null ? "" : url.encodedQuery();
    this.headers = request.getHeaders();
    for (String name : url.queryParameterNames()) {
      params.put(name, url.queryParameter(name));
    }
    String type = request.getHeader("Content-Type");
    byte[] body = request.getBody().readByteArray();
    if (type != null && type.startsWith("multipart/")) {
      rawBody = "";
      parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
    } else {
      rawBody = new String(body, UTF8);
      if (!rawBody.isEmpty()) {
        parseForm(rawBody);
      }
    }
  }

  /** A parameter, or "" when absent. */
  public String p(String name) {
    String v = params.get(name);
    return v == null ? "" : v;
  }

  /** A request header, or null when absent. */
  public String header(String name) {
    return headers.get(name);
  }

  /**
   * Whether the request's didisign is absent or right. The app (ApiClient, RequestSigner) signs
   * the query of a text: for a GET its URL, for a form POST its URL joined to its body with ""
   * (so a POST to a URL without a query signs no pairs). The "key=value" pairs (decoded, the
   * first value of a repeated key, didisign left out) sorted as text, joined with "&", then
   * "&token=YOUR_SIGN_TOKEN"; the MD5 of that in upper-case hex.
   */
  boolean signatureOk() {
    boolean post = "POST".equals(method);
    String source = !post ? rawQuery : rawQuery.isEmpty() ? "" : rawQuery + rawBody;
    Map<String, String> first = new LinkedHashMap<>();
    String sign = null;
    for (String pair : (post ? rawBody : rawQuery).split("&")) {
      if (pair.startsWith("didisign=") && sign == null) {
        sign = decode(pair.substring("didisign=".length()));
      }
    }
    for (String pair : source.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String k = decode(eq < 0 ? pair : pair.substring(0, eq));
      String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
      if (!"didisign".equals(k) && !first.containsKey(k)) {
        first.put(k, v);
      }
    }
    if (sign == null) {
      return true;
    }
    TreeSet<String> sorted = new TreeSet<>();
    for (Map.Entry<String, String> e : first.entrySet()) {
      sorted.add(e.getKey() + "=" + e.getValue());
    }
    StringBuilder text = new StringBuilder();
    for (String s : sorted) {
      text.append(s).append('&');
    }
    text.append("token=YOUR_SIGN_TOKEN");
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(UTF8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format("%02X", b & 0xff));
      }
      return hex.toString().equals(sign);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The signed-in user of the request's logintoken, or null. */
  public JSONObject user() {
    String token = p("logintoken");
    if (token.isEmpty()) {
      return null;
    }
    JSONObject session = db.find("sessions", "token", token);
    return session == null ? null : db.find("users", "id", session.optString("userid"));
  }

  /** The signed-in user's id, or "" when the request carries no valid session. */
  public String uid() {
    JSONObject user = user();
    return user == null ? "" : user.optString("id");
  }

  private void parseForm(String body) {
    for (String pair : body.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      params.put(decode(k), decode(v));
    }
  }

  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (Exception e) {
      return s;
    }
  }

  private void parseMultipart(byte[] body, String boundary) {
    // ISO-8859-1 keeps one char per byte, so offsets map back onto the bytes of a file part.
    String all = new String(body, Charset.forName("ISO-8859-1"));
    String delimiter = "--" + boundary;
    int pos = all.indexOf(delimiter);
    while (pos >= 0) {
      int headStart = pos + delimiter.length();
      if (all.startsWith("--", headStart)) {
        break;
      }
      int headEnd = all.indexOf("\r\n\r\n", headStart);
      int next = all.indexOf(delimiter, headEnd);
      if (headEnd < 0 || next < 0) {
        break;
      }
      String head = all.substring(headStart, headEnd);
      int dataEnd = next - 2; // the CRLF before the delimiter
      String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
      if (head.contains("filename=")) {
        byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
        System.arraycopy(body, headEnd + 4, data, 0, data.length);
        files.put(name, data);
      } else {
        params.put(name, new String(all.substring(headEnd + 4, dataEnd)
            .getBytes(Charset.forName("ISO-8859-1")), UTF8));
      }
      pos = next;
    }
  }
}
