/*
 * Stand-in for the payment module's PayPrefs (com.qualarel.didi.payment.pay.util): the module's
 * saved settings. Called members only.
 */
package com.qualarel.didi.payment.pay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public final class PayPrefs {
    private static final String FILE = "didi_payment";

    private PayPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The SIM's operator code (MCC+MNC) as a number, 0 without one. */
    public static int getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        try {
            return operator == null || operator.length() == 0 ? 0 : Integer.parseInt(operator);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The saved value, or 0 / "" when none is saved. */
    public static Object get(Context context, String key, Class<?> type) {
        if (type == Integer.class) {
            return prefs(context).getInt(key, 0);
        }
        return prefs(context).getString(key, "");
    }

    public static void put(Context context, String key, Object value, Class<?> type) {
        if (type == Integer.class) {
            prefs(context).edit().putInt(key, (Integer) value).apply();
        } else {
            prefs(context).edit().putString(key, String.valueOf(value)).apply();
        }
    }
}
