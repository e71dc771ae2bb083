/*
 * Stand-in for the payment module's WeChatPayConstants (com.qualarel.didi.payment.pay.wechat):
 * the broadcasts between the module and the app's WeChat Pay entry screen. Called members only.
 */
package com.qualarel.didi.payment.pay.wechat;

public final class WeChatPayConstants {
    /** app -> module: send the WeChat app id to the action in extra "receiveAppidAction" */
    public static final String ACTION_REQUEST_APPID = "com.qualarel.didi.payment.wechat.REQUEST_APPID";
    /** app -> module: WeChat's pay result, extras "payErrorCode" (int, 0 = paid) and "payErrorMsg" */
    public static final String ACTION_PAY_RESULT = "com.qualarel.didi.payment.wechat.PAY_RESULT";

    private WeChatPayConstants() {
    }
}
