/*
 * Receives WeChat payment results and relays them to the payment module by broadcast. The WeChat
 * intent cannot be handled until the app id is known, so onCreate registers a receiver and then
 * broadcasts a request naming that receiver's action. The reply reaches handleAppid, which builds
 * the API object and processes the current intent. Later intents arrive through onNewIntent, and
 * onResp forwards a pay response's error code and message, then finishes.
 */
package com.qualarel.smh.client.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.qualarel.didi.payment.pay.wechat.WeChatPayConstants;
import com.qualarel.didi.payment.pay.util.PayLog;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收微信支付完成通知
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Unique per class name; it is passed in the request so the payment module replies to this
	 * activity's receiver.
	 */
	private static final String APPID_ACTION = WXPayEntryActivity.class.getName() + ".ACTION_SET_APPID";

	private IWXAPI wxApi;
	private BroadcastReceiver appIdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String appId = intent.getStringExtra("appid");
			handleAppid(appId);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("WeChatPay", "WXPayEntryActivity.onCreate()");
		// The not-exported flag, available from API 33, keeps other apps' broadcasts out of the
		// receiver; registering before the request broadcast means the receiver is already
		// listening when the reply comes.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(appIdReceiver, new IntentFilter(APPID_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(appIdReceiver, new IntentFilter(APPID_ACTION));
		}
		// ask the payment module to send the appid back to this activity's action
		Intent i = new Intent(WeChatPayConstants.ACTION_REQUEST_APPID);
		i.setPackage(getPackageName());
		i.putExtra("receiveAppidAction", APPID_ACTION);
		sendBroadcast(i);
	}

	public void handleAppid(String appId) {
		if (appId == null) {
			PayLog.log("WeChatPay", "appid is nul");
			return;
		}
		PayLog.log("WeChatPay", "WXPayEntryActivity.onReceiveAppid()");
		wxApi = WXAPIFactory.createWXAPI(this, appId);
		// getIntent is the launching intent, or the newest one stored by onNewIntent.
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("WeChatPay", "WXPayEntryActivity.onNewIntent()");
		super.onNewIntent(intent);
		setIntent(intent);
		// Until the app id arrives wxApi is null; the stored intent is then handled in handleAppid
		// instead.
		if (wxApi != null)
			wxApi.handleIntent(intent, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(appIdReceiver);
	}

	@Override
	public void onReq(BaseReq resp) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("WeChatPay", "WXPayEntryActivity.onResp()");
		Log.d("WeChatPay", "onPayFinish, errCode = " + resp.errCode);
		// Other response types are ignored and leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			Intent i = new Intent(WeChatPayConstants.ACTION_PAY_RESULT);
			i.setPackage(getPackageName());
			i.putExtra("payErrorCode", resp.errCode);
			i.putExtra("payErrorMsg", resp.errStr);
			sendBroadcast(i);
			finish();
		}
	}
}
