/*
 * Stand-in for the payment module's DiDiPayUtil (com.qualarel.didi.payment.pay.util), a billing
 * module that no registry serves. Called members only. No pay app is there, so every payment is
 * answered unpaid; only a test's own call to setNextPaymentPaid() makes the next one paid.
 * WeChat Pay goes the way the app expects: the stand-in plays the WeChat client, which opens the
 * app's wxapi.WXPayEntryActivity with its result; the module answers that screen's app-id request
 * and turns its pay-result broadcast into the listener's answer. Alipay and UnionPay answer on the
 * main thread. A paid payment whose params name a notify_url is first reported there, as the pay
 * provider's server would: POST {out_trade_no, total_fee, trade_status=TRADE_SUCCESS}.
 */
package com.qualarel.didi.payment.pay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.qualarel.didi.payment.model.PayModel;
import com.qualarel.didi.payment.pay.callback.PayResult;
import com.qualarel.didi.payment.pay.callback.PayResultListener;
import com.qualarel.didi.payment.pay.wechat.WeChatPayConstants;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;

public final class DiDiPayUtil {
    static final String UNPAID = "unpaid";

    private static boolean nextPaid;
    private static Context appContext;
    private static String weixinAppId;
    private static PayResultListener weixinListener;

    private DiDiPayUtil() {
    }

    /** Makes the next payment answer paid (or unpaid again). Only tests call this. */
    public static synchronized void setNextPaymentPaid(boolean paid) {
        nextPaid = paid;
    }

    public static synchronized void payDirectly(final Context context, final HashMap<String, String> params,
            final PayModel model, final PayResultListener listener) {
        final boolean paid = nextPaid;
        nextPaid = false;
        final String notifyUrl = params.get("notify_url");
        if (paid && notifyUrl != null && notifyUrl.length() > 0) {
            new Thread() {
                @Override
                public void run() {
                    HashMap<String, String> notice = new HashMap<String, String>();
                    notice.put("out_trade_no", String.valueOf(params.get("out_trade_no")));
                    notice.put("total_fee", String.valueOf(params.get("amt")));
                    notice.put("trade_status", "TRADE_SUCCESS");
                    PayHttpClient.post(context, notifyUrl, notice);
                    answerLater(params, model, listener, true, context);
                }
            }.start();
            return;
        }
        answerLater(params, model, listener, paid, context);
    }

    private static synchronized void answerLater(HashMap<String, String> params, final PayModel model,
            final PayResultListener listener, final boolean paid, Context context) {
        if (model == PayModel.weixin) {
            listenForWeChat(context.getApplicationContext());
            weixinAppId = params.get("appid");
            weixinListener = listener;
            BaseResp resp = new BaseResp(ConstantsAPI.COMMAND_PAY_BY_WX);
            resp.errCode = paid ? 0 : -2;
            resp.errStr = paid ? null : UNPAID;
            Intent wechat = new Intent();
            wechat.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            wechat.putExtra(IWXAPI.EXTRA_RESP, resp);
            wechat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(wechat);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer(listener, model, paid ? 0 : -2, paid ? null : UNPAID);
            }
        });
    }

    private static void answer(PayResultListener listener, PayModel model, int code, String message) {
        if (listener == null) {
            return;
        }
        if (code == 0) {
            listener.onSuccess(new PayResult(), model, String.valueOf(code), message);
        } else {
            listener.onFailure(new PayResult(), model, String.valueOf(code), message);
        }
    }

    private static void listenForWeChat(Context context) {
        if (appContext == context) {
            return;
        }
        appContext = context;
        IntentFilter filter = new IntentFilter(WeChatPayConstants.ACTION_REQUEST_APPID);
        filter.addAction(WeChatPayConstants.ACTION_PAY_RESULT);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (WeChatPayConstants.ACTION_REQUEST_APPID.equals(intent.getAction())) {
                    Intent reply = new Intent(intent.getStringExtra("receiveAppidAction"));
                    reply.setPackage(ctx.getPackageName());
                    reply.putExtra("appid", weixinAppId == null ? "" : weixinAppId);
                    ctx.sendBroadcast(reply);
                } else {
                    PayResultListener listener = weixinListener;
                    weixinListener = null;
                    answer(listener, PayModel.weixin, intent.getIntExtra("payErrorCode", -1),
                            intent.getStringExtra("payErrorMsg"));
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
