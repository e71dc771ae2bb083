package com.qualarel.smh.client.xmpp.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.xmpp.beans.Msg;

/**
 * Makes the MessageCallback that keeps received messages: each one is stored, in its own parcel
 * form, in the preferences file "xmpp_messages" under "msg_<n>", with the count under "count".
 */
public class MsgCallbackFactory {

	public static MessageCallback create() {
		return new MessageCallback() {
			@Override
			public void save(Msg msg) {
				Parcel parcel = Parcel.obtain();
				msg.writeToParcel(parcel, 0);
				String stored = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
				parcel.recycle();
				SharedPreferences prefs = ClientApplication.getInstance()
						.getSharedPreferences("xmpp_messages", Context.MODE_PRIVATE);
				synchronized (MsgCallbackFactory.class) {
					int count = prefs.getInt("count", 0);
					prefs.edit().putString("msg_" + count, stored).putInt("count", count + 1).commit();
				}
			}
		};
	}
}
