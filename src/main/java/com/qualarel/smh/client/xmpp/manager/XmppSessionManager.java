/*
 * Static entry points for the chat session: fixed server settings, a background XMPP login for a
 * user, logout with a fresh client sub-number, and registration of XmppReceiver on the local
 * broadcast channel.
 */
package com.qualarel.smh.client.xmpp.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.qualarel.smh.client.ClientApplication;
import com.ihengtu.xmpp.core.login.XmppLogin;
import com.ihengtu.xmpp.core.manager.ConnectionManager;
import com.ihengtu.xmpp.core.manager.LoginManager;

public class XmppSessionManager {
	
	public static void configureServer() {
		ConnectionManager.DEBUG_LOG = false;
		ConnectionManager.host = "xmpp.service.example";
		ConnectionManager.port = 6222;
	}
	
	public static void loginXmpp(final String userId) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Skips the login when LoginManager already reports logined; the account name is
				// userId plus "_1_dd", matching the sender address PushManager builds.
				if (LoginManager.getInstance().getLoginStatus() != LoginManager.LoginStatus.logined) {
					XmppLogin.login(ClientApplication.getInstance(), userId + "_1_dd", "android",
							"android", ConnectionPrefs.getClientSubNumber(ClientApplication.getInstance()));
				}
			}
		};
		thread.start();
	}
	
	public static void logoutXmpp() {
		// The push status goes out first, while the session is still open.
		PushManager.sendPushStatus("0");
		XmppLogin.loginout(ClientApplication.getInstance(), "");
        // A new sub-number is saved after logout so the next loginXmpp call reads it.
        String newSubNumber = ConnectionPrefs.createClientSubNumber();
        ConnectionPrefs.saveClientSubNumber(ClientApplication.getInstance(), newSubNumber);
	}
	
	public static XmppReceiver registerReceiver(Context context) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		IntentFilter intentFilter = new IntentFilter();
		// Only local broadcasts with this action reach the receiver; keep the returned receiver to
		// pass to unregisterReceiver, which ignores null.
		intentFilter.addAction("smh.client.im.xmppchanged");
		XmppReceiver receiver = new XmppReceiver();
		manager.registerReceiver(receiver, intentFilter);
		return receiver;
	}
	
	public static void unregisterReceiver(Context context, XmppReceiver xmppReceiver) {
		if (xmppReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(xmppReceiver);
		}
		
	}
}
