/*
 * Stand-in for the payment module's PayHttpClient (com.qualarel.didi.payment.pay.util). Called
 * members only. post() sends the params as a form and answers {code: HTTP status or -1,
 * result: the reply body}.
 */
package com.qualarel.didi.payment.pay.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class PayHttpClient {

    private PayHttpClient() {
    }

    public static HashMap<String, Object> post(Context context, String url, HashMap params) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Object o : params.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            result.put("code", code);
            result.put("result", body.toString("UTF-8"));
        } catch (Exception e) {
            PayLog.w("PayHttpClient", url + ": " + e);
            result.put("code", -1);
            result.put("result", "");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
