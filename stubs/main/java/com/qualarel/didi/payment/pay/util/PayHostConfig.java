/*
 * Stand-in for the payment module's PayHostConfig (com.qualarel.didi.payment.pay.util): where the
 * module's own pay server is. Called members only. The host is the one saved in PayPrefs under the
 * given key; the stand-in knows no pay server of its own.
 */
package com.qualarel.didi.payment.pay.util;

import android.content.Context;

import java.util.HashMap;

public final class PayHostConfig {
    /** version of the module's pay protocol, sent with each request */
    public static String version = "1";

    private PayHostConfig() {
    }

    public static String getHost(Context context, String key, HashMap params) {
        String host = (String) PayPrefs.get(context, key, String.class);
        if (host.length() > 0 && !host.endsWith("/")) {
            host = host + "/";
        }
        return host;
    }
}
