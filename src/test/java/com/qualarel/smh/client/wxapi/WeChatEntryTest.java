package com.qualarel.smh.client.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qualarel.didi.payment.model.PayModel;
import com.qualarel.didi.payment.pay.callback.PayResult;
import com.qualarel.didi.payment.pay.callback.PayResultListener;
import com.qualarel.didi.payment.pay.util.DiDiPayUtil;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The screens WeChat opens in the app: the pay result relay and the share/auth callback. */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {
  private final List<String> answers = new ArrayList<>();
  private final PayResultListener listener = new PayResultListener() {
    @Override
    public void onSuccess(PayResult result, PayModel model, String code, String message) {
      answers.add("paid " + model);
    }

    @Override
    public void onFailure(PayResult result, PayModel model, String code, String message) {
      answers.add("unpaid " + model + " " + message);
    }

    @Override
    public void onResult(String sdk, String status, HashMap<?, ?> map) {
    }
  };

  /**
   * A WeChat payment as the cashier starts it: WeChat opens WXPayEntryActivity, which must hand the
   * result back and close.
   */
  private void payByWeChat(Activity cashier) {
    HashMap<String, String> params = new HashMap<>();
    params.put("order", "P1");
    params.put("appid", "wx-app");
    params.put("prepay_id", "prepay-1");
    DiDiPayUtil.payDirectly(cashier, params, PayModel.weixin, listener);
    Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
    ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(entry.get().isFinishing());
    entry.destroy();
  }

  @Test
  public void payResultGoesBackThroughTheAppIdHandshake() {
    Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();

    payByWeChat(cashier);
    assertEquals("[unpaid weixin unpaid]", answers.toString());

    DiDiPayUtil.setNextPaymentPaid(true);
    payByWeChat(cashier);
    assertEquals("paid weixin", answers.get(1));
  }

  @Test
  public void messageFromWeChatIsShownOrOpensTheApp() {
    WXMediaMessage message = new WXMediaMessage();
    WXAppExtendObject ext = new WXAppExtendObject();
    ext.extInfo = "invite 42";
    message.mediaObject = ext;
    Intent show = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
        .putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_SHOW)
        .putExtra(WechatHandlerActivity.EXTRA_MESSAGE, message);
    Robolectric.buildActivity(WXEntryActivity.class, show).setup();
    assertEquals("invite 42", ShadowToast.getTextOfLatestToast());

    Intent get = new Intent(show).putExtra(WechatHandlerActivity.EXTRA_REQUEST, WechatHandlerActivity.REQUEST_GET);
    Robolectric.buildActivity(WXEntryActivity.class, get).setup();
    shadowOf(Looper.getMainLooper()).idle();
    Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("com.qualarel.smh.client.tabhome.WelcomeActivity", launched.getComponent().getClassName());
  }
}
