/*
 * Treats a string as blank when it is null or holds only whitespace after trimming.
 */
package com.qualarel.didi.payment.pay.util;

public class BlankChecker {
	public static boolean isBlank(String str){
		return str == null || str.trim().length() == 0;
	}
}
