/*
 * Stand-in for the payment module's PayModel (com.qualarel.didi.payment.model), which no registry
 * serves: the pay channel. Called members only.
 */
package com.qualarel.didi.payment.model;

public enum PayModel {
    weixin, zhifubaoLite, unionpay
}
