package com.qualarel.smh.client.utils;

import java.math.BigDecimal;

/**
 * Normalises numeric strings from the server: "" or a non-number gives "0", and the value is
 * written plainly without trailing zeros ("12.50" gives "12.5", "100.00" gives "100").
 */
public class NumberUtils {

    public static String formatNumber(String number) {
        try {
            BigDecimal value = new BigDecimal(number.trim());
            if (value.signum() == 0) {
                return "0";
            }
            return value.stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }
}
