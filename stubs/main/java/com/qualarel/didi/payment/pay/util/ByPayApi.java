/*
 * Stand-in for the payment module's ByPayApi (com.qualarel.didi.payment.pay.util). Called members
 * only: it keeps the pay channel list the pay server sent.
 */
package com.qualarel.didi.payment.pay.util;

import android.content.Context;

import org.json.JSONArray;

public final class ByPayApi {

    private ByPayApi() {
    }

    public static void setPayModels(Context context, JSONArray payList) {
        PayPrefs.put(context, "payList", payList.toString(), String.class);
    }
}
