/*
 * Watches incoming SMS broadcasts and pulls a verification code from messages that begin with a
 * fixed app prefix. The code goes to a listener registered through setSmsListener, and the
 * broadcast is then aborted.
 */
package com.qualarel.smh.client.function.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.qualarel.smh.client.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description:短信验证码广播接收器
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
	private String tag = "SMSBroadcastReceiver";
	/**
	 * Static, so it is shared by all receiver instances; it must be set before a matching message
	 * arrives.
	 */
	private static SmsCodeListener smsListener;

	@Override
	public void onReceive(Context context, Intent intent) {  //重写onReceive方法
		if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){       //如果是收到短信
			// Each element of "pdus" is a byte array decoded into one message below.
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");      //提取短信消息
			for (Object pdu : pdus) {
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
				String sender = message.getDisplayOriginatingAddress();     //获取发送方
				String messageBody = message.getDisplayMessageBody();       //获取短信内容
				//消息接收时间
				String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(message.getTimestampMillis()));
				LogUtil.d(tag, "短信内容长度="+messageBody.length());
				if(!messageBody.isEmpty() && messageBody.startsWith("【示例应用】")) {
					// Keeps digits only. For "【示例应用】code 1234, valid 5 min" this gives "12345",
					// and the first four, "1234", are delivered.
					messageBody = messageBody.replaceAll("[^0-9]", "");
					// 验证码为短信中的前4位数字
					if (messageBody.length() >= 4) {
						smsListener.onCodeReceived(messageBody.substring(0, 4));
						// Stops an ordered broadcast from reaching lower-priority receivers once a
						// code is found.
						this.abortBroadcast();
					}
				}
			}
		}
	}

	public void setSmsListener(SmsCodeListener listener) {
		this.smsListener = listener;
	}

	/**
	 * 回调接口
	 */
	public interface SmsCodeListener{
		void onCodeReceived(String verificationCode);
	}
}
