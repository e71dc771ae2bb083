/*
 * Stand-in for the payment module's PayLog (com.qualarel.didi.payment.pay.util). Called members
 * only.
 */
package com.qualarel.didi.payment.pay.util;

import android.util.Log;

public final class PayLog {

    private PayLog() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
