/*
 * Reacts to XMPP status broadcasts by attaching or detaching the message handler and the demand
 * listener. Status 35 or 38 registers the demand packet listener, installs a new
 * SystemMessageHandler, adds the listener, saves the service name and sends a push registration.
 * Status 33 or 37 removes the handler and the listener.
 */
package com.qualarel.smh.client.xmpp.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.xmpp.chat.ConflictDialogActivity;
import com.ihengtu.xmpp.core.handler.MessageManagerHandler;
import com.ihengtu.xmpp.core.manager.ConnectionManager;

public class XmppReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing status extra reads as -1 and is ignored, as are codes not listed below.
		int action = intent.getIntExtra("status", -1);
		LogUtil.log("xmppreceiver", "get xmpp broadcast action:" + action);
		if (action != -1){
			switch (action) {
			case 33:
			case 37:
				MessageManagerHandler.getInstance(context).setXmppMessageHandler(null);
				DemandManager.getInstance().removeListener(MessageDispatcher.getInstance().demandListener);
				break;
			case 35:
			case 38:
				DemandManager.getInstance().registerPacketListener();
				LogUtil.log("xmppreceiver", "receiver is start");
				MessageManagerHandler.getInstance(context).setXmppMessageHandler(new SystemMessageHandler());
				DemandManager.getInstance().addListener(MessageDispatcher.getInstance().demandListener);
				// Without a connection the service-name call throws; the exception is printed and
				// the push registration is skipped as well.
				try {
					ConnectionPrefs.saveServiceName(context, ConnectionManager.getInstance().getConnection().getServiceName());
					PushManager.sendPushRegistration("1","1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Status 36: the account logged in elsewhere and the server closed this session.
			case 36:
				// The flag is needed because the receiver's context need not be an activity.
				context.startActivity(new Intent(context, ConflictDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			default:
				break;
			}
		}
		
	}

}
