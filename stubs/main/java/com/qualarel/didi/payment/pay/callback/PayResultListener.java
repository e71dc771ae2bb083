/*
 * Stand-in for the payment module's PayResultListener (com.qualarel.didi.payment.pay.callback).
 * Called members only.
 */
package com.qualarel.didi.payment.pay.callback;

import com.qualarel.didi.payment.model.PayModel;

import java.util.HashMap;

public interface PayResultListener {
    void onSuccess(PayResult result, PayModel model, String code, String message);

    void onFailure(PayResult result, PayModel model, String code, String message);

    void onResult(String sdk, String status, HashMap<?, ?> map);
}
