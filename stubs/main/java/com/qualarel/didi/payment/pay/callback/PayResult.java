/*
 * Stand-in for the payment module's PayResult (com.qualarel.didi.payment.pay.callback): the
 * channel's own result object, handed to the listener; the app reads nothing of it.
 */
package com.qualarel.didi.payment.pay.callback;

public class PayResult {
}
